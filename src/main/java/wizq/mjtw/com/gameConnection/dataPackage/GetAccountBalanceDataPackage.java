/*
 * Wraps the game money balance returned for an account-balance request.
 */
package wizq.mjtw.com.gameConnection.dataPackage;

public class GetAccountBalanceDataPackage extends GameProtocolDataPackage
{
	//Data Members
	private int m_GameMoney = 0;
	
	//Public Functions
	public GetAccountBalanceDataPackage( int gameMoney )
	{
		m_GameMoney = gameMoney;
	}
	
	public int getGameMoney()
	{
		return m_GameMoney;
	}
}
