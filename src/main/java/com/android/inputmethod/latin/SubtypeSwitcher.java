/*
 * Keeps one shared switcher that tracks the language subtype and the system's shortcut input
 * method. init must run first: it sets up LayoutUtils and RichInputMethodManager, then caches
 * resources, connectivity state and the subtype container here. The shortcut input method and its
 * first subtype are re-read from the platform on init and on each subtype change. The voice key
 * then either opens the built-in voice view or switches to that shortcut. Connectivity intents
 * keep a network flag up to date, and the flag decides whether the keyboard view offers the
 * shortcut. When no current subtype can be found, the no-language qwerty subtype is returned and
 * the case is traced.
 */
package com.android.inputmethod.latin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.LocaleUtils;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.gesture.GestureState;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.keyboard.voice.KikaVoiceView;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.LayoutUtils;
import com.bralerix.utils.PermissionUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class that manages supported subtypes of language input.
 */
public final class SubtypeSwitcher {
    /**
     * This fallback "ZZ_zz" qwerty subtype is returned by getCurrentSubtype and
     * getNoLanguageSubtype when the container cannot supply one.
     */
    public static KeyboardSubtype NO_LANGUAGE_SUBTYPE = new KeyboardSubtype(
            "ZZ_zz", "qwerty", true, R.string.subtype_no_language_qwerty,
            "AsciiCapable,EnabledWhenDefaultIsNotAsciiCapable,EmojiCapable");

    private static final SubtypeSwitcher INSTANCE = new SubtypeSwitcher();

    /**
     * Set from the active network at initialize, and afterwards only changed by
     * onConnectivityIntent.
     */
    private boolean isNetworkConnected;
    private Resources resources;

    private RichInputMethodManager richImm;

    private ConnectivityManager connectivityManager;

    private SubtypeContainer subtypeRepository;

    /**
     * These hold the first shortcut input method reported by the platform and its first subtype. A
     * null subtype with a non-null info means the shortcut has no subtypes, and it is then treated
     * as always usable.
     */
    private InputMethodInfo shortcutInputMethodInfo;
    private KeyboardSubtype shortcutSubtype;

    /**
     * Holds the no-language subtype found in the container. It stays null, and the lookup is
     * retried on each call, until the container returns one.
     */
    private KeyboardSubtype noLanguageSubtypeCache;

    private SubtypeSwitcher() {
    }

    public static SubtypeSwitcher getInstance() {
        return INSTANCE;
    }

    /**
     * The order matters: RichInputMethodManager must be initialized before initialize calls its
     * getInstance, which throws otherwise.
     */
    public static void init(Context context) {
        LayoutUtils.init(context);
        RichInputMethodManager.initialize(context);
        INSTANCE.initialize(context);
    }

