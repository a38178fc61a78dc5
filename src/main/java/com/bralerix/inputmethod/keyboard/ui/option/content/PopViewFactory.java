/*
 * Builds a ScrollView holding one vertical LinearLayout, since a ScrollView takes a single direct
 * child, and adds one CheckBox row per setting. The order of the addSwitch calls is the order of
 * the rows. Each Setting pairs a getter and a setter on KeyboardSettings, so a toggle writes
 * straight through with no save step.
 */
package com.bralerix.inputmethod.keyboard.ui.option.content;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;

/**
 * Builds the option menu's settings sub-page: a list of switches for the typing settings that
 * have no card of their own in the menu grid. Each switch reads and writes KeyboardSettings.
 */
public class PopViewFactory {

    /**
     * Lets one addSwitch serve every boolean setting: get seeds the box, and set is called on
     * every change.
     */
    private interface Setting {
        boolean get(KeyboardSettings settings);

        void set(KeyboardSettings settings, boolean on);
    }

    /**
     * Makes a new view tree on every call; nothing is cached between calls.
     */
    public static PopViewContent createContent(Context context) {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addSwitch(context, list, R.string.option_double_space_period, new Setting() {
            public boolean get(KeyboardSettings s) { return s.isDoubleSpacePeriod(); }
            public void set(KeyboardSettings s, boolean on) { s.setDoubleSpacePeriod(on); }
        });
        addSwitch(context, list, R.string.option_next_word, new Setting() {
            public boolean get(KeyboardSettings s) { return s.isNextWordPrediction(); }
            public void set(KeyboardSettings s, boolean on) { s.setNextWordPrediction(on); }
        });
        addSwitch(context, list, R.string.option_gesture_input, new Setting() {
            public boolean get(KeyboardSettings s) { return s.isGestureInput(); }
            public void set(KeyboardSettings s, boolean on) { s.setGestureInput(on); }
        });
        addSwitch(context, list, R.string.option_block_offensive, new Setting() {
            public boolean get(KeyboardSettings s) { return s.isBlockOffensive(); }
            public void set(KeyboardSettings s, boolean on) { s.setBlockOffensive(on); }
        });
        return new PopViewContent(scrollView);
    }

    private static void addSwitch(Context context, LinearLayout list, int titleRes, final Setting setting) {
        // The settings service is looked up once per switch and kept by that switch's listener.
        final KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(titleRes);
        checkBox.setTextColor(ContextCompat.getColor(context, R.color.whats_app_msg_color));
        // The checked state is set before the listener is attached, so the initial value is not
        // written back as a change.
        checkBox.setChecked(setting.get(settings));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Fires only when the state changes, taps included, and stores the new value at once.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.set(settings, isChecked);
            }
        });
        // Rows fill the list's width and take their own height.
        list.addView(checkBox, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
