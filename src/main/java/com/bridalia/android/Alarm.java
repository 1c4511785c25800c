/*
 * Schedules a repeating wake-up broadcast back to this receiver and, on each delivery, plays a
 * short beep and calls one listener. SetAlarm stores that listener in a static field, which
 * onReceive then reads. CancelAlarm rebuilds a matching PendingIntent, with the same target class
 * and request code 0, so AlarmManager can remove the schedule that SetAlarm created.
 */
package com.bridalia.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

public class Alarm extends BroadcastReceiver {

	Context mContext;
	/**
	 * Static because the system builds a new receiver instance for each broadcast, so an instance
	 * field set in SetAlarm would not be seen in onReceive.
	 */
	private static Listener mListener;

	@Override
	public void onReceive(Context context, Intent intent) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running until the release at the end of onReceive.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		
		//Acquire the lock
		wl.acquire();

		Log.d("Alarm", "Call alarm");

		final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		tg.startTone(ToneGenerator.TONE_CDMA_ONE_MIN_BEEP, 500); 
		// Frees the ToneGenerator once its 500 ms tone has finished.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				tg.release();
			}
		}, 500);
		
		// Null when SetAlarm has not run in this process.
		if (mListener != null) {
			Log.e("mlistener", "null");
			mListener.onAlarm();
		} else {
			Log.e("mlistener", "not null");
		}
		
		wl.release();
	}

	public void SetAlarm(Context context, Listener listener) {
		mContext = context;
		mListener = listener;

		if (mListener == null) {
			Log.e("bam", "bam");
		} else {
			Log.e("bam", "pimp");
		}

		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(mContext, Alarm.class);
		// Request code 0 and flags 0 must stay equal to those in CancelAlarm, or cancel will not
		// match this alarm.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, 0);
		// The first trigger is now, then every 5000 ms, and RTC_WAKEUP wakes the device for each
		// one.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				1000 * 5, pi); // repeat every 5 seconds
	}

	public void CancelAlarm(Context context) {
		Intent intent = new Intent(context, Alarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	public interface Listener {
		void onAlarm();
	}

}
