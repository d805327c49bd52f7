/*
 * Callbacks a view implements to follow a task's start, stop with a JSON status, completion, abort
 * and logout, and to supply extras.
 */
package com.talbeno.android.everotelehealth.ViewDelegates;

import java.util.HashMap;

public interface CommonViewDelegates {
    void activityStarted();

    void activityStopped(String jsonStatus);

    void activityDone();

    void activityAborted(String message);

    void activityLogout();

    void activityCompleted();

    HashMap<String, Object> getExtra();
}
