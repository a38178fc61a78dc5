/*
 * Keeps one card's data and, once createView has run, its view. onBind always redraws from the
 * Switch, so the setting, not the view, holds the state. The card's click listener is not attached
 * to the view here: the owner of the view fetches it through getClickListener. After release,
 * onBind does nothing until createView runs again.
 */
package com.bralerix.inputmethod.keyboard.ui.option.menu.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * One card of the option menu grid: an icon and a title. A switch item also shows whether its
 * setting is on (the card is selected then) and flips it on a tap.
 */
public class MenuItem2 {

    public interface OnItemClickListener {
        void onItemClick(MenuItem2 item);
    }

    /** The setting a switch item shows and flips. */
    public interface Switch {
        boolean isOn();

        void setOn(boolean on);
    }

    private final String id;
    private final int iconRes;
    private final String title;
    /**
     * Not final because setSwitch replaces whatever listener the constructor received.
     */
    private OnItemClickListener clickListener;
    private Switch switchState;
    /**
     * Set by createView and cleared by release. onBind skips its work while it is null.
     */
    private View itemView;

    public MenuItem2(String id, int iconRes, String title, OnItemClickListener clickListener) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.clickListener = clickListener;
    }

    /**
     * Makes this a switch item: a tap flips the setting and redraws the card.
     */
    public MenuItem2 setSwitch(Switch state) {
        // The listener below reads this field on each tap, so it always uses the latest Switch
        // given.
        switchState = state;
        clickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                // Flips from the live value. For example, if the setting is on, setOn(false) runs,
                // and onBind then deselects the card and dims it to half opacity.
                switchState.setOn(!switchState.isOn());
                onBind();
            }
        };
        return this;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public OnItemClickListener getClickListener() {
        return clickListener;
    }

    public View createView(LayoutInflater inflater) {
        // Inflated without a parent, so the caller places it. Each call replaces itemView, and
        // onBind then updates only the newest view.
        itemView = inflater.inflate(R.layout.layout_menu_item, null);
        ((ImageView) itemView.findViewById(R.id.menu_item_icon)).setImageResource(iconRes);
        ((TextView) itemView.findViewById(R.id.menu_item_title)).setText(title);
        return itemView;
    }

    /**
     * Shows the switch state; plain items look the same whatever happens.
     */
    public void onBind() {
        if (itemView != null && switchState != null) {
            boolean on = switchState.isOn();
            itemView.setSelected(on);
            itemView.setAlpha(on ? 1.0f : 0.5f);
        }
    }

    public void release() {
        itemView = null;
    }
}
