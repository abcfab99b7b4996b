/*
 * Shows or hides the soft keyboard for an activity through InputMethodManager, with the bHide flag
 * choosing the direction. One overload hides using the focused view's window token, the other
 * using a token the caller supplies. Each branch catches NullPointerException, so a missing
 * focused view or service ends the call without effect. showIMEonDialog instead sets the
 * soft-input mode on a dialog's window.
 */
package com.example.menhoo.toollibrary.common.assist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class IMEHelper {

	public static void hideIME(Activity context, boolean bHide) {
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED. SHOW_IMPLICIT
		// marks the show request as one the user did not ask for directly.
		if (bHide) {
			// With no focused view, getCurrentFocus() is null, so getWindowToken throws and the
			// catch ends the call.
			try {
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(context.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (NullPointerException nullPointerException) {
			}
		} else {
			try {
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(context.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
			} catch (NullPointerException nullPointerException) {
			}
		}
	}

	public static void hideIME(Activity context, IBinder token,
							   boolean bHide) {
		if (bHide) {
			try {
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(token,
								InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (NullPointerException nullPointerException) {
			}
		} else {
			try {
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(context.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
			} catch (NullPointerException nullPointerException) {
			}
		}
	}

	/**
	 * 在AlertDialog中可以使用EditText弹出软键盘
	 *
	 * @param alertDailog
	 */
	public static void showIMEonDialog(AlertDialog alertDailog) {
		try {
			// STATE_ALWAYS_VISIBLE opens the keyboard whenever the dialog window takes focus, so
			// an EditText in it can be typed into at once. Any exception here is ignored.
			alertDailog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} catch (Exception e) {
		}

	}
}
