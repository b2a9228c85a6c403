/*
 * Wraps one purchase record's raw JSON string and signature, parsing the JSON once in the
 * constructor so each getter reads a field from the parsed object.
 */
package com.ixdemex.clicker.billing;

import android.text.TextUtils;

import com.android.billingclient.api.g;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private String json;
    private String signature;
    private final JSONObject jsonObject;

    /**
     * Throws JSONException when json is not a JSON object, so no instance is built for unparsable
     * data.
     */
    public Purchase(String json, String sig) throws JSONException {
        this.json = json;
        this.signature = sig;
        jsonObject = new JSONObject(this.json);
    }

    public String getOrderId() {
        return jsonObject.optString("orderId");
    }

    public String getProductId() {
        return jsonObject.optString("productId");
    }

    public String getPurchaseToken() {
        // Prefers "token" and falls back to "purchaseToken"; optString gives an empty string when
        // neither key exists.
        return jsonObject.optString("token", jsonObject.optString("purchaseToken"));
    }

    public String toString() {
        return "Purchase. Json: " + this.json;
    }

    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(!(obj instanceof g)) {
            return false;
        } else {
            g other = (g)obj;
            return TextUtils.equals(this.json, other.c()) && TextUtils.equals(this.signature, other.d());
        }
    }

    public int hashCode() {
        return this.json.hashCode();
    }
}
