/*
 * Shows a splash layout whose background image follows the screen orientation, then after 3000 ms
 * starts LoginActivity and finishes itself. Pending callbacks are removed on destroy, so a splash
 * that closes early never starts the login screen.
 */
package com.talbeno.android.everotelehealth;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    public Handler mHandler;
    public final int SPLASH_DISPLAY_LENGHT = 1000;
    /**
     * Orientations other than landscape or portrait leave the current background unchanged.
     */
    private void setBackgroundImage(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.splashscreenRelativeLayout).setBackgroundResource(R.drawable.splashscreenlan);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.splashscreenRelativeLayout).setBackgroundResource(R.drawable.splash_screen);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setBackgroundImage(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance brought to the front is finished instead of showing the splash again.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
        } else {
            setContentView(R.layout.splashscreenlayout);
            setBackgroundImage(this.getResources().getConfiguration());

            mHandler = new Handler();
            // The login screen opens after a fixed 3000 ms delay, and finish keeps the splash out
            // of the back stack.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 3000L);
        }
    }

    @Override
    public void onDestroy() {
        // mHandler is null when onCreate took the brought-to-front branch and finished at once.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
