/*
 * Turns layout files into KeyboardLayouts for one editor and subtype, using the sizes and key
 * options gathered by Builder. getKeyboard keeps one layout per element id; layoutNameFor picks
 * the file, and build reads it through KeyboardLayoutStorage, drops disabled keys, lays the rows
 * out on a grid of key units and creates each key with createKey. The static refresh clears the
 * storage cache and asks the running input board to set itself up again.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeyboardRow;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.morekeys.MoreKeySpec;
import com.bralerix.inputmethod.keyboard.parser.KeySpecParser;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.board.FunctionBoard;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.subtype.KeyboardSubtype;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboards of one subtype in one editor: builds each layout (alphabet in its shift states,
 * symbols, more symbols) from KeyboardLayoutStorage on first request and keeps it.
 */
public class KeyboardRefresher {
    private static final String DEFAULT_LAYOUT = "qwerty";
    /**
     * Taken off keyboardHeight when the selector bar is shown, in the same units.
     */
    private static final int SELECTOR_BAR_HEIGHT = 80;

    private final Builder params;
    /**
     * Layouts by element id; only the getKeyboard(int, boolean) path fills it.
     */
    private final SparseArray<KeyboardLayout> layouts = new SparseArray<>();

    private KeyboardRefresher(Builder params) {
        this.params = params;
    }

    /**
     * Layout files or key settings changed: forgets the read layouts and rebuilds the running
     * keyboard for its editor.
     */
    public static void refresh() {
        // The storage cache is cleared first; otherwise setupKeyboard would get the rows read
        // before.
        KeyboardLayoutStorage.clear();
        FunctionBoard board = KeyboardViewHelper.getInputBoard();
        // Nothing is rebuilt while no input board or no keyboard is set up.
        if (board != null && board.getKeyboard() != null) {
            board.setupKeyboard(EditorInfoHolder.getInstance().getCurrentEditorInfo());
        }
    }

    public KeyboardLayout getKeyboard(int elementId) {
        return getKeyboard(elementId, false);
    }

    /** The layout for elementId; rebuild builds it anew instead of reusing the kept one. */
    public KeyboardLayout getKeyboard(int elementId, boolean rebuild) {
        // With rebuild, the new layout also replaces the kept one.
        KeyboardLayout layout = rebuild ? null : layouts.get(elementId);
        if (layout == null) {
            layout = build(elementId, layoutNameFor(elementId, null));
            layouts.put(elementId, layout);
        }
        return layout;
    }

    /** A key's own layout (6, 7 shifted): the stored layout its output text names. */
    public KeyboardLayout getKeyboard(int elementId, BaseKeyItem key) {
        // Not kept: each call builds a new layout from the storage cache.
        return build(elementId, layoutNameFor(elementId, key));
    }

    private String layoutNameFor(int elementId, BaseKeyItem key) {
        switch (elementId) {
            case 16:
                return "symbols";
            case 17:
                return "symbols_shift";
            case 49:
                return "more_symbols";
            default:
                // The key's output text is used as a layout name only if a stored layout of that
                // name loads; this load also fills the storage cache for build. Otherwise the
                // subtype's layout is used, then qwerty.
                if (key != null && !TextUtils.isEmpty(key.getOutputText())
                        && KeyboardLayoutStorage.load(params.context, key.getOutputText()) != null) {
                    return key.getOutputText();
                }
                String name = params.subtype == null ? null : params.subtype.getKeyboardLayout();
                return TextUtils.isEmpty(name) ? DEFAULT_LAYOUT : name;
        }
    }

