/*
 * Holds the four values reported for a bankruptcy-protection claim: whether protection applied,
 * two counters and an amount. They are set once in the constructor and exposed through getters
 * only.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class ClaimBankruptProtectionDataPackage extends GameProtocolDataPackage
{
	//*************************************************************************************
	//Data Members
	private boolean m_IsProtected = false;
	private int m_NumberOfTimesBankrupted = 0;
	private int m_NumberOfTimesProtected = 0;
	private int m_ProtectionAmount = 0;
	
	//*************************************************************************************
	//Public Functions
	public ClaimBankruptProtectionDataPackage( boolean isProtected, int numberOfTimesBankrupted, int numberOfTimesProtected, int protectionAmount )
	{
		// All four fields are assigned only here and no setters exist, so an instance never
		// changes after construction.
		m_IsProtected = isProtected;
		m_NumberOfTimesBankrupted = numberOfTimesBankrupted;
		m_NumberOfTimesProtected = numberOfTimesProtected;
		m_ProtectionAmount = protectionAmount;
	}
	
	public boolean getIsProtected()
	{
		return m_IsProtected;
	}
	
	public int getNumberOfTimesBankrupted()
	{
		return m_NumberOfTimesBankrupted;
	}
	
	public int getNumberOfTimesProtected()
	{
		return m_NumberOfTimesProtected;
	}
	
	public int getProtectionAmount()
	{
		return m_ProtectionAmount;
	}
}
