/*
 * Lets a signed-in user set a new password, then sends them back to the start of the app. The form
 * shows the stored phone code and formatted number, checks that the new and confirm fields are
 * filled and match, and only then posts the trimmed new password to the server.
 * ChangePasswordTaskHandler shows a progress dialog for the whole request and reads the reply's
 * "code" field. On "1" it logs out and restarts at Splash, on "20" it shows an access error and
 * closes, and any other code shows the server's message.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import view.ProgressDialog;

public class ChangePassword extends BaseActivity {
	private ImageView btn_back;
	private EditText edit_new_password;
	private EditText edit_confirm_password;
	private TextView txt_phone_number;
	private TextView btn_changePassword;
	ProgressDialog pd;
	/**
	 * Every click hides the soft keyboard first, and the change button sends a request only when
	 * CheckForm passes.
	 */
	View.OnClickListener mClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Util.hideSoftKeyboard(getActivity());

			if (v.getId() == R.id.btn_back) {
				finish();

			} else if (v.getId() == R.id.btn_changePassword) {
				if (CheckForm())
					ChangePasswordTask();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		pd = new ProgressDialog(getActivity());
		setContent();

	}

	private void setContent() {

		btn_back = (ImageView) findViewById(R.id.btn_back);
		txt_phone_number = (TextView) findViewById(R.id.txt_phone_number);

		btn_changePassword = (TextView) findViewById(R.id.btn_changePassword);
		edit_new_password = (EditText) findViewById(R.id.edit_new_password);
		edit_confirm_password = (EditText) findViewById(R.id.edit_confirm_password);

		btn_back.setOnClickListener(mClickListner);
		btn_changePassword.setOnClickListener(mClickListner);

		// When the formatted number isn't a valid string, the label is cleared rather than showing
		// the phone code on its own.
		String Phone = Util.PhoneNumberFormat(Pref_Setting.getPref(getActivity(), Constant.PREF_PHONE_NUMBER, ""));

		if (Util.IsValidString(Phone)) {

			txt_phone_number.setText(Pref_Setting.getPref(getActivity(), Constant.PREF_PHONE_CODE, "") + Phone);
		} else {
			txt_phone_number.setText("");
		}

	}

	/**
	 * The checks stop at the first failure, which shows an alert and focuses the field at fault.
	 * Both fields are trimmed before comparing, so "abc " and "abc" count as a match. Returns true
	 * only when every check passes.
	 */
	private boolean CheckForm() {
		boolean confirm = false;
		if (!Util.hasContent(edit_new_password)) {
			alert.showAlertMessage(getActivity(), null, getString(R.string.msg_enter_new_password));
			edit_new_password.requestFocus();
		} else if (!Util.hasContent(edit_confirm_password)) {
			alert.showAlertMessage(getActivity(), null, getString(R.string.msg_enter_confirmpassword));
			edit_confirm_password.requestFocus();
		} else if (!edit_new_password.getText().toString().trim().equals(edit_confirm_password.getText().toString().trim())) {
			alert.showAlertMessage(getActivity(), null, getString(R.string.msg_password_and_conformpass_mismatch));
			edit_confirm_password.requestFocus();
		} else
			confirm = true;

		return confirm;

	}

	AsyncHttpClient client = null;

	/**
	 * With no connection, only the no-internet alert appears and nothing is sent. A request still
	 * running on the previous client is cancelled before a new client is made, so only the latest
	 * handler drives the dialog and alerts.
	 */
	private void ChangePasswordTask() {
		if (Util.isInternetConnected(getActivity())) {
			if (client != null) {
				client.cancelRequests(getActivity(), true);
			}
			client = new AsyncHttpClient();
			// The timeout is 300000 ms, which is five minutes.
			client.setTimeout(300000);
			client.post(getActivity(), Constant.ServerUrl("https://app-server.example/client/bbp/changepwd"),
					ADD_PAR.CHANGE_PASSWORD(getActivity(), edit_new_password.getText().toString().trim()), new ChangePasswordTaskHandler());
		} else {
			alert.NoInternetAlert(getActivity(), false);

		}

	}

	/**
	 * onStart shows pd and onFinish closes it, so the dialog covers the request whether it
	 * succeeds, fails or returns an empty body.
	 */
	private class ChangePasswordTaskHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();

			pd.run();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			try {
				String response = new String(bytes, "UTF-8");
				Debug.e("Change Password Task Handler ", "RESPONSE " + response);
				try {
					// A blank body returns without any message, and onFinish still closes the
					// dialog.
					if (response == null || response.trim().length() <= 0) {
						return;
					}
					try {
						JSONObject jsonRootObject = new JSONObject(response);
						if (jsonRootObject != null) {
							String success = jsonRootObject.getString("code");
							if (Util.IsValidString(success)) {

								// On success the task is cleared and Splash starts fresh with the
								// user logged out, so back can't return to signed-in screens.
								if (success.equalsIgnoreCase("1")) {
									Util.ShowToastLong(getActivity(), getString(R.string.msg_change_Password_Success));
									Util.LOGOUT(getActivity());
									Intent i = new Intent(getActivity(), Splash.class);
									i.putExtra("IsFromDash", "0");
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(i);
									finish();
								}

								else if (success.equalsIgnoreCase("20")) {
									alert.AlertAndCloseActivity(getActivity(), getString(R.string.msg_access_error), true);
								} else {
									// Any other code shows the server's data.msg; a missing data
									// or msg field throws JSONException, which shows msg_bad_reply.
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

				} catch (Exception e) {
					e.printStackTrace();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statuscode, Header[] header, byte[] bytes, Throwable error) {
			// Failed requests and error statuses are passed to Util.SetTimeOutException along with
			// the status and error.
			Util.SetTimeOutException(getActivity(), statuscode, error, true);

		}

		@Override
		public void onFinish() {
			super.onFinish();
			pd.ClosePD();
		}

	}
	/**
	 * As a field initializer, alert exists before onCreate runs, so CheckForm and the handler can
	 * use it.
	 */
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
