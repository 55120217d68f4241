package wizq.android.social;

import android.graphics.Bitmap;

/**
 * Listener which fired when thumbnail downloaded
 *
 */
public interface OnGetThumbnailCompleteListener {
	/**
	 * Invoked when download thumbnail is success.
	 * 
	 * @param name
	 * @param thumbnail
	 * 
	 */
	public void onSuccess(String name, Bitmap thumbnail);	
	
	/**
	 * Invoked when download thumbnail is complete with an error.
	 *
	 * @param errorCode
	 * @param message
	 */
	public void onError ( int errorCode, String message );
}
