/*
 * Drives the app's main screen. It checks whether the accessibility service and the overlay
 * permission are granted, enables or disables the controls to match, and sends show, hide and
 * change_skin commands to FloatingService through an "action" extra. onCreate connects the shared
 * BillingManager and builds every view and listener in initViews. onResume rechecks permissions,
 * attaches the billing callback and queries purchases; that callback either hides the purchase UI
 * for pro users or registers a reward-ad listener. Opening the panel depends on trial or pro
 * status, with an optional reward ad that starts a trial, and two switches and a dialog store
 * settings both in App's static fields and in preferences.
 */
package com.ixdemex.clicker;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.clicker.accesibility.MyAccessibility;
import com.ixdemex.clicker.ads.AdLoadingActivity;
import com.ixdemex.clicker.ads.AdManager;
import com.ixdemex.clicker.billing.BillingManager;
import com.ixdemex.clicker.billing.TrialManager;
import com.ixdemex.clicker.customising.CustomisingActivity;
import com.ixdemex.clicker.help.HelpActivity;
import com.ixdemex.clicker.diagnostics.CrashHandler;
import com.ixdemex.clicker.save.SavePointActivity;
import com.ixdemex.clicker.utils.PreferenceUtil;
import com.ixdemex.clicker.utils.ToastUtil;

public class MainActivity2 extends BaseActivity {
    /**
     * The request code that requestOverlayPermission sends and onActivityResult matches.
     */
    public int overlayRequestCode = 1234;
    public String logTag = "BaseMainActivity";
    /**
     * Shared billing singleton, assigned and connected in onCreate; onResume and the pay button
     * both use it, so they rely on onCreate having run first.
     */
    BillingManager paymentManager = null;
    private boolean initialized = false;

