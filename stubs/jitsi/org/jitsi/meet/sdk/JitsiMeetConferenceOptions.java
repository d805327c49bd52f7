// Stand-in for the Jitsi Meet SDK's conference options, which no registry here serves (see README).
// The builder keeps what it is given in a Bundle that JitsiMeetActivity.launch hands on as Intent extras.
package org.jitsi.meet.sdk;

import android.os.Bundle;

import java.net.URL;

public class JitsiMeetConferenceOptions {
    final Bundle extras;

    JitsiMeetConferenceOptions(Bundle extras) {
        this.extras = extras;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();
        private final Bundle flags = new Bundle();

        public Builder setServerURL(URL serverURL) {
            extras.putString("serverURL", serverURL.toString());
            return this;
        }

        public Builder setRoom(String room) {
            extras.putString("room", room);
            return this;
        }

        public Builder setToken(String token) {
            extras.putString("token", token);
            return this;
        }

        public Builder setSubject(String subject) {
            extras.putString("subject", subject);
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            extras.putString("displayName", userInfo.displayName);
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            flags.putBoolean(flag, value);
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            Bundle options = new Bundle(extras);
            options.putBundle("flags", new Bundle(flags));
            return new JitsiMeetConferenceOptions(options);
        }
    }
}
