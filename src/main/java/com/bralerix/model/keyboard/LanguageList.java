/*
 * Maps the language server's answer: the array under "subtype_list" and the int "version", which
 * stays 0 when that key is absent.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The language list the language server hands out: "subtype_list" and its "version".
 */
@JsonObject
public class LanguageList {

    @JsonField(name = "subtype_list")
    public LanguageInfo[] languageList;
    @JsonField(name = "version")
    public int version;
}
