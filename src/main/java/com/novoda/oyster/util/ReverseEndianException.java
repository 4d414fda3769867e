/*
 * Checked exception that returns its stored message instead of the superclass's, which stays null.
 */
package com.novoda.oyster.util;

public class ReverseEndianException extends Exception {

    private final String message;

    public ReverseEndianException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
