/*
 * Service that runs ProxyProposalsTask at once and then again every interval read from the
 * settings preferences, on a Handler created with the service. Each start command re-reads the
 * interval and restarts the cycle. An interval of 0 stops the service instead. onDestroy removes
 * the pending run so nothing fires afterwards.
 */
package com.renlemex.service.update;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.renlemex.common.Cons;

/**
 * Reloads the proposals at once and then every saved interval while that interval is not 0.
 */
public class ProposalsUpdateService extends Service
{
    private final Handler mHandler = new Handler();
    private int mInterval = 0;

    private final Runnable mUpdate = new Runnable()
    {
        @Override
        public void run()
        {
            ProxyProposalsTask.getInstance().execute();
            // Reschedules with the interval current at run time, so a new interval from a later
            // start command applies from the next run.
            mHandler.postDelayed(this, mInterval);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Removing the pending run first keeps repeated start commands from running two cycles
        // side by side.
        mHandler.removeCallbacks(mUpdate);
        mInterval = getSharedPreferences(Cons.PREFS_SETTINGS, 0).getInt(Cons.AUTOUPDATE_INTERVAL, 0);
        if (mInterval != 0) {
            mHandler.post(mUpdate);
        } else {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        mHandler.removeCallbacks(mUpdate);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
