/*
 * Holds one user's ID, name, gender and whether the user has the app, set once through the
 * constructor.
 */
package wizq.android.social;

/**
 * 
 * User object which contains basic information of a user.
 *
 */
public class SocialNetworkUser {

	private String m_Name = "";
	private String m_Id = "";
	private String m_Gender = "";
	private boolean m_HasApp = false;
	
	public SocialNetworkUser(String userID, String name, String gender, boolean hasApp){
		this.setId(userID);
		this.setName(name);
		this.setGender(gender);
		this.setHasApp(hasApp);
	}
	
	public String getGender() {
		return m_Gender;
	}
	
	public String getName() {
		return m_Name;
	}
	
	public String getId() {
		return m_Id;
	}

	public boolean hasApp(){
		return this.m_HasApp;
	}
	
	/**
	 * The setters are package-private, so only code in this package can change a user after
	 * construction.
	 */
	void setName(String name) {
		m_Name = name;
	}

	void setId(String mId) {
		this.m_Id = mId;
	}

	void setGender(String gender) {
		this.m_Gender = gender;
	}
	
	void setHasApp(boolean app){
		this.m_HasApp = app;
	}
}
