/*
 * Turns a picked file's Uri into a local filesystem path. A file Uri gives its path directly. A
 * content Uri first asks its provider for the _data column, and if that yields nothing the bytes
 * are streamed into a new file in the cache dir. getPath is the public entry; getDataColumn turns
 * any query error into null, so getPath falls through to copying instead of failing.
 */
package com.ixdemex.clicker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * A file path for a file: or content: Uri. A content Uri whose provider has no _data column is
     * copied into the cache dir and that copy's path is returned. Other schemes give null.
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = getDataColumn(context, uri);
            if (path != null) {
                return path;
            }
            return copyToCache(context, uri);
        }
        return null;
    }

    /**
     * Reads only the first row. Gives null when the cursor is null or empty, when the column is
     * absent, or when the query throws.
     */
    private static String getDataColumn(Context context, Uri uri) {
        String column = "_data";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers without a _data column may refuse the projection.
            Log.d(TAG, "no _data column for " + uri + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream may return null; turning that into an IOException gives getPath's caller
        // a single failure path.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        // The millisecond timestamp makes a fresh name for each import, so an earlier copy is not
        // overwritten by the next.
        File file = new File(context.getCacheDir(), "import_" + System.currentTimeMillis() + ".txt");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        Log.d(TAG, "copied " + uri + " to " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }
}
