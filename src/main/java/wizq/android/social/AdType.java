package wizq.android.social;

public enum AdType {
	/**
	 * Default Ad type.
	 */
	DEFAULT ("0"),
	
	/**
	 * 640x100 ad size.
	 */
	AD_640x100 ("8"),
	
	/**
	 * 320x50 ad size.
	 */
	AD_320x50 ("9"),
	
	/**
	 * The dropdown menu ad type.
	 */
	AD_DROPDOWN ("10");
	
	private final String m_Text;

	private AdType(String text) {
		m_Text = text;
	}

	/**
	 * Returns the code string rather than the name, e.g. AD_640x100 gives "8".
	 */
	public String toString() {
		return m_Text;
	}
}
