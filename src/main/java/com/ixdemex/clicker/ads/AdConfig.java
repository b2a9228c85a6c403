/*
 * Holds one static app id string; the body of init is empty.
 */
package com.ixdemex.clicker.ads;

public class AdConfig {

    private static String appId = "YOUR_FYBER_APP_ID";


    public static void init() {

    }

}
