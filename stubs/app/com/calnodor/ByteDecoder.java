package com.calnodor;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the decoder of the app's hidden strings. By the project's rule it decodes nothing:
 * it always throws the exception that StringDecoder declares.
 */
class ByteDecoder {
    static byte[] decode(String input) throws UnsupportedEncodingException {
        throw new UnsupportedEncodingException("hidden strings are not decoded");
    }
}
