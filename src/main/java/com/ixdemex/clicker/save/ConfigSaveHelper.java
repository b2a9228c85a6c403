/*
 * Saves the action list currently held by SimulateActionManager. Users with pro access or an
 * active trial save into the configuration CustomConfigManager marks as current; all others save
 * into the single free slot.
 */
package com.ixdemex.clicker.save;

import android.content.Context;
import android.util.Log;

import com.ixdemex.clicker.accesibility.SimulateActionManager;
import com.ixdemex.clicker.accesibility.action.SimulateAction;
import com.ixdemex.clicker.accesibility.action.SimulateActionData;
import com.ixdemex.clicker.billing.BillingManager;
import com.ixdemex.clicker.billing.TrialManager;
import com.ixdemex.clicker.save.entity.CustomActionConfig;

import java.util.ArrayList;

/**
 * 提供数据保存的工具类
 */
public class ConfigSaveHelper {
    private static String logTag = "SaveConfigUtil";

    public static void saveCurrentPoints(Context context) {
        // Access is checked once, before the actions are read, and it decides which store receives
        // the data.
        boolean isPro = BillingManager.getInstance().isProUser()
                || TrialManager.getInstance().isTrialActive();

        ArrayList<SimulateAction> loadedPoints = SimulateActionManager.getActions();
        Log.d(logTag, "CustomPointConfig loadedPoints ?"
                + (loadedPoints == null ? "null" : loadedPoints.size()));
        // With no loaded actions nothing is written, so whatever was saved earlier stays
        // untouched.
        if (loadedPoints != null && loadedPoints.size() > 0) {
            ArrayList<SimulateActionData> configData = new ArrayList<SimulateActionData>();
            if (loadedPoints != null && loadedPoints.size() > 0) {
                for (SimulateAction action : loadedPoints) {
                    configData.add(action.toActionData());
                }
            }

            if (isPro) {
                CustomActionConfig config = CustomConfigManager.getInstance().getCurrentConfig();
                // In pro mode, if no configuration is marked as current, nothing is saved.
                if (config != null) {
                    CustomConfigManager.getInstance().savePointsConfig(config.getName(), configData);
                }
            } else {
                CustomConfigManager.getInstance().saveFreeConfig(configData);
            }
        }
    }
}
