/*
 * Passes the URL carried by url_updated broadcasts to one OnCardUrlFetched callback. The filter
 * accepts only that action, and onReceive checks it again along with the callback, so nothing is
 * delivered until setOnCardRefreshedListener is called.
 */
package com.novoda.oyster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.novoda.oyster.interfaces.OnCardUrlFetched;
import com.novoda.oyster.service.CardDetailsService;

public class CardUrlReceiver extends BroadcastReceiver {

    private OnCardUrlFetched cardUrlCallback;

    public static CardUrlReceiver create() {
        return new CardUrlReceiver();
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(CardDetailsService.ACTION_URL_UPDATED);
    }

    public void setOnCardRefreshedListener(OnCardUrlFetched listener) {
        this.cardUrlCallback = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(CardDetailsService.ACTION_URL_UPDATED) && listenerIsValid()) {
            cardUrlCallback.onCardUrlFetched(intent.getStringExtra(CardDetailsService.EXTRA_URL));
        }
    }

    private boolean listenerIsValid() {
        return cardUrlCallback != null;
    }
}
