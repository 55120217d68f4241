package wizq.android.social;

/**
 * Listener which fired after an item purchase transaction with a dialog is finished. 
 *
 */
public interface OnProcessTransactionWithDialogCompleteListener {
	/**
	 * Invoked when a purchase transaction is completed.
	 * 
	 * @param transaction a purchase transaction item
	 */
	public abstract void onSuccess(ShopTransaction transaction);
    
	/**
	 * Invoked when user cancels a purchase transaction.
	 * 
	 */
	public void onCancel();
	  
	/**
	 * Invoked when a purchase transaction completes with an error.
	 *
	 * @param errorCode
	 * @param message
	 */
	public void onError ( int errorCode, String message );
}