    private KeyboardLayout build(int elementId, String name) {
        Context context = params.context;
        List<List<KeyboardLayoutStorage.KeyDef>> source = KeyboardLayoutStorage.load(context, name);
        if (source == null) {
            // An unknown layout name falls back to qwerty.
            source = KeyboardLayoutStorage.load(context, DEFAULT_LAYOUT);
        }
        KeyboardLayout.Id id = new KeyboardLayout.Id(params.locale, elementId);
        List<List<KeyboardLayoutStorage.KeyDef>> rows = new ArrayList<>();
        // The optional number row goes on top of alphabet layouts only; a missing number_row file
        // just leaves it out.
        if (id.isAlphabet() && params.numberRowEnabled) {
            List<List<KeyboardLayoutStorage.KeyDef>> numbers =
                    KeyboardLayoutStorage.load(context, "number_row");
            if (numbers != null) {
                rows.addAll(numbers);
            }
        }
        for (List<KeyboardLayoutStorage.KeyDef> row : source) {
            List<KeyboardLayoutStorage.KeyDef> kept = new ArrayList<>();
            for (KeyboardLayoutStorage.KeyDef def : row) {
                // Disabled emoji and language keys are dropped before measuring, so rows are sized
                // and centered without them; a row left empty is still kept as a row.
                if (("!emoji".equals(def.spec) && !params.emojiKeyEnabled)
                        || ("!language".equals(def.spec) && !params.languageSwitchKeyEnabled)) {
                    continue;
                }
                kept.add(def);
            }
            rows.add(kept);
        }

        int width = Math.max(1, params.width);
        int areaHeight = params.keyboardHeight
                - (KeyboardSettings.shouldShowSelectorBar(context) ? SELECTOR_BAR_HEIGHT : 0);
        // Rows share the key area evenly and the remainder of the division is dropped:
        // keyboardHeight 800 with the bar shown leaves 720, which gives 4 rows of 180. A
        // keyboardHeight of 0 still gives rows 1 high.
        int rowHeight = Math.max(1, areaHeight / Math.max(1, rows.size()));
        float maxUnits = 0;
        for (List<KeyboardLayoutStorage.KeyDef> row : rows) {
            float units = 0;
            for (KeyboardLayoutStorage.KeyDef def : row) {
                // Fill keys count as one unit here, so the widest row sets maxUnits and every row
                // fits within it.
                units += def.width > 0 ? def.width : 1;
            }
            maxUnits = Math.max(maxUnits, units);
        }
        // Example: 1080 wide with a widest row of 10 units gives units of 108; the gaps are
        // round(10.8) = 11 across and round(180 × 0.14) = 25 down.
        float unitWidth = width / Math.max(1f, maxUnits);
        int horizontalGap = Math.max(1, Math.round(width * 0.01f));
        int verticalGap = Math.max(1, Math.round(rowHeight * 0.14f));

        List<BaseKeyItem> keys = new ArrayList<>();
        for (int r = 0; r < rows.size(); r++) {
            List<KeyboardLayoutStorage.KeyDef> row = rows.get(r);
            KeyboardRow keyboardRow = new KeyboardRow(verticalGap);
            float fixed = 0;
            int fills = 0;
            for (KeyboardLayoutStorage.KeyDef def : row) {
                if (def.width > 0) {
                    fixed += def.width;
                } else {
                    fills++;
                }
            }
            // Because maxUnits counts each fill key as at least one unit, (maxUnits - fixed) /
            // fills is never below 1, so fill keys take all the room that is left and such a row
            // starts at 0. A row of 5 fixed units and one w=* key, in 10 units, makes the fill key
            // 5 units wide.
            float fillUnits = fills > 0 ? Math.max(1f, (maxUnits - fixed) / fills) : 0f;
            // Rows without fill keys are centered: 9 one-unit keys in 10 units start half a unit
            // in, 54 at 108 per unit.
            float x = (maxUnits - fixed - fillUnits * fills) / 2f * unitWidth;
            for (KeyboardLayoutStorage.KeyDef def : row) {
                float cellWidth = (def.width > 0 ? def.width : fillUnits) * unitWidth;
                // Each key sits inside its cell with half a gap on every side: a 108-wide cell at
                // x 0 with gap 11 gives a key 97 wide starting at round(5.5) = 6, and with row
                // height 180 and gap 25 the key is 155 high and starts 12 below the row top.
                keys.add(createKey(keyboardRow, def, id,
                        Math.round(x + horizontalGap / 2f), r * rowHeight + verticalGap / 2,
                        Math.round(cellWidth) - horizontalGap, rowHeight - verticalGap,
                        horizontalGap));
                // x stays a float and is rounded only per key, so rounding errors don't add up
                // along the row.
                x += cellWidth;
            }
        }
        // The height counts whole rows only, so it can be a few units under the key area.
        return new KeyboardLayout(id, new KeyDrawParams(), new Point(horizontalGap, verticalGap),
                width, rowHeight * rows.size(), keys);
    }

