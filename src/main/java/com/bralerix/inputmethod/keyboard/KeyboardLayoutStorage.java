/*
 * Reads layout files into rows of KeyDefs and caches them by name, missing layouts included. load
 * looks first in the local layout folder for NAME, then NAME.txt, then the shipped asset; parse
 * drops blank and comment lines, splitTokens cuts each line at unescaped whitespace, and
 * parseToken separates a key's spec from its bracketed attributes. load and clear share the class
 * lock, so the cache is only touched under it.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.utils.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout data: plain text files, one keyboard row per line, keys separated by blanks. The app ships
 * them in assets/layouts/NAME.txt; a language pack copies its own into the local layout folder
 * (getLocalLayoutFolder), where a file NAME or NAME.txt wins over the shipped one.
 * <p>
 * A key is a key spec (see KeySpecParser: "q", "ñ", ".com|.com ", "mic|!code/-7") or a function key
 * ("!shift", "!delete", "!enter", "!space", "!symbols", "!alpha", "!symbols_shift",
 * "!symbols_unshift", "!more_symbols", "!emoji", "!language"), optionally followed by
 * [attributes;...]: w=1.5 (width in key units, w=* fills the row), m=spec,spec (long-press keys)
 * and f=auto (long press types the first of them at once). A backslash escapes the next character;
 * "#" starts a comment line.
 */
public final class KeyboardLayoutStorage {
    private static final String ASSET_FOLDER = "layouts/";
    private static final String LOCAL_FOLDER = "layout";

    /** One key as the file writes it. */
    public static class KeyDef {
        public final String spec;
        /** Width in key units; 0 fills what the row leaves. */
        public final float width;
        public final String moreKeys;
        public final boolean autoMoreKey;

        KeyDef(String spec, float width, String moreKeys, boolean autoMoreKey) {
            this.spec = spec;
            this.width = width;
            this.moreKeys = moreKeys;
            this.autoMoreKey = autoMoreKey;
        }

        public boolean isFunctionKey() {
            // A spec of more than one character that starts with "!" and holds no "|" is a
            // function key: "!shift" is one, a lone "!" is an ordinary key, and a "|" makes it a
            // key spec.
            return spec.length() > 1 && spec.charAt(0) == '!' && !spec.contains("|");
        }
    }

    /**
     * Layout name to parsed rows; a null value records a layout that was not found or could not be
     * read.
     */
    private static final Map<String, List<List<KeyDef>>> cache = new HashMap<>();

    private KeyboardLayoutStorage() {
    }

    public static File getLocalLayoutFolder(Context context) {
        File folder = new File(context.getFilesDir(), LOCAL_FOLDER);
        // A folder that can't be created is only logged and returned anyway; lookups in it then
        // find no files and fall through to the assets.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w("KeyboardLayoutStorage", "cannot create " + folder);
        }
        return folder;
    }

    /** The rows of the named layout, or null when neither the local folder nor assets have it. */
    public static synchronized List<List<KeyDef>> load(Context context, String name) {
        // containsKey rather than a null check on get, so a cached null stops the files being
        // looked for again until clear.
        if (cache.containsKey(name)) {
            return cache.get(name);
        }
        List<List<KeyDef>> rows = null;
        try {
            InputStream in = open(context, name);
            if (in != null) {
                try {
                    rows = parse(in);
                } finally {
                    // Closed in finally so a parse failure doesn't leave the stream open; the
                    // IOException still reaches the catch below.
                    in.close();
                }
            }
        } catch (IOException e) {
            // A read failure is logged and then cached as null, like a missing layout.
            ErrorLogger.log("cannot read layout " + name, e);
        }
        cache.put(name, rows);
        return rows;
    }

    /** Forgets what was read, so new or changed layout files are read again. */
    public static synchronized void clear() {
        cache.clear();
    }

    private static InputStream open(Context context, String name) throws IOException {
        File folder = getLocalLayoutFolder(context);
        for (File file : new File[] {new File(folder, name), new File(folder, name + ".txt")}) {
            if (file.isFile()) {
                return new FileInputStream(file);
            }
        }
        try {
            return context.getAssets().open(ASSET_FOLDER + name + ".txt");
        } catch (IOException e) {
            // A missing asset is not an error: null tells load the layout doesn't exist.
            return null;
        }
    }

    static List<List<KeyDef>> parse(InputStream in) throws IOException {
        List<List<KeyDef>> rows = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            List<KeyDef> row = new ArrayList<>();
            for (String token : splitTokens(trimmed)) {
                row.add(parseToken(token));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Splits a row at unescaped blanks. */
    private static List<String> splitTokens(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // The backslash is kept along with the escaped character, so later parsing still sees
            // the escape: "a\ b c" gives the tokens "a\ b" and "c". A backslash at the end of the
            // line is kept as an ordinary character.
            if (c == '\\' && i + 1 < line.length()) {
                sb.append(c).append(line.charAt(++i));
            } else if (Character.isWhitespace(c)) {
                if (sb.length() > 0) {
                    tokens.add(sb.toString());
                    sb.setLength(0);
                }
            } else {
                sb.append(c);
            }
        }
        if (sb.length() > 0) {
            tokens.add(sb.toString());
        }
        return tokens;
    }

    private static KeyDef parseToken(String token) {
        int open = -1;
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (c == '\\') {
                // Skips the escaped character, so "\[" never opens the attributes.
                i++;
            } else if (c == '[' && i > 0 && token.endsWith("]")) {
                open = i;
                break;
            }
        }
        if (open < 0) {
            return new KeyDef(token, 1f, null, false);
        }
        String spec = token.substring(0, open);
        float width = 1f;
        String moreKeys = null;
        boolean auto = false;
        for (String attr : token.substring(open + 1, token.length() - 1).split(";")) {
            int eq = attr.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = attr.substring(0, eq).trim();
            // The name is trimmed but the value is not; parts without "=" and unknown names are
            // ignored.
            String value = attr.substring(eq + 1);
            if ("w".equals(key)) {
                // w=* becomes 0, the fill width; a value that isn't a number throws
                // NumberFormatException, which load doesn't catch.
                width = "*".equals(value) ? 0f : Float.parseFloat(value);
            } else if ("m".equals(key)) {
                moreKeys = TextUtils.isEmpty(value) ? null : value;
            } else if ("f".equals(key)) {
                // Any value containing "auto" sets it.
                auto = value.contains("auto");
            }
        }
        return new KeyDef(spec, width, moreKeys, auto);
    }
}
