package Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.landevia.boonboompass.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class Util {

	/** The WeChat API, created and registered on the first share. */
	public static IWXAPI api;

	public static boolean IsValidString(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static boolean hasContent(TextView view) {
		return IsValidString(view.getText().toString());
	}

	/** A user is signed in while a session token is saved. */
	public static boolean Is_Login(Context context) {
		return IsValidString(Pref_Setting.getPref(context, Constant.PREF_TOKEN, ""));
	}

	/** Clears the saved session; the phone code and number stay for the next sign in. */
	public static void LOGOUT(Context context) {
		Pref_Setting.setPref(context, Constant.PREF_TOKEN, "");
		Pref_Setting.setPref(context, Constant.PREF_UID, "");
	}

	/**
	 * Groups the digits in fours from the end, each group after a space, so that it reads after the
	 * country code: "13800138000" gives " 138 0013 8000". Blank gives "".
	 */
	public static String PhoneNumberFormat(String phone) {
		if (!IsValidString(phone)) {
			return "";
		}
		String digits = phone.replaceAll("\\s", "");
		StringBuilder res = new StringBuilder();
		for (int end = digits.length(); end > 0; end -= 4) {
			res.insert(0, " " + digits.substring(Math.max(0, end - 4), end));
		}
		return res.toString();
	}

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void SetStatusbarColor(Activity act) {
		act.getWindow().setStatusBarColor(act.getResources().getColor(R.color.yellow_header));
	}

	public static void ShowToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ShowToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void hideSoftKeyboard(Activity act) {
		View view = act.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Tells why a request failed: it timed out, it could not reach the server (no status), or the
	 * server answered with an error status. Only logged when showAlert is false.
	 */
	public static void SetTimeOutException(Activity act, int statusCode, Throwable error, boolean showAlert) {
		String msg;
		if (error instanceof SocketTimeoutException || error instanceof ConnectTimeoutException) {
			msg = act.getString(R.string.msg_timeout);
		} else if (statusCode == 0) {
			msg = act.getString(R.string.msg_connect_error);
		} else {
			msg = act.getString(R.string.msg_http_error, statusCode);
		}
		Debug.e("SetTimeOutException", msg + " " + error);
		if (showAlert) {
			new AlertDialogManager().showAlertMessage(act, null, msg);
		}
	}
}
