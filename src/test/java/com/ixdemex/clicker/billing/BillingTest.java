/*
 * Tests the billing wrapper and the trial timer. A purchase added to BillingClient before the
 * wrapper is built comes back from queryPurchases as a Purchase with its product and order ids.
 * Every callback the wrapper makes is recorded as a label in heard, so the order of query, setup
 * and purchase reports can be asserted. The trial test writes the stored trial start directly,
 * placing it inside the twelve-hour window, beyond it and ahead of now.
 */
package com.ixdemex.clicker.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.g;
import com.ixdemex.clicker.TestSupport;
import com.ixdemex.clicker.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The billing wrapper over the billing library's stand-in, and the trial's time rule. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Labels from every callback in the order they arrived; the three Recorder instances all
     * append here.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void wrapperMapsHeldPurchasesAndReportsSetupQueryAndUnpaidFlow() {
        // Held by the client before the wrapper is built, carrying productId and orderId in its
        // JSON.
        BillingClient.addPurchase(new g("{\"productId\":\"sku_pro\",\"orderId\":\"o1\"}", "sig"));
        BillingClientWrapper wrapper = BillingClientWrapper.newBuilder()
                .setPurchaseCallback(new Recorder()).setQueryCallback(new Recorder())
                .setSetupCallback(new Recorder()).setSkus(new String[]{"sku_pro"}, new String[]{"sub"})
                .build(RuntimeEnvironment.getApplication());
        List<Purchase> purchases = wrapper.queryPurchases();
        assertEquals(1, purchases.size());
        assertEquals("sku_pro", purchases.get(0).getProductId());
        assertEquals("o1", purchases.get(0).getOrderId());
        // No activity is passed; once the looper idles, the purchase is reported as failed with
        // USER_CANCELED.
        wrapper.launchPurchaseFlow(null, "sku_pro");
        shadowOf(Looper.getMainLooper()).idle();
        // Query success for the given sku is heard before setup, then the purchase failure with
        // its code.
        assertEquals(Arrays.asList("query sku_pro", "setup", "purchase fail " + BillingClient.USER_CANCELED), heard);
    }

    @Test
    public void trialLastsTwelveHoursAndAFutureStartResets() {
        Context app = RuntimeEnvironment.getApplication();
        TrialManager trial = TrialManager.getInstance();
        assertFalse(trial.isTrialActive());
        trial.setTrialActive(true);
        assertTrue(trial.isTrialActive());
        // A start 11 hours ago is within the 12 and still active; 13 hours ago is past it.
        long hour = 60 * 60 * 1000L;
        PreferenceUtil.putLong(app, "SP_PRO_TRIAL_START", System.currentTimeMillis() - 11 * hour);
        assertTrue(trial.isTrialActive());
        PreferenceUtil.putLong(app, "SP_PRO_TRIAL_START", System.currentTimeMillis() - 13 * hour);
        assertFalse(trial.isTrialActive());
        // A start an hour ahead counts as inactive, and the stored start is reset to 0.
        PreferenceUtil.putLong(app, "SP_PRO_TRIAL_START", System.currentTimeMillis() + hour);
        assertFalse(trial.isTrialActive());
        assertEquals(0, PreferenceUtil.getLong(app, "SP_PRO_TRIAL_START", -1));
    }

    /**
     * Implements all three callback interfaces; each method appends one label, with the response
     * code where there is one.
     */
    private class Recorder implements BillingClientWrapper.PurchaseCallback,
            BillingClientWrapper.QueryCallback, BillingClientWrapper.SetupCallback {
        public void onPurchaseSuccess(List<Purchase> purchases) {
            heard.add("purchase " + purchases.size());
        }

        public void onPurchaseFail(int responseCode) {
            heard.add("purchase fail " + responseCode);
        }

        public void onPurchaseError() {
            heard.add("purchase error");
        }

        public void onQuerySuccess(String sku) {
            heard.add("query " + sku);
        }

        public void onQueryFail(int responseCode) {
            heard.add("query fail " + responseCode);
        }

        public void onQueryError() {
            heard.add("query error");
        }

        public void onSetupSuccess() {
            heard.add("setup");
        }

        public void onSetupFail(int responseCode) {
            heard.add("setup fail " + responseCode);
        }

        public void onSetupError() {
            heard.add("setup error");
        }
    }
}
