package wizq.android.social;

/**
 * Listener which fired after Dialog is closed.
 *
 */
public interface OnDialogCompleteListener {
	/**
	 * Invoked after Dialog is closed.
	 * 
	 * 
	 */
	public abstract void onDismiss();	
}
