/*
 * Speed test by one system ping: the round-trip time in whole milliseconds from the "time=" of the
 * reply, or -1 when there is no reply.
 */
package com.lanrato.riversdk.core.net.dns.speedtest.impl;

import com.lanrato.riversdk.core.net.dns.speedtest.BaseSpeedTest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings the ip argument once with a one-second wait and turns the first "time=" value into whole
 * milliseconds, or -1 on any failure. Stdout is fully drained before waiting for the process, and
 * only the first match counts. getName returns the TAG, and isActivated is fixed at true.
 */
public class PingTest extends BaseSpeedTest {
    private static final String TAG = "PingTest";
    private static final Pattern TIME_PATTERN = Pattern.compile("time=([0-9.]+)");

    @Override
    public int speedTest(String host, String ip) {
        try {
            // The array form of exec passes ip as one argument, with no shell splitting.
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "1", ip});
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            }
            // Waiting only after the output is drained keeps a full pipe from blocking the child
            // process.
            process.waitFor();
            Matcher matcher = TIME_PATTERN.matcher(output);
            if (matcher.find()) {
                // The cast truncates, so "time=12.7" gives 12, and a sub-millisecond reply gives
                // 0.
                return (int) Float.parseFloat(matcher.group(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no line matches, for example with no reply, or after any exception.
        return -1;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return true;
    }
}
