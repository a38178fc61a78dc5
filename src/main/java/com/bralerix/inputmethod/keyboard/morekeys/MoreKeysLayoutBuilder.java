package com.bralerix.inputmethod.keyboard.morekeys;

import android.content.Context;
import android.graphics.Point;

import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeyboardRow;
import com.bralerix.inputmethod.keyboard.internal.PreviewParams;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lays out a key's more keys as the long-press panel: keys the size of the key preview (or of the
 * key), as many per row as fit the keyboard (at most MAX_COLUMNS), the first row at the bottom.
 */
public class MoreKeysLayoutBuilder {
    private static final int MAX_COLUMNS = 8;

    private final BaseKeyItem parentKey;
    private final KeyboardView keyboardView;
    private final PreviewParams previewParams;

    public MoreKeysLayoutBuilder(Context context, BaseKeyItem parentKey, KeyboardView keyboardView,
                                 PreviewParams previewParams) {
        this.parentKey = parentKey;
        this.keyboardView = keyboardView;
        this.previewParams = previewParams;
    }

    public KeyboardLayout build() {
        MoreKeySpec[] specs = parentKey.getMoreKeys();
        int count = specs == null ? 0 : specs.length;
        KeyboardLayout parent = keyboardView.getKeyboard();
        int gap = parent != null ? parent.keyGap.x : 0;
        int keyWidth = previewParams.visibleWidth > 0 ? previewParams.visibleWidth
                : parentKey.getWidth() + gap;
        int keyHeight = previewParams.visibleHeight > 0 ? previewParams.visibleHeight
                : parentKey.getHeight();
        int available = parent != null ? parent.occupiedWidth : keyboardView.getWidth();
        int columns = Math.max(1, Math.min(Math.min(count, MAX_COLUMNS),
                available > 0 ? available / Math.max(1, keyWidth) : MAX_COLUMNS));
        int rows = count == 0 ? 0 : (count + columns - 1) / columns;
        List<BaseKeyItem> keys = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int column = i % columns;
            int y = (rows - 1 - row) * keyHeight;
            MoreKeySpec spec = specs[i];
            keys.add(new BaseKeyItem(new KeyboardRow(0), spec.label, null,
                    spec.iconName, spec.code, spec.outputText, BaseKeyItem.FLAG_NO_PREVIEW,
                    keyWidth, keyHeight, column * keyWidth, y, 0, null));
        }
        Locale locale = parent != null && parent.id != null ? parent.id.locale : Locale.getDefault();
        return new KeyboardLayout(new KeyboardLayout.Id(locale, -1),
                parent != null ? parent.iconsSet : new KeyDrawParams(), new Point(0, 0),
                Math.min(count, columns) * keyWidth, rows * keyHeight, keys);
    }
}
