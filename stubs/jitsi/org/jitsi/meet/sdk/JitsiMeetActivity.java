// Stand-in for the Jitsi Meet SDK's meeting screen, a video client and renderer that no registry here
// serves (see README). It holds no meeting: it shows the room it was started for, and its Intent carries
// the options (serverURL, room, token, displayName, subject, and the feature flags under "flags").
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class JitsiMeetActivity extends Activity {

    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        Intent intent = new Intent(context, JitsiMeetActivity.class);
        intent.putExtras(options.extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView room = new TextView(this);
        room.setText(getIntent().getStringExtra("room"));
        setContentView(room);
    }
}
