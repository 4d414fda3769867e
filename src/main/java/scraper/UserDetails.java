package scraper;

/**
 * User details and credentials are stored in instances of this interface.
 */
public interface UserDetails {
	/**
	 * OysterLogin calls this only after the login page shows no error message.
	 */
	void setCredentials(String username, String password);
	String getUsername();
	String getPassword();
	void clearCredentials();
	boolean hasCredentials();
	
	void setSessionId(String sessionId);
	String getSessionId();
	boolean hasSessionId();
}
