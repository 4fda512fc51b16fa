/*
 * Shows a borderless, non-cancelable spinning-wheel dialog over an activity: the constructor
 * builds it, starting the thread shows it and spins the wheel, and ClosePD dismisses it. Each step
 * catches and prints its own exceptions instead of throwing.
 */
package view;

import Utils.Debug;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.landevia.boonboompass.R;

public class ProgressDialog extends Thread {
	private Dialog pd;
	private View view;
	private ProgressWheel wheel;

	public ProgressDialog(Activity act) {
		try {
			pd = new Dialog(act);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Clearing the dim flag leaves the activity fully visible behind the transparent
			// dialog.
			pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Neither back presses nor outside touches close it, so only ClosePD ends it.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			view = act.getLayoutInflater().inflate(R.layout.materialprogress, null);
			pd.setContentView(view);
			wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
			wheel.setSpinSpeed(0.333f);
			wheel.setProgress(0.5f);
			wheel.setBarColor(act.getResources().getColor(R.color.yellow_header));

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override public void run() {
		super.run();
		try {
			// If construction failed, pd or wheel stays null and the resulting exception is logged
			// here.
			pd.show();
			wheel.spin();
		} catch (Exception e) {
			e.printStackTrace();
			Debug.e("", "run " + e.getMessage());
		}

	}

	public void ClosePD() {
		try {
			pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
