/*
 * Holds the current player's two IDs, lazily built tables of game users by numeric ID and social
 * network users by string ID, and an ordered friend ID list. Every lookup creates and stores an
 * entry for an unknown ID, so getters do not return null for a missing key and setters work before
 * any other setup. Until setMyUserID and setMySocialNetworkUserID are called, the "my" methods act
 * on entries keyed by the INVALID constants.
 */
package wizq.utils.system;

import java.util.ArrayList;
import java.util.Hashtable;

import wizq.utils.datamodel.GameUser;
import wizq.utils.datamodel.SocialNetworkUser;

public class GameUserManager {
    protected String m_MySNSID = Constants.INVALID_SNS_ID;
    protected int m_MyUserID = Constants.INVALID_ID;

    protected Hashtable<Integer, GameUser> m_GameUserTable = new Hashtable<Integer, GameUser>();
    protected Hashtable<String, SocialNetworkUser> m_SocialNetworkUserTable = new Hashtable<String, SocialNetworkUser>();
    protected ArrayList<String> m_FriendIDList = new ArrayList<String>();

    /**
     * Hide the constructor to avoid direct instantiation
     */
    protected GameUserManager() {

    }

    /**
     * No duplicate check: adding the same ID twice lists it twice, but both slots share one
     * SocialNetworkUser whose fields hold the last values given.
     */
    public void addFriend(String snsID, String name, String gender, boolean hasApp) {
        m_FriendIDList.add(snsID);
        setName(snsID, name);
        setGender(snsID, gender);
        setHasApp(snsID, hasApp);
    }

    public String getFriendID(int index) {
        // Valid indexes run from 0 to getNumberOfFriends() - 1; others throw
        // IndexOutOfBoundsException.
        return m_FriendIDList.get(index);
    }

    public GameUser getGameUser(int userID) {
        if (!m_GameUserTable.containsKey(userID)) {
            m_GameUserTable.put(userID, new GameUser(userID));
        }

        return m_GameUserTable.get(userID);
    }

    public GameUser getMyGameUser() {
        // Before setMyUserID this returns, and creates, the user keyed by INVALID_ID (0).
        return getGameUser(m_MyUserID);
    }

    public String getMyName() {
        return getSocialNetworkUser(m_MySNSID).getName();
    }

    public SocialNetworkUser getMySocialNetworkUser() {
        return getSocialNetworkUser(m_MySNSID);
    }

    public String getMySocialNetworkUserID() {
        return m_MySNSID;
    }

    public String getName(String snsID) {
        return getSocialNetworkUser(snsID).getName();
    }

    public int getNumberOfFriends() {
        return m_FriendIDList.size();
    }

    public void setMySocialNetworkUserID(String mySNSID) {
        // Only stores the ID; the matching SocialNetworkUser is created on first lookup.
        m_MySNSID = mySNSID;
    }

    public void setMyUserID(int myUserID) {
        m_MyUserID = myUserID;
    }

    public void setName(String snsID, String name) {
        SocialNetworkUser user = getSocialNetworkUser(snsID);
        user.setName(name);
    }

    public void setGender(String snsID, String gender) {
        SocialNetworkUser user = getSocialNetworkUser(snsID);
        user.setGender(gender);
    }

    public void setHasApp(String snsID, boolean hasApp) {
        SocialNetworkUser user = getSocialNetworkUser(snsID);
        user.setHasApp(hasApp);
    }

    public void setSocialNetworkUserID(int userID, String snsID) {
        GameUser user = getGameUser(userID);
        user.setSNSID(snsID);
    }

    /**
     * Hashtable rejects null keys, so a null snsID throws NullPointerException here.
     */
    private SocialNetworkUser getSocialNetworkUser(String snsID) {
        if (!m_SocialNetworkUserTable.containsKey(snsID)) {
            m_SocialNetworkUserTable.put(snsID, new SocialNetworkUser(snsID));
        }

        return m_SocialNetworkUserTable.get(snsID);
    }
}
