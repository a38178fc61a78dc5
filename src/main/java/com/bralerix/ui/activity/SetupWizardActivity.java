/*
 * Walks the user through enabling this keyboard in the system input settings (step 1) and
 * selecting it as the current input method (step 2). Step 3 means both are done, so the wizard
 * opens BgAlbumChooseActivity and finishes. The step is computed from InputMethodUtils on create,
 * resume and pause, and onResume hands it to updateStep, which redraws the page only when it
 * changed. Tapping step 1 opens the settings screen and starts ImeCheckHandler, which checks every
 * 200 ms until the keyboard is enabled and then brings the wizard back to the front. When paused
 * before step 3 with notifyOnPause set, a reminder notification is posted and the next resume
 * cancels it; the times1 and times2 preferences count how often each step page was shown.
 */
package com.bralerix.ui.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.android.inputmethod.latin.utils.OwnerHandler;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.tracking.EventTracker;
import com.bralerix.manager.PremiumManager;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.rate.RateManager;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.PrefUtils;

public class SetupWizardActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The request code for IME setup.
     */
    private static final int SETTINGS_ACTIVITY_REQUEST_IME_SETUP = 1001;

    /**
     * 键盘选择
     */
    private static final int SETTINGS_ACITIVITY_REQUEST_KEYBOARD_CHOOSE = 1002;

    /**
     * The key to restore the step state.
     */
    private static String STEP_STATE_KEY = "step_state";

    /**
     * One ID is used for posting and for cancelling, so a new reminder replaces an earlier one and
     * a single cancel clears it.
     */
    private static final int NOTIFICATION_ID = 1101;
    /** The notification channel of the reminder (Android 8 and later). */
    private static final String NOTIFICATION_CHANNEL_ID = "setup_reminder";
    /**
     * Set when the IME settings screen returns a result, and cleared again by the next updateStep.
     */
    private boolean returnedFromImeSettings = false;

    /**
     * 哪个步骤
     */
    private int step;
    private InputMethodManager inputMethodManager;

    private NotificationManagerCompat notificationManager;
    /**
     * Checks whether the IME has become enabled; it is nulled in onDestroy, which is why
     * computeStep checks it for null.
     */
    private ImeCheckHandler checkHandler;
    private AppCompatTextView stepOneView;
    private AppCompatTextView stepTwoView;
    private AppCompatTextView privacyView;

    /**
     * The current IME id, captured at creation before the user switches. It is reported as the ime
     * value of the keyboard_change_in event, or as an empty string when null.
     */
    private String imeId;

    // Whether to show the setup notification on pause.
    private boolean notifyOnPause;
    //当step1点击完成之后，在onpause里面不再调起通知栏.
    private boolean step1Clicked = false;

    /**
     * Non-null while the tips overlay may be attached; hideSettingsTips removes it and resets this
     * field to null.
     */
    private View settingsTipsView;

    /**
     * Push launch details are read from the starting intent, added to analytics params and passed
     * on to BgAlbumChooseActivity when setup finishes.
     */
    private boolean fromSilentPush = false;
    private boolean fromGcmPush = false;
    private String pushCount;
    private String pushText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromSilentPush = getIntent().getBooleanExtra("from_silent_push", false);
        pushCount = getIntent().getStringExtra("from_silent_push_count");
        pushText = getIntent().getStringExtra("from_silent_push_text");
        fromGcmPush = getIntent().getBooleanExtra("from_gcm_push", false);

        inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        checkHandler = new ImeCheckHandler(this, inputMethodManager);

        setContentView(R.layout.activity_setup_wizard);

        // Set the background.
        View acticityView = findViewById(R.id.setup_wizard_container);
        // getIdentifier returns 0 when no drawable has this name, and in that case the layout's
        // own background is kept.
        int backgroundId = getResources().getIdentifier("background_setup_wizard", "drawable", getPackageName());
        if (backgroundId > 0) {
            acticityView.setBackgroundResource(backgroundId);
        }

        // A fresh start asks the system for the step, while a recreated activity takes the saved
        // one; onResume recomputes it either way.
        if (savedInstanceState == null) {
            step = computeStep(false);
        } else {
            step = savedInstanceState.getInt(STEP_STATE_KEY);
        }

        initViews();

        showStepPage();

        imeId = InputMethodUtils.getCurrentImeId(this, inputMethodManager);

    }

    /**
     * Recomputes the step and either finishes setup or redraws the page. notifyOnPause is turned
     * back on here unless step 1 was just tapped, so the first return from the settings screen
     * keeps the reminder off for the next pause. step1Clicked is then cleared, so only that one
     * return is covered.
     */
    private void updateStep(boolean ignorePm) {
        if (!step1Clicked) {
            notifyOnPause = true;
        }
        step1Clicked = false;
        int previousStep = step;
        int newStep = computeStep(ignorePm);

        if (returnedFromImeSettings) {
            returnedFromImeSettings = false;
        }

        // Step 3 means the keyboard is enabled and current: both buttons are shown as done, the
        // next screen opens, and the counters are reported and reset before finishing.
        if (newStep == 3) {
            RateManager.getInstance().recordEvent("rate_set_default_keyboard");


            // setup done

            stepTwoView.setEnabled(false);
            stepTwoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.setup_wizard_btn_done,0,0,0);
            stepOneView.setEnabled(false);
            Intent intent = BgAlbumChooseActivity.createIntent(this);
            if (fromSilentPush) {
                intent.putExtra("from_silent_push", true);
                intent.putExtra("from_silent_push_count", pushCount);
                intent.putExtra("from_silent_push_text", pushText);
            }
            startActivity(intent);

            Analytics.AnalyticsParams params = Analytics.newParams();
            // The stored counters hold the next show number, so minus 1 is how many times each
            // page was shown. For example, the first step 1 show reads 1 and stores 2, so
            // finishing after it reports 1.
            params.put("times1", String.valueOf(PrefUtils.getInt(getApplicationContext(), "times1", 1) - 1));
            params.put("times2", String.valueOf(PrefUtils.getInt(getApplicationContext(), "times2", 1) - 1));
            if (fromSilentPush) {
                params.put("push", "1");
                params.put("count", pushCount);
                params.put("text", pushText);
            }
            TraceLogger.logEvent(getApplication(), "setup_step", "finish", "item", params);
            EventTracker.getInstance().logEvent("setup_step_finish", params.toBundle(), 2);

            // The switch event credits a push launch when the intent came from a GCM push,
            // otherwise the wizard.
            String sourceScreen = fromGcmPush ? "push" : "setup_wizard";
            params = new Analytics.AnalyticsParams();
            params.put("ime", imeId != null ? imeId : "").put("screen", sourceScreen);
            TraceLogger.logTechEvent(this, "keyboard", "change_in", "tech", params);
            EventTracker.getInstance().logEvent("keyboard_change_in", params.toBundle(), 2);

            // Reset so a later setup run starts its counts from 1, as the first run does, rather
            // than continuing these.
            PrefUtils.putInt(getApplicationContext(), "times1", 1);
            PrefUtils.putInt(getApplicationContext(), "times2", 1);

            finish();

        } else if (previousStep != newStep) {
            // If the step is further along than when we last were here, log it
            step = newStep;
            // Redrawing only on a change keeps showStepPage from logging another show and bumping
            // the counter each time the user returns on the same step.
            showStepPage();
        }
    }

    /**
     * Maps system state to a step: 1 when the IME is not enabled, 2 when it is enabled but not
     * current, and 3 when it is enabled and current. ignorePm picks isImeEnabledIgnoringPm instead
     * of isImeEnabled. Reaching step 2 also cancels any queued check, since enabling is what the
     * check waits for.
     */
    private int computeStep(boolean ignorePm) {
        int result;
        if (ignorePm ? InputMethodUtils.isImeEnabledIgnoringPm(this, inputMethodManager) : InputMethodUtils.isImeEnabled(this, inputMethodManager)) {
            if (InputMethodUtils.isImeCurrent(this, inputMethodManager)) {
                // IME enabled, and selected -> step 3
                result = 3;
            } else {
                // IME enabled, but not selected -> step 2
                result = 2;

                // The IME is enabled, so stop polling.
                if (checkHandler != null) {
                    checkHandler.cancelCheck();
                }
            }
        } else {
            // IME not enabled -> step 1
            result = 1;
        }

        return result;
    }

    /**
     * Both step buttons use the short IME name, and the privacy line gets a clickable, coloured
     * span over the terms text.
     */
    private void initViews() {
        stepOneView = (AppCompatTextView) findViewById(R.id.setup_step1);
        stepTwoView = (AppCompatTextView) findViewById(R.id.setup_step2);
        stepOneView.setText(String.format("1. %1$s",
                getString(R.string.setup_wizard_enable_ime, getString(R.string.english_ime_name_short))));

        stepTwoView.setText(String.format("2. %1$s", getString(R.string.setup_wizard_switch_to, getString(R.string.english_ime_name_short))));
        stepOneView.setOnClickListener(this);
        stepTwoView.setOnClickListener(this);

        privacyView = (AppCompatTextView) findViewById(R.id.user_privacy);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.setup_privacy_pre)).append(" ");
        // The span start sits after the prefix and its space, so the click and colour spans cover
        // just the terms text and its trailing period.
        int start = builder.length();
        builder.append(getString(R.string.setup_terms_of_use) + ".");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.privacy_color));
        // Clears notifyOnPause before leaving for the browser so the pause posts no reminder, then
        // logs which step the tap came from.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                notifyOnPause = false;
                openWebsite();

                //Analytics
                if (step == 1) {
                    TraceLogger.logSimpleEvent(widget.getContext(), "setup_step1", "step1_policy", "item");
                    EventTracker.getInstance().logEvent("setup_step1_step1_policy", null, 2);
                } else if (step == 2) {
                    TraceLogger.logSimpleEvent(widget.getContext(), "setup_step2", "step2_policy", "item");
                    EventTracker.getInstance().logEvent("setup_step2_step2_policy", null, 2);
                }
            }
        }, start, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(colorSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        privacyView.setText(builder);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows a non-focusable, full-width hint window at the bottom of the screen while the keyboard
     * chooser is open, and removes it after 7000 ms. If adding the window throws, the error is
     * logged and no removal is scheduled.
     */
    private void showSettingsTips() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_TOAST;
        param.format = PixelFormat.RGBA_8888;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        param.x = 0;
        param.y = 0;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.gravity = Gravity.BOTTOM;
        WindowManager windowManager = getWindowManager();
        settingsTipsView = getLayoutInflater().inflate(R.layout.setup_settings_tips, null);
        settingsTipsView.findViewById(R.id.switch_container).setVisibility(View.VISIBLE);
        ((TextView) settingsTipsView.findViewById(R.id.switch_text)).setText(getString(R.string.english_ime_name_short));
        ImageView imageView = (ImageView) settingsTipsView.findViewById(R.id.step2_tips_input_container);
        ((AnimationDrawable) imageView.getDrawable()).start();
        try {
            windowManager.addView(settingsTipsView, param);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return;

        }

        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                hideSettingsTips();
            }
        }, 7000L);
    }

    /**
     * Removal errors are only logged, and the reference is cleared either way, so a second call
     * does nothing.
     */
    private void hideSettingsTips() {
        if (settingsTipsView != null) {
            try {
                getWindowManager().removeView(settingsTipsView);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            settingsTipsView = null;
        }
    }

    /**
     * Turns the reminder off before leaving, so the pause caused by opening settings posts none.
     * It then opens the IME settings and starts checking every 200 ms for the IME being enabled.
     */
    private void openImeSettingsAndPoll() {
        notifyOnPause = false;
        openImeSettings();

        // Poll until the IME has been enabled.
        checkHandler.scheduleCheck();
    }

    private void openWebsite() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("http://privacy.example/");
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a reminder whose tap reopens this wizard. CLEAR_TOP drops any activities above an
     * existing wizard, and FLAG_UPDATE_CURRENT lets the request-code-0 PendingIntent take this
     * intent's extras. On Android 8 and later the channel is created before posting, since the
     * builder's channel id must exist there.
     */
    private void showSetupNotification() {
        String title = getString(R.string.need_set_notify_tip, getString(R.string.english_ime_name));
        long currentTimeMillis = System.currentTimeMillis();
        Intent intentFront = new Intent(this, SetupWizardActivity.class);

        // Marks the launch as coming from the notification.
        intentFront.putExtra("formNotification", "formNotification");
        intentFront.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intentFront,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.setup_notify_channel),
                            NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(getString(R.string.to_set_up))
                .setWhen(currentTimeMillis)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_keyboard))
                .setContentIntent(pendingIntent)
                .build();

        // Auto-cancel removes the reminder from the shade once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Enables only the current step's button, logs the page show and increments that step's
     * counter, so each call counts one show. Step 2 also reports times1 minus 1, the final step 1
     * count, and marks step 1 as done. Any other step value changes nothing.
     */
    private void showStepPage() {
        if (step == 1) {
            stepTwoView.setEnabled(false);
            stepOneView.setEnabled(true);
            int times1 = PrefUtils.getInt(IMEApplication.getInstance(), "times1", 1);
            Analytics.AnalyticsParams params = Analytics.newParams().put("times1", String.valueOf(times1));
            if (fromSilentPush) {
                params.put("push", "1");
                params.put("count", pushCount);
                params.put("text", pushText);
            }
            TraceLogger.logEvent(getApplication(), "setup_step1", "show", "page", params);
            EventTracker.getInstance().logEvent("setup_step1_show", params.toBundle(), 2);
            PrefUtils.putInt(IMEApplication.getInstance(), "times1", times1 + 1);
        } else if (step == 2) {
            stepOneView.setEnabled(false);
            stepOneView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.setup_wizard_btn_done, 0, 0, 0);
            stepTwoView.setEnabled(true);
            Analytics.AnalyticsParams params = Analytics.newParams();
            int times2 = PrefUtils.getInt(IMEApplication.getInstance(), "times2", 1);
            params.put("times1", String.valueOf(PrefUtils.getInt(IMEApplication.getInstance(), "times1", 1) - 1));
            params.put("times2", String.valueOf(times2));
            if (fromSilentPush) {
                params.put("push", "1");
                params.put("count", pushCount);
                params.put("text", pushText);
            }
            TraceLogger.logEvent(getApplication(), "setup_step2", "show", "page", params);
            EventTracker.getInstance().logEvent("setup_step2_show", params.toBundle(), 2);
            PrefUtils.putInt(IMEApplication.getInstance(), "times2", times2 + 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Logs the selected pager position for the current step; on step 3 nothing is logged.
     */
    @Override
    public void onPageSelected(int position) {
        Analytics.AnalyticsParams params = Analytics.newParams();
        params.put("page", String.valueOf(position));

        if (step == 1) {
            TraceLogger.logEvent(this, "setup_step1", "slide", "item", params);
            EventTracker.getInstance().logEvent("setup_step1_slide", params.toBundle(), 2);

        } else if (step == 2) {
            TraceLogger.logEvent(this, "setup_step2", "slide", "item", params);
            EventTracker.getInstance().logEvent("setup_step2_slide", params.toBundle(), 2);

        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public String getScreenName() {
        return "SetupWizard";
    }


    /**
     * Either marks the return from IME settings for updateStep, or re-enables the step 2 button
     * that onClick disabled while the chooser was open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SETTINGS_ACTIVITY_REQUEST_IME_SETUP) {
            returnedFromImeSettings = true;
        } else if (requestCode == SETTINGS_ACITIVITY_REQUEST_KEYBOARD_CHOOSE) {
            stepTwoView.setClickable(true);
        }
    }

    /**
     * Handles the privacy line and both step buttons. Each logs its click with the relevant
     * counter minus 1, since showStepPage has already advanced the counter past the current show.
     */
    @Override
    public void onClick(View v) {
        if (v == privacyView) {
            notifyOnPause = false;
            openWebsite();

            //Analytics
            if (step == 1) {
                TraceLogger.logSimpleEvent(v.getContext(), "setup_step1", "step1_policy", "item");
                EventTracker.getInstance().logEvent("setup_step1_step1_policy", null, 2);

            } else if (step == 2) {
                TraceLogger.logSimpleEvent(v.getContext(), "setup_step2", "step2_policy", "item");
                EventTracker.getInstance().logEvent("setup_step2_step2_policy", null, 2);

            }

        } else if (v == stepOneView) {
            int times1 = PrefUtils.getInt(getApplicationContext(), "times1", 1);

            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("times1", String.valueOf(times1 - 1));

            TraceLogger.logEvent(v.getContext(), "setup_step1", "step1_click", "item", params);
            EventTracker.getInstance().logEvent("setup_step1_step1_click", params.toBundle(), 2);

            step1Clicked = true;
            // step1Clicked is set first, so the following updateStep keeps the reminder off.
            openImeSettingsAndPoll();

            //浮层展示
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, a floating tips screen opens 500 ms later, on top of the
                // settings screen that was just started.
                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SetupWizardActivity.this , SetupFloatTipsActivity.class);
                        startActivity(intent);
                    }
                }, 500);
            }


        } else if (v == stepTwoView) {
            stepTwoView.setClickable(false); //防止启动多个设置界面。
            // Disables the reminder, so leaving for the chooser posts none.
            notifyOnPause = false;

            openKeyboardChooser();

            //Analytics
            int times2 = PrefUtils.getInt(getApplicationContext(), "times2", 1);

            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("times2", String.valueOf(times2 - 1));

            TraceLogger.logEvent(v.getContext(), "setup_step2", "step2_click", "item", params);
            EventTracker.getInstance().logEvent("setup_step2_step2_click", params.toBundle(), 2);

            // From Lollipop on, the overlay with switch hints appears after 500 ms; before
            // Lollipop a long toast gives the same instruction instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSettingsTips();
                    }
                }, 500);
            } else {
                Toast.makeText(v.getContext(), getString(R.string.setup_wizard_switch_to, getString(R.string.english_ime_name_short)), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Stops the checks so no queued one can relaunch the wizard after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkHandler != null) {
            checkHandler.cancelCheck();
            checkHandler = null;
        }

        cancelCallbacks(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Recomputes the step so the pause event and the reminder reflect the system state when
        // leaving, not the last drawn page.
        step = computeStep(false);
        Analytics.AnalyticsParams params = Analytics.newParams();
        if (step == 1) {
            params.put("times1", String.valueOf(PrefUtils.getInt(getApplicationContext(), "times1", 1) - 1));
            TraceLogger.logEvent(this, "setup_step1", "pause", "item", params);
            EventTracker.getInstance().logEvent("setup_step1_pause", params.toBundle(), 2);

        } else if (step == 2) {
            params.put("times2", String.valueOf(PrefUtils.getInt(getApplicationContext(), "times2", 1) - 1));
            TraceLogger.logEvent(this, "setup_step2", "pause", "item", params);
            EventTracker.getInstance().logEvent("setup_step2_pause", params.toBundle(), 2);

        }

        // A reminder is posted only before completion, and only when no in-app action turned
        // notifyOnPause off; otherwise any earlier reminder is cancelled.
        if (step < 3 && notifyOnPause) {
            showSetupNotification();

            // The params object is reused, so the counter entries are cleared before the step is
            // logged.
            params.clear();
            params.put("step", String.valueOf(step));
            TraceLogger.logEvent(this, "notification", "active", "item", params);
            EventTracker.getInstance().logEvent("notification_active", params.toBundle(), 2);

        } else {
            try {
                getNotificationManager().cancel(NOTIFICATION_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PremiumManager.refresh(getApplicationContext());

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this only with saved state, so the bundle is non-null here; onResume
        // then recomputes the step from the system.
        step = savedInstanceState.getInt(STEP_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any tips overlay on return, then refreshes the step, using isImeEnabledIgnoringPm
        // only when the wizard was on step 2.
        hideSettingsTips();
        // Refresh the current step.
        updateStep(step == 2);
        // Any reminder is dropped once the wizard is in front again.
        try {
            getNotificationManager().cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-creates the manager lazily if the field is null.
     */
    protected NotificationManagerCompat getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(getApplicationContext());
        }
        return notificationManager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the step so that recreation restores it.
        outState.putInt(STEP_STATE_KEY, step);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The overlay must not outlive the visible activity, so it is removed on stop as well.
        hideSettingsTips();
    }

    /**
     * Uses a request code so that onActivityResult can flag the return from this screen.
     */
    void openImeSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, SETTINGS_ACTIVITY_REQUEST_IME_SETUP);
    }

    void openKeyboardChooser() {
        startActivityForResult(ChooseKeyboardActivity.createIntent(this), SETTINGS_ACITIVITY_REQUEST_KEYBOARD_CHOOSE);
    }


    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing wizard to the front instead of stacking a new
     * one; the step 1 check calls this once the IME is enabled.
     */
    void restartSetup() {
        Intent intent = new Intent();
        intent.setClass(this, SetupWizardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    /**
     * Step1轮训
     */
    private static final class ImeCheckHandler extends OwnerHandler<SetupWizardActivity> {
        /**
         * Step 1 checking handler, which reaches the wizard through getOwner; this
         * InputMethodManager is used for each check.
         */
        private final InputMethodManager inputMethodManager;

        public ImeCheckHandler(SetupWizardActivity outerInstance, InputMethodManager inputMethodManager) {
            super(outerInstance);
            this.inputMethodManager = inputMethodManager;
        }

        public void scheduleCheck() {
            // Queues one check, with what 0, after 200 ms; cancelCheck removes any queued one.
            sendMessageDelayed(obtainMessage(0), 200);
        }

        public void cancelCheck() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // With no owner the loop stops, because nothing is rescheduled.
            SetupWizardActivity realThis = getOwner();
            if (realThis == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Once the IME is enabled, the wizard is restarted and no further check is
                    // queued, which ends the loop; otherwise another check follows in 200 ms.
                    boolean enabled = InputMethodUtils.isImeEnabled(realThis, inputMethodManager);

                    if (enabled) {
                        // The IME is enabled, so bring the setup wizard back to the front.
                        realThis.restartSetup();
                    } else {
                        // IME not enabled, so keep polling.
                        scheduleCheck();
                    }
                default:
                    break;
            }
        }
    }
}
