package com.landevia.boonboompass;

import Utils.Util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class BaseActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// no title bar, window progress indicator
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The window features must be requested before super.onCreate and before any content
		// view is set, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		super.onCreate(savedInstanceState);

		Util.SetStatusbarColor(getActivity());

	}

	public Activity getActivity() {
		return this;
	}

	// -------------GET Country Name and Flag
	// image-----------------------------
	public String[] getCountryNameArray() {
		return getResources().getStringArray(R.array.array_country_name);
	}

	/**
	 * Resources with no drawable at the position give 0; the TypedArray is recycled after the lookup.
	 */
	public int getImageIdbyPosition(int Position) {
		TypedArray ids = getResources().obtainTypedArray(R.array.array_country_logo);
		int id = ids.getResourceId(Position, 0);
		ids.recycle();
		return id;
	}

	public String[] getCountryCodeArray() {
		return getResources().getStringArray(R.array.array_country_code);
	}
	// ----------------------------------------------------------------------------------

}
