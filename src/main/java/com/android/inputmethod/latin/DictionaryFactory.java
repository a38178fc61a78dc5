/*
 * Creates binary dictionaries in one of two implementations, chosen on each call by
 * CoreUtils.useV7Dictionary: the monitored one in v7 mode, the other one otherwise. Both methods
 * pass their arguments through unchanged. One takes a path with a start offset and length. The
 * other takes a file path with a memory limit and a header attribute map.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.core.engine.CoreUtils;

import java.util.Locale;
import java.util.Map;

public class DictionaryFactory {

    public static BinaryDictionary createAssetDictionary(
            String path, long startOffset, long length, boolean isUpdatable,
            Locale locale, String dictType, boolean useFullEditDistance) {
        if (CoreUtils.useV7Dictionary()) {
            return new MonitoredBinaryDictionary(path, startOffset, length, isUpdatable, locale,
                    dictType, useFullEditDistance);
        } else {
            return new GoogleBinaryDictionary(path, startOffset, length, isUpdatable, locale,
                    dictType, useFullEditDistance);
        }
    }

    public static BinaryDictionary createDictionaryWithOptions(
            String filePath, boolean isUpdatable,
            Locale locale, String dictType, long maxMemory,
            Map<String, String> attributeMap) {
        if (CoreUtils.useV7Dictionary()) {
            return new MonitoredBinaryDictionary(filePath, isUpdatable,
                    locale, dictType, maxMemory, attributeMap);
        } else {
            return new GoogleBinaryDictionary(filePath, isUpdatable,
                    locale, dictType, maxMemory, attributeMap);
        }
    }

}
