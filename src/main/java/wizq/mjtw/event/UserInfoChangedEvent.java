/*
 * Carries a USER_INFO_CHANGED notification with a private copy of the user ids, so later edits to
 * the caller's list do not reach listeners.
 */
package wizq.mjtw.event;

import java.util.ArrayList;

public class UserInfoChangedEvent extends GameEvent
{
	private static final long serialVersionUID = 6313638206389944512L;
	
	private ArrayList<Integer> m_UserList = null;

	public UserInfoChangedEvent(Object target, Enums.EventKey key)
	{
		super(target, key);
	}

	public ArrayList<Integer> getUserList()
	{
		return m_UserList;
	}
	
	public static UserInfoChangedEvent createUserInfoChangedEvent(final Object target,
			final ArrayList<Integer> userList)
	{
		UserInfoChangedEvent event = new UserInfoChangedEvent(target, Enums.EventKey.USER_INFO_CHANGED);
		// The ArrayList copy constructor throws NullPointerException on a null list.
		event.m_UserList = new ArrayList<Integer>(userList);
		return event;
	}
}
