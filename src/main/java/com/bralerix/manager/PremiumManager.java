/*
 * Keeps one process-wide cached answer to whether the premium product is bought, and puts a gate
 * in front of the paid features. The first isPremiumUser call asks BillingService and caches the
 * answer. refresh asks again, and a finished purchase flow started from showDialog overwrites the
 * cache. Every gate method reduces to "not a premium user", and showing the offer picks a dialog
 * for an Activity or a toast for any other Context.
 */
package com.bralerix.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.bralerix.billing.BillingService;
import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * The premium (paid) state of the user and the gate in front of the premium features. The paid
 * state is what the billing service answers for the premium product; it is cached until refresh.
 * A gated feature shows the premium dialog instead of opening while the user has not paid.
 */
public class PremiumManager {

    public static final String PRODUCT_PREMIUM = "premium";

    /**
     * Created lazily on the first getInstance call and then reused. It holds no state of its own,
     * since the cache is static.
     */
    private static PremiumManager instance;

    /** Cached answer of the billing service; null until first asked. */
    private static Boolean premiumUser;

    public static synchronized PremiumManager getInstance() {
        if (instance == null) {
            instance = new PremiumManager();
        }
        return instance;
    }

    /** Asks the billing service again for the purchase state. */
    public static void refresh(Context context) {
        // Overwrites the cache with whatever the billing service answers now.
        premiumUser = BillingService.getInstance(context).isPurchased(PRODUCT_PREMIUM);
    }

    public static boolean isPremiumUser(Context context) {
        // Only the first call, or a call while the cache is still null, reaches the billing
        // service.
        if (premiumUser == null) {
            refresh(context);
        }
        return premiumUser;
    }

    /** Setup is needed while this keyboard is not enabled or not the current input method. */
    public static boolean needsSetup(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // True when either check fails, so a keyboard that is enabled but not selected still needs
        // setup.
        return !InputMethodUtils.isImeEnabled(context, imm) || !InputMethodUtils.isImeCurrent(context, imm);
    }

    public boolean isPremiumRequired(Context context) {
        return !isPremiumUser(context);
    }

    /**
     * shouldIntercept, shouldShowDialog and checkPremium all give the same answer as
     * isPremiumRequired.
     */
    public boolean shouldIntercept(Activity activity) {
        return isPremiumRequired(activity);
    }

    public boolean shouldShowDialog(Activity activity) {
        return isPremiumRequired(activity);
    }

    public boolean checkPremium(Activity activity) {
        return isPremiumRequired(activity);
    }

    public void intercept(Activity activity) {
        showDialog(activity);
    }

    public void showPremiumPage(Context context) {
        // Only an Activity can host the dialog, so any other Context gets a long toast with the
        // offer text.
        if (context instanceof Activity) {
            showDialog((Activity) context);
        } else {
            Toast.makeText(context, R.string.premium_message, Toast.LENGTH_LONG).show();
        }
    }

    /** The premium offer: buying starts the billing purchase flow, whose result updates the state. */
    public void showDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.premium_title)
                .setMessage(R.string.premium_message)
                .setPositiveButton(R.string.premium_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BillingService.getInstance(activity).launchPurchaseFlow(activity, PRODUCT_PREMIUM,
                                new BillingService.PurchaseListener() {
                                    @Override
                                    public void onPurchaseResult(String productId, boolean purchased) {
                                        // Both outcomes are stored, so a failed or cancelled
                                        // purchase caches false until the next refresh.
                                        premiumUser = purchased;
                                    }
                                });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
