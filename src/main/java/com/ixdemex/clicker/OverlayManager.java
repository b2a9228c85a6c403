package com.ixdemex.clicker;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

/**
 * Adds, moves and removes the overlay windows of the control panel and its markers through the
 * system WindowManager of the application context. A view counts as attached while it has a parent.
 */
public class OverlayManager {

    private static final String TAG = "OverlayManager";

    private static OverlayManager instance;

    private Context appContext;
    private WindowManager windowManager;

    private OverlayManager(Context appContext) {
        this.appContext = appContext;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * One instance per application context.
     */
    public static synchronized OverlayManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new OverlayManager(appContext);
        }
        return instance;
    }

    /**
     * Exceptions reach the caller, which counts a view only when it was added.
     */
    public void addView(View view, WindowManager.LayoutParams params) {
        windowManager.addView(view, params);
    }

    /**
     * Returns true only when an attached view was removed.
     */
    public boolean removeView(View view) {
        if (view == null || view.getParent() == null) {
            return false;
        }
        try {
            windowManager.removeView(view);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "removeView failed", e);
            return false;
        }
    }

    /**
     * A view that is not attached is left alone.
     */
    public void refreshView(View view, WindowManager.LayoutParams params) {
        if (view == null || view.getParent() == null) {
            return;
        }
        windowManager.updateViewLayout(view, params);
    }
}
