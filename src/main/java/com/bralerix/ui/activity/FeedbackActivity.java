/*
 * Shows a text box for feedback and sends it on the send button. The send builds a plain-text
 * ACTION_SEND intent whose body is the trimmed message, followed by a fixed build label, the
 * device maker and model and the Android release. onCreate wires the button to onClick, which
 * checks the text, opens a chooser so the user picks the app, and closes the screen.
 */
package com.bralerix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * The user writes a message about the app; "send" hands it, with the app version and device, to
 * a mail or messaging app the user picks.
 */
public class FeedbackActivity extends ToolBarActivity implements View.OnClickListener {

    private EditText messageView;

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    @Override
    public String getScreenName() {
        return "Feedback";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageView = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only text counts as empty: the field shows an error and nothing is sent.
        String message = messageView.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            messageView.setError(getString(R.string.feedback_empty));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is the feedback_subject format string filled with the english_ime_name
        // string.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.english_ime_name)));
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n\n2.0.0.1.16003 / " + Build.MANUFACTURER + " " + Build.MODEL
                + " / Android " + Build.VERSION.RELEASE);
        // finish runs right after the chooser starts, so the screen is gone whether or not the
        // user completes the send.
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_send)));
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
