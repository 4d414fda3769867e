/*
 * Converts accounts and cards to and from Bundles under the public key constants. The methods work
 * in pairs, each reader using its writer's keys, so a card passed through bundleCard comes back
 * from bundleToOysterCard with its number, balance, top-up URL and add-card URL.
 */
package com.novoda.oyster.util;

import android.os.Bundle;

import java.util.ArrayList;

import pojo.OysterAccount;
import pojo.OysterCard;

public class BundleHelper {

    public static final String BUNDLE_LIST_OF_CARD_NUMBERS = "bundle_list_of_card_numbers";
    public static final String BUNDLE_CARD_NUMBER = "bundle_card_number";
    public static final String BUNDLE_CARD_BALANCE = "bundle_card_balance";
    public static final String BUNDLE_CARD_TOPUP_URL = "bundle_card_topup_url";
    public static final String BUNDLE_CARD_ADD_CARD_URL = "bundle_add_card_url";
    

    // TODO surely this is private?
    public Bundle bundleAccount(OysterAccount account) {
        // Copies the numbers into an ArrayList because putStringArrayList accepts only that type.
        ArrayList<String> cardNumbers = new ArrayList<String>(account.getCardNumbers());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(BUNDLE_LIST_OF_CARD_NUMBERS, cardNumbers);
        return bundle;
    }

    // TODO surely this is private?
    public Bundle bundleCard(OysterCard card) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_CARD_NUMBER, card.getCardNumber());
        bundle.putDouble(BUNDLE_CARD_BALANCE, card.getPayAsYouGoBalance());
        bundle.putString(BUNDLE_CARD_TOPUP_URL, card.getTopUpUrl());
        bundle.putString(BUNDLE_CARD_ADD_CARD_URL, card.getAddCardUrl());
        return bundle;
    }

    public OysterCard bundleToOysterCard(Bundle bundle) {
        OysterCard card = new OysterCard();
        card.setCardNumber(bundle.getString(BUNDLE_CARD_NUMBER));
        // A bundle without the balance key yields 0.0, since getDouble defaults to zero.
        card.setPayAsYouGoBalance(bundle.getDouble(BUNDLE_CARD_BALANCE));
        card.setTopUpURL(bundle.getString(BUNDLE_CARD_TOPUP_URL));
        card.setAddCardURL(bundle.getString(BUNDLE_CARD_ADD_CARD_URL));
        return card;
    }

    public OysterAccount bundleToAccount(Bundle bundle) {
        OysterAccount oysterAccount = new OysterAccount();
        // If the key is missing, getStringArrayList returns null and the account is given null
        // card numbers.
        oysterAccount.setCardNumbers(bundle.getStringArrayList(BUNDLE_LIST_OF_CARD_NUMBERS));
        return oysterAccount;
    }
}
