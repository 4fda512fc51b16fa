/*
 * Lets a user request a password reset by phone number. The screen shows a country code picker and
 * a phone field, checks that both hold text, then posts the code and number joined together to the
 * server and acts on the reply. Every click goes through one listener. The country list is built
 * in onCreate and read by the picker dialog. One AsyncHttpClient field holds the current request,
 * so a new tap can cancel the old one. The response handler shows a progress dialog while the
 * request runs and branches on the reply's code field.
 */
package com.landevia.boonboompass;

import Utils.ADD_PAR;
import Utils.AlertDialogManager;
import Utils.Constant;
import Utils.Debug;
import Utils.Util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.boonboompass.Model.Country;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import view.ProgressDialog;

public class ForgotPassword extends BaseActivity {

    private ImageView btn_back;
    private TextView btn_resetPassword;
    private EditText edit_phone;
    private ImageView img_country_logo;
    private LinearLayout lay_dropdown;
    private TextView txt_country_code;

    /**
     * Opened in the handler's onStart and closed in onFinish; it is created in onCreate, so it is
     * null before then.
     */
    ProgressDialog pd;
     /**
      * Entries are kept in the same order as the picker list, so a tapped list position indexes
      * straight into this list.
      */
     ArrayList<Country> array_country =new ArrayList<>();


