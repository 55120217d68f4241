package wizq.android.social;

/**
 * Listener which fired when ad loaded.
 *
 */
public interface OnAdLoadedListener {

	/**
	 * Invoked when ad loaded.
	 * 
	 */
	public abstract void onAdLoaded();	
}
