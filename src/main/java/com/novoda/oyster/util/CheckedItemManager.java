/*
 * Persists two values through SharedPrefsHelper: the position of the checked list item and the
 * default card's number. Values never stored read back as 0 and the empty string.
 */
package com.novoda.oyster.util;

public class CheckedItemManager {

    private static final String CHECKED_ITEM = "CHECKED_ITEM";
    private static final String DEFAULT_CARD = "DEFAULT_CARD";
   

    public static void setChecked(int position) {
        SharedPrefsHelper.storeInt(CHECKED_ITEM, position);
    }

    public static int getChecked() {
        return SharedPrefsHelper.getInt(CHECKED_ITEM);
    }
    
    public static void setDefaultCard(String number) {
        SharedPrefsHelper.storeString(DEFAULT_CARD, number);
    }

    public static String getDefaultCard() {
        return SharedPrefsHelper.getString(DEFAULT_CARD);
    }

}
