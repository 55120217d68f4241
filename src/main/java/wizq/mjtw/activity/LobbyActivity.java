package wizq.mjtw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyDisplayAdSize;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import wizq.mjtw.R;
import wizq.mjtw.com.ConnectionManager;
import wizq.mjtw.com.event.Enums.ConnectionErrorType;
import wizq.mjtw.com.gameConnection.dataPackage.ClaimBankruptProtectionDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.GetNumberOfConcurrentUsersDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.GetSystemMessageDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.GetTableListDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.TableSettingsDataPackage;
import wizq.mjtw.datamodel.Enums.GameMode;
import wizq.mjtw.datamodel.Enums.TableState;
import wizq.mjtw.datamodel.Table;
import wizq.mjtw.datamodel.User;
import wizq.mjtw.event.ConnectionManagerEvent;
import wizq.mjtw.event.Enums.EventKey;
import wizq.mjtw.event.GameEvent;
import wizq.mjtw.event.GameProtocolEvent;
import wizq.mjtw.event.PushProtocolEvent;
import wizq.mjtw.event.ResponseProtocolEvent;
import wizq.mjtw.event.TableManagerEvent;
import wizq.mjtw.event.UserInfoChangedEvent;
import wizq.mjtw.event.ViewEvent;
import wizq.mjtw.system.Constants;
import wizq.mjtw.system.Enums.ReturnCode;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.system.TablePriceSetting;
import wizq.mjtw.system.UserManager;
import wizq.mjtw.ui.view.ChooseTableDialog;
import wizq.mjtw.ui.view.EditProfileDialog;
import wizq.mjtw.ui.view.RetrieveKeyDialog;
import wizq.mjtw.ui.view.ScoreSetInstructionDialog;
import wizq.mjtw.ui.view.ShoppingDialog;
import wizq.mjtw.ui.view.SwitchAccountDialog;
import wizq.mjtw.ui.view.TableNotificationView;
import wizq.utils.event.EventHub;
import wizq.utils.tools.HelperFunctions;

/**
 * Lobby activity.
 */
public class LobbyActivity extends UIBasedActivity implements TapjoyDisplayAdNotifier {
	