    /**
     * Reads the IME window's token. Without a token nothing is switched.
     */
    private void switchToShortcutSubtype(final String inputMethodId, final KeyboardSubtype subtype, InputMethodService service) {
        IBinder token = service.getWindow().getWindow().getAttributes().token;
        if (token != null) {
        	final InputMethodManager imm = richImm.getInputMethodManager();
        	// The platform call runs on the AsyncTask thread pool instead of the calling thread.
        	// Any exception is reported and dropped, so the caller never learns whether the switch
        	// worked.
        	new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// An input method without subtypes is switched to with none.
						imm.setInputMethodAndSubtype(token, inputMethodId, subtype == null ? null : createInputMethodSubtype(
										subtype.getNameResId() ,R.drawable.ic_ime_switcher_dark,
										subtype.getLocale(), "keyboard", subtype.getExtraValueString() , subtype.isAsciiCapable()));
					} catch (Exception e) {
						ErrorLogger.report(e);
					}
					return null;
				}
        		
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds a non-auxiliary subtype that overrides implicitly enabled subtypes. On KitKat and
     * later the builder is used, and the ASCII-capable flag is set there.
     */
    public static  InputMethodSubtype  createInputMethodSubtype(
    		int subtypeNameResId, int subtypeIconResId, String subtypeLocale,	String mode, String subtypeExtraValue , boolean isAsciiCapable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		     return new InputMethodSubtype.InputMethodSubtypeBuilder()
			     .setSubtypeNameResId(subtypeNameResId)
			     .setSubtypeIconResId(subtypeIconResId)
			     .setSubtypeLocale(subtypeLocale)
			     .setSubtypeMode(mode)
			     .setSubtypeExtraValue(subtypeExtraValue)
			     .setIsAuxiliary(false)
			     .setOverridesImplicitlyEnabledSubtype(true)
			     .setIsAsciiCapable(isAsciiCapable)
			     .build();
		}else{
			 // The older constructor takes no ASCII-capable argument, so isAsciiCapable is not
			 // used on this path.
			 return new InputMethodSubtype(subtypeNameResId, subtypeIconResId, subtypeLocale, mode, 
					 subtypeExtraValue, false, true);
		}
  }
    
    /**
     * Runs its body only while resources is null. If resources cannot be obtained even from the
     * application instance, it stays null and a later call will try again.
     */
    private void initialize(Context context) {
        if (resources == null) {
        	if (context.getResources() == null) {
        		context = IMEApplication.getInstance();
        	}
        	// Still null after the fallback is only reported. The fields below are set anyway.
        	if (context.getResources() == null)  {
            	ErrorLogger.report(new Exception("LatinIME onCreate SubtypeSwitcher initialize null, this.getResources()=null"), false);
            }
            resources = context.getResources();
            richImm = RichInputMethodManager.getInstance();
            connectivityManager = (ConnectivityManager)context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // No active network counts as disconnected.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isNetworkConnected = (networkInfo != null) && networkInfo.isConnected();
            subtypeRepository = SubtypeContainer.getInstance();
            refreshShortcut();
        }
    }

    public static boolean isShadowSubtype(KeyboardSubtype subtype) {
        return subtype.containsExtraValue("isShadowSubtype");
    }

    public static String getShadowSubtypeId(KeyboardSubtype subtype) {
        return subtype.getExtraValue("ShadowSubtype");
    }

    /**
     * If the platform call fails, the error is reported and the previous shortcut values are kept.
     * The fields are cleared only after a successful query.
     */
    private void updateShortcutInputMethod() {
        Map<InputMethodInfo, List<InputMethodSubtype>> shortcutImiAndSubtypesMap;
        try {
            InputMethodManager imm = richImm.getInputMethodManager();
            shortcutImiAndSubtypesMap = imm.getShortcutInputMethodsAndSubtypes();
        } catch (Throwable t) {
            ErrorLogger.report(t);
            return;
        }
        shortcutInputMethodInfo = null;
        shortcutSubtype = null;
        // Only the first shortcut input method is taken.
        for (InputMethodInfo imi : shortcutImiAndSubtypesMap.keySet()) {
            List<InputMethodSubtype> subtypes = shortcutImiAndSubtypesMap.get(imi);
            shortcutInputMethodInfo = imi;
            // An empty subtype list leaves shortcutSubtype null. Which input method counts as
            // "first" depends on the map's iteration order.
            InputMethodSubtype subtype = subtypes.size() > 0 ? subtypes.get(0) : null;
            if (subtype != null) {
                shortcutSubtype = RichInputMethodManager.toSubtypeInfo(subtype);
            }
            break;
        }
    }

    /**
     * A missing EXTRA_NO_CONNECTIVITY extra means connected, and any exception while reading it is
     * also treated as connected. The keyboard view, if one exists, is told right away whether the
     * shortcut can be used.
     */
    public void onConnectivityIntent(Intent intent) {
        try {
        	isNetworkConnected = !intent.getBooleanExtra( ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        }catch(Exception e){
        	isNetworkConnected = true;
        }
        KeyboardView kv = KeyboardViewHelper.getKeyboardView();
		if (kv != null) {
			kv.setShortcutAvailable(SubtypeSwitcher.getInstance().isNetworkRequirementMet());
		}
    }

    /**
     * There are three cases. If voice is enabled, the voice view opens when RECORD_AUDIO is
     * granted, and otherwise the permission is requested. If voice is disabled but a shortcut
     * input method exists, the keyboard switches to it. If neither holds, the method returns
     * before anything is logged.
     */
    public void onVoiceKeyPressed(InputMethodService ime) {
    	boolean hasVoiceInputKey = KikaVoiceView.isVoiceEnabled(ime);
    	boolean hasPermission = true; 
    	int version = 0 ;
    	boolean isSeparator = false ; 
    	String imid = "";
    	if(hasVoiceInputKey){
    		if(PermissionUtils.hasPermission(ime,Manifest.permission.RECORD_AUDIO)){
                GestureState.getInstance().show(KikaVoiceView.class, null);
                // version is 1 only when the voice view was shown. It stays 0 on the
                // permission-denied and shortcut paths.
                version = 1;
            }else{
            	hasPermission = false;
            }
    	}else if (shortcutInputMethodInfo != null) {
            // imid is filled in only on this path. In the voice cases it is logged as an empty
            // string.
            imid = shortcutInputMethodInfo.getId();
            switchToShortcutSubtype(imid, shortcutSubtype, ime);
        }else {
        	return;
        }
    	if (!hasPermission) {
            PermissionUtils.requestPermission(Manifest.permission.RECORD_AUDIO, ime.getString(R.string.permission_rationale_audio_record_content, ime.getString(R.string.english_ime_name)));
        }
    	// The locale is logged empty when the container has no current subtype.
    	String locale = "";
    	if(SubtypeContainer.getInstance().getCurrentSubtype() != null ) locale = SubtypeContainer.getInstance().getCurrentSubtype().getLocale();
        Analytics.AnalyticsParams analyticsParams = new Analytics.AnalyticsParams();
        analyticsParams.put("locale", locale)
                .put("kika_voice_version", String.valueOf(version))
                .put("isSeparatorVoiceKey", String.valueOf(isSeparator))
                .put("isNewVoice", "false")
                .put("imiId",imid)
                .put("has_permission", String.valueOf(hasPermission));
        TraceLogger.reportItem(ime, "keyboard", "voice", "item", analyticsParams);
    }

    /**
     * The new subtype itself is not stored. It is only checked for null before the shortcut input
     * method is re-read from the platform.
     */
    public void onSubtypeChanged(KeyboardSubtype newSubtype) {
        if (resources == null || newSubtype == null || richImm == null) {
        	ErrorLogger.report(new Exception("LatinIME onCreate SubtypeSwitcher onSubtypeChanged null, " +
        			"mResources == null?" + (resources == null) +
        			" newSubtype == null?" + (newSubtype == null) +
        			" mRichImm == null?" + (richImm == null)), false);
        }else {
        	updateShortcutInputMethod();
        }
    }

    /**
     * Returns true for every locale.
     */
    public boolean isSupportedLocale(Locale locale) {
        if (locale.toString().equals("zz")) {
        }
        return true;
    }

    public void refreshShortcut() {
        updateShortcutInputMethod();
    }

    /**
     * A shortcut without subtypes counts as enabled. Otherwise the answer comes from
     * RichInputMethodManager's cached list that allows implicitly enabled subtypes, so it can be
     * stale until that cache is cleared.
     */
    public boolean isShortcutEnabled() {
        if (shortcutInputMethodInfo == null) {
            return false;
        }
        if (shortcutSubtype == null) {
            return true;
        }
        return richImm.isSubtypeEnabled(shortcutInputMethodInfo, shortcutSubtype);
    }

    /**
     * This applies the same null rules as isShortcutEnabled. Network state matters only when the
     * shortcut subtype's extra value contains "requireNetworkConnectivity".
     */
    public boolean isNetworkRequirementMet() {
        if (shortcutInputMethodInfo == null) {
            return false;
        }
        if (shortcutSubtype == null) {
            return true;
        }
        boolean requiresNetwork = shortcutSubtype.containsExtraValue(
                "requireNetworkConnectivity");
        if (requiresNetwork) {
            return isNetworkConnected;
        } else {
            return true;
        }
    }

    /**
     * Both list methods need init to have run, since subtypeRepository is set only there.
     */
    public int getSubtypeCount() {
        return subtypeRepository.getActiveSubtypes().size();
    }

    public List<KeyboardSubtype> getSubtypeList() {
        return subtypeRepository.getActiveSubtypes();
    }

    public Locale getLocale() {
        return LayoutUtils.toLocale(getCurrentSubtype());
    }

    /**
     * Returns the container's current subtype when there is one. If the container exists but has
     * no current subtype, two events are traced: "subtype_zz" and then "subtype_container_null". A
     * null container traces only the second. The second trace carries a caller stack of depth 10.
     */
    public KeyboardSubtype getCurrentSubtype() {
    	if (subtypeRepository != null) {
    		KeyboardSubtype subtype = subtypeRepository.getCurrentSubtype();
    		if (subtype != null) {
    			return subtype;
    		}else {
    			ErrorLogger.report(new Exception("current inputMethodSubtype is null!"));
    			Analytics.AnalyticsParams param = Analytics.newParams();
				param.put("method", "getCurrentSubtype");
				param.put("sys_lang", LocaleUtils.getSystemLanguage());
				TraceLogger.reportTech(IMEApplication.getInstance(), "keyboard", "subtype_zz", "tech", param);
    		}
    	}
    	Analytics.AnalyticsParams param = Analytics.newParams();
    	param.put("sys_lang", LocaleUtils.getSystemLanguage());
    	param.put("stack", KeyboardStats.getCallerTrace(10));
		TraceLogger.reportTech(IMEApplication.getInstance(), "keyboard", "subtype_container_null", "tech", param);
        return NO_LANGUAGE_SUBTYPE;
    }

    /**
     * Looks up the "zz"/"qwerty" subtype in the container and caches it. If it is not found, the
     * lookup is traced and the static fallback is returned.
     */
    public KeyboardSubtype getNoLanguageSubtype() {
        if (noLanguageSubtypeCache == null) {
            noLanguageSubtypeCache = subtypeRepository.findSubtype("zz", "qwerty");
        }
        if (noLanguageSubtypeCache != null) {
            return noLanguageSubtypeCache;
        }
        Analytics.AnalyticsParams param = Analytics.newParams();
        param.put("method", "getNoLanguageSubtype");
        param.put("sys_lang", LocaleUtils.getSystemLanguage());
        TraceLogger.reportTech(IMEApplication.getInstance(), "keyboard", "subtype_zz", "tech", param);
        return NO_LANGUAGE_SUBTYPE;
    }
}
