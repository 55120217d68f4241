/*
 * Drives the startup sequence: it opens the game connection, signs the user in by device id, and
 * then routes the user to a resumed table or the lobby. onCreate calls start, which registers the
 * listeners and posts startConnection. Every later step runs from handleGameEventTask as server
 * replies arrive: CONNECTION_COMPLETED, then the self profile (after an optional account setup
 * form), then the login summary, and finally the current-table lookup whose ENTER_TABLE_REQUEST
 * picks the next activity. Three successful replies each add 33 to the progress bar, so a full run
 * ends at 99. Connection errors offer a retry or quit dialog instead.
 */
package wizq.mjtw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;

import java.util.UUID;

import wizq.mjtw.R;
import wizq.mjtw.com.ConnectionManager;
import wizq.mjtw.com.event.Enums;
import wizq.mjtw.com.gameConnection.dataPackage.GetLoginSummaryDataPackage;
import wizq.mjtw.event.ConnectionManagerEvent;
import wizq.mjtw.event.Enums.EventKey;
import wizq.mjtw.event.GameEvent;
import wizq.mjtw.event.GameProtocolEvent;
import wizq.mjtw.event.InitializationActivityEvent;
import wizq.mjtw.event.ResponseProtocolEvent;
import wizq.mjtw.event.TableManagerEvent;
import wizq.mjtw.system.DeviceUuidFactory;
import wizq.mjtw.system.Enums.ReturnCode;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.system.UserManager;
import wizq.mjtw.ui.render.MahjongGraphicsManager;
import wizq.mjtw.ui.view.InitializeAccountDialog;
import wizq.mjtw.ui.view.LoginSummaryDialog;
import wizq.utils.event.EventHub;

public class InitializationActivity extends UIBasedActivity {

	/**
	 * Obtained from the singleton in start; later steps such as getLoginSummary and initializeUser
	 * dereference it, so start must run first.
	 */
	private ConnectionManager m_ConnectionManager = null;
	/**
	 * Created on the UI thread only when the server reports the account as not initialized. It
	 * stays null otherwise, which is why every use checks it for null.
	 */
	private InitializeAccountDialog m_InitializeAccountDialog = null;
	/**
	 * Created only when the login summary carries an allowance. CLOSE_DIALOG events are matched
	 * against this instance to continue the flow.
	 */
	private LoginSummaryDialog m_LoginSummaryDialog = null;
	

