/*
 * Exercises app parts directly under Robolectric. The parts are NFC card detection, KML placemark
 * parsing, bundle round trips, card list rows, the card loader and the card detail alias editor.
 * The Site rule gives each test a fresh local site and accounts file. The last two tests log in
 * through the UI first, so the loader and fragment run with a session.
 */
package com.novoda.oyster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidhost.Host;

import com.novoda.oyster.adapter.CardSelectionCursorAdapter;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.fragment.CardDetailFragment;
import com.novoda.oyster.loader.OysterCardLoader;
import com.novoda.oyster.map.NavigationSaxHandler;
import com.novoda.oyster.nfc.NfcReader;
import com.novoda.oyster.provider.LocalOysterCard;
import com.novoda.oyster.provider.TopUpPoint;
import com.novoda.oyster.util.BundleHelper;
import com.novoda.oyster.util.CheckedItemManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import pojo.OysterAccount;
import pojo.OysterCard;

/**
 * The config installs the shadow below, so every IsoDep the code uses in these tests answers from
 * AnsweringIsoDep.answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnwiredPartsTest.AnsweringIsoDep.class)
public class UnwiredPartsTest {

    /**
     * A card that answers every command with the same bytes.
     */
    @Implements(IsoDep.class)
    public static class AnsweringIsoDep extends ShadowIsoDep {
        /**
         * This is static and shared, so each call to isOysterCard sets it before building its tag.
         */
        static byte[] answer;

        @Implementation
        @Override
        protected byte[] transceive(byte[] command) {
            // The same array comes back whatever command the reader sends.
            return answer;
        }
    }

    /**
     * JUnit calls before() ahead of each test and after() once it ends, so changes one test makes
     * to the accounts file never reach another.
     */
    @Rule
    public final Site site = new Site();

    /**
     * The answer is taken as ints because byte literals above 0x7F need a cast. E.g. (byte) 0x90
     * is -112.
     */
    private static boolean isOysterCard(int technology, int... answer) {
        AnsweringIsoDep.answer = new byte[answer.length];
        for (int i = 0; i < answer.length; i++) {
            AnsweringIsoDep.answer[i] = (byte) answer[i];
        }
        // Builds a mock tag with a one-byte id, the single given technology and empty extras for
        // it. The reader then gets it in an intent under EXTRA_TAG.
        Tag tag = Tag.createMockTag(new byte[] {1}, new int[] {technology}, new Bundle[] {new Bundle()}, 0);
        return new NfcReader().nfcIsOysterCard(new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    @Test
    public void nfcRecognisesTheOysterApplicationInTheCardsAnswer() {
        // The full four-byte answer is accepted.
        assertTrue(isOysterCard(TagTechnology.ISO_DEP, 0x90, 0x31, 0x59, 0x4F));
        // The test expects the answer without its leading byte to be enough.
        assertTrue(isOysterCard(TagTechnology.ISO_DEP, 0x31, 0x59, 0x4F));
        // Changing only the last byte makes the answer rejected.
        assertFalse(isOysterCard(TagTechnology.ISO_DEP, 0x90, 0x31, 0x59, 0x4E));
        // Two bytes alone are not enough.
        assertFalse(isOysterCard(TagTechnology.ISO_DEP, 0x59, 0x4F));
        // The same bytes on a tag offering only NFC-A are rejected, so the reader must check the
        // technology before the answer.
        assertFalse(isOysterCard(TagTechnology.NFC_A, 0x90, 0x31, 0x59, 0x4F));
    }

    @Test
    public void kmlPlacemarksParseIntoPoints() throws Exception {
        // KML orders coordinates as longitude, latitude, altitude. The second placemark has an
        // escaped ampersand and two coordinate tuples. The asserts expect the text rejoined around
        // the entity and only the first tuple used.
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>Bridge Street News</name><address>12 Bridge Street</address>"
                + "<Point><coordinates>-0.1242,51.50105,0</coordinates></Point></Placemark>"
                + "<Placemark><name>Pancras Road News &amp; Cards</name><address>7 Pancras Road</address>"
                + "<Point><coordinates>-0.124,51.531,0 -0.2,51.6,0</coordinates></Point></Placemark>"
                + "</Document></kml>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX report the KML namespace URI and each element's local name
        // separately.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        NavigationSaxHandler handler = new NavigationSaxHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(kml)));

        List<TopUpPoint> points = handler.getParsedData().getPlacemarks();
        assertEquals(2, points.size());
        assertEquals("Pancras Road News & Cards", points.get(1).getName());
        assertEquals("7 Pancras Road", points.get(1).getAddress());
        // A delta of 0 requires the parsed doubles to equal the literals exactly.
        assertEquals(51.531, points.get(1).getLatitude(), 0);
        assertEquals(-0.124, points.get(1).getLongitude(), 0);
    }

    @Test
    public void accountsAndCardsRoundTripThroughBundles() {
        BundleHelper helper = new BundleHelper();
        OysterAccount account = new OysterAccount();
        account.setCardNumbers(Arrays.asList("123456789012", "210987654321"));
        OysterCard card = new OysterCard();
        card.setCardNumber("123456789012");
        card.setPayAsYouGoBalance(12.3);
        card.setTopUpURL("https://oyster.tfl.gov.uk/oyster/topup.do");
        card.setAddCardURL("https://oyster.tfl.gov.uk/oyster/addCard.do");

        // Account card numbers must come back as an equal list, in the same order.
        assertEquals(account.getCardNumbers(), helper.bundleToAccount(helper.bundleAccount(account)).getCardNumbers());
        OysterCard back = helper.bundleToOysterCard(helper.bundleCard(card));
        // The balance is checked through its formatted text, so 12.3 must survive the bundle.
        assertEquals("£12.30", back.getFormattedPayAsYouGoBalance());
        assertEquals(card.getTopUpUrl(), back.getTopUpUrl());
        assertEquals(card.getAddCardUrl(), back.getAddCardUrl());
    }

    @Test
    public void cardSelectionRowsShowAliasNumberEditingAndFavourite() {
        ArrayList<LocalOysterCard> cards = new ArrayList<LocalOysterCard>();
        for (String number : new String[] {"123456789012", "210987654321"}) {
            LocalOysterCard card = new LocalOysterCard();
            card.setCardNumber(number);
            card.setCardAlias("Card " + number);
            cards.add(card);
        }
        cards.get(0).setEditing(true);
        CheckedItemManager.setDefaultCard("210987654321");
        CardSelectionCursorAdapter adapter = new CardSelectionCursorAdapter(Host.application(), 0, cards);
        FrameLayout parent = new FrameLayout(Host.application());

        View editing = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, editing.findViewById(R.id.card_selection_list_alias_edit).getVisibility());
        assertEquals(View.GONE, editing.findViewById(R.id.card_selection_list_alias).getVisibility());
        // The editing row is passed in as the view to reuse, so this also checks that a recycled
        // row shows its alias text again.
        View favourite = adapter.getView(1, editing, parent);
        assertEquals(View.VISIBLE, favourite.findViewById(R.id.card_selection_list_alias).getVisibility());
        assertEquals("Card 210987654321", ((TextView) favourite.findViewById(R.id.card_selection_list_alias)).getText().toString());
        assertEquals("210987654321", ((TextView) favourite.findViewById(R.id.card_selection_list_number)).getText().toString());
        ImageView image = (ImageView) favourite.findViewById(R.id.card_selection_list_item_card_image);
        // The drawable is compared by the resource id it was created from.
        assertEquals(R.drawable.oystercard_fave, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theCardLoaderLoadsACardOrBroadcastsTheSitesError() {
        // Logging in first gives the loader a session with the site.
        Site.logIn("alice", "oyster123");

        assertEquals("£4.20", new OysterCardLoader(Host.application(), "210987654321").loadInBackground().getFormattedPayAsYouGoBalance());
        // A number not on the account yields null. The site's message is then broadcast under
        // "tfl_error".
        assertNull(new OysterCardLoader(Host.application(), "999999999999").loadInBackground());
        // The last broadcast is read, because earlier steps such as logging in may also broadcast.
        Intent error = shadowOf(Host.application()).getBroadcastIntents().get(shadowOf(Host.application()).getBroadcastIntents().size() - 1);
        assertEquals("The card you selected is not registered to your account.", error.getStringExtra("tfl_error"));
    }

    @Test
    public void cardDetailShowsTheCardAndStoresTheAliasOnEnter() {
        FragmentActivity main = (FragmentActivity) Site.logIn("alice", "oyster123");
        // Position 1 is expected to show the account's second card, 210987654321.
        CardDetailFragment detail = CardDetailFragment.newInstance(1);
        // The fragment is added on the back stack so that finishing the edit can remove it.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).addToBackStack(null).commit();
        Host.settle();

        assertEquals("210987654321", ((TextView) detail.getView().findViewById(R.id.card_detail_number)).getText().toString());
        EditText alias = (EditText) detail.getView().findViewById(R.id.card_detail_alias_edit);
        assertEquals("", alias.getText().toString());
        alias.setText("Weekend card");
        // IME_NULL is the action an Enter key sends. The asserts below expect it to store the
        // alias for the card number and close the fragment.
        alias.onEditorAction(EditorInfo.IME_NULL);
        Host.settle();

        assertEquals("Weekend card", new DatabaseCardReader().getOysterCardAlias("210987654321"));
        assertFalse(detail.isAdded());
    }
}
