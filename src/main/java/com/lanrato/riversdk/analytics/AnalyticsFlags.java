/*
 * Bit flags carried by an EventLog and tested by the analytics pipeline.
 */
package com.lanrato.riversdk.analytics;

public class AnalyticsFlags {
    public static final int IGNORE_COMMON_PROPERTIES = 0x01;
    public static final int GREEN_CHANNEL = 0x02;
    public static final int SKIP_TRACK_LISTENER = 0x04;
    public static final int APPEND_PLAYER_PROPERTIES = 0x08;
    private static final int FLAG_MASK = 0xFFFF;

    public static boolean isIgnoreCommonProperties(int flags) {
        return (flags & IGNORE_COMMON_PROPERTIES) == IGNORE_COMMON_PROPERTIES;
    }

    public static boolean isGreenChannel(int flags) {
        // True only when GREEN_CHANNEL is the sole flag in the low 16 bits, e.g. 0x02 gives true
        // but 0x03 gives false.
        return (flags & FLAG_MASK) == GREEN_CHANNEL;
    }

    /**
     * Same exact-match test: 0x04 skips listeners, 0x05 does not.
     */
    public static boolean isSkipTrackListener(int flags) {
        return (flags & FLAG_MASK) == SKIP_TRACK_LISTENER;
    }

    public static boolean isAppendPlayerProperties(int flags) {
        return (flags & APPEND_PLAYER_PROPERTIES) == APPEND_PLAYER_PROPERTIES;
    }

}
