package wizq.android.social;

/**
 * Class representing a completed shopping transaction.
 *
 */
public class ShopTransaction
{
	private String m_ID;
	
	/**
	 * Only the ID is held, and it cannot change after construction.
	 */
	public ShopTransaction(String id) {
		m_ID = id;
	}
	
	/**
	 * Returns the ID of the transaction.
	 *
	 * @return The ID of the transaction.
	 */
	public String getID() {
		return m_ID;
	}

}
