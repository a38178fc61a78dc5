/*
 * A dialog-backed preference row driven by a ValueProxy, which setValueProxy must install before
 * the row shows a summary or opens its dialog. showDialog builds a seek bar whose positions map
 * onto the value range in whole steps. The listener methods keep the text in the shared valueView
 * in step with the thumb. OK stores the chosen value, the neutral button restores the default, and
 * both then refresh the summary.
 */
package com.bralerix.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * A preference row whose value is picked with a seek bar in a dialog. Where the value is stored,
 * its default, its text and its sample (vibrate, sound) are left to the ValueProxy. The bar runs
 * from minValue to maxValue in steps of stepValue (XML attributes).
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    /**
     * Supplies storage, the default, the display text and sample playback for a value under a
     * preference key; this class always passes getKey().
     */
    public interface ValueProxy {
        int readValue(String key);

        int readDefaultValue(String key);

        void writeValue(int value, String key);

        void writeDefaultValue(String key);

        String getValueText(int value);

        void feedbackValue(int value);
    }

    private final int minValue;
    private final int maxValue;
    private final int stepValue;
    private ValueProxy valueProxy;
    private TextView valueView;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarValuePreference, 0, 0);
        minValue = a.getInt(R.styleable.SeekBarValuePreference_minValue, 0);
        maxValue = a.getInt(R.styleable.SeekBarValuePreference_maxValue, 100);
        // A step below 1 is raised to 1, which keeps toProgress from dividing by zero or by a
        // negative number.
        stepValue = Math.max(1, a.getInt(R.styleable.SeekBarValuePreference_stepValue, 1));
        a.recycle();
    }

    public void setValueProxy(ValueProxy proxy) {
        valueProxy = proxy;
        updateSummary();
    }

    /**
     * Shows the proxy's text for the stored value, and does nothing until a proxy is set.
     */
    private void updateSummary() {
        if (valueProxy != null) {
            setSummary(valueProxy.getValueText(valueProxy.readValue(getKey())));
        }
    }

    private int clip(int value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    /**
     * Maps a value to a bar position in whole steps, rounding down; with min 10, max 100 and step
     * 20, the value 55 gives (55-10)/20 = 2.
     */
    private int toProgress(int value) {
        return (clip(value) - minValue) / stepValue;
    }

    /**
     * The inverse of toProgress: in that example, position 2 gives 10 + 2*20 = 50.
     */
    private int toValue(int progress) {
        return clip(minValue + progress * stepValue);
    }

    /** Opens the dialog from the hosting fragment's onDisplayPreferenceDialog. */
    public void showDialog(PreferenceFragmentCompat fragment) {
        // Without a proxy there is nothing to read or write, so no dialog opens.
        if (valueProxy == null) {
            return;
        }
        Context context = fragment.getActivity();
        final SeekBar seekBar = new SeekBar(context);
        // With min 10, max 100 and step 20, the bar gets positions 0 to 4.
        seekBar.setMax(toProgress(maxValue));
        // The stored value is clipped and rounded down to a step before it becomes the start
        // position.
        seekBar.setProgress(toProgress(valueProxy.readValue(getKey())));
        seekBar.setOnSeekBarChangeListener(this);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setText(valueProxy.getValueText(toValue(seekBar.getProgress())));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(valueView);
        layout.addView(seekBar);
        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the bar at click time, so the value stored is the last position
                        // the user left, converted back by toValue.
                        valueProxy.writeValue(toValue(seekBar.getProgress()), getKey());
                        updateSummary();
                    }
                })
                .setNeutralButton(R.string.button_default, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the default is left to the proxy; the summary then shows
                        // whatever readValue returns for the key.
                        valueProxy.writeDefaultValue(getKey());
                        updateSummary();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Guards against calls made before showDialog has created the text view.
        if (valueView != null) {
            valueView.setText(valueProxy.getValueText(toValue(progress)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** Plays the sample of the value where the user let go. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        valueProxy.feedbackValue(toValue(seekBar.getProgress()));
    }
}
