/*
 * Full-screen dimmed dialog for changing the current user's name and gender. onStart fills the
 * name field and the gender radio buttons from UserManager's own user and attaches the OK
 * listener. On OK, a name of 2 to 12 characters is sent as an edit-profile ViewEvent through
 * EventHub. Any other length shows a warning alert and sends nothing. The dialog neither saves the
 * data nor dismisses itself.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.datamodel.User;
import wizq.mjtw.event.ViewEvent;
import wizq.mjtw.system.UserManager;
import wizq.utils.event.EventHub;

public class EditProfileDialog extends android.app.Dialog {

	/**
	 * Reads the fields at click time, so it always uses the current input.
	 */
	private View.OnClickListener okButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// update the data model
			EditText nameTextView = (EditText)EditProfileDialog.this.findViewById(R.id.editNameTextView);
			// Only the female button is checked; any other state counts as male.
			RadioButton genderButton = (RadioButton)EditProfileDialog.this.findViewById(R.id.femaleRadioButton);
			
			String nameText = nameTextView.getText().toString();
			boolean isFemale = genderButton.isChecked();
			
			// Length limits are inclusive: "Al" (2) and a 12-character name pass, while "A" or 13
			// characters fail. Length counts UTF-16 chars.
			if(nameText.length() >= 2 && nameText.length() <= 12) {
				// The profile change travels only as an event; the user object is not touched
				// here.
				ViewEvent viewEvent = ViewEvent.createEditProfileEvent(
						this,
						nameText,
						isFemale ? Enums.Gender.FEMALE : Enums.Gender.MALE);
				EventHub eventHub = EventHub.getInstance();
				eventHub.dispatchEvent(viewEvent);
			}
			else {
				// name length invalid!
				// show user alert dialog
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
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
	
	public EditProfileDialog(Activity ownerActivity) {
		super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		// add animation style
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		// dim the layer behind the dialog
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_profile_dialog);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		UserManager userManager = UserManager.getInstance();
		User me = userManager.getMyUser();
		
		EditText nameTextView = (EditText)findViewById(R.id.editNameTextView);
		// Called on every start, so text typed but not submitted is replaced by the stored name.
		nameTextView.setText(me.getName());

		{
			android.widget.Button button = (android.widget.Button)findViewById(R.id.editProfileOKButton);
			button.setOnClickListener(okButtonClickListener);
		}
		
		{
			// Any gender other than FEMALE, including UNKNOWN, preselects the male button.
			if(me.getGender() == Enums.Gender.FEMALE) {
				RadioButton genderButton = (RadioButton)findViewById(R.id.femaleRadioButton);
				genderButton.setChecked(true);
			}
			else {
				RadioButton genderButton = (RadioButton)findViewById(R.id.maleRadioButton);
				genderButton.setChecked(true);
			}
		}
	}
}