    private BaseKeyItem createKey(KeyboardRow row, KeyboardLayoutStorage.KeyDef def,
                                  KeyboardLayout.Id id, int x, int y, int w, int h, int gap) {
        // Defaults for function keys; ordinary keys get their own flags below, without these.
        int flags = BaseKeyItem.FLAG_NO_PREVIEW | BaseKeyItem.FLAG_FUNCTIONAL;
        if (def.isFunctionKey()) {
            String label;
            String icon;
            int code;
            switch (def.spec) {
                case "!shift":
                    code = -1;
                    // Ids 3 and 4 are the shift-locked states, so the shift key shows CAPS there
                    // and SHIFT in the other shifted ones.
                    label = id.elementId == 3 || id.elementId == 4 ? "CAPS"
                            : (id.isShifted() ? "SHIFT" : "shift");
                    icon = id.elementId == 3 || id.elementId == 4 ? "shift_key_shifted_locked"
                            : (id.isShifted() ? "shift_key_shifted" : "shift_key");
                    break;
                case "!delete":
                    code = -5;
                    label = "del";
                    icon = "delete_key";
                    flags |= BaseKeyItem.FLAG_REPEATABLE;
                    break;
                case "!enter":
                    code = 10;
                    label = enterLabel(params.editorInfo);
                    // The icon follows the label, so an editor whose action label is literally
                    // "search" also gets the search icon.
                    icon = "search".equals(label) ? "search_key" : "enter_key";
                    break;
                case "!space":
                    code = 32;
                    label = null;
                    icon = "space_key";
                    // Replaces the defaults: space is the only function key without
                    // FLAG_FUNCTIONAL.
                    flags = BaseKeyItem.FLAG_NO_PREVIEW;
                    break;
                case "!emoji":
                    code = -11;
                    label = "emoji";
                    icon = "emoji_key";
                    break;
                case "!language":
                    code = -10;
                    label = "lang";
                    icon = null;
                    break;
                case "!alpha":
                    code = -3;
                    label = "ABC";
                    icon = "iconAlphabet";
                    break;
                case "!symbols_shift":
                    code = -1;
                    label = "=\\<";
                    icon = null;
                    break;
                case "!symbols_unshift":
                    code = -1;
                    label = "?123";
                    icon = null;
                    break;
                case "!more_symbols":
                    code = -17;
                    label = "1234";
                    icon = "number_grid";
                    break;
                default: // "!symbols" and unknown names switch to the symbols
                    code = -3;
                    label = "?123";
                    icon = null;
                    break;
            }
            return new BaseKeyItem(row, label, null, icon, code, null, flags, w, h, x, y, gap,
                    null);
        }
        String label = KeySpecParser.getLabel(def.spec);
        int code = KeySpecParser.getCode(def.spec);
        String output = KeySpecParser.getOutputText(def.spec);
        MoreKeySpec[] moreKeys = MoreKeySpec.fromSpecs(def.moreKeys);
        // With voice input off, more keys with code -7 are removed; if none are left, the key has
        // no more keys.
        if (moreKeys != null && !params.voiceKeyEnabled) {
            moreKeys = withoutCode(moreKeys, -7);
        }
        if (id.isShifted()) {
            label = label == null ? null : label.toUpperCase(params.locale);
            // Only positive codes go through Character.toUpperCase; negative special codes stay as
            // they are.
            code = code > 0 ? Character.toUpperCase(code) : code;
            output = output == null ? null : output.toUpperCase(params.locale);
            if (moreKeys != null) {
                for (int i = 0; i < moreKeys.length; i++) {
                    moreKeys[i] = moreKeys[i].toUpperCase(params.locale);
                }
            }
        }
        // The first more key's label becomes the hint when it is a single digit, e.g. "q[m=1]"
        // gets the hint "1".
        String hint = moreKeys != null && moreKeys[0].label != null
                && moreKeys[0].label.length() == 1 && Character.isDigit(moreKeys[0].label.charAt(0))
                ? moreKeys[0].label : null;
        // Ordinary keys get a fresh flag set: the auto more-key flag from f=auto, and
        // FLAG_ALT_CODE_WHILE_TYPING when the spec yields KeySpecParser.CODE_OUTPUT_TEXT.
        flags = (def.autoMoreKey ? BaseKeyItem.FLAG_NO_PANEL_AUTO_MORE_KEY : 0)
                | (code == KeySpecParser.CODE_OUTPUT_TEXT ? BaseKeyItem.FLAG_ALT_CODE_WHILE_TYPING : 0);
        return new BaseKeyItem(row, label, hint, KeySpecParser.getIconName(def.spec), code, output,
                flags, w, h, x, y, gap, moreKeys);
    }

