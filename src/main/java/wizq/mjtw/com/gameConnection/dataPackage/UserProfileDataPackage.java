/*
 * Holds one user's profile: ID, device ID, name, rating, game money, last login value, gender and
 * user type. All eight are set in the constructor and returned unchanged by getters, and
 * UserProfileListDataPackage holds lists of them.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import wizq.mjtw.datamodel.Enums.Gender;
import wizq.mjtw.datamodel.Enums.UserType;

public class UserProfileDataPackage extends GameProtocolDataPackage
{
	private int m_ID = 0;
	private String m_DeviceID = "";
	private String m_Name = "";
	/**
	 * These fields have no initializers, but the constructor assigns all of them, so the Java
	 * defaults of 0 and null never survive construction.
	 */
	private int m_Rating;
	private int m_GameMoney;
	private int m_LastLogin;
	private Gender m_Gender;
	private UserType m_UserType;
	
	public UserProfileDataPackage(int id, String deviceID, String name, int rating, int money, int lastLogin, Gender gender, UserType userType)
	{
		m_ID = id;
		m_DeviceID = deviceID;
		m_Name = name;
		m_Rating = rating;
		// The constructor's money argument becomes the game money returned by getGameMoney.
		m_GameMoney = money;
		m_LastLogin = lastLogin;
		m_Gender = gender;
		m_UserType = userType;
	}
	
	public int getID()
	{
		return m_ID;
	}
	
	public String getDeviceID()
	{
		return m_DeviceID;
	}
	
	public String getName()
	{
		return m_Name;
	}
	
	public int getRating()
	{
		return m_Rating;
	}
	
	public int getGameMoney()
	{
		return m_GameMoney;
	}
	
	public int getLastLogin()
	{
		return m_LastLogin;
	}
	
	public Gender getGender()
	{
		return m_Gender;
	}
	
	public UserType getUserType()
	{
		return m_UserType;
	}
}
