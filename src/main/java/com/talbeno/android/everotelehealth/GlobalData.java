/*
 * Application subclass that holds one mutable static string shared across the app.
 */
package com.talbeno.android.everotelehealth;

import android.app.Application;

public class GlobalData extends Application {
    public static String FAMILY_APP_ID ="YOUR_FAMILY_APP_ID";
}
