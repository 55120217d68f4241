/*
 * Describes a purchasable item as a product ID string plus int IDs for its description and price
 * strings, all final and set only in the constructor.
 */
package wizq.mjtw.datamodel;

public class PurchasableProduct
{
	private final String m_ProductID;
	private final int m_DescriptionStringID;
	private final int m_PriceStringID;

	public PurchasableProduct(String productID, int descriptionStringID, int priceStringID)
	{
		m_ProductID = productID;
		m_DescriptionStringID = descriptionStringID;
		m_PriceStringID = priceStringID;
	}

	public String getProductID()
	{
		return m_ProductID;
	}

	public int getDescriptionStringID()
	{
		return m_DescriptionStringID;
	}

	public int getPriceStringID()
	{
		return m_PriceStringID;
	}
}
