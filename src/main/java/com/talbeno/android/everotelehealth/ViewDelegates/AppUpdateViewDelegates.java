/*
 * Callbacks a view implements to follow an app update: started, done, failed with a message, plus
 * an extras map.
 */
package com.talbeno.android.everotelehealth.ViewDelegates;

import java.util.HashMap;

public interface AppUpdateViewDelegates {
    void appUpdateStarted();

    void appUpdateDone();

    void appUpdateError(String message);

    HashMap<String, Object> getAppUpdateExtras();
}
