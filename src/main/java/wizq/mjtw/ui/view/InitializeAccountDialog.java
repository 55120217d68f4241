/*
 * Full-screen dialog for creating the account's name and gender. Each time it starts, it attaches
 * the submit listener. A name of 2 to 12 characters is sent with the gender as an
 * initialize-account event through EventHub. Other lengths show a warning. Back sends a cancel
 * event instead of closing the dialog.
 */
package wizq.mjtw.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.event.InitializationActivityEvent;
import wizq.utils.event.EventHub;

public class InitializeAccountDialog extends android.app.Dialog {

	
	public InitializeAccountDialog(Context context) {
		
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		setContentView(R.layout.initialize_account_dialog);
	}

	/**
	 * Behaves like the one-argument constructor; the theme passed in is not applied.
	 */
	public InitializeAccountDialog(Context context, int themeResID) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.initialize_account_dialog);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The submit listener is attached each time the dialog starts.
		start();
	}
	
	private void start() {

		{
			android.widget.Button submitAccountButton = (android.widget.Button)this.findViewById(R.id.submitAccountButton);
			submitAccountButton.setOnClickListener(submitAccountButtonClickHandler);
		}
	}
	
	private View.OnClickListener submitAccountButtonClickHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			EditText nameTextView = (EditText)InitializeAccountDialog.this.findViewById(R.id.playerNameTextEdit);
			RadioButton genderButton = (RadioButton)InitializeAccountDialog.this.findViewById(R.id.initAccountFemaleRadioButton);
			
			String nameText = nameTextView.getText().toString();
			boolean isFemale = genderButton.isChecked();
			
			// Limits are inclusive, as in the profile editor: 2 to 12 chars.
			if(nameText.length() >= 2 && nameText.length() <= 12) {
				InitializationActivityEvent event = InitializationActivityEvent.createInitializeAccountRequestEvent(
						InitializeAccountDialog.this, nameText, isFemale ? Enums.Gender.FEMALE.getValue() : Enums.Gender.MALE.getValue());
				EventHub eventHub = EventHub.getInstance();
				eventHub.dispatchEvent(event);
			}
			else {
				// name length invalid!
				// show user alert dialog
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(InitializeAccountDialog.this.getContext());
				alertBuilder.setTitle(R.string.warning);
				alertBuilder.setMessage(R.string.edit_profile_failed);
				alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				alertBuilder.show();
			}
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false, handled = false;
		
		switch(keyCode) {
		// Back is consumed after dispatching the cancel event, so the default Dialog cancel does
		// not run and closing is left to the event's receiver.
		case KeyEvent.KEYCODE_BACK:
		{
			InitializationActivityEvent cancelEvent = InitializationActivityEvent.createCancelInitializeAccountRequestEvent(InitializeAccountDialog.this);
			EventHub eventHub = EventHub.getInstance();
			eventHub.dispatchEvent(cancelEvent);
			handled = true;
		}
		break;
		}
		
		if(!handled) {
			// All other keys get the standard Dialog handling.
			result = super.onKeyDown(keyCode, event);
		} else {
			result = true;
		}
		return result;
	}

}
