/*
 * Stand-in for the unserved Play Billing library: a client that connects at once, answers unpaid
 * (it holds no purchases unless a test adds one with addPurchase) and whose purchase flow never
 * completes (the purchase listener hears USER_CANCELED). Results are posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static String logTag = "BillingClientStub";

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface SetupListener {
        void onSetupFinished(int responseCode);
    }

    public interface PurchasesListener {
        void onPurchasesUpdated(int responseCode, List<g> purchases);
    }

    private static final List<g> heldPurchases = new ArrayList<>();

    /**
     * For tests only: the app never calls this.
     */
    public static void addPurchase(g purchase) {
        heldPurchases.add(purchase);
    }

    /**
     * For tests only: forgets the purchases given by addPurchase.
     */
    public static void clearPurchases() {
        heldPurchases.clear();
    }

    public static BillingClient create(Context context, PurchasesListener listener) {
        return new BillingClient(listener);
    }

    private final PurchasesListener purchasesListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesListener listener) {
        this.purchasesListener = listener;
    }

    public void connect(final SetupListener listener) {
        Log.d(logTag, "connect");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(OK);
            }
        });
    }

    /**
     * Adds the held purchases to result and returns the response code.
     */
    public int queryPurchases(List<g> result) {
        result.addAll(heldPurchases);
        Log.d(logTag, "queryPurchases " + result.size());
        return OK;
    }

    public void launchPurchaseFlow(Activity activity, String sku) {
        Log.d(logTag, "launchPurchaseFlow " + sku + ": not completed");
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(USER_CANCELED, null);
            }
        });
    }
}
