/*
 * Resolves which dictionary file to open for a locale and type. A downloaded file on disk comes
 * first; otherwise a built-in raw resource is copied once into the same directory layout.
 * Downloads are recorded in a JSON registry held in a keyboard setting, mapping
 * locale:type:subType to a version, and getVersion reads that registry back. The single instance
 * also tracks every DictionaryHolder through weak references, so updateDictionary can make the
 * open holders of the affected language reopen their main and emoji files.
 */
package com.android.inputmethod.core.dictionary;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.model.app.DictDownloadData;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Knows which dictionary files are installed: downloaded ones (registered with their version in
 * the "dictionary_local_info" setting) and the ones built into the app (a word list per language
 * in res/raw, copied to the files directory on first use).
 */
public class DictionaryFacilitator {
    /** Version of the built-in word lists. */
    public static final int BUILT_IN_VERSION = 1;

    private static DictionaryFacilitator instance;

    /** Language -> raw resource of its built-in main dictionary. */
    private static final HashMap<String, Integer> BUILT_IN_MAIN = new HashMap<>();

    static {
        BUILT_IN_MAIN.put("en", R.raw.main_en);
    }

    private final Context context;
    /**
     * Weak references let holders be garbage collected without unregistering; dead entries are
     * pruned in updateDictionary.
     */
    private final ArrayList<WeakReference<DictionaryHolder>> holders = new ArrayList<>();

    private DictionaryFacilitator(Context context) {
        // The application context is kept so the long-lived singleton does not hold an activity or
        // service alive; the given context is used only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DictionaryFacilitator getInstance(Context context) {
        if (instance == null) {
            instance = new DictionaryFacilitator(context);
        }
        return instance;
    }

    /** Prepares the dictionaries of the locale: the built-in word list is copied out once. */
    public void initialize(Locale locale) {
        if (locale != null) {
            // Called for its side effect: when no main file is installed and a built-in list
            // exists, the lookup copies it out.
            getDictionaryPath(locale, 0, 0);
        }
    }

    public boolean hasDictionary(Locale locale, int type) {
        return locale != null && getDictionaryPath(locale, type, 0) != null;
    }

    /** Path of the language model of the locale (type 9), or null. */
    public String getModelPath(Locale locale, int type, int subId) {
        return getDictionaryPath(locale, type, subId);
    }

    /**
     * The installed file of this type for the locale, trying the full locale ("en_US") before the
     * language ("en"); null when there is none.
     */
    public synchronized String getDictionaryPath(Locale locale, int type, int subId) {
        if (locale == null) {
            return null;
        }
        // Example: Locale("en", "US") tries en_US and then en; Locale("en") tries only en.
        String[] names = TextUtils.isEmpty(locale.getCountry())
                ? new String[]{locale.getLanguage()}
                : new String[]{locale.toString(), locale.getLanguage()};
        for (String name : names) {
            File file = new File(DictFileUtils.getDictFilePath(context, name, type, subId));
            // An empty file counts as not installed, and the lookup falls through to the next
            // name.
            if (file.isFile() && file.length() > 0) {
                return file.getAbsolutePath();
            }
        }
        // Only the main dictionary (type 0, subId 0) has a built-in fallback. It is always stored
        // under the language name, never the full locale, so later lookups find it on disk without
        // copying again.
        Integer rawId = type == 0 && subId == 0 ? BUILT_IN_MAIN.get(locale.getLanguage()) : null;
        if (rawId != null) {
            File file = new File(DictFileUtils.getDictFilePath(context, locale.getLanguage(), 0, 0));
            if (copyRaw(rawId, file)) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Writes to a .tmp file and renames it into place only after the stream is fully written, so a
     * failed copy leaves no partial file that getDictionaryPath would accept. Returns false when
     * the directory cannot be made, the resource is missing, reading or writing fails, or the
     * rename fails.
     */
    private boolean copyRaw(int rawId, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File temp = new File(target.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(rawId);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Closing before the rename makes sure every byte is written out; nulling out keeps
            // finally from closing the stream a second time.
            out.close();
            out = null;
            return temp.renameTo(target);
        } catch (IOException | Resources.NotFoundException e) {
            temp.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String key(String locale, int type, int subType) {
        return locale + ":" + type + ":" + subType;
    }

    /**
     * A missing, empty or malformed setting yields an empty registry, so the next update starts it
     * afresh.
     */
    private JSONObject readRegistry() {
        String info = KeyboardSettings.getLocalDictionaryInfo();
        if (!TextUtils.isEmpty(info)) {
            try {
                return new JSONObject(info);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    /**
     * Registers a downloaded dictionary, whose file already lies at
     * DictFileUtils.getDictFilePath(data), and reloads the open dictionaries of its language.
     */
    public void updateDictionary(DictDownloadData data) {
        if (data == null || TextUtils.isEmpty(data.locale)) {
            return;
        }
        // The read-modify-write of the registry runs under the same lock as getDictionaryPath and
        // getVersion, so two updates cannot overwrite each other's entries.
        synchronized (this) {
            JSONObject registry = readRegistry();
            try {
                registry.put(key(data.locale, data.type, data.subType), data.version);
            } catch (JSONException ignored) {
            }
            KeyboardSettings.setLocalDictionaryInfo(registry.toString());
        }
        // Live holders are copied out under the holders lock and reloaded only after it is
        // released, so a holder's synchronized reload never runs while this list is locked.
        ArrayList<DictionaryHolder> targets = new ArrayList<>();
        synchronized (holders) {
            for (Iterator<WeakReference<DictionaryHolder>> it = holders.iterator(); it.hasNext(); ) {
                DictionaryHolder holder = it.next().get();
                if (holder == null) {
                    it.remove();
                } else {
                    targets.add(holder);
                }
            }
        }
        // Only the language part is matched: an update for "en_US" reloads the holders of every
        // English locale.
        String language = data.locale.split("_")[0];
        for (DictionaryHolder holder : targets) {
            Locale current = holder.getLocale();
            if (current != null && current.getLanguage().equals(language)) {
                holder.reload();
            }
        }
    }

    /** The version of the installed dictionary, or -1 when none is installed. */
    public synchronized int getVersion(Locale locale, int type, int subId) {
        if (locale == null) {
            return -1;
        }
        JSONObject registry = readRegistry();
        // Unlike getDictionaryPath, both names are tried even without a country. An entry counts
        // only when its file still exists; otherwise the built-in version or -1 is returned.
        for (String name : new String[]{locale.toString(), locale.getLanguage()}) {
            String key = key(name, type, subId);
            if (registry.has(key) && new File(DictFileUtils.getDictFilePath(context, name, type, subId)).isFile()) {
                return registry.optInt(key, -1);
            }
        }
        if (type == 0 && subId == 0 && BUILT_IN_MAIN.containsKey(locale.getLanguage())) {
            return BUILT_IN_VERSION;
        }
        return -1;
    }

    void addHolder(DictionaryHolder holder) {
        synchronized (holders) {
            holders.add(new WeakReference<>(holder));
        }
    }
}
