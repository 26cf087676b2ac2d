/*
 * Starts WidgetTimerService when the screen turns on and stops it for any other action received,
 * so the widget timer runs only while the screen is on.
 */
package com.renlemex.visual.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlemex.service.update.WidgetTimerService;

/**
 * Runs the widgets' timer while the screen is on.
 */
public class WidgetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, WidgetTimerService.class);
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			context.startService(service);
		} else {
			context.stopService(service);
		}
	}
}
