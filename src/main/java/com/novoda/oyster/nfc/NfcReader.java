/*
 * Decides whether a scanned NFC tag is an Oyster card. It sends a one-byte command over ISO-DEP,
 * reorders the reply and compares its first six hex digits with a fixed prefix. A tag without
 * ISO-DEP, an I/O failure or a reply under three bytes all yield false.
 */
package com.novoda.oyster.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.novoda.oyster.util.ReverseEndianException;

import java.io.IOException;

public class NfcReader {

    private static final String OYSTERAID = "4F5931";

    private static final byte[] AID = {(byte) 0x6a};

    public boolean nfcIsOysterCard(final Intent intent) {
        Tag nfcInput = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        return isOysterCard(nfcInput);
    }

    /**
     * IsoDep.get returns null for a tag without ISO-DEP, and validateCard turns that into false.
     * Both caught exceptions are printed and also leave matched false.
     */
    private boolean isOysterCard(final Tag nfcInput){
        IsoDep scannedCard = IsoDep.get(nfcInput);
        boolean matched = false;
        if (validateCard(scannedCard)) {
            try {
                matched = matchOysterAID(getNfcCardResponse(scannedCard));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ReverseEndianException e) {
                e.printStackTrace();
            }
        }
        return matched;
    }

    /**
     * close sits in finally so the tag connection is released even when transceive throws.
     */
    private byte[] getNfcCardResponse(IsoDep scannedNfcTag) throws IOException {
        scannedNfcTag.connect();
        try {
            return scannedNfcTag.transceive(AID);
        } finally {
            scannedNfcTag.close();
        }
    }

    private boolean validateCard(IsoDep scannedCard) {
        return scannedCard != null;
    }

    private boolean matchOysterAID(byte[] cardResponse) throws ReverseEndianException {
        return bytesToHexString(cardResponse).substring(0, 6).equals(OYSTERAID);
    }

    public String bytesToHexString(byte[] bytes) throws ReverseEndianException {
        byte[] reversedEndian = reverseEndian(bytes);
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[reversedEndian.length * 2];
        for (int position = 0; position < reversedEndian.length; position++) {
            // Masking keeps negative bytes in 0..255. For example 0xAB (-85) becomes 171, which
            // gives 'A' from 171 >>> 4 = 10 and 'B' from 171 & 0x0F = 11.
            int byteForCharacter = reversedEndian[position] & 0xFF;
            hexChars[position * 2] = hexArray[byteForCharacter >>> 4];
            hexChars[position * 2 + 1] = hexArray[byteForCharacter & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Copies the last three bytes of the input, in reverse order, into the first three positions of the result.
     */
    private byte[] reverseEndian(byte[] input) throws ReverseEndianException {
        byte[] reversed = new byte[input.length];
        if (reversed.length < 3) {
            throw new ReverseEndianException("Problem with reversing endian");
        }
        // Only three bytes are copied and the rest stay zero. A reply 01 02 03 04 becomes 04 03 02
        // 00, whose hex form is "04030200".
        for (int i = 0; i < 3; i++) {
            reversed[i] = input[input.length - (i + 1)];
        }
        return reversed;
    }
}
