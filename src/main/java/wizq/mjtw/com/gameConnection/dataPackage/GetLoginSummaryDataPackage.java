/*
 * Holds a login summary: an allowance amount, plus a flag and amount for the SNS allowance.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class GetLoginSummaryDataPackage extends GameProtocolDataPackage
{
	//Data Members
	private int m_SNSAllowance = 0;
	private int m_Allowance = 0;
	private boolean m_HasSNSAllowance = false; 
	
	//Public Functions
	public GetLoginSummaryDataPackage( int allowance, boolean hasSNSAllowance, int SNSAllowance  )
	{
		// The constructor order is allowance, hasSNSAllowance, SNSAllowance; the SNS amount is
		// stored whatever the flag says.
		m_HasSNSAllowance = hasSNSAllowance;
		m_SNSAllowance = SNSAllowance;
		m_Allowance = allowance;
	}
	
	public boolean hasSNSAllowance( )
	{
		return m_HasSNSAllowance;
	}
	
	public int getSNSAllowance()
	{
		return m_SNSAllowance;
	}
	
	public int getAllowance()
	{
		return m_Allowance;
	}
	
}
