/*
 * Shows a modal alert with a single OK button. All three public methods go through show(), which
 * gives each the same behaviour; they differ only in the title and in whether OK also finishes the
 * activity.
 */
package Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.landevia.boonboompass.R;

public class AlertDialogManager {

	/** Tells that there is no connection; OK closes the activity when closeActivity is true. */
	public void NoInternetAlert(Activity act, boolean closeActivity) {
		show(act, act.getString(R.string.msg_no_internet_title), act.getString(R.string.msg_no_internet), closeActivity);
	}

	public void showAlertMessage(Activity act, String title, String message) {
		show(act, title, message, false);
	}

	public void AlertAndCloseActivity(Activity act, String message, boolean closeActivity) {
		show(act, null, message, closeActivity);
	}

	private void show(final Activity act, String title, String message, final boolean closeActivity) {
		// setCancelable(false) stops back or an outside tap from dismissing the alert, so OK is
		// the only way out and its finish step cannot be skipped.
		AlertDialog.Builder builder = new AlertDialog.Builder(act).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (closeActivity) {
							act.finish();
						}
					}
				});
		if (title != null) {
			builder.setTitle(title);
		}
		builder.show();
	}
}
