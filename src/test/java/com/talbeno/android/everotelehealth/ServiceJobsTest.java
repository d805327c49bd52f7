/*
 * Drives whole joins against a separate service process. Each test builds a fresh LoginActivity,
 * types a room and a name and presses the button. It then waits on the main looper for the outcome
 * (a started meeting, an alert or the update dialog) while checking what the service logged. One
 * process serves the whole class. Every test first restores the default settings and may change a
 * few keys, so no test relies on another's settings.
 */
package com.talbeno.android.everotelehealth;

import static com.talbeno.android.everotelehealth.TestSupport.serviceLog;
import static com.talbeno.android.everotelehealth.TestSupport.serviceSettings;
import static com.talbeno.android.everotelehealth.TestSupport.type;
import static com.talbeno.android.everotelehealth.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeno.android.everotelehealth.Model.AppVersionDetails;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Jobs 3, 4 and 6, through the service stand-in (stubs/service) run as its own process. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * The release package the service offers for download; a test writes known bytes here and
     * compares the downloaded copy against them.
     */
    private static final File PACKAGE = new File("target/telehealth-release.apk");

    @BeforeClass
    public static void startService() throws Exception {
        TestSupport.startService();
    }

    @AfterClass
    public static void stopService() throws Exception {
        TestSupport.stopService();
    }

    @Before
    public void grantCameraAndResetTheService() throws Exception {
        // Granting the camera up front keeps the permission request from interrupting the join.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Restores the default settings, undoing any keys an earlier test changed.
        serviceSettings();
    }

    /**
     * Holds the controller of the latest join so a test can drive that activity's lifecycle.
     */
    private ActivityController<LoginActivity> controller;

    private LoginActivity join(String room, String name) {
        // Each call builds a new activity, so alerts and started activities must be read from the
        // one it returns.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        type((EditText) activity.findViewById(R.id.editTextRoom), room);
        type((EditText) activity.findViewById(R.id.editTextName), name);
        activity.findViewById(R.id.login_Button).performClick();
        return activity;
    }

    private static Intent meeting(LoginActivity activity) {
        // The meeting starts only after the service answers off the main thread, hence the wait.
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(JitsiMeetActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String alert() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A missing or dismissed dialog yields an empty string, so a waitFor on equals keeps
        // polling until the expected message shows.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static Dialog updateDialog() {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog that holds txtMessage counts, which tells the update dialog
            // apart from plain alerts.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txtMessage) != null ? dialog : null;
        });
    }

    @Test
    public void joinsTheMeetingTheServiceGivesAndSendsTheAudit() {
        LoginActivity activity = join("123456789", "Ann");
        Intent meeting = meeting(activity);
        assertEquals("https://meet.videocare.example", meeting.getStringExtra("serverURL"));
        // The room is the one the service returns for this number, not the typed digits.
        assertEquals("https://meet.videocare.example/sunrise-family-room", meeting.getStringExtra("room"));
        // Finding the token in the service's JSON log shows that it came from the service
        // response.
        assertTrue(serviceLog.toString().contains("\"token\":\"" + meeting.getStringExtra("token") + "\""));
        assertEquals("Ann", meeting.getStringExtra("displayName"));
        // The subject is the room number as formatted on screen.
        assertEquals("123-456-789", meeting.getStringExtra("subject"));
        Bundle flags = meeting.getBundleExtra("flags");
        for (String flag : new String[]{"invite.enabled", "live-streaming.enabled", "security-options.enabled", "help.enabled"}) {
            // A default of true makes a missing flag fail as well as one left enabled.
            assertFalse(flags.getBoolean(flag, true));
        }

        // The audit call must have been sent with this call's audit token and answered 200 true.
        String audit = "CreateAuditFromToken {AuditToken=" + activity.videoDetails.getAuditToken() + "}\n  -> 200 true";
        waitFor(() -> serviceLog.toString().contains(audit));
        // After stop and restart, the activity's timer field must be null.
        controller.pause().stop().restart();
        assertNull(activity.videoLogTimer);
    }

    @Test
    public void alertsSayWhyNoMeetingOpens() {
        join("", "Ann");
        // Empty-field alerts are checked at once, with no wait for any request.
        assertEquals("Please enter Conference Room Number", alert());
        LoginActivity activity = join("123456789", "");
        assertEquals("Please enter your name", alert());
        join("111111111", "Ann");
        // An unknown room is reported by the service, so this alert arrives later and needs the
        // wait.
        waitFor(() -> alert().equals("Room 111111111 does not exist"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the no-network alert is expected at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        join("123456789", "Ann");
        assertEquals(activity.getString(R.string.no_network), alert());
    }

    @Test
    public void theFamilyAppFillsTheFieldsAndJoins() throws Exception {
        // Only a share that carries the family app's id in EXTRA_UID should fill the fields.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_UID, GlobalData.FAMILY_APP_ID)
                .putExtra("CONFERENCE_NUMBER", "123456789").putExtra("CLIENT_NAME", "Ann");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo share = packages.resolveActivity(send, 0);
        // The receiving activity is guarded by a signature-level permission, so only apps signed
        // with the same key can send this share.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, packages.getPermissionInfo(share.activityInfo.permission, 0).protectionLevel);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, send).setup().get();
        assertEquals("123-456-789", ((TextView) activity.findViewById(R.id.editTextRoom)).getText().toString());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.editTextName)).getText().toString());
        // A valid share also joins, so the meeting opens without a click.
        assertEquals("Ann", meeting(activity).getStringExtra("displayName"));

        send.putExtra(Intent.EXTRA_UID, "another-app");
        activity = Robolectric.buildActivity(LoginActivity.class, send).setup().get();
        // A different id leaves both fields empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.editTextRoom)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.editTextName)).getText().toString());
    }

    @Test
    public void aNewerReleaseOffersTheUpdateAndLaterJoins() throws Exception {
        // A newer release version makes the join show the update dialog with the release
        // description.
        serviceSettings("release.version", "2.0", "release.description", "A new visit screen");
        LoginActivity activity = join("123456789", "Ann");
        Dialog update = updateDialog();
        assertEquals("A new visit screen", ((TextView) update.findViewById(R.id.txtMessage)).getText().toString());
        // Declining the update continues to the meeting.
        update.findViewById(R.id.noButton_layout).performClick();
        meeting(activity);

        AppVersionDetails sameRelease = new AppVersionDetails();
        sameRelease.setVersionNumber("1.0");
        sameRelease.setAppUpdateLocation(LoginActivity.APP_UPDATE_SERVER_FLAG);
        // appUpdateDone reads the release from the extras under "mData". An equal version with the
        // server location goes straight to the meeting.
        activity.getAppUpdateExtras().put("mData", sameRelease);
        activity.appUpdateDone();
        meeting(activity);

        serviceSettings("release.version", "2.0", "release.mandatory", "true", "release.location", "STORE");
        activity = join("123456789", "Ann");
        update = updateDialog();
        // A mandatory release hides the decline button.
        assertEquals(View.GONE, update.findViewById(R.id.noButton_layout).getVisibility());
        update.findViewById(R.id.yesButton_layout).performClick();
        // Without storage permission, accepting only asks for it under REQUEST_STORAGE.
        assertEquals(LoginActivity.REQUEST_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.findViewById(R.id.yesButton_layout).performClick();
        // With the permission and the store location, accepting opens the store page for this
        // package and finishes the activity.
        assertEquals("market://details?id=com.talbeno.android.everotelehealth", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateNowDownloadsAndInstallsTheServicesPackage() throws Exception {
        byte[] apk = new byte[10000];
        // Seeded random bytes give a fixed, non-trivial package to compare against.
        new java.util.Random(1).nextBytes(apk);
        Files.write(PACKAGE.toPath(), apk);
        serviceSettings("release.version", "2.0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity activity = join("123456789", "Ann");
        // Allowing installs from unknown sources lets the download lead straight to the install
        // intent.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        updateDialog().findViewById(R.id.yesButton_layout).performClick();

        Intent install = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over through the app's content provider authority, not as a file
        // path.
        assertEquals("com.talbeno.android.everotelehealth.provider", install.getData().getAuthority());
        // The downloaded file in the app's external files directory must match the served bytes
        // exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getExternalFilesDir(null), "telehealth.apk").toPath()));

        // With the package gone, the download fails and the no-network alert is expected.
        Files.delete(PACKAGE.toPath());
        join("123456789", "Ann");
        updateDialog().findViewById(R.id.yesButton_layout).performClick();
        waitFor(() -> alert().equals(activity.getString(R.string.no_network)));

        // With unknown sources off, accepting shows an alert whose positive button opens the
        // security settings.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        LoginActivity unknownSourcesOff = join("123456789", "Ann");
        updateDialog().findViewById(R.id.yesButton_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(unknownSourcesOff).getNextStartedActivity().getAction());
    }
}
