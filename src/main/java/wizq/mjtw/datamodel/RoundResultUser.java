/*
 * Records one player's outcome for a round: user ID, closed and flower tiles, gold change and
 * result type. The tile lists are stored and returned as the same objects the caller passed in.
 */
package wizq.mjtw.datamodel;

import java.util.ArrayList;

import wizq.mjtw.datamodel.Enums.RoundResultUserType;
import wizq.mjtw.datamodel.Enums.TileID;

public class RoundResultUser
{
	private int m_UserID = 0;
	private ArrayList<TileID> m_ClosedTileList = null;
	private ArrayList<TileID> m_FlowerTileList = null;
	private int m_DeltaGold = 0;
	private RoundResultUserType m_RoundResultUserType = RoundResultUserType.UNKNOWN;

	public RoundResultUser(int userID, ArrayList<TileID> closedTileList, ArrayList<TileID> flowerTileList,
                           int deltaGold, RoundResultUserType roundResultUserType)
	{
		m_UserID = userID;
		m_ClosedTileList = closedTileList;
		m_FlowerTileList = flowerTileList;
		m_DeltaGold = deltaGold;
		m_RoundResultUserType = roundResultUserType;
	}

	public int getUserID()
	{
		return m_UserID;
	}

	public ArrayList<TileID> getClosedTileList()
	{
		return m_ClosedTileList;
	}

	public ArrayList<TileID> getFlowerTileList()
	{
		return m_FlowerTileList;
	}

	public int getDeltaGold()
	{
		return m_DeltaGold;
	}

	public RoundResultUserType getRoundResultUserType()
	{
		return m_RoundResultUserType;
	}

	/**
	 * Decided only by the sign of m_DeltaGold and not by m_RoundResultUserType. A change of 0
	 * makes the user neither winner nor loser.
	 */
	public boolean isWinner()
	{
		return (m_DeltaGold > 0);
	}

	public boolean isLoser()
	{
		return (m_DeltaGold < 0);
	}
}
