package com.by.happydogup.utils;

/**
 * Hex text to bytes and back, for the commands sent to the dog and the replies it sends.
 */
public class CHexConver {

    /**
     * "0a01" (either case) becomes {0x0a, 0x01}.
     */
    public static byte[] hexStr2Bytes(String src) {
        // An odd length drops the last digit, so "0a1" gives {0x0a}. Text that is not hex throws
        // NumberFormatException.
        int len = src.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // "ff" parses to 255, and the byte cast wraps it to -1.
            bytes[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] hexToByteArray(String hex) {
        return hexStr2Bytes(hex);
    }

    /**
     * Lower case, two digits a byte: {0x04, (byte) 0xbb} becomes "04bb".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask stops a negative byte printing as eight digits: (byte) 0xbb would give
            // "ffffffbb" without it and gives "bb" with it.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Upper case, the first len bytes: {0x07, (byte) 0xbb} becomes "07BB".
     */
    public static String byte2HexStr(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder();
        // A len past the array's end throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
