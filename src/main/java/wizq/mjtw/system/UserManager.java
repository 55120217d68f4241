/*
 * Keeps a cache of User objects keyed by id and fills it from game server responses that arrive
 * through the event hub. Requests go out through ConnectionManager, and responses come back in
 * handleTask. handleTask copies each field into the cached user through setters that mark a user
 * dirty only when a value really changes. After each received game message, the dirty ids are
 * published in one UserInfoChangedEvent, and those users are flagged as profile-retrieved, which
 * retrieveUserProfile then uses to skip them.
 */
package wizq.mjtw.system;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Objects;

import wizq.mjtw.com.ConnectionManager;
import wizq.mjtw.com.gameConnection.dataPackage.GetAccountBalanceDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.GetLoginSummaryDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.UpdateUserInfoDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.UserProfileDataPackage;
import wizq.mjtw.com.gameConnection.dataPackage.UserProfileListDataPackage;
import wizq.mjtw.datamodel.Enums.Gender;
import wizq.mjtw.datamodel.Enums.UserType;
import wizq.mjtw.datamodel.User;
import wizq.mjtw.event.Enums.EventKey;
import wizq.mjtw.event.GameEvent;
import wizq.mjtw.event.GameProtocolEvent;
import wizq.mjtw.event.ResponseProtocolEvent;
import wizq.mjtw.event.UserInfoChangedEvent;
import wizq.utils.event.Event;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;

public class UserManager implements IEventListener {

	protected static UserManager s_UserManager = null;

	public UserManager() {
		// Field initializers run before this body, so m_UserTable and m_MyUserID are already set
		// when start() creates the dirty list and subscribes this instance to the hub.
		start();
	}

	/**
	 * Builds the shared instance on the first call; synchronized so two threads calling first at
	 * once cannot both construct one.
	 */
	public static synchronized UserManager getInstance() {
		if (s_UserManager == null) s_UserManager = new UserManager();
		return s_UserManager;
	}
	
	/**
	 * Writes users 1 to 4 straight into the table without setDirty, so no change event is raised
	 * for them and their profile-retrieved flag is left as User sets it.
	 */
	public void fillTestData(){
		User user ;
		user = new User(1);
		user.setGameMoney(11);
		user.setName("1Administrator");
		m_UserTable.put(1, user);
		
		user = new User(2);
		user.setGameMoney(22);
		user.setName("2Administrator");
		m_UserTable.put(2, user);
		
		user = new User(3);
		user.setGameMoney(33);
		user.setName("3Administrator");
		m_UserTable.put(3, user);
		
		user = new User(4);
		user.setGameMoney(44);
		user.setName("4Administrator");
		m_UserTable.put(4, user);
	}

	/**
	 * Stays INVALID_ID until setMyUserID is called; getMyUser before then looks up the user under
	 * INVALID_ID.
	 */
	private int m_MyUserID = Constants.INVALID_ID;

	private Hashtable<Integer, User> m_UserTable = new Hashtable<Integer, User>();

	private ConnectionManager m_ConnectionManager = null;

	/**
	 * Never returns null: an unknown id gets a new empty User that is stored, so every lookup of a
	 * new id grows the table.
	 */
	public User getUser(int id) {
		Integer key = new Integer(id);
		User user;
		if (m_UserTable.containsKey(key)) {
			user = m_UserTable.get(key);
		} else {
			user = new User(key);
			m_UserTable.put(key, user);
		}
		return user;
	}

	/**
	 * Only the first call with a valid id takes effect, because nothing resets m_MyUserID; later
	 * calls are ignored.
	 */
	public synchronized void setMyUserID(int id) {
		if (m_MyUserID == Constants.INVALID_ID) {
			m_MyUserID = id;
		}
	}

	public int getMyUserID() {
		return m_MyUserID;
	}

	public User getMyUser() {
		return getUser(getMyUserID());
	}

	/**
	 * Marks dirty only on a real change, e.g. a balance of 100 set to 100 again produces no entry
	 * and so no event.
	 */
	public synchronized void setGameMoney(int id, int gameMoney) {
		User user = getUser(id);
		if (user.getGameMoney() != gameMoney) {
			user.setGameMoney(gameMoney);
			setDirty(id);
		}
	}

	private synchronized void setDeviceID(int id, String deviceID) {
		User user = getUser(id);
		// Objects.equals treats two nulls as equal and a null against a value as a change, without
		// throwing.
		if (!Objects.equals(user.getDeviceID(), deviceID)) {
			user.setDeviceID(deviceID);
			setDirty(id);
		}
	}

