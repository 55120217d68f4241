/*
 * Holds a user's string ID, name, gender and an app flag, with public ID and name fields and
 * accessors for each value.
 */
package wizq.utils.datamodel;

public class SocialNetworkUser
{
    public String	m_ID;
    public String	m_Name;
    private String	m_Gender;
    private boolean	m_HasApp	= false;

    /**
     * Leaves name and gender null and the app flag false until their setters run.
     */
    public SocialNetworkUser(String id)
    {
        m_ID = id;
    }

    public SocialNetworkUser(String id, String name, String gender, boolean hasApp)
    {
        m_ID = id;
        m_Gender = gender;
        m_Name = name;
        m_HasApp = hasApp;
    }

    /**
     * m_ID has no setter but is public, so it can still be reassigned directly.
     */
    public String getID()
    {
        return m_ID;
    }

    public String getName()
    {
        return m_Name;
    }

    public void setName(String name)
    {
        m_Name = name;
    }

    public String getGender()
    {
        return m_Gender;
    }

    public void setGender(String gender)
    {
        m_Gender = gender;
    }

    public boolean hasApp()
    {
        return m_HasApp;
    }

    public void setHasApp(boolean hasApp)
    {
        m_HasApp = hasApp;
    }
}
