/*
 * Listens to device rotation and snaps the raw angle to the nearest quarter turn. When that
 * quarter changes, it flips the game activity between landscape and reverse landscape. Readings
 * that snap to 0 or 180 are recorded but request no orientation change.
 */
package com.lanveria.made;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.lanveria.entity.common.Log;

/**
 * 此类用于判断屏幕方向横竖屏切换
 */
public class AppOrientation extends OrientationEventListener {
	/**
	 * The last snapped angle, starting at 0; a new request happens only when the snapped value
	 * differs from it.
	 */
	private int mOrientation = 0;

	public AppOrientation(Context context) {
		super(context);
	}

	@Override
	public void onOrientationChanged(int orientation) {
		int temp;
		Log.i("AppOrientation ", "onOrientationChanged:" + orientation);
		if (orientation == ORIENTATION_UNKNOWN)
			return;
		// Each bucket is 90 degrees wide and centred on its quarter: 100 snaps to 90 and requests
		// reverse landscape, 300 snaps to 270 and requests landscape, and 350 snaps to 0.
		if (orientation >= 315 || orientation < 45)
			temp = 0;
		else if (orientation >= 45 && orientation < 135)
			temp = 90;
		else if (orientation >= 135 && orientation < 225)
			temp = 180;
		else if (orientation >= 225 && orientation < 315)
			temp = 270;
		else
			return;
		if (temp != mOrientation)
		{
			mOrientation = temp;
			if (temp == 90) {
				try {
					AppActivity.mActivity
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} catch (Exception e) {
				}
			} else if (temp == 270) {
				AppActivity.mActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
}
