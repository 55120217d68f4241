/*
 * Immutable holder for one ad's name, image URL, destination URL and description, all set once by
 * the constructor and then only read through the getters.
 */
package wizq.android.social;

/**
 * Basic details of ad content
 *
 */
class AdDetails {
	private String m_Name;
	private String m_ImageURL;
	private String m_DestinationURL;
	private String m_Description;

	public AdDetails(String name, String imageURL, String destinationURL, String description) {
		m_ImageURL = imageURL;
		m_Name = name;
		m_DestinationURL = destinationURL;
		m_Description = description;
	}

	public String getImageURL() {
		return m_ImageURL;
	}
	public String getName() {
		return m_Name;
	}
	public String getDescription() {
		return m_Description;
	}
	public String getDestinationURL() {
		return m_DestinationURL;
	}
}
