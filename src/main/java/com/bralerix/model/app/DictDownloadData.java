/*
 * Plain data holder for one dictionary file, mapped to and from JSON by LoganSquare under the keys
 * in its annotations. Missing numbers stay 0 and missing strings stay null.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One downloadable dictionary: what a language pack's dict/dict_info.json says, and what
 * DictDownloader builds from the language server's entry for a locale.
 */
@JsonObject
public class DictDownloadData {

    /** Locale string of the dictionary, e.g. "fr" or "pt_BR". */
    @JsonField(name = "locale")
    public String locale;
    /** Dictionary type id (0 main, 3 emoji, 9 rnn model ...). */
    @JsonField(name = "type")
    public int type;
    /** Sub id of the type, e.g. 6 for the app-search main dictionary. */
    @JsonField(name = "sub_type")
    public int subType;
    /**
     * Version number of the dictionary file; 0 when the JSON leaves it out.
     */
    @JsonField(name = "version")
    public int version;
    /** Where the file (or the language pack holding it) is downloaded from. */
    @JsonField(name = "url")
    public String url;
    /** Lowercase hex MD5 of the downloaded file. */
    @JsonField(name = "md5")
    public String md5;
    /** Name of the dictionary file inside the pack. */
    @JsonField(name = "file_name")
    public String fileName;
    /**
     * File size as read from the size key; 0 when it is missing.
     */
    @JsonField(name = "size")
    public long size;

    @Override
    public String toString() {
        // Prints every field, nulls included, for logging.
        return "DictDownloadData{locale=" + locale + ", type=" + type + ", subType=" + subType
                + ", version=" + version + ", url=" + url + ", md5=" + md5 + ", fileName=" + fileName
                + ", size=" + size + '}';
    }
}
