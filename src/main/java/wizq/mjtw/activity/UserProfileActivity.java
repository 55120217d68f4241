/*
 * Shows the player's profile as three switchable panels: a paged money-rank list, game-record
 * statistics and per-score-set counts. Tab clicks change m_SelectedLayout and call
 * refreshContentView, which toggles panel visibility and sends each server request at most once
 * per screen instance. Replies arrive through EventHub as GAME_MESSAGE_RECEIVED events and pass
 * through handleGameEventTask to processProtocolDataEvent, which copies the data into a Runnable
 * and posts it with runOnUiThread to fill the views. Rank paging buttons read m_RankCurrentPage
 * and m_RankTotalPage, which only successful rank replies update. Leaving returns to
 * LobbyActivity, and a failed connection shows a dialog leading to InitializationActivity.
 */
package wizq.mjtw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import wizq.mjtw.R;
import wizq.mjtw.com.ConnectionManager;
import wizq.mjtw.com.gameConnection.dataPackage.GameStatDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.GetUserGameStatDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.GetUserMoneyRankDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.ScoreSetDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.UserMoneyRankDataPackage;
import wizq.mjtw.event.ConnectionManagerEvent;
import wizq.mjtw.event.GameEvent;
import wizq.mjtw.event.GameProtocolEvent;
import wizq.mjtw.event.ResponseProtocolEvent;
import wizq.mjtw.system.ResourcesRetriever;
import wizq.mjtw.system.UserManager;
import wizq.mjtw.ui.view.ListLabelView;
import wizq.mjtw.ui.view.UserRankListLabelView;
import wizq.utils.event.EventHub;

