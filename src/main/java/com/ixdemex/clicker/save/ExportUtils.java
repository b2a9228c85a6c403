/*
 * Exports saved configurations as a JSON text file in an app folder on external storage, imports
 * them back, and offers to share the exported file. Export wraps the configurations and the app
 * version code in an ExportData object, serialises it with Gson and overwrites the target file.
 * Import reads the whole file and parses the same ExportData shape back. After a successful
 * export, the success dialog can pass the file to other apps through a FileProvider content URI.
 */
package com.ixdemex.clicker.save;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.ixdemex.clicker.R;
import com.ixdemex.clicker.diagnostics.CrashHandler;
import com.ixdemex.clicker.save.entity.CustomActionConfig;
import com.ixdemex.clicker.save.entity.ExportData;
import com.ixdemex.clicker.utils.AppVersionUtil;
import com.ixdemex.clicker.utils.DateFormatUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExportUtils {
    private static String logTag = "ExportUtils";
    private static String appFolderName = "AutoClicker";

    public static boolean ensureDirectory(String dirPath) {
        File desDir = new File(dirPath);
        // mkdir creates only the last folder, so the parent directory must already exist.
        return desDir.exists() || desDir.mkdir();
    }

    public static String getAppDirectoryPath() {
        String sdcardPath = android.os.Environment.getExternalStorageDirectory().getPath();
        return sdcardPath + File.separator + appFolderName + File.separator;
    }

    /**
     * A single configuration is exported under its own name. A null config writes nothing and
     * returns null.
     */
    public static File exportConfig(Context context, CustomActionConfig config) {
        List<CustomActionConfig> configList = new ArrayList<>();
        File file = null;
        if (config != null) {
            configList.add(config);
            file = writeExportFile(config.getName(), context, configList);
        }
        return file;
    }

    /**
     * Multiple configurations get the timestamped default file name.
     */
    public static File exportConfigs(Context context, List<CustomActionConfig> configList) {
        return writeExportFile(null, context, configList);
    }

    public static File writeExportFile(String fileName, Context context, List<CustomActionConfig> configList) {
        // The default name has the form AutoClicker-yyyy-MM-dd-<current millis>.txt, so repeated
        // exports on the same day still get distinct files.
        String defaultFileName = "AutoClicker" + "-" + DateFormatUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd") + "-" + System.currentTimeMillis() + ".txt";
        // A named export writes to name.txt. Because the writer below is opened with append false,
        // exporting the same name again replaces the earlier file.
        if (!TextUtils.isEmpty(fileName)) {
            defaultFileName = fileName + ".txt";
        }
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Stays null when the folder cannot be created or the file cannot be written, which
        // callers treat as a failed export.
        File file = null;
        Log.d(logTag, "sdcardPath" + sdcardPath);
        if (ensureDirectory(sdcardPath + File.separator + appFolderName + File.separator)) {
            FileWriter fw = null;
            BufferedWriter bw = null;
            Gson gson = new Gson();
            ExportData exportData = new ExportData();
            exportData.setConfigList(configList);
            int versionCode = AppVersionUtil.getVersionCode(context);
            exportData.setAppVersion(versionCode);
            String content = gson.toJson(exportData);
            Log.d(logTag, "content = " + content);
            try {
                // An IOException below, while writing or closing, sets file back to null, so a
                // failed write is reported as a failed export.
                file = new File(sdcardPath + File.separator + appFolderName + File.separator + defaultFileName);
                fw = new FileWriter(file, false);
                bw = new BufferedWriter(fw);
                bw.write(content);
                bw.newLine();
                Log.d(logTag, "完成");
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            } finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                    if (fw != null) {
                        fw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
        }
        return file;
    }

    /**
     * Exceptions from reading or parsing are logged, and the list built so far is returned.
     * Callers therefore get an empty list instead of an exception when the file is missing, empty
     * or unparsable.
     */
    public static List<CustomActionConfig> importConfigs(File file) {
        List<CustomActionConfig> configList = new ArrayList<>();
        try {
            String content = readFileText(file);
            if (!TextUtils.isEmpty(content)) {
                Gson gson = new Gson();
                ExportData exportData = gson.fromJson(content, ExportData.class);
                configList.addAll(exportData.getConfigList());
            }
        } catch (Exception e) {
            CrashHandler.logException(e);
        }
        return configList;
    }

    /**
     * Returns null only when the file is null or not a regular file. An empty file gives an empty
     * string, and a read error returns whatever text was gathered before it.
     */
    public static String readFileText(File file) {
        String content = null;
        if (file != null && file.isFile()) {
            Log.d(logTag, "readFile " + file.getAbsolutePath());
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();
            try {
                br = new BufferedReader(new FileReader(file));
                String lineContent = null;
                while ((lineContent = br.readLine()) != null) {
                    // readLine strips line endings, so each line is re-joined with a leading
                    // newline. The text therefore starts with a newline, which Gson skips as
                    // whitespace.
                    sb.append("\n" + lineContent);
                    Log.d(logTag, lineContent);
                }
                br.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            content = sb.toString();
        }
        return content;
    }

    public static void showExportSuccessDialog(final Activity activity, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom).setTitle(R.string.export_save_success);
        // The message shows the path relative to the external storage root, the same folder
        // writeExportFile writes into.
        builder.setMessage(activity.getString(R.string.export_save_to) + appFolderName + File.separator + file.getName());
        builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.export_share, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareFile(activity, file);
            }
        });
        try {
            builder.create().show();
        } catch (Exception e) {
            CrashHandler.logException(e);
        }
    }

    private static void shareFile(Activity activity, File file) {
        if (activity != null && file != null) {
            try {
                // The authority is the package name plus .fileprovider and must match a
                // FileProvider registered for the app, otherwise getUriForFile throws. That
                // failure, or a missing share target, is logged rather than crashing.
                Uri contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", file);
                Intent share = new Intent(Intent.ACTION_SEND);
                // Any MIME type is declared, so the chooser lists every app that accepts a sent
                // stream, and the read grant lets the receiver open the content URI.
                share.setType("*/*");
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.export_share)));
            } catch (Exception e) {
                CrashHandler.logException(e);
            }
        }
    }
}
