package com.novoda.oyster.actionmode;

/**
 * Host-side hooks that the card edit action mode calls back into.
 */
public interface CardSelectionCallback {

    void updateCardsVisualState(boolean selectedState);

    void setChecked(int position);

    void showCardAlarmDialog(String cardNumber);

}
