package com.ixdetro.transurfingfree.reader;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (RFC 4648, '=' padding, no line breaks) of a string's ISO-8859-1 bytes, so the
 * byte string from AESHelper.encrypt is encoded byte for byte.
 */
public class Base64 {

    public static String encode(String source) {
        return android.util.Base64.encodeToString(source.getBytes(StandardCharsets.ISO_8859_1), android.util.Base64.NO_WRAP);
    }
}
