/*
 * Signs an existing user in with a country-coded phone number and password, then stores the
 * returned session and opens the dashboard. On create, it binds the views, builds the country list
 * and reads the "IsFromDash" extra, which controls whether the user can leave the screen. A tap on
 * the login button runs CheckForm and then LoginTask, which posts the form. LoginTaskHandler shows
 * the progress dialog, parses the JSON reply, saves the token, uid and phone to preferences on
 * success, and otherwise shows the server's message.
 */
package com.landevia.boonboompass;

import Utils.ADD_PAR;
import Utils.AlertDialogManager;
import Utils.Constant;
import Utils.Debug;
import Utils.Pref_Setting;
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
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import view.ProgressDialog;

public class login extends BaseActivity
{

    private ImageView btn_back, img_country_logo;
    private LinearLayout lay_dropdown;
    ProgressDialog pd;
    private EditText edit_phone, edit_password;
    private TextView txt_country_code, btn_forgot_password, btn_login;
    /**
     * Built by AddDataList in the same order as the country name, code and image arrays, so an
     * index here is also a row index in the picker list and a position in those arrays.
     */
    ArrayList<Country> array_country = new ArrayList<Country>();
    /**
     * Starts true and turns false only when the launching intent carries "IsFromDash" equal to
     * "0", as registration does after a successful sign-up. When false, both the back button and
     * the back key do nothing.
     */
    private Boolean IsFromDash = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Created before any request can start, because LoginTaskHandler calls pd.run() and
        // pd.ClosePD() on this instance.
        pd = new ProgressDialog(getActivity());
        // Views must be bound and the country list filled before the restore block below, which
        // writes into edit_phone and looks entries up in array_country.
        setContent();
        AddDataList();
        Intent mIntent = getIntent();
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("IsFromDash"))
        {
            String cid = mIntent.getStringExtra("IsFromDash");
            Debug.e("cid=", "=" + cid);
            // Any other value, an empty value or a missing extra leaves IsFromDash at its default
            // of true.
            if (Util.IsValidString(cid) && cid.equalsIgnoreCase("0"))
            {
                IsFromDash = false;
            }
        } else
        {
            Debug.e("cid", "No Intent");
        }
        Debug.e("IsFromDash", "=>" + IsFromDash);
        if (IsFromDash)
        {
            btn_back.setVisibility(View.VISIBLE);
        } else
        {
            btn_back.setVisibility(View.GONE);
            // The saved code includes the "+" added by the picker, while Country_Code entries do
            // not. For example, a saved "+44" becomes "44" so it can match a list entry.
            String Code = Pref_Setting.getPref(getActivity(), Constant.PREF_PHONE_CODE, "").replace("+","");
            // There is no break, so if several entries share a code, the last match sets the flag
            // image. If nothing matches, the defaults from setContent stay and the saved phone
            // number is not restored.
            for (int i = 0; i < array_country.size(); i++)
            {
                if (array_country.get(i).Country_Code.equalsIgnoreCase(Code))
                {
                    edit_phone.setText(Pref_Setting.getPref(getActivity(), Constant.PREF_PHONE_NUMBER, ""));
                    txt_country_code.setText(Pref_Setting.getPref(getActivity(), Constant.PREF_PHONE_CODE, ""));
                    img_country_logo.setImageResource(array_country.get(i).Country_Image);
                }
            }
        }
    }

    /**
     * Rebuilds array_country from scratch, so calling it twice does not create duplicates. It
     * assumes the name, code and image sources have the same length, because the name array alone
     * bounds the loop.
     */
    private void AddDataList()
    {
        array_country.clear();
        for (int i = 0; i < getCountryNameArray().length; i++)
        {
            array_country.add(new Country(getCountryNameArray()[i], getImageIdbyPosition(i), getCountryCodeArray()[i]));
        }
    }

    /**
     * Every clickable view shares one listener. The picker starts on the R.drawable.cn flag with
     * Constant.DEFAULT_COUNTRY_CODE until the user picks a country or onCreate restores a saved
     * one.
     */
    private void setContent()
    {
        FrameLayout main_activity_root = (FrameLayout) findViewById(R.id.main_activity_root);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_login = (TextView) findViewById(R.id.btn_login);
        btn_forgot_password = (TextView) findViewById(R.id.btn_forgot_password);
        lay_dropdown = (LinearLayout) findViewById(R.id.lay_dropdown);
        img_country_logo = (ImageView) findViewById(R.id.img_country);
        txt_country_code = (TextView) findViewById(R.id.txt_country_code);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_password = (EditText) findViewById(R.id.edit_password);
        // The root has no branch in mClickListner, so tapping the background only runs the
        // keyboard-hiding call at the top of onClick.
        main_activity_root.setOnClickListener(mClickListner);
        btn_back.setOnClickListener(mClickListner);
        btn_login.setOnClickListener(mClickListner);
        btn_forgot_password.setOnClickListener(mClickListner);
        lay_dropdown.setOnClickListener(mClickListner);
        img_country_logo.setImageResource(R.drawable.cn);
        txt_country_code.setText(Constant.DEFAULT_COUNTRY_CODE);
    }

    View.OnClickListener mClickListner = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Runs for every click, including the root layout, before the id is checked.
            Util.hideSoftKeyboard(getActivity());
            if (v.getId() == R.id.btn_back)
            {
                // When opened with IsFromDash "0", the button is already hidden and this branch
                // does nothing, matching onBackPressed.
                if (IsFromDash)
                {
                    finish();
                    overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
                }
            } else if (v.getId() == R.id.btn_login)
            {
                if (CheckForm())
                {
                    LoginTask();
                }
            } else if (v.getId() == R.id.btn_forgot_password)
            {
                Intent i = new Intent(getActivity(), ForgotPassword.class);
                startActivity(i);
            } else if (v.getId() == R.id.lay_dropdown)
            {
                OpenCountryList();
            }
        }
    };
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Builds a fresh list dialog on every call. Each row is the name followed by " +" and the
     * code, in array_country order, so a tapped position maps straight back to its Country.
     */
    private void OpenCountryList()
    {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        for (int j = 0; j < array_country.size(); j++)
        {
            arrayAdapter.add(array_country.get(j).Country_Name + " +" + array_country.get(j).Country_Code);
        }
        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float scale = getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels, rounding to the nearest pixel. For example, a density of 2.0
        // gives 16.5, which truncates to 16 px, and 1.5 gives 12.5, which truncates to 12 px.
        int dpAsPixels = (int) (8 * scale + 0.5f);
        listView.setPadding(0, dpAsPixels, 0, dpAsPixels);
        listView.setDividerHeight(0);
        listView.setAdapter(arrayAdapter);
        // This local MaterialDialog hides the AlertDialogManager field of the same name inside
        // this method, so both listeners below dismiss the dialog, not the manager.
        final MaterialDialog alert = new MaterialDialog(getActivity()).setTitle("Country").setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the code with a leading "+", the form that LoginTask sends and that a
                // successful login saves to preferences.
                txt_country_code.setText("+" + array_country.get(position).Country_Code);
                img_country_logo.setImageResource(array_country.get(position).Country_Image);
                alert.dismiss();
            }
        });
        alert.setNegativeButton(getString(R.string.Cancel), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Checks the phone first, then the password, and stops at the first empty field: it shows one
     * alert, focuses that field and returns false.
     */
    private boolean CheckForm()
    {
        boolean res = false;
        if (!Util.hasContent(edit_phone))
        {
            alert.showAlertMessage(getActivity(), null, getString(R.string.Enter_Phone_Number));
            edit_phone.requestFocus();
        } else if (!Util.hasContent(edit_password))
        {
            edit_password.requestFocus();
            alert.showAlertMessage(getActivity(), null, getString(R.string.Enter_Password));
        } else
        {
            res = true;
        }
        return res;
    }

    /**
     * Holds the client of the latest login request, so a new attempt can cancel one still in
     * flight.
     */
    AsyncHttpClient client = null;

    private void LoginTask()
    {
        if (Util.isInternetConnected(getActivity()))
        {
            if (client != null)
            {
                // Cancels any earlier request for this activity, so a double tap does not leave
                // two handlers racing to open the dashboard.
                client.cancelRequests(getActivity(), true);
            }
            client = new AsyncHttpClient();
            // The value is in milliseconds: 300000 ms is five minutes.
            client.setTimeout(300000);
            // The code and number are joined with no separator. For example, "+44" and "7700" are
            // sent as "+447700". The password is trimmed before it is sent.
            RequestParams par = ADD_PAR.LOGIN(getActivity(), txt_country_code.getText().toString().trim() + edit_phone.getText().toString().trim(), edit_password.getText().toString().trim());
            client.post(getActivity(), Constant.ServerUrl("https://api.example/client/bbp/login"), par, new LoginTaskHandler());
        } else
        {
            alert.NoInternetAlert(getActivity(), false);
        }

    }

    /**
     * Inner class, so it reads this activity's views, preferences and pd directly. The library
     * calls onStart before the request and onFinish after either onSuccess or onFailure, which
     * keeps the progress dialog paired.
     */
    private class LoginTaskHandler extends AsyncHttpResponseHandler
    {
        public void onStart()
        {
            super.onStart();
            pd.run();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
        {
            try
            {
                // The raw bytes are decoded as UTF-8 before JSON parsing. An encoding error falls
                // to the outer catch and is only printed.
                String response = new String(bytes, "UTF-8");
                // The response carries the access token, so only its size is logged
                Debug.e("Login Handler ", "RESPONSE length " + response.length());
                try
                {

                    if (response != null && response.trim().length() > 0)
                    {
                        try
                        {
                            JSONObject jsonRootObject = new JSONObject(response);
                            if (jsonRootObject != null)
                            {
                                String success = jsonRootObject.getString("code");
                                if (Util.IsValidString(success))
                                {
                                    // A reply code of "1" means success, "20" takes the
                                    // access-error path, and any other code shows the message the
                                    // server sent in data.msg.
                                    if (success.equalsIgnoreCase("1"))
                                    {
                                        JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                                        if (jsonObject != null)
                                        {
                                            String access_token, uid, code, Phone;
                                            access_token = jsonObject.getString("access_token");
                                            uid = jsonObject.getString("uid");
                                            // The code and phone are read from the views when the
                                            // reply arrives, not from the values that were sent,
                                            // so edits made while the request was in flight are
                                            // what get stored.
                                            code = txt_country_code.getText().toString().trim();
                                            Phone = edit_phone.getText().toString().trim();
                                            // All four values must be non-empty. Otherwise nothing
                                            // is saved, no message is shown and the user stays on
                                            // this screen.
                                            if (Util.IsValidString(access_token) && Util.IsValidString(uid) && Util.IsValidString(code) && Util.IsValidString(Phone))
                                            {
                                                Pref_Setting.setPref(getActivity(), Constant.PREF_TOKEN, access_token);
                                                Pref_Setting.setPref(getActivity(), Constant.PREF_UID, uid);
                                                Pref_Setting.setPref(getActivity(), Constant.PREF_PHONE_CODE, code);
                                                Pref_Setting.setPref(getActivity(), Constant.PREF_PHONE_NUMBER, Phone);
                                                // CLEAR_TOP with NEW_TASK brings the dashboard to
                                                // the top, and finish() removes this screen so back
                                                // does not return to login.
                                                Intent i = new Intent(getActivity(), dashboard.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(i);
                                                finish();
                                            }
                                        }
                                    } else if (success.equalsIgnoreCase("20"))
                                    {
                                        alert.AlertAndCloseActivity(getActivity(), getString(R.string.msg_access_error), true);
                                    } else
                                    {
                                        // Focus goes to the phone field and data.msg is shown as
                                        // is. A reply without "data" or "msg" throws a
                                        // JSONException below, which shows msg_bad_reply.
                                        edit_phone.requestFocus();
                                        JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                                        if (jsonObject != null)
                                        {
                                            alert.showAlertMessage(getActivity(), null, jsonObject.getString("msg"));
                                        }
                                    }

                                }
                            }
                        } catch (JSONException e)
                        {
                            // Missing keys such as "code", "data", "access_token" or "uid" end
                            // here. The error is printed and msg_bad_reply shown; the progress
                            // dialog still closes in onFinish.
                            e.printStackTrace();
                            alert.showAlertMessage(getActivity(), null, getString(R.string.msg_bad_reply));
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statuscode, Header[] header, byte[] bytes, Throwable error)
        {
            // Non-2xx responses, network errors and the five-minute timeout all go to the shared
            // Util handler.
            Util.SetTimeOutException(getActivity(), statuscode, error, true);
        }

        public void onFinish()
        {
            super.onFinish();
            pd.ClosePD();
        }
    }

    /**
     * Overrides the default without calling super, so the back key closes this screen only when
     * IsFromDash is true. Otherwise the key is ignored.
     */
    public void onBackPressed()
    {
        if(IsFromDash)
        {
            finish();
            overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
        }
    }
}
