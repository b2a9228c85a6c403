/*
 * Holds an AdManager and an AdManager.AdCallback pair; its onAdStarted only writes the placement
 * name to the error log.
 */
package com.ixdemex.clicker.ads;

import android.util.Log;

class AdCallbackBridge {

    final AdManager manager;
    final AdManager.AdCallback callback;

    AdCallbackBridge(AdManager manager, AdManager.AdCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public void onAdStarted(String placementName) {
        Log.e("FyberAdManager", "onAdStarted !" + placementName);
    }
}
