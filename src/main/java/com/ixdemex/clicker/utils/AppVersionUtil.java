package com.ixdemex.clicker.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixdemex.clicker.diagnostics.CrashHandler;

public class AppVersionUtil {

    /**
     * The app's versionCode, or 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CrashHandler.logException(e);
            return 0;
        }
    }
}
