/*
 * Packs each request's form fields into a fresh RequestParams; the password change also attaches
 * the saved session, read from the preferences that sign-in fills.
 */
package Utils;

import android.content.Context;

import com.loopj.android.http.RequestParams;

/** Builds the form fields that each request posts. */
public class ADD_PAR {

	public static RequestParams LOGIN(Context context, String phone, String password) {
		RequestParams par = new RequestParams();
		par.put("phone", phone);
		par.put("password", password);
		return par;
	}

	public static RequestParams REGISTER(Context context, String phone) {
		RequestParams par = new RequestParams();
		par.put("phone", phone);
		return par;
	}

	/** Sends the saved session with the new password. */
	public static RequestParams CHANGE_PASSWORD(Context context, String password) {
		RequestParams par = new RequestParams();
		// With no saved session, both token and uid go out as empty strings, because the empty
		// string is the default passed here.
		par.put("access_token", Pref_Setting.getPref(context, Constant.PREF_TOKEN, ""));
		par.put("uid", Pref_Setting.getPref(context, Constant.PREF_UID, ""));
		par.put("password", password);
		return par;
	}
}
