/*
 * Holds one card's number, pay-as-you-go balance, top-up and add-card URLs and season ticket
 * message. The fields are only set and read back with no checks; the balance alone gets a display
 * form.
 */
package pojo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/*
 * Pojo that stores the details of one Oyster card scraped from its page
 */
public class OysterCard {

	private String cardNumber;
	/**
	 * Held in pounds as a double; only getFormattedPayAsYouGoBalance turns it into text.
	 */
	private double payAsYouGoBalance;
	private String topUpUrl;
	private String addCardUrl;
	private String seasonTicketMessage;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public double getPayAsYouGoBalance() {
		return payAsYouGoBalance;
	}

	public void setPayAsYouGoBalance(double payAsYouGoBalance) {
		this.payAsYouGoBalance = payAsYouGoBalance;
	}

	/**
	 * Pounds with a UK decimal point whatever the locale, e.g. 12.3 gives "£12.30".
	 */
	public String getFormattedPayAsYouGoBalance() {
		// Rounds to two places and puts the minus before the pound sign, e.g. 4.2 gives "£4.20"
		// and -1.5 gives "-£1.50".
		return new DecimalFormat("£0.00", DecimalFormatSymbols.getInstance(Locale.UK)).format(payAsYouGoBalance);
	}

	public String getTopUpUrl() {
		return topUpUrl;
	}

	public void setTopUpURL(String topUpUrl) {
		this.topUpUrl = topUpUrl;
	}

	public String getAddCardUrl() {
		return addCardUrl;
	}

	public void setAddCardURL(String addCardUrl) {
		this.addCardUrl = addCardUrl;
	}

	public String getSeasonTicketMessage() {
		return seasonTicketMessage;
	}

	public void setSeasonTicketMessage(String seasonTicketMessage) {
		this.seasonTicketMessage = seasonTicketMessage;
	}

}
