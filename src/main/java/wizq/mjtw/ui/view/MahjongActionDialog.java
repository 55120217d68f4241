/*
 * Offers the mahjong actions a player may take as buttons. Pong, win, chow, listen and kong are
 * enabled only when Enums.MahjongAction.contains finds them in the short passed to the
 * constructor, while pass is never disabled here. Each button dispatches a
 * select-mahjong-action-completed ViewEvent naming its action through EventHub, with pass reported
 * as GIVE_UP; the dialog does not dismiss itself. The window is not touch-modal, watches outside
 * touches and has dimming cleared, and touches that reach the dialog are handed to the owner
 * activity.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.event.ViewEvent;
import wizq.utils.event.EventHub;

public class MahjongActionDialog extends Dialog {
	/**
	 * setContentView runs here rather than in onCreate, so the views that onStart looks up exist
	 * from construction on.
	 */
	public MahjongActionDialog ( Activity ownerActivity, short mahjongActions) {
		super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		Window window=getWindow();  
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, and
		// FLAG_WATCH_OUTSIDE_TOUCH still reports such touches to the dialog as ACTION_OUTSIDE
		// events.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		window.getAttributes().windowAnimations = R.style.DialogAnimation;
		setContentView(R.layout.mahjong_action_dialog);
   		
		m_MahjongActions = mahjongActions;
		// set owner activity for dispatching touch event
		setOwnerActivity(ownerActivity);
	}
	
	@Override
	public void onStart(){
		// Enabled states are set again on every start, always from the flags fixed in the
		// constructor.
		super.onStart();
		Button pongButton = (Button) findViewById(R.id.pongButton);
	    pongButton.setEnabled(Enums.MahjongAction.contains(m_MahjongActions, Enums.MahjongAction.PONG));
	    pongButton.setOnClickListener(pongButtonClickListener);	    
	    
	    Button winButton = (Button) findViewById(R.id.winButton);
	    winButton.setEnabled(Enums.MahjongAction.contains(m_MahjongActions, Enums.MahjongAction.WIN));
	    winButton.setOnClickListener(winButtonClickListener);	 
	    
	    Button chowButton = (Button) findViewById(R.id.chowButton);
	    chowButton.setEnabled(Enums.MahjongAction.contains(m_MahjongActions, Enums.MahjongAction.CHOW));
	    chowButton.setOnClickListener(chowButtonClickListener);
	    
	    Button listenButton = (Button) findViewById(R.id.listenButton);
	    listenButton.setEnabled(Enums.MahjongAction.contains(m_MahjongActions, Enums.MahjongAction.LISTEN));
	    listenButton.setOnClickListener(listenButtonClickListener);
	    
	    Button kongButton = (Button) findViewById(R.id.kongButton);
	    kongButton.setEnabled(Enums.MahjongAction.contains(m_MahjongActions, Enums.MahjongAction.KONG));
	    kongButton.setOnClickListener(kongButtonClickListener);
	    
	    // No setEnabled call here, so the pass button keeps whatever state the layout gives it.
	    Button passButton = (Button) findViewById(R.id.passButton);
	    passButton.setOnClickListener(passButtonClickListener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity's return value is passed straight back, so whether a touch counts as
		// handled depends entirely on the owner activity.
		return getOwnerActivity().onTouchEvent(event);
	}
		
	private View.OnClickListener chowButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// create event object
			ViewEvent event = ViewEvent.createSelectMahjongActionCompletedEvent(this, Enums.MahjongAction.CHOW);
			// send event
			EventHub.getInstance().dispatchEvent(event);
		}
    };
    
	private View.OnClickListener kongButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// create event object
			ViewEvent event = ViewEvent.createSelectMahjongActionCompletedEvent(this, Enums.MahjongAction.KONG);
			// send event
			EventHub.getInstance().dispatchEvent(event);
		}
    };
    
	private View.OnClickListener listenButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// create event object
			ViewEvent event = ViewEvent.createSelectMahjongActionCompletedEvent(this, Enums.MahjongAction.LISTEN);
			// send event
			EventHub.getInstance().dispatchEvent(event);
		}
    };
    
	/**
	 * Starts as UNKNOWN and is replaced by the constructor argument.
	 */
	private short m_MahjongActions = Enums.MahjongAction.UNKNOWN.getValue();
	
	/**
	 * Pass is reported as GIVE_UP; it has no matching flag check.
	 */
	private View.OnClickListener passButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// create event object
			ViewEvent event = ViewEvent.createSelectMahjongActionCompletedEvent(this, Enums.MahjongAction.GIVE_UP);
			// send event
			EventHub.getInstance().dispatchEvent(event);
		}
    };
    
	private View.OnClickListener pongButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// create event object
			ViewEvent event = ViewEvent.createSelectMahjongActionCompletedEvent(this, Enums.MahjongAction.PONG);
			// send event
			EventHub.getInstance().dispatchEvent(event);
		}
    };
    
	private View.OnClickListener winButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// create event object
			ViewEvent event = ViewEvent.createSelectMahjongActionCompletedEvent(this, Enums.MahjongAction.WIN);
			// send event
			EventHub.getInstance().dispatchEvent(event);
		}
    };

}
