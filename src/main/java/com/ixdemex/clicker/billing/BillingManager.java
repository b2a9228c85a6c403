/*
 * Singleton that decides whether the user counts as paid. connect builds a BillingClientWrapper
 * with the SKU lists and three listener inner classes. Setup success, purchase success and
 * queryPurchases each set hasPurchased when at least one purchase comes back and persist it under
 * "hasPay". The listeners then notify the registered BillingCallback. isProUser re-queries before
 * answering and also requires billingDisabled to be false. purchase calls connect when no client
 * exists yet.
 */
package com.ixdemex.clicker.billing;

import android.app.Activity;
import android.util.Log;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.diagnostics.CrashHandler;
import com.ixdemex.clicker.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    public interface BillingCallback {
        void onUpdated();
    }

    private static BillingManager instance = new BillingManager();
    public static BillingManager getInstance() {
        return instance;
    }

    /**
     * Instance field initializers run before this body, so the stored value replaces the true
     * initializer; when nothing is stored, the default is also true.
     */
    private BillingManager() {
        hasPurchased = PreferenceUtil.getBoolean(App.getContext(), "hasPay", true);
    }
    private List<Purchase> purchases = new ArrayList<>();
    private String[] inAppSkus = new String[]{"sku_pro"};
    private String[] subSkus = new String[]{"SKU_SUB1", "SKU_SUB2"};
    private BillingClientWrapper billingClient = null;
    private BillingCallback callback;
    private PurchaseListener purchaseListener = new PurchaseListener();
    private QueryListener queryListener = new QueryListener();
    private SetupListener setupListener = new SetupListener();
    private boolean hasPurchased = true;
    /**
     * Public static, so any code can change it; isProUser reads it on every call.
     */
    public static boolean billingDisabled = true;

    public void connect(){
        billingClient = BillingClientWrapper.newBuilder()
                .setPurchaseCallback(purchaseListener)
                .setQueryCallback(queryListener)
                .setSetupCallback(setupListener)
                .setSkus(inAppSkus, subSkus)
                .build(App.getContext());
    }

    /**
     * With billingDisabled true, this returns false whatever the purchases are.
     */
    public boolean isProUser(){
        queryPurchases();
        return hasPurchased && !billingDisabled;
    }

    /**
     * Returns null when connect has not run or the client returns null; a null or empty result
     * never clears hasPurchased, only a non-empty one sets it.
     */
    public List<Purchase> queryPurchases(){
        List<Purchase> purchases = null;
        if (billingClient != null) {
            purchases = billingClient.queryPurchases();
            Log.d("MyBillingHelper", "queryPurchasesInApp " + ((purchases == null) ? "null" : purchases.size()));
        }

        if (purchases != null && purchases.size() > 0){
            hasPurchased = true;
            PreferenceUtil.putBoolean(App.getContext(), "hasPay", hasPurchased);
        }

        return purchases;
    }

    public void setCallback(BillingCallback callback) {
        this.callback = callback;
    }

    private class QueryListener implements BillingClientWrapper.QueryCallback {
        @Override
        public void onQuerySuccess(String sku) {
            Log.d("MyBillingHelper", "onQuerySuccess " + sku);
            if (callback != null){
                callback.onUpdated();
            }
        }

        @Override
        public void onQueryFail(int responseCode) {
            Log.d("MyBillingHelper", "onQueryFail " + responseCode);
        }

        @Override
        public void onQueryError() {
            Log.d("MyBillingHelper", "onQueryError ");
        }
    }

    private class PurchaseListener implements BillingClientWrapper.PurchaseCallback {

        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {
            Log.d("MyBillingHelper", "onPurchaseSuccess " + ((purchases == null) ? "null" : purchases.size()));
            if (purchases != null && purchases.size() > 0){
                for (Purchase purchase : purchases){
                    Log.d("MyBillingHelper", "purchase " + purchase.getProductId() + " " + purchase.getOrderId() + " token " + purchase.getPurchaseToken());
                }
                // Appends without checking for repeats, whereas setup success replaces the whole
                // list.
                BillingManager.this.purchases.addAll(purchases);
                hasPurchased = true;
                PreferenceUtil.putBoolean(App.getContext(), "hasPay", hasPurchased);
            }
            // Runs even for a null or empty list, so the callback hears about every success
            // report.
            if (callback != null){
                callback.onUpdated();
            }
        }

        @Override
        public void onPurchaseFail(int responseCode) {
            Log.d("MyBillingHelper", "onPurchaseFail " + responseCode);
        }

        @Override
        public void onPurchaseError() {
            Log.d("MyBillingHelper", "onPurchaseError ");
        }
    }

    private class SetupListener implements BillingClientWrapper.SetupCallback {

        @Override
        public void onSetupSuccess() {
            Log.d("MyBillingHelper", "onSetupSuccess ");
            List<Purchase> queriedPurchases = billingClient.queryPurchases();
            if (queriedPurchases != null && queriedPurchases.size() > 0) {
                hasPurchased = true;
                PreferenceUtil.putBoolean(App.getContext(), "hasPay", hasPurchased);
                for (Purchase qp : queriedPurchases) {
                    Log.d("MyBillingHelper", "purchase " + qp.getProductId());
                }
                // Replacing rather than appending means repeated setups keep only the latest query
                // result.
                purchases.clear();
                purchases.addAll(queriedPurchases);
            }
            if (callback != null){
                callback.onUpdated();
            }
        }

        @Override
        public void onSetupFail(int responseCode) {
            Log.d("MyBillingHelper", "responseCode " + responseCode);
        }

        @Override
        public void onSetupError() {
            Log.d("MyBillingHelper", "onSetupError ");
        }
    }

    /**
     * Connects lazily; any exception from launching the flow goes to CrashHandler instead of
     * reaching the caller.
     */
    public void purchase(Activity activity, String productId){
        if (billingClient == null){
            connect();
        }

        try {
            billingClient.launchPurchaseFlow(activity, productId);
        } catch (Exception e) {
            CrashHandler.logException(e);
        }
    }

    public void purchasePro(Activity activity) {
        purchase(activity, "sku_pro");
    }
}
