/*
 * Bytes moved so far out of the total, and whether the transfer is done.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Has only final fields, so a Progress can be handed to another thread and still hold the numbers
 * it had when built.
 */
public class Progress {

    private final long currentBytes;
    /**
     * Can be -1 when the length is not known, as BodyWrapper passes contentLength() straight
     * through.
     */
    private final long totalBytes;
    /**
     * True only for the last event of a transfer.
     */
    private final boolean finish;

    public Progress(long currentBytes, long totalBytes, boolean finish) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.finish = finish;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isFinish() {
        return finish;
    }

    @Override
    public String toString() {
        return "Progress{currentBytes=" + currentBytes + ", totalBytes=" + totalBytes + ", finish=" + finish + "}";
    }
}
