package com.ixdemex.clicker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the one FloatingView and acts on the "action" extra sent by the screens: "show", "hide",
 * "change_skin", "set_point_view_size", "set_control_panel_view_size" and "load_free_config".
 */
public class FloatingService extends Service {

    private static final String TAG = "FloatingService";

    private FloatingView floatingView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getStringExtra("action");
        Log.d(TAG, "onStartCommand " + action);
        if ("show".equals(action)) {
            showPanel();
        } else if ("hide".equals(action)) {
            if (floatingView != null) {
                floatingView.dismiss();
                floatingView = null;
            }
        } else if ("change_skin".equals(action)) {
            if (floatingView != null) {
                floatingView.changeSkin();
            }
        } else if ("set_point_view_size".equals(action)) {
            // The size was already saved by CustomisingManager; "view_size" carries the same value.
            if (floatingView != null) {
                floatingView.refreshPointSize();
            }
        } else if ("set_control_panel_view_size".equals(action)) {
            if (floatingView != null) {
                floatingView.refreshPanelSize();
            }
        } else if ("load_free_config".equals(action)) {
            // The actions were put in SimulateActionManager before this command was sent.
            showPanel();
            floatingView.loadPoints();
        }
        return START_NOT_STICKY;
    }

    /**
     * A new panel when there is none on screen; a hidden one is brought back.
     */
    private void showPanel() {
        if (floatingView == null || !FloatingView.isRunning) {
            floatingView = new FloatingView(this);
            floatingView.showPanel();
        } else {
            floatingView.restorePanel();
        }
    }
}
