package com.bralerix.inputmethod.keyboard.gif;

/**
 * Progress of one GIF share: before the file is fetched, then success or failure.
 */
public interface GifShareCallback {
    void onPreShare();

    void onFinish();

    void onFailed();
}
