/*
 * Runs the login screen of a telehealth video client: it collects a conference room number and a
 * display name, checks for a newer app version, requests room access and then launches a Jitsi
 * Meet conference. A login goes onLoginClick, then loginHelper.checkAppUpdate, then the
 * appUpdateDone callback, which either shows an update dialog or goes straight to callRoomAccess.
 * callRoomAccess calls loginHelper.getRoomAccess, and the activityDone callback then reads the
 * VideoDetails stored under the key "mData" in extras and passes it to onConnectClicked. The
 * delegate callbacks post their work to mHandler, so the progress dialog and the UI are touched on
 * the handler's thread. Once a conference is launched, a 30-second timer saves video logs until
 * onRestart or onDestroy stops it.
 */
package com.talbeno.android.everotelehealth;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talbeno.android.everotelehealth.Helper.LoginHelper;
import com.talbeno.android.everotelehealth.Model.AppVersionDetails;
import com.talbeno.android.everotelehealth.Model.VideoDetails;
import com.talbeno.android.everotelehealth.Utils.CommonUtils;
import com.talbeno.android.everotelehealth.ViewDelegates.AppUpdateViewDelegates;
import com.talbeno.android.everotelehealth.ViewDelegates.CommonViewDelegates;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;

public class LoginActivity extends AppCompatActivity implements CommonViewDelegates,AppUpdateViewDelegates
{
	/**
	 * Request code for the storage permission request made from the update dialog's "Update Now"
	 * button.
	 */
	public static final int REQUEST_STORAGE = 3;
	/**
	 * An updateLocation equal to this value means the update is downloaded from localServerPath;
	 * any other value sends the user to the store listing.
	 */
	public static final String APP_UPDATE_SERVER_FLAG="LOCALSERVER";
	public String conferenceNumber;
	public String displayName;
	public EditText editConferenceRoom;
	public EditText editDisplayName;
	public Button btnLogin;
	public LoginHelper loginHelper;
	public ProgressDialog mProgressDialog;
	public String app_version;
	/**
	 * The callbacks read this map under the key "mData", and getExtra hands out the same map
	 * object.
	 */
	public HashMap<String,Object> extras;
	/**
	 * The callbacks read this map under "mData" as AppVersionDetails, and getAppUpdateExtras hands
	 * out the same map object.
	 */
	public HashMap<String,Object> appUpdateExtras;
	public GlobalData globalData;
	public VideoDetails videoDetails;
	public Handler mHandler;
	public Timer videoLogTimer;
	public TimerTask videoLogTimerTask;
	/**
	 * Set only after a conference was launched, so that onRestart and onDestroy stop the log timer
	 * only when one was started.
	 */
	public boolean isJitsiMeetLaunched=false;
	/**
	 * beforeTextChanged records a hyphen deletion in these fields and afterTextChanged acts on it.
	 * isFormatting blocks re-entry while the watcher edits the text itself.
	 */
	public int hyphenStart;
	public boolean isFormatting, deletingHyphen, deletingBackward;
	public AppVersionDetails appVersionDetails;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Runs before the try block because the filters and the text watcher below need the
		// EditText fields to be bound.
		initialization();
		// Asks for camera permission at startup and ignores the return value; a denial is handled
		// in onRequestPermissionsResult under request code 1.
		hasPermissions();
		try
		{
			loginHelper=new LoginHelper(this,this,this);
			mHandler=new Handler();
			extras=new HashMap<>();
			appUpdateExtras = new HashMap<>();
			// One progress dialog is shared by all the callbacks, and each one checks isShowing
			// before it shows or dismisses it.
			mProgressDialog=new ProgressDialog(LoginActivity.this);
			mProgressDialog.setMessage(getString(R.string.progress_message));
			globalData = (GlobalData) getApplicationContext();

			try
			{
				app_version=this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
				TextView textView= findViewById(R.id.login_versionTextView);
				textView.setText(getString(R.string.login_versionDetails,app_version));
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			Intent intent=getIntent();
			// A VIEW intent carries a room number in its link. A text/plain SEND intent logs in
			// automatically, but only when its EXTRA_UID matches GlobalData.FAMILY_APP_ID.
			if(intent!=null && Intent.ACTION_VIEW.equals(intent.getAction()))
			{
				handleIntent(intent);
			}
			else if (intent != null && Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
				if ("text/plain".equals(intent.getType())) {
					String uid=intent.getStringExtra(Intent.EXTRA_UID);
					if(GlobalData.FAMILY_APP_ID.equalsIgnoreCase(uid)) {
						handleSendConferenceNumber(intent);
					}
				}
			}
			// A maximum of 11 characters fits nine digits plus the two hyphens the watcher
			// inserts, for example "123-456-789".
			InputFilter[] EditTextFilters = new InputFilter[]{new CommonUtils(this).disableSpecialChar(),new InputFilter.LengthFilter(11)};
			editConferenceRoom.setFilters(EditTextFilters);

			InputFilter[] EditTextFiltersNameFilter = new InputFilter[] { new CommonUtils(this).disableSpecialChar() };
			editDisplayName.setFilters(EditTextFiltersNameFilter);

			editConferenceRoom.addTextChangedListener(new TextWatcher()
			{
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{

				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

					// Catches the case where exactly one character, a hyphen, is removed with no
					// selection. A cursor just after the hyphen (selStart == start + 1) means
					// backspace; otherwise it is a forward delete.
					int selStart = Selection.getSelectionStart(s);
					int selEnd = Selection.getSelectionEnd(s);
					if (s.length() > 1 && count == 1 && after == 0 && s.charAt(start) ==('-')
							&& selStart == selEnd){
						deletingHyphen = true;
						hyphenStart = start;
						if (selStart == start + 1) {
							deletingBackward = true;
						} else {
							deletingBackward = false;
						}
					}else {
						deletingHyphen = false;
					}
				}


				public void afterTextChanged(Editable text)
				{
					// The delete and append calls below fire this watcher again, and this guard
					// stops that nested call from formatting a second time.
					if (isFormatting) {
						return;
					}
					isFormatting = true;
					// A deleted hyphen also takes the digit next to it; otherwise the length check
					// below would put the hyphen straight back. Example: backspace on "123-" gives
					// hyphenStart 3 and text "123", and delete(2,3) leaves "12".
					if (deletingHyphen && hyphenStart > 0) {
						if (deletingBackward) {
							if (hyphenStart - 1 < text.length()) {
								text.delete(hyphenStart - 1, hyphenStart);
							}
						} else if (hyphenStart < text.length()) {
							text.delete(hyphenStart, hyphenStart + 1);
						}
					}
					// Adds a hyphen after the third and the sixth digit as the user types: "123"
					// becomes "123-" and "123-456" becomes "123-456-".
					if (text.length() == 3 || text.length() == 7) {
						text.append('-');
					}
					isFormatting = false;
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
	}



	private void handleIntent(Intent intent)
	{
		String appLinkAction = intent.getAction();
		Uri appLinkData = intent.getData();
		if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null)
		{
			// The last path segment of the link is the room number. The loop then adds a hyphen
			// after the characters at index 2 and 5, so "123456789" becomes "123-456-789".
			conferenceNumber = appLinkData.getLastPathSegment();
			if(conferenceNumber!=null)
			{
				if(!conferenceNumber.equalsIgnoreCase(""))
				{
					try
					{
						String conferenceNumberNew="";
						for(int i=0;i<conferenceNumber.length();i++)
						{
							conferenceNumberNew=conferenceNumberNew+String.valueOf(conferenceNumber.charAt(i));
							if(i==2||i==5)
							{
								conferenceNumberNew=conferenceNumberNew+"-";
							}
						}
						conferenceNumber=conferenceNumberNew;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				// setText also runs the text watcher, and an already formatted value is left
				// unchanged by it.
				editConferenceRoom.setText(conferenceNumber);
			}
		}
	}

	private void handleSendConferenceNumber(Intent intent) {

		// Reads the room number and the client name from the sending app's extras, then formats
		// the number the same way handleIntent does.
		String conferenceNumber=intent.getStringExtra("CONFERENCE_NUMBER");
		String clientName=intent.getStringExtra("CLIENT_NAME");
		if(conferenceNumber!=null && conferenceNumber!=null)
		{
			if(!conferenceNumber.equalsIgnoreCase(""))
			{
				try
				{
					String conferenceNumberNew="";
					for(int i=0;i<conferenceNumber.length();i++)
					{
						conferenceNumberNew=conferenceNumberNew+String.valueOf(conferenceNumber.charAt(i));
						if(i==2||i==5)
						{
							conferenceNumberNew=conferenceNumberNew+"-";
						}
					}
					conferenceNumber=conferenceNumberNew;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			editConferenceRoom.setText(conferenceNumber);
			editDisplayName.setText(clientName);
			// Submits the form at once, as if the login button had been pressed; the View argument
			// is not used.
			onLoginClick(null);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only VIEW links are handled for an activity that is already running; a SEND share that
		// arrives here is ignored.
		handleIntent(intent);
	}

	/**
	 * Returns false only when a runtime request was just issued (API 23 and up with the permission
	 * denied). It returns true in every other case, including when an exception is thrown.
	 */
	private Boolean hasPermissions() {
		int res = 0;
		String[] permissions = new String[]{
				Manifest.permission.CAMERA
		};
		try{
			res = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]);

			if ((res == PackageManager.PERMISSION_DENIED) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)) {
				ActivityCompat.requestPermissions(this, permissions, 1);
				return false;
			} else {
				return true;
			}
		}catch (Exception e){
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		boolean permissionGranted=true;

		switch (requestCode) {
			case 1: {
				try {
					//Check if all permissions are granted
					for (int permission_Result : grantResults) {
						if (permission_Result == PackageManager.PERMISSION_DENIED) {
							permissionGranted = false;
							break;
						} else {
							permissionGranted = true;
						}
					}
					//Check if user has denied any permission on request then application setting dialog
					if (!permissionGranted) {
						// After a denial, a false rationale flag means the user blocked further
						// prompts, so the user is sent to the app settings instead of being asked
						// again.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
							permissionDenyDialog("Camera");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void initialization() {

		editConferenceRoom=findViewById(R.id.editTextRoom);
		editDisplayName=findViewById(R.id.editTextName);
		btnLogin=findViewById(R.id.login_Button);

	}

	/**
	 * Called with a null View by handleSendConferenceNumber. After the connectivity check, the
	 * room number is stripped to digits and both fields must be non-empty. An empty room number is
	 * reported before an empty name.
	 */
	public void onLoginClick(View view)
	{
		if (new CommonUtils(this).isConnectingToInternet())
		{
			displayName = editDisplayName.getText().toString();
			conferenceNumber = removeSpecialCharacterFromNumber(editConferenceRoom.getText().toString());

			if (!displayName.equalsIgnoreCase("") && !conferenceNumber.equalsIgnoreCase(""))
			{
				loginHelper.checkAppUpdate(app_version);
			}
			else if(conferenceNumber.equalsIgnoreCase(""))
			{
				new CommonUtils(this).showCustomAlertDailog(getString(R.string.alert_title), "Please enter Conference Room Number");
			}
			else if(displayName.equalsIgnoreCase(""))
			{
				new CommonUtils(this).showCustomAlertDailog(getString(R.string.alert_title), "Please enter your name");
			}

		}
		else
		{
			new CommonUtils(this).showCustomAlertDailog(getString(R.string.alert_title), getString(R.string.no_network));
		}

	}

	private String removeSpecialCharacterFromNumber(String phoneNumber)
	{
		if(phoneNumber!=null&&!phoneNumber.equalsIgnoreCase(""))
		{
			// Removes every non-digit, turning "123-456-789" into "123456789". A null or empty
			// input is returned unchanged.
			phoneNumber=phoneNumber.replaceAll("[\\D]","");
		}
		return phoneNumber;
	}

	/**
	 * Returns the live map rather than a copy, so anything stored in it is visible to
	 * activityDone.
	 */
	public HashMap<String,Object> getExtra()
	{
		return extras;
	}

	public HashMap<String,Object> getAppUpdateExtras()
	{
		return appUpdateExtras;
	}

	@Override
	public void activityStarted()
	{
		// Posts to mHandler, which was created in onCreate, so the dialog is shown on that
		// handler's thread whichever thread invokes the callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					if(mProgressDialog!=null&&!mProgressDialog.isShowing())
					{
						mProgressDialog.show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void activityStopped(String jsonStatus)
	{

	}

	@Override
	public void activityDone()
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				try
				{
					if(mProgressDialog!=null&&mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}

					// If "mData" is missing, the call below throws a NullPointerException, which
					// the catch prints, and no conference starts.
					videoDetails=(VideoDetails)extras.get("mData");

					videoDetails.setUserName(displayName);
					onConnectClicked(videoDetails);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void activityAborted(final String message)
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					if(mProgressDialog!=null&&mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}

					// Shows the no_network text when the device is offline; otherwise it shows the
					// message supplied by the callback.
					String alertMessage=getString(R.string.no_network);
					if(new CommonUtils(LoginActivity.this).isConnectingToInternet())
					{
						alertMessage=message;
						new CommonUtils(LoginActivity.this).showCustomAlertDailog(getString(R.string.alert_title), alertMessage);
					}
					else
					{
						new CommonUtils(LoginActivity.this).showCustomAlertDailog(getString(R.string.alert_title), alertMessage);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void activityLogout()
	{

	}

	@Override
	public void activityCompleted()
	{

	}

	private void permissionDenyDialog(String permissionType)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		TextView title = new TextView(LoginActivity.this);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setPadding(8, 8, 8, 8);
		title.setText(getString(R.string.alert_title));
		title.setTextSize(20);

		builder.setCustomTitle(title);
		builder.setMessage(CommonUtils.fromHtml("You have previously declined " + permissionType + " permission.\nYou must approve " + permissionType + " permission in \"Permissions\" in the app settings on your device"));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens this app's system details page through a fixed package URI so the user can
				// grant the camera permission there.
				startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.talbeno.android.everotelehealth")));

			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog ad = builder.show();
		// Stops a back press from closing the dialog; only OK or Cancel closes it.
		ad.setCancelable(false);
	}

	@Override
	public void onRestart() {
		super.onRestart();

		// Coming back from the conference screen restarts this activity, which ends the periodic
		// log saving.
		if(isJitsiMeetLaunched)
		{
			stopVideoLogTimerTask();
			isJitsiMeetLaunched=false;
		}
	}

	public void startvideoLogTimer()
	{
		videoLogTimer = new Timer();
		initializeTimerTask();
		// Runs the first save at once and then every 30000 ms (30 seconds). Each call creates a
		// new Timer and replaces the previous reference.
		videoLogTimer.schedule(videoLogTimerTask, 0, 30000);
	}

	public void stopVideoLogTimerTask()
	{
		if (videoLogTimer != null) {
			videoLogTimer.cancel();
			videoLogTimer = null;
		}
	}

	public void initializeTimerTask()
	{
		videoLogTimerTask = new TimerTask()
		{
			public void run()
			{
				// save the video log on the main thread
				mHandler.post(new Runnable()
				{
					public void run() {
						if(videoDetails!=null)
						{
							loginHelper.saveVideoLog(videoDetails);
						}

					}
				});
			}
		};
	}

	public void onConnectClicked(VideoDetails conferenceDetails)
	{
		if(conferenceDetails!=null)
		{
			String conferenceRoomNumber=checkNull(conferenceDetails.getNameSpacedAgencyRoom());
			String serverUrl="https://"+checkNull(conferenceDetails.getDomain());
			String token=checkNull(conferenceDetails.getToken());

			try
			{
				// Build options object for joining the conference.
				JitsiMeetUserInfo memberInfo = new JitsiMeetUserInfo();
				memberInfo.setDisplayName(conferenceDetails.getUserName());

				JitsiMeetConferenceOptions options
						= new JitsiMeetConferenceOptions.Builder()
						.setServerURL(new URL(serverUrl))
						.setRoom(serverUrl+"/"+conferenceRoomNumber)
						.setToken(token)
						.setUserInfo(memberInfo)
						.setFeatureFlag("invite.enabled", false)
						.setFeatureFlag("live-streaming.enabled", false)
						.setFeatureFlag("security-options.enabled", false)
						.setFeatureFlag("help.enabled", false)
						.setSubject(conferenceDetails.getRoomNumberReadable())
						.build();

				// Launch the new activity with the given options. The launch() method takes care
				// of creating the required Intent and passing the options.
				JitsiMeetActivity.launch(this, options);
				// The flag and the timer are set only after a successful launch; a
				// MalformedURLException skips both.
				isJitsiMeetLaunched=true;
				startvideoLogTimer();
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Treats the string "null", in any letter case, the same as a real null, and returns "" for
	 * both.
	 */
	private String checkNull(String inputString) {
		if(inputString==null||inputString.equalsIgnoreCase("null"))
		{
			inputString="";
		}
		return inputString;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels the timer if it is still running when the activity is destroyed.
		if(isJitsiMeetLaunched)
		{
			stopVideoLogTimerTask();
			isJitsiMeetLaunched=false;
		}
	}

	@Override
	public void appUpdateError(final String message)
	{
		// Same dismiss-and-alert logic as activityAborted, used for failures of the update check.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					if(mProgressDialog!=null&&mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}

					String alertMessage=getString(R.string.no_network);
					if(new CommonUtils(LoginActivity.this).isConnectingToInternet())
					{
						alertMessage=message;
						new CommonUtils(LoginActivity.this).showCustomAlertDailog(getString(R.string.alert_title), alertMessage);
					}
					else
					{
						new CommonUtils(LoginActivity.this).showCustomAlertDailog(getString(R.string.alert_title), alertMessage);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}


	@Override
	public void appUpdateStarted() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					if(mProgressDialog!=null&&!mProgressDialog.isShowing())
					{
						mProgressDialog.show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void appUpdateDone()
	{

		mHandler.post(new Runnable() {
			@Override
			public void run() {

				try
				{
					if(mProgressDialog!=null&&mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}

					// The update dialog appears only when both the version and the location are
					// present and are not the literal "null", and the server version is newer.
					// Every other path continues to room access.
					if(appUpdateExtras!=null&&appUpdateExtras.get("mData")!=null)
					{
						appVersionDetails = (AppVersionDetails) appUpdateExtras.get("mData");
						if (appVersionDetails != null && !(appVersionDetails.getVersionNumber().equalsIgnoreCase("null")) && !(appVersionDetails.getAppUpdateLocation().equalsIgnoreCase("null")))
						{

							// Example: server "1.10" against installed "1.9" normalises to "   1
							// 10" and "   1   9". At the third character '1' is greater than a
							// space, so the result is positive and the dialog is shown.
							if (compare(appVersionDetails.getVersionNumber(), app_version) > 0)
							{
								showUpdateAlertDialog(appVersionDetails.getDescription(), appVersionDetails.getMandatory(),appVersionDetails.getAppUpdateLocation(),appVersionDetails.getLocalServerPath());
							}
							else
							{
								callRoomAccess();
							}
						}
						else
						{
							callRoomAccess();
						}

					}
					else
					{
						callRoomAccess();
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Compares the padded strings character by character. If normalising fails or returns null,
	 * the exception is caught and -1 is returned, so no update is offered.
	 */
	private int compare(String v1, String v2) {
		int cmp = -1;
		try
		{
			String s1 = normalisedVersion(v1);
			String s2 = normalisedVersion(v2);
			cmp = s1.compareTo(s2);
		}
		catch (Exception e)
		{
			// unparsable versions count as older
		}
		return cmp;
	}

	public String normalisedVersion(String version) {
		return normalisedVersion(version, ".", 4);
	}

	public String normalisedVersion(String version, String sep, int maxWidth) {
		try{
			// Pattern.LITERAL makes "." split on a real dot rather than on any character.
			String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
			StringBuilder sb = new StringBuilder();
			for (String s : split) {
				// "%4s" pads each segment on the left with spaces, so "7" becomes "   7". Segments
				// longer than four characters are not cut, and a version with fewer segments sorts
				// lower when the shared prefix is equal.
				sb.append(String.format("%" + maxWidth + 's', s));
			}
			return sb.toString();
		}catch (PatternSyntaxException e){
			return null;
		}
	}

	private void showUpdateAlertDialog(String message, Boolean isMandatory, String updateLocation, String localServerPath)
	{
		try
		{
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alertdialog_yes_no);
			// The dialog can't be dismissed by back or an outside tap. When isMandatory is true,
			// "Later" is hidden as well, so "Update Now" is the only way out.
			dialog.setCancelable(false);
			TextView title;
			LinearLayout yesLL,noLL;
			TextView yesTV,noTV,txtMessage;
			title = dialog.findViewById(R.id.commentsHead_TextView);
			yesTV = dialog.findViewById(R.id.yesButton);
			noTV = dialog.findViewById(R.id.noButton);
			yesLL = dialog.findViewById(R.id.yesButton_layout);
			noLL = dialog.findViewById(R.id.noButton_layout);
			txtMessage=dialog.findViewById(R.id.txtMessage);

			title.setText(getString(R.string.alert_title));
			yesTV.setText("Update Now");
			noTV.setText("Later");
			yesLL.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// With storage permission denied, the button only asks for the permission and
					// leaves the dialog open, so the user has to tap again after granting it.
					if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
					{
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
						{
							ActivityCompat.requestPermissions(LoginActivity.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
											Manifest.permission.READ_EXTERNAL_STORAGE},
									REQUEST_STORAGE);
						}
						else
						{
							showPermissionDialog();
						}

					}
					else if(updateLocation.equals(APP_UPDATE_SERVER_FLAG))
					{
						boolean installationSettingStatus=true;
						try
						{
							// If the setting can't be read, installationSettingStatus stays true
							// and the download goes ahead.
							installationSettingStatus= Settings.Secure.getInt(getContentResolver(),
									Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						if(installationSettingStatus)
						{
							dialog.dismiss();
							// The download from localServerPath starts only after this dialog has
							// been dismissed.
							new AppUpdateAsync(LoginActivity.this).execute(localServerPath);
						}
						else
						{
							showSecuritySettingsAlertDialog();
						}

					}
					else
					{
						try
						{
							dialog.dismiss();
							String packageName=LoginActivity.this.getPackageName();
							try
							{
								// Opens the store listing for this app's own package. If no app
								// can handle the link, a toast is shown instead, and the activity
								// finishes either way.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
							} catch (Exception e)
							{
								Toast.makeText(getApplicationContext(), "No application found to update the application", Toast.LENGTH_LONG).show();
							}
							finish();
						}
						catch (Exception e)
						{
							finish();
							e.printStackTrace();
						}
					}

				}
			});
			noLL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					dialog.dismiss();

					// "Later" continues the login exactly as if no update had been offered.
					callRoomAccess();

				}
			});
			if(isMandatory) {
				noLL.setVisibility(View.GONE);
			}
			txtMessage.setText(message);
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Reached only below API 23, where storage permission can't be requested at runtime, so the
	 * user is sent to the app settings.
	 */
	private void showPermissionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setPadding(8, 8, 8, 8);
		title.setText(R.string.alert_title);
		title.setTextSize(20);
		builder.setCancelable(false);
		builder.setCustomTitle(title);
		builder.setMessage(Html.fromHtml(getString(R.string.storagePermissionTurnOnText)));

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try {
					startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		builder.setNeutralButton("Cancel", null);

		AlertDialog ad = builder.show();
		TextView messageText = ad.findViewById(android.R.id.message);
		// Centres the message text after show(), because the message view exists only once the
		// dialog is built.
		messageText.setGravity(Gravity.CENTER);

	}

	private void callRoomAccess()
	{
		// Uses the name and the digits-only room number saved by onLoginClick, not the current
		// contents of the fields.
		if(!displayName.equalsIgnoreCase("")&&!conferenceNumber.equalsIgnoreCase(""))
		{
			loginHelper.getRoomAccess(conferenceNumber, displayName);
		}
	}

	/**
	 * Shown when installing from unknown sources is turned off. OK opens the security settings,
	 * and the update dialog stays open so the user can try again.
	 */
	private void showSecuritySettingsAlertDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			TextView title = new TextView(this);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setPadding(8, 8, 8, 8);
			title.setText(getString(R.string.alert_title));
			title.setTextSize(20);
			builder.setCancelable(false);
			builder.setCustomTitle(title);
			builder.setMessage("Please turn on " + "Unknown resources in " + "Security Settings to install application");

			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					try {
						startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
