/*
 * Checks the card table's ordering and alias rules directly, without the UI. makeCardDefault swaps
 * the chosen row with the top row and moves the default flag, and a null alias reads back as the
 * card number.
 */
package com.novoda.oyster.database;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseCardWriterTest {

    private final DatabaseCardReader reader = new DatabaseCardReader();

    @Test
    public void makingACardDefaultSwapsItWithTheCardAtTheTop() {
        DatabaseCardWriter writer = new DatabaseCardWriter();
        writer.addOysterCardNumbers(Arrays.asList("A", "B", "C"));

        // Starting from A, B, C, index 2 swaps with index 0 to give C, B, A. Making index 1
        // default then gives B, C, A, and C loses its flag, since isDefaultCard returns 1 or 0.
        writer.makeCardDefault(2);
        assertEquals(Arrays.asList("C", "B", "A"), Arrays.asList(reader.getCardNumber(0), reader.getCardNumber(1), reader.getCardNumber(2)));
        assertEquals(1, reader.isDefaultCard("C"));

        writer.makeCardDefault(1);
        assertEquals(Arrays.asList("B", "C", "A"), Arrays.asList(reader.getCardNumber(0), reader.getCardNumber(1), reader.getCardNumber(2)));
        assertEquals(1, reader.isDefaultCard("B"));
        assertEquals(0, reader.isDefaultCard("C"));
    }

    @Test
    public void aCardWithNoAliasIsShownByItsNumber() {
        DatabaseCardWriter writer = new DatabaseCardWriter();
        writer.addOysterCardNumbers(Arrays.asList("A"));
        writer.setOysterCardAlias("A", null);

        assertEquals("A", reader.getOysterCardAlias("A"));
    }
}
