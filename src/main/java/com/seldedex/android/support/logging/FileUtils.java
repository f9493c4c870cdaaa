/*
 * Small file and stream helpers: reading a whole file or stream into a UTF-8 string, writing a
 * string to a file, and copying between streams. It also picks the newest readable file in a
 * directory whose name matches a regex, using NameMatchFilter and LastModifiedComparator. Failures
 * show up as null or false return values rather than exceptions, and closeQuietly releases streams
 * in finally blocks.
 */
package com.seldedex.android.support.logging;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Copies until end of input, then flushes. Neither stream is closed, so the caller keeps
     * ownership of both. Returns false on any exception, possibly after part of the data was
     * already written.
     */
    public static boolean copyStream(InputStream input, OutputStream output) {

        boolean result = false;
        try {

            byte[] buffer = new byte[1024];
            int read;

            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
            result = true;
        } catch (Exception e) {
            new StringBuilder("copyFile: exception: ").append(e.getMessage());
        }

        return result;
    }


    /**
     * Returns null when the file cannot be opened; otherwise readStream reads the stream and
     * closes it.
     */
    public static String readFile(String path) {
        File file = new File(path);
        String result = null;

        try {
            result = readStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            new StringBuilder("Read from file: ").append(path).append(" failed. Error: ").append(e.getMessage());
        }

        return result;
    }

    public static String readStream(InputStream fileInputStream) {

        DataInputStream dis = null;
        String result = null;

        try {
            // The buffer is sized from available() and filled by readFully, which throws if the
            // stream ends early; any exception leaves the result null.
            int size   = fileInputStream.available();
            byte [] buffer = new byte[size];
            dis = new DataInputStream(fileInputStream);
            dis.readFully(buffer);
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            new StringBuilder("Read from stream failed failed. Message: ").append(e.getMessage())
                    .append(" Exception: ").append(Arrays.toString(e.getStackTrace()));
        } finally {
            // Closing the DataInputStream also closes the stream it wraps.
            FileUtils.closeQuietly(dis);
        }
        return result;
    }

    /**
     * Returns false without trying when the parent directory is not writable. An existing file is
     * truncated and rewritten, with the content encoded by getBytes() in the platform default
     * charset.
     */
    public static boolean writeFile(String fileName, String content) {
        boolean success = false;
        OutputStream fos = null;
        File file = new File(fileName);
        File parent = file.getAbsoluteFile().getParentFile();

        if (!parent.canWrite()) return success;

        try {
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            new StringBuilder("=> Wrote file: ").append(fileName).append(" successfully");
            success = true;
        } catch (IOException e) {
            new StringBuilder("Write to: ").append(fileName).append(" failed. Exception: ")
                    .append(Arrays.toString(e.getStackTrace()));
        } finally {
            FileUtils.closeQuietly(fos);
        }
        return success;
    }


    /**
     * Find the most recently modified readable file in a directory whose name matches a pattern.
     *
     * @param dirPath Directory containing the configuration files
     * @param namePattern regular expression the file name has to match
     * @return {@link java.lang.String} filename or null if not found
     */
    public static String findConfigFile(String dirPath, String namePattern) {

        final File dir = new File(dirPath);
        String result = null;

        // A missing, unreadable or non-directory path yields null.
        if (dir.exists() && dir.canRead() && dir.isDirectory()) {
            // listing of required configuration file name pattern
            File[] files = dir.listFiles(new NameMatchFilter(namePattern));

            // sort it to get the latest modified file
            if (files.length > 1) Arrays.sort(files, new LastModifiedComparator());

            // After the newest-first sort, index 0 is the most recently modified match; a single
            // match needs no sort.
            if (files.length > 0) {
                result = files[0].getName();
                new StringBuilder("=> Found configuration file: ").append(result).append(" under system dir: ").append(dirPath);
            }

        } else new StringBuilder("=> Dir: ").append(dirPath).append(" doesn't exist or not readable");

        return result;
    }

    /**
     * Null-tolerant close that swallows IOException, for use in finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
