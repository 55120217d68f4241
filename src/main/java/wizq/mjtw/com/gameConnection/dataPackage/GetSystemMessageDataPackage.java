package wizq.mjtw.com.gameConnection.dataPackage;

import java.util.ArrayList;

public class GetSystemMessageDataPackage extends GameProtocolDataPackage
{
	//Data Members
	private ArrayList<String> m_SystemMessageList = null;
	
	//Public Functions
	public GetSystemMessageDataPackage( ArrayList<String> systemMessageList )
	{
		//Assume the member will always be available
		m_SystemMessageList = systemMessageList;
	}	
	
	public String getSystemMessage( int index )
	{
		return m_SystemMessageList.get( index );	
	}
	
	public int getNumberOfSystemMessages()
	{
		return m_SystemMessageList.size();
	}
}
