/*
 * Starts the meeting-launcher activity with a VideoDetails extra. It checks that the Jitsi Meet
 * activity opens with the server URL, a room built from that URL and the room number, the call
 * token and the user's name.
 */
package com.talbeno.android.everotelehealth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talbeno.android.everotelehealth.Model.VideoDetails;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JitsimeetConnectActivityTest {

    @Test
    public void opensTheMeetingOfTheCallDetails() {
        VideoDetails call = new VideoDetails();
        call.setRoomNumber("123456789");
        call.setToken("call-token");
        call.setUserName("Ann");
        // The extra key must match the one the activity reads; the object travels as a Parcelable.
        Intent intent = new Intent().putExtra("VIDEO_CALL_DETAILS", call);
        JitsimeetConnectActivity activity = Robolectric.buildActivity(JitsimeetConnectActivity.class, intent).setup().get();

        Intent meeting = shadowOf(activity).getNextStartedActivity();
        assertEquals(JitsiMeetActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals("https://meet.videocare.example", meeting.getStringExtra("serverURL"));
        // The room extra is the server URL, a slash and the room number exactly as given, with no
        // hyphens; the domain field is left unset here.
        assertEquals("https://meet.videocare.example/123456789", meeting.getStringExtra("room"));
        assertEquals("call-token", meeting.getStringExtra("token"));
        assertEquals("Ann", meeting.getStringExtra("displayName"));
    }
}
