package com.bralerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.core.dictionary.DictFileUtils;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.billing.BillingService;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutStorage;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.manager.PremiumManager;
import com.bralerix.server.LanguageServer;
import com.bralerix.service.LanguageDownloadService;
import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.utils.FileNameHasher;
import com.bralerix.utils.IoUtils;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The language chooser: adding a language downloads, checks and installs its pack; the last one stays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LanguageChooserActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> statuses = new ArrayList<>();
    private LanguageServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void addedLanguageIsDownloadedCheckedAndInstalled() throws Exception {
        // Unpaid: the chooser sends the user to the home screen instead.
        LanguageChooserActivity gated = Robolectric.buildActivity(LanguageChooserActivity.class).setup().get();
        assertTrue(gated.isFinishing());
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(gated).getNextStartedActivity().getComponent().getClassName());

        ExpandableListView list = openPaidChooser(true);
        addLanguage(list, "ru");
        assertEquals(5, statuses.get(statuses.size() - 1).getIntExtra("status", 0));

        // The pack's layout and dictionary are installed, its temporary files are gone.
        File layout = new File(KeyboardLayoutStorage.getLocalLayoutFolder(app), "east_slavic.txt");
        assertTrue(new String(Files.readAllBytes(layout.toPath()), StandardCharsets.UTF_8).contains("й"));
        assertEquals("привет\t200\n", read(new File(DictFileUtils.getDictFilePath(app, "ru", 0, 0))));
        assertFalse(IoUtils.getLanguageCacheFile(app, "ru").exists());
        assertFalse(IoUtils.getLanguageSaveFolder(app, "ru").exists());
        assertTrue(progressValues(), progressValues().endsWith("90, 95, 100]"));

        // The language is enabled and current, listed checked among the enabled ones.
        KeyboardSubtype ru = SubtypeContainer.getInstance().findFirstByLocale("ru");
        assertTrue(SubtypeContainer.getInstance().getEnabledSubtypes().contains(ru));
        assertEquals(ru, SubtypeContainer.getInstance().getCurrentSubtype());
        assertTrue(((CheckBox) row(list, 0, ru.getDisplayName()).findViewById(R.id.cb_lang)).isChecked());
        Notification done = notification(30002);
        assertEquals(app.getString(R.string.dict_download_complete, ru.getDisplayName()),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(done.getChannelId()));

        // The keyboard now types with the pack's layout.
        ServiceController<LatinIME> ime = Robolectric.buildService(LatinIME.class).create();
        ime.get().onCreateInputView();
        EditorInfo editor = new EditorInfo();
        editor.inputType = EditorInfo.TYPE_CLASS_TEXT;
        ime.get().onStartInputView(editor, false);
        ShadowLooper.idleMainLooper();
        StringBuilder labels = new StringBuilder();
        for (BaseKeyItem key : ime.get().getKeyboardView().getKeyboard().getKeys()) {
            labels.append(key.getLabel());
        }
        assertTrue(labels.toString(), labels.toString().startsWith("йцукенгшщзх"));
        ime.destroy();
    }

    @Test
    public void badChecksumReportsFailureAndInstallsNothing() throws Exception {
        ExpandableListView list = openPaidChooser(false);
        addLanguage(list, "ru");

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
        assertEquals(1, container.getEnabledSubtypes().size());

        // A built-in language with its dictionary at hand is added without a dialog or a download.
        row(list, 1, gb.getDisplayName()).findViewById(R.id.tv_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, container.getEnabledSubtypes().size());

        row(list, 0, us.getDisplayName()).findViewById(R.id.cb_lang).performClick();
        CheckBox last = (CheckBox) row(list, 0, gb.getDisplayName()).findViewById(R.id.cb_lang);
        last.performClick();
        assertTrue(last.isChecked());
        assertEquals(1, container.getEnabledSubtypes().size());
        assertEquals(gb, container.getEnabledSubtypes().get(0));

        // Only the unchecked row offers delete; it moves the language back to the others.
        assertEquals(View.GONE, row(list, 0, gb.getDisplayName()).findViewById(R.id.iv_bg).getVisibility());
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
        layouts.setSelectedIndex(0);
        layouts.getActionButton(DialogAction.POSITIVE).performClick();
        KeyboardSubtype current = container.getCurrentSubtype();
        assertEquals("de", current.getLocale());
        assertEquals("qwertz", current.getKeyboardLayout());
        assertFalse(container.getEnabledSubtypes().contains(de));
        assertEquals("QWERTZ", ((TextView) row(list, 0, de.getDisplayName()).findViewById(R.id.tv_layout)).getText().toString());
    }

    /** Starts the language server with a pack for "ru" and opens the chooser as a paying user. */
    private ExpandableListView openPaidChooser(boolean rightChecksum) throws Exception {
        File root = tmp.newFolder("server");
        File pack = new File(root, "packs/ru.7z");
        pack.getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(pack)) {
            add(out, "layout/east_slavic.txt", "й ц у к е н г ш щ з х\nф ы в а п р о л д ж э\n!shift я ч с м и т ь б ю !delete\n"
                    + "!symbols !language , !space . !enter\n");
            add(out, "dict/dict_info.json", "{\"locale\":\"ru\",\"type\":0,\"sub_type\":0,\"version\":2}");
            add(out, "dict/main_ru.dict", "привет\t200\n");
        }
        String md5 = rightChecksum ? FileNameHasher.getFileMd5(pack) : "0123456789abcdef0123456789abcdef";
        write(new File(root, "language_list.json"), "{\"version\":1,\"subtype_list\":[{\"locale\":\"ru\",\"name\":\"Русский\","
                + "\"layout\":\"east_slavic\",\"version\":2,\"download_url\":\"packs/ru.7z\",\"check_value\":\"" + md5 + "\"}]}");
        server = new LanguageServer(root);
        server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_language_server_url", server.getBaseUrl()).commit();
        IntentFilter filter = new IntentFilter("com.nordara.action.DOWNLOAD_STATUS_CHANGED_LANGUAGE");
        filter.addAction("com.nordara.action.DOWNLOAD_PROGRESS_CHANGED_LANGUAGE");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent);
            }
        }, filter);

        BillingService.setPurchased(PremiumManager.PRODUCT_PREMIUM, true);
        PremiumManager.refresh(app);
        LanguageChooserActivity activity = Robolectric.buildActivity(LanguageChooserActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper();
        return (ExpandableListView) activity.findViewById(R.id.list_view);
    }

    /** Adds the language as the user does (confirming the dialog), then runs the download service the app starts. */
    private void addLanguage(ExpandableListView list, String locale) throws Exception {
        KeyboardSubtype subtype = SubtypeContainer.getInstance().findFirstByLocale(locale);
        row(list, 1, subtype.getDisplayName()).findViewById(R.id.tv_add).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.add_subtype_tip), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LanguageDownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(locale, intent.getStringExtra("locale"));
        Robolectric.buildService(LanguageDownloadService.class, intent).create().startCommand(0, 1);
        waitFor(() -> {
            for (Intent status : statuses) {
                int value = status.getIntExtra("status", 0);
                if (status.getAction().endsWith("STATUS_CHANGED_LANGUAGE") && (value == 5 || value == 6)) {
                    return true;
                }
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The bound row of the group whose name is shown. */
    private static View row(ExpandableListView list, int group, String name) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            long position = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
            if (ExpandableListView.getPackedPositionType(position) != ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    || ExpandableListView.getPackedPositionGroup(position) != group) {
                continue;
            }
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
                values.add(intent.getIntExtra("progress", -1));
            }
        }
        return values.toString();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static void add(SevenZOutputFile out, String name, String text) throws Exception {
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
