/*
 * Reads and writes string values in one private SharedPreferences file, shared by the whole app.
 */
package Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref_Setting {

	private static final String PREF_NAME = "boonboompass_pref";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getPref(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void setPref(Context context, String key, String value) {
		// apply() updates the in-memory values at once and saves to disk in the background.
		getPreferences(context).edit().putString(key, value).apply();
	}
}
