package com.bralerix.inputmethod.keyboard.ui.stats;

import android.os.Bundle;

import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.tracking.EventTracker;

/**
 * Base for the keyboard panel stats. Load hooks do nothing unless a subclass overrides them.
 */
public abstract class StatsBase {

    /**
     * 返回事件的统计名
     */
    protected abstract String getEventName();

    /**
     * 加载完成，当获取数据结果时
     */
    public void onLoadFinish(int type) {

    }

    /**
     * 加载开始，当开始获取数据时
     */
    public void onLoadStart(int type, String tagName) {

    }

    /**
     * 当click或slide某项item时
     * 
     * @param isClick true：是click，false：是slide
     */
    public abstract void onItemEvent(int index, String tagName, boolean isClick);

    /**
     * 退出时
     */
    public abstract void onExit();

    /**
     * 显示时
     */
    public void onShow() {
        TraceLogger.logAction(IMEApplication.getInstance(), getEventName(), "show", "item");
        // Each show goes to both sinks. The tracker event is the event name plus "_show", e.g.
        // "keyboard_emoji_show".
        EventTracker.getInstance().track(getEventName() + "_show", (Bundle) null, 2);
    }

    /**
     * A category's items start loading.
     */
    public void onCategoryLoad(int position, String tagName) {
        onLoadStart(position, tagName);
    }

    /**
     * A category was selected, by a tap on its tab (isClick) or by sliding the pager.
     */
    public void onCategorySelect(int position, String tagName, boolean isClick) {
        onItemEvent(position, tagName, isClick);
    }

    /**
     * A category's page left the screen.
     */
    public void onCategoryHide(int position) {
        onLoadFinish(position);
    }

    /**
     * The panel left the screen.
     */
    public void onHide() {
        onExit();
    }

}
