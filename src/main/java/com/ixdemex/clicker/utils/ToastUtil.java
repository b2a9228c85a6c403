/*
 * Shows a Toast from a string resource or from literal text; duration goes straight to
 * Toast.makeText, e.g. Toast.LENGTH_SHORT.
 */
package com.ixdemex.clicker.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showResource(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showText(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
