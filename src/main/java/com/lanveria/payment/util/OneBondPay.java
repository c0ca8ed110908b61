/*
 * Builds a pay dialog with no title from a map and a callback. showDialog sets the layout, fills
 * two text views, wires two buttons and then shows the dialog. A missing "desc" or "amt" key shows
 * as the text null. Each button dismisses the dialog before it passes its click to the caller's
 * IOnePayDialog, so the dialog is already gone when okPay or goOtherPay runs.
 */
package com.lanveria.payment.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanveria.payment.R;

import java.util.HashMap;

/**
 * The quick pay dialog: the order's desc and amt, a button to pay by SMS and one to the other
 * pay methods.
 */
public class OneBondPay extends Dialog {

	public OneBondPay(Context context, boolean cancelable) {
		super(context);
		// This must run before setContentView, which is called later in showDialog, because
		// Android rejects window features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
	}

	public void showDialog(HashMap map, final IOnePayDialog payDialog) {
		setContentView(R.layout.pay_onebond);
		((TextView) findViewById(R.id.onebond_desc_id)).setText("" + map.get("desc"));
		((TextView) findViewById(R.id.onebond_amt_id)).setText("" + map.get("amt"));
		findViewById(R.id.onebond_ok_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				payDialog.okPay(v);
			}
		});
		findViewById(R.id.onebond_other_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				payDialog.goOtherPay(v);
			}
		});
		show();
	}

	public interface IOnePayDialog {
		void okPay(View v);

		void goOtherPay(View v);
	}
}
