package wizq.android.social;

/**
 * Listener which fired after an item purchase transaction is finished. 
 *
 */
public interface OnProcessTransactionCompleteListener {
	
	/**
	 * Invoked when a purchase transaction is completed.
	 * 
	 * @param transaction a purchase transaction item
	 */
	public abstract void onSuccess(ShopTransaction transaction);
	
	
	/**
	 * Invoked when a purchase transaction is complete with an error.
	 *
	 * @param errorCode
	 * @param message
	 */
	public void onError ( int errorCode, String message );

}
