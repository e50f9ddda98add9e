/*
 * Turns a throwable and its chain of causes into one string, with the deepest cause first and each
 * enclosing throwable after it, prefixed " Caused by: ". For each throwable it keeps only the
 * frame lines of its own printed trace. It then drops the trailing frames that the throwable
 * shares with the one that wraps it, so common callers appear only once.
 */
package com.lanrato.riversdk.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ThrowableUtils {
    private ThrowableUtils() {
        // Throwing here blocks instantiation even through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static final String LINE_SEPARATOR = System
            .getProperty("line.separator");

    private static List<String> getStackTraceLines(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        final String toCut = sw.toString();
        // StringTokenizer treats each character of the separator as a delimiter and skips empty
        // tokens, so both "\r\n" and blank lines split cleanly.
        final StringTokenizer st = new StringTokenizer(toCut, LINE_SEPARATOR);

        final List<String> lines = new ArrayList<String>();
        boolean cutOff = false;

        while (st.hasMoreTokens()) {
            final String line = st.nextToken();

            final int at = line.indexOf("at");
            // A frame line has only whitespace before its first "at". Collection stops at the
            // first other line after frames began, so "Caused by:" or "... n more" ends the list
            // and keeps only this throwable's own frames.
            if (at != -1 && line.substring(0, at).trim().isEmpty()) {
                cutOff = true;
                lines.add(line);
            } else if (cutOff) {
                break;
            }
        }

        return lines;
    }

    public static String getFullStackTrace(final Throwable throwable) {
        Throwable t = throwable;
        final List<Throwable> exceptions = new ArrayList<Throwable>();
        // The contains check ends the walk on a cyclic cause chain, which would otherwise loop
        // forever. A null throwable leaves the list empty, and get(size - 1) then throws.
        while (t != null && !exceptions.contains(t)) {
            exceptions.add(t);
            t = t.getCause();
        }

        int size = exceptions.size();
        final List<String> traces = new ArrayList<String>();

        //两个list主要用于判定对比重复行 并删除掉
        List<String> trace = getStackTraceLines(exceptions.get(size - 1));
        List<String> next = null;

        // Walks from the deepest cause outward. Take [wrapper W, cause C]: the first pass trims
        // C's frames against W's and adds C's header and frames. The second pass adds " Caused by:
        // " with W and W's full frames.
        while (--size >= 0) {
            if (size != 0) {
                next = getStackTraceLines(exceptions.get(size - 1));
                removeCommonFrames(trace, next);
            } else {
                next = trace;
            }

            if (size == exceptions.size() - 1) {
                traces.add(exceptions.get(size).toString());
            } else {
                traces.add(" Caused by: " + exceptions.get(size).toString());
            }

            traces.addAll(trace);
            trace = next;
        }

        final StringBuilder builder = new StringBuilder();
        for (final String str : traces) {
            builder.append(str).append(LINE_SEPARATOR);
        }
        return builder.toString();
    }

    private static void removeCommonFrames(final List<String> causeFrames,
                                           final List<String> wrapperFrames) {
        // Compares both lists from the bottom, one aligned pair at a time, and removes matches
        // from causeFrames only; a mismatch does not stop the walk. Example: cause [a, b, main]
        // against wrapper [x, main] drops main, leaving [a, b].
        int causeFrameIndex = causeFrames.size() - 1;
        int wrapperFrameIndex = wrapperFrames.size() - 1;

        while (causeFrameIndex >= 0 && wrapperFrameIndex >= 0) {
            // Remove the frame from the cause trace if it is the same
            // as in the wrapper trace
            final String causeFrame = causeFrames.get(causeFrameIndex);
            final String wrapperFrame = wrapperFrames.get(wrapperFrameIndex);
            if (causeFrame.equals(wrapperFrame)) {
                causeFrames.remove(causeFrameIndex);
            }
            causeFrameIndex--;
            wrapperFrameIndex--;
        }
    }

}
