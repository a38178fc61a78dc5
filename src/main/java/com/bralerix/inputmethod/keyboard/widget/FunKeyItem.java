/*
 * Describes a key on a fun panel that also serves as a FunItemModel data item, carrying an int
 * value from its resource argument, a position index and a flag. Each constructor passes an empty
 * string and null to BaseKeyItem in place of one label and the final argument. getIcon hides the
 * icon whenever the emoji style setting is a system style. Through the data-item interface the key
 * exposes only its int, and getString returns null.
 */
package com.bralerix.inputmethod.keyboard.widget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeyStyle;
import com.bralerix.inputmethod.keyboard.internal.KeyboardRow;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

public class FunKeyItem extends BaseKeyItem implements FunItemModel.DataItem {
    /**
     * The resource argument, returned unchanged by both getIntValue and getInt.
     */
    private int intValue;
    private Resources resources = null;
    public int type = 1;
    /**
     * -1 means no position was given, as with the shortest constructor.
     */
    private int index = -1;
    private boolean flagged;

    /**
     * Leaves the key unpositioned (index -1) and unflagged.
     */
    public FunKeyItem(KeyboardRow row, String name, String hint, int resource, int code,
                      String outString, int flags, int width, int height,
                      int x, int y, int padding, Resources res) {
        super(row, name, hint, "", code, outString,
                flags, width, height,
                x, y, padding, null);
        intValue = resource;
        resources = res;
        index = -1;
        flagged = false;
    }

    public FunKeyItem(KeyboardRow row, String name, String hint, int resource, int code,
                      String outString, int flags, int width,
                      int height, int x, int y, int padding,
                      Resources res, int index) {
        // Same as the full constructor with flagged set to false.
        this(row, name, hint, resource, code, outString, flags, width, height, x, y, padding, res, index, false);

    }

    public FunKeyItem(KeyboardRow row, String name, String hint, int resource, int code,
                      String outString, int flags, int width,
                      int height, int x, int y, int padding,
                      Resources res, int index, boolean flagged) {
        super(row, name, hint, "", code, outString, flags, width,
                height, x, y, padding, null);
        intValue = resource;
        resources = res;
        this.index = index;
        this.flagged = flagged;
    }

    @Override
    public Drawable getIcon(KeyDrawParams params, int style, KeyStyle keyStyle) {
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        String emojiStyle = settings.getEmojiStyle();
        // A system emoji style returns no icon; otherwise the base icon is used, with the keyStyle
        // argument replaced by null.
        if (KeyboardSettings.isSystemStyle(emojiStyle)) {
            return null;
        }
        return super.getIcon(params, style, null);
    }

    public int getIntValue() {
        return intValue;
    }

    @Override
    public int getInt() {
        return intValue;
    }

    @Override
    public String getString() {
        return null;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
