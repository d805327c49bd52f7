/*
 * Groups small helpers that use the Context given at construction. They are a connectivity check,
 * a non-cancelable alert with a centered title, and an input filter that strips punctuation. A
 * static HTML-to-text conversion picks the call that matches the running SDK.
 */
package com.talbeno.android.everotelehealth.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;

public class CommonUtils {
    public Context mContext;

    public CommonUtils(Context context) {
        mContext = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline; only a
        // connected active network returns true.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showCustomAlertDailog(String titleText, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        TextView title = new TextView(mContext);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(8, 8, 8, 8);
        title.setText(titleText);
        title.setTextSize(20);
        // With cancel turned off, the dialog closes only through the OK button, whose null
        // listener just dismisses it.
        builder.setCancelable(false);
        builder.setCustomTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /** Keeps letters, digits, spaces and '-' (the room number's hyphens), drops every other character. */
    public InputFilter disableSpecialChar() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isLetterOrDigit(c) || c == ' ' || c == '-') {
                        kept.append(c);
                    }
                }
                // Under the InputFilter contract, null accepts the source unchanged and any other
                // value replaces it. Example: "O'Neil!" typed as one chunk keeps 5 of its 7
                // characters, so "ONeil" is returned.
                return kept.length() == end - start ? null : kept;
            }
        };
    }

    public static Spanned fromHtml(String html) {
        // From API 24 the overload with flags is used; older versions have only the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
