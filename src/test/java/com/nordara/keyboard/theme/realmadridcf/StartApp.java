/*
 * A walkthrough run under Robolectric rather than a check: it asserts nothing, and instead prints
 * each screen's visible texts and writes a PNG of it. It launches NavigationActivity before and
 * after marking LatinIME enabled and selected, and follows any activity the first launch started.
 * It then creates LatinIME's input view for a plain text field, renders it at the home screen's
 * width and lists its key labels. Native graphics mode gives the renders real pixels. The
 * qualifiers fix the screen at 360dp wide at xxhdpi (3x), which is 1080 pixels.
 */
package com.nordara.keyboard.theme.realmadridcf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.ui.activity.NavigationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric from its manifest: `mvn -q test -Dtest=StartApp`.
 * Prints what each screen shows and writes a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Prints whether IMEApplication.getInstance() returns the application Robolectric created.
        System.out.println("application: " + app.getClass().getName() + " (IMEApplication.getInstance() "
                + (IMEApplication.getInstance() == app ? "set" : "NOT set") + ")");

        // First run: the keyboard is not enabled yet, so the launcher shows the setup wizard.
        Activity launcher = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The first launch may hand off to another activity. If one was started, it is built and
        // shown instead of the launcher.
        Activity next = startedActivity(launcher);
        show(next != null ? next : launcher, "launcher");

        // Keyboard enabled and selected: the launcher shows the home screen.
        String imeId = app.getPackageName() + "/" + LatinIME.class.getName();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, imeId);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, imeId);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Club Keyboard", null);
        // Both the secure settings and the shadow's enabled list are set, so a check through
        // either source finds the keyboard.
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        // A new activity, built after these writes, so it reads the enabled state when it is
        // created.
        Activity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        show(home, "home");

        // The input method: its input view for a plain text field.
        ServiceController<LatinIME> controller = Robolectric.buildService(LatinIME.class).create();
        LatinIME ime = controller.get();
        View input = ime.onCreateInputView();
        EditorInfo editor = new EditorInfo();
        editor.inputType = EditorInfo.TYPE_CLASS_TEXT;
        editor.packageName = "com.example.editor";
        ime.onStartInputView(editor, false);
        ShadowLooper.idleMainLooper();
        // The home window's width is used for the keyboard render. A height of 0 lets the input
        // view choose its own height.
        int width = home.getWindow().getDecorView().getWidth();
        write(render(input, width, 0), "keyboard");
        StringBuilder keys = new StringBuilder();
        for (BaseKeyItem key : ime.getKeyboardView().getKeyboard().getKeys()) {
            keys.append('[').append(key.getLabel()).append("] ");
        }
        System.out.println("keyboard: LatinIME input view shows keys " + keys.toString().trim());
        controller.destroy();
    }

    private static Activity startedActivity(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started.
        android.content.Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        // Expects an explicit intent. The class is loaded by the component's name, and asSubclass
        // throws ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity activity, String name) throws Exception {
        // Idling first lets posted UI updates reach the views before their texts are read and
        // drawn.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        System.out.println(name + ": " + activity.getClass().getSimpleName() + " shows " + texts(decor));
        write(render(decor, decor.getWidth(), decor.getHeight()), name);
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children, so texts in hidden
        // subtrees never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null and empty texts are left out, so the output lists only bracketed, non-empty
            // labels.
            if (text != null && text.length() > 0) {
                out.append('[').append(text).append("] ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    static Bitmap render(View v, int width, int height) {
        // The width is always EXACTLY. The height is EXACTLY when positive and UNSPECIFIED
        // otherwise, so render(input, 1080, 0) lets the view measure its own height.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // The bitmap takes the measured size. A measured width or height of 0 makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void write(Bitmap bitmap, String name) throws Exception {
        // The path is relative to the working directory and made absolute only so that the printed
        // path is complete.
        File out = new File("target/screens/" + name + ".png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
