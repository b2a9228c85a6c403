package com.ixdemex.clicker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ixdemex.clicker.utils.LanguageUtils;

/**
 * Base of every screen: applies the language chosen on the customising screen and holds the
 * storage permission state.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    public String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public int storageRequestCode = 1001;
    public boolean storagePermissionGranted = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Index 0 follows the system, so the context is left as the system made it.
        if (LanguageUtils.getLanguageIndex(newBase) != 0) {
            Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
            configuration.setLocale(LanguageUtils.getLocale(newBase));
            newBase = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(newBase);
    }

    /**
     * Returns whether WRITE_EXTERNAL_STORAGE is granted; with isTriggerMode the system is asked
     * for it when it is missing.
     */
    public boolean requestStoragePermission(boolean isTriggerMode) {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (isTriggerMode) {
                ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode);
            }
        } else {
            storagePermissionGranted = true;
        }
        return storagePermissionGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storageRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            storagePermissionGranted = true;
        }
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " granted " + storagePermissionGranted);
    }
}
