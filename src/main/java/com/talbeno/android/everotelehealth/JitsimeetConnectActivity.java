/*
 * Reads a VideoDetails parcelable from the launching intent under "VIDEO_CALL_DETAILS" and
 * immediately starts a Jitsi Meet conference with it. It uses a fixed server, the room number and
 * token from the details, and the user name as the display name. Nothing is launched if the intent
 * has no extras or the details are absent.
 */
package com.talbeno.android.everotelehealth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talbeno.android.everotelehealth.Model.VideoDetails;

import java.net.MalformedURLException;
import java.net.URL;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;

public class JitsimeetConnectActivity extends AppCompatActivity {
    public VideoDetails videoDetails;

    /**
     * Maps both null and the literal text "null" (any case) to an empty string; for example,
     * "NULL" gives "" and "42" stays "42".
     */
    private String checkNull(String value) {
        if (value == null || value.equalsIgnoreCase("null")) {
            return "";
        } else {
            return value;
        }
    }

    public void onConnectClicked(VideoDetails videoCallDetails) {
        if (videoCallDetails != null) {
            String roomNumber = checkNull(videoCallDetails.getRoomNumber());
            String serverUrl = "https://meet.videocare.example";
            String token = checkNull(videoCallDetails.getToken());
            try {
                JitsiMeetUserInfo jitsiMeetUserInfo = new JitsiMeetUserInfo();
                // The user name does not go through checkNull, so a null name is passed as is.
                jitsiMeetUserInfo.setDisplayName(videoCallDetails.getUserName());
                // The room is set to the full server URL, a slash and the room number, so an empty
                // room number leaves a value ending in a slash.
                JitsiMeetConferenceOptions jitsiMeetConferenceOptions = new JitsiMeetConferenceOptions.Builder().setServerURL(new URL(serverUrl)).setRoom(serverUrl + "/" + roomNumber).setToken(token).setUserInfo(jitsiMeetUserInfo).build();
                JitsiMeetActivity.launch(this, jitsiMeetConferenceOptions);
            } catch (MalformedURLException malformedURLException) {
                malformedURLException.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getParcelableExtra returns null when the key is missing, and onConnectClicked then does
        // nothing.
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            this.videoDetails = this.getIntent().getParcelableExtra("VIDEO_CALL_DETAILS");
            onConnectClicked(videoDetails);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
}