    Button accessibilityButton;
    Button overlayButton;
    Button showFloatButton;
    Button hideFloatButton;
    Button paramsSettingButton;
    Button saveButton;
    Button payButton;
    Button customisingButton;
    Button proVideoTrialButton;
    Button questionAnswerButton;
    ImageButton changePanelSkinButton;
    SwitchCompat crossAppSwitch;
    SwitchCompat ignoreStatusbarSwitch;
    LinearLayout clickPointActionLayout;
    TextView clickPointActionText;
    View permissionTipsLayout;
    View payLayout;
    View crossAppLayout;
    View ignoreStatusbarLayout;
    /**
     * Built once in initViews and attached again to the billing singleton on every onResume.
     */
    BillingManager.BillingCallback paymentStateListener;
    /**
     * Holds the most recently registered reward-ad listener so onPause can unregister it; null
     * until the billing callback reports a non-pro user.
     */
    AdManager.AdDismissListener rewardAdListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        paymentManager = BillingManager.getInstance();
        // The connection starts before the views exist; the callback that reacts to purchase state
        // is attached later in onResume, not here.
        paymentManager.connect();
        initViews();
    }


    protected void initViews() {

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);

        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is expected
        // to be non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // One listener serves every button and dispatches on the view id; the service intent and
        // the analytics bundle are created on each click, even for cases that use neither.
        final View.OnClickListener buttonsClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity2.this, FloatingService.class);
                Bundle params = new Bundle();
                switch (v.getId()) {
                    case R.id.button1:
                        // Opens the system accessibility settings only when this app's service is
                        // not already enabled; the analytics event below is logged either way.
                        if (!isAccessibilityServiceEnabled(MainActivity2.this)) {
                            try {
                                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            } catch (Exception e) {
                                // If the settings screen cannot be started, the exception is
                                // reported and a toast is shown instead of letting the click
                                // crash.
                                CrashHandler.logException(e);
                                ToastUtil.showResource(MainActivity2.this, R.string.toast_open_accessibility_error,
                                        Toast.LENGTH_SHORT);
                            }

                            // Set whenever the service was not enabled, even when opening the
                            // settings just failed; it records the moment the user was sent toward
                            // accessibility settings.
                            App.accessibilitySettingsOpenTime = System.currentTimeMillis();
                        }
                        //Set event item params.
                        params.putString("item_id", "permission_accessibility");
                        params.putString("item_name", "permission_accessibility");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                    case R.id.button2:
                        // Below Android M this does nothing; the permission UI is still refreshed
                        // on the next onResume.
                        requestOverlayPermission();
                        //Set event item params.
                        params.putString("item_id", "permission_draw_over");
                        params.putString("item_name", "permission_draw_over");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                    case R.id.button_pay:
                        paymentManager.purchasePro(MainActivity2.this);
                        //Set event item params.
                        params.putString("item_id", "try_purchase");
                        params.putString("item_name", "try_purchase");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                    case R.id.button3:
                        // Trial or pro users get the panel straight away. Otherwise, if no ad is
                        // ready the panel still opens, and only when an ad is available is the
                        // trial dialog shown first.
                        if (TrialManager.getInstance().isTrialActive()
                                || BillingManager.getInstance().isProUser()) {
                            showControlPanel();
                            break;
                        }
                        if (!AdManager.getInstance().isAdAvailable()) {

                            showControlPanel();
                            break;
                        }

                        // Any exception while building or showing the dialog is only printed,
                        // which leaves the panel unopened for that click.
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this, R.style.AlertDialogCustom)
                                    .setTitle(R.string.button_pro_video_trial);
                            builder.setMessage(R.string.dialog_pro_video_trial_dialog);
                            // Declining the trial still opens the panel, just without starting a
                            // trial.
                            builder.setNegativeButton(R.string.button_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showControlPanel();
                                        }
                                    }
                            );
                            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The trial is granted in onAdStarted, not onAdFinished, so it
                                    // begins as soon as the ad starts and the panel opens right
                                    // away.
                                    AdManager.getInstance().showAd(MainActivity2.this,
                                            new AdManager.AdCallback() {
                                                @Override
                                                public void onAdStarted(String name) {
                                                    TrialManager.getInstance().setTrialActive(true);
                                                    if (proVideoTrialButton != null)
                                                        proVideoTrialButton.setVisibility(View.GONE);
                                                    ToastUtil.showResource(MainActivity2.this,
                                                            R.string.dialog_pro_video_trial_success,
                                                            Toast.LENGTH_LONG);
                                                    showControlPanel();
                                                }

                                                @Override
                                                public void onAdFinished(String name) {
                                                    // Hides the trial button again when the ad ends; the
                                                    // trial was already granted in onAdStarted.
                                                    if (proVideoTrialButton != null)
                                                        proVideoTrialButton.setVisibility(View.GONE);

                                                }

                                            });

                                }
                            });

                            builder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.button4:
                        //hide action
                        intent.putExtra("action", "hide");
                        startService(intent);
                        //Set event item params.
                        params.putString("item_id", "close_float_view");
                        params.putString("item_name", "close_float_view");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                    case R.id.button5:
                        startActivity(new Intent(MainActivity2.this,
                                ParamsSettingActivity.class));
                        //Set event item params.
                        params.putString("item_id", "go_params_setting");
                        params.putString("item_name", "go_params_setting");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                    case R.id.button7:
                        startActivity(new Intent(MainActivity2.this, SavePointActivity.class));
                        //Set event item params.
                        params.putString("item_id", "go_save");
                        params.putString("item_name", "go_save");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                    case R.id.button_change_panel_skin:
                        changeControlPanelSkin();
                        break;
                    case R.id.button_customising:
                        startActivity(new Intent(MainActivity2.this, CustomisingActivity.class));
                        break;
                    case R.id.button_pro_video_trial:
                        // Unlike the show-panel path, this button plays the ad with no
                        // confirmation dialog and does not open the panel afterwards;
                        // proVideoTrialButton is used without a null check because its own click
                        // led here.
                        AdManager.getInstance().showAd(MainActivity2.this, new AdManager.AdCallback() {
                            @Override
                            public void onAdStarted(String name) {
                                TrialManager.getInstance().setTrialActive(true);
                                proVideoTrialButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdFinished(String name) {
                                proVideoTrialButton.setVisibility(View.GONE);
                            }
                        });
                        break;
                    case R.id.button_question_answer:
                        startActivity(new Intent(MainActivity2.this, HelpActivity.class));
                        //Set event item params.
                        params.putString("item_id", "go_question_answer");
                        params.putString("item_name", "go_question_answer");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                    case R.id.ll_click_point_action:
                        // Opens the dialog that stores either App.clickAction or
                        // App.longClickAction as App.editAction.
                        showClickPointEditDialog();
                        break;
                }
            }
        };

        permissionTipsLayout = findViewById(R.id.cl_permission_tips);
        showFloatButton = findViewById(R.id.button3);
        payButton = findViewById(R.id.button_pay);
        accessibilityButton = findViewById(R.id.button1);
        overlayButton = findViewById(R.id.button2);
        hideFloatButton = findViewById(R.id.button4);
        paramsSettingButton = findViewById(R.id.button5);
        saveButton = findViewById(R.id.button7);
        payLayout = findViewById(R.id.ll_pay);
        customisingButton = findViewById(R.id.button_customising);
        proVideoTrialButton = findViewById(R.id.button_pro_video_trial);
        questionAnswerButton = findViewById(R.id.button_question_answer);
        changePanelSkinButton = findViewById(R.id.button_change_panel_skin);
        crossAppSwitch = findViewById(R.id.switch_cross_app);
        crossAppLayout = findViewById(R.id.cl_cross_app);
        ignoreStatusbarSwitch = findViewById(R.id.switch_ignore_statusbar_height);
        ignoreStatusbarLayout = findViewById(R.id.cl_ignore_statusbar_height);
        clickPointActionLayout = findViewById(R.id.ll_click_point_action);
        clickPointActionText = findViewById(R.id.tv_click_point_action);

        // The cross-app row appears only when the flag is on and the switch exists in the layout;
        // crossAppLayout itself is used without a null check in both branches.
        if (FeatureFlags.crossAppSupported
                && crossAppSwitch != null) {
            crossAppLayout.setVisibility(View.VISIBLE);
            // The saved state is applied before the listener is attached, so restoring it does not
            // write preferences or log an analytics event.
            crossAppSwitch.setChecked(App.crossAppTap);

            crossAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.d("BaseMainActivity", "switch_cross_app onCheckedChanged " + isChecked);
                    // Updates the in-memory flag first, then persists it under supportCrossAppTap,
                    // so the value is both live in App and stored.
                    App.crossAppTap = isChecked;
                    PreferenceUtil.putBoolean(App.getInstance(), "supportCrossAppTap", isChecked);

                    Bundle params = new Bundle();
                    params.putString("item_id", "switch_cross_app_set");
                    params.putString("item_name", "switch_cross_app_set");
                    params.putString("value", isChecked ? "true" : "false");
                    App.getInstance().getAnalytics().logEvent("select_content", params);
                }
            });
        } else {
            crossAppLayout.setVisibility(View.GONE);
        }

        // As with the cross-app switch, the initial state is set before the listener so that
        // restoring it triggers no save.
        ignoreStatusbarSwitch.setChecked(App.ignoreStatusBar);
        ignoreStatusbarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("BaseMainActivity", "switch_cross_app onCheckedChanged " + isChecked);
                // Stored under ignore_statusbar_height, with App.ignoreStatusBar as the live copy.
                App.ignoreStatusBar = isChecked;
                PreferenceUtil.putBoolean(App.getInstance(), "ignore_statusbar_height", isChecked);

                Bundle params = new Bundle();
                params.putString("item_id", "switch_ignore_statusbar_height");
                params.putString("item_name", "switch_ignore_statusbar_height");
                params.putString("value", isChecked ? "true" : "false");
                App.getInstance().getAnalytics().logEvent("select_content", params);
            }
        });

        // Every clickable control shares buttonsClick; the click-point row is a LinearLayout but
        // goes through the same switch on its id.
        accessibilityButton.setOnClickListener(buttonsClick);
        overlayButton.setOnClickListener(buttonsClick);
        showFloatButton.setOnClickListener(buttonsClick);
        hideFloatButton.setOnClickListener(buttonsClick);
        paramsSettingButton.setOnClickListener(buttonsClick);
        saveButton.setOnClickListener(buttonsClick);
        payButton.setOnClickListener(buttonsClick);
        customisingButton.setOnClickListener(buttonsClick);
        proVideoTrialButton.setOnClickListener(buttonsClick);
        questionAnswerButton.setOnClickListener(buttonsClick);
        clickPointActionLayout.setOnClickListener(buttonsClick);
        changePanelSkinButton.setOnClickListener(buttonsClick);

        // Runs when the billing manager reports an update. Pro users lose the purchase row and the
        // trial button. Everyone else sees the purchase row and gets a reward-ad listener that can
        // reveal the trial button later. Each non-pro update calls loadRewardAd again.
        paymentStateListener = new BillingManager.BillingCallback() {
            @Override
            public void onUpdated() {
                boolean hasPay = paymentManager.isProUser();
                if (hasPay) {
                    if (payLayout != null)
                        payLayout.setVisibility(View.GONE);
                    if (proVideoTrialButton != null)
                        proVideoTrialButton.setVisibility(View.GONE);
                } else {

                    if (payLayout != null)
                        payLayout.setVisibility(View.VISIBLE);
                    loadRewardAd();
                }

                //Set event item params.
                Bundle params = new Bundle();
                params.putString("item_id", "payInfo");
                params.putBoolean("hasPay", hasPay);
                App.getInstance().getAnalytics().logEvent("select_content", params);
            }
        };
        // Sets App.editAction from preferences before the user can open the edit dialog, which
        // relies on it to preselect a radio button.
        refreshEditActionLabel();
    }

    /**
     * Reached from the show-panel button after the trial/pro/ad checks, from the trial dialog's
     * cancel button, or from the ad-start callback; it only sends the show command and logs the
     * event.
     */
    final void showControlPanel() {
        Log.d("BaseMainActivity", "showControlPanel");

        Intent intent = new Intent(MainActivity2.this, FloatingService.class);
        Bundle params = new Bundle();
        intent.putExtra("action", "show");
        startService(intent);
        //Set event item params.
        params.putString("item_id", "start_float_view");
        params.putString("item_name", "start_float_view");
        App.getInstance().getAnalytics().logEvent("select_content", params);
    }

    final void changeControlPanelSkin() {
        Log.d("BaseMainActivity", "changeControlPanelSkin.");
        // Without a running floating view there is no panel to reskin, so the click is ignored and
        // nothing is logged.
        if (!FloatingView.isRunning) {
            return;
        }

        Intent intent = new Intent(MainActivity2.this, FloatingService.class);
        Bundle params = new Bundle();
        intent.putExtra("action", "change_skin");
        startService(intent);
        //Set event item params.
        params.putString("item_id", "control_panel_change_skin");
        params.putString("item_name", "control_panel_change_skin");
        App.getInstance().getAnalytics().logEvent("select_content", params);
    }


    /**
     * Replaces rewardAdListener with a new listener and registers it with AdManager; onPause
     * removes only the one stored in the field.
     */
    final void loadRewardAd() {
        Log.d("BaseMainActivity", "loadRewardAd");
        rewardAdListener = new AdManager.AdDismissListener() {
            @Override
            public void onDismissed() {
                Log.d("BaseMainActivity", "rewardVideoReadyListener onReady ");
                // Checked again at dismissal time, because a trial or purchase may have happened
                // since the listener was registered.
                if (!TrialManager.getInstance().isTrialActive() && !BillingManager.getInstance().isProUser()) {
                    try {
                        // The callback is not guaranteed to run on the main thread, so the
                        // visibility change is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                proVideoTrialButton.setVisibility(View.VISIBLE);
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        AdManager.getInstance().addListener(rewardAdListener);
    }

    /**
     * When editing is enabled, the stored choice wins, defaulting to App.longClickAction if
     * nothing was saved, and any value other than App.clickAction is labelled as long click. With
     * the flag off, App.editAction falls back to App.defaultEditAction and the label keeps
     * whatever the layout set.
     */
    final void refreshEditActionLabel() {
        if (FeatureFlags.clickPointEditEnabled) {
            App.editAction = PreferenceUtil.getInt(getBaseContext(),
                    "CLICK_PARAM_EDIT_ACTION", App.longClickAction);
            if (App.editAction == App.clickAction) {
                clickPointActionText.setText(R.string.text_click_point_edit_action_click);
            } else {
                clickPointActionText.setText(R.string.text_click_point_edit_action_longclick);
            }
        } else {
            App.editAction = App.defaultEditAction;
        }

    }

    final void showClickPointEditDialog() {
        // Only a cancel button is added; picking a radio button saves the choice and closes the
        // dialog by itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this, R.style.AlertDialogCustom)
                .setTitle(R.string.text_click_point_edit_action);
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View contentView = inflater.inflate(R.layout.dialog_point_edit_action_select, null);

        // The dialog is created before the radio listeners so they can capture and dismiss it; the
        // content view is attached afterwards with setView, before show.
        final AlertDialog dialog = builder.create();
        RadioButton rbClick = contentView.findViewById(R.id.rbtn_click_point_edit_action_click);
        RadioButton rbLongClick = contentView.findViewById(R.id.rbtn_click_point_edit_action_longclick);
        // Preselects from App.editAction, so any value other than clickAction checks the
        // long-click option. For example, with nothing saved and the edit flag on,
        // refreshEditActionLabel set longClickAction and the second button starts checked.
        if (App.editAction == App.clickAction) {
            rbClick.setChecked(true);
        } else {
            rbLongClick.setChecked(true);
        }
        rbClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.editAction = App.clickAction;
                // Persists under the same key that refreshEditActionLabel reads, then reruns it so
                // the label and App.editAction both match the choice.
                PreferenceUtil.putInt(getBaseContext(),
                        "CLICK_PARAM_EDIT_ACTION", App.editAction);
                refreshEditActionLabel();
                dialog.dismiss();
            }
        });
        rbLongClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.editAction = App.longClickAction;
                PreferenceUtil.putInt(getBaseContext(),
                        "CLICK_PARAM_EDIT_ACTION", App.editAction);
                refreshEditActionLabel();
                dialog.dismiss();
            }
        });
        dialog.setView(contentView);
        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are rechecked on every resume, which is how coming back from the
        // accessibility or overlay settings screens updates the UI.
        refreshView();
        // The callback is attached before the query, so any update the query triggers finds the
        // listener built in initViews already in place.
        paymentManager.setCallback(paymentStateListener);
        paymentManager.queryPurchases();

        // Covers a trial started while this screen was away; otherwise the trial button keeps
        // whatever state the billing callback left it in.
        if (TrialManager.getInstance().isTrialActive() && proVideoTrialButton != null) {
            proVideoTrialButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the latest listener is removed; the field stays null until a non-pro billing update
        // calls loadRewardAd.
        if (rewardAdListener != null) {
            AdManager.getInstance().removeListener(rewardAdListener);
        }
    }

    protected void refreshView() {
        Log.d("BaseMainActivity", "refreshView");
        checkPermissions();
    }

    protected void checkPermissions() {
        Log.d("BaseMainActivity", "checkPermission");
        final String msg2 = getString(R.string.text_tip2, getString(R.string.app_name));

        // Starts false, so |= yields the accessibility result and &= then combines it with the
        // overlay result, meaning both must be granted. For example, accessibility on and overlay
        // off gives false|true = true, then true&false = false. Both checks always run, so each
        // one also updates its own request button.
        boolean grantAccess = false;


        //check accessibility permission
        grantAccess |= checkAccessibilityPermission();

        // Check overlay permission
        grantAccess &= checkOverlayPermission();


        // With both permissions granted, the tips panel is hidden and the controls are enabled;
        // otherwise the panel shows a tip built from the app name and the controls are disabled.
        if (grantAccess) {
            permissionTipsLayout.setVisibility(View.GONE);
            setControlsEnabled(true);
        } else {
            permissionTipsLayout.setVisibility(View.VISIBLE);
            TextView tv= permissionTipsLayout.findViewById(R.id.tv_tip2);
            tv.setText(msg2);
            setControlsEnabled(false);
        }
    }

    protected boolean checkAccessibilityPermission() {
        boolean checkValue = isAccessibilityServiceEnabled(MainActivity2.this);
        if (checkValue) {
            // The request button is visible only while the service is off, so a granted permission
            // removes its prompt.
            accessibilityButton.setVisibility(View.GONE);
        } else {
            accessibilityButton.setVisibility(View.VISIBLE);
        }
        return checkValue;
    }

    protected boolean checkOverlayPermission() {
        boolean checkValue = true;

        // Check if Android M or above
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkValue = Settings.canDrawOverlays(this);
        }

        if (checkValue) {
            overlayButton.setVisibility(View.GONE);
        } else {
            overlayButton.setVisibility(View.VISIBLE);
        }

        return checkValue;
    }

    protected void setControlsEnabled(boolean enabled) {
        // Only the feature buttons are toggled; the permission request buttons, customising, help
        // and the click-point row stay clickable either way. The skin button is null-checked
        // because it may be absent.
        showFloatButton.setEnabled(enabled);
        hideFloatButton.setEnabled(enabled);
        paramsSettingButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        payButton.setEnabled(enabled);
        proVideoTrialButton.setEnabled(enabled);
        if (changePanelSkinButton != null) {
            changePanelSkinButton.setEnabled(enabled);
        }
    }

    /**
     * request overlay draw permission
     * Request for android M
     */
    public void requestOverlayPermission() {
        // Check if Android M or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check with Can draw overlays
            if (!Settings.canDrawOverlays(this)) {
                // Only runs on M+ with the permission not yet granted. It opens the overlay
                // settings page for this package, and the result returns with
                // overlayRequestCode. If the permission is already granted, only the permission UI
                // is refreshed. Below M this does nothing.
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + MainActivity2.this.getPackageName()));
                    this.startActivityForResult(intent, overlayRequestCode);
                } catch (Exception e) {
                    ToastUtil.showText(this, "Request Permisssion Error", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                }
            } else {
                checkPermissions();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay request is matched, and a grant is just logged here; the UI refresh
        // comes from onResume, which runs after this callback.
        if (requestCode == overlayRequestCode) {
            // Check if Android M or above
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Check with Can draw overlays
                if (Settings.canDrawOverlays(this)) {
                    Log.i("BaseMainActivity", "onActivityResult granted");

                }
            }
        }


    }

    public boolean isAccessibilityServiceEnabled(Context context) {
        // Stays 0 if the global setting is missing, which makes the method return false.
        int accessibilityEnabled = 0;
        boolean isFind = false;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.i("BaseMainActivity", e.getMessage());
        }

        if (accessibilityEnabled == 1) {// 如果系统的Aceessibility功能打开
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names such as
            // package/ServiceClass; a null or empty value means no service is enabled, and the
            // result stays false.
            if (!TextUtils.isEmpty(settingValue)) {
                String[] services = settingValue.split(":");
                if (services.length > 0) {
                    for (String service : services) {

                        Log.d("testtest", service);
                        // Any entry starting with this package name counts, as does a
                        // case-insensitive match of the full MyAccessibility component name; the
                        // loop keeps going after a match, but isFind never goes back to false.
                        if (service.startsWith(context.getPackageName()) ||
                                service.equalsIgnoreCase(context.getPackageName()
                                        + "/" + MyAccessibility.class.getName())) {
                            isFind = true;
                        }
                    }
                }

            }
        }

        return isFind;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the pending flag on AdLoadingActivity, closes this screen and consumes the key
        // by returning true; every other key gets the default handling.
        boolean result = true;
        Log.d("onKeyDown", "keyCode " + keyCode);
        //press back to exit view
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            AdLoadingActivity.setReturnToBackPending(true);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean requestStoragePermission(boolean isTriggerMode) {
        // The storage button may be absent from the layout, so every use of it is null-checked.
        Button storageBtn = findViewById(R.id.button_external_storage);
        //write storage
        int permission = ActivityCompat.checkSelfPermission(MainActivity2.this
                , Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The system prompt is raised only in trigger mode; otherwise the call just reports
            // the state and shows the button.
            if (isTriggerMode) {
                ActivityCompat.requestPermissions(MainActivity2.this, storagePermissions, storageRequestCode);
            }
            if (storageBtn != null) {
                storageBtn.setVisibility(View.VISIBLE);
                storageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        } else {
            if (storageBtn != null) {
                storageBtn.setVisibility(View.GONE);
            }
            // Only the granted path sets the flag; when the permission is missing, the inherited
            // storagePermissionGranted is returned unchanged.
            storagePermissionGranted = true;
        }
        return storagePermissionGranted;
    }
}
