/*
 * Appends timestamped lines to a log file on external storage. The constructor, normally run once
 * through instance(), prepares the file and its path. LogFile then opens that file in append mode
 * for each message, writes it and closes it.
 */
package com.lanveria.util;

import android.util.Log;

import com.lanveria.made.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogUtil {
	private static LogUtil mInstance = null;
	private static SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String LOG_FILE = "Log_java.text";
	/**
	 * Remains empty when storage is not ready, and LogFile then silently drops every message.
	 */
	private static String LOG_PATH = "";
	
	public static LogUtil instance(){
		if(mInstance == null){
			mInstance = new LogUtil();
		}
		return mInstance;
	}
	public  LogUtil(){
		init();
	}
	public void LogFile(String strInfo){
		if(LOG_PATH != null && !("").equals(LOG_PATH) && strInfo != null){
			try {
				File file = new File(LOG_PATH);
				FileOutputStream fos = new FileOutputStream(file, true);
				String strTime = dformat.format(Calendar.getInstance().getTimeInMillis());
				// Each entry is the formatted time, then "---->", then the message, ended by a
				// single newline byte. getBytes uses the platform default charset.
				fos.write((strTime+"---->"+strInfo).getBytes());
				fos.write('\n');
				fos.close();
			} catch (IOException e) {
				Log.e("", e.toString());
			}
		}
	}
	
	private void init(){
		boolean isReady = FileUtil.readySDCard();
		if(isReady){
			File files = new File(FileUtil.getSubPath("log"));
			try {
				if(!files.exists()){
					files.createNewFile();
				}
			} catch (IOException e) {
				Log.e("", e.toString());
			}
			String strFile = FileUtil.getSubPath("log")+LOG_FILE;
			File file = new File(strFile);
			try {
				if(!file.exists()){
					file.createNewFile();
				}
			} catch (IOException e) {
				Log.e("", e.toString());
			}
			// Set only after the file has been checked or created, so LogFile writes only when
			// storage was ready at construction.
			LOG_PATH = strFile;
		}
	}
}
