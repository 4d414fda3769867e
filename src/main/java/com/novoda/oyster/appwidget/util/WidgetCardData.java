/*
 * Immutable display values for one card, passed to WidgetViewCreator.updateViews. Note that the
 * constructor takes balance before alias.
 */
package com.novoda.oyster.appwidget.util;

public class WidgetCardData {

    public final String alias;
    public final String balance;
    public final String number;
    /**
     * 0 shows the plain card image and any other value shows the favourite image.
     */
    public final int isDefault;

    public WidgetCardData(String balance, String alias, String number, int isDefault) {
        this.balance = balance;
        this.alias = alias;
        this.number = number;
        this.isDefault = isDefault;
    }

}
