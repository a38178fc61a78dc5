package com.bralerix.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which can't be had here. It answers UNPAID for
 * every product: nothing is ever bought through it, and a purchase flow ends unpaid. Only a test's
 * own call to setPurchased marks a product paid.
 */
public final class BillingService {

    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean purchased);
    }

    private static final BillingService INSTANCE = new BillingService();
    private static final Set<String> purchased = new HashSet<>();

    private BillingService() {
    }

    public static BillingService getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isPurchased(String productId) {
        synchronized (purchased) {
            return purchased.contains(productId);
        }
    }

    /** No store to pay at: the flow reports the product's current (unpaid) state. */
    public void launchPurchaseFlow(Activity activity, final String productId, final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(productId, isPurchased(productId));
            }
        });
    }

    /** For tests only. */
    public static void setPurchased(String productId, boolean paid) {
        synchronized (purchased) {
            if (paid) {
                purchased.add(productId);
            } else {
                purchased.remove(productId);
            }
        }
    }
}
