/*
 * Holds a numeric ID fixed at construction and an SNS ID string that stays null until setSNSID is
 * called.
 */
package wizq.utils.datamodel;

public class GameUser
{
    private int		m_ID		= -1;
    private String	m_SNSID;

    public GameUser(int id)
    {
        m_ID = id;
    }

    public int getID()
    {
        return m_ID;
    }

    public void setSNSID(String snsID)
    {
        m_SNSID = snsID;
    }

    public String getSNSID()
    {
        return m_SNSID;
    }
}
