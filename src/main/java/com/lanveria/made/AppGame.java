/*
 * Game entry activity. After the base onCreate it initializes each game and third-party module,
 * then starts an orientation helper and the reminder broadcast. It stops the orientation helper on
 * destroy.
 */
package com.lanveria.made;

import android.os.Bundle;

import com.lanveria.R;
import com.lanveria.entity.airpush.RemindTomorrowBroadcast;
import com.lanveria.module.guest.Guset;
import com.lanveria.module.gzfile.GzFile;
import com.lanveria.module.wifi.WifiUnit;
import com.lanveria.thirdpart.flurry.Flurry;
import com.lanveria.thirdpart.qihoo.Login360;
import com.lanveria.thirdpart.sina.SinaWyx;
import com.lanveria.thirdpart.tongyi.InitTongyiPay;
import com.lanveria.thirdpart.tongyi.TongyiPay;
import com.lanveria.thirdpart.tongyi.TongyiSelHistory;
import com.lanveria.thirdpart.umen.Umen;

/**
 * 游戏入口：创建并注册各模块。
 */
public class AppGame extends AppActivity {

	public static String FlurryAppKey = "LanveriaFlurryAppKey";
	private static final String WIFI_MASK = "LanveriaWifiMask";
	private AppOrientation mOrientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, so AppActivity.mActivity is already set when the modules
		// below initialize.
		super.onCreate(savedInstanceState);
		Guset.instance().init();
		Login360.instance().init();
		SinaWyx.instance().init();
		GzFile.instance().init();
		WifiUnit.instance().init(WIFI_MASK);
		TongyiPay.instance().init();
		InitTongyiPay.instance().init();
		TongyiSelHistory.instance().init();
		Umen.init();
		Flurry.init();
		mOrientation = new AppOrientation(this);
		mOrientation.enable();
		RemindTomorrowBroadcast.initRemindTomorrowBroadcast(this);
		MemoryProfiling.init();
	}

	@Override
	protected void onDestroy() {
		// The helper is disabled before super.onDestroy fires the destroy event, clears listeners
		// and resets mActivity.
		mOrientation.disable();
		super.onDestroy();
	}

	/**
	 * 按名字取drawable的id，找不到时为0
	 */
	public static int GetDrawable(String name) {
		try {
			// The static field of that name in the generated R.drawable class is read by
			// reflection; any exception, not only a missing field, gives 0.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
