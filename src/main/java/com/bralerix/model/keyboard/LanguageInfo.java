/*
 * Describes one keyboard language filled from JSON by the LanguageInfo mapper, and turns its
 * "layout" string into per-layout name and set pairs. The layout string is a semicolon-separated
 * list whose entries are "name,set" or just "name". setLayouts splits it into mLayoutNameAndSets
 * on first use, and the getters read from that cached array. Changing layouts after the first
 * split does not refresh the cache unless setLayouts is called again.
 */
package com.bralerix.model.keyboard;

import android.text.TextUtils;
import android.util.Pair;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LanguageInfo {

    @JsonField(name = "ascii")
    public boolean isAscii;
    @JsonField(name = "check_value")
    public String checkValue;
    @JsonField(name = "download_url")
    public String downloadUrl;
    @JsonField(name = "layout")
    public String layouts;
    @JsonField(name = "name")
    public String languageName;
    public String locale;
    public String extra;
    public int version;
    /**
     * Cache of layouts split on semicolons. It stays null while layouts is null or empty, so each
     * getter retries the split.
     */
    private String[] mLayoutNameAndSets;

    public static final String SPLIT_SEMICOLON = ";";
    public static final String SPLIT_COMMA = ",";

    public String getLayoutNameAndSet(int index) {
        if (mLayoutNameAndSets == null) {
            setLayouts();
        }

        // An out-of-range index, including a negative one, or a missing layout string gives ""
        // rather than an exception.
        return mLayoutNameAndSets != null && index > -1 && index < mLayoutNameAndSets.length ? mLayoutNameAndSets[index] : ""; //$NON-NLS-1$
    }

    public Pair<String, String> getLayoutNameAndSetPair(int index) {
        Pair<String, String> res = null;
        String nameAndSet = getLayoutNameAndSet(index);
        if (!TextUtils.isEmpty(nameAndSet)) {
            // "qwerty,latin" gives ("qwerty","latin") and "azerty" gives ("azerty","azerty").
            // Three or more parts, as in "a,b,c", give null.
            String[] splits = nameAndSet.split(SPLIT_COMMA);
            if (splits.length == 2) {
                res = new Pair<>(splits[0], splits[1]);
            } else if (splits.length == 1) {
                res = new Pair<>(splits[0], splits[0]);
            }
        }
        return res;
    }

    /**
     * Does not split on its own: it returns null until setLayouts or one of the other layout
     * getters has run.
     */
    public String[] getLayoutNameAndSets() {
        return mLayoutNameAndSets;
    }

    public String[] getLayoutNameOrSets(boolean isName) {
        if (mLayoutNameAndSets == null) {
            setLayouts();
        }
        String[] nameOrSets = null;
        if (mLayoutNameAndSets != null) {
            int length = mLayoutNameAndSets.length;
            // For layouts "qwerty,latin;azerty" with isName false, this returns
            // ["latin","azerty"]. Entries that do not form a pair become "".
            nameOrSets = new String[length];
            for (int i = 0; i < length; i++) {
                Pair<String, String> pair = getLayoutNameAndSetPair(i);
                if (pair != null) {
                    nameOrSets[i] = isName ? pair.first : pair.second;
                } else {
                    nameOrSets[i] = "";
                }
            }
        }
        return nameOrSets;
    }

    public void setLayouts() {
        if (!TextUtils.isEmpty(layouts)) {
            // String.split drops trailing empty pieces, so "a;b;" gives two entries. An empty
            // piece in the middle, as in "a;;b", stays and later reads as "".
            mLayoutNameAndSets = layouts.split(SPLIT_SEMICOLON);
        }
    }

    @Override
    public String toString() {
        return "LanguageInfo{" +
                "locale=" + locale +
                ", languageName=" + languageName +
                ", isAscii='" + isAscii +
                '\'' +
                ", version='" + version + '\'' +
                ", extra=" + extra +
                ", layouts=" + layouts +
                ", downloadUrl=" + downloadUrl +
                ", checkValue=" + checkValue +
                '}';
    }
}
