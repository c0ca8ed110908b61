/*
 * Builds a two-button message dialog from the pay_dialog layout. showDialog sets the texts and
 * hides cancel when cancelText is null. Either button dismisses the dialog before calling back.
 */
package com.lanveria.payment.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.payment.R;

/**
 * A message dialog with a cancel and an ok button; with no button texts it has one "确定" button.
 */
public class BDialogUtil extends Dialog {

	public BDialogUtil(Context context, boolean cancelable) {
		super(context);
		// The title feature is requested in the constructor, before showDialog sets the content
		// view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
	}

	public void showDialog(String title, String msg, String cancelText, String okText, final IDealDialog deal) {
		setContentView(R.layout.pay_dialog);
		((TextView) findViewById(R.id.dialog_title_id)).setText(title);
		((TextView) findViewById(R.id.dialog_msg_id)).setText(msg);
		Button cancel = (Button) findViewById(R.id.dialog_cancel_id);
		if (cancelText == null) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setText(cancelText);
		}
		// A null okText keeps the layout's own ok text.
		if (okText != null) {
			((Button) findViewById(R.id.dialog_ok_id)).setText(okText);
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// deal may be null; the buttons then only dismiss.
				if (deal != null) {
					deal.cancleDeal(v);
				}
			}
		});
		findViewById(R.id.dialog_ok_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (deal != null) {
					deal.okDeal(v);
				}
			}
		});
		show();
	}

	public interface IDealDialog {
		void okDeal(View v);

		void cancleDeal(View v);
	}
}
