/*
 * Checks FeedbackActivity's send button. Blank text sets an error on the field and keeps the
 * screen open. Otherwise it trims the message, adds a blank line and a build string, and starts a
 * chooser around an ACTION_SEND intent before finishing.
 */
package com.bralerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.nordara.keyboard.theme.realmadridcf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendHandsTheMessageToAMailApp() {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.createIntent(app)).setup().get();
        EditText message = (EditText) feedback.findViewById(R.id.feedback_content);
        feedback.findViewById(R.id.feedback_send).performClick();
        // Sending with no text marks the field with an error, starts nothing and keeps the screen
        // open.
        assertNotNull(message.getError());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertFalse(feedback.isFinishing());

        message.setText("  The keys are too small  ");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The started intent wraps the real send intent in EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The surrounding spaces are trimmed, and the text is followed by a blank line and a build
        // string ending in " / ".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("The keys are too small\n\n2.0.0.1.16003 / "));
        assertTrue(feedback.isFinishing());
    }
}