	private synchronized void setGender(int id, Gender gender) {
		User user = getUser(id);
		if (user.getGender() != gender) {
			user.setGender(gender);
			setDirty(id);
		}
	}

	private synchronized void setLastLogin(int id, int lastLogin) {
		User user = getUser(id);
		if (user.getLastLogin() != lastLogin) {
			user.setLastLogin(lastLogin);
			setDirty(id);
		}
	}

	private synchronized void setRating(int id, int rating) {
		User user = getUser(id);
		if (user.getRating() != rating) {
			user.setRating(rating);
			setDirty(id);
		}
	}

	private synchronized void setUserType(int id, UserType userType) {
		User user = getUser(id);
		if (user.getUserType() != userType) {
			user.setUserType(userType);
			setDirty(id);
		}
	}

	private synchronized void setName(int id, String name) {
		User user = getUser(id);
		if (!Objects.equals(user.getName(), name)) {
			user.setName(name);
			setDirty(id);
		}
	}

	/**
	 * Ids changed since the last dispatch, each held once by setDirty; created in start() and
	 * emptied by dispatchUserInfoChangedEvent.
	 */
	private ArrayList<Integer> m_DirtyUserList;

	private synchronized void setDirty(int id) {
		Integer item = new Integer(id);
		if (!m_DirtyUserList.contains(item)) {
			m_DirtyUserList.add(item);
		}
	}

	public void getSelfProfile() {
		m_ConnectionManager.getSelfProfile();
	}

	/**
	 * Requests only ids with no cached user or whose profile is not yet retrieved. For example,
	 * with [5, 7], where 5 is cached and retrieved and 7 is unknown, only [7] is sent. A null,
	 * empty or fully cached list sends nothing.
	 */
	public synchronized void retrieveUserProfile(
			final ArrayList<Integer> requestedUserList) {
		if (requestedUserList == null)
			return;
		int numberOfRequestedUsers = requestedUserList.size();
		if (numberOfRequestedUsers <= 0)
			return;

		// filtered userList
		ArrayList<Integer> userList = new ArrayList<Integer>();
		for (int i = 0; i < numberOfRequestedUsers; i++) {
			int userID = requestedUserList.get(i);
			if (!m_UserTable.containsKey(userID)
					|| m_UserTable.get(userID) == null
					|| !m_UserTable.get(userID).isProfileRetrieved()) {
				userList.add(userID);
			}
		}

		if (userList.size() > 0) {
			m_ConnectionManager.getUserProfile(userList);
		}
		userList.clear();
	}

	public void getAccountBalance() {
		m_ConnectionManager.getAccountBalance();
	}

