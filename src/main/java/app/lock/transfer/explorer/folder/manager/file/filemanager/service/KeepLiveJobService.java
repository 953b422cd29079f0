/*
 * Scheduled job that keeps FMService running. startJob registers a persisted job with id 0x42 that
 * targets this class; when the job fires, it checks whether FMService is among the running
 * services and starts it if not. On API 24 and later the job fires once after a two-minute minimum
 * delay, so onStartJob schedules the next one each time; earlier versions use a periodic job
 * instead.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

@SuppressLint("NewApi")
public class KeepLiveJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (Build.VERSION.SDK_INT >= 24) {
            startJob(this);
        }
        reStartService(this, FMService.class.getName());
        // Returning false tells the scheduler the work is already finished, so no jobFinished call
        // is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    public static void startJob(Context context) {
        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling again with the same id replaces the pending job, which keeps the chain down
        // to a single job.
        JobInfo.Builder builder = new JobInfo.Builder(
                0x42, new ComponentName(context.getPackageName(), KeepLiveJobService.class.getName())).setPersisted(true);

        if (Build.VERSION.SDK_INT < 24) {
            // 2 * 60 * 1000 is 120000 ms, two minutes, used as the period here and as the minimum
            // latency below.
            builder.setPeriodic(2 * 60 * 1000);
        } else {
            builder.setMinimumLatency(2 * 60 * 1000);
        }
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    private void reStartService(Context context, String service) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
            // An empty list returns early without starting anything; otherwise a class-name match
            // anywhere in the list marks the service as running.
            if (list.size() <= 0) {
                return;
            }
            boolean isHas = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).service.getClassName().toString().equals(service)) {
                    isHas = true;
                }
            }
            if (!isHas) {
                Intent in = new Intent(context, FMService.class);
                // On API 26 and later the service is started as a foreground service; any
                // exception during the lookup or the start is caught and ignored.
                if (Build.VERSION.SDK_INT >= 26){
                    startForegroundService(in);
                }else{
                    startService(in);
                }
            }
        } catch (Exception e) {
        }
    }
}
