/*
 * Android entry point that runs the job registered with RiverJobManager and reports its completion
 * back to the JobScheduler.
 */
package com.lanrato.riversdk.core.jobservice;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

/**
 * Desc: service
 *
 */


@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RiverJobService extends JobService {
    public RiverJobService() {
        super();
    }

    /**
     * Returning true keeps the job active after this method returns; it ends when the job calls
     * onFinished, which reports completion without asking for a reschedule.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        RiverJobManager.getInstance().startJob(params, new RiverJob.JobExecuteListener() {
            @Override
            public void onFinished() {
                jobFinished(params, false);
            }
        });
        return true;
    }


    /**
     * Returning false means a job the system stops early is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
