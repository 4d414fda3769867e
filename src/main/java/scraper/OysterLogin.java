/*
 * Sends the credentials through the connection and scrapes the returned page for an error message.
 * It saves the credentials into the shared UserDetails only when no error message is found.
 */
package scraper;

import java.io.IOException;

import pojo.LoginHelper;

public class OysterLogin {

	private final TflHttpConnection httpConn;
	private UserDetails userDetails;
	private OysterScraper scraper;

	public OysterLogin(UserDetails userDetails, TflHttpConnection connection,
			OysterScraper scraper) {
		httpConn = connection;
		this.userDetails = userDetails;
		this.scraper = scraper;
	}

	public LoginHelper login(String username, String password)
			throws IOException {
		LoginHelper helper;

		String document = httpConn.performLogin(username, password);

		String errorMessage = scraper.getErrorMessage(document);

		// A null error message counts as success, so a successful LoginHelper always carries a
		// null message.
		if (errorMessage != null) {
			helper = new LoginHelper(false, errorMessage);
		} else {
			userDetails.setCredentials(username, password);
			helper = new LoginHelper(true, errorMessage);
		}

		return helper;
	}

}
