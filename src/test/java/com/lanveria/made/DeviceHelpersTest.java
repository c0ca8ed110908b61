/*
 * Tests device helpers that run with AppGame: the daily reminder alarm and its notification,
 * screen orientation from the accelerometer and from orientation angles, and the memory and log
 * files on external storage. Each test builds a fresh AppGame with Robolectric, whose shadows
 * record alarms and notifications and let the test feed sensor events and move the clock.
 */
package com.lanveria.made;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Time;

import com.lanveria.entity.airpush.RemindTomorrowBroadcast;
import com.lanveria.util.LogUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

	/**
	 * Expects exactly one ELAPSED_REALTIME_WAKEUP alarm whose trigger time, minus (34 - current
	 * hour) hours, falls between before and now. For example, at hour 20 the offset is 14 hours.
	 */
	private static void assertAlarm(ShadowAlarmManager alarms, long before) {
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm a = alarms.peekNextScheduledAlarm();
		Time t = new Time();
		t.setToNow();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, a.type);
		long at = a.triggerAtTime - 3600000L * (34 - t.hour);
		assertTrue(at >= before && at <= SystemClock.elapsedRealtime());
	}

	@Test
	public void reminderSchedulesNotifiesAndCancels() {
		long before = SystemClock.elapsedRealtime();
		ActivityController<AppGame> game = Robolectric.buildActivity(AppGame.class).setup();
		Context ctx = game.get().getApplicationContext();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertAlarm(alarms, before);

		// Moves the clock forward so the new before bound shows that onReceive sets the alarm
		// again from the current time, still as a single alarm.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		before = SystemClock.elapsedRealtime();
		new RemindTomorrowBroadcast().onReceive(ctx, new Intent());
		assertAlarm(alarms, before);
		// While the game is alive, the receiver only reschedules the alarm and posts no
		// notification.
		assertEquals(0, shadowOf(nm).size());

		game.pause().stop().destroy();
		// Once the game is destroyed, the same broadcast posts notification 10, whose tap intent
		// opens AppGame with the launcher category.
		new RemindTomorrowBroadcast().onReceive(ctx, new Intent());
		Notification n = shadowOf(nm).getNotification(10);
		assertEquals("您还没有领取今天的金币哦！", shadowOf(n).getContentText().toString());
		assertEquals(AppGame.GetDrawable("icon"), n.icon);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppGame.class.getName(), open.getComponent().getClassName());
		assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));

		// Cancelling removes the one pending alarm.
		RemindTomorrowBroadcast.cancelRemindTomorrowBroadcast(ctx);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void orientationTurnsTheGameFromTheSensor() {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
		float[][] readings = { { -9.8f, 0, 0 }, { 0, 0, 9.8f }, { 9.8f, 0, 0 } };
		// These are Android orientation codes: 8 is reverse landscape and 0 is landscape. Gravity
		// on -x turns the screen to 8, a flat reading along z leaves it at 8, and gravity on +x
		// turns it to 0.
		int[] want = { 8, 8, 0 };
		for (int i = 0; i < readings.length; i++) {
			// The assert follows each send at once, so the listener has to set the orientation
			// before the send returns.
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, readings[i]).setTimestamp(i + 1).build());
			assertEquals(want[i], game.getRequestedOrientation());
		}
	}

	@Test
	public void orientationSectors() {
		AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
		// Starts from portrait (1) so the readings that leave the orientation unchanged are
		// visible.
		game.setRequestedOrientation(1);
		AppOrientation o = new AppOrientation(game);
		int[] readings = { 44, -1, 45, 224, 225, 315, 134, 359, 135, 314 };
		// Angles 45 to 224 give 8 and 225 to 314 give 0. Angles 0 to 44, 315 to 359 and -1 keep
		// the previous value, so 359 after 134 stays 8.
		int[] want = { 1, 1, 8, 8, 0, 0, 8, 8, 8, 0 };
		for (int i = 0; i < readings.length; i++) {
			o.onOrientationChanged(readings[i]);
			assertEquals("reading " + readings[i], want[i], game.getRequestedOrientation());
		}
	}

	@Test
	public void filesGetHeaderHeapLineAndLogLine() throws Exception {
		// Both files go to external storage, which must report mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(AppGame.class).setup();
		MemoryProfiling.log();
		new LogUtil();
		LogUtil.instance().LogFile("hello");
		String dir = FileUtil.getSubPath("log");
		String csv = new String(Files.readAllBytes(new File(dir + "memory.csv").toPath()), "UTF-8");
		// memory.csv holds the header line and then one timestamped native heap line.
		assertTrue(csv, csv.matches("time,native heap,memory\ntime:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d debug\\.heap native: allocated \\S+MB of \\S+MB \\(\\S+MB free\\)\n"));
		String log = new String(Files.readAllBytes(new File(dir + "Log_java.text").toPath()), "UTF-8");
		// Log_java.text gets one line made of a timestamp, ----> and the message.
		assertTrue(log, log.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d---->hello\n"));
		// 1049601 = 1048576 + 1024 + 1, which gives 1M 1K 1B. 1048575 is 1023 K plus 1023 B with
		// 0M. Zero gives an empty string.
		assertEquals("1M 1K 1B", MemoryProfiling.sizeConvert(1049601));
		assertEquals("0M 1023K 1023B", MemoryProfiling.sizeConvert(1048575));
		assertEquals("", MemoryProfiling.sizeConvert(0));
	}
}