    private static MoreKeySpec[] withoutCode(MoreKeySpec[] moreKeys, int code) {
        List<MoreKeySpec> kept = new ArrayList<>();
        for (MoreKeySpec spec : moreKeys) {
            if (spec.code != code) {
                kept.add(spec);
            }
        }
        // Order is kept; an empty result becomes null, the same as a key with no more keys.
        return kept.isEmpty() ? null : kept.toArray(new MoreKeySpec[kept.size()]);
    }

    /** The enter key's word: the editor's action label, else its action. */
    private static String enterLabel(EditorInfo info) {
        // A null editor, or one that asks for no enter action, gets the plain word; an explicit
        // action label wins over the action.
        if (info == null || (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return "enter";
        }
        if (!TextUtils.isEmpty(info.actionLabel)) {
            return info.actionLabel.toString();
        }
        switch (info.imeOptions & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_GO:
                return "go";
            case EditorInfo.IME_ACTION_SEARCH:
                return "search";
            case EditorInfo.IME_ACTION_SEND:
                return "send";
            case EditorInfo.IME_ACTION_NEXT:
                return "next";
            case EditorInfo.IME_ACTION_DONE:
                return "done";
            case EditorInfo.IME_ACTION_PREVIOUS:
                return "prev";
            default:
                return "enter";
        }
    }

    /** Collects what the keyboards depend on: editor, subtype, sizes and key options. */
    public static class Builder {
        final Context context;
        final EditorInfo editorInfo;
        int keyboardHeight;
        int width;
        KeyboardSubtype subtype;
        Locale locale = Locale.getDefault();
        boolean voiceKeyEnabled;
        boolean languageSwitchKeyEnabled;
        boolean emojiKeyEnabled;
        boolean numberRowEnabled;

        public Builder(Context context, EditorInfo editorInfo) {
            this.context = context;
            this.editorInfo = editorInfo;
            // Width defaults to the display width in pixels; no Builder method changes it later.
            this.width = context.getResources().getDisplayMetrics().widthPixels;
        }

        public Builder setHeights(int displayHeight, int keyboardHeight) {
            // A keyboard height of zero or less means a third of the display height: 2400 gives
            // 800.
            this.keyboardHeight = keyboardHeight > 0 ? keyboardHeight : displayHeight / 3;
            return this;
        }

        public Builder setSubtype(KeyboardSubtype subtype) {
            this.subtype = subtype;
            if (subtype != null && !TextUtils.isEmpty(subtype.getLocale())) {
                // At most three parts, so "pt_BR" gives language pt and country BR, and any
                // further underscores stay in the variant; a null or empty subtype locale keeps
                // the default locale.
                String[] parts = subtype.getLocale().split("_", 3);
                locale = parts.length == 1 ? new Locale(parts[0])
                        : parts.length == 2 ? new Locale(parts[0], parts[1])
                        : new Locale(parts[0], parts[1], parts[2]);
            }
            return this;
        }

        /** correctionAllowed does not change the keys. */
        public Builder setFlags(boolean correctionAllowed, boolean voiceKeyEnabled,
                                boolean languageSwitchKeyEnabled, boolean emojiKeyEnabled,
                                boolean numberRowEnabled) {
            this.voiceKeyEnabled = voiceKeyEnabled;
            this.languageSwitchKeyEnabled = languageSwitchKeyEnabled;
            this.emojiKeyEnabled = emojiKeyEnabled;
            this.numberRowEnabled = numberRowEnabled;
            return this;
        }

        public KeyboardRefresher build() {
            return new KeyboardRefresher(this);
        }
    }
}
