package com.novoda.oyster.provider;

/**
 * A card as the list shows it: number, alias and whether its alias is being edited.
 */
public class LocalOysterCard {

    private String cardNumber;
    private String cardAlias;
    private boolean editing;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

}
