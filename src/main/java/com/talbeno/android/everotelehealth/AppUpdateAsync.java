/*
 * Downloads an installer package from a URL on a background thread, saves it to the app's external
 * files directory and then hands it to the system installer. onPreExecute must run first, because
 * it resolves the target directory and creates both dialogs that the other callbacks use. A
 * spinner shows until the first progress update replaces it with a horizontal bar. doInBackground
 * returns null on success or a message for the user on failure, and onPostExecute closes the
 * dialogs and shows any such message in an alert.
 */
package com.talbeno.android.everotelehealth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.talbeno.android.everotelehealth.Utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateAsync extends AsyncTask<String, Integer, String> {

    /**
     * Number of bytes read from the network and written to the file on each loop pass.
     */
    public static final int BUFFER_SIZE = 4096;

    public ProgressDialog spinDialog;
    public Context mContext;
    public String msg;
    public File saveFilePath;
    public ProgressDialog mProgressDialog;
    public Activity activity;
    public File externalFilesDir;

    /**
     * The context is cast to Activity here, so passing a context that is not an Activity throws
     * ClassCastException at construction.
     */
    public AppUpdateAsync(Context context){
        mContext = context;
        activity = (Activity) mContext;
    }

    /**
     * Takes the download URL as the first argument. Returns null once the installer has been
     * launched. Otherwise it returns the no-network string (when offline or the reason phrase is
     * not OK) or the exception's message.
     */
    @Override
    public String doInBackground(String... strings) {
        try {
            String urlPath = strings[0];
            CommonUtils commonUtils = new CommonUtils(mContext);
            if (!commonUtils.isConnectingToInternet()) {
                return mContext.getString(R.string.no_network);
            }
            URL myUrl = new URL(urlPath);
            HttpURLConnection myUrlConnection = (HttpURLConnection) myUrl.openConnection();
            myUrlConnection.connect();
            msg = myUrlConnection.getResponseMessage();

            // This checks the HTTP reason phrase rather than the status code, so a reply with a
            // missing or different phrase takes the no-network branch.
            if(msg != null && msg.equalsIgnoreCase("OK")) {
                // getContentLength gives -1 when the length is unknown, and in that case no
                // progress is published.
                int fileLength = myUrlConnection.getContentLength();
                InputStream inputStream = myUrlConnection.getInputStream();
                // The file name is fixed, so each run overwrites the previous download in the
                // directory resolved by onPreExecute.
                saveFilePath = new File(externalFilesDir.getPath() + "/telehealth.apk");
                FileOutputStream fileOutputStream = new FileOutputStream(saveFilePath);
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                long total = 0;
                while((bytesRead = inputStream.read(buffer)) != -1) {
                    total += bytesRead;
                    if (fileLength > 0) {
                        // total is a long, so total * 100 cannot overflow int arithmetic; for
                        // example, 2048 of 8192 bytes gives 25.
                        int progress = (int) (total * 100 / fileLength);
                        publishProgress(progress);
                    }
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(mContext, "com.talbeno.android.everotelehealth.provider", new File(externalFilesDir.getPath() + "/telehealth.apk"));
                    intent = new Intent(Intent.ACTION_VIEW, apkUri);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // setFlags replaces any earlier flags, and the read grant is then added on top
                    // with addFlags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(intent);
                } else {
                    Uri apkUri = Uri.fromFile(new File(externalFilesDir.getPath() + "/telehealth.apk"));
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                myUrlConnection.disconnect();
            } else {
                return mContext.getString(R.string.no_network);
            }
        } catch(Exception e) {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            return e.getMessage()!=null?e.getMessage():mContext.getString(R.string.no_network);
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (spinDialog.isShowing()) {
            spinDialog.dismiss();
        }

        if(result!=null){
            new CommonUtils(mContext).showCustomAlertDailog(mContext.getString(R.string.alert_title), result);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        try {
            int progress = values[0];
            if (spinDialog.isShowing()) {
                spinDialog.dismiss();
            }
            if (progress >= 0 && progress < 100) {
                mProgressDialog.setMessage("Downloading file..");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setProgress(progress);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } else {
                if (spinDialog.isShowing()) {
                    spinDialog.dismiss();
                }
                mProgressDialog.dismiss();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // getExternalFilesDir(null) is the app-specific external directory that the download path
        // is built from.
        externalFilesDir = activity.getApplication().getExternalFilesDir(null);
        spinDialog = new ProgressDialog(mContext);
        spinDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        spinDialog.setMessage("Please wait..");
        spinDialog.setCancelable(false);
        spinDialog.show();
        // Created here but only configured and shown on the first progress update.
        mProgressDialog = new ProgressDialog(mContext);
    }
}
