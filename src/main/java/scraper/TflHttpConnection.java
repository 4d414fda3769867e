package scraper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Talks to TfL's Oyster site with the stored session. When the site answers with its login page
 * (no session, or one that has expired), it logs in again with the stored credentials and repeats
 * the request once.
 */
public class TflHttpConnection {

	private static final String BASE_URL = "https://oyster.tfl.gov.uk";
	private static final String LOGIN_URL = BASE_URL + "/oyster/security_check";
	private static final String SESSION_COOKIE = "JSESSIONID";
	private static final String LOGIN_FORM = "<form id=\"sign-in\"";

	private final UserDetails userDetails;
	private final OysterHttpClient httpClient;

	public TflHttpConnection(UserDetails userDetails, OysterHttpClient httpClient) {
		this.userDetails = userDetails;
		this.httpClient = httpClient;
	}

	/**
	 * Posts the site's login form and stores the session id it sets.
	 */
	public String performLogin(String username, String password) throws IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>(2);
		form.add(new BasicNameValuePair("username", username));
		form.add(new BasicNameValuePair("password", password));
		String document = httpClient.post(LOGIN_URL, form);
		userDetails.setSessionId(httpClient.getCookie(SESSION_COOKIE));
		return document;
	}

	/**
	 * A retried request returns whatever page comes back, login page or not.
	 */
	public String get(String url, boolean retried) throws IOException {
		useStoredSession();
		String document = httpClient.get(url);
		if (!retried && needsLogin(document)) {
			logInAgain();
			document = get(url, true);
		}
		return document;
	}

	public String post(String url, List<NameValuePair> form) throws IOException {
		useStoredSession();
		String document = httpClient.post(url, form);
		if (needsLogin(document)) {
			logInAgain();
			document = httpClient.post(url, form);
		}
		return document;
	}

	private void useStoredSession() {
		if (userDetails.hasSessionId()) {
			httpClient.setCookie(BASE_URL, SESSION_COOKIE, userDetails.getSessionId());
		}
	}

	private boolean needsLogin(String document) {
		return document.contains(LOGIN_FORM) && userDetails.hasCredentials();
	}

	private void logInAgain() throws IOException {
		performLogin(userDetails.getUsername(), userDetails.getPassword());
	}

}
