/*
 * Service that owns one java.util.Timer. After Cons.WIDGET_TIMER_FIRST_RUN the timer broadcasts
 * Cons.ACTION_TIMER_EVENT to WidgetProvider, and it repeats every Cons.WIDGET_TIMER_INTERVAL.
 * Further start commands reuse the running timer; onDestroy cancels it, so a later start builds a
 * new one.
 */
package com.renlemex.service.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renlemex.common.Cons;
import com.renlemex.visual.widget.WidgetProvider;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the timer event to WidgetProvider at a fixed interval, so that every widget reloads.
 */
public class WidgetTimerService extends Service {

	private Timer mTimer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check keeps repeated starts from stacking timers. A cancelled Timer cannot be
		// scheduled again, which is why onDestroy also clears the field.
		if (mTimer == null) {
			mTimer = new Timer(Cons.WIDGET_AUTOUPDATE_TIMER);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the main thread.
					sendBroadcast(new Intent(WidgetTimerService.this, WidgetProvider.class).setAction(Cons.ACTION_TIMER_EVENT));
				}
			}, Cons.WIDGET_TIMER_FIRST_RUN, Cons.WIDGET_TIMER_INTERVAL);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
