/*
 * Static feature switches that the main screen reads while building its views.
 */
package com.ixdemex.clicker;

public class FeatureFlags {
    public static boolean crossAppSupported = true;
    public static boolean clickPointEditEnabled = true;
    public static boolean adsEnabled = true;
    public static boolean payEnabled = true;
}
