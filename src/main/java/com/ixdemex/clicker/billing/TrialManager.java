/*
 * Tracks a twelve-hour pro trial through a start time kept in preferences. isTrialActive
 * recomputes the answer from the stored value on every call, and setTrialActive stores the current
 * time or zero.
 */
package com.ixdemex.clicker.billing;

import android.util.Log;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.utils.PreferenceUtil;

import java.util.Date;

public class TrialManager {

    private static TrialManager instance = new TrialManager();

    public static TrialManager getInstance() {
        return instance;
    }

    private String trialStartKey = "SP_PRO_TRIAL_START";
    private boolean trialActive = false;

    private TrialManager(){

    }

    public boolean isTrialActive() {
        trialActive = false;
        // 1000 * 60 * 60 * 12 = 43,200,000 ms, twelve hours.
        long active_duration = 1000 * 60 * 60 * 12;

        long trialStart = PreferenceUtil.getLong(App.getContext(), trialStartKey, 0);

        if (trialStart > 0) {
            long time = new Date().getTime();
            long diff = time - trialStart;
            Log.d("RewardVideoHelper", "currentTime " + time + " trialStart " + " diff " + diff + " active_duration " + active_duration);
            // A start later than now is reset to zero, which ends the trial. Example: a start at 0
            // is still active at 43,199,999 but not at 43,200,000.
            if (diff < 0){
                PreferenceUtil.putLong(App.getContext(), trialStartKey, 0);
            } else if (diff < active_duration){
                trialActive = true;
            }
        }

        return trialActive;
    }

    public void setTrialActive(boolean active) {
        trialActive = active;
        long startTime = trialActive ? new Date().getTime() : 0;
        PreferenceUtil.putLong(App.getContext(), trialStartKey, startTime);
    }
}
