package scraper;

/**
 * Custom exception for use by scraper
 * Carries an error message scraped from the TfL page.
 */

public class TFLErrorException extends Exception {
	String message;
	public TFLErrorException(String message) {
		this.message=message;
	}
	
	/**
	 * Returns the scraped text given to the constructor; the superclass message is never set.
	 */
	@Override
	public String getMessage() {
		return this.message;
	}

}
