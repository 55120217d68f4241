package wizq.mjtw.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.datamodel.User;
import wizq.mjtw.event.GameEvent;
import wizq.mjtw.event.UserInfoChangedEvent;
import wizq.mjtw.system.UserManager;
import wizq.utils.event.Event;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;

/**
 * Shows a table invitation made of the initiator's avatar and one line of text. It listens for
 * USER_INFO_CHANGED so that a profile fetched later fills in the initiator's name and gender.
 */
public class TableNotificationView extends FrameLayout implements IEventListener {
    private int m_TableID;
    private int m_InitiatorID;
    private int m_NumberOfDealers;
    private int m_MoneyPerRound;
    private int m_MoneyPerFan;
    private Enums.Gender m_InitiatorAvatar;
    private String m_InitiatorName;

    public TableNotificationView(Context context) {
        super(context);
        constructor(context, null);
    }
    public TableNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs);
    }
    /**
     * Shared by both constructors. Fields start at zero, UNKNOWN and empty so onDraw has values
     * before setTableInfo is called.
     */
    private void constructor(Context context, AttributeSet attrs) {
        m_TableID = 0;
        m_InitiatorID = 0;
        m_NumberOfDealers = 0;
        m_MoneyPerRound = 0;
        m_MoneyPerFan = 0;
        m_InitiatorAvatar = Enums.Gender.UNKNOWN;
        m_InitiatorName = "";
        // FrameLayout skips onDraw by default. The child views are only updated in onDraw, so
        // drawing must be enabled.
        this.setWillNotDraw(false);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.table_notification_view, this);
        this.postInvalidate();
    }

    @Override
    public void handleTask(Event event) {

        GameEvent gameEvent = (GameEvent)event;

        switch (gameEvent.getKey()) {
            case USER_INFO_CHANGED: {
                // The cast is done only for this key.
                UserInfoChangedEvent params = (UserInfoChangedEvent)event;
                ArrayList<Integer>   relatedUserIDList = params.getUserList();
                // Updates only when the changed users include this table's initiator.
                if (relatedUserIDList.contains(m_InitiatorID)) {
                    User initiator = UserManager.getInstance().getUser(m_InitiatorID);
                    m_InitiatorAvatar = initiator.getGender();
                    m_InitiatorName = initiator.getName();
                    this.postInvalidate();
                } // end of if (relatedUserIDList.contains(m_InitiatorID)) {
            } // end of case USER_INFO_CHANGED
            break;
            default: {
            } // end of default:
        } // end of switch (gameEvent.getKey()) {
    } // end of public void handleTask(Event event) {

    /**
     * Pair this with deconfigureEventListener, which removes every listener this view has
     * registered.
     */
    public void configureEventListener() {
        EventHub.getInstance().addEventListener(wizq.mjtw.event.Enums.EventKey.USER_INFO_CHANGED, this);
    }
    public void deconfigureEventListener() {
        EventHub.getInstance().removeAllEventListeners(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout editor preview draws only the inflated layout.
        if (this.isInEditMode()) {
            return;
        } // end of if (this.isInEditMode()) {
        Context parentContext = getContext();
        if ((parentContext == null) || (m_InitiatorAvatar == null)) {
            return;
        } // end of if ((parentContext == null) || (m_InitiatorAvatar == null)) {
        Resources contextResources = parentContext.getResources();
        if (contextResources == null) {
            return;
        } // end of if (contextResources == null) {
        AvatarImageView avatarImageView = (AvatarImageView)this.findViewById(R.id.tableDescriptionAvatar);
        avatarImageView.setGender(m_InitiatorAvatar);
        // The table_notification format must take name, dealer count, money per round and money
        // per fan in this order.
        String text = String.format(contextResources.getString(R.string.table_notification), m_InitiatorName, m_NumberOfDealers, m_MoneyPerRound, m_MoneyPerFan);
        TextView tableInfoTextView = (TextView)this.findViewById(R.id.tableDescriptionText);
        tableInfoTextView.setText(text);
    }

    /**
     * Clears the previous initiator's avatar and name first. If the profile is not yet retrieved,
     * only a fetch is requested. Gender and name then arrive through handleTask, but only while
     * the event listener is configured.
     */
    public void setTableInfo(int tableID, int initiatorID, int numberOfDealers, int moneyPerRound, int moneyPerFan) {
        m_InitiatorAvatar = Enums.Gender.UNKNOWN;
        m_InitiatorName = "";
        m_TableID = tableID;
        m_InitiatorID = initiatorID;
        m_NumberOfDealers = numberOfDealers;
        m_MoneyPerRound = moneyPerRound;
        m_MoneyPerFan = moneyPerFan;
        User initiator = UserManager.getInstance().getUser(m_InitiatorID);
        if (!initiator.isProfileRetrieved()) {
            ArrayList<Integer> userIDList = new ArrayList<Integer>();
            userIDList.add(m_InitiatorID);
            UserManager.getInstance().retrieveUserProfile(userIDList);
            userIDList.clear();
        } else {
            m_InitiatorAvatar = initiator.getGender();
            m_InitiatorName = initiator.getName();
            this.postInvalidate();
        }
    }
    public int getTableID() {
        return m_TableID;
    }
}
