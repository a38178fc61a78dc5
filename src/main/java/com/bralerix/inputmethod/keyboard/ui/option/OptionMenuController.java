/*
 * Builds the keyboard option menu view and caches it behind a weak reference. getMenuView rebuilds
 * the view when the reference is missing or cleared, when rebuildRequired is set, or when a
 * freshly built item list differs by id from the cached one. The listener is handed to each view
 * only when that view is created. showMenu, hideMenu and isMenuShowing act on whatever view the
 * reference still holds.
 */
package com.bralerix.inputmethod.keyboard.ui.option;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.option.menu.MenuItemFactory;
import com.bralerix.inputmethod.keyboard.ui.option.menu.item.MenuItem2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OptionMenuController implements OptionMenuProvider {

    /**
     * A weak reference lets the view be collected, so every reader must handle get() returning
     * null.
     */
    protected WeakReference<OptionMenuView> menuViewRef;
    /**
     * A one-shot flag that forces the next getMenuView to rebuild and is cleared once that rebuild
     * happens.
     */
    protected boolean rebuildRequired = false;
    protected MenuListener menuListener;

    public static interface MenuListener {
        void onMenuShown();

        void onMenuHidden();

        void onDismissRequested();
    }

    private OptionMenuView createMenuView(Context context, ViewGroup anchor) {
        OptionMenuView menuView = new OptionMenuView(context, anchor);
        // Items are built against the view's own pop container rather than the anchor argument.
        menuView.setItems(buildMenuItems(context, menuView.getPopContainer()));
        // The listener is copied at creation, so a later setMenuListener call only reaches views
        // built after it.
        menuView.setMenuListener(menuListener);
        menuViewRef = new WeakReference<>(menuView);
        return menuView;
    }

    private ArrayList<MenuItem2> buildMenuItems(Context context, ViewGroup anchor) {
        MenuItemFactory factory = new MenuItemFactory(anchor);
        return factory.create(context);
    }

    @Override
    public View getMenuView(Context context, ViewGroup anchor) {
        OptionMenuView menuView;

        if (menuViewRef == null || menuViewRef.get() == null || rebuildRequired) {
            menuView = createMenuView(context, anchor);
            rebuildRequired = false;
        } else {
            menuView = menuViewRef.get();
            // The item list is rebuilt on every call even when the cached view is kept, purely to
            // compare ids.
            ArrayList<MenuItem2> newItems = buildMenuItems(context, menuView.getPopContainer());
            if (!isSameItems(menuView.items, newItems)) {
                menuView = createMenuView(context, anchor);
                rebuildRequired = false;
            }
        }

        return menuView;

    }

    @Override
    public void showMenu() {
        // Expects getMenuView to have run first so that menuViewRef has been set.
        OptionMenuView menuView = menuViewRef.get();
        if (menuView != null) {
            menuView.showList();
        }
    }

    @Override
    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    /**
     * Lists match only when they have the same size and equal ids at each position, so [a, b]
     * against [b, a] differs and two empty lists match.
     */
    protected boolean isSameItems(List<MenuItem2> originItems, List<MenuItem2> newItems) {
        boolean isSame = false;
        if (originItems.size() == newItems.size()) {
            for (int i = 0; i < originItems.size(); i++) {
                if (!originItems.get(i).getId().equals(newItems.get(i).getId())) {
                    return isSame;
                }
            }
            isSame = true;
        }
        return isSame;
    }

    @Override
    public void hideMenu() {
        if (menuViewRef != null) {
            OptionMenuView menuView = menuViewRef.get();
            if (menuView != null) {
                menuView.hideList();
            }
        }
    }

    @Override
    public boolean isMenuShowing() {
        boolean isShow = false;

        if (menuViewRef != null) {
            OptionMenuView menuView = menuViewRef.get();
            // The menu counts as showing exactly while its view is attached to a parent.
            isShow = menuView != null && menuView.getParent() != null;
        }

        return isShow;
    }
}
