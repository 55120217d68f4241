/*
 * A dimmed, full-screen translucent dialog built directly on android.app.Dialog. Its OK button,
 * wired in onCreate, dismisses it at once, and it dispatches no event.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import wizq.mjtw.R;

public class RetrieveKeyDialog extends android.app.Dialog{
	public RetrieveKeyDialog ( Activity ownerActivity ) {
		super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_key_dialog);
		
		// Wiring is done in onCreate, which runs once per dialog, so the listener is not attached
		// again on each start.
		Button okButton = (Button)findViewById(R.id.retrieveKeyOKButton);
		okButton.setOnClickListener(okButtonClickListener);
		
	}
	
	@Override
	public void onStart(){
		super.onStart();	

	}
	
	private View.OnClickListener okButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes the dialog directly, without the EventHub round trip the other dialogs use.
			dismiss();
		}
    };	
}
