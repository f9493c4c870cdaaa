/*
 * Computes the MD5 of a file's bytes as a lowercase hex string, reading the file in 1 KB chunks.
 * It returns null if the file cannot be opened or read.
 */
package com.seldedex.android.support.logging;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileDigest {

    public static String digest(String fileName) {
        String digest = null;
        InputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");

            int numRead = 0;
            // Loops until read returns -1; a zero-length read is skipped rather than ending the
            // loop.
            while (numRead != -1) {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            }

            digest = toHex(complete.digest());
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(fis);
        }
        return digest;
    }

    private static String toHex(byte[] bytes) {
        String result = "";
        for (byte aByte : bytes) {
            // Adding 0x100 forces three hex digits, so dropping the first keeps a leading zero.
            // Byte 0x0a gives "10a", then "0a"; byte -1 masks to 0xff, gives "1ff", then "ff".
            result += Integer.toString((aByte & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }
}
