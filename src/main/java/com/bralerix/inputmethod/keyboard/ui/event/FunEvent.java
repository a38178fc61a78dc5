/*
 * A plain immutable message: a type from EventType plus an optional untyped argument. Each
 * subscriber switches on type and casts data to whatever the poster put there.
 */
package com.bralerix.inputmethod.keyboard.ui.event;

/**
 * The one event type posted on the default EventBus between the keyboard's views, boards and
 * managers. data carries the event's argument.
 */
public class FunEvent {

    /**
     * The full set of event kinds; adding one gives every subscriber that switches over this enum
     * a new case to handle or ignore.
     */
    public enum EventType {
        BG_ALBUM_BG_CHANGE,
        BG_ALBUM_GENERATED,
        BG_GAME_REFRESH,
        BG_MENU_OPEN,
        FUNCTION_ANIM_OPTION,
        FUNCTION_MENU_HIDE,
        FUNCTION_SWITCH_EMPTY,
        FUN_BOTTOM_CHECK_SELECT,
        FUN_GIF_LOAD_UPDATE,
        FUN_TAB_CHECK_SELECT,
        KEYBOARD_CODE_INPUT,
        KEYBOARD_CODE_TEXT,
        KEYBOARD_HIDE_PANEL,
        KEYBOARD_MOVE_TASK,
        KEYBOARD_REFRESH,
        KEYBOARD_RM_LONG_PRESS,
        KEYBOARD_RM_REPEAT_KEY,
        KEYBOARD_SHOW_MORE,
        KEYBOARD_SHOW_PANEL
    }

    /** A key press to replay: code, position and whether it is a repeat. */
    public static class Payload {
        public final int code;
        public final int x;
        public final int y;
        public final boolean isRepeat;

        public Payload(int code, String text, int x, int y, boolean isRepeat) {
            this.code = code;
            this.x = x;
            this.y = y;
            this.isRepeat = isRepeat;
        }
    }

    public final EventType type;
    public final Object data;

    /**
     * Events with no argument carry null data, so receivers must check before casting.
     */
    public FunEvent(EventType type) {
        this(type, null);
    }

    public FunEvent(EventType type, Object data) {
        this.type = type;
        this.data = data;
    }
}
