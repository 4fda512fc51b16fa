package Utils;

public class Constant {

	// ------------- Preference keys
	public static final String PREF_TOKEN = "pref_token";
	public static final String PREF_UID = "pref_uid";
	public static final String PREF_PHONE_CODE = "pref_phone_code";
	public static final String PREF_PHONE_NUMBER = "pref_phone_number";

	/** China's code, first in the country arrays. */
	public static final String DEFAULT_COUNTRY_CODE = "+86";

	/**
	 * The request URLs pass through here. When the system property server.url (e.g.
	 * http://127.0.0.1:8080) is set, it replaces the scheme and host of the URL; unset, the URL is
	 * returned as it is.
	 */
	public static String ServerUrl(String url) {
		String server = System.getProperty("server.url");
		if (server == null || server.trim().length() == 0) {
			return url;
		}
		String path = url.substring(url.indexOf('/', url.indexOf("//") + 2));
		return server.trim().replaceAll("/+$", "") + path;
	}
}