	/**
	 * Only GAME_MESSAGE_RECEIVED events are handled. Each response case below applies data only
	 * when the return code reports success, and commands without a case change nothing.
	 */
	public void handleTask(Event e) {
		GameEvent event = (GameEvent) e;
		if (event.getKey() == EventKey.GAME_MESSAGE_RECEIVED) {
			GameProtocolEvent protocolEvent = (GameProtocolEvent) event;
			switch (protocolEvent.getCommandBytes()) {
			case GET_SELF_PROFILE_A: {
				ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;
				if (responseEvent.getReturnCode().isSuccess()) {
					UserProfileDataPackage userProfileDataPackage = (UserProfileDataPackage) protocolEvent
							.getGameProtocolDataPackage();
					// The id comes from the package itself, so this response can update a user
					// other than the one in m_MyUserID.
					setName(userProfileDataPackage.getID(),
							userProfileDataPackage.getName());
					setRating(userProfileDataPackage.getID(),
							userProfileDataPackage.getRating());
					setUserType(userProfileDataPackage.getID(),
							userProfileDataPackage.getUserType());
					setGender(userProfileDataPackage.getID(),
							userProfileDataPackage.getGender());
					setLastLogin(userProfileDataPackage.getID(),
							userProfileDataPackage.getLastLogin());
					setDeviceID(userProfileDataPackage.getID(),
							userProfileDataPackage.getDeviceID());
					setGameMoney(userProfileDataPackage.getID(),
							userProfileDataPackage.getGameMoney());
				}
				break;
			}
			case GET_ACCOUNT_BALANCE_A: {
				ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;
				if (responseEvent.getReturnCode().isSuccess()) {
					GetAccountBalanceDataPackage getAccountBalanceDataPackage = (GetAccountBalanceDataPackage) protocolEvent
							.getGameProtocolDataPackage();
					// The balance package carries no id, so the amount is applied to our own user.
					setGameMoney(getMyUserID(), getAccountBalanceDataPackage
							.getGameMoney());
				}
				break;
			}
			case GET_USER_PROFILE_A: {
				ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;
				if (responseEvent.getReturnCode().isSuccess()) {
					UserProfileListDataPackage userProfileListDataPackage = (UserProfileListDataPackage) protocolEvent
							.getGameProtocolDataPackage();
					int numberOfUserProfileDataPackages = userProfileListDataPackage
							.getNumberOfUserProfileDataPackages();
					for (int i = 0; i < numberOfUserProfileDataPackages; i++) {
						UserProfileDataPackage userProfileDataPackage = userProfileListDataPackage
								.getUserProfileDataPackage(i);
						setName(userProfileDataPackage.getID(),
								userProfileDataPackage.getName());
						setRating(userProfileDataPackage.getID(),
								userProfileDataPackage.getRating());
						setUserType(userProfileDataPackage.getID(),
								userProfileDataPackage.getUserType());
						setGender(userProfileDataPackage.getID(),
								userProfileDataPackage.getGender());
						setLastLogin(userProfileDataPackage.getID(),
								userProfileDataPackage.getLastLogin());
						setDeviceID(userProfileDataPackage.getID(),
								userProfileDataPackage.getDeviceID());
						setGameMoney(userProfileDataPackage.getID(),
								userProfileDataPackage.getGameMoney());
					}
				}
				break;
			}
			case GET_LOGIN_SUMMARY_A: {
				ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;
				if (responseEvent.getReturnCode().isSuccess()) {
					GetLoginSummaryDataPackage getLoginSummaryDataPackage = (GetLoginSummaryDataPackage) protocolEvent
							.getGameProtocolDataPackage();

					// Credits our cached balance only when some allowance is positive, e.g. money
					// 500, allowance 100 and SNS allowance 50 gives 650; with allowance 0 and no
					// SNS allowance nothing changes.
					if (getLoginSummaryDataPackage.getAllowance() > 0
							|| (getLoginSummaryDataPackage.hasSNSAllowance() && getLoginSummaryDataPackage
									.getSNSAllowance() > 0)) {
						setGameMoney(
								getMyUserID(),
								getMyUser().getGameMoney()
										+ getLoginSummaryDataPackage
												.getAllowance()
										+ getLoginSummaryDataPackage
												.getSNSAllowance());
					}
				}
				break;
			}
			case UPDATE_USER_INFO_A: {
				ResponseProtocolEvent responseEvent = (ResponseProtocolEvent) protocolEvent;
				if (responseEvent.getReturnCode().isSuccess()) {
					UpdateUserInfoDataPackage updateUserInfoDataPackage = (UpdateUserInfoDataPackage) responseEvent.getGameProtocolDataPackage();
					// The update response is applied to our own id, covering only name and gender.
					setName(m_MyUserID, updateUserInfoDataPackage.getName());
					setGender(m_MyUserID, updateUserInfoDataPackage.getGender());
				}
				break;
			}
			}

			// Runs after every game message, handled or not; it does nothing when no field
			// changed.
			dispatchUserInfoChangedEvent();
		}
	}

	/**
	 * The event gets a copy of the dirty list so that clearing m_DirtyUserList below cannot empty
	 * the list listeners received. Users are flagged as retrieved only after the dispatch, and
	 * then the list is cleared so the next message starts empty.
	 */
	public final synchronized void dispatchUserInfoChangedEvent() {
		if (m_DirtyUserList.size() > 0) {
			ArrayList<Integer> copyList = new ArrayList<Integer>(m_DirtyUserList);
			EventHub.getInstance().dispatchEvent(
					UserInfoChangedEvent.createUserInfoChangedEvent(this,
							copyList));

			int numberOfDirty = m_DirtyUserList.size();
			for (int i = 0; i < numberOfDirty; i++) {
				int id = m_DirtyUserList.get(i);
				if (m_UserTable.containsKey(id)) {
					User user = m_UserTable.get(id);
					// A null entry in the table is skipped rather than flagged.
					if (user != null)
						user.setProfileRetrieved();
				}
			}

			m_DirtyUserList.clear();
		}

	}

	/**
	 * Must run before any setter, because setDirty needs m_DirtyUserList to exist.
	 */
	private void start() {
		m_ConnectionManager = ConnectionManager.getInstance();
		m_DirtyUserList = new ArrayList<Integer>();
		configureEventListener();
	}

	public void configureEventListener() {
		EventHub.getInstance().addEventListener(EventKey.GAME_MESSAGE_RECEIVED,
				this);
	}

	/**
	 * Removes this object from every key on the hub, not only GAME_MESSAGE_RECEIVED;
	 * configureEventListener adds it back.
	 */
	public void deconfigureEventListener() {
		EventHub.getInstance().removeAllEventListeners(this);
	}

}
