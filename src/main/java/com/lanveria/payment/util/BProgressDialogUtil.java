package com.lanveria.payment.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog of a web pay page's requests.
 */
public class BProgressDialogUtil {

	private static ProgressDialog mDialog;

	public static void showDialog(Context context, String title, String msg) {
		closeDialog(context);
		mDialog = ProgressDialog.show(context, title, msg);
	}

	public static void closeDialog(Context context) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
