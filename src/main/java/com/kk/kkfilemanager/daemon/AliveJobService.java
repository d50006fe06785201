package com.kk.kkfilemanager.daemon;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.kk.kkfilemanager.notification.ScreenOnBroadcastReceiver;

/**
 * Keep-alive job (API 21+; GrayService serves older versions). Each run makes sure this process
 * listens for the screen turning on, so ScreenOnBroadcastReceiver can post the "new files"
 * notification. A screen-on broadcast reaches only receivers registered at run time.
 */
public class AliveJobService extends JobService {
    private static final int JOB_ID = 1;
    private static ScreenOnBroadcastReceiver screenOnReceiver;

    /** Schedules the job to run every 15 minutes; a job already scheduled is replaced. */
    public static void scheduleJob(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, AliveJobService.class))
                .setPeriodic(15 * 60 * 1000)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (screenOnReceiver == null) {
            screenOnReceiver = new ScreenOnBroadcastReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            getApplicationContext().registerReceiver(screenOnReceiver, filter);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
