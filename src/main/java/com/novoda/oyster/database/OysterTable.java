/*
 * Names the card table and its columns for the reader and writer, and can clear every card row.
 */
package com.novoda.oyster.database;

import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.provider.CardProvider;

public class OysterTable {

    public static final String TABLE_OYSTER = "oysterTable";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_CARD_EDITING = "isEditing";

    public static final String COLUMN_CARD_ALIAS = "cardAlias";

    public static final String COLUMN_CARD_NUMBER = "cardNumber";

    public static final String COLUMN_CARD_BALANCE = "cardBalance";

    /**
     * Read as an int by isDefaultCard; makeCardDefault sets it to 1 only for the card it moves to
     * position 0.
     */
    public static final String COLUMN_CARD_DEFAULT = "isDefault";

    public static final String COLUMN_POSITION = "position";

    public static final String COLUMN_LAST_UPDATED = "lastUpdated";

    public static final String COLUMN_CARD_HAS_ALARM = "hasAlarm";

    public static final String COLUMN_CARD_ALARM_AMOUNT = "alarmAmount";

    /**
     * Deletes every row through CardProvider with a null selection; the table itself is not
     * dropped here.
     */
    public static void dropTable() {
        Oyster.getInstance().getContentResolver().delete(CardProvider.CONTENT_URI, null, null);
    }
}
