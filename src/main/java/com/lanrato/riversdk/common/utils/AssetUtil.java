/*
 * Helpers that read the app's assets through the context's AssetManager: one checks whether a path
 * can be opened, the other loads a text asset as a single string.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtil {

    /**
     * A successful open counts as existence; any exception, including a missing file, yields false
     * after printing the stack trace.
     */
    public static boolean exists(Context context, String path) {
        boolean res = false;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            res = true;
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = context.getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // Lines are appended without their separators, so multi-line text comes back joined;
            // after an IOException, whatever was read so far, possibly empty, is returned.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }
}
