/*
 * Empty common base type shared by every protocol data package.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class GameProtocolDataPackage 
{
	//Public Functions
	public GameProtocolDataPackage()
	{
		
	}
}
