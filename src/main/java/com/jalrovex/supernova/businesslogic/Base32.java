package com.jalrovex.supernova.businesslogic;

/**
 * Base32 text (RFC 4648 alphabet, upper case, no padding) of a byte array.
 */
public class Base32 {

    public static String encode(byte[] data) {
        return new org.apache.commons.codec.binary.Base32().encodeAsString(data).replace("=", "");
    }
}
