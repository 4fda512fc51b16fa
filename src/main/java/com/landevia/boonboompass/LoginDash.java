/*
 * Entry screen for signed-out users, offering register or log in. Each button opens its screen
 * with a rotate transition, and leaving the app takes two back presses within two seconds.
 */
package com.landevia.boonboompass;

import Utils.Util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public class LoginDash extends BaseActivity {

    private TextView btn_login,btn_register;

    View.OnClickListener mClickListner=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // CLEAR_TOP means that if the target already runs in the task, the screens above it
            // are closed instead of a new copy being stacked on top.
            if (v.getId()==R.id.btn_register) {

                Intent i = new Intent(getActivity(),registration.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.rotate_in,R.anim.rotate_out);
            }

            if (v.getId()==R.id.btn_login) {

                Intent i = new Intent(getActivity(),login.class);
                // Tells the login screen it was opened from here; the value is the string "1", not
                // a boolean.
                i.putExtra("IsFromDash","1");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.rotate_in,R.anim.rotate_out);
            }



        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dash);
        setContent();
    }

    private void setContent() {

        btn_register=(TextView)findViewById(R.id.btn_register);
        btn_login=(TextView)findViewById(R.id.btn_login);

        btn_register.setOnClickListener(mClickListner);
        btn_login.setOnClickListener(mClickListner);
    }

    /**
     * True only during the two-second window after a first back press.
     */
    boolean doubleBackToExitPressedOnce=false;
    @Override
    public void onBackPressed() {

        // A second press inside the window exits normally; the first press only shows a toast and
        // sets the flag.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Util.ShowToast(getActivity(), getString(R.string.back_exit));
            // Clears the flag after 2000 ms, so a later press starts the cycle over.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
