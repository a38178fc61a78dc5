/*
 * Holds one GIF item with its GIF, MP4, source and preview URLs and two sizes, serves as a
 * FunItemModel.DataItem, and offers helpers that name cache files for sharing. Two items are equal
 * when gifUrl, mp4Url and gifSourceUrl all match; preViewUrl and the sizes are ignored.
 */
package com.bralerix.model.keyboard;

import android.content.Context;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.utils.FileNameHasher;
import com.bralerix.utils.IoUtils;

import java.io.File;
import java.util.Arrays;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LocalGif implements FunItemModel.DataItem {

    public String gifSourceUrl;
    public String gifUrl;
    public String mp4Url;
    public String preViewUrl;
    public int gifSize;
    public int mp4Size;

    /**
     * The file goes in the "image-shares" cache directory, named by FileNameHasher.hash of the URL
     * plus ".gif". The MP4 helper differs only in its ".mp4" suffix, so both files for one URL
     * share a base name.
     */
    public static File getGifCacheFile4Share(Context context,String url){
        return new File(IoUtils.getCacheDirectory(context,"image-shares"),FileNameHasher.hash(url)+".gif");
    }
    public static File getMp4CacheFile(Context context,String url){
        return new File(IoUtils.getCacheDirectory(context,"image-shares"),FileNameHasher.hash(url)+".mp4");
    }
    @Override
    public String getString() {
        return null;
    }

    @Override
    public int getInt() {
        return 0;
    }
    @Override
    public boolean equals(Object object) {
        if (object instanceof LocalGif) {
            LocalGif anotherItem = (LocalGif) object;
            // TextUtils.equals treats two nulls as equal, so items whose three URLs are all null
            // are equal.
            return TextUtils.equals(gifUrl, anotherItem.gifUrl)
                    && TextUtils.equals(mp4Url, anotherItem.mp4Url)
                    && TextUtils.equals(gifSourceUrl, anotherItem.gifSourceUrl);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same three URLs as equals, so equal items always get equal hash codes.
        return Arrays.hashCode(new Object[]{gifUrl, mp4Url, gifSourceUrl});
    }
}
