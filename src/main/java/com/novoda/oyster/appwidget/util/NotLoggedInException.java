/*
 * Checked exception carrying a message, thrown when no card numbers can be read.
 */
package com.novoda.oyster.appwidget.util;

public class NotLoggedInException extends Exception {
    private static final long serialVersionUID = -3895857212315987772L;

    public NotLoggedInException(String string) {
        super(string);
    }

}
