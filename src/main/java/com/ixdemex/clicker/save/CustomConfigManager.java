/*
 * Eagerly created singleton that turns lists of SimulateActionData into JSON with Gson and stores
 * them together with the global timing settings read from App. The free slot is stored twice: once
 * as a preference string that loadFreeConfig reads back and migrates, and once as a
 * CustomActionConfig flagged free and saved through ConfigDao. Named configs also go through
 * ConfigDao. They either update the remembered current config or insert a new row and read it back
 * by id. currentConfig is shared state the caller sets, so later plain saves overwrite that entry.
 */
package com.ixdemex.clicker.save;

import android.util.Log;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.accesibility.action.SimulateActionData;
import com.ixdemex.clicker.save.entity.ConfigDao;
import com.ixdemex.clicker.save.entity.CustomActionConfig;
import com.ixdemex.clicker.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CustomConfigManager {

    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static CustomConfigManager instance = new CustomConfigManager();

    public static CustomConfigManager getInstance() {
        return instance;
    }

    /**
     * The entry the next savePointsConfig overwrites; while it is null, that save builds a fresh
     * entity before calling update.
     */
    private CustomActionConfig currentConfig = null;

    private boolean saveAsNew = false;

    public void setSaveAsNew(boolean saveAsNew) {
        this.saveAsNew = saveAsNew;
    }

    private CustomConfigManager() {
    }

    public CustomActionConfig getCurrentConfig() {
        return currentConfig;
    }

    public void setCurrentConfig(CustomActionConfig currentConfig) {
        this.currentConfig = currentConfig;
    }

    public void saveFreeConfig(List<SimulateActionData> dataList) {
        Gson gson = new Gson();
        String json = gson.toJson(dataList);
        Log.d("CustomConfigManager", "saveFreePointsConfig " + json);
        // loadFreeConfig reads this preference copy; the database row saved below is a separate
        // record of the same JSON.
        PreferenceUtil.putString(App.getInstance(), "config_free_actions", json);

        CustomActionConfig freeConfig = new CustomActionConfig();
        freeConfig.setName("Free");
        freeConfig.setConfig(json);
        // The timing fields are snapshots of App's static settings at the moment of saving.
        freeConfig.setActiveTimes(App.activeTimes);
        freeConfig.setInterval(App.interval);
        freeConfig.setTouchDuration(App.touchDuration);
        freeConfig.setSwipeDuration(App.swipeDuration);
        freeConfig.setIsFree(true);
        ConfigDao.getInstance(App.getInstance()).save(freeConfig);
    }

    public List<SimulateActionData> loadFreeConfig() {
        Gson gson = new Gson();
        List<SimulateActionData> list = null;
        // If parsing throws, list stays null; if only migration throws, the parsed but unmigrated
        // list is returned. Callers such as reloadConfig check both null and emptiness.
        try {
            String json = PreferenceUtil.getString(App.getInstance(), "config_free_actions");
            list = gson.fromJson(json,
                    new TypeToken<List<SimulateActionData>>(){}.getType());
            list = ActionDataMigrator.migrateActions(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void savePointsConfig(String name, List<SimulateActionData> dataList) {
        Gson gson = new Gson();
        String json = gson.toJson(dataList);
        Log.d("CustomConfigManager", "savePointsConfig " + json);

        // Uses the singleton's current config, not a parameter, and changes it in place, so the
        // shared instance holds the new name and JSON as well.
        CustomActionConfig currentConfig = CustomConfigManager.getInstance().getCurrentConfig();
        if (currentConfig == null) {
            currentConfig = new CustomActionConfig();
        }

        currentConfig.setName(name);
        currentConfig.setConfig(json);
        currentConfig.setActiveTimes(App.activeTimes);
        currentConfig.setInterval(App.interval);
        currentConfig.setTouchDuration(App.touchDuration);
        currentConfig.setSwipeDuration(App.swipeDuration);
        ConfigDao.getInstance(App.getInstance()).update(currentConfig);
    }

    public CustomActionConfig saveAsNewConfig(String name, List<SimulateActionData> dataList) {
        Gson gson = new Gson();
        String json = gson.toJson(dataList);
        Log.d("CustomConfigManager", "savePointsConfig " + json);

        CustomActionConfig currentConfig = new CustomActionConfig();

        currentConfig.setName(name);
        currentConfig.setConfig(json);
        currentConfig.setActiveTimes(App.activeTimes);
        currentConfig.setInterval(App.interval);
        currentConfig.setTouchDuration(App.touchDuration);
        currentConfig.setSwipeDuration(App.swipeDuration);
        // insert returns the new row id, which is then used to read the stored entity back.
        long id = ConfigDao.getInstance(App.getInstance()).insert(currentConfig);

        Log.d("CustomConfigManager", "saveActionsConfigAsNew id = " + id);

        // For example, if insert returns 7, the entity stored under id 7 is returned;
        // SavePointActivity then makes it the current config.
        return ConfigDao.getInstance(App.getInstance()).findById(id);
    }
}
