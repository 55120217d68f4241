/*
 * Shows the end-of-game ranking and whether the current user won. The constructor takes a list of
 * result entries ordered by place. onStart fills the name and gold change for places one to four,
 * looking names up by user ID. It then finds the current user's entry to pick the win or lose text
 * and picture. The leave button sends a leave-table request through EventHub.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.GameResultUser;
import wizq.mjtw.event.ViewEvent;
import wizq.mjtw.system.UserManager;
import wizq.utils.event.EventHub;

public class GameResultDialog extends Dialog {

	/**
	 * Ordered by ranking: index 0 is the winner, index 3 the fourth place.
	 */
	private ArrayList<GameResultUser> m_GameResultUserList = null;
	
	public GameResultDialog(Activity ownerActivity, ArrayList<GameResultUser> gameResultUserList) {
		super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		// Content is set in the constructor, so the views exist before onStart.
		setContentView(R.layout.game_result_dialog);
		m_GameResultUserList = gameResultUserList;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// show ranking information
		
		{
			// The list needs at least four entries; get() throws IndexOutOfBoundsException
			// otherwise.
			GameResultUser user = m_GameResultUserList.get(0);
			TextView textView = (TextView)findViewById(R.id.winnerNameTextView);
			// Names come from UserManager by user ID, so each ID must be known there.
			textView.setText(UserManager.getInstance().getUser(user.getUserID()).getName());

			textView = (TextView)findViewById(R.id.winnerScoreTextView);
			// Shows the gold change as is, so a loss appears as a negative number such as -200.
			textView.setText(String.valueOf(user.getDeltaGold()));
		}
		
		{
			GameResultUser user = m_GameResultUserList.get(1);
			TextView textView = (TextView)findViewById(R.id.secondPlaceNameTextView);
			textView.setText(UserManager.getInstance().getUser(user.getUserID()).getName());

			textView = (TextView)findViewById(R.id.secondPlaceScoreTextView);
			textView.setText(String.valueOf(user.getDeltaGold()));
		}
		
		{
			GameResultUser user = m_GameResultUserList.get(2);
			TextView textView = (TextView)findViewById(R.id.thirdPlaceNameTextView);
			textView.setText(UserManager.getInstance().getUser(user.getUserID()).getName());

			textView = (TextView)findViewById(R.id.thirdPlaceScoreTextView);
			textView.setText(String.valueOf(user.getDeltaGold()));
		}
		
		{
			GameResultUser user = m_GameResultUserList.get(3);
			TextView textView = (TextView)findViewById(R.id.fourthPlaceNameTextView);
			textView.setText(UserManager.getInstance().getUser(user.getUserID()).getName());

			textView = (TextView)findViewById(R.id.fourthPlaceScoreTextView);
			textView.setText(String.valueOf(user.getDeltaGold()));
		}
		
		// Matches by user ID. If the current user is not in the list, the text and picture keep
		// their layout defaults.
		for(GameResultUser resultUser : m_GameResultUserList) {
			if(resultUser.getUserID() == UserManager.getInstance().getMyUserID()) {

				TextView textView = (TextView)findViewById(R.id.winLoseTextView);
				ImageView imageView = (ImageView)findViewById(R.id.gameResultAvatarImageView);
				
				// Only a strictly positive change counts as a win; 0 shows the lose text.
				if(resultUser.getDeltaGold() > 0) {
					textView.setText(R.string.you_win);
					imageView.setImageResource(R.drawable.game_girl_1);
				}
				else {
					textView.setText(R.string.you_lose);
					imageView.setImageResource(R.drawable.game_girl_4);
				}
				
				break;
			}
		}
		
		android.widget.Button button = (android.widget.Button)findViewById(R.id.leaveTableButton);
		button.setOnClickListener(leaveButtonClickHandler);
	}
	
	private View.OnClickListener leaveButtonClickHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Leaving is only requested; the dialog does not dismiss itself.
			ViewEvent event = ViewEvent.createLeaveTableRequestEvent(this);
			EventHub eventHub = EventHub.getInstance();
			eventHub.dispatchEvent(event);
			
		}
	};
}
