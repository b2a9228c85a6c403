/*
 * Process-wide singleton for ad bookkeeping. Construction reads the last show time from
 * preferences and logs a Firebase "select_content" event when that time is under a minute old.
 * onUserAction and onCloseDisplay count user actions in one shared static counter. onUserAction
 * may request a load on a new thread, gated by FeatureFlags.adsEnabled. onCloseDisplay requests a
 * load on the caller's thread when no ad is ready. Dismissal listeners are kept in a list.
 */
package com.ixdemex.clicker.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.FeatureFlags;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdemex.clicker.utils.PreferenceUtil;

import java.util.ArrayList;

public class AdManager {

    private static boolean initialized = false;
    private static String appId = "YOUR_FYBER_APP_ID";
    private static String videoType = "video";
    private static String rewardedVideoType = "rewardedVideo";
    private boolean adLoaded = false;
    private boolean rewardPending = false;

    private static Activity currentActivity;
    private static boolean isAdShowing = false;
    private static int clickCount = 0;
    private static long shortIntervalMs = 60000 * 4;       //4 min
    /**
     * 60000 ms is one minute, so this is 1,680,000 ms; the next value is 300,000 ms and the hour
     * is 3,600,000 ms.
     */
    private static long midIntervalMs = 60000 * 28;
    private static long longIntervalMs = 60000 * 5;
    private static long hourIntervalMs = 60 * 60 * 1000;

    private static int showCount = 0;
    private static long lastClickTime = 0;
    private static long firstActTimestamp = 0L;
    private static String lastShowTimestampKey = "SP_LAST_SHOW_TIMESTAMP";
    private static long lastShowTimestamp = 0L;
    private static long lastTimestamp = 0L;
    private static int userActCount = 0;
    private static boolean closeDisplayed = false;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds it, which
     * here is whichever thread first loads AdManager.
     */
    Handler handler = new AdHandler();

    /**
     * Eager instance: the constructor, including its preference read through App.getContext(),
     * runs at class load, so the application context must exist by then.
     */
    private static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private AdManager() {

        lastShowTimestamp = PreferenceUtil.getLong(App.getContext(), lastShowTimestampKey, 0);
        // A stored time later than now would make the elapsed difference negative, so it is reset
        // to zero.
        if (lastShowTimestamp > System.currentTimeMillis()){
            lastShowTimestamp = 0;
        }
        Log.d("FyberAdManager", "mLastShowTimeStamp " + lastShowTimestamp);
        if (lastShowTimestamp > 0) {
            // Example: saved at 1,000,000 and now 1,045,000 gives 45,000 < 60,000, so the event is
            // logged.
            if (System.currentTimeMillis() - lastShowTimestamp < 60 * 1000) {
                Log.d("FyberAdManager", "ad_fyber_user_forcetop " + (System.currentTimeMillis() - lastShowTimestamp) + " " + System.currentTimeMillis());
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "ad_fyber_user_forcetop");
                bundle.putString("item_name", "ad_fyber_user_forcetop");
                FirebaseAnalytics.getInstance(App.getContext()).logEvent("select_content", bundle);
            }
        }
    }

    public static int onUserAction(boolean checkAd) {

        userActCount += 1;
        Log.d("FyberAdManager", "userAct " + userActCount);
        if (firstActTimestamp <= 1) {
            firstActTimestamp = System.currentTimeMillis();
        }
        if (checkAd) {
            // The load runs on a fresh thread, so the count returns at once; the feature flag is
            // read on that thread when it runs.
            new Thread() {
              public void run() {
                  super.run();
                  if (FeatureFlags.adsEnabled){
                      tryLoadAd();
                  }
              }
            }.start();
        }
        return userActCount;
    }

    public static int onCloseDisplay(){
        Log.d("FyberAdManager", "closeDisplay");
        userActCount += 1;
        closeDisplayed = true;
        Log.d("FyberAdManager", "userAct " + userActCount);

        if (!AdManager.getInstance().isAdReady(false)){
            Log.d("FyberAdManager", "closeDisplay tryLoadAd");
            tryLoadAd();
        }

        return userActCount;
    }

    public static void tryLoadAd() {

    }

    public void loadAd(Activity activity) {

    }

    /**
     * Null is ignored, and the same listener can be added twice because ArrayList keeps
     * duplicates.
     */
    public void addListener(AdDismissListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdDismissListener l) {
        try {
            listeners.remove(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean tryShowAd(Activity activity) {
        return false;
    }

    public boolean showAd(Activity activity, AdCallback callback) {
        return false;
    }

    static class AdHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 80001:
                    Log.d("FyberAdManager", "80001");
                    break;
            }
        }
    }

    private boolean isShowing = false;
    ArrayList<AdDismissListener> listeners = new ArrayList<>();

    public interface AdCallback {
        void onAdStarted(String placementName);

        void onAdFinished(String placementName);
    }

    public interface AdDismissListener {
        void onDismissed();
    }

    public class AdSession {

    }

    private AdSession session = new AdSession();


    public boolean isAdReady(boolean autoLoad) {

        return false;
    }

    public boolean isAdAvailable() {
        return false;
    }

}
