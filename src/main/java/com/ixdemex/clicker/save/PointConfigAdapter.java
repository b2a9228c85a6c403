/*
 * Backs the saved-configuration list, where each row shows a configuration name with load, delete
 * and export buttons. The rows come from ConfigDao through reloadConfigs and are re-read after
 * every delete. Loading a row applies its timing settings to App and to preferences, parses and
 * migrates its action JSON, hands the actions to SimulateActionManager, starts FloatingService and
 * marks the configuration as current. Exporting goes through ExportUtils and only works when the
 * host is a SavePointActivity that holds storage permission.
 */
package com.ixdemex.clicker.save;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.FloatingService;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.accesibility.SimulateActionManager;
import com.ixdemex.clicker.accesibility.action.SimulateActionData;
import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.swipe.SwipeCombData;
import com.ixdemex.clicker.diagnostics.CrashHandler;
import com.ixdemex.clicker.save.entity.CustomActionConfig;
import com.ixdemex.clicker.save.entity.ConfigDao;
import com.ixdemex.clicker.utils.PreferenceUtil;
import com.ixdemex.clicker.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PointConfigAdapter extends RecyclerView.Adapter {
    private String logTag = "PointConfigAdapter";
    private boolean enabled = true;
    /**
     * Stays null until reloadConfigs runs; until then getItemCount reports no rows.
     */
    List<CustomActionConfig> configs;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ConfigViewHolder) holder, position);
    }

    public PointConfigAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<CustomActionConfig> getConfigs() {
        return configs;
    }

    /**
     * Replaces the whole list and redraws every row, so positions always reflect the DAO's current
     * contents.
     */
    public void reloadConfigs() {
        this.configs = ConfigDao.getInstance(App.getContext()).getAllConfigs();
        notifyDataSetChanged();
    }

    /**
     * Every row uses the same layout, so the type is always 0.
     */
    @Override
    public int getItemViewType(int position) {
        Log.d(logTag, "getItemViewType " + position);
        getItemCount();
        return 0;
    }

    public ConfigViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.save_config_list_item, parent, false);
        return new ConfigViewHolder(view, viewType);
    }

    /**
     * One listener per bound row handles all three buttons by view id and captures this row's
     * config, so a click acts on the configuration that was shown at bind time.
     */
    public void bindItem(final ConfigViewHolder holder, final int position) {
        final CustomActionConfig config = configs.get(position);
        holder.nameText.setText(config.getName());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_del:
                        Log.d(logTag, "bt_load del");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom).setTitle(R.string.button_config_del);
                        builder.setMessage(R.string.dialog_delete_confirm);
                        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is deleted only after confirmation, then the list is
                                // re-read from the DAO instead of being adjusted locally.
                                ConfigDao.getInstance(App.getContext()).deleteConfig(config);
                                reloadConfigs();
                            }
                        });
                        builder.create().show();
                        break;
                    case R.id.bt_export:
                        Log.d(logTag, "bt_export click");
                        // Export does nothing when the host is not a SavePointActivity.
                        if (activity instanceof SavePointActivity) {
                            SavePointActivity savePointActivity = (SavePointActivity) activity;
                            if (savePointActivity.storagePermissionGranted) {
                                File outputFile = ExportUtils.exportConfig(activity, config);
                                if (outputFile != null) {
                                    ExportUtils.showExportSuccessDialog(activity, outputFile);
                                } else {
                                    ToastUtil.showResource(activity, R.string.save_fail, Toast.LENGTH_SHORT);
                                }
                            } else {
                                // Without permission the export is not carried out on this click;
                                // the user has to press export again once permission is granted.
                                savePointActivity.requestStoragePermission(true);
                            }
                        }
                        break;
                    case R.id.bt_load:
                        Log.d(logTag, "bt_load click");
                        loadConfig(config);
                        break;
                }
            }
        };

        holder.loadButton.setOnClickListener(listener);
        holder.deleteButton.setOnClickListener(listener);
        holder.exportButton.setOnClickListener(listener);
    }

    private void loadConfig(CustomActionConfig config) {
        Gson gson = new Gson();
        String configJson = config.getConfig();
        List<SimulateActionData> list = null;
        try {
            // The timing values are applied and persisted before the JSON is parsed. They
            // therefore take effect even when parsing fails and the load is reported as failed.
            App.activeTimes = config.getActiveTimes();
            App.interval = config.getInterval();
            App.touchDuration = config.getTouchDuration();
            App.swipeDuration = config.getSwipeDuration();
            PreferenceUtil.putInt(App.getContext(), "interval", App.interval);
            PreferenceUtil.putInt(App.getContext(), "activeTimes", App.activeTimes);
            PreferenceUtil.putInt(App.getContext(), "touchDuration", App.touchDuration);
            PreferenceUtil.putInt(App.getContext(), "swipe_duration", App.swipeDuration);
            // random_distance is not read from the config; the value already held in App is
            // written back.
            PreferenceUtil.putInt(App.getContext(), "random_distance", App.randomDistance);
            Type type = new TypeToken<List<SimulateActionData>>() {
            }.getType();
            list = gson.fromJson(configJson, type);
            list = ActionDataMigrator.migrateActions(list);
            //将Point和SwipeCombData中的延时、时长和次数移到动作本身
            if (list != null && list.size() > 0) {
                for (SimulateActionData action : list) {
                    // Older data kept delay, duration and count on the point or swipe, and this
                    // copies them onto the action and zeroes the inner copy. For example, a point
                    // with delay 500, duration 0 and count 3 yields action delay 500 and count 3,
                    // with the point's delay and count set to 0. A count of 1 or less is not
                    // moved.
                    switch (action.getType()) {
                        case 0:
                            Point point = action.getPoint();

                            if (point.delay > 0) {
                                action.delay = point.delay;
                                point.delay = 0;
                            }
                            if (point.duration > 0) {
                                action.duration = point.duration;
                                point.duration = 0;
                            }
                            if (point.count > 1) {
                                action.count = point.count;
                                point.count = 0;
                            }
                            break;
                        case 1:
                            SwipeCombData swipeComb = action.getSwipeComb();
                            if (swipeComb.delay > 0) {
                                action.delay = swipeComb.delay;
                                swipeComb.delay = 0;
                            }
                            if (swipeComb.duration > 0) {
                                action.duration = swipeComb.duration;
                                swipeComb.duration = 0;
                            }
                            if (swipeComb.count > 1) {
                                action.count = swipeComb.count;
                                swipeComb.count = 0;
                            }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(logTag, "bt_reload " + (list != null));
        if (list != null && list.size() > 0) {
            // The manager receives its own ArrayList copy of the parsed actions.
            SimulateActionManager.setActionData(new ArrayList<SimulateActionData>(list));
            Intent intent = new Intent(activity, FloatingService.class);
            // The service is told to reload actions, and only after that is this configuration
            // recorded as current.
            intent.putExtra("action", "load_free_config");
            activity.startService(intent);
            CustomConfigManager.getInstance().setCurrentConfig(config);
        } else {
            try {
                // The toast is guarded because the activity may no longer be able to show it.
                ToastUtil.showResource(activity, R.string.save_fail_load_fail, Toast.LENGTH_SHORT);
            } catch (Exception e) {
                CrashHandler.logException(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return configs == null ? 0 : configs.size();
    }

    /**
     * viewType comes from createHolder and is always 0.
     */
    class ConfigViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        View rootView;
        TextView nameText;
        Button loadButton;
        Button deleteButton;
        ImageButton exportButton;

        public ConfigViewHolder(View itemView, int viewType) {
            super(itemView);
            this.rootView = itemView;
            nameText = itemView.findViewById(R.id.tv_name);
            loadButton = itemView.findViewById(R.id.bt_load);
            deleteButton = itemView.findViewById(R.id.bt_del);
            exportButton = itemView.findViewById(R.id.bt_export);
            this.viewType = viewType;
        }
    }

    /**
     * The host activity is used for dialogs, toasts, export and starting the service.
     */
    Activity activity;
    Handler handler = new Handler();
}
