/*
 * Parses a model file on its own daemon thread and hands the two vocabularies, the reverse word
 * map and the model bytes to the listener on that thread. Each load starts a new thread. release
 * only sets a volatile flag that the thread checks before each report, so a released loader stops
 * reporting, but the read itself runs to the end. The flag is never cleared, so later loads on the
 * same loader report nothing.
 */
package com.android.inputmethod.core.engine.model;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a model file on a background thread. The file holds, in this order: the magic "RNNM", the
 * word vocabulary (count, then UTF word and int id each), the character vocabulary of the partial
 * word (same layout) and the model bytes (int length, then the bytes).
 */
public class DefaultModelLoader implements ModelLoader {
    /**
     * The four ASCII characters packed big-endian, the order in which readInt reads them back.
     */
    private static final int MAGIC = ('R' << 24) | ('N' << 16) | ('N' << 8) | 'M';

    private final String modelPath;
    private volatile boolean released;

    public DefaultModelLoader(String modelPath) {
        this.modelPath = modelPath;
    }

    @Override
    public void load(Context context, final LoadListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Integer> wordToId = new HashMap<>();
                Map<String, Integer> unigramIds = new HashMap<>();
                Map<Integer, String> idToWord = new HashMap<>();
                byte[] model;
                DataInputStream in = null;
                try {
                    in = new DataInputStream(new BufferedInputStream(new FileInputStream(modelPath)));
                    if (in.readInt() != MAGIC) {
                        throw new IOException("not a model file: " + modelPath);
                    }
                    // A zero or negative count reads no entries; a later duplicate word or id
                    // overwrites the earlier one in its map.
                    int words = in.readInt();
                    for (int i = 0; i < words; i++) {
                        String word = in.readUTF();
                        int id = in.readInt();
                        wordToId.put(word, id);
                        idToWord.put(id, word);
                    }
                    int units = in.readInt();
                    for (int i = 0; i < units; i++) {
                        String unit = in.readUTF();
                        unigramIds.put(unit, in.readInt());
                    }
                    // A negative length throws NegativeArraySizeException, which the catch turns
                    // into onLoadFailed, just like the EOFException of a short file.
                    model = new byte[in.readInt()];
                    in.readFully(model);
                } catch (IOException | RuntimeException e) {
                    if (!released) {
                        listener.onLoadFailed();
                    }
                    return;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Reached only after a full read; the listener runs on the loader thread, not the
                // caller's.
                if (!released) {
                    listener.onLoaded(wordToId, unigramIds, idToWord, model);
                }
            }
        }, "ModelLoader");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void release() {
        released = true;
    }
}
