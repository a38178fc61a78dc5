/*
 * Holds one shared, eagerly created record of the current input session: the created, start,
 * resume and hide timestamps, the editor package, the screen orientation and whether the keyboard
 * is shown. Setters store values as given with no checks, and timestamps read 0 until set. The
 * listeners compare the stored orientation with new configurations, subtract the start time from
 * the current clock and read the shown flag when classifying a switch.
 */
package com.bralerix.inputmethod.keyboard.session;

import android.content.Context;

public class InputSessionState {
    private static InputSessionState instance = new InputSessionState();

    private long createdTime = 0l;
    private long startTime = 0l;
    private long resumeTime = 0l;
    private long hideTime = 0l;

    private String packageName = "";
    private int orientation;
    private boolean keyboardShown;

    private InputSessionState() {
    }

    public static InputSessionState getInstance() {
        return instance;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    /**
     * Reads the orientation from the context's current configuration, unlike setOrientation, which
     * stores the value passed.
     */
    public void updateOrientation(Context context) {
        this.orientation = context.getResources().getConfiguration().orientation;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setKeyboardShown(boolean shown) {
        this.keyboardShown = shown;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setHideTime(long hideTime) {
        this.hideTime = hideTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getPackageName() {
        return packageName;
    }
}
