/*
 * Checks the splash screen. Its background follows the orientation, and LoginActivity starts after
 * three seconds as the splash finishes. Nothing starts if the user leaves first. An instance
 * brought back to the front finishes before showing anything.
 */
package com.talbeno.android.everotelehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private int background(SplashActivity activity) {
        // Compares backgrounds by the drawable resource they were created from.
        return shadowOf(activity.findViewById(R.id.splashscreenRelativeLayout).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsTheSplashByOrientationThenOpensLoginAfterThreeSeconds() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        assertEquals(R.drawable.splash_screen, background(activity));

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change must swap in the landscape drawable.
        controller.configurationChange(landscape);
        assertEquals(R.drawable.splashscreenlan, background(activity));

        // Nothing has started at 2.9 seconds, and the last 100 ms crosses the delay, which pins it
        // between 2.9 and 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheSplashOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        // After back and destroy, the pending start must not fire once its three seconds pass.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void anInstanceBroughtToTheFrontFinishesAtOnce() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a launch that reused an existing task.
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        // No layout has been set, so the root view cannot be found.
        assertEquals(null, activity.findViewById(R.id.splashscreenRelativeLayout));
    }
}
