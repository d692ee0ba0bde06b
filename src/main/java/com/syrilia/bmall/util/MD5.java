/*
 * Hashes a file's bytes with MD5, reading 8 KB at a time, and renders the 16-byte digest as 32
 * lowercase hex characters. Read and algorithm errors pass to the caller.
 */
package com.syrilia.bmall.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * 文件的md5，小写十六进制
     */
    public static String getMD5(String filePath) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            // Closed even when a read fails, before the exception leaves.
            in.close();
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x treats each byte as unsigned and keeps leading zeros: byte -1 gives ff, and
            // byte 5 gives 05.
            md5.append(String.format("%02x", b));
        }
        return md5.toString();
    }
}
