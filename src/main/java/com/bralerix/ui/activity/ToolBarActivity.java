/*
 * Base for activities whose layout, given by getLayoutResId, may hold a toolbar with id toolbar.
 * When present, the toolbar becomes the action bar, and any action bar shows the up arrow.
 */
package com.bralerix.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nordara.keyboard.theme.realmadridcf.R;

public abstract class ToolBarActivity extends BaseActivity {

    private Toolbar toolbar;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);


        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Layout resource inflated in onCreate.
     */
    protected abstract int getLayoutResId();
}
