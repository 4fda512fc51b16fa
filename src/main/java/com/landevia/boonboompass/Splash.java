/*
 * Shows the splash layout for 1.5 seconds, then sends the user to the dashboard if logged in, or
 * to the login choice screen if not, as long as a connection exists.
 */
package com.landevia.boonboompass;

import Utils.AlertDialogManager;
import Utils.Util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class Splash extends BaseActivity {

    /**
     * Delay in milliseconds before RedirectToActivity runs.
     */
    private static int SPLASH_TIME_OUT=1500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RedirectToActivity();
            }
        }, SPLASH_TIME_OUT);


    }

    private void RedirectToActivity() {

        if (Util.isInternetConnected(getActivity())) {

            if(Util.Is_Login(getActivity())) {
                Intent i = new Intent(getActivity(), dashboard.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else {
                Intent i = new Intent(getActivity(), LoginDash.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            // Finishing removes the splash so back does not return to it. Without a connection the
            // splash stays open under the no-internet alert, which gets the flag true.
            finish();

        }else {

            AlertDialogManager alert=new AlertDialogManager();
            alert.NoInternetAlert(getActivity(),true);
        }
    }
}
