/*
 * Holds a flat tile list and a parallel list of group formation types. The constructor keeps the
 * caller's list objects and the getters return those same objects, so a change made on either side
 * is seen on the other.
 */
package wizq.mjtw.datamodel;

import java.util.ArrayList;

import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Enums.TileID;

public class ResultHand
{
	private ArrayList<TileID> m_TileList;
	private ArrayList<TileGroupFormationType> m_FormationList;

	public ResultHand(ArrayList<TileID> tileList, ArrayList<TileGroupFormationType> formationList)
	{
		m_TileList = tileList;
		m_FormationList = formationList;
	}

	public ArrayList<TileID> getTileList()
	{
		return m_TileList;
	}

	public ArrayList<TileGroupFormationType> getFormationList()
	{
		return m_FormationList;
	}
}
