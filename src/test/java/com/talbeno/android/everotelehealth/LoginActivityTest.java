/*
 * Exercises the login screen on its own. It checks the version label and how typed room numbers
 * and names are filtered and formatted. It checks opening from a meeting link, both at launch and
 * while already running, and the path from a refused camera permission to the app's settings page.
 */
package com.talbeno.android.everotelehealth;

import static com.talbeno.android.everotelehealth.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Selection;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void showsTheVersionAndFormatsTheTypedFields() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.login_versionTextView)).getText().toString());

        EditText room = activity.findViewById(R.id.editTextRoom);
        // Characters go in one at a time, so '#' and '@' are dropped and hyphens appear after the
        // third and sixth digits.
        type(room, "12#3456@78");
        assertEquals("123-456-78", room.getText().toString());
        // Only nine digits fit, so of "90" only the 9 lands.
        type(room, "90");
        assertEquals("123-456-789", room.getText().toString());

        room.setText("");
        type(room, "123");
        // Three digits leave "123-", four characters long, so the cursor can sit after the hyphen.
        Selection.setSelection(room.getText(), 4);
        // Deleting that trailing hyphen also removes the digit before it, leaving "12".
        room.getText().delete(3, 4);
        assertEquals("12", room.getText().toString());

        EditText name = activity.findViewById(R.id.editTextName);
        type(name, "Ann-Marie O'Neil!");
        // Letters, the space and the hyphen stay; the apostrophe and '!' are removed.
        assertEquals("Ann-Marie ONeil", name.getText().toString());
    }

    @Test
    public void aLinkFillsTheRoomAtStartAndWhenAlreadyOpen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://meet.videocare.example/123456789"));
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // The manifest itself must route this link to LoginActivity.
        assertEquals(LoginActivity.class.getName(), handler.activityInfo.name);

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, link).setup();
        EditText room = controller.get().findViewById(R.id.editTextRoom);
        assertEquals("123-456-789", room.getText().toString());

        // newIntent reaches the running instance; a path with an extra segment before the number
        // fills the same field.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://meet.videocare.example/j/987654321")));
        assertEquals("987-654-321", room.getText().toString());
    }

    @Test
    public void aRefusedCameraPermissionOffersTheAppSettings() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Setup asks for the camera permission first.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Earlier starts are discarded, so the next started activity can only be the one the
        // dialog button opens.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.talbeno.android.everotelehealth", settings.getDataString());
    }
}
