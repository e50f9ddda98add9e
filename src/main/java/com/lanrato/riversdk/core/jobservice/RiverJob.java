/*
 * Base class for named units of work that RiverJobManager runs either on the SDK executor or on
 * the main thread, as runOnWorkThread says. The listener it receives there is what the run body is
 * expected to notify when the work is done.
 */
package com.lanrato.riversdk.core.jobservice;

/**
 * Desc: river job
 *
 */


public abstract  class RiverJob implements Runnable {

    private JobExecuteListener listener;

    private String name;

    /**
     * Defaults to true, so a job runs off the main thread unless setRunOnWorkThread(false) is
     * called before it is executed.
     */
    private boolean workThread = true;

    public RiverJob(String name){
        this.name = name;
    }

    public JobExecuteListener getListener() {
        return listener;
    }

    public String getName() {
        return name;
    }

    public boolean runOnWorkThread(){
        return workThread;
    }

    /**
     * @param listener onFinished should be called once run has completed its work
     */
    public void setListener(JobExecuteListener listener) {
        this.listener = listener;
    }

    public void setRunOnWorkThread(boolean workThread) {
        this.workThread = workThread;
    }

    public interface  JobExecuteListener{
        void onFinished();
    }

    public interface  JobScheduleListener{
        void onScheduleFailed();
    }
}
