/*
 * Implementers supply the five menu operations, and the default methods forward the board's names
 * to them, so overriding a menu method changes both names at once.
 */
package com.bralerix.inputmethod.keyboard.ui.option;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The option menu as the board hosting it sees it. The board speaks of setHolder, createView,
 * isShowing, resume and pause; they are the same operations as the menu's own names.
 */
public interface OptionMenuProvider {

    View getMenuView(Context context, ViewGroup anchor);

    void showMenu();

    void setMenuListener(OptionMenuController.MenuListener listener);

    void hideMenu();

    boolean isMenuShowing();

    default void setHolder(OptionMenuController.MenuListener listener) {
        setMenuListener(listener);
    }

    default View createView(Context context, ViewGroup anchor) {
        return getMenuView(context, anchor);
    }

    default boolean isShowing() {
        return isMenuShowing();
    }

    /**
     * resume shows the menu and pause hides it; neither keeps any state of its own.
     */
    default void resume() {
        showMenu();
    }

    default void pause() {
        hideMenu();
    }
}
