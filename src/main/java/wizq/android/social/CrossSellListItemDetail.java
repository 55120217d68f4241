/*
 * Immutable record of one cross-sell entry. The adapter downloads the icon URL, opens the
 * destination URL with ACTION_VIEW, and appends "&" parameters directly to the tracking URL for
 * its click GET.
 */
package wizq.android.social;

/**
 * Content item details of cross-sell ad
 *
 */
public class CrossSellListItemDetail {
	private String m_Title;
	private String m_Description;
	private String m_IconURL;
	private String m_DestinationURL;
	private String m_TrackingURL;
	
	public CrossSellListItemDetail(String title, String description, String iconURL, String destinationURL, String trackingURL) {
		m_Title = title;
		m_Description = description;
		m_IconURL = iconURL;
		m_DestinationURL = destinationURL;
		m_TrackingURL = trackingURL;
	}
	
	public String getTitle()
	{
		return m_Title;
	}
	
	public String getDescription()
	{
		return m_Description;
	}
	
	public String getIconURL()
	{
		return m_IconURL;
	}
	
	public String getDestinationURL()
	{
		return m_DestinationURL;
	}
	
	public String getTrackingURL()
	{
		return m_TrackingURL;
	}
}
