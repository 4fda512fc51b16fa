/*
 * Asks the server to register a phone number and, on success, sends the user to the login screen
 * with back navigation turned off. On create, it binds the views and builds the country list used
 * by the code picker. A tap on the register button runs CheckForm and then RegisterTask, which
 * posts the full number. RegisterHandler shows the progress dialog while the request runs and
 * handles the JSON reply.
 */
package com.landevia.boonboompass;

import Utils.ADD_PAR;
import Utils.AlertDialogManager;
import Utils.Constant;
import Utils.Debug;
import Utils.Util;

import android.app.Application;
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

public class registration extends BaseActivity
{

    private ImageView btn_back, img_country_logo;
    private LinearLayout lay_dropdown;
    ProgressDialog pd;
    private EditText edit_phone;
    private TextView txt_country_code, btn_register;
    /**
     * Filled by AddDataList in the same order as the name, code and image arrays, so a picker row
     * position indexes straight into this list.
     */
    ArrayList<Country> array_country = new ArrayList<Country>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        pd = new ProgressDialog(getActivity());
        setContent();
        // Unlike login, no intent extras are read and no saved number is restored, so the form
        // always starts from the defaults set in setContent.
        AddDataList();
    }

    private void setContent()
    {
        FrameLayout main_activity_root = (FrameLayout) findViewById(R.id.main_activity_root);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        // The register button has the id R.id.btn_login, which is why mClickListner checks
        // btn_login to start registration.
        btn_register = (TextView) findViewById(R.id.btn_login);
        lay_dropdown = (LinearLayout) findViewById(R.id.lay_dropdown);
        img_country_logo = (ImageView) findViewById(R.id.img_country);
        txt_country_code = (TextView) findViewById(R.id.txt_country_code);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        // The root has no branch in the listener, so tapping the background only hides the
        // keyboard.
        main_activity_root.setOnClickListener(mClickListner);
        btn_back.setOnClickListener(mClickListner);
        btn_register.setOnClickListener(mClickListner);
        lay_dropdown.setOnClickListener(mClickListner);
        img_country_logo.setImageResource(R.drawable.cn);
        txt_country_code.setText(Constant.DEFAULT_COUNTRY_CODE);
    }

    /**
     * Clears the list before filling it, so repeated calls do not add duplicates. The name array
     * alone bounds the loop, so the code and image sources need at least as many entries.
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
     * Shared by every clickable view, and it hides the keyboard before dispatching on the view id.
     * Back always closes this screen, with no IsFromDash-style guard.
     */
    View.OnClickListener mClickListner = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Util.hideSoftKeyboard(getActivity());
            if (v.getId() == R.id.btn_back)
            {
                finish();
                overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
            } else if (v.getId() == R.id.btn_login)
            {
                if (CheckForm())
                {
                    RegisterTask();
                }
            } else if (v.getId() == R.id.lay_dropdown)
            {
                OpenCountryList();
            }
        }
    };

    /**
     * Opens a new picker dialog on each call. Rows read as the name followed by " +" and the code,
     * so a tapped position maps back to the same array_country entry.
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
        // Turns 8 dp into pixels with rounding. For example, a density of 3.0 gives 24.5, which
        // truncates to 24 px.
        int dpAsPixels = (int) (8 * scale + 0.5f);
        listView.setPadding(0, dpAsPixels, 0, dpAsPixels);
        listView.setDividerHeight(0);
        listView.setAdapter(arrayAdapter);
        // This local dialog hides the AlertDialogManager field named alert within this method, so
        // both dismiss calls target the picker.
        final MaterialDialog alert = new MaterialDialog(getActivity()).setTitle("Country").setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the code with a leading "+". RegisterTask sends this text unchanged,
                // placed before the phone number.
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

    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Only the phone field is required here. If it is empty, an alert is shown, focus moves to it
     * and the method returns false.
     */
    private boolean CheckForm()
    {
        boolean res = false;
        if (!Util.hasContent(edit_phone))
        {
            alert.showAlertMessage(getActivity(), null, getString(R.string.Enter_Phone_Number));
            edit_phone.requestFocus();
        } else
        {
            res = true;
        }
        return res;
    }

    AsyncHttpClient client = null;

    private void RegisterTask()
    {
        if (Util.isInternetConnected(getActivity()))
        {
            if (client != null)
            {
                client.cancelRequests(getActivity(), true);
            }
            // Any earlier client is cancelled above, then replaced, so only the newest
            // registration request can reach RegisterHandler.
            client = new AsyncHttpClient();
            // The timeout is given in milliseconds, so 300000 allows five minutes.
            client.setTimeout(300000);
            // The code and number are joined directly. For example, "+44" and "7700" are sent as
            // "+447700".
            RequestParams par = ADD_PAR.REGISTER(getActivity(), txt_country_code.getText().toString().trim() + edit_phone.getText().toString().trim());
            client.post(getActivity(), Constant.ServerUrl("https://api.example/client/bbp/register"), par, new RegisterHandler());
        } else
        {
            alert.NoInternetAlert(getActivity(), false);
        }

    }

    private class RegisterHandler extends AsyncHttpResponseHandler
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
                String response = new String(bytes, "UTF-8");
                Debug.e("RegisterHandler Handler", "RESPONSE " + response);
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
                                    if (success.equalsIgnoreCase("1"))
                                    {
                                        // The "IsFromDash" value "0" makes login hide its back
                                        // button and ignore the back key, and pre-fill the phone
                                        // saved from the previous login only when its country code
                                        // is in the list. This activity is not finished here.
                                        Util.ShowToastLong(getActivity(), getString(R.string.passwordSendSucees));
                                        Intent i = new Intent(getActivity(), login.class);
                                        i.putExtra("IsFromDash", "0");
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    } else if (success.equalsIgnoreCase("20"))
                                    {
                                        // A reply code of "20" goes to the shared access-error
                                        // alert, which is passed true as its close-activity flag.
                                        alert.AlertAndCloseActivity(getActivity(), getString(R.string.msg_access_error), true);
                                    } else
                                    {
                                        // Any code other than "1" or "20" shows the server's
                                        // data.msg. A reply without "data" throws a JSONException
                                        // that shows msg_bad_reply.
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
            // Error statuses, connection failures and timeouts all go to the shared Util handler.
            Util.SetTimeOutException(getActivity(), statuscode, error, true);
        }

        public void onFinish()
        {
            super.onFinish();
            // Called after either onSuccess or onFailure, so the progress dialog opened in onStart
            // is always closed.
            pd.ClosePD();
        }
    }
    /**
     * Overrides the default without calling super, finishing with the same rotate animation that
     * the back button uses.
     */
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
    }

    public static class MyApplication extends Application
    {
    }
}
