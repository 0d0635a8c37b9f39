/*
 * Computes MD5 digests and renders them as 32-character lowercase hex, either from a string or by
 * streaming a file. The three string variants differ in encoding and in their result on failure.
 * getMD5 uses the platform default charset and returns whatever it has built so far. getMD5Str
 * encodes as UTF-8 and returns an empty string. getMD5Str2 uses the default charset and returns
 * null. The file variant reads 2048-byte blocks and returns null on any failure.
 */
package com.android.custom.dianchang.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * MD5加密
     */
    public static String getMD5(String pwd) {
        StringBuilder sb = new StringBuilder(40);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null pwd throws here and is caught below, so the method then returns an empty
            // string.
            byte bs[] = md.digest(pwd.getBytes());
            for (byte b : bs) {
                int num = b & 0xff;
                String str = Integer.toHexString(num);
                // A byte below 16 gives a single hex digit, so a zero is prefixed: 0x0a becomes
                // "0a", keeping two digits per byte.
                if (num >> 4 == 0) {
                    sb.append("0");
                    sb.append(str);
                } else {
                    sb.append(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String getMD5(File file) {
        MessageDigest messagedigest;
        FileInputStream in = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                messagedigest.update(buffer, 0, len);
            }
            return byteToHexString(messagedigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether hashing succeeds or fails, so the stream opened above is passed to
            // CloseableUtils.close in both cases.
            CloseableUtils.close(in);
        }
        return null;
    }

    /**
     * Expects at least 16 bytes, which an MD5 digest always has. b >>> 4 & 0xf takes the high
     * nibble after sign extension, so byte -1 maps to 'f' then 'f'.
     */
    private static String byteToHexString(byte[] bytes) {
        char str[] = new char[16 * 2];
        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte b = bytes[i];
            str[k++] = HEX_DIGITS[b >>> 4 & 0xf];
            str[k++] = HEX_DIGITS[b & 0xf];
        }
        return new String(str);
    }

    /**
     * MD5加密
     */
    public static String getMD5Str(String string) {
        // Only the two checked exceptions are caught, so a null string escapes as a
        // NullPointerException.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes("UTF-8"));
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    sb.append("0");
                    sb.append(Integer.toHexString(0xFF & digest[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String getMD5Str2(String s) {
        MessageDigest md5;
        try {
            byte[] bytes = s.getBytes();

            md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] encryption = md5.digest();

            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < encryption.length; i++) {
                if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
                    strBuf.append("0").append(Integer.toHexString(0xff & encryption[i]));

                } else {
                    strBuf.append(Integer.toHexString(0xff & encryption[i]));

                }
            }

            return strBuf.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
