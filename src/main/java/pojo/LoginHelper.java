package pojo;

/**
 * Result of a login attempt.
 * Carries the error message when the login failed.
 */
public class LoginHelper {
	private final boolean isSuccessful;
	private final String message;
	

	/**
	 * On success the message is null, because OysterLogin passes on the absent error text.
	 */
	public LoginHelper(boolean successful, String message) {
		this.isSuccessful= successful;
		this.message=message;
	}
	
	public boolean isSuccessful() {
		return isSuccessful;
	}

	public String getMessage() {
		return message;
	}
}
