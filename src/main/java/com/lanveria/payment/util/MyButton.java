/*
 * Loads a pay method's picture from a URL without blocking the UI thread. setImageUrl opens and
 * decodes the stream on a new thread, then posts setImageBitmap to a Handler on the context's main
 * looper, because views may only be changed on that thread.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * A pay method's button: an ImageView whose picture can come from a URL.
 */
public class MyButton extends ImageView {

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(Context context, final String url) {
		final Handler handler = new Handler(context.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any network or decode failure is only printed, and the view keeps the
					// picture it had.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
