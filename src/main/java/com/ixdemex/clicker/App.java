package com.ixdemex.clicker;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdemex.clicker.billing.BillingManager;
import com.ixdemex.clicker.billing.TrialManager;
import com.ixdemex.clicker.utils.PreferenceUtil;

/**
 * The Application. It keeps the tapping settings in static fields, loaded from preferences at start.
 */
public class App extends Application {

    private static final String TAG = "App";

    public static final int clickAction = 0;
    public static final int longClickAction = 1;
    public static final int defaultEditAction = longClickAction;
    public static final int defaultDelay = 0;
    public static final int defaultDuration = 50;
    public static final int defaultSavedDuration = 300;
    public static final int defaultRandomDistance = 0;

    public static int interval = 500;
    /** 0 repeats until stopped. */
    public static int activeTimes = 0;
    public static int touchDuration = 50;
    public static int swipeDuration = 300;
    public static int randomDistance = defaultRandomDistance;
    public static boolean crossAppTap = true;
    public static boolean ignoreStatusBar = false;
    public static int editAction = defaultEditAction;
    public static long accessibilitySettingsOpenTime;

    private static App instance;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        analytics = FirebaseAnalytics.getInstance(this);

        interval = PreferenceUtil.getInt(this, "interval", 500);
        activeTimes = PreferenceUtil.getInt(this, "activeTimes", 0);
        touchDuration = PreferenceUtil.getInt(this, "touchDuration", 50);
        swipeDuration = PreferenceUtil.getInt(this, "swipe_duration", 300);
        randomDistance = PreferenceUtil.getInt(this, "random_distance", defaultRandomDistance);
        crossAppTap = PreferenceUtil.getBoolean(this, "supportCrossAppTap", true);
        ignoreStatusBar = PreferenceUtil.getBoolean(this, "ignore_statusbar_height", false);
        editAction = PreferenceUtil.getInt(this, "CLICK_PARAM_EDIT_ACTION", longClickAction);
        Log.d(TAG, "onCreate interval " + interval + " activeTimes " + activeTimes
                + " touchDuration " + touchDuration + " swipeDuration " + swipeDuration);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static boolean isPro() {
        return BillingManager.getInstance().isProUser() || TrialManager.getInstance().isTrialActive();
    }
}