@SuppressWarnings("deprecation")
public class UserProfileActivity extends UIBasedActivity
{
	/**
	 * Shared by the on-screen back button and onKeyDown, so both exits go through goBackToLobby.
	 */
	private View.OnClickListener backButtonClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			goBackToLobby();
		}
	};
	
	/**
	 * Re-selecting the tab already shown does nothing, so refreshContentView runs only on a real
	 * switch.
	 */
	private View.OnClickListener gameRecordButtonClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			if (m_SelectedLayout != SelectedLayout.GAME_RECORD) {
				m_SelectedLayout = SelectedLayout.GAME_RECORD;
				refreshContentView();
			}
		}
	};
	
	private View.OnClickListener rankButtonClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			if (m_SelectedLayout != SelectedLayout.RANK) {
				m_SelectedLayout = SelectedLayout.RANK;
				refreshContentView();
			}
		}
	};
	
	/**
	 * Page numbers are 1-based, so page 1 is only requested when another page is shown; the reply,
	 * not this click, moves m_RankCurrentPage.
	 */
	private View.OnClickListener rankFirstButtonClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			if (m_RankCurrentPage != 1) {
				m_ConnectionManager.getUserMoneyRank(1, RANK_PAGE_CAPACITY);
			}
		}
	};
	
	/**
	 * Always sends the request, even when the page holding the player is already shown, because
	 * the client does not know which page that is.
	 */
	private View.OnClickListener rankMyRankButtonClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			m_ConnectionManager.getSelfMoneyRank(RANK_PAGE_CAPACITY);
		}
	};
	
	/**
	 * m_RankTotalPage starts at 1 and changes only on a successful rank reply, so next stays inert
	 * until a reply reports more pages; with 3 of 5 shown this asks for page 4.
	 */
	private View.OnClickListener rankNextButtonClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			if (m_RankCurrentPage < m_RankTotalPage) {
				m_ConnectionManager.getUserMoneyRank(m_RankCurrentPage + 1, RANK_PAGE_CAPACITY);
			}
		}
	};
	
	/**
	 * Stops at page 1; from page 4 this asks for page 3, and the displayed page changes only when
	 * the reply is handled.
	 */
	private View.OnClickListener rankPreviousButtonClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			if (m_RankCurrentPage > 1) {
				m_ConnectionManager.getUserMoneyRank(m_RankCurrentPage - 1, RANK_PAGE_CAPACITY);
			}
		}
	};
	
	private View.OnClickListener scoreSetButtonClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			if (m_SelectedLayout != SelectedLayout.SCORE_SET) {
				m_SelectedLayout = SelectedLayout.SCORE_SET;
				refreshContentView();
			}
		}
	};
	
	/**
	 * Adds connection-result and game-message subscriptions on top of the base class ones; cleanUp
	 * removes them through deconfigureEventListener.
	 */
	@Override
	public void configureEventListener ()
	{
		super.configureEventListener();
		EventHub.getInstance().addEventListener(wizq.mjtw.event.Enums.EventKey.CONNECTION_COMPLETED, this);
		EventHub.getInstance().addEventListener(wizq.mjtw.event.Enums.EventKey.GAME_MESSAGE_RECEIVED, this);
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The three panel views below must be looked up after the layout is set, since
		// refreshContentView reads them.
		setContentView(R.layout.user_profile);
		
		m_RankView = (LinearLayout)findViewById(R.id.userProfileRankContent);
		m_GameRecordScrollView = (ScrollView)findViewById(R.id.userProfileGameRecordContent);
		m_ScoreSetScrollView = (ScrollView)findViewById(R.id.userProfileScoreSetContent);
		
		configureEventListener();
		m_ConnectionManager = ConnectionManager.getInstance();
		m_UserManager = UserManager.getInstance();
		
		ImageButton backButton = (ImageButton)findViewById(R.id.userProfileBackButton);
		backButton.setOnClickListener(backButtonClickListener);
		
		ImageButton rankButton = (ImageButton)findViewById(R.id.userProfileRankButton);
		rankButton.setOnClickListener(rankButtonClickListener);
		
		ImageButton gameRecordButton = (ImageButton)findViewById(R.id.userProfileGameRecordButton);
		gameRecordButton.setOnClickListener(gameRecordButtonClickListener);
		
		ImageButton scoreSetButton = (ImageButton)findViewById(R.id.userProfileScoreSetButton);
		scoreSetButton.setOnClickListener(scoreSetButtonClickListener);
		
		Button rankFirstButton = (Button)findViewById(R.id.userProfileRankFirstButton);
		rankFirstButton.setOnClickListener(rankFirstButtonClickListener);
		
		Button rankMyRankButton = (Button)findViewById(R.id.userProfileRankMyRankButton);
		rankMyRankButton.setOnClickListener(rankMyRankButtonClickListener);
		
		Button rankNextButton = (Button)findViewById(R.id.userProfileRankNextButton);
		rankNextButton.setOnClickListener(rankNextButtonClickListener);
		
		Button rankPreviousButton = (Button)findViewById(R.id.userProfileRankPreviousButton);
		rankPreviousButton.setOnClickListener(rankPreviousButtonClickListener);
		
		// m_SelectedLayout starts as RANK, so the first refresh shows the rank panel and sends the
		// self money-rank request.
		refreshContentView();
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// The back key goes through the same lobby transition as the back button, and the event is
		// then still passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			goBackToLobby();
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBackToLobby ()
	{
		// Marks the activity inactive before the lobby starts and this activity finishes.
		setActivity(false);
		
		Intent intent = new Intent (this, LobbyActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void processProtocolDataEvent (GameProtocolEvent protocolEvent)
	{
		// Pushes also arrive under GAME_MESSAGE_RECEIVED; this screen handles responses only.
		if (!(protocolEvent instanceof ResponseProtocolEvent))
			return;
		ResponseProtocolEvent responseEvent = (ResponseProtocolEvent)protocolEvent;
		
		// ReturnCode.SUCCESS is compared with compareTo, and only an exact match counts as
		// success.
		boolean isSuccessResponse;
		if (wizq.mjtw.system.Enums.ReturnCode.SUCCESS.compareTo(responseEvent.getReturnCode()) == 0)
			isSuccessResponse = true;
		else
			isSuccessResponse = false;
		
		// A game-statistics reply feeds both the game-record and score-set panels; both rank
		// commands share one handler because their replies have the same shape.
		switch (protocolEvent.getCommandBytes())
		{
			case GET_USER_GAME_STAT_A:
			{
				// Built even for a failed reply, so the panels still get filled, with zero counts
				// and a 0% share for each.
				GameStatisticRunnable gameStatisticRunnable = new GameStatisticRunnable();
				
				if (isSuccessResponse)
				{
					GetUserGameStatDataPackage dataPackage = (GetUserGameStatDataPackage)responseEvent.getGameProtocolDataPackage();
 					if (dataPackage != null)
 					{
 						// collect game statistics
 						wizq.mjtw.datamodel.Enums.GameMode targetGameMode = wizq.mjtw.datamodel.Enums.GameMode.NEWBIE;
 						GameStatDataPackage gameStatDataPackage = dataPackage.getGameStatDataPackage(targetGameMode);
 						if (gameStatDataPackage != null)
 						{
 							// Arguments are positional: the server's eat, tile-taken-and-lost and
 							// reach counts become the runnable's win, loss and call counts.
 							gameStatisticRunnable.initialize(
 								gameStatDataPackage.getGamePlayedCount(),
 								gameStatDataPackage.getRank1Count(),
 								gameStatDataPackage.getRank2Count(),
 								gameStatDataPackage.getRank3Count(),
 								gameStatDataPackage.getRank4Count(),
 								gameStatDataPackage.getRoundPlayedCount(),
 								gameStatDataPackage.getEatCount(),
 								gameStatDataPackage.getTileTakenAndLostCount(),
 								gameStatDataPackage.getAverageEatPoint(),
 								gameStatDataPackage.getAverageTileTakenAndLostPoint(),
 								gameStatDataPackage.getReachCount(),
 								gameStatDataPackage.getHandOpenedCount());
 						}
 						
 						// collect score set count
 						Enumeration<Integer> scoreSetIDEnumeration = dataPackage.getScoreSetIDEnumeration();
 						// Each score set's casual-mode count is stored under its set ID; IDs with
 						// no data package are skipped and later show 0.
 						if (scoreSetIDEnumeration != null)
 						{
 							while (scoreSetIDEnumeration.hasMoreElements())
 							{
 								Integer setID = scoreSetIDEnumeration.nextElement();
 								
 								ScoreSetDataPackage scoreSet = dataPackage.getScoreSetDataPackage(setID);
 								if (scoreSet != null)
 									gameStatisticRunnable.addScoreSetCount(setID.intValue(), scoreSet.getCountInCasualMode());
 							}
 						}
 					}
				}
				
				// Views are touched only on the UI thread, so the results travel inside the
				// runnable.
				runOnUiThread(gameStatisticRunnable);
			}
			break;
			
			case GET_USER_MONEY_RANK_A:
			case GET_SELF_MONEY_RANK_A:
			{
				// For a failed or empty reply the runnable keeps page 1 of 0 and no users, which
				// clears every rank slot.
				UserMoneyRankReportRunnable userMoneyRankReportRunnable = new UserMoneyRankReportRunnable();
				
				if (isSuccessResponse)
				{
					GetUserMoneyRankDataPackage dataPackage = (GetUserMoneyRankDataPackage)responseEvent.getGameProtocolDataPackage();
					if (dataPackage != null)
					{
						// Paging state is kept in the activity so the paging buttons can check it;
						// a failed reply leaves the previous values.
						m_RankCurrentPage = dataPackage.getCurrentPage();
						m_RankTotalPage = dataPackage.getTotalPage();
						
						userMoneyRankReportRunnable.setCurrentPage(dataPackage.getCurrentPage());
						userMoneyRankReportRunnable.setTotalPage(dataPackage.getTotalPage());
						
						int numberOfUsers = dataPackage.getNumberOfUsers();
						// Users are added in reply order, and that order decides which slot each
						// one fills in UserMoneyRankReportRunnable.run.
						for (int i = 0; i < numberOfUsers; i ++)
						{
							UserMoneyRankDataPackage userMoneyRank = dataPackage.getUserMoneyRankWithIndex(i);
							userMoneyRankReportRunnable.addUserMoneyRank(userMoneyRank.getUserID(), userMoneyRank.getRank(), userMoneyRank.getMoney());
						}
					}
				}
				
				runOnUiThread(userMoneyRankReportRunnable);
			}
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * Exactly one of the three panels is made visible. The flags make sure each request is sent
	 * once however often the tabs are switched, and the game-record and score-set panels share one
	 * statistics flag because a single reply fills both.
	 */
	private void refreshContentView ()
	{
		switch (m_SelectedLayout)
		{
			case GAME_RECORD:
				if (!m_HasRetrievedGameStatistics)
				{
					m_ConnectionManager.getUserGameStat(m_UserManager.getMyUserID());
					m_HasRetrievedGameStatistics = true;
				}
				
				m_RankView.setVisibility(View.GONE);
				m_GameRecordScrollView.setVisibility(View.VISIBLE);
				m_ScoreSetScrollView.setVisibility(View.GONE);
			break;
			
			case RANK:
				if (!m_HasRetrievedRank)
				{
					// The rank panel starts on the page holding the player rather than page 1.
					m_ConnectionManager.getSelfMoneyRank(RANK_PAGE_CAPACITY);
					m_HasRetrievedRank = true;
				}
				
				m_RankView.setVisibility(View.VISIBLE);
				m_GameRecordScrollView.setVisibility(View.GONE);
				m_ScoreSetScrollView.setVisibility(View.GONE);
			break;
			
			case SCORE_SET:
				if (!m_HasRetrievedGameStatistics)
				{
					m_ConnectionManager.getUserGameStat(m_UserManager.getMyUserID());
					m_HasRetrievedGameStatistics = true;
				}
				
				m_RankView.setVisibility(View.GONE);
				m_GameRecordScrollView.setVisibility(View.GONE);
				m_ScoreSetScrollView.setVisibility(View.VISIBLE);
			break;
			
			default:
			break;
		}
	}
	
	@Override
	protected void cleanUp ()
	{
		// Unsubscribes this activity first, then every rank slot view, since each slot holds its
		// own event subscriptions.
		deconfigureEventListener();
		
		int numberOfChildren = m_RankView.getChildCount();
		// Only UserRankListLabelView children hold subscriptions; any other children are skipped.
		for (int i = 0; i < numberOfChildren; i ++) // we need to deconfigure all event listener of UserRankListLabelView inside rank content view
		{
			View childView = m_RankView.getChildAt(i);
			if (childView instanceof UserRankListLabelView)
				((UserRankListLabelView)childView).deconfigureEventListener();
		}
		
		super.cleanUp();
	}
	
	@Override
	protected void handleGameEventTask (GameEvent event)
	{
		switch (event.getKey())
		{
			case CONNECTION_COMPLETED:
			{
				ConnectionManagerEvent managerEvent = (ConnectionManagerEvent)event;
				
				// Only a failed connection result matters here; a successful one needs no action
				// on this screen.
				if (managerEvent.getErrorType() != wizq.mjtw.com.event.Enums.ConnectionErrorType.NO_ERROR)
				{
					ConnectionFailedRunnable runnable = new ConnectionFailedRunnable();
					runOnUiThread(runnable);
				}
			}
			break;
			
			case GAME_MESSAGE_RECEIVED:
			{
				GameProtocolEvent protocolEvent = (GameProtocolEvent)event;
				processProtocolDataEvent(protocolEvent);
			}
			break;
			
			default:
			break;
		}
		
		// Every event, handled here or not, is also passed to the base class.
		super.handleGameEventTask(event);
	}
	
	private ConnectionManager m_ConnectionManager = null;
	private UserManager m_UserManager = null;
	/**
	 * Decides which panel refreshContentView shows, and which request it sends, when that panel is
	 * first opened.
	 */
	private SelectedLayout m_SelectedLayout = SelectedLayout.RANK;
	
	private LinearLayout m_RankView = null;
	private ScrollView m_GameRecordScrollView = null;
	private ScrollView m_ScoreSetScrollView = null;
	
	/**
	 * One-shot guards: once set, the matching request is never sent again by this activity
	 * instance.
	 */
	private boolean m_HasRetrievedRank = false;
	private boolean m_HasRetrievedGameStatistics = false;
	
	/**
	 * Updated from successful rank replies and read by the paging click listeners; page numbers
	 * are 1-based.
	 */
	private int m_RankCurrentPage = 1;
	private int m_RankTotalPage = 1;
	
	/**
	 * Page size sent with every rank request. The number of rows drawn depends on how many slot
	 * views the rank layout holds.
	 */
	private static final int RANK_PAGE_CAPACITY = 6;
	
	private enum SelectedLayout
	{
		GAME_RECORD,
		RANK,
		SCORE_SET
	}
	
	/**
	 * Shows a modal disconnect dialog; its OK button marks the activity inactive, starts
	 * InitializationActivity and finishes this screen.
	 */
	private final class ConnectionFailedRunnable implements Runnable
	{
		public ConnectionFailedRunnable ()
		{
		}
		
		@Override
		public void run()
		{
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(UserProfileActivity.this);
			alertBuilder.setTitle(R.string.app_name);
			alertBuilder.setMessage(R.string.error_disconnected);
			alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UserProfileActivity.this.setActivity(false);
					
					Intent intent = new Intent (UserProfileActivity.this, InitializationActivity.class);
					UserProfileActivity.this.startActivity(intent);
					
					UserProfileActivity.this.finish();
				}
			});
			alertBuilder.show();
		}
	}
	
	/**
	 * Carries one statistics reply to the UI thread: processProtocolDataEvent fills it through
	 * initialize and addScoreSetCount, then run writes the game-record labels and adds score-set
	 * rows.
	 */
	private class GameStatisticRunnable implements Runnable
	{
		public GameStatisticRunnable ()
		{
		}
		
		private void addScoreSetCount (int setID, int count)
		{
			// A repeated set ID replaces the earlier count.
			m_SetIDToCountMap.put(setID, count);
		}
		
		/**
		 * The twelve values must be passed in this exact order; all are int, so a swapped argument
		 * still compiles but shows the wrong figure.
		 */
		private void initialize (
			int gamePlayedCount,
			int rank1Count,
			int rank2Count,
			int rank3Count,
			int rank4Count,
			
			int handPlayedCount,
			int winCount,
			int lossCount,
			int averageWinPoint,
			int averageLossPoint,
			int callCount,
			int handOpenedCount
		)
		{
			m_GamePlayedCount = gamePlayedCount;
			m_Rank1Count = rank1Count;
			m_Rank2Count = rank2Count;
			m_Rank3Count = rank3Count;
			m_Rank4Count = rank4Count;
			
			m_HandPlayedCount = handPlayedCount;
			m_WinCount = winCount;
			m_LossCount = lossCount;
			m_AverageWinPoint = averageWinPoint;
			m_AverageLossPoint = averageLossPoint;
			m_CallCount = callCount;
			m_HandOpenedCount = handOpenedCount;
		}
		
		@Override
		public void run()
		{
			int rank1Percentage = 0;
			int rank2Percentage = 0;
			int rank3Percentage = 0;
			int rank4Percentage = 0;
			int winPercentage = 0;
			int lossPercentage = 0;
			int callPercentage = 0;
			int handOpenedPercentage = 0;
			
			// Guards against division by zero. Integer division truncates: 3 first places in 7
			// games gives 300 / 7 = 42%.
			if (m_GamePlayedCount > 0)
			{
				rank1Percentage = (m_Rank1Count * 100) / m_GamePlayedCount;
				rank2Percentage = (m_Rank2Count * 100) / m_GamePlayedCount;
				rank3Percentage = (m_Rank3Count * 100) / m_GamePlayedCount;
				rank4Percentage = (m_Rank4Count * 100) / m_GamePlayedCount;
			}
			
			// Win, loss, call and hand-opened shares are taken per hand, not per game; 5 wins in
			// 40 hands shows "5 (12%)".
			if (m_HandPlayedCount > 0)
			{
				winPercentage = (m_WinCount * 100) / m_HandPlayedCount;
				lossPercentage = (m_LossCount * 100) / m_HandPlayedCount;
				callPercentage = (m_CallCount * 100) / m_HandPlayedCount;
				handOpenedPercentage = (m_HandOpenedCount * 100) / m_HandPlayedCount;
			}
			
			ListLabelView listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordGamesPlayed);
			listLabelView.setValueText(Integer.toString(m_GamePlayedCount));
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordRank1);
			listLabelView.setValueText(new StringBuilder().append(m_Rank1Count).append(" (").append(rank1Percentage).append("%)").toString());
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordRank2);
			listLabelView.setValueText(new StringBuilder().append(m_Rank2Count).append(" (").append(rank2Percentage).append("%)").toString());
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordRank3);
			listLabelView.setValueText(new StringBuilder().append(m_Rank3Count).append(" (").append(rank3Percentage).append("%)").toString());
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordRank4);
			listLabelView.setValueText(new StringBuilder().append(m_Rank4Count).append(" (").append(rank4Percentage).append("%)").toString());
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordHandsPlayed);
			listLabelView.setValueText(Integer.toString(m_HandPlayedCount));
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordWin);
			listLabelView.setValueText(new StringBuilder().append(m_WinCount).append(" (").append(winPercentage).append("%)").toString());
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordLoss);
			listLabelView.setValueText(new StringBuilder().append(m_LossCount).append(" (").append(lossPercentage).append("%)").toString());
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordAverageWinPoint);
			listLabelView.setValueText(Integer.toString(m_AverageWinPoint));
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordAverageLossPoint);
			listLabelView.setValueText(Integer.toString(m_AverageLossPoint));
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordCall);
			listLabelView.setValueText(new StringBuilder().append(m_CallCount).append(" (").append(callPercentage).append("%)").toString());
			
			listLabelView = (ListLabelView)findViewById(R.id.userProfileGameRecordHandsOpened);
			listLabelView.setValueText(new StringBuilder().append(m_HandOpenedCount).append(" (").append(handOpenedPercentage).append("%)").toString());
			
			// show score set
			TypedArray scoreSetIDList = getResources().obtainTypedArray(R.array.score_set_order); 
			// The three arrays are read by index, so entry i in each describes the same score set.
			TypedArray scoreSetColorList = getResources().obtainTypedArray(R.array.score_set_color);
			TypedArray scoreSetIsShownInStatisticList = getResources().obtainTypedArray(R.array.score_set_is_shown_in_statistic);
			
			if (scoreSetIDList != null && scoreSetColorList != null && scoreSetIsShownInStatisticList != null)
			{
				LinearLayout scoreSetLinearLayout = (LinearLayout)findViewById(R.id.userProfileScoreSetLinearLayout);
				
				LinearLayout.LayoutParams scoreSetListLabelViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				int numberOfSets = scoreSetIDList.length();
				
				// Rows are built only when all three arrays have the same non-zero length; if the
				// lengths differ, no row is added.
				if (numberOfSets > 0 && numberOfSets == scoreSetColorList.length() && numberOfSets == scoreSetIsShownInStatisticList.length())
				{
					for (int i = 0; i < numberOfSets; i ++)
					{
						int setID = scoreSetIDList.getInt(i, 0);
						int color = scoreSetColorList.getInt(i, 0);
						boolean isShownInStatistic = scoreSetIsShownInStatisticList.getBoolean(i, false);
						
						// Set IDs of 0 or less and hidden sets are skipped; a missing ID or flag
						// reads as 0 or false and is skipped too.
						if (setID > 0 && isShownInStatistic)
						{
							int count = 0;
							// A shown set absent from the reply still gets a row, with count 0.
							if (m_SetIDToCountMap.containsKey(setID))
								count = m_SetIDToCountMap.get(setID);
							
							ListLabelView scoreSetListLabelView = new ListLabelView(UserProfileActivity.this);
							// The label comes from a string resource named after the set ID, for
							// example "set_name_5" for set 5.
							scoreSetListLabelView.setLabelText(ResourcesRetriever.getString(UserProfileActivity.this, new StringBuilder("set_name_").append(setID).toString()));
							scoreSetListLabelView.setValueText(Integer.toString(count));
							// The array entry is the row's color value.
							scoreSetListLabelView.setLabelBackgroundColor(color);
							scoreSetListLabelView.setLayoutParams(scoreSetListLabelViewLayoutParams);
							
							// Rows are appended to the layout; statistics are requested only once,
							// so one batch is added per screen instance.
							scoreSetLinearLayout.addView(scoreSetListLabelView);
						}
					}
				}
			}
			
			// Each TypedArray that was obtained is recycled, including when the length check
			// skipped the row loop.
			if (scoreSetIDList != null)
				scoreSetIDList.recycle();
			if (scoreSetColorList != null)
				scoreSetColorList.recycle();
			if (scoreSetIsShownInStatisticList != null)
				scoreSetIsShownInStatisticList.recycle();
		}
		
		private Hashtable<Integer, Integer> m_SetIDToCountMap = new Hashtable<Integer, Integer> ();
		
		private int m_GamePlayedCount = 0;
		private int m_Rank1Count = 0;
		private int m_Rank2Count = 0;
		private int m_Rank3Count = 0;
		private int m_Rank4Count = 0;
		
		private int m_HandPlayedCount = 0;
		private int m_WinCount = 0;
		private int m_LossCount = 0;
		private int m_AverageWinPoint = 0;
		private int m_AverageLossPoint = 0;
		private int m_CallCount = 0;
		private int m_HandOpenedCount = 0;
	}
	
	/**
	 * Carries one rank page to the UI thread: the page counters and users are set before run fills
	 * the slot views of m_RankView.
	 */
	private class UserMoneyRankReportRunnable implements Runnable
	{
		public UserMoneyRankReportRunnable ()
		{
			// Until setCurrentPage and setTotalPage are called, the page label reads "1 / 0",
			// which is what a failed reply shows.
			m_CurrentPage = 1;
			m_TotalPage = 0;
		}
		
		private void addUserMoneyRank (int userID, int rank, int money)
		{
			m_UserList.add(new UserMoneyRank (userID, rank, money));
		}
		
		private void setCurrentPage (int value)
		{
			m_CurrentPage = value;
		}
		
		private void setTotalPage (int value)
		{
			m_TotalPage = value;
		}
		
		@Override
		public void run()
		{
			// The page label is optional; when it is absent, only the slots are updated.
			TextView pageTextView = (TextView)findViewById(R.id.userProfileRankPage);
			if (pageTextView != null)
			{
				String pageText = new StringBuilder().append(m_CurrentPage).append(" / ").append(m_TotalPage).toString();
				pageTextView.setText(pageText);
			}
			
			ArrayList<Integer> userIDList = new ArrayList<Integer> ();
			
			// Each UserRankListLabelView child is one slot, numbered from 1 in layout order; other
			// children are ignored and do not use up a number.
			int numberOfChildren = m_RankView.getChildCount();
			int slotID = 1;
			
			for (int i = 0; i < numberOfChildren; i ++)
			{
				View childView = m_RankView.getChildAt(i);
				
				if (childView instanceof UserRankListLabelView)
				{
					UserRankListLabelView userRankListLabelView = (UserRankListLabelView)childView;
					
					// Slots beyond the received users are blanked, so with 6 slots and 4 users,
					// slots 5 and 6 show nothing from the previous page.
					if (slotID > m_UserList.size())
					{
						userRankListLabelView.initializeEmpty();
					}
					else
					{
						UserMoneyRank userMoneyRank = m_UserList.get(slotID - 1);
						
						int rank = userMoneyRank.getRank();
						int userID = userMoneyRank.getUserID();
						int money = userMoneyRank.getMoney();
						
						userRankListLabelView.initialize(rank, userID, money);
						userIDList.add(userID);
					}
					
					slotID ++;
				}
			}
			
			// Profiles are requested only for users placed in a slot, so users beyond the slot
			// count are not looked up.
			m_UserManager.retrieveUserProfile(userIDList);
			
			// The list is built fresh on each run; clearing it afterwards leaves it empty.
			userIDList.clear();
		}
		
		private ArrayList<UserMoneyRank> m_UserList = new ArrayList<UserMoneyRank> ();
		
		private int m_CurrentPage = 1;
		private int m_TotalPage = 0;
		
		/**
		 * An immutable user ID, rank and money triple for one row of the rank reply.
		 */
		private class UserMoneyRank
		{
			private UserMoneyRank (int userID, int rank, int money)
			{
				m_UserID = userID;
				m_Rank = rank;
				m_Money = money;
			}
			
			private int getMoney ()
			{
				return m_Money;
			}
			
			private int getRank ()
			{
				return m_Rank;
			}
			
			private int getUserID ()
			{
				return m_UserID;
			}
			
			private int m_UserID;
			private int m_Rank;
			private int m_Money;
		}
	}
}
