/*
 * Shows the About screen, where every row click goes through one onClick. That handler opens the
 * store page, starts a share chooser or counts taps on the version row. onCreate fills in the
 * version text. It also appends a developer-options row, but only when KeyboardSettings reports
 * developer options on. Version-row taps share a counter with a delayed reset task on the
 * activity's handler. Enough quick taps copy a device-info block, and onStop drops any pending
 * reset.
 */
package com.bralerix.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.settings.ReportManager;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.utils.AppSettings;
import com.bralerix.utils.AppStoreUtils;
import com.bralerix.utils.DisplayUtils;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.SocialLinkUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayoutCompat container;
    /**
     * Counts consecutive version-row taps. resetTapCountTask clears it after 500 ms without a tap,
     * and reaching the copy threshold clears it too.
     */
    private int tapCount = 0;
    /**
     * Built during construction on the main thread, so resetTapCountTask also runs there and can
     * change tapCount without locking.
     */
    private Handler handler = new Handler();

    private Runnable resetTapCountTask = new Runnable() {
        @Override
        public void run() {
            tapCount = 0;
        }
    };

    /**
     * Builds an explicit intent for this screen; callers add any flags or extras themselves.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    public String getScreenName() {
        return "About";
    }

    @Override
    public View getRootView() {
        // Returns the screen's own root layout instead of the base class's decor-view child.
        return findViewById(R.id.root_layout);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; a click from any other view matches no branch and does
        // nothing.
        if (v.getId() == R.id.about_rating_btn) {
            AppStoreUtils.openStorePage(this, "com.nordara.keyboard.theme.realmadridcf");
            TraceLogger.logClick(this, "about",
                "mark_comment", "item");
        } else if (v.getId() == R.id.about_share_btn) {
            // If building or starting the chooser throws, the exception is printed. The share
            // click is then not logged, because the log call comes after startActivity.
            try {
                String shareText = getString(R.string.about_share_content, getString(R.string.english_ime_name)) +
                    "https://play.google.com/store/apps/details?id=com.nordara.keyboard.theme.realmadridcf";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
                TraceLogger.logClick(this, "about",
                    "share", "item");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.about_follow_us_btn) {
            SocialLinkUtils.openPage(v.getContext(), "fb://page/0000000000000000", "https://www.facebook.com/example.keyboard");
            TraceLogger.logClick(this, "about",
                "followus", "item");
        } else if (v.getId() == R.id.about_update_btn) {
            AppStoreUtils.openStorePage(this, "com.nordara.keyboard.theme.realmadridcf");
            TraceLogger.logClick(this, "about",
                "update", "item");
        } else if (v.getId() == R.id.about_version_btn) {
            // Ten quick taps on the version row copy the device info
            if (tapCount == 9) {
                tapCount = 0;
                copyDeviceInfo();
            } else {
                // Each tap below the threshold removes the old reset before posting a new one,
                // which restarts the 500 ms window. Taps closer together than that keep adding up.
                // Example: taps one to nine raise tapCount to 9, and the tenth sees 9, zeroes it
                // and copies.
                tapCount++;
                handler.removeCallbacks(resetTapCountTask);
                handler.postDelayed(resetTapCountTask, 500);
            }
        }
    }

    @Override
    @SuppressLint({"SetTextI18n", "WrongViewCast"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The guard keeps onCreate from failing when no action bar was installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        container = (LinearLayoutCompat) findViewById(R.id.container);
        LinearLayout ratingButton = (LinearLayout) findViewById(R.id.about_rating_btn);
        LinearLayout shareButton = (LinearLayout) findViewById(R.id.about_share_btn);
        LinearLayout followUsButton = (LinearLayout) findViewById(R.id.about_follow_us_btn);
        LinearLayout updateButton = (LinearLayout) findViewById(R.id.about_update_btn);
        LinearLayout versionButton = (LinearLayout) findViewById(R.id.about_version_btn);
        TextView versionTextView = (TextView) findViewById(R.id.version_num_tv);
        TextView versionNameTextView = (TextView) findViewById(R.id.version_text_tv);
        versionNameTextView.setText(String.format("%1$s %2$s", getString(R.string.english_ime_name),
            getString(R.string.about_version_txt)));
        // Shows the version name followed by the code in brackets, which gives
        // 2.0.0.1.16003(16003).
        versionTextView.setText(String.format("%1$s(%2$s)",
            "2.0.0.1.16003", String.valueOf(16003)));
        ratingButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The follow row is hidden and gets no click listener here.
        followUsButton.setVisibility(View.GONE);
        updateButton.setOnClickListener(this);
        versionButton.setOnClickListener(this);
        // The extra row is built in code, 56 dp tall with 16 dp padding, and goes after the
        // layout's own children; it gets no click listener.
        if (KeyboardSettings.isDeveloperOptions(false)) {
            AppCompatTextView devOption = new AppCompatTextView(this);
            devOption.setText("Developer Options");
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            devOption.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            devOption.setMinHeight(DisplayUtils.dpToPx(this, 56));
            int padding = DisplayUtils.dpToPx(this, 16);
            devOption.setPadding(padding, padding, padding, padding);
            container.addView(devOption, layoutParams);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, and the item is still passed to the superclass, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the chooser or the store logs another page
        // show.
        TraceLogger.logClick(this, "about",
            "show", "page");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a queued reset from firing after the screen stops; tapCount keeps whatever value
        // it has.
        handler.removeCallbacks(resetTapCountTask);
    }

    /**
     * Builds a multi-line report from ReportManager ids, the Firebase token, fixed version values
     * and AppSettings debug info. It logs the report and puts it on the clipboard only when
     * ErrorLogger allows the tag; otherwise the string is built and thrown away.
     */
    private void copyDeviceInfo() {
        try {
            String combineInfo = "PackageName = com.nordara.keyboard.theme.realmadridcf" +
                "\nDeviceUID = " +
                ReportManager.getUserId() +
                "\nFCM Token = " +
                FirebaseInstanceId.getInstance().getToken() +
                "\nVersion = 2.0.0.1.16003" +
                "\nVersionCode = 16003" +
                "\nChannel = " +
                ReportManager.getChannel() +
                "\nKola SDKVersion = " +
                ReportManager.getVersion() +
                "\nKola AppKey = " +
                ReportManager.getAppId() +
                "\n" +
                AppSettings.getDebugInfo() +
                "\n";
            if (ErrorLogger.isLoggable("NordaRa")) {
                Log.e("NordaRa", "device info: " + combineInfo);
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, combineInfo));
            }
        } catch (Throwable throwable) {
            // Any failure while gathering the values is printed rather than passed back into
            // onClick.
            throwable.printStackTrace();
        }
    }

}