	/**
	 * Subscribes to the six event keys whose handling is in handleGameEventTask, on top of
	 * whatever the base class registers.
	 */
	@Override
	public void configureEventListener() {
		super.configureEventListener();
		
		EventHub.getInstance().addEventListener(EventKey.CONNECTION_COMPLETED, this);
		EventHub.getInstance().addEventListener(EventKey.GAME_MESSAGE_RECEIVED, this);
		EventHub.getInstance().addEventListener(EventKey.INITIALIZE_ACCOUNT_REQUEST, this);
		EventHub.getInstance().addEventListener(EventKey.ENTER_TABLE_REQUEST, this);
		EventHub.getInstance().addEventListener(EventKey.CANCEL_INITIALIZE_ACCOUNT, this);
		EventHub.getInstance().addEventListener(EventKey.CLOSE_DIALOG, this);
	}

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initialization);
        
        start();
    }
	

	private void getLoginSummary() {
		m_ConnectionManager.getLoginSummary();
	}
	

	private void getSelfProfile() {
		UserManager.getInstance().getSelfProfile();
	}
	

	/**
	 * Marks this activity inactive before leaving, so posted runnables that check isActive() no
	 * longer show dialogs. The activity is then finished so that Back does not return to the
	 * startup screen.
	 */
	private void goToLobby() {
		setActivity(false);
		
		Intent intent = new Intent(InitializationActivity.this, LobbyActivity.class);
		startActivity(intent);
		finish();
	}
	

	/**
	 * Same as goToLobby, but it passes RESUME=true so TableActivity knows it is re-entering an
	 * existing table rather than a fresh one.
	 */
	private void goToTable() {
		setActivity(false);
		
		Intent intent = new Intent(InitializationActivity.this, TableActivity.class);
		Bundle resumeBundle = new Bundle();
		resumeBundle.putBoolean("RESUME", true);
		intent.putExtras(resumeBundle);
		startActivity(intent);
		finish();
	}
	

	/**
	 * Handles the three reply commands that form the middle of the chain. Each successful reply
	 * triggers the next request, and any other command is ignored here.
	 */
	private void processProtocolDataEvent(GameProtocolEvent protocolEvent) {
		switch (protocolEvent.getCommandBytes()) {
		case GET_SELF_PROFILE_A:
		{
			// Update the progress bar
			ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.initializationProgressBar);
			// Second of three 33-point steps; the first is added in CONNECTION_COMPLETED.
			progressBar.setProgress(progressBar.getProgress() + 33);
						
			getLoginSummary();
		}
			
			break;
		case INITIALIZE_ACCOUNT_A:
		{
			ResponseProtocolEvent responseEvent = (ResponseProtocolEvent)protocolEvent;
			// On any return code other than SUCCESS no profile is requested, and the form shows
			// again for another try.
			if (ReturnCode.SUCCESS.compareTo(responseEvent.getReturnCode()) == 0) {
				getSelfProfile();
			}
			else {
				runOnUiThread(new Runnable() {
					public void run() {
						m_InitializeAccountDialog.show();
					}
				});
			}
		}
		break;
		case GET_LOGIN_SUMMARY_A:
		{
			ResponseProtocolEvent responseEvent = (ResponseProtocolEvent)protocolEvent;
			if (ReturnCode.SUCCESS.compareTo(responseEvent.getReturnCode()) == 0) {
				// Update the progress bar
				ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.initializationProgressBar);
				progressBar.setProgress(progressBar.getProgress() + 33);
							
				GetLoginSummaryDataPackage loginDataPackage = (GetLoginSummaryDataPackage) responseEvent.getGameProtocolDataPackage();
				// The dialog is shown if either allowance is positive, but only the plain
				// allowance is passed to it. For example, allowance 0 with SNS allowance 50 still
				// opens the dialog with 0. The table lookup then waits for the dialog's
				// CLOSE_DIALOG event.
				if (loginDataPackage.getAllowance() > 0 ||
					(loginDataPackage.hasSNSAllowance() && loginDataPackage.getSNSAllowance() > 0)) {
					final int allowance = loginDataPackage.getAllowance();
					
					Runnable loginSummaryRunnable = new Runnable(){

						@Override
						public void run() {
							m_LoginSummaryDialog = new LoginSummaryDialog(InitializationActivity.this, allowance);
							m_LoginSummaryDialog.show();
						}
						
					};
					
					runOnUiThread(loginSummaryRunnable);
				}
				else {
					// With no bonus to show, it goes straight to the table lookup; its reply
					// arrives as ENTER_TABLE_REQUEST.
					TableManager.getInstance().getCurrentTable();
				}
			}
			else {
				// Without a summary there is no bonus to show, and the flow goes on to the table lookup.
				TableManager.getInstance().getCurrentTable();
			}
		}
		break;
		default:
			break;
		}
	}
	

	/**
	 * Start the initialization.
	 */
	private void start() {
		m_ConnectionManager = ConnectionManager.getInstance();
		m_ConnectionManager.initialize(this);

		// Listeners are registered before startConnection so that CONNECTION_COMPLETED and the
		// protocol replies have a receiver: the registrations are posted to the main looper, and
		// so is the first startConnection, after them.
		configureEventListener();
		MahjongGraphicsManager.getInstance(this);
	
		TextView textView = (TextView)findViewById(R.id.protocol_version_text);
		// Shows the protocol version string by passing its full character range.
		textView.setText("MJ_TW_MOBILE_2.11".toCharArray(), 0, "MJ_TW_MOBILE_2.11".length());
		
		// Posted with zero delay so the connection starts after the queued work ahead of it
		// instead of inside onCreate.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				startConnection();
			}
		}, 0);
		
		//connect to Tapjoy servers
		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
	}
	

	private void startConnection() {
		// The id is derived per device, so each retry from the error dialog reconnects with the
		// same identifier.
		DeviceUuidFactory uuidFactory = new DeviceUuidFactory(this);
		UUID id = uuidFactory.getDeviceUuid();
		
		m_ConnectionManager.startConnection(id.toString());
	}
	

	/**
	 * This function should be called when the page is no longer used. By doing
	 * so, it can perform proper clean-up.
	 */
	@Override
	protected void cleanUp() {
		// Calling this function to clean up the event listening
		deconfigureEventListener();
		
		// Dialogs are dismissed here so none stays attached to a finished activity.
		if (m_InitializeAccountDialog != null &&
				m_InitializeAccountDialog.isShowing()) {
			m_InitializeAccountDialog.dismiss();
		}
		
		if (m_LoginSummaryDialog != null &&
			m_LoginSummaryDialog.isShowing()) {
			m_LoginSummaryDialog.dismiss();
		}
		
		super.cleanUp();
	}
	

	@Override
	protected void handleGameEventTask(GameEvent event) {
		switch (event.getKey()) {
		case CANCEL_INITIALIZE_ACCOUNT:
			showExitDialog();
			break;
		case CLOSE_DIALOG:
			// Only a close from the login summary dialog moves on to the table lookup; closes from
			// other sources fall through to the base handler.
			if (event.getSource().equals(m_LoginSummaryDialog)) {
				// Dismiss the login summary dialog once the user closes it.
				if (m_LoginSummaryDialog != null &&
					m_LoginSummaryDialog.isShowing()) {
					m_LoginSummaryDialog.dismiss();
				}
				
				TableManager.getInstance().getCurrentTable();
				
			}
			break;
		case CONNECTION_COMPLETED:
		{
			ConnectionManagerEvent managerEvent = (ConnectionManagerEvent)event;
			
			// Each error branch calls the base handler itself and returns, so the event still
			// reaches the base class exactly once, skipping the shared call at the end of the
			// method.
			if (managerEvent.getErrorType() != Enums.ConnectionErrorType.NO_ERROR){
				switch (managerEvent.getErrorType()){
				case LOGICAL_CONNECT_FAILED:
				{
					String errorMessage = getResources().getString(R.string.error_no_game_server);
					ConnectionErrorMessageRunnable errorMessageRunnable = new ConnectionErrorMessageRunnable(errorMessage);
					runOnUiThread(errorMessageRunnable);
					
					super.handleGameEventTask(event);
					return;
				}
				case INVALID_PROTOCOL_VERSION:
				{
					String errorMessage = getResources().getString(R.string.error_invalid_protocol);
					ConnectionErrorMessageRunnable errorMessageRunnable = new ConnectionErrorMessageRunnable(errorMessage);
					runOnUiThread(errorMessageRunnable);
					
					super.handleGameEventTask(event);
					return;
				}
				case NO_VALID_GAME_SERVER:
				case NO_VALID_WEB_SERVER:
				{
					String errorMessage = getResources().getString(R.string.error_no_game_server);
					ConnectionErrorMessageRunnable errorMessageRunnable = new ConnectionErrorMessageRunnable(errorMessage);
					runOnUiThread(errorMessageRunnable);
					
					super.handleGameEventTask(event);
					return;
				}
				default:
					// Unlisted error types show the server-supplied message text rather than a
					// resource string.
					ConnectionErrorMessageRunnable errorMessageRunnable = new ConnectionErrorMessageRunnable(managerEvent.getMessage());
					runOnUiThread(errorMessageRunnable);
					
					super.handleGameEventTask(event);
					return;
				}
			}
			
			// Update the progress bar
			ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.initializationProgressBar);
			// First 33-point step of the progress bar.
			progressBar.setProgress(progressBar.getProgress()+33);
							
			// Both managers get the same id so later profile and table requests identify this
			// user.
			UserManager.getInstance().setMyUserID(managerEvent.getUserID());
			TableManager.getInstance().setSelfID(managerEvent.getUserID());
			
			// Pass the user id on to Tapjoy.
			TapjoyConnect.getTapjoyConnectInstance().setUserID(String.valueOf(managerEvent.getUserID()));
			
			
			// A non-empty message is shown as an announcement first. The isInitialized flag is
			// carried along so the same setup-or-profile branch runs once the user presses OK.
			if (!"".equals(managerEvent.getMessage())) {
				SystemAnnouncementRunnable systemAnnouncementRunnable = new SystemAnnouncementRunnable(managerEvent.getMessage(), managerEvent.isInitialized());
				runOnUiThread(systemAnnouncementRunnable);					
			}
			else {
				if (!managerEvent.isInitialized()) {
					// If this account is not initialized yet, then show the initialization form.
					Runnable initializeAccountRunnable = new Runnable() {
						public void run(){
							m_InitializeAccountDialog = new InitializeAccountDialog(InitializationActivity.this);
							m_InitializeAccountDialog.show();
						}
					};
					
					runOnUiThread(initializeAccountRunnable);	
				}
				else {
					getSelfProfile();
				}
			}
		}
		break;
		case ENTER_TABLE_REQUEST:
		{
			// The table lookup's result decides the destination: success resumes the table, and
			// anything else, including no current table, goes to the lobby.
			TableManagerEvent managerEvent = (TableManagerEvent)event;
			if (managerEvent.isSucceed()){
				goToTable();
			}
			else {
				goToLobby();
			}
		}
		break;
		case GAME_MESSAGE_RECEIVED:
		{
			GameProtocolEvent protocolEvent = (GameProtocolEvent) event;
			processProtocolDataEvent(protocolEvent);
		}
		break;
		case INITIALIZE_ACCOUNT_REQUEST:
		{
			// The form is hidden while the request is in flight. A failed INITIALIZE_ACCOUNT_A
			// reply shows it again.
			if (m_InitializeAccountDialog != null &&
				m_InitializeAccountDialog.isShowing()) {
				m_InitializeAccountDialog.dismiss();
			}
			
			InitializationActivityEvent initializationEvent = (InitializationActivityEvent) event;				
			m_ConnectionManager.initializeUser(initializationEvent.getUserName(), initializationEvent.getAvatarID());	
		}
		break;
		default:
			break;
		}
		
		super.handleGameEventTask(event);
	}
	

	/**
	 * Builds the retry or quit dialog on the UI thread. Retry repeats startConnection, and quit
	 * finishes the activity.
	 */
	private final class ConnectionErrorMessageRunnable implements Runnable {
		private String m_Message = "";
		
		public ConnectionErrorMessageRunnable(String message) {
			m_Message = message;
		}
		
		@Override
		public void run() {
			// The dialog is built only when isActive() reports true, so an error arriving after
			// the activity was left shows nothing.
			if (isActive()) {
				//Show the error message dialog with the retry option.
				AlertDialog.Builder builder = new AlertDialog.Builder(InitializationActivity.this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(m_Message);	
				builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startConnection();
					}
				});
				
				builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}		 
				});
				builder.show();
			}
		}
	}
	
	
	/**
	 * Shows a server announcement and defers the account-setup or profile step until OK is
	 * pressed. The dialog has no other button, so this is the only way forward.
	 */
	private final class SystemAnnouncementRunnable implements Runnable {
		private boolean m_IsInitalized = false;
		private String m_Message = "";
		
		public SystemAnnouncementRunnable(String message, boolean isInitalized) {
			m_Message = message;
			m_IsInitalized = isInitalized;
		}
		
		@Override
		public void run() {
			if (isActive()) {
				//Show the system announcement dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(InitializationActivity.this);
				builder.setTitle(R.string.announcement);
				builder.setMessage(m_Message);	
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!m_IsInitalized) {
							// If this account is not initialized yet, then show the initialization form.
							m_InitializeAccountDialog = new InitializeAccountDialog(InitializationActivity.this);
							m_InitializeAccountDialog.show();								
						}
						else {
							getSelfProfile();
						}
					}		 
				});
				builder.show();
			}
		}
	}
}