    /**
     * The root layout shares this listener with the buttons, so any tap hides the soft keyboard
     * first. The root has no branch of its own, so tapping the background only dismisses the
     * keyboard.
     */
    View.OnClickListener mClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Util.hideSoftKeyboard(getActivity());
            if (v.getId() == R.id.btn_back) {
                finish();
            } else if (v.getId() == R.id.btn_resetPassword) {
                if (CheckForm()) {
                    ForgotPasswordTask();
                }
            } else if (v.getId() == R.id.lay_dropdown) {
                OpenCountryList();
            }
        }
    };

    AlertDialogManager alert;
    AsyncHttpClient client = null;

    public ForgotPassword() {
        // Built in the constructor, so it is ready before onCreate runs.
        alert = new AlertDialogManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        pd=new ProgressDialog(getActivity());
        setContent();
        // Fills array_country before the dropdown can be tapped, since the picker reads it.
        AddDataList();
    }

    private void setContent() {

        FrameLayout main_activity_root = (FrameLayout) findViewById(R.id.main_activity_root);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_resetPassword = (TextView) findViewById(R.id.btn_resetPassword);
        lay_dropdown = (LinearLayout) findViewById(R.id.lay_dropdown);
        img_country_logo = (ImageView) findViewById(R.id.img_country);
        txt_country_code = (TextView) findViewById(R.id.txt_country_code);
        edit_phone = (EditText) findViewById(R.id.edit_phone);


        main_activity_root.setOnClickListener(mClickListner);
        btn_back.setOnClickListener(mClickListner);
        btn_resetPassword.setOnClickListener(mClickListner);
        lay_dropdown.setOnClickListener(mClickListner);


        // Starts with a fixed flag and the default code until the user picks a country. The picker
        // adds the plus sign itself, while this default text is shown exactly as the constant
        // holds it.
        img_country_logo.setImageResource(R.drawable.cn);
        txt_country_code.setText(Constant.DEFAULT_COUNTRY_CODE);
    }

    private void AddDataList() {

        // Cleared first so a repeated call does not duplicate entries.
        array_country.clear();
        for (int i = 0; i < getCountryNameArray().length; i++) {

            // Name, image and code are matched by index, so the code array must be at least as
            // long as the name array or this throws an index exception.
            array_country.add(new Country(getCountryNameArray()[i], getImageIdbyPosition(i), getCountryCodeArray()[i]));
        }
    }

    private void OpenCountryList() {

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

        for(int j=0; j < array_country.size(); j++){

            arrayAdapter.add(array_country.get(j).Country_Name+" +"+array_country.get(j).Country_Code);
        }

        final ListView modeList = new ListView(getActivity());
        modeList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // make the padding consistent with the item padding.
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels with rounding; at density 2.0 this is 8 * 2 + 0.5 = 16.5,
        // truncated to 16 px.
        int dpAsPixels = (int) (8 * scale + 0.5f);
        modeList.setPadding(0, dpAsPixels, 0, dpAsPixels);

        modeList.setDividerHeight(0);
        modeList.setAdapter(arrayAdapter);

        final MaterialDialog alert = new MaterialDialog(getActivity())
                .setTitle("Country")
                .setContentView(modeList);

        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list was filled in array_country order, so position maps directly to the
                // chosen entry, and the shown code gains a leading plus sign.
                txt_country_code.setText("+"+array_country.get(position).Country_Code);
                img_country_logo.setImageResource(array_country.get(position).Country_Image);
                alert.dismiss();
            }
        });

        alert.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    private boolean CheckForm() {

        // Returns false and shows an alert on the first empty field, checking the phone before the
        // country code; it returns true only when both have text.
        boolean  Validate =false;

        if (!Util.hasContent(edit_phone)) {
            alert.showAlertMessage(getActivity(), null, getString(R.string.Enter_Phone_Number));
            edit_phone.requestFocus();
        } else if (!Util.hasContent(txt_country_code)) {
            alert.showAlertMessage(getActivity(), null, getString(R.string.Enter_Phone_Number));
        } else {
            Validate=true;
        }
        return Validate;
    }

    private void ForgotPasswordTask() {

        if (Util.isInternetConnected(getActivity())) {
            // Cancels any request still running for this activity, so only the newest reset call
            // delivers a reply.
            if (client != null) {
                client.cancelRequests(getActivity(), true);
            }
            client = new AsyncHttpClient();
            // Timeout is in milliseconds, so 1000 * 300 is 300 seconds.
            client.setTimeout(1000 * 300);
            // The number sent is the trimmed country code text followed by the trimmed phone, e.g.
            // "+44" and "7700" become "+447700".
            client.post(getActivity(), Constant.ServerUrl("http://server.example/client/bbp/forgot"), ADD_PAR.REGISTER(getActivity(),txt_country_code.getText().toString().trim()+edit_phone.getText().toString().trim()), new ForgotPasswordTaskHandler());
        } else {
            alert.NoInternetAlert(getActivity(), false);
        }
    }

    private class ForgotPasswordTaskHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            // Paired with ClosePD in onFinish, which the library calls after either success or
            // failure.
            pd.run();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String response = new String(bytes, "UTF-8");
                Debug.e("ForgotPasswordTaskHandler ", "RESPONSE " + response);

                try {
                    // An empty or null body ends with no message to the user.
                    if (response != null && response.trim().length() > 0) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            if (jsonRootObject != null) {

                                // getString throws if code is missing, which lands in the
                                // JSONException branch and shows the bad reply message.
                                String success = jsonRootObject.getString("code");

                                if (Util.IsValidString(success)) {

                                    // Code 1 is the success case: show a toast, open the login
                                    // screen and close this one.
                                    if (success.equalsIgnoreCase("1")) {

                                        Util.ShowToastLong(getActivity(), getString(R.string.passwordSendSucees));
                                        Intent i = new Intent(getActivity(), login.class);
                                        startActivity(i);
                                        finish();

                                    } else if (success.equalsIgnoreCase("20")) {

                                        // Code 20 shows the access error through
                                        // AlertAndCloseActivity with the flag true.
                                        alert.AlertAndCloseActivity(getActivity(), getString(R.string.msg_access_error), true);

                                    } else {

                                        // Any other code clears the phone for re-entry and shows
                                        // the server's data.msg text. A missing data object throws
                                        // into the bad reply branch instead.
                                        edit_phone.setText("");
                                        edit_phone.requestFocus();

                                        JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                                        if (jsonObject != null) {
                                            alert.showAlertMessage(getActivity(), null, jsonObject.getString("msg"));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            alert.showAlertMessage(getActivity(), null, getString(R.string.msg_bad_reply));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statuscode, Header[] header, byte[] bytes, Throwable error) {
            // HTTP errors and timeouts arrive here and are passed, with the status code, to
            // Util.SetTimeOutException.
            Util.SetTimeOutException(getActivity(), statuscode, error, true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            pd.ClosePD();
        }
    }
}
