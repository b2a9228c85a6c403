/*
 * Screen for saving and restoring the recorded click actions. Paying or trial users see a list of
 * named configs from PointConfigAdapter, where they can save over the current config or save a new
 * one. Those who have paid can also import or export configs as files. Other users get a single
 * free slot, which saving overwrites and the reload button sends back to FloatingService. The save
 * buttons turn SimulateActionManager's live actions into SimulateActionData, then either store
 * them directly or open a naming dialog that calls CustomConfigManager. The saveAsNew field
 * carries which button was pressed into that dialog.
 */
package com.ixdemex.clicker.save;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.BaseActivity;
import com.ixdemex.clicker.FeatureFlags;
import com.ixdemex.clicker.FloatingService;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.accesibility.SimulateActionManager;
import com.ixdemex.clicker.accesibility.action.SimulateAction;
import com.ixdemex.clicker.accesibility.action.SimulateActionData;
import com.ixdemex.clicker.billing.BillingManager;
import com.ixdemex.clicker.billing.TrialManager;
import com.ixdemex.clicker.diagnostics.CrashHandler;
import com.ixdemex.clicker.save.entity.ConfigDao;
import com.ixdemex.clicker.save.entity.CustomActionConfig;
import com.ixdemex.clicker.utils.FileUtils;
import com.ixdemex.clicker.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavePointActivity extends BaseActivity {

    PointConfigAdapter ruleAdapter;
    /**
     * Result cached by refreshView; the click handlers read it, so a save follows the layout last
     * drawn and does not query billing again.
     */
    boolean isPro = false;
    /**
     * Set by the save buttons before showSaveDialog, read both when prefilling the name and in the
     * positive button, and cleared after a save-as-new completes.
     */
    boolean saveAsNew = false;
    Button saveButton, saveAsNewButton, reloadButton;
    Button payButton;
    RecyclerView listView;

    BillingManager billingManager = null;
    /**
     * Registered with the shared BillingManager in onResume, so purchase updates redraw this
     * screen.
     */
    BillingManager.BillingCallback billingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_point);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        bindViews();

        billingManager = BillingManager.getInstance();
        billingListener = new BillingManager.BillingCallback() {
            @Override
            public void onUpdated() {
                refreshView();
            }
        };
        // Requested once at start so a later export can proceed; the menu handlers ask again,
        // passing true, when access is still missing.
        requestStoragePermission(false);
    }

    @Override
    protected void onResume() {

        super.onResume();

        Log.d("SavePointActivity", "onResume");
        // The callback is set before queryPurchases so that an answer arriving right away still
        // reaches refreshView; refreshView then draws from whatever state is already known.
        billingManager.setCallback(billingListener);
        billingManager.queryPurchases();
        // The manager's save-as-new flag is true only while this screen is in front; onPause
        // resets it.
        CustomConfigManager.getInstance().setSaveAsNew(true);
        refreshView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomConfigManager.getInstance().setSaveAsNew(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.button_import:
                Log.d("SavePointActivity", "button_import 导入 TODO 先开发系统的Intent");
                // Import requires a paid purchase, while refreshView also lets trial users see the
                // pro layout.
                if (BillingManager.getInstance().isProUser()) {
                    if (requestStoragePermission(true)) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // The app directory path is passed as a hint for where the picker starts;
                        // the result comes back to onActivityResult under request code 5002.
                        Uri uri = Uri.parse(ExportUtils.getAppDirectoryPath());
                        intent.setDataAndType(uri, "*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            startActivityForResult(
                                    Intent.createChooser(intent, "Select a File to Upload"),
                                    5002);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(this, "Please install a File Manager.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastUtil.showResource(this, R.string.export_write_permission, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showResource(this, R.string.export_pro_only, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.button_export:
                // ruleAdapter is created only in refreshView's pro branch, so while it is null the
                // no-config toast is shown; with an adapter but no storage access, permission is
                // requested instead of exporting.
                if (storagePermissionGranted && ruleAdapter != null) {
                    List<CustomActionConfig> list = ruleAdapter.getConfigs();
                    if (list != null && list.size() > 0) {
                        File exportFile = ExportUtils.exportConfigs(this, list);
                        if (exportFile != null) {
                            ExportUtils.showExportSuccessDialog(this, exportFile);
                        } else {
                            ToastUtil.showResource(this, R.string.export_fail, Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtil.showResource(this, R.string.export_fail_no_config, Toast.LENGTH_SHORT);
                    }
                } else if (ruleAdapter == null) {
                    ToastUtil.showResource(this, R.string.export_fail_no_config, Toast.LENGTH_SHORT);
                } else {
                    requestStoragePermission(true);
                }
                break;
        }
        // Handled items still fall through to the superclass, which decides the value returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5002:
                if (resultCode == RESULT_OK) {
                    // data is only used on RESULT_OK; the picked URI is turned into a file path
                    // before importing.
                    Uri uri = data.getData();
                    Log.d("SavePointActivity", "File Uri: " + uri.toString());
                    try {
                        String path = FileUtils.getPath(this, uri);
                        Log.d("SavePointActivity", "File Path: " + path);
                        List<CustomActionConfig> list = ExportUtils.importConfigs(new File(path));
                        Log.d("SavePointActivity", "CustomActionConfig> list " + (list == null ? "null" : "size=" + list.size()));
                        if (list != null && list.size() > 0) {
                            for (CustomActionConfig action: list) {
                                // Ids read from the file are cleared before insert, so imported
                                // entries do not reuse the ids they had when exported.
                                action.setId(null);
                                // The list is not refreshed here: onResume runs after the picker
                                // returns and calls refreshView, which builds a fresh adapter and
                                // reloads it.
                                ConfigDao.getInstance(App.getInstance()).insert(action);
                            }
                        } else {
                            // An empty or unreadable file and any thrown exception all end in the
                            // same load-fail toast.
                            ToastUtil.showResource(this, R.string.save_fail_load_fail, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        CrashHandler.logException(e);
                        ToastUtil.showResource(this, R.string.save_fail_load_fail, Toast.LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_actionbar_menu, menu);
        return true;
    }

    final void refreshView() {
        Log.d("SavePointActivity", "initView hasPayHistory? " + BillingManager.getInstance().isProUser());
        // Trial users count as pro on this screen.
        isPro = BillingManager.getInstance().isProUser() || TrialManager.getInstance().isTrialActive();
        if (isPro) {
            saveAsNewButton.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh, which means on each resume and on each
            // billing update.
            ruleAdapter = new PointConfigAdapter(this);
            listView.setAdapter(ruleAdapter);
            listView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
            refreshList();
            if (payButton != null) {
                payButton.setVisibility(View.GONE);
            }
        } else {
            saveAsNewButton.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The buy button appears only when the payment feature flag is on.
            if (payButton != null && FeatureFlags.payEnabled) {
                payButton.setVisibility(View.VISIBLE);
            }
        }
    }

    final void refreshList() {
        ruleAdapter.reloadConfigs();
    }

    private void bindViews() {
        saveButton = findViewById(R.id.bt_save);
        saveAsNewButton = findViewById(R.id.bt_save_as_new);
        reloadButton = findViewById(R.id.bt_reload);
        payButton = findViewById(R.id.button_pay);
        listView = findViewById(R.id.list);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all four buttons, choosing by view id; each branch logs a
                // select_content analytics event with its own item id, even when the save itself
                // was refused.
                Bundle params = new Bundle();
                switch (v.getId()) {
                    case R.id.bt_save:
                        saveAsNew = false;
                        Log.d("SavePointActivity", "bt_save");
                        ArrayList<SimulateAction> actions = SimulateActionManager.getActions();
                        ArrayList<SimulateActionData> dataList = new ArrayList<SimulateActionData>();
                        // A null or empty action list leaves dataList empty and ends in the
                        // set-point toast.
                        if (actions != null && actions.size() > 0) {
                            for (SimulateAction action: actions) {
                                dataList.add(action.toActionData());
                            }
                        }
                        if (actions != null && actions.size() > 0) {
                            if (isPro) {
                                // Pro users name the config in a dialog; other users overwrite the
                                // single free slot with no prompt.
                                showSaveDialog(dataList);
                            } else {
                                CustomConfigManager.getInstance().saveFreeConfig(dataList);
                            }
                        } else {
                            ToastUtil.showResource(SavePointActivity.this, R.string.save_fail_set_point, Toast.LENGTH_SHORT);
                        }
                        params.putString("item_id", "config_save");
                        params.putString("item_name", "config_save");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                    case R.id.bt_reload:
                        reloadConfig();
                        params.putString("item_id", "config_load_free");
                        params.putString("item_name", "config_load_free");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                    case R.id.button_pay:
                        billingManager.purchasePro(SavePointActivity.this);
                        params.putString("item_id", "config_save_buy");
                        params.putString("item_name", "config_save_buy");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                    case R.id.bt_save_as_new:
                        saveAsNew = true;
                        ArrayList<SimulateAction> actions1 = SimulateActionManager.getActions();
                        ArrayList<SimulateActionData> dataList1 = new ArrayList<SimulateActionData>();
                        if (actions1 != null && actions1.size() > 0) {
                            for (SimulateAction action: actions1) {
                                dataList1.add(action.toActionData());
                            }
                        }
                        // Checking dataList1 gives the same result as bt_save's check on actions,
                        // since the loop adds one entry per action.
                        if (dataList1 != null && dataList1.size() > 0) {
                            if (isPro) {
                                showSaveDialog(dataList1);
                            } else {
                                CustomConfigManager.getInstance().saveFreeConfig(dataList1);
                            }
                        } else {
                            ToastUtil.showResource(SavePointActivity.this, R.string.save_fail_set_point, Toast.LENGTH_SHORT);
                        }
                        params.putString("item_id", "config_save_as_new");
                        params.putString("item_name", "config_save_as_new");
                        App.getInstance().getAnalytics().logEvent("select_content", params);
                        break;
                }
            }
        };
        saveButton.setOnClickListener(listener);
        reloadButton.setOnClickListener(listener);
        saveAsNewButton.setOnClickListener(listener);
        payButton.setOnClickListener(listener);
    }

    private void showSaveDialog(final List<SimulateActionData> dataList) {
        final EditText text = new EditText(this);
        CustomActionConfig config = CustomConfigManager.getInstance().getCurrentConfig();
        // Saving as new, or having no named current config, prefills a default one past the list
        // size. For example, with 3 saved configs the field shows Rule 4; otherwise the current
        // name is offered for overwriting. ruleAdapter exists here because only the pro branch
        // opens this dialog.
        if (saveAsNew || config == null || TextUtils.isEmpty(config.getName())) {
            text.setText("Rule " + (ruleAdapter.getItemCount() + 1));
        } else {
            text.setText(config.getName());
        }
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setMessage(R.string.button_save_dialog_title)
                .setView(text)
                .setNegativeButton(R.string.button_save_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.button_save_dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whichever branch runs, refreshList at the end reloads the adapter so the saved
                // entry appears in the list.
                dialog.dismiss();
                if (saveAsNew) {
                    String val = text.getText().toString();
                    if (TextUtils.isEmpty(val)) {
                        val = "Rule " + (ruleAdapter.getItemCount() + 1);
                    }
                    // The stored copy returned here becomes the current config, so a later plain
                    // save updates this new entry.
                    CustomActionConfig savedConfig = CustomConfigManager.getInstance().saveAsNewConfig(val, dataList);
                    Log.d("SavePointActivity", "savedConfig " + (savedConfig == null));
                    if (savedConfig != null) {
                        CustomConfigManager.getInstance().setCurrentConfig(savedConfig);
                    }
                    // Cleared once the new entry exists, so the flag does not carry over into the
                    // next dialog.
                    saveAsNew = false;
                } else {
                    String val = text.getText().toString();
                    // A blank name falls back first to the current config's name, then to the Rule
                    // N default.
                    if (TextUtils.isEmpty(val)) {
                        CustomActionConfig currentConfig = CustomConfigManager.getInstance().getCurrentConfig();
                        if (currentConfig != null && !TextUtils.isEmpty(currentConfig.getName())) {
                            val = currentConfig.getName();
                        } else {
                            val = "Rule " + (ruleAdapter.getItemCount() + 1);
                        }
                    }
                    // Overwrites whatever CustomConfigManager holds as current; if nothing is set,
                    // it builds a fresh entity.
                    CustomConfigManager.getInstance().savePointsConfig(val, dataList);
                }
                refreshList();
            }
        }).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    final void reloadConfig() {
        List<SimulateActionData> actions = CustomConfigManager.getInstance().loadFreeConfig();
        Log.d("SavePointActivity", "bt_reload " + (actions != null));
        if (actions != null && actions.size() > 0) {
            // Copied into an ArrayList to match the parameter type of setActionData.
            ArrayList<SimulateActionData> list = new ArrayList<SimulateActionData>(actions);
            SimulateActionManager.setActionData(list);
            // The actions are placed in SimulateActionManager first; FloatingService is then
            // started with the load_free_config action extra.
            Intent intent = new Intent(getBaseContext(), FloatingService.class);
            intent.putExtra("action", "load_free_config");
            startService(intent);
        } else {
            ToastUtil.showResource(this, R.string.save_fail_no_config, Toast.LENGTH_SHORT);
        }
    }
}
