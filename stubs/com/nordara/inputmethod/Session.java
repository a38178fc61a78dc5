package com.nordara.inputmethod;

import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;
import com.nordara.inputmethod.keyboard.KeyboardGeometry;
import com.nordara.inputmethod.keyboard.TouchPoint;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the V7 engine's native lookup session, which can't be had here. It ranks the words
 * of the dictionary behind the handle:
 * <ul>
 * <li>typed input: a weighted edit distance between the typed code points and each word, where a
 * letter replaced by one whose key is near the touch point, a swap of two letters, a missing
 * apostrophe or doubled letter and the rest of a longer word cost less than other edits;</li>
 * <li>a gesture: the distance between the touch path and the path through the word's keys, both
 * resampled to the same number of points;</li>
 * <li>nothing typed: the words that followed the previous word.</li>
 * </ul>
 * Scores grow with the word's frequency and shrink with the cost; 1,000,000 is a perfect match of
 * the most frequent word.
 */
public class Session {
    static final int AUTO_COMMIT_SCORE = 900000;
    private static final float MAX_SCORE = 1000000f;
    private static final int MAX_RESULTS = 18;

    private static final float COST_DELETE = 1.0f;
    private static final float COST_INSERT = 1.0f;
    private static final float COST_INSERT_PUNCTUATION = 0.2f;
    private static final float COST_INSERT_DOUBLE = 0.5f;
    private static final float COST_TRANSPOSE = 0.6f;
    private static final float COST_ACCENT = 0.2f;
    private static final float COST_COMPLETION = 0.25f;
    /** Radius, in key widths, within which a neighbouring key counts as a near miss. */
    private static final float NEAR_KEY_RADIUS = 1.5f;
    private static final int GESTURE_SAMPLES = 40;
    /** Paths that match a word's keys worse than this are not offered. */
    private static final float MIN_GESTURE_MATCH = 0.02f;

    private final long handle;
    private volatile boolean closed;

    public Session(long handle, long dictLength) {
        this.handle = handle;
    }

    public void close() {
        closed = true;
    }

