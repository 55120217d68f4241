// Stand-in for the Tapjoy SDK: the callback that receives a display (banner) ad. The stand-in
// TapjoyConnect delivers a plain placeholder view through it.
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {
	/**
	 * Receives the ad view, ready to be added to a layout. Callers must not assume the UI thread.
	 */
	void getDisplayAdResponse(View view);

	/**
	 * Called instead of getDisplayAdResponse when no ad can be shown.
	 */
	void getDisplayAdResponseFailed(String error);
}