	// Button click listeners (private anonymous class for convenience)
	/**
	 * Handles clicks on the "Buy Gold" button.
	 */
	private View.OnClickListener buyGoldButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showShoppingDialog();
		}
	};
	/**
	 * Handles clicks on the "Choose Table" button.
	 */
	private View.OnClickListener chooseTableButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The choose table dialog is created lazily and reused, and show is skipped while it
			// is already showing.
			if (m_ChooseTableDialog == null) {
				m_ChooseTableDialog = new ChooseTableDialog(LobbyActivity.this);
			}
			
			if (!m_ChooseTableDialog.isShowing()) {
				m_ChooseTableDialog.show();
			}
		}
	};
	/**
	 * Handles clicks on the "Earn Gold" button.
	 */
	private View.OnClickListener earnGoldButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
	};
	/**
	 * Handles clicks on the "Help" button.
	 */
	private View.OnClickListener helpButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Unlike the choose table dialog, the help dialog is rebuilt on every click after the
			// old one is dismissed.
			dismissScoreSetInstructionDialog();	// dismiss the previous dialog first
			m_ScoreSetInstructionDialog = new ScoreSetInstructionDialog(LobbyActivity.this);
			m_ScoreSetInstructionDialog.show();
		}
	};
	/**
	 * The ad view.
	 */
	private View m_AdView = null;
	/**
	 * The choose table dialog.
	 */
	private ChooseTableDialog m_ChooseTableDialog = null;
	/**
	 * The edit profile dialog.
	 */
	private EditProfileDialog m_EditProfileDialog = null;
	/**
	 * The retrieve key dialog.
	 */
	private RetrieveKeyDialog m_RetrieveKeyDialog = null;
	/**
	 * The score set instruction dialog.
	 */
	private ScoreSetInstructionDialog m_ScoreSetInstructionDialog = null;
	/**
	 * The shopping dialog.
	 */
	private ShoppingDialog m_ShoppingDialog = null;
	/**
	 * The switch account dialog.
	 */
	private SwitchAccountDialog m_SwitchAccountDialog = null;
	/**
	 * The timer for showing {@code m_TableNotificationView}.
	 */
	private Timer m_TableNotificationTimer = null;
	/**
	 * The table notification view which appears in the lobby and notifies a table to join.
	 */
	private TableNotificationView m_TableNotificationView = null;
	/**
	 * Handles clicks on the "Play Now" button.
	 */
	private View.OnClickListener playNowButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The current gold is passed so the table manager can choose a table the user can
			// afford.
			m_TableManager.playNow(m_UserManager.getMyUser().getGameMoney());
		}
	};
	/**
	 * Handles clicks on the "Settings" button.
	 */
	private View.OnClickListener settingsButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The settings button opens the same options menu as the menu key.
			openOptionsMenu();
		}
	};
	/**
	 * Handles clicks on {@code m_TableNotificationView}.
	 */
	private View.OnClickListener tableNotificationViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (m_TableNotificationView != null) {
				int tableID = m_TableNotificationView.getTableID();
				// A table ID of 0 means no table has been set on the view yet, so the click is
				// ignored.
				if (tableID != 0) {
					m_TableManager.enterTable(tableID);
				}
			}
		}
	};
	/**
	 * Handles clicks on the user profile button.
	 */
	private View.OnClickListener userProfileButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Go to the profile page
			setActivity(false);
			// Like every transition out of the lobby, this calls setActivity(false) before
			// starting the next activity and then finishes this one.
			Intent intent = new Intent(LobbyActivity.this, UserProfileActivity.class);
			startActivity(intent);
			finish();
		}
	};
	// Member variables
	/** 
	 * Unique instance of {@code UserManager}. 
	 */
    private UserManager m_UserManager = UserManager.getInstance();
    /**
     * The unique instance of {@code TableManager}.
     */
    private TableManager m_TableManager = TableManager.getInstance();

	// Member methods that override the base class
    /* (Javadoc) No documentation is needed. */
	public void configureEventListener() {
		EventHub.getInstance().addEventListener(EventKey.USER_INFO_CHANGED, this);
		EventHub.getInstance().addEventListener(EventKey.ENTER_TABLE_REQUEST, this);
		EventHub.getInstance().addEventListener(EventKey.CREATE_TABLE_REQUEST, this);
		EventHub.getInstance().addEventListener(EventKey.CONNECTION_COMPLETED, this);
		EventHub.getInstance().addEventListener(EventKey.GAME_MESSAGE_RECEIVED, this);
		EventHub.getInstance().addEventListener(EventKey.EDIT_PROFILE_REQUEST, this);
		
		super.configureEventListener();
	}
	/* (Javadoc) No documentation is needed. */
	public void getDisplayAdResponse(View view) {
		// The ad view is stored before the runnable is posted, because DisplayAdRunnable reads
		// m_AdView on the UI thread.
		m_AdView = view;
		runOnUiThread(new DisplayAdRunnable());
	}
	/* (Javadoc) No documentation is needed. */
	public void getDisplayAdResponseFailed(String error) {
		// Even if there are no ads, nothing needs to be changed.
	}
	/* (Javadoc) No documentation is needed. */
	public void handleGameEventTask(GameEvent gameEvent) {
		switch (gameEvent.getKey()) {
		case CONNECTION_COMPLETED: {
			ConnectionManagerEvent managerEvent = (ConnectionManagerEvent)gameEvent;
			if (managerEvent.getErrorType() != ConnectionErrorType.NO_ERROR) {
				// Some error occurred
				ConnectionFailedRunnable runnable = new ConnectionFailedRunnable();
				runOnUiThread(runnable);	// run in GUI thread
			}
			break;
		}
		case GAME_MESSAGE_RECEIVED: {
			GameProtocolEvent protocolEvent = (GameProtocolEvent)gameEvent;
			processProtocolDataEvent(protocolEvent);
			break;
		}
		case USER_INFO_CHANGED: {
			UserInfoChangedEvent userInfoChangedEvent = (UserInfoChangedEvent)gameEvent;
			ArrayList<Integer> relatedUserIDList = userInfoChangedEvent.getUserList();
			// The user info is refreshed only when the changed-user list contains this user's ID.
			// The refresh is posted to the UI thread because it touches views.
			if (relatedUserIDList.contains(m_UserManager.getMyUserID())) {
				Runnable refreshUserInfoRunnable = new Runnable() {
					@Override
					public void run() {
						refreshUserInfo();	// show new user information
					}
				};
				runOnUiThread(refreshUserInfoRunnable);
			}
			break;
		}
		case ENTER_TABLE_REQUEST: {
			TableManagerEvent managerEvent = (TableManagerEvent)gameEvent;
			if (managerEvent.isSucceed()) {
				// Move to table activity
				setActivity(false);
				// The table activity is opened only when entering the table succeeded.
				Intent intent = new Intent(this, TableActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Only these two return messages show the no-money alert. Any failure to enter a
				// table also requests a fresh table list below.
				if (managerEvent.getReturnMessage() == 389  ||
						managerEvent.getReturnMessage() == 487) {
					// Show error messages to inform the user
					NoCoinAlertMessageRunnable runnable = new NoCoinAlertMessageRunnable(
							getResources().getString(R.string.error_no_money));
					runOnUiThread(runnable);
				}

				// In case there are some tables that we can join
				getTableList();
			}
			break;
		}
		case CREATE_TABLE_REQUEST: {
			ViewEvent viewEvent = (ViewEvent)gameEvent;
			
			// The game mode, price index and dealer count all come from the view event raised by
			// the choose table dialog.
			m_TableManager.playNow(viewEvent.getGameMode(), 
					viewEvent.getSelectedPriceIndex(), viewEvent.getSelectedDealerCount());
			break;
		}
		case EDIT_PROFILE_REQUEST: {
			ViewEvent viewEvent = (ViewEvent)gameEvent;
			
			ConnectionManager.getInstance().updateUserInfo(
					viewEvent.getName(), viewEvent.getGender());
			
			break;
		}
		}	// end of switch (gameEvent.getKey()) {
		
		// The base class receives every event, including the ones handled above, after the
		// lobby-specific handling.
		super.handleGameEventTask(gameEvent);
	}
	/* (Javadoc) No documentation is needed. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lobby);
		// Get table notification view
		m_TableNotificationView = (TableNotificationView)findViewById(R.id.tableNotificationTextView);
		if (m_TableNotificationView != null) {
			// The notification view starts hidden. It becomes visible only through
			// showTableNotificationView.
			m_TableNotificationView.setVisibility(View.INVISIBLE);
			m_TableNotificationView.configureEventListener();
		}
		
		// start looks up views by ID, so it must run after setContentView.
		start();
	}
	/* (Javadoc) No documentation is needed. */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater menuInflater = getMenuInflater();
		// Fill menu from resource
		menuInflater.inflate(R.menu.lobby_activity_menu, menu);

		return true;
	}
	/* (Javadoc) No documentation is needed. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the exit dialog and is then still passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();	// exit Mahjong
		}
		
		return super.onKeyDown(keyCode, event);
	}
	/* (Javadoc) No documentation is needed. */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.traditionalChineseMenuItem:
			changeLocale(Locale.TRADITIONAL_CHINESE);
			break;
		case R.id.simplifiedChineseMenuItem:
			changeLocale(Locale.SIMPLIFIED_CHINESE);
			break;
		case R.id.englishMenuItem:
			changeLocale(Locale.ENGLISH);
			break;
		case R.id.editProfileMenuItem:
			showEditProfileDialog();
			break;
		case R.id.switchAccountMenuItem:
			showSwitchAccountDialog();
			break;
		case R.id.retrieveKeyMenuItem:
			showRetrieveKeyDialog();
			break;
		case R.id.leaveLobbyMenuItem:
			showExitDialog();	// exit Mahjong
			break;
		// Unhandled items fall through to the base class. Handled items return true.
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	// Member methods internally used
	/**
	 * Change to {@code targetLocale} and then restart the current activity.
	 * @param targetLocale the target locale.
	 */
	private void changeLocale(Locale targetLocale) {
		// Change locale
		if (targetLocale != null) {
			// Save the locale selection
			SharedPreferences settings = getSharedPreferences("PREFERENCES", Activity.MODE_PRIVATE);
			SharedPreferences.Editor preferenceEditor = settings.edit();
			// Save locale setting
			preferenceEditor.putString("LOCALE", targetLocale.toString());
			// commit writes synchronously, so the choice is stored before this activity finishes.
			// toString stores values such as "zh_TW" or "en".
			preferenceEditor.commit();	// commit the change first

			// Change default language
			Locale.setDefault(targetLocale);
			Configuration configuration = new Configuration();
			configuration.locale = targetLocale;
			getBaseContext().getResources().updateConfiguration(configuration,
					getBaseContext().getResources().getDisplayMetrics());

			// Reload the content of the activity
			setActivity(false);
			Intent intent = new Intent(this, LobbyActivity.class);
			// The new lobby instance is started with the CONFIGURATION_CHANGED action.
			intent.setAction("android.intent.action.CONFIGURATION_CHANGED");
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Shortcut for claiming bankrupt protection from the server.
	 */
	private void claimBankruptProtection() {
		ConnectionManager.getInstance().claimBankruptProtection();
	}
	/**
	 * Immediately get the number of concurrent users from the server.
	 */
	private void getNumberOfConcurrentUsers() {
		ConnectionManager.getInstance().getNumberOfConcurrentUsers();
	}
	/**
	 * Immediately get system message from the server.
	 */
	private void getSystemMessage() {
		ConnectionManager.getInstance().getSystemMessage();
	}
	/**
	 * Immediately get the list of tables from the server.
	 */
	private void getTableList() {
		// The list is always requested for GameMode.NEWBIE with the fixed arguments 10 and 0.
		ConnectionManager.getInstance().getTableList(
				GameMode.NEWBIE, Constants.GET_TABLE_LIST_DEFAULT_NUMBER_OF_AVAILABLE_TABLES, Constants.GET_TABLE_LIST_DEFAULT_NUMBER_OF_UNAVAILABLE_TABLES);
	}
	/**
	 * Hide {@code m_TableNotificationView}.
	 */
	private void hideTableNotificationView() {
		if (m_TableNotificationView != null) {
	    	AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
	    	fadeOutAnimation.setDuration(1500);	// Set duration for fading out
	    	
	    	fadeOutAnimation.reset();
	    	fadeOutAnimation.setAnimationListener(new NotificationViewFadeOutListener());
	    	m_TableNotificationView.startAnimation(fadeOutAnimation); 
		}
	}
	/**
	 * Handles protocol data events.
	 * @param protocolEvent the protocol data event.
	 */
	private void processProtocolDataEvent(GameProtocolEvent protocolEvent) {
		switch (protocolEvent.getCommandBytes()) {
		case GET_CCU_A: {
			// The upstream returns the number of ccu's
			ResponseProtocolEvent responseEvent = (ResponseProtocolEvent)protocolEvent;
			// The count is shown only on a successful reply.
			if (responseEvent.getReturnCode() == ReturnCode.SUCCESS) {
				GetNumberOfConcurrentUsersDataPackage getNumberOfConcurrentUsersDataPackage = 
					(GetNumberOfConcurrentUsersDataPackage)responseEvent.getGameProtocolDataPackage();
				int numberOfCurrentUsers = getNumberOfConcurrentUsersDataPackage.getNumberOfConcurrentUsers();
				runOnUiThread(new ShowConcurrentUsersRunnable(numberOfCurrentUsers));
			}
			break;
		}
		case GET_TABLE_LIST_A: {
			// The upstream returns the list of tables
			ResponseProtocolEvent responseEvent = (ResponseProtocolEvent)protocolEvent;
			if (responseEvent.getReturnCode() == ReturnCode.SUCCESS) {
				GetTableListDataPackage dataPackage = 
					(GetTableListDataPackage)responseEvent.getGameProtocolDataPackage();
				if (dataPackage != null) {
					// Number of tables
					int numberOfTables = dataPackage.getNumberOfTables();
					if (numberOfTables > 0) {
						// Calculate the highest gold table and its price setting
						Table targetTable = null;
						// A single table is taken as it is, without checking its state or the
						// user's gold. It still needs a known price setting further down before
						// any notification appears.
						if (numberOfTables == 1) {
							TableSettingsDataPackage tablePackage = dataPackage.getTableWithIndex(0);
							targetTable = new Table(tablePackage.getTableID(), 
									tablePackage.getGameMode(), tablePackage.getInitiatorID(), 
									tablePackage.getPriceIndex(), tablePackage.getNumberOfRounds(), 
									tablePackage.getActionTimeLimit(), tablePackage.getNumberOfActivePlayers(),
									tablePackage.getTableState());
						} else {
							User me = m_UserManager.getMyUser();
							// With two or more tables, only WAITING tables whose price setting is
							// known and whose minimum gold the user can afford are candidates.
							// Among them the one with the highest minimum gold wins. Example: with
							// 1000 gold and waiting tables needing 200, 800 and 1500, the 800
							// table is chosen.
							for (int i = 0; i < numberOfTables; i++) {
								TableSettingsDataPackage tablePackage = dataPackage.getTableWithIndex(i);
								if (tablePackage != null) {
									if (tablePackage.getTableState() == TableState.WAITING) {
										TablePriceSetting thisTablePriceSetting = 
											m_TableManager.getTablePriceSetting(tablePackage.getPriceIndex());
										if (thisTablePriceSetting != null) {										
											int thisMinimumGoldNeeded = thisTablePriceSetting.getMinimumGoldNeeded();
											if (me.getGameMoney() >= thisMinimumGoldNeeded) {
												if (targetTable == null) {
													targetTable = new Table(tablePackage.getTableID(), 
															tablePackage.getGameMode(), tablePackage.getInitiatorID(), 
															tablePackage.getPriceIndex(), tablePackage.getNumberOfRounds(), 
															tablePackage.getActionTimeLimit(), tablePackage.getNumberOfActivePlayers(),
															tablePackage.getTableState());
												} else {
													TablePriceSetting targetTablePriceSetting = 
														m_TableManager.getTablePriceSetting(targetTable.getPriceIndex());
													if (targetTablePriceSetting == null) {
														targetTable = new Table(tablePackage.getTableID(), 
																tablePackage.getGameMode(), tablePackage.getInitiatorID(), 
																tablePackage.getPriceIndex(), tablePackage.getNumberOfRounds(), 
																tablePackage.getActionTimeLimit(), tablePackage.getNumberOfActivePlayers(),
																tablePackage.getTableState());
													} else {
														int targetMinimumGoldNeeded = targetTablePriceSetting.getMinimumGoldNeeded();
														// The comparison is strict, so when two candidates
														// need the same minimum gold the earlier one in the
														// list is kept.
														if (thisMinimumGoldNeeded > targetMinimumGoldNeeded) {
															targetTable = new Table(tablePackage.getTableID(), 
																	tablePackage.getGameMode(), tablePackage.getInitiatorID(), 
																	tablePackage.getPriceIndex(), tablePackage.getNumberOfRounds(), 
																	tablePackage.getActionTimeLimit(), tablePackage.getNumberOfActivePlayers(),
																	tablePackage.getTableState());
														}
													}
												}
											}
										}
									}
								}
							}	// end of for (int i = 0; i < numberOfTables; i++) {
						}
						
						// No notification is shown when no table qualified or the chosen table's
						// price index has no price setting.
						if (targetTable != null) {
							TablePriceSetting priceSetting = 
								m_TableManager.getTablePriceSetting(targetTable.getPriceIndex());
							// The table info is set on the view from the event thread before the
							// fade-in is posted. If the fade-in is then skipped because an
							// animation is still running, the view still holds the newer table,
							// and a click enters that table.
							if (priceSetting != null) {
								// First set the information
								m_TableNotificationView.setTableInfo(targetTable.getTableID(), 
										targetTable.getInitiatorID(), 
										targetTable.getNumberOfRounds(), 
										priceSetting.getGoldPerRound(), 
										priceSetting.getGoldPerFan());
								// Make it appear
								Runnable showTableNotificationRunnable = new Runnable() {
									@Override
									public void run() {
										showTableNotificationView();
									}
								};
								runOnUiThread(showTableNotificationRunnable);
							}
						}
					}
				}
			}
			
			break;
		}
		case GET_SYSTEM_MESSAGE_A: {
			// The upstream returns the system message
			ResponseProtocolEvent responseEvent = (ResponseProtocolEvent)protocolEvent;
			if (responseEvent.getReturnCode() == ReturnCode.SUCCESS) {
				GetSystemMessageDataPackage getSystemMessageDataPackage = 
						(GetSystemMessageDataPackage)responseEvent.getGameProtocolDataPackage();
				ArrayList<String> systemMessageList = new ArrayList<String>();
				// Number of messages
				int numberOfMessages = getSystemMessageDataPackage.getNumberOfSystemMessages();
				for (int i = 0; i < numberOfMessages; i++) {
					String message = getSystemMessageDataPackage.getSystemMessage(i);
					systemMessageList.add(message);
				}
				runOnUiThread(new SetSystemMessageRunnable(systemMessageList));
			}
			
			break;
		}
		case GET_SYSTEM_MESSAGE_P: {
			// The upstream pushes the latest system message
			PushProtocolEvent pushEvent = (PushProtocolEvent)protocolEvent;
			// Unlike the response case, a pushed message is not gated on a return code.
			GetSystemMessageDataPackage getSystemMessageDataPackage = 
					(GetSystemMessageDataPackage)pushEvent.getGameProtocolDataPackage();
			ArrayList<String> systemMessageList = new ArrayList<String>();
			// Number of messages
			int numberOfMessages = getSystemMessageDataPackage.getNumberOfSystemMessages();
			for (int i = 0; i < numberOfMessages; i++) {
				String message = getSystemMessageDataPackage.getSystemMessage(i);
				systemMessageList.add(message);
			}
			runOnUiThread(new SetSystemMessageRunnable(systemMessageList));
			
			break;
		}
		case CLAIM_BANKRUPT_PROTECTION_A: {
			// The upstream returns the result of the bankrupt protection claim
			ResponseProtocolEvent responseEvent = (ResponseProtocolEvent)protocolEvent;
			if (responseEvent.getReturnCode() == ReturnCode.SUCCESS) {
				ClaimBankruptProtectionDataPackage dataPackage = (ClaimBankruptProtectionDataPackage)responseEvent.getGameProtocolDataPackage();
				
				// The balance is requested again and a message is shown only when the server
				// reports that protection was applied. A successful reply without protection stays
				// silent.
				if (dataPackage.getIsProtected()) {
					UserManager.getInstance().getAccountBalance();	// get the new gold value
					String message = getResources().getString(R.string.lobby_bankrupt_protection_message,
							dataPackage.getProtectionAmount());
					AlertMessageRunnable runnable = new AlertMessageRunnable(message);
					runOnUiThread(runnable);	// run in GUI thread
				}
			}
			
			break;
		}
		case UPDATE_USER_INFO_A: {
			ResponseProtocolEvent responseEvent = (ResponseProtocolEvent)protocolEvent;
			if (responseEvent.getReturnCode() == ReturnCode.SUCCESS) {
				dismissEditProfileDialog();
				// Send a message for the result
				AlertMessageRunnable runnable = new AlertMessageRunnable(
						getResources().getString(R.string.edit_profile_succeed));
				runOnUiThread(runnable);
			} else {
				AlertMessageRunnable runnable = new AlertMessageRunnable(
						getResources().getString(R.string.edit_profile_failed));
				runOnUiThread(runnable);
			}
		
			break;
		}
		}
	}
	/**
	 * Refresh user information.
	 */
	private void refreshUserInfo() {
		User me = m_UserManager.getMyUser();
		
		TextView userProfileTextView = (TextView)findViewById(R.id.userInfoTextView);
		// The text is the name, a space, the formatted gold, then the coin label with no space
		// before it.
		userProfileTextView.setText(
				new StringBuilder().append(me.getName()).append(" ")
				.append(HelperFunctions.getCommaSeparatedString(me.getGameMoney()))
				.append(getResources().getString(R.string.coin)).toString());
	}
	/**
	 * Show {@code m_TableNotificationView}.
	 */
	private void showTableNotificationView() {
		if (m_TableNotificationView != null) {
			// Check if the fading animation ends
			Animation oldAnimation = m_TableNotificationView.getAnimation();
			// A new fade-in starts only when no animation is attached or the previous one has
			// ended. Notifications that arrive during a fade-in, the pause or a fade-out are not
			// animated again.
			if (oldAnimation == null || oldAnimation.hasEnded()) {
				// Show view
				Animation fadeInAnimation = 
			    	AnimationUtils.loadAnimation(this, R.anim.table_notification_animation);
		    	
				fadeInAnimation.reset();
				fadeInAnimation.setAnimationListener(new NotificationViewFadeInListener());
		    	
		    	m_TableNotificationView.setVisibility(View.VISIBLE);
				m_TableNotificationView.startAnimation(fadeInAnimation);
			}
		}
	}
	/**
	 * Perform the ordinary initialization of the activity.
	 */
	private void start() {
		// Add event listeners
		// User profile display
		Button userProfileButton = (Button)findViewById(R.id.userProfileButton);
		userProfileButton.setOnClickListener(userProfileButtonClickListener);
		// Help button
		ImageButton helpButton = (ImageButton)findViewById(R.id.helpButton);
		helpButton.setOnClickListener(helpButtonClickListener);
		// Settings button
		ImageButton settingsButton = (ImageButton)findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(settingsButtonClickListener);
		// Play now button
		ImageButton playNowButton = (ImageButton)findViewById(R.id.playNowButton);
		playNowButton.setOnClickListener(playNowButtonClickListener);
		// Choose table button
		ImageButton chooseTableButton = (ImageButton)findViewById(R.id.chooseTableButton);
		chooseTableButton.setOnClickListener(chooseTableButtonClickListener);
		// Earn gold button
		ImageButton earnGoldButton = (ImageButton)findViewById(R.id.earnGoldButton);
		earnGoldButton.setOnClickListener(earnGoldButtonClickListener);
		// Buy gold button
		ImageButton buyGoldButton = (ImageButton)findViewById(R.id.buyGoldButton);
		buyGoldButton.setOnClickListener(buyGoldButtonClickListener);
		// Table notification view
		m_TableNotificationView.setOnClickListener(tableNotificationViewClickListener);
		
		// Register event listeners
		configureEventListener();
	
		// Initialize UI contents
		refreshUserInfo();	// show user profile
		getSystemMessage();	// get the latest system message from the server
		getNumberOfConcurrentUsers();	// get the number of concurrent users

		// Start the timer for showing m_TableNotificationView
		m_TableNotificationTimer = new Timer("TABLE_NOTIFICATION");
		// Request the table list every 10 seconds
		m_TableNotificationTimer.scheduleAtFixedRate(new TableNotificationTask(), 0, Constants.SHOW_TABLE_NOTIFICATION_INTERVAL_IN_MS);

		// Banner ad
		TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(false);
		TapjoyConnect.getTapjoyConnectInstance().setBannerAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_640X100);
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
		
		// A balance below 600 when the lobby starts sends a bankrupt protection claim. A balance
		// of exactly 600 does not. The result comes back as CLAIM_BANKRUPT_PROTECTION_A.
		if (UserManager.getInstance().getMyUser().getGameMoney() < Constants.CLAIM_BANKRUPT_PROTECTION_MONEY_BALANCE) {
			// Claim bankrupt protection if the account balance of the user is low
			claimBankruptProtection();
		}
	}
	/* (Javadoc) No documentation is needed. */
	@Override
	protected void cleanUp() {
		// Listeners are removed first so that no event handler runs while the dialogs, timer and
		// view below are being torn down.
		deconfigureEventListener();	// unregister event listeners
		
		// Clean up dialogs
		dismissShoppingDialog();	// dismiss shopping dialog
		dismissSwitchAccountDialog();	// dismiss switch account dialog
		dismissRetrieveKeyDialog();	// dismiss retrieve key dialog
		dismissEditProfileDialog();	// dismiss edit profile dialog
		dismissScoreSetInstructionDialog();	// dismiss score set instruction dialog
		dismissChooseTableDialog();

		// Timer related clean up
		if (m_TableNotificationTimer != null) {
			// cancel stops future runs of TableNotificationTask, and purge drops the cancelled
			// tasks from the queue. The field is then nulled so a second cleanUp skips this block.
			m_TableNotificationTimer.cancel();
			m_TableNotificationTimer.purge();
			m_TableNotificationTimer = null;
		}
		
		// View related clean up
		if (m_TableNotificationView != null) {
			// The view has its own event registration from onCreate, so it is deregistered here
			// before the field is released.
			m_TableNotificationView.deconfigureEventListener();
			m_TableNotificationView = null;
		}

		super.cleanUp();
	}
	/**
	 * Dismiss choose table dialog if necessary.
	 */
	protected void dismissChooseTableDialog() {
		// The dismiss methods do nothing when the field is null, so cleanUp may call them whether
		// or not the dialog was ever shown.
		if (m_ChooseTableDialog != null) {
			m_ChooseTableDialog.dismiss();
			m_ChooseTableDialog = null;
		}
	}
	/**
	 * Dismiss edit profile dialog if necessary.
	 */
	protected void dismissEditProfileDialog() {
		if (m_EditProfileDialog != null) {
			m_EditProfileDialog.dismiss();
			m_EditProfileDialog = null;
		}
	}
	/**
	 * Dismiss retrieve key dialog if necessary.
	 */
	protected void dismissRetrieveKeyDialog() {
		if (m_RetrieveKeyDialog != null) {
			m_RetrieveKeyDialog.dismiss();
			m_RetrieveKeyDialog = null;
		}
	}
	/**
	 * Dismiss score set instruction dialog if necessary.
	 */
	protected void dismissScoreSetInstructionDialog() {
		if (m_ScoreSetInstructionDialog != null) {
			m_ScoreSetInstructionDialog.dismiss();
			m_ScoreSetInstructionDialog = null;
		}
	}
	/**
	 * Dismiss shopping dialog if necessary.
	 */
	protected void dismissShoppingDialog() {
		if (m_ShoppingDialog != null) {
			m_ShoppingDialog.dismiss();
			m_ShoppingDialog = null;
		}
	}
	/**
	 * Dismiss switch account dialog if necessary.
	 */
	protected void dismissSwitchAccountDialog() {
		if (m_SwitchAccountDialog != null) {
			m_SwitchAccountDialog.dismiss();
			m_SwitchAccountDialog = null;
		}
	}
	/* (Javadoc) No documentation is needed. */
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Show edit profile dialog.
	 */
	protected void showEditProfileDialog() {
		// Each show method dismisses any previous instance first, so at most one dialog of each
		// kind exists and its field always refers to the visible one.
		dismissEditProfileDialog();	// dismiss edit profile dialog if it already exists
		m_EditProfileDialog = new EditProfileDialog(this);	// a dialog for edit profile
		m_EditProfileDialog.show();
	}
	/**
	 * Show retrieve key dialog.
	 */
	protected void showRetrieveKeyDialog() {
		dismissRetrieveKeyDialog();
		m_RetrieveKeyDialog = new RetrieveKeyDialog(this);
		m_RetrieveKeyDialog.show();
	}
	/**
	 * Show shopping dialog.
	 */
	protected void showShoppingDialog() {
		dismissShoppingDialog();
		m_ShoppingDialog = new ShoppingDialog(this);
		m_ShoppingDialog.show();
	}
	/**
	 * Show switch account dialog.
	 */
	protected void showSwitchAccountDialog() {
		dismissSwitchAccountDialog();
		m_SwitchAccountDialog = new SwitchAccountDialog(this);
		m_SwitchAccountDialog.show();
	}
	
	// Inner classes
	/**
	 * The runnable class for showing an alert message pop-up window with only the "OK" button.
	 */
	private final class AlertMessageRunnable implements Runnable {
		
		// Member variables
		/**
		 * The message to be displayed.
		 */
		private String m_Message = "";
		
		// Constructor and destructor
		/**
		 * The constructor.
		 * @param message the message to be showed.
		 */
		public AlertMessageRunnable(String message) {
			m_Message = message;
		}
		
		// Member methods that override the base class
		/* (Javadoc) No documentation is needed. */
		@Override
		public void run() {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LobbyActivity.this);
			alertBuilder.setTitle(R.string.app_name);
			alertBuilder.setMessage(m_Message);
			alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Empty
				}
			});
			alertBuilder.show();
		}

	}
	/**
	 * The runnable class for notifying the user that the connection failed.
	 */
	private final class ConnectionFailedRunnable implements Runnable {
		
		// Member methods that override the base class
		/* (Javadoc) No documentation is needed. */
		@Override
		public void run() {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LobbyActivity.this);
			alertBuilder.setTitle(R.string.app_name);
			alertBuilder.setMessage(R.string.error_disconnected);
			// Tapping OK leaves the lobby for the initialization activity. This alert is posted
			// only for a connection error.
			alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Go back to the initialization activity
					setActivity(false);
					Intent intent = new Intent(LobbyActivity.this, InitializationActivity.class);
					startActivity(intent);
					finish();
				}
			});
			alertBuilder.show();
		}
		
	}
	/**
	 * The runnable class for displaying the ad views.
	 */
	private class DisplayAdRunnable implements Runnable {
		
		// Constructor and destructor
		/**
		 * The constructor.
		 */
		public DisplayAdRunnable() {
			// Empty
		}
		
		// Member methods that override the base class
		/* (Javadoc) No documentation is needed. */
		@Override
		public void run() {
			LinearLayout adLayout = (LinearLayout)findViewById(R.id.lobbyAdLayout);
    		// Existing children are removed so the layout holds exactly one ad view.
    		adLayout.removeAllViews();
    		adLayout.addView(m_AdView); 
		}
		
	}
	/**
	 * The runnable class for showing the alert message box for a "No Coin" error.
	 */
	private final class NoCoinAlertMessageRunnable implements Runnable {
		
		// Member variables
		private String m_Message = "";
		
		// Constructor and destructor
		/**
		 * The constructor.
		 * @param message the message to be showed.
		 */
		public NoCoinAlertMessageRunnable(String message) {
			m_Message = message;
		}
		
		// Member methods that override the base class
		/* (Javadoc) No documentation is needed. */
		@Override
		public void run() {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LobbyActivity.this);
			alertBuilder.setTitle(R.string.app_name);
			alertBuilder.setMessage(m_Message);
			// Buy Coins only opens a second alert with the coming-soon message. Earn Coins opens
			// the same offer wall as the lobby button.
			alertBuilder.setPositiveButton(R.string.buy_coins, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The "Buy Coins" button is clicked
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LobbyActivity.this);
					alertBuilder.setTitle(R.string.app_name);
					alertBuilder.setMessage(R.string.error_coming_soon);
					alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Empty
						}
					});
					alertBuilder.show();
				}
			});
			alertBuilder.setNeutralButton(R.string.earn_coins, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TapjoyConnect.getTapjoyConnectInstance().showOffers();
				}
			});
			alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Empty
				}
			});
			alertBuilder.show();
		}

	}
	/**
	 * The runnable class for showing the concurrent users.
	 */
	private class ShowConcurrentUsersRunnable implements Runnable {
		
		// Member variables
		int m_NumberOfConcurrentUsers = 0;
		
		// Constructor and destructor
		/**
		 * The constructor.
		 * @param numberOfConcurrentUsers the number of concurrent users.
		 */
		public ShowConcurrentUsersRunnable(int numberOfConcurrentUsers) {
			m_NumberOfConcurrentUsers = numberOfConcurrentUsers;
		}
		
		// Member methods that override the base class
		/* (Javadoc) No documentation is needed. */
		@Override
		public void run() {
			TextView lobbyHeadcountTextView = (TextView)findViewById(R.id.lobbyHeadcountTextView);
			// The formatted count is appended straight after the label text, with no separator
			// added.
			lobbyHeadcountTextView.setText(
					LobbyActivity.this.getResources().getText(R.string.concurrent_users) + 
					HelperFunctions.getCommaSeparatedString(m_NumberOfConcurrentUsers));
		}

	}
	/**
	 * The runnable class for setting the system message text view (done in
	 * GUI thread).
	 */
	private final class SetSystemMessageRunnable implements Runnable {
		
		// Member variables
		/**
		 * The list of system messages.
		 */
		private ArrayList<String> m_SystemMessageList = null;
		
		// Constructor and destructor
		/**
		 * The constructor.
		 * @param systemMessageList the list of system messages to be set.
		 */
		public SetSystemMessageRunnable(ArrayList<String> systemMessageList) {
			m_SystemMessageList = systemMessageList;
		}
		
		// Member methods that override the base class
		/* (Javadoc) No documentation is needed. */
		@Override
		public void run() {
			String systemMessage = "";
			for (String message : m_SystemMessageList) {
				// Each message gets a leading tab, so ["A", "B"] becomes "\tA\tB". An empty list
				// clears the text view.
				systemMessage = systemMessage + "\t" + message;
			}
			
			TextView systemMessageTextView = (TextView)findViewById(R.id.systemMessageTextView);
			systemMessageTextView.setText(systemMessage);
		}

	}
	/**
	 * The timer task that periodically requests the list of tables.
	 */
	private class TableNotificationTask extends TimerTask {
		
		public void run() {
			getTableList();
		}

	}
	/**
	 * The listener that hides the table notification view shortly after
	 * its fade-in animation ends.
	 */
	private class NotificationViewFadeInListener implements AnimationListener {

		public void onAnimationEnd(Animation animation) {
			Runnable hideTableNotificationViewRunnable = new Runnable() {
				@Override
				public void run() {
					hideTableNotificationView();
				}
			};
			
			// This is the middle step of the sequence: the fade-in from the resource, then a pause
			// of 2000 passed to postRunnable, then the 1500 ms fade-out in
			// hideTableNotificationView, then INVISIBLE.
			postRunnable(hideTableNotificationViewRunnable, 2000);
		}

		public void onAnimationRepeat(Animation animation) {
			// Empty 
		}

		public void onAnimationStart(Animation animation) {
			// Empty 
		}
		
	}
	/**
	 * The listener that makes the table notification view invisible when
	 * its fade-out animation ends.
	 */
	private class NotificationViewFadeOutListener implements AnimationListener {

		public void onAnimationEnd(Animation animation) {
			// The null check is needed because cleanUp clears m_TableNotificationView, and a
			// fade-out may still end after that.
			if (m_TableNotificationView != null) {
				m_TableNotificationView.setVisibility(View.INVISIBLE);
			}
		}

		public void onAnimationRepeat(Animation animation) {
			// Empty 
		}

		public void onAnimationStart(Animation animation) {
			// Empty 
		}
		
	}
	
}
