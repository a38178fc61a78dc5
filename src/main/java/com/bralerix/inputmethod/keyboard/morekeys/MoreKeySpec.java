package com.bralerix.inputmethod.keyboard.morekeys;

import com.bralerix.inputmethod.keyboard.parser.KeySpecParser;

import java.util.Locale;

/**
 * One entry of a key's long-press panel, parsed from a key spec ("è", "mic|!code/-7",
 * ":-)|:-) ").
 */
public class MoreKeySpec {
    public final int code;
    public final String label;
    public final String outputText;
    public final String iconName;

    public MoreKeySpec(String spec) {
        this(KeySpecParser.getCode(spec), KeySpecParser.getLabel(spec),
                KeySpecParser.getOutputText(spec), KeySpecParser.getIconName(spec));
    }

    public MoreKeySpec(int code, String label, String outputText, String iconName) {
        this.code = code;
        this.label = label;
        this.outputText = outputText;
        this.iconName = iconName;
    }

    /** The same entry for the shifted layout: letters in upper case. */
    public MoreKeySpec toUpperCase(Locale locale) {
        int upperCode = code > 0 ? Character.toUpperCase(code) : code;
        return new MoreKeySpec(upperCode, label == null ? null : label.toUpperCase(locale),
                outputText == null ? null : outputText.toUpperCase(locale), iconName);
    }

    /** Splits a more-keys spec list ("à,á,â") into entries; null when there are none. */
    public static MoreKeySpec[] fromSpecs(String specs) {
        String[] parts = KeySpecParser.splitKeySpecs(specs);
        if (parts == null) {
            return null;
        }
        MoreKeySpec[] result = new MoreKeySpec[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = new MoreKeySpec(parts[i]);
        }
        return result;
    }
}
