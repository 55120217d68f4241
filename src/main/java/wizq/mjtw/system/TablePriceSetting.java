/*
 * Holds one table price tier: an index, gold per fan, gold per round and the minimum gold
 * required. All four are set once in the constructor and are never changed afterwards, since they
 * are exposed only through getters.
 */
package wizq.mjtw.system;

public class TablePriceSetting {

	private int m_PriceIndex = 0;
	private int m_GoldPerFan = 0;
	private int m_GoldPerRound = 0;
	private int m_MinimumGoldNeed = 0;

	public TablePriceSetting(int priceIndex, int goldPerFan, int goldPerRound, int minimumGoldNeeded) {
		m_PriceIndex = priceIndex;
		m_GoldPerFan = goldPerFan;
		m_GoldPerRound = goldPerRound;
		m_MinimumGoldNeed = minimumGoldNeeded;
	}

	public int getGoldPerFan() {
		return m_GoldPerFan;
	}

	public int getGoldPerRound() {
		return m_GoldPerRound;
	}

	public int getMinimumGoldNeeded() {
		return m_MinimumGoldNeed;
	}

	public int getPriceIndex() {
		return m_PriceIndex;
	}

}
