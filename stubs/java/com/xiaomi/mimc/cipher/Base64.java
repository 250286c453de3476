package com.xiaomi.mimc.cipher;

/**
 * Stand-in for the Xiaomi MIMC SDK's Base64 (the SDK is not served): hands on to the JDK's.
 */
public class Base64 {

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
