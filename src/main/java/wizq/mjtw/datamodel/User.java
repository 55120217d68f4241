/*
 * Holds one user's profile as mutable fields. The ID is fixed at construction, while device ID,
 * name, rating, game money, last login, gender and user type are each set through their own
 * setter. A separate flag records whether the profile has been retrieved.
 */
package wizq.mjtw.datamodel;

public class User
{
	private int 				m_ID = 0;
	/**
	 * Starts false in the constructor; setProfileRetrieved turns it on, and no method here turns
	 * it back off.
	 */
	private boolean				m_IsProfileRetrieved;
	/**
	 * Empty-string defaults mean the string getters return "" rather than null until a setter is
	 * called.
	 */
	private String 				m_DeviceID = "";
	private String	 			m_Name = "";
	private int					m_Rating = 0;
	private int					m_GameMoney = 0;
	private int					m_LastLogin = 0;
	/**
	 * Gender and user type stay UNKNOWN until set, so readers should treat UNKNOWN as not yet
	 * filled.
	 */
	private Enums.Gender 		m_Gender = Enums.Gender.UNKNOWN;
	private Enums.UserType		m_UserType = Enums.UserType.UNKNOWN;
	
	
	public User( int id )
	{
		m_ID = id;
		m_IsProfileRetrieved = false;		
	}
	
	public int getID()
	{
		return m_ID;
	}
	
	public void setProfileRetrieved()
	{
		m_IsProfileRetrieved = true;
	}
	
	public boolean isProfileRetrieved()
	{
		return m_IsProfileRetrieved;
	}
	
	public void setDeviceID( String deviceID )
	{
		m_DeviceID = deviceID;
	}
	
	public String getDeviceID()
	{
		return m_DeviceID;
	}
	
	public void setName( String name )
	{
		m_Name = name;
	}
	
	public String getName()
	{
		return m_Name;
	}
	
	public void setRating( int rating )
	{
		m_Rating = rating;
	}
	
	public int getRating()
	{
		return m_Rating;
	}
	
	
	public void setGameMoney( int gameMoney )
	{
		m_GameMoney = gameMoney;
	}
	
	public int getGameMoney()
	{
		return m_GameMoney;
	}
	
	
	public void setLastLogin( int lastLogin )
	{
		m_LastLogin = lastLogin;
	}
	
	public int getLastLogin()
	{
		return m_LastLogin;
	}
	
	
	public void setGender( Enums.Gender gender )
	{
		m_Gender = gender;
	}
	
	public Enums.Gender getGender()
	{
		return m_Gender;
	}
	
	
	public void setUserType( Enums.UserType userType )
	{
		m_UserType = userType;
	}
	
	public Enums.UserType getUserType()
	{
		return m_UserType;
	}
	
}
