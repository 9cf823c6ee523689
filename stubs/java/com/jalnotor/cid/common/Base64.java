/*
 * Stand-in for the maker's outside Base64 helper, which is not available here. Only the members
 * this code calls, handed on to java.util.Base64; encode writes no line breaks.
 */
package com.jalnotor.cid.common;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
