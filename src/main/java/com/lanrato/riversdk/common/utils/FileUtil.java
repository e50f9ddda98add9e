/*
 * File helpers: cache folders, sizes, copying, deleting, reading and writing text, storage space,
 * and copying a picked image Uri into a file the SDK can hand on.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

/**
 * Groups the SDK's file helpers. Public methods catch errors, log through LogHelper where they do
 * I/O, and report failure as false, null, 0 or empty text. The private writeStream does the
 * buffered copy shared by copy and saveFileForImgUri, and closeQuietly closes streams without
 * letting a close error replace the result. Cache folders come from CommonUtils, and storage
 * figures come from StatFs on external storage or, failing that, the data folder.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * The cache subfolder that saveFileForImgUri copies images into.
     */
    private static final String SHARE_IMAGE_DIR = "share_images";

    public static File getCacheDirectory(Context context, String cacheDir) {
        return CommonUtils.getCacheDirectory(context, cacheDir);
    }

    /**
     * The size of a file, or the sum of all files below a directory; 0 for null or missing.
     */
    public static long getLength(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long length = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recursion adds up each file's length. A directory that can't be listed counts as
                // 0.
                length += getLength(child);
            }
        }
        return length;
    }

    public static boolean isFile(File file) {
        return file != null && file.isFile();
    }

    public static boolean mkdir(String path) {
        File dir = new File(path);
        // A folder that already exists counts as success. mkdirs also creates missing parents and
        // returns false when a plain file has that name.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a directory with everything below it.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        // A missing path counts as deleted, so deleting twice still returns true.
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete removes only an empty directory. Their
                    // own results are ignored, so the final delete returns false if any child
                    // remained.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean copy(String sourcePath, String targetPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(sourcePath);
            // writeStream overwrites the target and creates its parent folder. A missing source
            // throws FileNotFoundException, an IOException, and the method returns false.
            return writeStream(in, new File(targetPath));
        } catch (IOException e) {
            LogHelper.e(TAG, "copy failed", e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are gathered first and decoded once, so a multi-byte character split
            // across two reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogHelper.e(TAG, "readFile failed", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Replaces the file's content with the UTF-8 text, creating its folder when needed.
     */
    public static boolean save2File(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. If the folder is still missing, the
        // FileOutputStream below throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            // append is false, so the old content is truncated. Null content writes an empty file
            // rather than failing.
            out.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            LogHelper.e(TAG, "save2File failed", e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static StatFs getExternalStatFs() {
        File dir = Environment.getExternalStorageDirectory();
        // Falls back to the internal data folder when external storage has no path or does not
        // exist.
        if (dir == null || !dir.exists()) {
            dir = Environment.getDataDirectory();
        }
        return new StatFs(dir.getPath());
    }

    public static long getExternalTotalSize() {
        try {
            // Any exception gives 0, the same value an empty volume would report.
            return getExternalStatFs().getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getExternalAvailableSize() {
        try {
            return getExternalStatFs().getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Bytes in the largest fitting unit with up to one decimal, e.g. "1.5 GB".
     */
    public static String readableFileSize(long size) {
        // Zero and negative sizes give a bare "0" with no unit, since the logarithm below is
        // undefined for them.
        if (size <= 0) {
            return "0";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The log base 1024 of the size picks the unit. For 1,610,612,736 bytes, 9.207 / 3.010 ≈
        // 3.06 truncates to group 3, giving "1.5 GB". Sizes of 1024 TB and above stay in TB.
        int group = (int) (Math.log10(size) / Math.log10(1024));
        group = Math.min(group, units.length - 1);
        // The pattern groups thousands with the default locale's separators and keeps at most one
        // decimal, so 1023 bytes gives "1,023 B" in a US locale.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * Bytes as whole megabytes, the unit of the device report.
     */
    public static String informationReportFileSize(long size) {
        // Integer division drops the remainder, so anything under 1,048,576 bytes reports "0".
        return String.valueOf(size / (1024 * 1024));
    }

    /**
     * The FileProvider authority the app declares for shared files.
     */
    public static String getFileProviderAuthority(Activity activity) {
        // Only builds the name. FileProvider.getUriForFile needs it to equal the authorities
        // attribute of the provider declared in the manifest.
        return activity.getPackageName() + ".fileprovider";
    }

    /**
     * Copies the image behind the Uri into the SDK's cache and returns that file's path, or an
     * empty text on failure.
     */
    public static String saveFileForImgUri(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return "";
        }
        // A file Uri already names a path, so it is returned as is, without a copy.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return uri.getPath();
        }
        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            File dir = getCacheDirectory(activity, SHARE_IMAGE_DIR);
            // The millisecond timestamp names each copy, and the extension is .jpg whatever the
            // source format. Two copies in the same millisecond share a name, and the later one
            // overwrites the earlier.
            File target = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
            return writeStream(in, target) ? target.getAbsolutePath() : "";
        } catch (Exception e) {
            LogHelper.e(TAG, "saveFileForImgUri failed", e);
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Callers own and close the input stream. This closes only the output, also when a read or
     * write throws, and lets the IOException reach the caller.
     */
    private static boolean writeStream(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Close errors are dropped so they can't replace an earlier return value or exception.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
