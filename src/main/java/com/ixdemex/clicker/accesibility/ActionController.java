package com.ixdemex.clicker.accesibility;

import android.content.Context;
import android.util.Log;

import com.ixdemex.clicker.accesibility.action.SimulateAction;

import java.util.ArrayList;

/**
 * Starts and stops a run on the connected accessibility service.
 */
public class ActionController {

    private static final String TAG = "ActionController";

    public static void startAction(Context context, ArrayList<SimulateAction> actions) {
        MyAccessibility service = MyAccessibility.getInstance();
        if (service == null) {
            Log.w(TAG, "startAction: accessibility service not running");
            return;
        }
        service.startRun(actions);
    }

    public static void stopAction(Context context) {
        MyAccessibility service = MyAccessibility.getInstance();
        if (service != null) {
            service.stopRun();
        }
    }
}
