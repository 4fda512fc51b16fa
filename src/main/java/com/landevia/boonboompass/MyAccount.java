/*
 * Shows the signed-in user's card number and phone, read from saved preferences, on a card view
 * with rounded corners. Buttons go back or open the change password screen. Each text falls back
 * to empty when no valid value is stored.
 */
package com.landevia.boonboompass;

import Utils.Constant;
import Utils.Pref_Setting;
import Utils.Util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MyAccount extends BaseActivity {

    private ImageView btn_back;
    private TextView btn_changePassword;
    private RoundedImageView cover;
    private TextView txt_card_number,txt_phone_number;

    View.OnClickListener mClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener for both buttons picks the action by view id; other ids do nothing.
            switch (v.getId()) {

                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_changePassword:

                    Intent i=new Intent(getActivity(),ChangePassword.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_account);
        SetContent();
    }

    private void SetContent() {
        btn_back=(ImageView)findViewById(R.id.btn_back);
        btn_changePassword=(TextView)findViewById(R.id.btn_changePassword);
        txt_card_number=(TextView)findViewById(R.id.txt_card_number);
        txt_phone_number=(TextView)findViewById(R.id.txt_phone_number);

        btn_back.setOnClickListener(mClickListner);
        btn_changePassword.setOnClickListener(mClickListner);

        cover = (RoundedImageView) findViewById(R.id.view_card);
        cover.setCornerRadius(20);

        // The card number comes from the PREF_UID preference with an empty default, so a missing
        // value shows as blank.
        String Card=Pref_Setting.getPref(getActivity(), Constant.PREF_UID,"");
        if (Util.IsValidString(Card)) {
            txt_card_number.setText(Card);
        }else {
            txt_card_number.setText("");
        }

        // Validity is checked on the formatted number, but the stored phone code is prepended as
        // stored, so the text is the code followed directly by the formatted number.
        String Phone=Util.PhoneNumberFormat(Pref_Setting.getPref(getActivity(), Constant.PREF_PHONE_NUMBER,""));
        if (Util.IsValidString(Phone)) {
            txt_phone_number.setText(Pref_Setting.getPref(getActivity(), Constant.PREF_PHONE_CODE,"")+Phone);
        }else {
            txt_phone_number.setText("");
        }


    }
}
