/*
 * Builds Purchase objects from g values, passing each one's c() and d() results as the JSON and
 * signature.
 */
package com.ixdemex.clicker.billing;

import com.android.billingclient.api.g;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PurchaseMapper {
    public static Purchase toPurchase(g from) {
        Purchase to = null;
        try {
            // On JSONException this logs and returns null, and toPurchases adds that null to its
            // list.
            to = new Purchase(from.c(), from.d());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return to;
    }

    public static List<Purchase> toPurchases(List<g> from) {
        List<Purchase> to = new ArrayList<>();
        // A null or empty input yields an empty list, never null.
        if (from != null && from.size() > 0) {
            for (g f : from) {
                to.add(toPurchase(f));
            }
        }
        return to;
    }
}
