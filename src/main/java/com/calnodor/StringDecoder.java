/*
 * Turns an input string into text by passing it to ByteDecoder and reading the resulting bytes as
 * UTF-8.
 */
package com.calnodor;

import java.io.UnsupportedEncodingException;

public class StringDecoder {
    public String decode(String input) throws UnsupportedEncodingException {
        byte[] decoded = ByteDecoder.decode(input);
        String text = new String(decoded, "UTF-8");

        return text;
    }
}
