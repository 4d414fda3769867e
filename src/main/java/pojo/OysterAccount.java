/*
 * Holds the welcome message and card numbers of a logged-in account, with count and presence
 * checks worked out from the list size. setCardNumbers keeps the given list as is, so passing null
 * makes every size-based check throw.
 */
package pojo;

import java.util.ArrayList;
import java.util.List;

/*
 * Pojo that stores the details of the logged in user
 */
public class OysterAccount {
	
	public static final String EMPTY_CARDLIST = "empty";

	private String welcomeMessage;
	private List<String> cardNumbers = new ArrayList<String>();

	public void setWelcomeMessage(String welcome) {
		this.welcomeMessage = welcome;
		
	}
	public String getWelcomeMessage(){
		return welcomeMessage;
	
	}

	public void setCardNumbers(List<String> cardNumbers) {
		this.cardNumbers = cardNumbers;
		
	}
	public List<String> getCardNumbers(){
		return this.cardNumbers;
	}
	public int getCardCount(){
		return this.cardNumbers.size();
	}

	public boolean hasCards() {
		return this.cardNumbers.size()>0;
	}

	public boolean hasMultipleCards() {
		return this.cardNumbers.size()>1;
	}

	public String getCardNumber(int index) {
		// An empty list gives the EMPTY_CARDLIST value for any index instead of throwing. A
		// non-empty list still throws for an index outside its range.
		return this.cardNumbers.isEmpty()?EMPTY_CARDLIST:this.cardNumbers.get(index);
	}

}
