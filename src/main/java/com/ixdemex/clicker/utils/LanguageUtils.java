package com.ixdemex.clicker.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Locale;

/**
 * The language chosen on the customising screen. Index order as in text_language_options:
 * 0 follow the system, 1 English, 2 Simplified Chinese, 3 Spanish.
 */
public class LanguageUtils {

    private static final String TAG = "LanguageUtils";
    private static final String LANGUAGE_INDEX_KEY = "SP_KEY_LANGUAGE_INDEX";

    public static void saveLanguageIndex(Context context, int index) {
        PreferenceUtil.putInt(context, LANGUAGE_INDEX_KEY, index);
    }

    public static int getLanguageIndex(Context context) {
        return PreferenceUtil.getInt(context, LANGUAGE_INDEX_KEY, 0);
    }

    /**
     * True for a specific language; false for 0 (follow the system) or an unknown index.
     */
    public static boolean isLanguageSupported(Context context, int index) {
        return index >= 1 && index <= 3;
    }

    /**
     * The saved language's Locale, or the system default when the system is followed.
     */
    public static Locale getLocale(Context context) {
        switch (getLanguageIndex(context)) {
            case 1:
                return Locale.ENGLISH;
            case 2:
                return Locale.SIMPLIFIED_CHINESE;
            case 3:
                return new Locale("es");
            default:
                return Locale.getDefault();
        }
    }

    public static void restartActivity(Activity activity) {
        Log.d(TAG, "restartActivity " + activity.getClass().getSimpleName());
        activity.recreate();
    }
}
