/*
 * Base dialog for screens owned by an activity. It applies the dialog animation and sends Back and
 * Menu key presses to the owner activity instead of handling them itself.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import wizq.mjtw.R;

public class Dialog extends android.app.Dialog {

	public Dialog(Activity ownerActivity, int themeID) {
		super(ownerActivity, themeID);
		
		setOwnerActivity(ownerActivity);
		
		// add animation style
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}
	
	/**
	 * Private, so every subclass goes through the activity constructor, which sets the owner.
	 */
	private Dialog(Context context, int themeID) {
		super(context, themeID);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false, handled = false;
		
		// back and menu keys are forwarded to the owner activity
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		{
			// Needs the owner activity set by the public constructor. The activity's return value
			// is ignored.
			getOwnerActivity().onKeyDown(keyCode, event);
			handled = true;
		}
		break;
		}
		
		if(!handled) {
			result = super.onKeyDown(keyCode, event);
		} else {
			// Back and Menu are always reported as consumed, so the dialog's default Back handling
			// never runs.
			result = true;
		}
		return result;
	}
	
}
