/*
 * Writes an error-level log entry naming the placement whenever an ad start is reported.
 */
package com.ixdemex.clicker.ads;

import android.util.Log;

class AdStartLogger {
    final AdManager manager;

    AdStartLogger(AdManager manager) {
        this.manager = manager;
    }

    public void onAdStarted(String placementName) {
        // A null placement name is logged as the text "null".
        Log.e("FyberAdManager", "onAdStarted !" + placementName);
    }
}
