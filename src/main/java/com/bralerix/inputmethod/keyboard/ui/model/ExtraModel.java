/*
 * Immutable value of a layout resource id and an optional argument, both fixed at construction.
 */
package com.bralerix.inputmethod.keyboard.ui.model;

/**
 * Content of the top extra area above the keyboard. ExtraManager keeps one instance per kind and
 * compares them by reference; layoutId 0 means the area is empty.
 */
public class ExtraModel {

    /**
     * A value of 0 makes ExtraManager return no view and a height of 0.
     */
    private final int layoutId;
    private final Object arg;

    public ExtraModel(int layoutId, Object arg) {
        this.layoutId = layoutId;
        this.arg = arg;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * For the social lists: 1 is Facebook, 2 is Instagram.
     */
    public Object getArg() {
        return arg;
    }
}
