package com.ixdetro.transurfingfree.reader;

/**
 * Checked exception for Base64 text that cannot be decoded.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
