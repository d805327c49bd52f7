/*
 * Calls a JSON web service with HTTP POST, running each request on a new thread and reporting
 * results through delegate callbacks instead of return values. Those callbacks run on the worker
 * thread, not the main thread. checkAppUpdate and getRoomAccess store their parsed result in the
 * delegate's extras map under "mData" and then signal completion. saveVideoLog signals completion
 * only when the reply body reads TRUE. setPostHeader, used by the last two, opens the connection
 * and writes the JSON body, leaving the exchange itself to the caller's getResponseCode call.
 */
package com.talbeno.android.everotelehealth.Helper;

import android.content.Context;
import android.os.Build;

import com.talbeno.android.everotelehealth.Model.AppVersionDetails;
import com.talbeno.android.everotelehealth.Model.VideoDetails;
import com.talbeno.android.everotelehealth.R;
import com.talbeno.android.everotelehealth.ViewDelegates.AppUpdateViewDelegates;
import com.talbeno.android.everotelehealth.ViewDelegates.CommonViewDelegates;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
    public Context mContext;
    public CommonViewDelegates commonViewDelegates;
    public AppUpdateViewDelegates appUpdateViewDelegates;
    /**
     * Prefix for error callback messages; when an exception is involved, its message is appended
     * after " : ".
     */
    public static final String EXCEPTION_MESSAGE = "Some error occured";

    public LoginHelper(Context context, CommonViewDelegates commonViewDelegates, AppUpdateViewDelegates appUpdateViewDelegates){
        this.mContext = context;
        this.commonViewDelegates = commonViewDelegates;
        this.appUpdateViewDelegates = appUpdateViewDelegates;
    }

    /**
     * Returns at once; the outcome arrives through appUpdateViewDelegates, with appUpdateStarted
     * called on the worker thread before any network work.
     */
    public void checkAppUpdate(String version){
        new Thread(new Runnable() {
            @Override
            public void run() {
                appUpdateViewDelegates.appUpdateStarted();
                HttpURLConnection httpURLConnection = null;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("platform","android");
                    jsonObject.put("version",version);
                    jsonObject.put("App","VIDEOCARE");

                    URL url = new URL("https://service.videocare.example/api/CheckVersion");
                    httpURLConnection = (HttpURLConnection) url.openConnection();

                    // Connecting and each read may take up to 15 seconds; a timeout throws an
                    // exception that the outer catch turns into appUpdateError.
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.addRequestProperty("Accept", "application/json");
                    httpURLConnection.addRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);

                    OutputStream os = new BufferedOutputStream(httpURLConnection.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();
                    os.close();
                    // getResponseCode sends the request if it has not been sent yet and blocks
                    // until the status line arrives.
                    int responseCode = httpURLConnection.getResponseCode();
                    String result = "";
                    BufferedReader in;

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String line = null;
                        while ((line = in.readLine()) != null) {
                            // Lines are joined without separators, which keeps the JSON text
                            // parseable.
                            result = result + line;
                        }
                        try {
                            JSONObject resultJsonObject = new JSONObject(result);
                            // A missing "found" key throws JSONException, reported as an update
                            // error. Any value other than "true" (case-insensitive) is treated as
                            // no update, and null is stored.
                            if (resultJsonObject.getString("found").equalsIgnoreCase("true")) {
                                AppVersionDetails appVersionDetails = new LoginJSONParser().getAppUpdateDetails(resultJsonObject);
                                // The delegate reads "mData" from the extras after appUpdateDone,
                                // so the put has to happen before the done callback.
                                appUpdateViewDelegates.getAppUpdateExtras().put("mData", appVersionDetails);
                                appUpdateViewDelegates.appUpdateDone();
                            } else {
                                appUpdateViewDelegates.getAppUpdateExtras().put("mData", null);
                                appUpdateViewDelegates.appUpdateDone();
                            }
                        } catch (Exception e) {
                            appUpdateViewDelegates.appUpdateError(EXCEPTION_MESSAGE + " : " + e.getMessage());
                        }
                    } else {
                        in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String line = null;
                        while ((line = in.readLine()) != null) {
                            result = result + line;
                        }
                        // For a non-200 status, the body text is passed unchanged as the error
                        // message.
                        appUpdateViewDelegates.appUpdateError(result);
                    }
                } catch (Exception e) {
                    appUpdateViewDelegates.appUpdateError(EXCEPTION_MESSAGE + " : " + e.getMessage());
                } finally {
                    // Runs on every path, including after an exception, so the connection is
                    // released once.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Builds a device description from the tablet resource flag, model and SDK level; for example,
     * a phone of model X1 on SDK 34 gives "Mobile/Android/X1/34".
     */
    public void getRoomAccess(String code, String name){
        new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isTablet = mContext.getResources().getBoolean(R.bool.isTablet);
                    String deviceTypeValue =
                            (isTablet ? "Tablet/Android/" : "Mobile/Android/") + Build.MODEL + "/" + Build.VERSION.SDK_INT;
                    HttpURLConnection connection = null;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("DisplayName", name);
                        jsonObject.put("RoomNumber", code);
                        jsonObject.put("DeviceType", deviceTypeValue);
                        // activityStarted is only called after the request body has been built,
                        // and it runs on the worker thread.
                        commonViewDelegates.activityStarted();
                        URL url = new URL("https://service.videocare.example/api/CreateRoomAccess");
                        // If setPostHeader could not open the connection it returns null, and the
                        // getResponseCode call below then throws; the generic catch reports this.
                        connection = setPostHeader(url, jsonObject);

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String result = "";
                            String line;
                            while ((line = in.readLine()) != null) {
                                result = result + line;
                            }
                            JSONObject finalJsonObject = new JSONObject(result);
                            // getBoolean throws JSONException when "success" is missing, and that
                            // reaches the catch that reports only the fixed message.
                            if (finalJsonObject.getBoolean("success")) {
                                VideoDetails videoDetails = new LoginJSONParser().getVideoParse(finalJsonObject);
                                commonViewDelegates.getExtra().put("mData", videoDetails);
                                commonViewDelegates.activityDone();
                            } else {
                                if (!finalJsonObject.getBoolean("success")) {
                                    // When success is false, the server's errorReason text is
                                    // passed to activityAborted; a missing errorReason also ends
                                    // in the JSONException catch.
                                    String errorDescription = finalJsonObject.getString("errorReason");
                                    commonViewDelegates.activityAborted(errorDescription);
                                } else {
                                    commonViewDelegates.activityAborted(EXCEPTION_MESSAGE);

                                }
                            }
                        } else {
                            // For non-200 replies, the HTTP reason phrase becomes the abort
                            // message.
                            String msg = connection.getResponseMessage();
                            commonViewDelegates.activityAborted(msg);
                        }
                    } catch (JSONException e) {
                        commonViewDelegates.activityAborted(EXCEPTION_MESSAGE);
                    } catch (Exception e) {
                        commonViewDelegates.activityAborted(EXCEPTION_MESSAGE + " : " + e.getMessage());
                    } finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }).start();
    }

    /**
     * Fire-and-forget: no callback is made on failure, and activityCompleted fires only for an
     * exact TRUE body.
     */
    public void saveVideoLog(VideoDetails videoDetails){
        new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("AuditToken", videoDetails.getAuditToken());
                        URL url = new URL("https://service.videocare.example/api/CreateAuditFromToken");
                        connection = setPostHeader(url, jsonObject);

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String result = "";
                            String line;
                            while ((line = in.readLine()) != null) {
                                result = result + line;
                            }
                            // Case-insensitive whole-body match: "true" or "True" succeeds, but a
                            // quoted "\"true\"" or any surrounding text does not.
                            if (result.equalsIgnoreCase("TRUE")) {
                                commonViewDelegates.activityCompleted();
                            }
                        } else {
                            connection.getResponseMessage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }).start();
    }

    /**
     * Configures a JSON POST with 15-second timeouts and writes the body. Returns null if
     * openConnection fails; if a later step throws, it returns the connection with the body
     * possibly unwritten, and the exception is only logged.
     */
    public HttpURLConnection setPostHeader(URL url, JSONObject jsonObject) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Accept", "application/json");
            connection.addRequestProperty("Content-Type", "application/json");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonObject.toString());
            writer.flush();
            // Closing the writer also closes the buffered stream and the connection output stream
            // it wraps, which completes the request body.
            writer.close();
            os.close();
        }  catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }
}
