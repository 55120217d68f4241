/*
 * Shows a full-screen translucent dialog with the daily login allowance, shown as the amount
 * followed by the coin string. The dialog never closes itself: both the close button and the back
 * key dispatch a close-dialog ViewEvent naming this dialog through EventHub, and a listener there
 * decides what happens. The layout is set in onCreate and its views are looked up in onStart, so
 * start() relies on onCreate having run first.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import wizq.mjtw.R;
import wizq.mjtw.event.ViewEvent;
import wizq.utils.event.EventHub;

public class LoginSummaryDialog extends Dialog{


	/**
	 * Only sets up window animation and dimming and stores the amount; the amount is written to
	 * the screen later, in start().
	 */
	public LoginSummaryDialog ( Activity ownerActivity, int allowanceAmount) {
		super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_AllowanceAmount = allowanceAmount;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_summary_dialog);
		
	}
	
	@Override
	public void onStart(){
		super.onStart();	
		start();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event){
		boolean processed = false;
		// Back is consumed by returning true, so the base class never handles it and closing is
		// left to the event listener; any other key goes to the superclass.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			ViewEvent viewEvent = ViewEvent.createCloseDialogEvent(this);
			// send event
			EventHub.getInstance().dispatchEvent(viewEvent);
			processed = true;
		}else{
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
	
	private void start(){		
		Button closeLoginSummaryButton = (Button)findViewById(R.id.closeLoginSummaryButton);
		closeLoginSummaryButton.setOnClickListener(closeLoginSummaryButtonClickHandler);
		
		TextView amountTextView = (TextView) findViewById(R.id.dailyLoginBonusAmountTextView);
		// The amount and the coin text are joined with no space between them; an amount of 50
		// shows "50" directly followed by that string.
		amountTextView.setText(String.valueOf(m_AllowanceAmount) + getContext().getResources().getString(R.string.coin));
	}
	
	private View.OnClickListener closeLoginSummaryButtonClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// create event object
			ViewEvent event = ViewEvent.createCloseDialogEvent(LoginSummaryDialog.this);
			// send event
			EventHub.getInstance().dispatchEvent(event);
		}
    };
    
	private int m_AllowanceAmount = 0;
}
