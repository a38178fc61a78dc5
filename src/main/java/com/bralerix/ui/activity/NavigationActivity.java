/*
 * Acts as the home screen. If setup is needed and the user is not premium, it forwards to the
 * setup wizard and finishes. Otherwise it hosts MineFragment in the home container, logs an app
 * launch and runs AppInitializer. createIntent tags the launch with a source string under the
 * extra key 'key_source'.
 */
package com.bralerix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.manager.PremiumManager;
import com.bralerix.ui.mine.MineFragment;
import com.bralerix.utils.AppInitializer;

public class NavigationActivity extends BaseActivity {

    public static Intent createIntent(Context context, String source) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("key_source", source);
        return intent;
    }

    /**
     * Copies any extras of the starting intent onto the wizard intent, so values such as the
     * launch source reach the wizard.
     */
    private void launchSetupWizard(Intent restartingIntent) {
        final Intent newIntent = new Intent();
        newIntent.setClass(this, SetupWizardActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (restartingIntent.getExtras() != null) {
            newIntent.putExtras(restartingIntent.getExtras());
        }

        startActivity(newIntent);
    }

    @Override
    public String getScreenName() {
        return "HomeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Context context = getApplicationContext();
        Intent intent = getIntent();
        // Calling finish after starting the wizard removes this screen from the back stack.
        if (PremiumManager.needsSetup(this) && !PremiumManager.isPremiumUser(context)) {
            launchSetupWizard(intent);
            finish();
        } else {
            final MineFragment contentFragment = new MineFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.home_content, contentFragment, "home_fragment").commit();
            TraceLogger.logEvent(this, new Analytics.AnalyticsParams().put("launch_type", "app"));
            AppInitializer.init();
        }
    }

}
