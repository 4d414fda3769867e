package scraper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pojo.OysterAccount;
import pojo.OysterCard;

public class OysterScraper {
	private static final String BASE_URL = "https://oyster.tfl.gov.uk";

	private static final String DETAILS_URL = BASE_URL + "/oyster/loggedin.do";
	private static final String SELECT_CARD_URL = BASE_URL
			+ "/oyster/selectCard.do";

	/**
	 * Only dropdown options of exactly twelve digits count as card numbers.
	 */
	private static final String CARDS_PATTERN = ">(\\d{12})</option>";
	/**
	 * Takes the first signed decimal after "Balance:", e.g. "-1.50" becomes -1.5. A whole number
	 * without a decimal point does not match.
	 */
	private static final String BALANCE_PATTERN = ">Balance:.*?(-?\\d+\\.\\d+)</span>";
	private static final String TOP_UP_URL_PATTERN = "<a href=\"([^>]*)\">Add/renew/top-up ticket</a>";
	private static final String WELCOME_MESSAGE_PATTERN = "<p id=\"welcome\">(.*?)</p>";
	/**
	 * Also serves as the fallback source of card numbers when the page has no dropdown options.
	 */
	private static final String CARD_NUMBER_PATTERN = "<h2>Card No: (\\d+)</h2>";
	private static final String SEASON_TICKET_MESSAGE_PATTERN = "<h3>Season tickets</h3>.*?<span class=\"content\">(.*?)</span>";
	private static final String ERROR_MESSAGE_PATTERN = "<div id=\"errormessage\"><ul><li>(.*?)</li></ul></div>";
	private static final String ADD_NEW_CARD_URL_PATTERN = "<a href=\"([^>]*)\" title=\"Add existing card\">";

	private Pattern pattern;
	private Matcher matcher;

	private final TflHttpConnection httpConn;

	public OysterScraper(UserDetails userDetails, OysterHttpClient httpClient) {
		httpConn = new TflHttpConnection(userDetails, httpClient);
	}

	/*
	 * Retrieves the details page and parses the welcome message and card
	 * numbers from it. Returns an OysterAccount pojo object for further
	 * processing.
	 * A TFLErrorException is thrown if the page contains an error message.
	 */

	public OysterAccount getOysterAccount() throws IOException,
			TFLErrorException {
		OysterAccount accountInfo = new OysterAccount();
		String oysterCardDetailsPage = getOysterCardDetailsPage();
		String welcome = getWelcomeMessage(oysterCardDetailsPage);
		accountInfo.setWelcomeMessage(welcome);
		List<String> oysterCardNumbers = getOysterCardNumbers(oysterCardDetailsPage);
		accountInfo.setCardNumbers(oysterCardNumbers);
		return accountInfo;
	}

	/*
	 * Scrapes a card details page and returns an OysterCard pojo object
	 */
	public OysterCard getOysterCard(String oysterCardNumber)
			throws IOException, TFLErrorException {
		String oysterCardDetailsPage = getSelectedCardDetails(oysterCardNumber);
		return parseOysterCard(oysterCardDetailsPage);
	}

	/* Retrieves a string based on a regular expression */

	private String searchForString(String searchPattern, String document) {
		// DOTALL lets .*? run across line breaks, since the balance and season ticket patterns
		// span several tags.
		pattern = Pattern.compile(searchPattern, Pattern.MULTILINE
				| Pattern.DOTALL);
		matcher = pattern.matcher(document);
		// Null means no match; login treats a null error message as success.
		String match = null;
		// Return the first capture group of the first match, if any
		if (matcher.find()) {
			match = matcher.group(1);
		}
		return match;
	}

	private String getBalance(String document) {
		return searchForString(BALANCE_PATTERN, document);
	}

	private String getCardNumber(String document) {
		return searchForString(CARD_NUMBER_PATTERN, document);
	}

	private String getWelcomeMessage(String document) {
		return searchForString(WELCOME_MESSAGE_PATTERN, document);
	}

	private String getSeasonTicketMessage(String document) {
		return searchForString(SEASON_TICKET_MESSAGE_PATTERN, document);
	}

