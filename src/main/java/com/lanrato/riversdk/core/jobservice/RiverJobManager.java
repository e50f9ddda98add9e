/*
 * Bridges RiverJob objects to Android's JobScheduler. scheduleJob keeps the job in an in-memory
 * map under the hash of its name and schedules a system job with that id that targets
 * RiverJobService. When the system starts that service, startJob looks the job up by the same id
 * and runs it through the SDK executor. init sets the context, scheduler and component; without
 * init they are derived lazily from the current activity.
 */
package com.lanrato.riversdk.core.jobservice;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * Desc: job manager
 *
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RiverJobManager {
    private static final String TAG = "RiverJobManager";

    private static volatile RiverJobManager instance;

    private JobScheduler jobScheduler;

    private ComponentName componentName;

    private Context context;

    /**
     * Registered jobs keyed by scheduler job id; startJob can only run a job found here, since the
     * system passes back nothing but the id.
     */
    private SparseArray<RiverJob> jobs = new SparseArray<>();

    private RiverJobManager() {
        super();
    }

    /**
     * Resolves the system service lazily; returns null while no context is available, and callers
     * then do nothing.
     */
    private JobScheduler getJobScheduler() {
        if (jobScheduler == null) {
            if (getContext() != null) {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }
        }
        return jobScheduler;
    }

    private ComponentName getComponentName() {
        if (componentName == null) {
            if (getContext() != null) {
                componentName = new ComponentName(getContext(), RiverJobService.class);
            }
        }
        return componentName;
    }

    public static RiverJobManager getInstance() {
        if (instance == null) {
            synchronized (RiverJobManager.class) {
                if (instance == null) {
                    instance = new RiverJobManager();
                }
            }
        }
        return instance;
    }

    /**
     * cancel all jobs,eg logout
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void cancelAll() {
        // With no context yet there is no scheduler and nothing to cancel; failures of the system
        // call are printed, not thrown.
        if (getJobScheduler() == null) {
            return;
        }
        try {
            getJobScheduler().cancelAll();
            jobs.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the scheduled job registered under the id of the given parameters, if any.
     *
     * @param params   parameters of the started job
     * @param listener notified when the job has finished
     */
    public void startJob(JobParameters params, RiverJob.JobExecuteListener listener) {
        // Looks up the id built in scheduleJob; an unknown id returns without running anything or
        // notifying the listener.
        final RiverJob job = jobs.get(params.getJobId());
        if (job == null) {
            return;
        }
        executeJob(job, listener);
    }

    public void init(Context context) {
        // Keeping the application context means the singleton holds no activity; init replaces any
        // values derived lazily before it.
        this.context = context.getApplicationContext();
        jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        componentName = new ComponentName(this.context, RiverJobService.class);
    }

    //private methods

    private Context getContext() {
        // Fallback when init was not called: the application context of the current activity, if
        // there is one, and otherwise null, which makes the callers above bail out.
        if (context == null) {
            if (RiverSDKApplicationProxy.getCurrentActivity() != null) {
                context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
            }
        }
        return context;
    }

    /**
     * Runs the job on a worker thread or on the main thread.
     *
     * @param riverJob job to run
     * @param listener listener call back
     */
    private void executeJob(final RiverJob riverJob, RiverJob.JobExecuteListener listener) {
        // The listener is set on the job before it is queued, so run can reach it through
        // getListener; a job run twice keeps only the latest listener.
        riverJob.setListener(listener);
        if (riverJob.runOnWorkThread()) {
            SDKExecutorService.getInstance().execute(riverJob);
        } else {
            SDKExecutorService.getInstance().executeInMainThread(riverJob);
        }
    }

    /**
     * Schedules the job with the system JobScheduler, using the hash of the job name as job id.
     * A job whose id is already scheduled is ignored.
     *
     * @param jobInfo  job and its constraints
     * @param listener notified when scheduling fails
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void scheduleJob(RiverJobInfo jobInfo, RiverJob.JobScheduleListener listener) {
        if (jobInfo == null || jobInfo.getJob() == null) {
            return;
        }
        if (getComponentName() == null || getJobScheduler() == null) {
            return;
        }
        // The job id is the String hash of the name, e.g. "abc" gives 97*31*31 + 98*31 + 99 =
        // 96354, so scheduling the same name again counts as a repeat and returns here.
        int jobId = jobInfo.getJob().getName().hashCode();
        if (jobs.get(jobId) != null) {
            // repeat
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(jobId, getComponentName());
        // Zero means unset for both delay and deadline, and the matching system constraint is then
        // not applied.
        if (jobInfo.getDelayTime() != 0) {
            builder.setMinimumLatency(jobInfo.getDelayTime());
        }
        if (jobInfo.getDeadline() != 0) {
            builder.setOverrideDeadline(jobInfo.getDeadline());
        }
        if (jobInfo.getNetWorkType() == 1) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        builder.setRequiresCharging(jobInfo.isCharging());
        if (jobInfo.getExt() != null && jobInfo.getExt().size() > 0) {
            builder.setExtras(jobInfo.getExt());
        }
        // The job is registered before the system call, so a start delivered right after schedule
        // already finds it in the map.
        jobs.put(jobId, jobInfo.getJob());
        LogHelper.d(TAG, "Scheduling job");
        int code = getJobScheduler().schedule(builder.build());
        if (code != JobScheduler.RESULT_SUCCESS) {
            jobs.remove(jobId);
            if (listener != null) {
                listener.onScheduleFailed();
            }
        }
    }
}
