/*
 * Tests OysterScraper in two ways: it pulls card numbers out of account-page HTML, and, after
 * OysterLogin logs in against the Site rule, it reads a card's balance, number and top-up URL.
 */
package scraper;

import static org.junit.Assert.assertEquals;

import com.novoda.oyster.Site;
import com.novoda.oyster.User;
import com.novoda.oyster.application.Oyster;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pojo.OysterCard;

@RunWith(RobolectricTestRunner.class)
public class OysterScraperTest {

    /**
     * JUnit applies this rule around each test method.
     */
    @Rule
    public final Site site = new Site();

    private final OysterScraper scraper = new OysterScraper(new User(), Oyster.getHttpClient());

    @Test
    public void cardNumbersComeFromTheDropdownElseFromTheHeading() {
        // The 11-digit middle option is expected to be left out, and the two 12-digit options are
        // expected in their HTML order.
        String dropdown = "<option>123456789012</option><option>12345678901</option><option>210987654321</option>";
        String heading = "<h2>Card No: 111122223333</h2>";

        // When dropdown options are present, the heading's number is not expected in the result.
        assertEquals(Arrays.asList("123456789012", "210987654321"), scraper.getOysterCardNumbers(dropdown + heading));
        assertEquals(Arrays.asList("111122223333"), scraper.getOysterCardNumbers(heading));
    }

    @Test
    public void theBalanceIsTheFirstDecimalAfterItsLabel() throws Exception {
        site.change("123456789012 12.30", "123456789012 -1.50");
        site.change("210987654321 4.20", "210987654321 5");
        new OysterLogin(new User(), new TflHttpConnection(new User(), Oyster.getHttpClient()), scraper).login("alice", "oyster123");

        OysterCard negative = scraper.getOysterCard("123456789012");
        // A delta of 0 demands exact equality, which works because -1.5 is exactly representable
        // as a double.
        assertEquals(-1.5, negative.getPayAsYouGoBalance(), 0);
        assertEquals("123456789012", negative.getCardNumber());
        assertEquals("https://oyster.tfl.gov.uk/oyster/topup.do?cardId=123456789012", negative.getTopUpUrl());
        assertEquals(0, scraper.getOysterCard("210987654321").getPayAsYouGoBalance(), 0);
    }
}
