/*
 * Shows a full-screen waiting screen for a mahjong-style table until all seats are taken.
 * refresh() reads the stakes, round limit, leave penalty, empty-seat count and seated players from
 * the TableManager and UserManager singletons and writes them into the layout. The leave and start
 * buttons only dispatch request events on the EventHub; the dialog neither leaves nor starts
 * anything itself. When no seat is empty, refresh() posts a chain of CountdownRunnable ticks on
 * m_Handler that ends with a countdown-completed event. Each tick stores its successor in
 * m_CountdownRunnable so refresh() can cancel whichever tick is pending.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.datamodel.User;
import wizq.mjtw.event.ViewEvent;
import wizq.mjtw.system.ResourcesRetriever;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.system.UserManager;
import wizq.utils.event.EventHub;

public class TableWaitingDialog extends Dialog
{
    /**
     * Created in the constructor with no looper argument, so it posts ticks to the constructing
     * thread's looper.
     */
    private Handler m_Handler = null;
    /**
     * The tick currently scheduled on m_Handler; replaced by every tick so removeCallbacks always
     * targets the pending one.
     */
    private CountdownRunnable m_CountdownRunnable = null;
    
    /**
     * Every seat position is revisited on each refresh, in this order.
     */
    private final static Enums.Orientation[] ALL_ORIENTATIONS = new Enums.Orientation[] { 
        Enums.Orientation.SELF, 
        Enums.Orientation.NEXT_FAMILY, 
        Enums.Orientation.OPPOSITE_FAMILY, 
        Enums.Orientation.LAST_FAMILY };
    
    /////////////////////////////////////////
    
    public TableWaitingDialog(Activity ownerActivity)
    {
        super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.setContentView(R.layout.table_waiting_dialog);
      
        android.widget.Button leaveTableButton = (android.widget.Button)findViewById(R.id.leaveTableButton);
        leaveTableButton.setOnClickListener(leaveButtonClickHandler);
        
        android.widget.Button startGameButton = (android.widget.Button)findViewById(R.id.startGameButton);
        startGameButton.setOnClickListener(startGameRequestButtonClickHandler);
        
        Window window = getWindow();
        // Assigned on the window's attribute object before the dialog is shown, so the
        // DialogAnimation style applies to show and hide.
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        
        m_Handler = new Handler();
    }
    
    ////////////////////////////////////////
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so a dialog shown again reflects the table's state at that moment.
        refresh();
    }
    
    public void refresh()
    {
        TableManager tableManager = TableManager.getInstance();
        UserManager userManager = UserManager.getInstance();
        
        Button startButton = (Button)findViewById(R.id.startGameButton);
        // GONE removes the start button from the layout rather than only hiding it.
        if (tableManager.isNPCEnabled())
            startButton.setVisibility(View.VISIBLE);
        else
            startButton.setVisibility(View.GONE);
        
        /////////////////////////////////
        
        TextView textView = (TextView)findViewById(R.id.gameInfoTextView);
        if (textView != null)
        {
            int goldPerRound = tableManager.getCurrentGoldPerRound();
            int goldPerFan = tableManager.getCurrentGoldPerFan();
            int roundLimit = tableManager.getCurrentNumberOfRounds();
            
            // The key is built from the round count, e.g. 4 rounds gives "round_limit_4", so each
            // possible round count needs a string resource with that name.
            String roundTextKey = "round_limit_" + String.valueOf(roundLimit);            
            // The round text becomes part of the format pattern itself. With goldPerRound 100 and
            // goldPerFan 20 the second line reads "100" + coin + " / 20" + coin.
            String text = String.format(
                    ResourcesRetriever.getString(this.getContext(), roundTextKey) + "\n" +
                    "%d%s / %d%s", goldPerRound,
                    this.getContext().getResources().getString(R.string.coin), goldPerFan, 
                    this.getContext().getResources().getString(R.string.coin));
            textView.setText(text);
        }
        
        /////////////////////////////////
        
        textView = (TextView)findViewById(R.id.waitingWarningTextView);
        if (textView != null)
        {
            int penalty = tableManager.getLeavePenalty();
            // The penalty fills the placeholder in the waiting_warning resource.
            String text = String.format(this.getContext().getResources().getString(R.string.waiting_warning), penalty);
            textView.setText(text);
        }
        
        /////////////////////////////////
        
        textView = (TextView)findViewById(R.id.waitingForPlayersTextView);
        // A full table switches to the "starting" text and locks the start button while the
        // countdown runs.
        if ( tableManager.getNumberOfEmptySeats()==0 )
        {
            textView.setText(this.getContext().getResources().getString(R.string.starting));
            
            startButton.setEnabled(false);
            
            // start countdown animation
            m_Handler.removeCallbacks(m_CountdownRunnable);
            // Because the pending tick was cancelled just above, a repeated refresh on a full
            // table restarts the count at 3 instead of running two chains. The first image appears
            // after 500 ms.
            m_CountdownRunnable = new CountdownRunnable();
            m_Handler.postDelayed(m_CountdownRunnable, 500);
        }
        else
        {
            // The empty-seat count fills the placeholder in waiting_for_players.
            textView.setText(this.getContext().getResources().getString(
            		R.string.waiting_for_players, tableManager.getNumberOfEmptySeats()));
            
            ImageView countdownView = (ImageView)findViewById(R.id.countdownImageView);
            // Hides an image left over from a countdown that stopped; INVISIBLE keeps its space in
            // the layout.
            countdownView.setVisibility(View.INVISIBLE);
            
            startButton = (Button)findViewById(R.id.startGameButton);
            startButton.setEnabled(true);
            
            android.widget.Button leaveTableButton = (android.widget.Button)findViewById(R.id.leaveTableButton);
            // Re-enabled here because the countdown disables the leave button in its last ticks.
            leaveTableButton.setEnabled(true);
            
            // Cancels a pending tick once a seat has opened again.
            m_Handler.removeCallbacks(m_CountdownRunnable);
        }
        
        ////////////////////////////////////////////////////////////
        
        for (Enums.Orientation orientation : ALL_ORIENTATIONS)
        {
            // Update portrait parts
            int userID = tableManager.getPlayingUserID(orientation);
            // A seat with no user (null) is skipped, so its name and avatar keep whatever they
            // last showed.
            User user = userManager.getUser(userID);
            if (user != null)
            {
                TextView userNameTextView = null;

                AvatarImageView genderImageView = null;
                switch (orientation)
                {
                case SELF:
                    userNameTextView = (TextView)this.findViewById(R.id.selfPlayerNameTextView);
                    genderImageView = (AvatarImageView)this.findViewById(R.id.selfPlayerBoxImageView);
                    break;
                case NEXT_FAMILY:
                    userNameTextView = (TextView)this.findViewById(R.id.nextFamilyNameTextView);
                    genderImageView = (AvatarImageView)this.findViewById(R.id.nextFamilyBoxImageView);
                    break;
                case OPPOSITE_FAMILY:
                    userNameTextView = (TextView)this.findViewById(R.id.oppositeFamilyNameTextView);
                    genderImageView = (AvatarImageView)this.findViewById(R.id.oppositeFamilyImageView);
                    break;
                case LAST_FAMILY:
                    userNameTextView = (TextView)this.findViewById(R.id.lastFamilyNameTextView);
                    genderImageView = (AvatarImageView)this.findViewById(R.id.lastFamilyBoxImageView);
                    break;
                }
                
                // Guards against layouts that lack one of the seat views.
                if (user != null && userNameTextView != null && genderImageView != null)
                {
                    userNameTextView.setText(user.getName());
                    genderImageView.setGender(user.getGender());
                }
            }
        }
    }
    
    ////////////////////////////////////////////
    
    private View.OnClickListener leaveButtonClickHandler = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Inside the anonymous listener, this is the listener object, not the dialog, so that
            // is the event's source.
            ViewEvent event = ViewEvent.createLeaveTableRequestEvent(this);
            EventHub.getInstance().dispatchEvent(event);
        }
    };

    ////////////////////////////////////////////
    
    private View.OnClickListener startGameRequestButtonClickHandler = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // As with the leave handler, the event's source is this listener object.
            ViewEvent event = ViewEvent.createStartGameRequestEvent(this);
            EventHub.getInstance().dispatchEvent(event);
        }
    };

    //////////////////////////////////////////////////
    
    private final class CountdownRunnable implements Runnable
    {
        /**
         * The digit still to show. It runs 3, 2, 1, 0, and -1 ends the chain.
         */
        private int m_TimeRemaining = 0;
        
        public CountdownRunnable()
        {
            m_TimeRemaining = 3;
        }
        
        /**
         * Used by each tick to schedule its successor with the decremented count.
         */
        private CountdownRunnable(int timeRemaining)
        {
            m_TimeRemaining = timeRemaining;
        }
        
        @Override
        public void run()
        {
            // If a seat has emptied, nothing is rescheduled and the chain ends quietly; refresh()
            // restores the waiting UI.
            if(TableManager.getInstance().getNumberOfEmptySeats() == 0)
            {
                if (m_TimeRemaining >= 0)
                {
                    android.widget.Button leaveTableButton = (android.widget.Button)findViewById(R.id.leaveTableButton);
                    // The leave button is enabled while 3 and 2 are shown and disabled for 1 and
                    // 0.
                    leaveTableButton.setEnabled(m_TimeRemaining >= 2);
                    
                    // The image is looked up by name, count_3 through count_0.
                    int resourceID = ResourcesRetriever.getImageResourceID("count_" + String.valueOf(m_TimeRemaining));
                    ImageView countdownView = (ImageView)findViewById(R.id.countdownImageView);
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setImageResource(resourceID);
                    
                    m_TimeRemaining--;
                    
                    // The successor is stored in the outer field, so refresh() cancels this new
                    // tick rather than the one now finishing.
                    m_CountdownRunnable = new CountdownRunnable(m_TimeRemaining);
                    // With the 500 ms start, digits appear at 0.5, 1.5, 2.5 and 3.5 s, and the
                    // completion event fires at 4.5 s.
                    m_Handler.postDelayed(m_CountdownRunnable, 1000);
                }
                else
                {
                    // 廣播倒數動畫完成事件
                    ViewEvent viewEvent = ViewEvent.createCountdownAnimationCompletedEvent(this);
                    // Fired once. Nothing is posted after it, so the chain stops here.
                    EventHub.getInstance().dispatchEvent(viewEvent);
                }
            }
        }
    }
}
