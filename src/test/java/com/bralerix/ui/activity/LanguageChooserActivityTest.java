/*
 * Drives the language chooser and the keyboard together. openPaidChooser packs 7z language packs
 * into a temporary folder and lists them with a right or wrong MD5. It then starts a
 * LanguageServer and opens the chooser for a paying user. Every download status and progress
 * broadcast is recorded in statuses. addLanguage clicks through the chooser, then runs the
 * download service it starts, routing the app's AsyncTasks to real threads counted in tasks.
 * startKeyboard, newField, tap and type then use LatinIME as the framework would, so installed
 * layouts and dictionaries show up as keys, text and suggestions.
 */
package com.bralerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.core.dictionary.DictFileUtils;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ProcessReset;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutStorage;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.server.LanguageServer;
import com.bralerix.service.LanguageDownloadService;
import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.utils.FileNameHasher;
import com.bralerix.utils.IoUtils;
import com.bralerix.widget.LanguageSwitchGuideView;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The language chooser: adding a language downloads, checks and installs its pack; the last one stays. The
 * keyboard then types the added languages: the language key, their dictionaries, Telex and Korean.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LanguageChooserActivityTest {

    /**
     * A fresh folder per test; openPaidChooser's fixed folder name lets it run only once in a
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every status and progress broadcast, in arrival order, never cleared within a test; later
     * checks read its last entry or scan it.
     */
    private final List<Intent> statuses = new ArrayList<>();
    /** The app's AsyncTasks (a pack's install) still running. */
    private final AtomicInteger tasks = new AtomicInteger();
    private LanguageServer server;
    private ServiceController<LatinIME> ime;
    private Activity host;
    private View inputView;
    /**
     * The field currently connected to the keyboard; newField replaces it, so earlier references
     * keep the old field's text.
     */
    private EditText editor;

    @After
    public void tearDown() throws Exception {
        if (ime != null) {
            // The input window goes away with the service: its views detach.
            ((ViewGroup) inputView.getParent()).removeView(inputView);
            ime.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void addedLanguageIsDownloadedCheckedAndInstalled() throws Exception {
        // Unpaid: the chooser sends the user to the home screen instead.
        LanguageChooserActivity gated = Robolectric.buildActivity(LanguageChooserActivity.class).setup().get();
        // Without the paid flag, the chooser finishes at once and starts NavigationActivity in its
        // place.
        assertTrue(gated.isFinishing());
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(gated).getNextStartedActivity().getComponent().getClassName());

        ExpandableListView list = openPaidChooser(true);
        addLanguage(list, "ru");
        // The last broadcast reports status 5, the value a fully installed pack ends with; the
        // checksum test ends with 6.
        assertEquals(5, statuses.get(statuses.size() - 1).getIntExtra("status", 0));

        // The pack's layout and dictionary are installed, its temporary files are gone.
        File layout = new File(KeyboardLayoutStorage.getLocalLayoutFolder(app), "east_slavic.txt");
        // The installed layout is the pack's east_slavic layout, whose first key is "й".
        assertTrue(new String(Files.readAllBytes(layout.toPath()), StandardCharsets.UTF_8).contains("й"));
        // The dictionary is installed with exactly the packed content: one word, a tab, 200 and a
        // newline.
        assertEquals("привет\t200\n", read(new File(DictFileUtils.getDictFilePath(app, "ru", 0, 0))));
        assertFalse(IoUtils.getLanguageCacheFile(app, "ru").exists());
        assertFalse(IoUtils.getLanguageSaveFolder(app, "ru").exists());
        // Progress goes up to 100 in its last steps, 90, 95 and 100. The full list is the failure
        // message.
        assertTrue(progressValues(), progressValues().endsWith("90, 95, 100]"));

        // The language is enabled and current, listed checked among the enabled ones.
        KeyboardSubtype ru = SubtypeContainer.getInstance().findFirstByLocale("ru");
        assertTrue(SubtypeContainer.getInstance().getEnabledSubtypes().contains(ru));
        assertEquals(ru, SubtypeContainer.getInstance().getCurrentSubtype());
        // Group 0 holds the enabled languages; its rows show the name on the checkbox.
        assertTrue(((CheckBox) row(list, 0, ru.getDisplayName()).findViewById(R.id.cb_lang)).isChecked());
        // The completion notification uses the language's display name in its text, and its
        // channel must already be registered.
        Notification done = notification(30002);
        assertEquals(app.getString(R.string.dict_download_complete, ru.getDisplayName()),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(done.getChannelId()));

        // The keyboard now types with the pack's layout.
        startKeyboard();
        StringBuilder labels = new StringBuilder();
        for (BaseKeyItem key : ime.get().getKeyboardView().getKeyboard().getKeys()) {
            labels.append(key.getLabel());
        }
        // Joining the key labels in order must start with the pack's first row, so the keyboard
        // uses the installed layout.
        assertTrue(labels.toString(), labels.toString().startsWith("йцукенгшщзх"));
    }

    @Test
    public void badChecksumReportsFailureAndInstallsNothing() throws Exception {
        ExpandableListView list = openPaidChooser(false);
        addLanguage(list, "ru");

        // A wrong check_value ends with status 6. The layout and dictionary are never installed,
        // and the downloaded cache and unpack folder are removed.
        assertEquals(6, statuses.get(statuses.size() - 1).getIntExtra("status", 0));
        assertEquals(2, server.getRequestCount()); // the list and the pack: it failed its check
        assertFalse(new File(KeyboardLayoutStorage.getLocalLayoutFolder(app), "east_slavic.txt").exists());
        assertFalse(new File(DictFileUtils.getDictFilePath(app, "ru", 0, 0)).exists());
        assertFalse(IoUtils.getLanguageCacheFile(app, "ru").exists());
        assertFalse(IoUtils.getLanguageSaveFolder(app, "ru").exists());
    }

    @Test
    public void enabledLanguagesKeepOneDeleteAndSwitchLayouts() throws Exception {
        ExpandableListView list = openPaidChooser(true);
        SubtypeContainer container = SubtypeContainer.getInstance();
        KeyboardSubtype us = container.findFirstByLocale("en_US");
        KeyboardSubtype gb = container.findFirstByLocale("en_GB");
        // Only one language is enabled before anything is added.
        assertEquals(1, container.getEnabledSubtypes().size());

        // A built-in language with its dictionary at hand is added without a dialog or a download.
        row(list, 1, gb.getDisplayName()).findViewById(R.id.tv_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, container.getEnabledSubtypes().size());

        // Unchecking en_US leaves en_GB alone. Clicking en_GB's box then leaves it checked, so the
        // last enabled language cannot be switched off.
        row(list, 0, us.getDisplayName()).findViewById(R.id.cb_lang).performClick();
        CheckBox last = (CheckBox) row(list, 0, gb.getDisplayName()).findViewById(R.id.cb_lang);
        last.performClick();
        assertTrue(last.isChecked());
        assertEquals(1, container.getEnabledSubtypes().size());
        assertEquals(gb, container.getEnabledSubtypes().get(0));

        // Only the unchecked row offers delete; it moves the language back to the others.
        assertEquals(View.GONE, row(list, 0, gb.getDisplayName()).findViewById(R.id.iv_bg).getVisibility());
        // Deleting the unchecked en_US removes its locale from the active ones and lists it in
        // group 1 again. en_GB stays the only enabled language.
        row(list, 0, us.getDisplayName()).findViewById(R.id.iv_bg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(container.getActiveLocales().contains("en_US"));
        assertNotNull(row(list, 1, us.getDisplayName()));
        assertEquals(1, container.getEnabledSubtypes().size());

        // A language's layout label offers its other layouts; picking one swaps the subtype.
        KeyboardSubtype de = container.findFirstByLocale("de");
        row(list, 1, de.getDisplayName()).findViewById(R.id.tv_add).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView layout = (TextView) row(list, 0, de.getDisplayName()).findViewById(R.id.tv_layout);
        assertEquals("QWERTY", layout.getText().toString());
        layout.performClick();
        MaterialDialog layouts = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, layouts.getItems().size());
        // Index 0 of the two layouts is qwertz, as the next assertions show. The new subtype
        // becomes current, the QWERTY one is no longer enabled, and the label follows the new
        // layout.
        layouts.setSelectedIndex(0);
        layouts.getActionButton(DialogAction.POSITIVE).performClick();
        KeyboardSubtype current = container.getCurrentSubtype();
        assertEquals("de", current.getLocale());
        assertEquals("qwertz", current.getKeyboardLayout());
        assertFalse(container.getEnabledSubtypes().contains(de));
        assertEquals("QWERTZ", ((TextView) row(list, 0, de.getDisplayName()).findViewById(R.id.tv_layout)).getText().toString());
    }

    @Test
    public void languageKeyStepsRoundTheEnabledLanguagesWithTheirKeysAndWords() throws Exception {
        // After the add, ru is current and en_US is the other enabled language. So the key of code
        // -10 alternates between the two, as the locale and first-key assertions show.
        addLanguage(openPaidChooser(true), "ru");
        startKeyboard();
        tap(-10);
        assertEquals("en_US", SubtypeContainer.getInstance().getCurrentSubtype().getLocale());
        type("helo");
        // The misspelled "helo" brings "hello" to the strip, so en_US suggestions come from its
        // dictionary.
        assertTrue(strip().toString(), strip().contains("hello"));
        tap(-10);
        assertEquals("й", ime.get().getKeyboardView().getKeyboard().getKeys()[0].getLabel());
        tap(-10);
        assertEquals("en_US", SubtypeContainer.getInstance().getCurrentSubtype().getLocale());
    }

    @Test
    public void languageAddedWhileTheKeyboardRunsGivesItsWordsInTheNextField() throws Exception {
        // The keyboard is already running when ru is installed. Its words appear once a new field
        // starts input, so the new dictionary is picked up on the next start of input.
        startKeyboard();
        addLanguage(openPaidChooser(true), "ru");
        newField();
        type("при");
        assertTrue(strip().toString(), strip().contains("привет"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void languageGuideShowsOverTheKeyboardAtItsHeight() throws Exception {
        ExpandableListView list = openPaidChooser(true);
        // Adding en_GB makes two enabled languages before the keyboard starts; the guide is
        // checked under these screen qualifiers.
        row(list, 1, SubtypeContainer.getInstance().findFirstByLocale("en_GB").getDisplayName())
                .findViewById(R.id.tv_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        startKeyboard();
        ViewGroup keyboard = KeyboardViewHelper.getKeyboardContainer();
        // The guide is the last child of the keyboard container, so it is drawn above the keys,
        // and it must be visible.
        View guide = keyboard.getChildAt(keyboard.getChildCount() - 1);
        assertTrue(guide instanceof LanguageSwitchGuideView && guide.isShown());
        assertEquals(628, inputView.getHeight());
    }

    @Test
    public void telexLayoutWritesVietnamese() throws Exception {
        ExpandableListView list = openPaidChooser(true);
        addLanguage(list, "vi");
        // The vi pack's layout holds only d, a and the language key, enough for this input.
        row(list, 0, SubtypeContainer.getInstance().findFirstByLocale("vi").getDisplayName())
                .findViewById(R.id.tv_layout).performClick();
        MaterialDialog layouts = (MaterialDialog) ShadowDialog.getLatestDialog();
        layouts.setSelectedIndex(1); // Telex
        layouts.getActionButton(DialogAction.POSITIVE).performClick();
        startKeyboard();
        // Telex turns "dd" into "đ" and "aa" into "â", giving two letters from four taps.
        type("ddaa");
        assertEquals("đâ", editor.getText().toString());
        // Another layout types the letters as they are.
        tap(-10);
        // After the language key, "aa" is typed as two plain letters after the Vietnamese text.
        type("aa");
        assertEquals("đâaa", editor.getText().toString());
    }

    /**
     * The ko pack's keys carry the jamo themselves as codes, so type sends each character's code
     * point.
     */
    @Test
    public void koreanJamoKeysComposeASyllableFinishedWithTheInput() throws Exception {
        addLanguage(openPaidChooser(true), "ko");
        startKeyboard();
        type("ㄱㅏㄴ");
        assertEquals("간", editor.getText().toString());
        // A cursor moved elsewhere ends the syllable: the next jamo starts one there.
        editor.setSelection(0);
        // Reports the cursor moving from 1 to 0, as the framework would after setSelection, with
        // the last two arguments marking the range 0 to 1.
        ime.get().onUpdateSelection(1, 1, 0, 0, 0, 1);
        type("ㅏ");
        Editable text = editor.getText();
        assertEquals("ㅏ간", text.toString());
        // So does the end of the input: the next field starts afresh.
        newField();
        type("ㅏ");
        // The old field's text is unchanged after newField, and the jamo starts a new syllable in
        // the new field.
        assertEquals("ㅏ간", text.toString());
        assertEquals("ㅏ", editor.getText().toString());
    }

    /** LatinIME as the framework starts it, its input view at the bottom of a window, a chat field in focus. */
    private void startKeyboard() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ime = Robolectric.buildService(LatinIME.class).create();
        inputView = ime.get().onCreateInputView();
        // The input view is placed in the host with MATCH_PARENT width and WRAP_CONTENT height at
        // the bottom; newField then gives it a connected field.
        FrameLayout frame = new FrameLayout(host);
        frame.addView(inputView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        host.setContentView(frame);
        newField();
    }

    /** A new message field gets the focus: its connection reaches the service through InputMethod. */
    private void newField() {
        editor = new EditText(host);
        // A multi-line plain text field; the EditorInfo passed below is a separate object filled
        // only with a package name.
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.chat";
        ((InputMethod) ime.get().onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        ime.get().onStartInputView(info, false);
        settle();
    }

    /** Runs the main looper and the suggestion worker until both are done. */
    private static void settle() {
        // Three rounds let work posted from the main thread to the worker and back be handled; a
        // longer chain would be left pending.
        for (int round = 0; round < 3; round++) {
            ShadowLooper.idleMainLooper();
            ProcessReset.idleWorkers();
        }
    }

    private void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // Each character is used as a key code, so the keyboard must have a key whose code
            // equals that character.
            tap(keys.charAt(i));
        }
    }

    /** A touch on the key of the code, down then up. */
    private void tap(int code) {
        KeyboardView view = ime.get().getKeyboardView();
        BaseKeyItem key = null;
        // The last key with a matching code wins. The code must be on the current keyboard, or key
        // stays null.
        for (BaseKeyItem k : view.getKeyboard().getKeys()) {
            key = k.getCode() == code ? k : key;
        }
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share the down time and hit the key's centre, so the view sees one tap
            // on that key.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    key.getX() + key.getWidth() / 2f, key.getY() + key.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // 50 ms of main-looper time after each event lets handlers delayed by the press or
            // release run before the next event.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        settle();
    }

    /** The words on the strip, left to right. */
    private List<String> strip() {
        ViewGroup words = (ViewGroup) inputView.findViewById(R.id.function_word_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < words.getChildCount(); i++) {
            CharSequence word = ((TextView) words.getChildAt(i)).getText();
            // Empty word slots on the strip are skipped, so the list holds only shown suggestions.
            if (word.length() > 0) {
                shown.add(word.toString());
            }
        }
        return shown;
    }

    /** Starts the language server with packs for "ru", "vi" and "ko" and opens the chooser as a paying user. */
    private ExpandableListView openPaidChooser(boolean rightChecksum) throws Exception {
        File root = tmp.newFolder("server");
        String[][] packs = {{"ru", "east_slavic", "й ц у к е н г ш щ з х\nф ы в а п р о л д ж э\n!shift я ч с м и т ь б ю !delete\n"
                + "!symbols !language , !space . !enter\n", "привет"}, {"vi", "telex", "d a !language\n", "đâ"},
                {"ko", "korean", "ㄱ ㅏ ㄴ !language\n", "간"}}; // locale, layout, its keys, the dictionary's word
        StringBuilder list = new StringBuilder();
        for (String[] p : packs) {
            File pack = new File(root, "packs/" + p[0] + ".7z");
            pack.getParentFile().mkdirs();
            try (SevenZOutputFile out = new SevenZOutputFile(pack)) {
                add(out, "layout/" + p[1] + ".txt", p[2]);
                add(out, "dict/dict_info.json", "{\"locale\":\"" + p[0] + "\",\"type\":0,\"sub_type\":0,\"version\":2}");
                add(out, "dict/main_" + p[0] + ".dict", p[3] + "\t200\n");
            }
            // A wrong MD5 is used when rightChecksum is false; the pack itself is identical either
            // way.
            String md5 = rightChecksum ? FileNameHasher.getFileMd5(pack) : "0123456789abcdef0123456789abcdef";
            // Each entry names the pack by a URL relative to the server's base, with the pack's
            // version 2 and its MD5 as check_value.
            list.append(list.length() > 0 ? "," : "").append("{\"locale\":\"" + p[0] + "\",\"layout\":\"" + p[1]
                    + "\",\"version\":2,\"download_url\":\"packs/" + p[0] + ".7z\",\"check_value\":\"" + md5 + "\"}");
        }
        write(new File(root, "language_list.json"), "{\"version\":1,\"subtype_list\":[" + list + "]}");
        server = new LanguageServer(root);
        server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_language_server_url", server.getBaseUrl()).commit();
        IntentFilter filter = new IntentFilter("com.nordara.action.DOWNLOAD_STATUS_CHANGED_LANGUAGE");
        filter.addAction("com.nordara.action.DOWNLOAD_PROGRESS_CHANGED_LANGUAGE");
        // The receiver collects both status and progress actions into statuses. It stays
        // registered through the test, so later broadcasts keep being recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent);
            }
        }, filter);

        TestIme.setPaid(app, true);
        LanguageChooserActivity activity = Robolectric.buildActivity(LanguageChooserActivity.class).setup().get();
        // With the paid flag set, the chooser stays open, unlike the unpaid case in the first
        // test.
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper();
        return (ExpandableListView) activity.findViewById(R.id.list_view);
    }

    /** Adds the language as the user does (confirming the dialog), then runs the download service the app starts. */
    private void addLanguage(ExpandableListView list, String locale) throws Exception {
        KeyboardSubtype subtype = SubtypeContainer.getInstance().findFirstByLocale(locale);
        row(list, 1, subtype.getDisplayName()).findViewById(R.id.tv_add).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog must show the add-language tip before its positive button is
        // pressed.
        assertEquals(app.getString(R.string.add_subtype_tip), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The service start is polled because it may come after more main-looper work.
        // getNextStartedService then takes it so later checks do not see it again.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LanguageDownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(locale, intent.getStringExtra("locale"));
        // The app's AsyncTasks, such as the pack's install, run on the real thread pool. The
        // counter tells waitFor when none are still running.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        // The service is run by hand, since Robolectric only records the start: created, then
        // given the captured intent with start id 1.
        Robolectric.buildService(LanguageDownloadService.class, intent).create().startCommand(0, 1);
        // Done when no counted task is running and a status broadcast has reported 5 or 6.
        // Progress broadcasts are ignored here.
        waitFor(() -> {
            if (tasks.get() > 0) {
                return false;
            }
            for (Intent status : statuses) {
                int value = status.getIntExtra("status", 0);
                if (status.getAction().endsWith("STATUS_CHANGED_LANGUAGE") && (value == 5 || value == 6)) {
                    return true;
                }
            }
            return false;
        });
        // One more second of main-looper time lets the chooser and notification react to the final
        // status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The bound row of the group whose name is shown. */
    private static View row(ExpandableListView list, int group, String name) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only laid-out children are scanned. Each child's flat position, the first visible
            // one plus its index, is unpacked to skip group headers and other groups' rows.
            long position = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
            if (ExpandableListView.getPackedPositionType(position) != ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    || ExpandableListView.getPackedPositionGroup(position) != group) {
                continue;
            }
            // Group 0 rows show the name on the checkbox, group 1 rows in tv_name. A row not laid
            // out, or not found, returns null.
            TextView label = (TextView) child.findViewById(group == 0 ? R.id.cb_lang : R.id.tv_name);
            if (name.equals(label.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private String progressValues() {
        List<Integer> values = new ArrayList<>();
        for (Intent intent : statuses) {
            if (intent.getAction().endsWith("PROGRESS_CHANGED_LANGUAGE")) {
                // -1 marks a progress broadcast that carried no progress extra.
                values.add(intent.getIntExtra("progress", -1));
            }
        }
        return values.toString();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds. Each pass idles the main looper so broadcasts and posts from
        // worker threads are delivered between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static void add(SevenZOutputFile out, String name, String text) throws Exception {
        // Each entry is named and written as UTF-8 text, then closed before the next one is put.
        SevenZArchiveEntry entry = new SevenZArchiveEntry();
        entry.setName(name);
        out.putArchiveEntry(entry);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeArchiveEntry();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
