/*
 * Upload settings the log server sends with a log request (the "config" JSON, read with Gson):
 * upload mode ("1": WIFI only), log level, the game's log directory, the chunk size in kilobytes
 * and the sign over them. A config built without server data has no slice (-1), so the default
 * chunk size is used.
 */
package com.lanrato.riversdk.core.log.beans;

public class UploadConfig {
    private String model;
    private String level;
    private String path;
    private String sign;
    private int slice = -1;

    public String getModel() {
        return model;
    }

    public String getLevel() {
        return level;
    }

    public String getPath() {
        return path;
    }

    public String getSign() {
        return sign;
    }

    public int getSlice() {
        return slice;
    }
}
