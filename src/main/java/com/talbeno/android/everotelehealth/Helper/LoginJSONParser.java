/*
 * Copies named fields from service JSON replies into model objects through their setters. Both
 * methods always return a model: fields set before the first missing or mistyped key keep their
 * values, and the rest keep the model's defaults.
 */
package com.talbeno.android.everotelehealth.Helper;

import com.talbeno.android.everotelehealth.Model.AppVersionDetails;
import com.talbeno.android.everotelehealth.Model.VideoDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJSONParser {

    /**
     * This catches every Exception, so a reply without, say, "description" still yields an object
     * with the version number and location already filled in.
     */
    public AppVersionDetails getAppUpdateDetails(JSONObject appUpdateJsonObject) {
        AppVersionDetails appVersionDetails = new AppVersionDetails();
        try {
            appVersionDetails.setVersionNumber(appUpdateJsonObject.getString("versionNumber"));
            appVersionDetails.setAppUpdateLocation(appUpdateJsonObject.getString("appUpdateLocation"));
            appVersionDetails.setDescription(appUpdateJsonObject.getString("description"));
            appVersionDetails.setLocalServerPath(appUpdateJsonObject.getString("localServerPath"));
            // The value must be a JSON boolean or the string "true" or "false", otherwise the
            // field keeps its default.
            appVersionDetails.setMandatory(appUpdateJsonObject.getBoolean("mandatoryUpdate"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionDetails;
    }

    public VideoDetails getVideoParse(JSONObject details) {
        VideoDetails videoDetails = new VideoDetails();
        try {
            // Parses a copy from the object's string form, so reading does not touch the caller's
            // object. Only JSONException is caught here.
            JSONObject jsonObject = new JSONObject(details.toString());
            videoDetails.setToken(jsonObject.getString("token"));
            videoDetails.setDomain(jsonObject.getString("tokenDomain"));
            videoDetails.setRoomNumber(jsonObject.getString("roomNumber"));
            videoDetails.setRoomNumberReadable(jsonObject.getString("roomNumberReadable"));
            videoDetails.setAgencyCode(jsonObject.getString("agencyCode"));
            videoDetails.setAgencyRoom(jsonObject.getString("agencyRoom"));
            videoDetails.setAuditToken(jsonObject.getString("auditToken"));
            videoDetails.setNameSpacedAgencyRoom(jsonObject.getString("namespacedAgencyRoom"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoDetails;
    }
}