    /**
     * Candidates for the input, best first, each with source as its dictionary. typingScale
     * scales every score; languageWeight is left as it is.
     */
    public ArrayList<SuggestedWordInfo> getSuggestions(com.android.inputmethod.latin.BinaryDictionary source,
                                                       KeyboardGeometry geometry,
                                                       ComposedData composedData,
                                                       NgramContext ngramContext,
                                                       SettingsValuesForSuggestion settings,
                                                       float typingScale, float[] languageWeight) {
        ArrayList<SuggestedWordInfo> result = new ArrayList<>();
        BinaryDictionary dictionary = BinaryDictionary.fromHandle(handle);
        if (closed || dictionary == null || composedData == null) {
            return result;
        }
        String prev = ngramContext != null && ngramContext.isValid() ? ngramContext.getPrevWord(1) : null;
        boolean blockOffensive = settings != null && settings.blockPotentiallyOffensive;
        float scale = typingScale > 0 ? typingScale : 1f;
        if (composedData.isBatchInput) {
            decodeGesture(dictionary, source, geometry, composedData.pointers, prev, blockOffensive, scale, result);
        } else if (composedData.typedWord.isEmpty()) {
            predict(dictionary, source, prev, scale, result);
        } else {
            matchTyped(dictionary, source, geometry, composedData, prev, blockOffensive, scale, result);
        }
        Collections.sort(result, new Comparator<SuggestedWordInfo>() {
            @Override
            public int compare(SuggestedWordInfo a, SuggestedWordInfo b) {
                return a.score != b.score ? (a.score > b.score ? -1 : 1) : a.word.compareTo(b.word);
            }
        });
        while (result.size() > MAX_RESULTS) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    private static float frequencyFactor(int frequency) {
        return (frequency + 1) / (float) (BinaryDictionary.MAX_FREQUENCY + 1);
    }

    private static int[] lowerCodePoints(BinaryDictionary dictionary, String text) {
        String lower = dictionary.lowerCase(text);
        int[] codePoints = new int[lower.codePointCount(0, lower.length())];
        int index = 0;
        for (int i = 0; i < lower.length(); i = lower.offsetByCodePoints(i, 1)) {
            codePoints[index++] = lower.codePointAt(i);
        }
        return codePoints;
    }

    private static boolean isAllLowerCase(String word) {
        for (int i = 0; i < word.length(); i++) {
            if (Character.isUpperCase(word.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static int baseLetter(int codePoint) {
        String decomposed = Normalizer.normalize(new String(Character.toChars(codePoint)), Normalizer.Form.NFD);
        return decomposed.isEmpty() ? codePoint : decomposed.codePointAt(0);
    }

    private void matchTyped(BinaryDictionary dictionary, com.android.inputmethod.latin.BinaryDictionary source,
                            KeyboardGeometry geometry, ComposedData composedData, String prev,
                            boolean blockOffensive, float scale, ArrayList<SuggestedWordInfo> out) {
        String typed = composedData.typedWord;
        String typedLower = dictionary.lowerCase(typed);
        int[] in = lowerCodePoints(dictionary, typed);
        int n = in.length;
        float keyWidth = geometry == null ? 0 : geometry.getMostCommonKeyWidth();
        // Where each typed letter was touched: the touch point, else its key, else unknown.
        float[][] points = new float[n][];
        InputPointers pointers = composedData.pointers;
        for (int i = 0; i < n; i++) {
            if (pointers != null && i < pointers.getSize()
                    && pointers.getXCoordinates()[i] >= 0 && pointers.getYCoordinates()[i] >= 0) {
                points[i] = new float[]{pointers.getXCoordinates()[i], pointers.getYCoordinates()[i]};
            } else if (geometry != null && geometry.hasKey(in[i])) {
                TouchPoint p = geometry.getTouchPoint(in[i]);
                points[i] = new float[]{p.x, p.y};
            }
        }
        TreeMap<String, Integer> followers = dictionary.followers(prev);
        float maxCost = Math.max(1.0f, n * 0.35f);
        for (BinaryDictionary.Entry entry : dictionary.snapshot()) {
            if (entry.notAWord || (blockOffensive && entry.possiblyOffensive)) {
                continue;
            }
            int[] w = lowerCodePoints(dictionary, entry.word);
            int m = w.length;
            if (m < n - 2 || m > n + 12 || m == 0) {
                continue;
            }
            float score;
            int kind;
            boolean exact = entry.word.equals(typed)
                    || (isAllLowerCase(entry.word) && entry.word.equals(typedLower));
            if (exact) {
                kind = SuggestedWordInfo.KIND_EXACT_MATCH;
                score = MAX_SCORE * (0.5f + 0.5f * frequencyFactor(entry.frequency));
            } else {
                float[] costs = align(in, points, w, geometry, keyWidth);
                float cost;
                if (costs[0] <= costs[1]) {
                    cost = costs[0];
                    kind = SuggestedWordInfo.KIND_CORRECTION;
                } else {
                    cost = costs[1];
                    kind = SuggestedWordInfo.KIND_COMPLETION;
                }
                if (cost > maxCost) {
                    continue;
                }
                score = MAX_SCORE * frequencyFactor(entry.frequency) / (1f + cost);
            }
            Integer pair = followers.get(entry.word);
            if (pair != null) {
                score *= 1f + Math.min(1f, pair / (float) BinaryDictionary.MAX_FREQUENCY);
            }
            out.add(new SuggestedWordInfo(entry.word, prev == null ? "" : prev,
                    Math.round(Math.min(score * scale, Integer.MAX_VALUE - 1)), kind, source, -1, -1));
        }
    }

    /**
     * {cost of typing the whole word, cost of typing its beginning and completing it}; the second
     * is infinite when the word is not longer than the input.
     */
    private static float[] align(int[] in, float[][] points, int[] w, KeyboardGeometry geometry, float keyWidth) {
        int n = in.length;
        int m = w.length;
        float[][] d = new float[n + 1][m + 1];
        for (int i = 1; i <= n; i++) {
            d[i][0] = d[i - 1][0] + COST_DELETE;
        }
        for (int j = 1; j <= m; j++) {
            d[0][j] = d[0][j - 1] + insertCost(w, j - 1);
        }
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                float best = d[i - 1][j - 1] + substituteCost(in[i - 1], points[i - 1], w[j - 1], geometry, keyWidth);
                best = Math.min(best, d[i - 1][j] + COST_DELETE);
                best = Math.min(best, d[i][j - 1] + insertCost(w, j - 1));
                if (i > 1 && j > 1 && in[i - 1] == w[j - 2] && in[i - 2] == w[j - 1] && in[i - 1] != in[i - 2]) {
                    best = Math.min(best, d[i - 2][j - 2] + COST_TRANSPOSE);
                }
                d[i][j] = best;
            }
        }
        float completion = Float.MAX_VALUE;
        for (int j = Math.max(1, n - 1); j < m; j++) {
            completion = Math.min(completion, d[n][j] + COST_COMPLETION * (m - j));
        }
        return new float[]{d[n][m], completion};
    }

    private static float insertCost(int[] w, int j) {
        if (w[j] == '\'' || w[j] == '-') {
            return COST_INSERT_PUNCTUATION;
        }
        if (j > 0 && w[j] == w[j - 1]) {
            return COST_INSERT_DOUBLE;
        }
        return COST_INSERT;
    }

    private static float substituteCost(int typed, float[] point, int wanted, KeyboardGeometry geometry,
                                        float keyWidth) {
        if (typed == wanted) {
            return 0f;
        }
        if (baseLetter(typed) == baseLetter(wanted)) {
            return COST_ACCENT;
        }
        if (point != null && geometry != null && keyWidth > 0 && geometry.hasKey(wanted)) {
            TouchPoint key = geometry.getTouchPoint(wanted);
            float distance = (float) Math.hypot(point[0] - key.x, point[1] - key.y) / keyWidth;
            if (distance < NEAR_KEY_RADIUS) {
                return 0.4f + 0.3f * distance / NEAR_KEY_RADIUS;
            }
        }
        return 1.0f;
    }

    private void predict(BinaryDictionary dictionary, com.android.inputmethod.latin.BinaryDictionary source,
                         String prev, float scale, ArrayList<SuggestedWordInfo> out) {
        if (prev == null || prev.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Integer> next : dictionary.followers(prev).entrySet()) {
            float score = MAX_SCORE * (0.2f + 0.8f * next.getValue() / BinaryDictionary.MAX_FREQUENCY);
            out.add(new SuggestedWordInfo(next.getKey(), prev, Math.round(score * scale),
                    SuggestedWordInfo.KIND_PREDICTION, source, -1, -1));
        }
    }

    private void decodeGesture(BinaryDictionary dictionary, com.android.inputmethod.latin.BinaryDictionary source,
                               KeyboardGeometry geometry, InputPointers pointers, String prev,
                               boolean blockOffensive, float scale, ArrayList<SuggestedWordInfo> out) {
        if (geometry == null || pointers == null) {
            return;
        }
        ArrayList<float[]> path = new ArrayList<>();
        for (int i = 0; i < pointers.getSize(); i++) {
            int x = pointers.getXCoordinates()[i];
            int y = pointers.getYCoordinates()[i];
            if (x >= 0 && y >= 0) {
                path.add(new float[]{x, y});
            }
        }
        if (path.size() < 2) {
            return;
        }
        float keyWidth = geometry.getMostCommonKeyWidth();
        float[][] user = resample(path, GESTURE_SAMPLES);
        float[] start = path.get(0);
        float[] end = path.get(path.size() - 1);
        TreeMap<String, Integer> followers = dictionary.followers(prev);
        for (BinaryDictionary.Entry entry : dictionary.snapshot()) {
            if (entry.notAWord || (blockOffensive && entry.possiblyOffensive)) {
                continue;
            }
            ArrayList<float[]> keys = keyPath(dictionary, entry.word, geometry);
            if (keys == null || keys.size() < 2) {
                continue;
            }
            if (distance(start, keys.get(0)) / keyWidth > NEAR_KEY_RADIUS
                    || distance(end, keys.get(keys.size() - 1)) / keyWidth > NEAR_KEY_RADIUS) {
                continue;
            }
            // Every key of the word must lie near the path.
            float missSum = 0f;
            boolean missed = false;
            for (float[] key : keys) {
                float nearest = Float.MAX_VALUE;
                for (float[] p : path) {
                    nearest = Math.min(nearest, distance(p, key));
                }
                nearest /= keyWidth;
                if (nearest > NEAR_KEY_RADIUS) {
                    missed = true;
                    break;
                }
                missSum += nearest;
            }
            if (missed) {
                continue;
            }
            float[][] ideal = resample(keys, GESTURE_SAMPLES);
            float shape = 0f;
            for (int k = 0; k < GESTURE_SAMPLES; k++) {
                shape += distance(user[k], ideal[k]);
            }
            float cost = shape / GESTURE_SAMPLES / keyWidth + 0.5f * missSum / keys.size();
            float match = (float) Math.exp(-(cost * cost) / 0.18f);
            if (match < MIN_GESTURE_MATCH) {
                continue;
            }
            float score = MAX_SCORE * (0.35f + 0.65f * frequencyFactor(entry.frequency)) * match;
            Integer pair = followers.get(entry.word);
            if (pair != null) {
                score *= 1f + Math.min(1f, pair / (float) BinaryDictionary.MAX_FREQUENCY);
            }
            out.add(new SuggestedWordInfo(entry.word, prev == null ? "" : prev,
                    Math.round(score * scale), SuggestedWordInfo.KIND_CORRECTION, source, -1, -1));
        }
    }

    /** Key centres of the word's letters, repeated keys once; null when a letter has no key. */
    private static ArrayList<float[]> keyPath(BinaryDictionary dictionary, String word, KeyboardGeometry geometry) {
        ArrayList<float[]> keys = new ArrayList<>();
        int last = -1;
        for (int cp : lowerCodePoints(dictionary, word)) {
            if (cp == '\'' || cp == '-') {
                continue;
            }
            if (!geometry.hasKey(cp)) {
                return null;
            }
            if (cp == last) {
                continue;
            }
            TouchPoint p = geometry.getTouchPoint(cp);
            keys.add(new float[]{p.x, p.y});
            last = cp;
        }
        return keys;
    }

    private static float distance(float[] a, float[] b) {
        return (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    /** count points spread evenly along the polyline. */
    private static float[][] resample(ArrayList<float[]> polyline, int count) {
        float total = 0f;
        for (int i = 1; i < polyline.size(); i++) {
            total += distance(polyline.get(i - 1), polyline.get(i));
        }
        float[][] result = new float[count][];
        if (total == 0f) {
            for (int k = 0; k < count; k++) {
                result[k] = polyline.get(0).clone();
            }
            return result;
        }
        int segment = 1;
        float walked = 0f;
        for (int k = 0; k < count; k++) {
            float target = total * k / (count - 1);
            while (segment < polyline.size() - 1
                    && walked + distance(polyline.get(segment - 1), polyline.get(segment)) < target) {
                walked += distance(polyline.get(segment - 1), polyline.get(segment));
                segment++;
            }
            float[] a = polyline.get(segment - 1);
            float[] b = polyline.get(segment);
            float length = distance(a, b);
            float t = length == 0f ? 0f : Math.max(0f, Math.min(1f, (target - walked) / length));
            result[k] = new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
        }
        return result;
    }
}
