package com.ixdemex.clicker.accesibility;

import com.ixdemex.clicker.accesibility.action.SimulateAction;
import com.ixdemex.clicker.accesibility.action.SimulateActionData;

import java.util.ArrayList;

/**
 * Holds the panel's current actions and the stored action data waiting to be loaded.
 */
public class SimulateActionManager {

    private static ArrayList<SimulateAction> actions;
    private static ArrayList<SimulateActionData> actionData;

    public static ArrayList<SimulateAction> getActions() {
        return actions;
    }

    public static void setActions(ArrayList<SimulateAction> actions) {
        SimulateActionManager.actions = actions;
    }

    public static ArrayList<SimulateActionData> getActionData() {
        return actionData;
    }

    public static void setActionData(ArrayList<SimulateActionData> actionData) {
        SimulateActionManager.actionData = actionData;
    }
}
