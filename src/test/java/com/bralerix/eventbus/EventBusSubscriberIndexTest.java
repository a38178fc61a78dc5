package com.bralerix.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The application's bus uses the index; an event one class posts reaches another's handler. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EventBusSubscriberIndexTest {

    @Test
    public void thePasteButtonsEventReachesTheSessionHandler() {
        assertTrue(EventBus.getDefault().toString(), EventBus.getDefault().toString().contains("indexCount=1"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceController<LatinIME> controller = Robolectric.buildService(LatinIME.class).create();
        LatinIME ime = controller.get();
        View input = ime.onCreateInputView();
        EditText editor = new EditText(host);
        FrameLayout frame = new FrameLayout(host);
        frame.addView(editor);
        frame.addView(input);
        host.setContentView(frame);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.chat";
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        ime.onWindowShown();
        ShadowLooper.idleMainLooper();

        // A copy offers the paste button on the strip; its tap posts the text on the bus and the
        // session handler the input method registered commits it.
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", "Hala Madrid"));
        ShadowLooper.idleMainLooper();
        View paste = input.findViewById(R.id.paste_button);
        assertTrue(paste.isShown());
        paste.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Hala Madrid", editor.getText().toString());
        controller.destroy();
    }
}
