// Stand-in for the Jitsi Meet SDK's user info, which no registry here serves (see README).
package org.jitsi.meet.sdk;

public class JitsiMeetUserInfo {
    String displayName;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
