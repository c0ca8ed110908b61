/*
 * Checks whether external storage is mounted and builds folder paths under a fixed app folder on
 * it.
 */
package com.lanveria.made;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储上的游戏目录
 */
public class FileUtil {

	private static final String APP_DIR = "lanveria";

	public static boolean readySDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 游戏目录下的子目录，不存在时创建，以分隔符结尾
	 */
	public static String getSubPath(String name) {
		// Example: name "cache" gives the external storage root plus lanveria/cache/.
		File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR + File.separator + name);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
