package com.lanrato.riversdk.analytics;

/**
 * Wraps a log so the dispatcher can run its track call; a null log does nothing.
 */
public class EventTask {
    private AbstractLog log;

    public EventTask(AbstractLog log) {
        this.log = log;
    }

    public void run() {
        if (log != null) {
            log.track();
        }
    }
}
