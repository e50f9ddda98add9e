/*
 * Describes one job and its system scheduling constraints; RiverJobManager.scheduleJob reads each
 * getter and maps it onto a JobInfo.Builder, treating a zero delay and a zero deadline as unset.
 * The built object has no setters, so values only come in through the nested Builder.
 */
package com.lanrato.riversdk.core.jobservice;

import android.os.PersistableBundle;

/**
 * Desc: job service info
 *
 */


public class RiverJobInfo {

    /**
     * 1 requires an unmetered network (JobInfo.NETWORK_TYPE_UNMETERED),
     * any other value requires any network (JobInfo.NETWORK_TYPE_ANY)
     */
    private int netWorkType;

    /**
     * should execute on charging
     * set setRequiresCharging
     */
    private boolean charging;

    /**
     * setMinimumLatency(long minLatencyMillis)
     * JobInfo.getMinLatencyMillis() that was set
     */
    private long delayTime;

    /**
     * setOverrideDeadline(long maxExecutionDelayMillis)
     * JobInfo.getMaxExecutionDelayMillis() that was set
     */
    private long deadline;

    /**
     * Extras for the system job; scheduleJob attaches them only when non-null and non-empty.
     */
    private PersistableBundle ext;

    /**
     * The job to run; its name also supplies the scheduler job id, so scheduleJob ignores an info
     * without a job.
     */
    private RiverJob job;

    public long getDeadline() {
        return deadline;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public PersistableBundle getExt() {
        return ext;
    }

    public RiverJob getJob() {
        return job;
    }

    public int getNetWorkType() {
        return netWorkType;
    }

    public boolean isCharging() {
        return charging;
    }

    public static final class Builder{
        /**
         * The defaults mean any network, no charging requirement, and no latency or deadline,
         * because scheduleJob skips zero values.
         */
        private int netWorkType = 0;

        private boolean charging = false;

        private long delayTime= 0;

        private long deadline= 0;

        private PersistableBundle ext;

        private RiverJob job;

        public Builder(){
        }

        /**
         * Copies the current builder values into a new object, so one builder can produce several
         * infos; ext and job are assigned by reference, so those objects are shared.
         */
        public RiverJobInfo build(){
            RiverJobInfo info = new RiverJobInfo();
            info.charging = charging;
            info.netWorkType = netWorkType;
            info.deadline = deadline;
            info.delayTime = delayTime;
            info.ext = ext;
            info.job = job;
            return info;
        }

        public Builder setCharging(boolean charging) {
            this.charging = charging;
            return this;
        }

        public Builder setDeadline(long deadline) {
            this.deadline = deadline;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            this.delayTime = delayTime;
            return this;
        }

        public Builder setExt(PersistableBundle ext) {
            this.ext = ext;
            return this;
        }

        public Builder setJob(RiverJob job) {
            this.job = job;
            return this;
        }

        public Builder setNetWorkType(int netWorkType) {
            this.netWorkType = netWorkType;
            return this;
        }
    }
}
