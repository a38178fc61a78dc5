package com.nordara.inputmethod;

import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the V7 engine's native dictionary, which can't be had here. It keeps a dictionary
 * in memory, read from its plainest form: a UTF-8 text file with
 * <pre>
 * #key=value                 header lines (dictionary, locale, version ...)
 * word&lt;TAB&gt;frequency         one word per line, frequency 0..255
 * &gt;&lt;TAB&gt;word&lt;TAB&gt;next&lt;TAB&gt;score  how often "next" followed "word"
 * </pre>
 * Updatable dictionaries are written back in the same form on flush(). Lookups go through
 * {@link Session}; the handle ties a session to its dictionary like a native pointer.
 */
public class BinaryDictionary {
    static final int FORMAT_VERSION = 7;
    static final int MAX_FREQUENCY = 255;
    /** How much one use raises a learnt word's frequency. */
    private static final int LEARN_STEP = 32;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final HashMap<Long, BinaryDictionary> OPEN = new HashMap<>();
    private static long nextHandle = 1;

    static final class Entry {
        final String word;
        int frequency;
        boolean notAWord;
        boolean possiblyOffensive;
        int timestamp;

        Entry(String word, int frequency) {
            this.word = word;
            this.frequency = frequency;
        }
    }

    private final String path;
    private final long offset;
    private final long length;
    private final boolean updatable;
    private final Locale locale;
    private final LinkedHashMap<String, String> header = new LinkedHashMap<>();
    /** Words by their exact spelling. */
    final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
    /** Lower-case previous word -> next word -> score. */
    final HashMap<String, TreeMap<String, Integer>> bigrams = new HashMap<>();
    private long handle;
    private boolean available;
    private int changes;

    /** Opens length bytes at offset of file (the whole file when length is 0). */
    public BinaryDictionary(String file, long offset, long length, boolean isUpdatable, Locale locale,
                            boolean isMainDict) {
        this.path = file;
        this.offset = offset;
        this.length = length;
        this.updatable = isUpdatable;
        this.locale = locale;
        available = read();
        if (available) {
            register();
        }
    }

