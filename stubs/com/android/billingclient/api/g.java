/*
 * Stand-in for the unserved Play Billing library: a purchase as the app reads it, its original
 * JSON (c()) and its signature (d()).
 */
package com.android.billingclient.api;

public class g {
    private final String json;
    private final String signature;

    public g(String json, String signature) {
        this.json = json;
        this.signature = signature;
    }

    public String c() {
        return json;
    }

    public String d() {
        return signature;
    }
}
