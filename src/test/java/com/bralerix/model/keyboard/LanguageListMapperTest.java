/*
 * Checks LoganSquare's mappers for LanguageList and LanguageInfo in both directions: a JSON list
 * is parsed into fields, serialized, and parsed again.
 */
package com.bralerix.model.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluelinelabs.logansquare.LoganSquare;
import org.junit.Test;

public class LanguageListMapperTest {

    @Test
    public void parsesAndWritesALanguageListThroughTheMappers() throws Exception {
        // Holds an unknown key with a nested object and array that the parser must skip, and a
        // null entry in subtype_list.
        String json = "{\"version\":3,\"unknown\":{\"a\":[1]},\"subtype_list\":[{\"locale\":\"fr\",\"name\":\"Français\","
                + "\"layout\":\"azerty\",\"ascii\":true,\"version\":2,\"download_url\":\"http://h/fr.7z\",\"check_value\":\"abc\"},"
                + "null]}";
        LanguageList list = LoganSquare.parse(json, LanguageList.class);
        assertEquals(3, list.version);
        // On parse the null entry stays an element, so the array has length 2 with a null second
        // item.
        assertEquals(2, list.languageList.length);
        LanguageInfo fr = list.languageList[0];
        assertEquals("fr", fr.locale);
        assertEquals("Français", fr.languageName);
        assertEquals("azerty", fr.layouts);
        assertTrue(fr.isAscii);
        assertEquals(2, fr.version);
        assertEquals("http://h/fr.7z", fr.downloadUrl);
        assertEquals("abc", fr.checkValue);
        assertNull(list.languageList[1]);

        String written = LoganSquare.serialize(list);
        assertTrue(written, written.contains("\"subtype_list\":[{"));
        // Serialization writes no null entry, so the re-parsed list has one element where the
        // first parse had two.
        assertFalse(written, written.contains("null"));
        LanguageList again = LoganSquare.parse(written, LanguageList.class);
        assertEquals(1, again.languageList.length);
        assertEquals("azerty", again.languageList[0].layouts);
        assertEquals(3, again.version);
    }
}
