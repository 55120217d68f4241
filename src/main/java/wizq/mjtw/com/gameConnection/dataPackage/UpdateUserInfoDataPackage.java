/*
 * Carries a name and gender for a user info update; a null name passed in replaces the "" default.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

import wizq.mjtw.datamodel.Enums.Gender;

public class UpdateUserInfoDataPackage extends GameProtocolDataPackage
{
	private String m_Name = "";
	private Gender m_Gender = Gender.UNKNOWN;
	
	public UpdateUserInfoDataPackage(String name, Gender gender)
	{
		m_Name = name;
		m_Gender = gender;
	}
	
	public String getName()
	{
		return m_Name;
	}
	
	public Gender getGender()
	{
		return m_Gender;
	}
}
