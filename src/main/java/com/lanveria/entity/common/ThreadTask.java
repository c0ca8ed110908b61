/*
 * Runs an OnThreadTask's body on a new thread, then its UI step on the activity's UI thread, with
 * an optional cancelable progress dialog shown meanwhile. The UI block and the worker's final
 * block share the dialog.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 在工作线程上运行任务，可选显示等待框。
 */
public class ThreadTask {

	/**
	 * showDialog 为 true 时显示可取消的等待框（message 为文字），任务结束后关掉。
	 */
	public static void start(final Activity activity, final String message, final boolean showDialog, final OnThreadTask task) {
		// A one-element array lets both anonymous Runnables assign and read the dialog, since
		// captured locals must be final.
		final ProgressDialog[] dialog = new ProgressDialog[1];
		if (showDialog) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog[0] = new ProgressDialog(activity);
					dialog[0].setMessage(message);
					dialog[0].setCancelable(true);
					dialog[0].setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							// Cancelling only calls onUIBackPressed; the worker keeps running, and
							// onAfterUIRun still follows when it ends.
							task.onUIBackPressed();
						}
					});
					dialog[0].show();
				}
			});
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.onThreadRun();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The slot stays null when showDialog is false, and the dialog is already
						// gone if the user cancelled it.
						if (dialog[0] != null && dialog[0].isShowing()) {
							dialog[0].dismiss();
						}
						task.onAfterUIRun();
					}
				});
			}
		}).start();
	}
}
