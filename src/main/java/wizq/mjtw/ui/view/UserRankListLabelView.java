/*
 * A ranking-list row whose label reads "rank. name" and whose value is the money amount. Each
 * instance registers on the EventHub for user-info changes when it is constructed. It rebuilds the
 * name whenever an event lists its user, and keeps listening until deconfigureEventListener is
 * called. initializeEmpty clears both texts and resets the stored ID.
 */
package wizq.mjtw.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import wizq.mjtw.datamodel.User;
import wizq.mjtw.event.Enums;
import wizq.mjtw.event.UserInfoChangedEvent;
import wizq.mjtw.system.UserManager;
import wizq.utils.event.Event;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;
import wizq.utils.tools.HelperFunctions;

public class UserRankListLabelView extends ListLabelView implements IEventListener
{
    private int m_Rank = 0;
    private int m_UserID = 0;
    private int m_Money = 0;
    
    public UserRankListLabelView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        configureEventListener();
    }

    /////////////////////////////////////////////////
    
    public void initializeEmpty()
    {
        setLabelText("");
        setValueText("");
        
        m_Rank = 0;
        // handleTask ignores events unless isValidID accepts the stored ID.
        m_UserID = 0;
        m_Money = 0;
    }
    
    public void initialize(int rank, int userID, int money)
    {
        m_Rank = rank;
        m_UserID = userID;
        m_Money = money;
        
        // The name is read from UserManager at call time, not passed in.
        updateLabel();
        setValueText(Integer.toString(m_Money));
    }
    
    private void updateLabel()
    {
        // The result is used without a null check, so the user must be known to UserManager
        // whenever the label is built.
        User user = UserManager.getInstance().getUser(m_UserID);
        setLabelText(m_Rank + ". " + user.getName());
    }

    /////////////////////////////////////////////////////
    
    @Override
    public final void handleTask(Event event)
    {
        if(HelperFunctions.isValidID(m_UserID))
        {
            // The cast relies on USER_INFO_CHANGED being the only key registered in
            // configureEventListener.
            UserInfoChangedEvent userInfoChangedEvent = (UserInfoChangedEvent)event;
            switch(userInfoChangedEvent.getKey())
            {
            case USER_INFO_CHANGED:
                {
                    ArrayList<Integer> relatedUserIDList = userInfoChangedEvent.getUserList();
                    // Only the name is refreshed; the money value stays as given to initialize.
                    if (relatedUserIDList != null && relatedUserIDList.contains(m_UserID))
                    {
                        updateLabel();
                    }
                }
                break;
            }
        }
    }
    
    @Override
    public void configureEventListener()
    {
        EventHub.getInstance().addEventListener(Enums.EventKey.USER_INFO_CHANGED, this);
    }

    @Override
    public void deconfigureEventListener()
    {
        // Unregisters this view from every key it listens to.
        EventHub.getInstance().removeAllEventListeners(this);
    }
}
