/*
 * Reads the input method's XML resource and builds a KeyboardSubtype for each subtype tag. It
 * pulls the layout name and an ASCII-capable flag out of the comma-separated extra value. As a
 * side effect it records each subtype's layout in LayoutUtils.SUBTYPE_LAYOUTS under
 * "locale:extra". Errors are logged, and the subtypes read so far are returned.
 */
package com.bralerix.subtype;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.bralerix.IMEApplication;
import com.bralerix.download.util.AppLog;
import com.bralerix.utils.LayoutUtils;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in subtypes: the &lt;subtype&gt; entries of res/xml/method.xml, the same list the
 * system sees for this input method.
 */
public final class SubtypeDataSource {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private SubtypeDataSource() {
    }

    /**
     * One KeyboardSubtype per entry, in file order. The layout is the entry's KeyboardLayoutSet
     * extra value ("qwerty" if absent); it is also recorded in LayoutUtils.SUBTYPE_LAYOUTS.
     */
    public static List<KeyboardSubtype> loadSubtypes() {
        List<KeyboardSubtype> subtypes = new ArrayList<>();
        XmlResourceParser parser = IMEApplication.getInstance().getResources().getXml(R.xml.method);
        try {
            int event;
            // Every other event, including end tags and text, is passed over; only subtype start
            // tags are read.
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG || !"subtype".equals(parser.getName())) {
                    continue;
                }
                String locale = parser.getAttributeValue(ANDROID_NS, "imeSubtypeLocale");
                String extra = parser.getAttributeValue(ANDROID_NS, "imeSubtypeExtraValue");
                // 0 when the entry has no label resource.
                int label = parser.getAttributeResourceValue(ANDROID_NS, "label", 0);
                // Entries without a locale are skipped and leave no SUBTYPE_LAYOUTS entry.
                if (TextUtils.isEmpty(locale)) {
                    continue;
                }
                if (extra == null) {
                    extra = "";
                }
                String layout = "qwerty";
                boolean asciiCapable = false;
                // E.g. "KeyboardLayoutSet=azerty,AsciiCapable" gives layout azerty and
                // asciiCapable true. An empty extra splits into one empty item and keeps qwerty.
                // AsciiCapable is matched on the key alone, with or without a value.
                for (String pair : extra.split(",")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2 && "KeyboardLayoutSet".equals(kv[0])) {
                        layout = kv[1];
                    } else if ("AsciiCapable".equals(kv[0])) {
                        asciiCapable = true;
                    }
                }
                // The map key uses the whole extra string, so the same locale with two layouts
                // yields two entries, e.g. "fr:KeyboardLayoutSet=azerty".
                LayoutUtils.SUBTYPE_LAYOUTS.put(locale + ":" + extra, layout);
                subtypes.add(new KeyboardSubtype(locale, layout, asciiCapable, label, extra));
            }
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            // The resource-backed parser is closed on every path, including after a logged
            // exception.
            parser.close();
        }
        return subtypes;
    }
}
