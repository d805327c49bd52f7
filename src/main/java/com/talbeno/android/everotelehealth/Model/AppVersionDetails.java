/*
 * Holds one release's details as returned for an update check: its version string, where the
 * update is fetched from, the text shown to the user, a local server path and whether the update
 * is mandatory. It only stores values; comparing versions and acting on them is left to its
 * callers.
 */
package com.talbeno.android.everotelehealth.Model;

public class AppVersionDetails {
    private String versionNumber;
    private String appUpdateLocation;
    private String description;
    private String localServerPath;
    /**
     * Boxed, so it is null until set, and unboxing a null here throws a NullPointerException.
     */
    private Boolean mandatory;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getAppUpdateLocation() {
        return appUpdateLocation;
    }

    public void setAppUpdateLocation(String appUpdateLocation) {
        this.appUpdateLocation = appUpdateLocation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocalServerPath() {
        return localServerPath;
    }

    public void setLocalServerPath(String localServerPath) {
        this.localServerPath = localServerPath;
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }
}
