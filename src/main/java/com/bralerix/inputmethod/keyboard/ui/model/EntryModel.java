/*
 * Immutable pair of an entry type and an icon resource id, both fixed at construction and read
 * back through two getters; nothing here ties a type to a particular icon.
 */
package com.bralerix.inputmethod.keyboard.ui.model;

/**
 * One entry of the function strip's menu: what it does and the icon it shows.
 */
public class EntryModel {

    /**
     * Each constant names one action the strip menu can offer.
     */
    public enum EntryType {
        MENU_SETTING,
        MENU_GALLERY_IMAGE,
        MENU_GALLERY_VIDEO,
        MENU_SEND,
        MENU_RATE,
        MENU_VOICE,
        MENU_FB,
        MENU_INS,
        MENU_WALLPAPER,
        MENU_BG_ALBUM,
        MENU_GAME
    }

    private final EntryType entryType;
    private final int resourceId;

    public EntryModel(EntryType entryType, int resourceId) {
        this.entryType = entryType;
        this.resourceId = resourceId;
    }

    public EntryType entryType() {
        return entryType;
    }

    public int getResourceId() {
        return resourceId;
    }
}
