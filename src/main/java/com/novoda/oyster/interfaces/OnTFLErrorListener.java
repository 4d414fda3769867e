/*
 * Callback that receives the message text of a TFL error.
 */
package com.novoda.oyster.interfaces;

public interface OnTFLErrorListener {

    void onTFLError(String message);

}
