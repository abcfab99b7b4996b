/*
 * Shows toasts and alert dialogs from a context plus text or a string resource. Three static
 * fields hold one shared toast and the last singleton dialog across calls, so those methods act on
 * process-wide state; like all toast and dialog calls, they belong on the UI thread. The toast
 * helpers and the singleton dialog swallow any exception. The other dialog builders let exceptions
 * reach the caller.
 */
package com.example.menhoo.toollibrary.common.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

public class MessageUtil {

	private static Toast mToast;
	/**
	 * Replaced on every singleton dialog call, so it holds only the latest builder.
	 */
	private static AlertDialog.Builder mBuild;
	private static AlertDialog mAlertDialog;

	/**
	 * 只显示一个Toast
	 * 
	 * @param context
	 * @param text
	 */
	public static void showSingletonToast(Context context, String text) {
		try {
			// The toast is created once, with the first caller's context. Later calls only swap
			// its text, so quick repeated calls replace the message instead of queuing new toasts.
			if (mToast == null) {
				mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} catch (Exception e) {
		}
	}

	public static void showLongToast(Context context, int res) {

		try {
			Toast.makeText(context, res, Toast.LENGTH_LONG).show();
		} catch (Exception e) {

		}
	}

	public static void showShortToast(Context context, int res) {
		try {
			Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	public static void showLongToast(Context context, String text) {
		try {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		} catch (Exception e) {

		}
	}

	public static void showShortToast(Context context, String text) {
		try {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	/**
	 * 只能显示一个Dialog
	 * 
	 * @param context
	 * @param title
	 * @param text
	 * @param btnText
	 * @param DialogInterfaceOnClick
	 */
	public static void ShowAlertSingletonOneDialog(Context context,
			String title, String text, String btnText,
			OnClickListener DialogInterfaceOnClick) {
		try {
			// The builder is made on each call's context, so a finished activity's is not reused.
			mBuild = new AlertDialog.Builder(context);

			// Dismissing the previous dialog first keeps at most one dialog from this method on
			// screen.
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
			}

			mAlertDialog = mBuild.setTitle(title).setMessage(text)
					.setPositiveButton(btnText, DialogInterfaceOnClick).show();
		} catch (Exception e) {
		}
	}

	/**
	 * 一个按钮的文本消息提示，且返回
	 * 
	 * @param context
	 * @param title
	 * @param text
	 * @param btnText
	 * @param DialogInterfaceOnClick
	 */
	public static void ShowAlertOneDialog(Context context, String title,
			String text, String btnText,
			OnClickListener DialogInterfaceOnClick) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);

		// setCancelable(false) means back presses and outside touches do not close it; only the
		// button does.
		build.setTitle(title).setCancelable(false).setMessage(text)
				.setPositiveButton(btnText, DialogInterfaceOnClick).show();
	}

	public static void ShowAlertDialog(Context context, String title,
			String text, String btnText, OnClickListener DialogInterfaceOnClick) {
		// Adds a second button labelled 取消 whose listener does nothing. The dialog still closes
		// because AlertDialog buttons dismiss it by default.
		ShowAlertDialog(context, title, text, btnText, "取消",
				DialogInterfaceOnClick, new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
	}

	public static void ShowAlertDialog(Context context, String title,
			String text, String btn1Text, String btn2Text,
			OnClickListener btn1onclick, OnClickListener btn2onclick) {

		AlertDialog.Builder build = new AlertDialog.Builder(context);

		build.setTitle(title).setMessage(text)
				.setPositiveButton(btn1Text, btn1onclick)
				.setNegativeButton(btn2Text, btn2onclick).show();
	}

	public static void ShowItemAlertDialog(Context ctext, String title,
			String[] array, OnClickListener DialogInterfaceOnClick) {
		// The item listener receives the tapped item's index as which; the cancel button dismisses
		// the dialog itself.
		new AlertDialog.Builder(ctext)
				.setTitle(title).setItems(array, DialogInterfaceOnClick)
				.setNegativeButton("取消", new OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
