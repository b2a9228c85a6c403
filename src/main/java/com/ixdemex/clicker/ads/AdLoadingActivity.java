/*
 * On creation, shows the ad-loading layout and asks the AdManager singleton to load an ad. On each
 * resume, the "ad_intent" extra and two static flags choose one path. "fail" sends the task to the
 * background, and any other non-empty value asks AdManager to show an ad. A set adShowing or
 * returnToBackPending flag sends the task back and clears that flag. Otherwise MainActivity2 is
 * started.
 */
package com.ixdemex.clicker.ads;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ixdemex.clicker.BaseActivity;
import com.ixdemex.clicker.MainActivity2;
import com.ixdemex.clicker.R;

public class AdLoadingActivity extends BaseActivity {

    private String tag = "AdLoadingActivity";
    private static boolean adShowing = false;
    private static boolean returnToBackPending = false;
    boolean mainLaunched = false;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_loading);
        AdManager.getInstance().loadAd(this);
        Log.d(tag, "onCreate");
    }

    /**
     * Static, so a flag set from elsewhere is seen by the next resume of any instance and is
     * consumed once there.
     */
    public static void setReturnToBackPending(boolean returnToBackPending) {
        AdLoadingActivity.returnToBackPending = returnToBackPending;
    }

    @Override
    protected void onResume() {
        super.onResume();

        String adIntent = getIntent().getStringExtra("ad_intent");
        Log.d(tag, "onResume  MainActivity " + adIntent + " mIsAdShow " + adShowing);

        if (!TextUtils.isEmpty(adIntent)) {
            if (adIntent.equalsIgnoreCase("fail")) {
                moveTaskToBack(true);
            } else {
                AdManager.getInstance().tryShowAd(this);
            }
            // Blanking the extra makes TextUtils.isEmpty true on the next resume, so the same
            // request is not handled twice and the flag branches run instead.
            getIntent().putExtra("ad_intent", "");
        } else if (adShowing) {
            moveTaskToBack(true);
            adShowing = false;
        } else if (returnToBackPending) {
            moveTaskToBack(true);
            returnToBackPending = false;
        } else {
            Intent main = new Intent(this, MainActivity2.class);
            mainLaunched = true;
            startActivity(main);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
