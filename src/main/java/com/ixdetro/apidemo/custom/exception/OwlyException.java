/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.ixdetro.apidemo.custom.exception;

public class OwlyException extends RuntimeException {

    public OwlyException(String message) {
        super(message);
    }

}
