/*
 * Records native heap usage to a CSV file under the app's log path and to logcat. init checks that
 * the SD card is ready, creates the file and appends a header line. Each log call then appends one
 * timestamped line with allocated, total and free native heap in megabytes. sizeConvert formats a
 * byte count on its own and is not called by the other methods.
 */
package com.lanveria.made;

import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MemoryProfiling {

	private static final String COMMA = ",";
	private static final String LOG_FILE = "memory.csv";
	private static SimpleDateFormat dformat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static String sizeConvert(final long size) {
		// 转换后的大小
		String s = "";
		// Zero and negative sizes return an empty string. Because % binds tighter than >>, kSize
		// is the remainder below 1 MiB shifted down to whole KiB: 1050113 bytes gives "1M 1K
		// 513B".
		if (size > 0 && size <= Long.MAX_VALUE) {
			final long mSize = size >> 20;
			final long kSize = size % (1 << 20) >> 10;
			final long bSize = size % (1 << 10);
			s = mSize + "M " + kSize + "K " + bSize + "B";
		}
		return s;
	}

	private static void LogFile(final String file, final String log) {
		// 创建文件
		File fileCsv;
		try {
			fileCsv = new File(file);
			// The file is opened in append mode, so each call adds one line and keeps earlier
			// content. I/O errors are logged and dropped.
			final FileOutputStream fos = new FileOutputStream(fileCsv, true);
			fos.write(log.getBytes());
			// 追加换行
			fos.write('\n');
			fos.close();

		} catch (final IOException e) {
			Log.e("", e.toString());
		}
	}

	public static void init() {
		// 检查内存卡是否已准备好，有没有必要创建该文件
		if (FileUtil.readySDCard()) {
			// 创建日志的文件夹
			final File files = new File(FileUtil.getSubPath("log"));
			try {
				if (!files.exists()) {
					files.createNewFile();
				}
			} catch (final IOException e) {
				Log.e("", e.toString());
			}
			// 创建日志文件
			final String strFile = FileUtil.getSubPath("log") + LOG_FILE;
			final File file = new File(strFile);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
			} catch (final IOException e) {
				Log.e("", e.toString());
			}
			// Each init call appends another header line, even when the file already exists.
			LogFile(strFile, "time,native heap,memory");
		}
	}

	public static void log() {
		final String strFile = FileUtil.getSubPath("log") + LOG_FILE;
		final String strTime = dformat.format(Calendar.getInstance()
				.getTimeInMillis());
		// Byte counts are divided by 1048576 to give MiB, then formatted with exactly two
		// decimals: 3145728 bytes prints as 3.00.
		final Double alloc = new Double(Debug.getNativeHeapAllocatedSize())
				/ 1048576.0;
		final Double available = new Double(Debug.getNativeHeapSize())
				/ 1048576.0;
		final Double free = new Double(Debug.getNativeHeapFreeSize())
				/ 1048576.0;

		final DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		final String strNAlloc = df.format(alloc);
		final String strNAvailable = df.format(available);
		final String strNFree = df.format(free);

		Log.d("", "debug.heap native: allocated " + strNAlloc + "MB of "
				+ strNAvailable + "MB (" + strNFree + "MB free)");
		LogFile(strFile, "time:" + strTime + " debug.heap native: " + "allocated " + strNAlloc + "MB of "
						+ strNAvailable + "MB (" + strNFree + "MB free)");
	}

}