    /** Creates a new, empty updatable dictionary file at path with the given header. */
    public BinaryDictionary(String path, boolean useFullEditDistance, Locale locale, long modifiedTime,
                            Map<String, String> attributes) {
        this.path = path;
        this.offset = 0;
        this.length = 0;
        this.updatable = true;
        this.locale = locale;
        if (attributes != null) {
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                if (attribute.getKey() != null) {
                    header.put(attribute.getKey(), attribute.getValue() == null ? "" : attribute.getValue());
                }
            }
        }
        if (locale != null && !header.containsKey("locale")) {
            header.put("locale", locale.toString());
        }
        available = write();
        if (available) {
            register();
        }
    }

    private void register() {
        synchronized (OPEN) {
            handle = nextHandle++;
            OPEN.put(handle, this);
        }
    }

    static BinaryDictionary fromHandle(long handle) {
        synchronized (OPEN) {
            return OPEN.get(handle);
        }
    }

    private boolean read() {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            long size = length > 0 ? Math.min(length, file.length() - offset) : file.length() - offset;
            if (size < 0 || size > Integer.MAX_VALUE) {
                return false;
            }
            byte[] bytes = new byte[(int) size];
            in.seek(offset);
            in.readFully(bytes);
            return parse(new String(bytes, UTF8));
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** False when the text is not a word list (e.g. a binary file). */
    private boolean parse(String text) {
        if (text.indexOf('\u0000') >= 0) {
            return false;
        }
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#")) {
                int eq = line.indexOf('=');
                if (eq > 1) {
                    header.put(line.substring(1, eq).trim(), line.substring(eq + 1).trim());
                }
                continue;
            }
            String[] parts = line.split("\t");
            try {
                if (parts[0].equals(">") && parts.length >= 4) {
                    putBigram(parts[1], parts[2], Integer.parseInt(parts[3].trim()));
                } else {
                    int frequency = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
                    Entry entry = new Entry(parts[0], clamp(frequency));
                    for (int i = 2; i < parts.length; i++) {
                        if ("offensive".equals(parts[i])) {
                            entry.possiblyOffensive = true;
                        } else if ("notaword".equals(parts[i])) {
                            entry.notAWord = true;
                        } else if (parts[i].startsWith("t=")) {
                            entry.timestamp = Integer.parseInt(parts[i].substring(2));
                        }
                    }
                    entries.put(entry.word, entry);
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    private boolean write() {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File temp = new File(path + ".tmp");
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(temp), UTF8);
            for (Map.Entry<String, String> attribute : header.entrySet()) {
                out.write("#" + attribute.getKey() + "=" + attribute.getValue() + "\n");
            }
            for (Entry entry : entries.values()) {
                out.write(entry.word + "\t" + entry.frequency);
                if (entry.notAWord) {
                    out.write("\tnotaword");
                }
                if (entry.possiblyOffensive) {
                    out.write("\toffensive");
                }
                if (entry.timestamp > 0) {
                    out.write("\tt=" + entry.timestamp);
                }
                out.write("\n");
            }
            for (Map.Entry<String, TreeMap<String, Integer>> prev : bigrams.entrySet()) {
                for (Map.Entry<String, Integer> next : prev.getValue().entrySet()) {
                    out.write(">\t" + prev.getKey() + "\t" + next.getKey() + "\t" + next.getValue() + "\n");
                }
            }
            out.close();
            out = null;
            return temp.renameTo(file) || (file.delete() && temp.renameTo(file));
        } catch (IOException e) {
            temp.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int clamp(int frequency) {
        return Math.max(0, Math.min(MAX_FREQUENCY, frequency));
    }

    private void putBigram(String prev, String next, int score) {
        String key = prev.toLowerCase(locale == null ? Locale.ROOT : locale);
        TreeMap<String, Integer> nexts = bigrams.get(key);
        if (nexts == null) {
            nexts = new TreeMap<>();
            bigrams.put(key, nexts);
        }
        nexts.put(next, clamp(score));
    }

    String lowerCase(String text) {
        return text.toLowerCase(locale == null ? Locale.ROOT : locale);
    }

    public synchronized boolean isAvailable() {
        return available;
    }

    public synchronized boolean isValidDictionary() {
        return available;
    }

    public boolean isSupported(int formatVersion) {
        return formatVersion == FORMAT_VERSION;
    }

    public int getFormatVersion() {
        return FORMAT_VERSION;
    }

    /** The text format needs no conversion. */
    public synchronized boolean migrate() {
        return available;
    }

    public synchronized void flush() {
        if (available && updatable && changes > 0) {
            if (write()) {
                changes = 0;
            }
        }
    }

    /** Compaction is needed once many changes are pending. */
    public synchronized boolean shouldCompact(boolean blocking) {
        return changes > 100;
    }

    /** Drops pairs whose words are gone, then writes the file. */
    public synchronized void flushWithGc() {
        for (Iterator<Map.Entry<String, TreeMap<String, Integer>>> it = bigrams.entrySet().iterator();
             it.hasNext(); ) {
            Map.Entry<String, TreeMap<String, Integer>> prev = it.next();
            for (Iterator<String> next = prev.getValue().keySet().iterator(); next.hasNext(); ) {
                if (!entries.containsKey(next.next())) {
                    next.remove();
                    changes++;
                }
            }
            if (prev.getValue().isEmpty()) {
                it.remove();
            }
        }
        flush();
    }

    public synchronized long getNativeHandle() {
        return available ? handle : 0L;
    }

    public long getSize() {
        return new File(path).length();
    }

    public synchronized boolean isValidWord(String word) {
        Entry entry = word == null ? null : entries.get(word);
        return entry != null && !entry.notAWord;
    }

    /** Raises how often word followed the previous word of the context. */
    public synchronized boolean addNgramEntry(NgramContext context, String word, int score, int timestamp) {
        if (!available || !updatable || word == null || word.isEmpty() || context == null) {
            return false;
        }
        String prev = context.getPrevWord(1);
        if (prev == null || prev.isEmpty()) {
            return false;
        }
        TreeMap<String, Integer> nexts = bigrams.get(lowerCase(prev));
        int old = nexts == null || !nexts.containsKey(word) ? 0 : nexts.get(word);
        putBigram(prev, word, old + Math.max(1, score) * LEARN_STEP);
        changes++;
        return true;
    }

    /** count uses of the word (and of the pair with the previous word); reset starts from zero. */
    public synchronized boolean updateEntriesForWord(NgramContext context, String word, boolean reset,
                                                     int timestamp, int count) {
        if (!available || !updatable || word == null || word.isEmpty()) {
            return false;
        }
        if (reset) {
            entries.remove(word);
        }
        for (int i = 0; i < count; i++) {
            addUnigramEntry(word, null, 1, false, false, false, timestamp, -1);
            addNgramEntry(context, word, 1, timestamp);
        }
        return true;
    }

    /**
     * Adds the word or, when it is there, raises its frequency by the score (read-only
     * dictionaries refuse). Entries with a shortcut are not supported.
     */
    public synchronized boolean addUnigramEntry(String word, String shortcut, int score, boolean isNotAWord,
                                                boolean isBeginningOfSentence, boolean isPossiblyOffensive,
                                                int timestamp, int lookedUpType) {
        if (!available || !updatable || word == null || word.isEmpty()
                || (shortcut != null && !shortcut.isEmpty())) {
            return false;
        }
        Entry entry = entries.get(word);
        if (entry == null) {
            entry = new Entry(word, clamp(score));
            entry.notAWord = isNotAWord;
            entries.put(word, entry);
        } else {
            entry.frequency = clamp(entry.frequency + Math.max(1, score) * LEARN_STEP);
            // Once used as a real word, a word stays one.
            entry.notAWord &= isNotAWord;
        }
        entry.possiblyOffensive = isPossiblyOffensive;
        if (timestamp > 0) {
            entry.timestamp = timestamp;
        }
        changes++;
        return true;
    }

    public synchronized boolean removeWord(String word) {
        if (!available || !updatable || word == null) {
            return false;
        }
        boolean removed = entries.remove(word) != null;
        removed |= bigrams.remove(lowerCase(word)) != null;
        for (TreeMap<String, Integer> nexts : bigrams.values()) {
            removed |= nexts.remove(word) != null;
        }
        if (removed) {
            changes++;
        }
        return removed;
    }

    /** Header and statistics as "key=value" entries separated by ';'. */
    public synchronized String getDictionaryInfo() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> attribute : header.entrySet()) {
            sb.append(attribute.getKey()).append('=').append(attribute.getValue()).append(';');
        }
        int pairs = 0;
        for (TreeMap<String, Integer> nexts : bigrams.values()) {
            pairs += nexts.size();
        }
        sb.append("words=").append(entries.size()).append(';');
        sb.append("bigrams=").append(pairs).append(';');
        sb.append("format=").append(FORMAT_VERSION);
        return sb.toString();
    }

    public synchronized void close() {
        synchronized (OPEN) {
            OPEN.remove(handle);
        }
        available = false;
    }

    public synchronized int getFrequency(String word) {
        Entry entry = word == null ? null : entries.get(word);
        return entry == null ? -1 : entry.frequency;
    }

    /** The highest frequency among the spellings of the word that differ only in case. */
    public synchronized int getMaxFrequencyOfExactMatches(String word) {
        if (word == null) {
            return -1;
        }
        String lower = lowerCase(word);
        int max = -1;
        for (Entry entry : entries.values()) {
            if (lowerCase(entry.word).equals(lower)) {
                max = Math.max(max, entry.frequency);
            }
        }
        return max;
    }

    /** The first word of a phrase may be committed during a gesture when it scores this high. */
    public boolean shouldAutoCommit(SuggestedWordInfo candidate) {
        return candidate != null && candidate.word.indexOf(' ') > 0
                && candidate.score >= Session.AUTO_COMMIT_SCORE;
    }

    synchronized ArrayList<Entry> snapshot() {
        return new ArrayList<>(entries.values());
    }

    synchronized TreeMap<String, Integer> followers(String prev) {
        TreeMap<String, Integer> nexts = prev == null ? null : bigrams.get(lowerCase(prev));
        return nexts == null ? new TreeMap<String, Integer>() : new TreeMap<>(nexts);
    }
}
