package wizq.android.social;

/**
 * A class to define a billing item.
 *
 */
public class ShopBillingItem 
{
    private String m_Id;
    private String m_ImageUrl;
    private int m_Price;

    private String m_Name;
    private String m_Description;

    /**
     * Price defaults to 10 credits and the other fields to empty strings. The id argument replaces
     * the empty placeholder, so a null id stays null.
     */
    public ShopBillingItem(String id) 
    {
      m_Id = "";
      m_ImageUrl = "";
      m_Price = 10;
      m_Name = "";
      m_Description = "";

      m_Id = id;
    }

    /**
     * Get ID for billing item.
     * @return ID of billing item.
     */
    public String getId()
    {
        return m_Id;
    }
    
    /**
     * Set icon url for billing item.
     * @param url Path to an icon representing the item.
     */
    public void setImageUrl(String url)
    {
    	m_ImageUrl = url;
    }
    
    /**
     * Get icon url for billing item.
     * @return url Path to an icon representing the item.
     */
    public String getImageUrl()
    {
        return m_ImageUrl;
    }

    /**
     * Set name for billing item.
     * @param name The name of the item.
     */
    public void setName(String name)
    {
    	m_Name = name;
    }
    
    /**
     * Get name for billing item.
     * @return The name of the item.
     */
    public String getName()
    {
        return m_Name;
    }

    /**
     * Set price for billing item.
     * @param price Price of billing item in credits.
     */
    public void setPrice(int price)
    {
        // There is no range check, so zero or negative prices are stored as given.
        m_Price = price;
    }
    
    /**
     * Get price for billing item.
     * @return price Price of billing item in credits.
     */
    public int getPrice()
    {
        return m_Price;
    }

    /**
     * Set description for billing item.
     * @param description Description of the item.
     */
    public void setDescription(String description)
    {
    	m_Description = description;
    }
    
    /**
     * Get description for billing item.
     * @return Description of the item.
     */
    public String getDescription()
    {
        return m_Description;
    }
  }
