/*
 * Callback that receives a card URL once it has been fetched.
 */
package com.novoda.oyster.interfaces;

public interface OnCardUrlFetched {

    void onCardUrlFetched(String url);

}
