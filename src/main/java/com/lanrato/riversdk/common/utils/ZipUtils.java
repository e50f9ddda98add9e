/*
 * GZIP for report text and ZIP archives for log folders.
 */
package com.lanrato.riversdk.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * The UTF-8 text GZIP-compressed.
     */
    public static byte[] compress(String str) {
        // A null string gives an empty array rather than a GZIP stream, so callers get zero bytes
        // and no GZIP header.
        if (str == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
            // Closing the GZIP stream writes its trailer, so toByteArray must come after close or
            // the result would be cut short.
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Zips a file, or a folder with everything below it, into zipPath.
     *
     * @return false when the source does not exist
     */
    public static boolean zipFile(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        File zip = new File(zipPath);
        // Missing parent folders of the archive are created first, because FileOutputStream cannot
        // open a file in a folder that does not exist.
        if (zip.getParentFile() != null && !zip.getParentFile().exists()) {
            zip.getParentFile().mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // Entry names start with the source's own name, so zipping a folder "logs" holding
            // "a.txt" gives the entry "logs/a.txt".
            addEntry(out, src, src.getName());
        } finally {
            // The archive stream is closed even when adding an entry throws; the exception still
            // reaches the caller.
            out.close();
        }
        return true;
    }

    /**
     * Recursive step: name is the path inside the archive, built with "/" separators whatever the
     * platform's file separator is.
     */
    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An empty folder, or one whose listing returns null, still gets an entry ending in
            // "/" so it shows up in the archive.
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                // A folder with children gets no entry of its own; its path appears only through
                // the names of the entries below it.
                addEntry(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Only the len bytes that read actually filled are written, so a short last chunk adds
            // no stray bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        // The entry is closed after its data so the next putNextEntry starts a fresh entry.
        out.closeEntry();
    }
}
