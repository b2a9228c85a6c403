package com.ixdemex.clicker.save.entity;

import java.util.List;

/**
 * The content of an export file, written and read by ExportUtils with Gson.
 */
public class ExportData {
    private List<CustomActionConfig> configList;
    private int appVersion;

    public List<CustomActionConfig> getConfigList() {
        return configList;
    }

    public void setConfigList(List<CustomActionConfig> configList) {
        this.configList = configList;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }
}
