/*
 * Schedules a one-shot wake-up alarm that fires this receiver in the ten o'clock hour of the next
 * day. On receipt it posts a reminder notification that opens the app's launcher activity.
 * initRemindTomorrowBroadcast arms the alarm through dailyTask, cancelRemindTomorrowBroadcast
 * removes it, and onReceive passes fixed texts to processReceive. While AppGame.mActivity is
 * non-null, the receiver re-arms the alarm instead of notifying.
 */
package com.lanveria.entity.airpush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.Time;

import com.lanveria.made.AppGame;

/**
 * 到达指定时间以后，提醒第二天领取金币的Alarm广播接收器
 */
public class RemindTomorrowBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.err.println("收到");

        String title = "示例游戏";

        String ticker="温馨提示";

        String content="您还没有领取今天的金币哦！";
        processReceive(context, title, ticker, content);
    }

    /**
     * One hour in milliseconds, the unit that getUserPushTime multiplies.
     */
    private final static long oneHour = 3600 * 1000;

    // 设置明天的这个时间提醒推送
    private static void dailyTask(Context context) {

        // The alarm is keyed by this explicit intent with request code 0, so
        // cancelRemindTomorrowBroadcast can build an equal PendingIntent and reach the same alarm.
        Intent intent = new Intent(context, RemindTomorrowBroadcast.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one pending reminder, however often this is called.
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the delay is measured
        // from now and is unaffected by wall-clock changes.
        am.cancel(sender);// 移除
        am.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, android.os.SystemClock
                .elapsedRealtime()
                + getUserPushTime(), sender);
    }

    /**
     * 取消到达指定时间的提示
     */
    public static void cancelRemindTomorrowBroadcast(Context context) {
    	// This matches the PendingIntent built in dailyTask, same target class and request code 0,
    	// so the alarm set there is the one removed.
    	Intent intent = new Intent(context, RemindTomorrowBroadcast.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);// 移除
    }

    /**
     * 根据当前时间，计算定时推送的间隔
     */
    private static long getUserPushTime() {
        Time time = new Time();
        time.setToNow();
        // Only the hour is read, so the current minutes carry over into the fire time. The delay
        // is 34 minus the hour, in hours, which always lands in the 10 o'clock hour of the next
        // day: at 20:15 it is 14 hours, firing at 10:15; at 00:40 it is 34 hours, firing at 10:40
        // the following day.
        int currentHour = time.hour;

        // 每天推送
        return oneHour * (34 - currentHour);
    }

    /**
     * 初始化推送提醒广播
     */
	public static void initRemindTomorrowBroadcast(final Context context) {
	    System.err.println("启动提醒");
		// 初始化广播
		dailyTask(context);
    }
	
	/**
     * 处理收到的提醒，显示通知栏
     * 
     * @param context
     *            上下文
     * @param title
     *            标题（未使用）
     * @param ticker
     *            提示（未使用）
     * @param content
     *            通知内容，同时用作通知标题。
     */
	private void processReceive(final Context context, final String title, final String ticker, final String content) {
		// While the game activity is alive, no notification is shown and the alarm is re-armed so
		// the check repeats a day later. Within this method, only this branch re-arms it.
		if (AppGame.mActivity != null) {
			// 活动窗口不为空
			// 如果此时还开启着activity，那么继续提醒
			initRemindTomorrowBroadcast(context);
			return;
		}
		// A null or empty text posts nothing.
		if(content==null||content.equals("")){
			return;
		}
		// The icon is looked up by resource name through AppGame.GetDrawable, and content doubles
		// as the ticker text.
		final Notification noti = new Notification(AppGame.GetDrawable("icon"), content, System.currentTimeMillis());

		/* 使用Intent把此活动忘Notification的activity中放 */
		Intent myintent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The action and launcher category make the intent match the app's launcher entry, so
		// tapping brings up the app's main screen.
		myintent.setAction(Intent.ACTION_MAIN);
		myintent.addCategory(Intent.CATEGORY_LAUNCHER);

		/* 设置PendingIntent */
		PendingIntent pi = PendingIntent.getActivity(context, 0, myintent, PendingIntent.FLAG_UPDATE_CURRENT);

		/* Post Notification */
		noti.setLatestEventInfo(context, content, content, pi);

		// 默认情况下如果没有任何参数影响的话，多次通知只会显示一个Notification
		// 如果设置 Notification.defaults |= Notification.DEFAULT_SOUND;后，则Notification每次会伴随着声音print
		noti.defaults = Notification.DEFAULT_SOUND;
		// 声音效果

		// Flag设置为FLAG_AUTO_CANCEL，用户点击Notification以后，将自动cancel掉这条Notification
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// Flag设置为FLAG_SHOW_LIGHTS，通知时闪灯
		noti.flags |= Notification.FLAG_SHOW_LIGHTS;

		// 获得系统的服务
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 注册此服务
		// 形式参数：通知的标识和Notification的实例
		mNotificationManager.notify(10, noti);
	}
}
