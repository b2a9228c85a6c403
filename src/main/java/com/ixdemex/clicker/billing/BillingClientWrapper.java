package com.ixdemex.clicker.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the billing library for BillingManager and turns its purchases into the app's Purchase.
 */
public class BillingClientWrapper {
    private static String logTag = "BillingClientWrapper";

    public interface PurchaseCallback {
        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchaseFail(int responseCode);

        void onPurchaseError();
    }

    public interface QueryCallback {
        void onQuerySuccess(String sku);

        void onQueryFail(int responseCode);

        void onQueryError();
    }

    public interface SetupCallback {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private PurchaseCallback purchaseCallback;
        private QueryCallback queryCallback;
        private SetupCallback setupCallback;
        private String[] inAppSkus;

        public Builder setPurchaseCallback(PurchaseCallback purchaseCallback) {
            this.purchaseCallback = purchaseCallback;
            return this;
        }

        public Builder setQueryCallback(QueryCallback queryCallback) {
            this.queryCallback = queryCallback;
            return this;
        }

        public Builder setSetupCallback(SetupCallback setupCallback) {
            this.setupCallback = setupCallback;
            return this;
        }

        /**
         * Only the in-app SKUs are queried; the subscription SKUs are not used.
         */
        public Builder setSkus(String[] inAppSkus, String[] subSkus) {
            this.inAppSkus = inAppSkus;
            return this;
        }

        public BillingClientWrapper build(Context context) {
            return new BillingClientWrapper(context, this);
        }
    }

    private final PurchaseCallback purchaseCallback;
    private final QueryCallback queryCallback;
    private final SetupCallback setupCallback;
    private final String[] inAppSkus;
    private final BillingClient client;
    private boolean reportingQuery = false;

    private BillingClientWrapper(Context context, Builder builder) {
        purchaseCallback = builder.purchaseCallback;
        queryCallback = builder.queryCallback;
        setupCallback = builder.setupCallback;
        inAppSkus = builder.inAppSkus;
        client = BillingClient.create(context, new BillingClient.PurchasesListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<g> purchases) {
                Log.d(logTag, "onPurchasesUpdated " + responseCode);
                if (responseCode == BillingClient.OK && purchases != null && purchases.size() > 0) {
                    purchaseCallback.onPurchaseSuccess(PurchaseMapper.toPurchases(purchases));
                } else {
                    purchaseCallback.onPurchaseFail(responseCode);
                }
            }
        });
        client.connect(new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                Log.d(logTag, "onSetupFinished " + responseCode);
                if (responseCode == BillingClient.OK) {
                    setupCallback.onSetupSuccess();
                } else {
                    setupCallback.onSetupFail(responseCode);
                }
            }
        });
    }

    public List<Purchase> queryPurchases() {
        List<g> found = new ArrayList<>();
        int responseCode = client.queryPurchases(found);
        Log.d(logTag, "queryPurchases " + responseCode + " " + found.size());
        // BillingManager's listeners query again from these callbacks; those nested queries
        // report nothing, so the callbacks do not recurse.
        if (!reportingQuery) {
            reportingQuery = true;
            try {
                if (responseCode == BillingClient.OK) {
                    for (String sku : inAppSkus) {
                        queryCallback.onQuerySuccess(sku);
                    }
                } else {
                    queryCallback.onQueryFail(responseCode);
                }
            } finally {
                reportingQuery = false;
            }
        }
        return PurchaseMapper.toPurchases(found);
    }

    public void launchPurchaseFlow(Activity activity, String sku) {
        Log.d(logTag, "launchPurchaseFlow " + sku);
        client.launchPurchaseFlow(activity, sku);
    }
}
