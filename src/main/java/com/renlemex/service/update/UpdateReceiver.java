/*
 * Starts ProposalsUpdateService on every broadcast it receives, but only while automatic updating
 * is on in the "Settings" preferences.
 */
package com.renlemex.service.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renlemex.common.App;

/**
 * Класс получает сообщения и запускает сервис обновления списка актуальных предложений.
 */
public class UpdateReceiver extends BroadcastReceiver
{
    @Override
	public void onReceive(Context context, Intent intent)
	{
        // При условии включенного режима "Автоматическое обновление данных"
        SharedPreferences sp = App.getContext().getSharedPreferences("Settings", 0);
        int updateInterval = sp.getInt("autoUpdateInterval", 0);
        // A stored interval of 0, also the default when the key is absent, means automatic
        // updating is off.
        if(updateInterval != 0) {
        	// запускаем сервис обновления данных
            context.startService(new Intent(context, ProposalsUpdateService.class));
        }
	}

}