	/* Package private */
	String getErrorMessage(String document) {
		return searchForString(ERROR_MESSAGE_PATTERN, document);
	}

	private String getAddTopUpURL(String document) {
		return searchForString(TOP_UP_URL_PATTERN, document);

	}

	private String getAddCardURL(String document) {
		return searchForString(ADD_NEW_CARD_URL_PATTERN, document);
	}

	/*
	 * This method returns a list of the card numbers from the html details
	 * page. The card numbers can be in dropdown list, or in h2 tags
	 */
	protected List<String> getOysterCardNumbers(String document) {
		List<String> oysterCardNumbers = new ArrayList<String>();
		oysterCardNumbers = patternMatchCard(oysterCardNumbers, document,
				CARDS_PATTERN);
		// Heading numbers are read only when the dropdown gave none, so a page with both is not
		// counted twice.
		if (oysterCardNumbers.size() == 0) {
			oysterCardNumbers = patternMatchCard(oysterCardNumbers, document,
					CARD_NUMBER_PATTERN);
		}
		return oysterCardNumbers;
	}

	/**
	 * Appends to the given list and returns that same list, so existing entries are kept.
	 */
	private List<String> patternMatchCard(List<String> oysterCardNumbers,
			String document, String searchPattern) {
		// No flags are needed here, as neither card pattern contains a dot.
		pattern = Pattern.compile(searchPattern);
		matcher = pattern.matcher(document);

		// Add any matches to the list
		while (matcher.find()) {
			String group = matcher.group(1);
			oysterCardNumbers.add(group);
		}
		return oysterCardNumbers;
	}

	/* Walks the details page and returns an OysterCard pojo */

	private OysterCard parseOysterCard(String oysterCardDetailsPage) {
		OysterCard oysterCard = new OysterCard();
		String cardNumber = getCardNumber(oysterCardDetailsPage);
		String addTopUpURL = getAddTopUpURL(oysterCardDetailsPage);
		String addCardURL = getAddCardURL(oysterCardDetailsPage);
		String seasonTicketMessage = getSeasonTicketMessage(oysterCardDetailsPage);
		oysterCard.setCardNumber(cardNumber);
		// The captured hrefs are joined to BASE_URL, so they are expected to be site-relative
		// paths.
		oysterCard.setTopUpURL(BASE_URL + addTopUpURL);
		oysterCard.setAddCardURL(BASE_URL + addCardURL);
		oysterCard.setSeasonTicketMessage(seasonTicketMessage);
		// Get the available balance
		String balanceString = getBalance(oysterCardDetailsPage);
		// Convert to a number and set the pojo value
		if (balanceString != null) {
			try {
				double balance = Double.parseDouble(balanceString);
				oysterCard.setPayAsYouGoBalance(balance);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return oysterCard;
	}

	// Helpers that call the HTTP connection class

	private String getOysterCardDetailsPage() throws IOException,
			TFLErrorException {
		return getDocumentContent(DETAILS_URL);
	}

	@SuppressWarnings("deprecation")
	private String getSelectedCardDetails(String oysterCardNumber)
			throws IOException, TFLErrorException {
		// Post a name-value pair of the card id to TFL's oyster site
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("method", "input"));
		nameValuePairs.add(new BasicNameValuePair("cardId", oysterCardNumber));
		String document = httpConn.post(SELECT_CARD_URL, nameValuePairs);

		// Check for any errors returned by the post
		String errorMessage = getErrorMessage(document);
		// A rejected card selection surfaces as TFLErrorException before any parsing happens.
		if (errorMessage != null) {
			throw new TFLErrorException(errorMessage);
		}
		return document;
	}

	private String getDocumentContent(String url) throws IOException,
			TFLErrorException {
		String document = httpConn.get(url, false);
		String errorMessage = getErrorMessage(document);
		// Any page carrying the error div is refused here, so callers never parse it.
		if (errorMessage != null) {
			throw new TFLErrorException(errorMessage);
		}
		return document;
	}

}
