/*
 * Caches customising settings in static fields backed by preferences through PreferenceUtil, with
 * -1 marking a field as not yet loaded. The index getters read their preference on first use,
 * defaulting to 1. The size getters compute pixels from the stored index through dimension arrays.
 * Setters update the cache and write the preference, and setting the panel size also recomputes
 * the padding. Language reads and writes go to LanguageUtils.
 */
package com.ixdemex.clicker.customising;

import android.content.res.TypedArray;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.utils.LanguageUtils;
import com.ixdemex.clicker.utils.PreferenceUtil;

public class CustomisingManager {

    private static String TAG = "CustomisingManager";

    public static String POINT_SELECT_INDEX_KEY = "SP_KEY_CUSTOMISING_POINT_SELECT_INDEX";
    public static String CONTROL_SELECT_INDEX_KEY = "SP_KEY_CUSTOMISING_CONTROL_SELECT_INDE";
    public static String POINT_SIZE_KEY = "SP_KEY_CUSTOMISING_POINT_SIZE";
    public static String CONTROL_SIZE_KEY = "SP_KEY_CUSTOMISING_CONTROL_SIZE";

    /**
     * Index getters treat values below 0 as not loaded, and size getters treat values of 0 or
     * below as not loaded.
     */
    private static int pointSelectIndex = -1;
    private static int controlSelectIndex = -1;
    private static int pointSize = -1;
    private static int controlPanelSize = -1;
    private static int controlPanelPaddingSize = -1;
    private static int languageIndex = -1;

    /**
     * Getter for click point select size index
     */
    public static int getPointSelectIndex() {
        if (pointSelectIndex < 0) {
            // A default of 1 selects the second entry when nothing has been stored.
            pointSelectIndex = PreferenceUtil.getInt(App.getInstance(), POINT_SELECT_INDEX_KEY, 1);
        }

        return pointSelectIndex;
    }

    /**
     * Setter for click point select size index
     */
    public static void setPointSelectIndex(int point_select_index) {
        pointSelectIndex = point_select_index;
        PreferenceUtil.putInt(App.getInstance(), POINT_SELECT_INDEX_KEY, point_select_index);
    }

    /**
     * Getter for control panel select index
     */
    public static int getControlSelectIndex() {
        if (controlSelectIndex < 0) {
            controlSelectIndex = PreferenceUtil.getInt(App.getInstance(), CONTROL_SELECT_INDEX_KEY, 1);
        }

        return controlSelectIndex;
    }

    /**
     * Setter for control panel select index
     */
    public static void setControlSelectIndex(int control_select_index) {
        controlSelectIndex = control_select_index;
        PreferenceUtil.putInt(App.getInstance(), CONTROL_SELECT_INDEX_KEY, control_select_index);
    }

    /**
     * Getter for click point view measured size
     */
    public static int getPointSize() {
        if (pointSize <= 0) {
            // The index is reread from preferences rather than taken from the cached field. For
            // example, with index 1 the second entry of dimen_click_point_sizes is resolved to
            // pixels and saved through setPointSize, so later calls return the cache.
            pointSelectIndex = PreferenceUtil.getInt(App.getInstance(), POINT_SELECT_INDEX_KEY, 1);

            TypedArray a = App.getInstance().getResources().obtainTypedArray(R.array.dimen_click_point_sizes);
            int size = a.length();
            int[] ids = new int[size];
            for (int i = 0; i < size; i++) {
                ids[i] = a.getResourceId(i, 0);
            }
            a.recycle();

            setPointSize(App.getInstance().getResources().getDimensionPixelSize(ids[pointSelectIndex]));
        }

        return pointSize;
    }

    /**
     * Getter for control panel measured size
     */
    public static int getControlPanelSize() {
        if (controlPanelSize <= 0) {
            // This is the same lazy computation as getPointSize. Going through setControlPanelSize
            // also recomputes the padding and writes the size preference.
            controlSelectIndex = PreferenceUtil.getInt(App.getInstance(), CONTROL_SELECT_INDEX_KEY, 1);

            TypedArray a = App.getInstance().getResources().obtainTypedArray(R.array.dimen_control_panel_sizes);
            int size = a.length();
            int[] ids = new int[size];
            for (int i = 0; i < size; i++) {
                ids[i] = a.getResourceId(i, 0);
            }
            a.recycle();

            setControlPanelSize(App.getInstance().getResources().getDimensionPixelSize(ids[controlSelectIndex]));
        }

        return controlPanelSize;
    }

    /**
     * Getter for control panel measured padding size
     */
    public static int getControlPanelPaddingSize() {
        if (controlPanelPaddingSize <= 0) {
            controlSelectIndex = PreferenceUtil.getInt(App.getInstance(), CONTROL_SELECT_INDEX_KEY, 1);

            TypedArray a = App.getInstance().getResources().obtainTypedArray(R.array.dimen_control_panel_padding_sizes);
            int size = a.length();
            int[] ids = new int[size];
            for (int i = 0; i < size; i++) {
                ids[i] = a.getResourceId(i, 0);
            }
            a.recycle();
            // The padding comes from dimen_control_panel_padding_sizes at the same index as the
            // panel size, so that array must line up with dimen_control_panel_sizes.
            controlPanelPaddingSize = App.getInstance().getResources().getDimensionPixelSize(ids[controlSelectIndex]);
        }

        return controlPanelPaddingSize;
    }

    /**
     * Setter for click point size
     */
    public static void setPointSize(int point_measured_size) {
        pointSize = point_measured_size;
        // The pixel size is stored under POINT_SIZE_KEY, but getPointSize derives the size from
        // the index and does not read this key.
        PreferenceUtil.putInt(App.getInstance(), POINT_SIZE_KEY, point_measured_size);
    }

    /**
     * Setter for control panel size
     */
    public static void setControlPanelSize(int panel_measured_size) {
        controlPanelSize = panel_measured_size;
        // Resetting to -1 forces the next line to recompute the padding, keeping it in step with
        // the new panel size.
        controlPanelPaddingSize = -1;
        getControlPanelPaddingSize();
        PreferenceUtil.putInt(App.getInstance(), CONTROL_SIZE_KEY, panel_measured_size);
    }

    /**
     * Setter for language index
     */
    public static void setLanguageIndex(int language_index) {
        // languageIndex is only assigned here, while getLanguage reads from LanguageUtils instead.
        languageIndex = language_index;
        LanguageUtils.saveLanguageIndex(App.getInstance(), language_index);
    }

    /**
     * Get current language option
     */
    public static int getLanguage() {
        return LanguageUtils.getLanguageIndex(App.getInstance());
    }
}
