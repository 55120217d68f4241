/*
 * Draws a mahjong table on a SurfaceView from a dedicated render thread that keeps locking the
 * surface and compositing layers onto it. Four display-sized offscreen bitmaps hold the table info
 * with dealer, flower and listen marks, the discards, the hands with dice, and the player
 * profiles. Public draw, clear and update methods paint these layers through the singleton
 * MahjongGraphicsManager, reading game state from TableManager. Short-lived overlays (action
 * banner, last discard, cruise control, countdown) are DrawCanvasTask objects drawn above the
 * layers under each task's lock. Dice rolling, dealing and action banners advance through
 * runnables posted on a Handler, each step posting its successor and reporting completion through
 * EventHub, while touches select and confirm the player's own closed tile.
 */
package wizq.mjtw.ui.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TableActivityState;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.mjtw.datamodel.Hand;
import wizq.mjtw.datamodel.User;
import wizq.mjtw.event.ViewEvent;
import wizq.mjtw.system.ResourcesRetriever;
import wizq.mjtw.system.SoundManager;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.system.UserManager;
import wizq.utils.event.EventHub;
import wizq.utils.tools.HelperFunctions;

/**
 * Most draw, clear and update methods are synchronized on the view, and drawCanvasTask takes the
 * same monitor from the render thread, so overlay drawing waits while any of those methods is
 * rewriting a buffer.
 */
public class MahjongSurfaceView 
    extends SurfaceView
    implements SurfaceHolder.Callback {

    /**
     * Seats visited by the all-seat helpers; UNKNOWN is not listed, so those loops never pass it
     * to the graphics manager.
     */
    private final Orientation[] ALL_ORIENTATIONS = {
        Orientation.SELF,
        Orientation.NEXT_FAMILY,
        Orientation.OPPOSITE_FAMILY,
        Orientation.LAST_FAMILY,
    };
    
    /**
     * Radius of the outer blur that gives m_GlowPaint its halo; with Blur.OUTER only the area
     * outside a shape's edge is painted.
     */
    private final int BLUR_FILTER_RADIUS = 25;
    
    /**
     * One canvas per layer bitmap below; these are handed to the graphics manager to paint into,
     * and draw() then copies the bitmaps onto the surface.
     */
    private Canvas m_DiscardBufferCanvas = null;
    private Canvas m_HandBufferCanvas = null;
    private Canvas m_FlowerDealerTableInfoBottomCanvas = null;
    private Canvas m_UserProfileCanvas = null;
    
    /**
     * Layers composited in draw(). dispose recycles them and sets them to null, which is why
     * draw() checks each one for null before using it.
     */
    private Bitmap m_DiscardBufferBitmap = null;
    private Bitmap m_FlowerDealerTableInfoBufferBitmap = null;
    private Bitmap m_HandBufferBitmap = null;
    private Bitmap m_UserProfileBufferBitmap = null;

    private Paint m_GlowPaint = null;
    private Paint m_BackgroundPaint = null;
    
    /**
     * Render loop started in the constructor and stopped by dispose.
     */
    private DrawThread m_DrawThread = null;
    
    /**
     * Overlays drawn above the layers. Each one exposes a bitmap, a position and a finished state,
     * and is drawn only while unfinished. The timeout counter is drawn last, so it appears on top.
     */
    private DrawCanvasTask m_MahjongActionAnimationTask = null,
                           m_CruiseControlCanvasTask = null,
                           m_DiscardTileCanvasTask = null,
                           m_TimeoutCounterCanvasTask = null;
                            
    private MahjongGraphicsManager m_MahjongGraphicsManager = null;
    
    /**
     * Posts the animation steps; created in the constructor, so the steps run on the looper of the
     * thread that built the view.
     */
    private Handler m_Handler;
    
    /**
     * The step that is currently queued on m_Handler; each step replaces these fields with its
     * successor, so removeCallbacks on them cancels the pending one.
     */
    private PlayStartingAnimationRunnable m_PlayStartingAnimationRunnable;
    private PlayMahjongActionAnimationRunnable m_PlayMahjongActionAnimationRunnable;
    
    
    /**
     * Index, among the player's closed tiles, of the highlighted tile, or -1 when none is
     * selected; a second press on this index confirms it.
     */
    private int m_SelectedTileIndex = -1;
    /**
     * Set by drawUserProfile and cleared by the first touch during play; gates the profile layer
     * in draw().
     */
    private boolean m_IsDrawingUserProfile = false;
        
    /**
     * Starts the render loop, allocates the four layer buffers and routes touches through a
     * listener to onTouchEvent.
     */
    public MahjongSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        getHolder().addCallback(this);
        
        m_Handler = new Handler();
        
        // The thread starts looping at once; lockCanvas returns null while no surface exists, so
        // frames are skipped until the surface is created.
        m_DrawThread = new DrawThread(getHolder());
        
        m_DrawThread.setRunning(true);
        m_DrawThread.start();
        
        m_MahjongGraphicsManager = MahjongGraphicsManager.getInstance(getContext());
        
        // setup canvas, background buffer bitmaps
        int width, height;
         
        if(isInEditMode()) {
            // in the layout editor use a small default size
            width = 50;
            height = 50;            
        }
        else {
            // Buffers are sized to the default display, not to the view, whose own size is still
            // zero during construction.
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            width = display.getWidth();
            height = display.getHeight();
        }
                
        // ARGB_8888 keeps untouched pixels transparent, so the lower layers show through the
        // higher ones.
        m_HandBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        m_HandBufferCanvas = new Canvas(m_HandBufferBitmap);
        
        m_UserProfileBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        m_UserProfileCanvas = new Canvas(m_UserProfileBufferBitmap);
        
        m_DiscardBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        m_DiscardBufferCanvas = new Canvas(m_DiscardBufferBitmap);
        
        m_FlowerDealerTableInfoBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        m_FlowerDealerTableInfoBottomCanvas = new Canvas(m_FlowerDealerTableInfoBufferBitmap);
        
        // configure private members        
        m_GlowPaint = new Paint();
        m_GlowPaint.setDither(true);
        m_GlowPaint.setAntiAlias(true);
        m_GlowPaint.setMaskFilter(new BlurMaskFilter(BLUR_FILTER_RADIUS, BlurMaskFilter.Blur.OUTER));
        m_GlowPaint.setColor(Color.YELLOW);
        
        m_BackgroundPaint = new Paint();
        m_BackgroundPaint.setColor(0x387D00);
        
        // Forwards to onTouchEvent so tile selection runs however the event arrives; the true it
        // returns consumes the event.
        setOnTouchListener(new OnTouchListener() {          
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });
       
    }    
        
    /**
     * Hides every overlay and wipes the table info, discard, hand and profile layers. The discard
     * task is finished under its own lock because dispose and drawCanvasTask hold that lock around
     * its bitmap.
     */
    public synchronized void clearAll() {
        if(m_DiscardTileCanvasTask != null) {
            synchronized(m_DiscardTileCanvasTask) { 
                m_DiscardTileCanvasTask.finish(true);
            }
        }
        if(m_TimeoutCounterCanvasTask != null) {
            m_TimeoutCounterCanvasTask.finish(false);
        }
        if(m_MahjongActionAnimationTask != null) {
            m_MahjongActionAnimationTask.finish(false);
        }
        
        m_MahjongGraphicsManager.clearAll(m_DiscardBufferCanvas);
        m_MahjongGraphicsManager.clearAll(m_HandBufferCanvas);
        m_MahjongGraphicsManager.clearAll(m_FlowerDealerTableInfoBottomCanvas);
        
        clearDice();
        clearCruiseControl();
        clearAllDealers();
        clearUserProfile();
    }
    
    public synchronized void clearAllDealers() {
        m_MahjongGraphicsManager.clearAllDealers(m_FlowerDealerTableInfoBottomCanvas);
    }
    
    /**
     * Does nothing until drawCruiseControl has created the task.
     */
    public synchronized void clearCruiseControl() {
        if(m_CruiseControlCanvasTask != null) {
            m_CruiseControlCanvasTask.finish(false);
        }
    }
    
    public synchronized void clearDealer(Orientation orientation) {
        m_MahjongGraphicsManager.clearDealer(orientation, m_FlowerDealerTableInfoBottomCanvas);
    }
    
    public synchronized void clearDice() {
        
        m_MahjongGraphicsManager.clearDice(m_HandBufferCanvas);
    }
    
    public synchronized void clearDiscardedTiles(Orientation orientation) {
        m_MahjongGraphicsManager.clearDiscardTiles(orientation, m_DiscardBufferCanvas);
    }

    /**
     * Reaches the single-seat overload while already holding the view's monitor; Java monitors are
     * reentrant, so this nested locking does not block.
     */
    public synchronized void clearFlowerTiles() {
        for (Orientation orientation : this.ALL_ORIENTATIONS) {
            clearFlowerTiles(orientation);
        }
    }
    
    public synchronized void clearFlowerTiles(Orientation orientation) {
        m_MahjongGraphicsManager.clearFlowerTiles(orientation, m_FlowerDealerTableInfoBottomCanvas);
    }
    
    public synchronized void clearHand(Orientation orientation) {
        m_MahjongGraphicsManager.clearHand(orientation, m_HandBufferCanvas);
    }
    
    /**
     * Finishes the counter overlay; drawCanvasTask skips finished tasks, so it disappears on the
     * next frame.
     */
    public void clearTimeoutCounter() {
        if(m_TimeoutCounterCanvasTask != null) {
            m_TimeoutCounterCanvasTask.finish(false);
        }
    }
    
    /**
     * Wipes the profile layer but leaves m_IsDrawingUserProfile as it is, so that flag alone
     * decides whether the now empty layer is composited.
     */
    public synchronized void clearUserProfile() {   
        m_MahjongGraphicsManager.clearAll(m_UserProfileCanvas);
    }
    
    /**
     * Tears down in a fixed order. First, queued animation steps are cancelled so none touch
     * members that are released below. Next, the render thread is stopped and joined so no frame
     * is drawing the layers. Only then are the layers recycled. The handler and graphics manager
     * are nulled at the end, so this must be the last call on the view.
     */
    public void dispose() {
        if(m_PlayMahjongActionAnimationRunnable != null) {
            m_Handler.removeCallbacks(m_PlayMahjongActionAnimationRunnable);
            m_PlayMahjongActionAnimationRunnable = null;
        }
        if(m_PlayStartingAnimationRunnable != null) {
            m_Handler.removeCallbacks(m_PlayStartingAnimationRunnable);
            m_PlayStartingAnimationRunnable = null;
        }
        
        // The thread field is set to null after a single join attempt, so this loop runs at most
        // once even if the join is interrupted.
        while(m_DrawThread != null && m_DrawThread.isAlive()) {
            try {
                // setRunning(false) only ends the loop after the frame in progress; join waits for
                // that frame to be posted.
                m_DrawThread.setRunning(false);
                m_DrawThread.join();
            } catch (InterruptedException e) {
                HelperFunctions.logException(e);
            }
            m_DrawThread = null;
        }
        
        // recycle the bitmaps
        m_UserProfileBufferBitmap.recycle();
        m_UserProfileBufferBitmap = null;
        m_HandBufferBitmap.recycle();
        m_HandBufferBitmap = null;
        m_DiscardBufferBitmap.recycle();
        m_DiscardBufferBitmap = null;
        m_FlowerDealerTableInfoBufferBitmap.recycle();
        m_FlowerDealerTableInfoBufferBitmap = null;
        
        // recycle other members
        m_MahjongGraphicsManager = null;
        // Only the discard task owns its bitmap; it is recycled under that task's lock, the same
        // lock drawCanvasTask() holds while drawing it. The counter, cruise control and banner
        // tasks show bitmaps of the shared graphics manager, which later tables use again.
        if(m_DiscardTileCanvasTask != null) {
            synchronized(m_DiscardTileCanvasTask) {
                if(m_DiscardTileCanvasTask.getBitmap() != null) {
                    m_DiscardTileCanvasTask.getBitmap().recycle();
                }
            }
        }
        m_Handler = null;
    }
    
    /**
     * Called by DrawThread with a locked surface canvas. Paints from bottom to top: the centered
     * background, table info, discards, hand, the optional profile, then the banner, last-discard
     * and cruise-control overlays.
     */
    @Override
    public void draw(Canvas canvas) {            
        super.draw(canvas);     
        
        // draw the background
        Bitmap background = m_MahjongGraphicsManager.getBackgroundBitmap();
        // Centering example: an 800 wide canvas with a 1024 wide background gives x = (800 - 1024)
        // / 2 = -112, cropping the background equally on both sides.
        canvas.drawBitmap(background, 
                (canvas.getWidth() - background.getWidth()) / 2,
                (canvas.getHeight() - background.getHeight()) / 2, 
                null);
        
        // draw the dealer, flower, listen and table info
        if(m_FlowerDealerTableInfoBufferBitmap != null) {
            canvas.drawBitmap(m_FlowerDealerTableInfoBufferBitmap, 0, 0, null);        
        }
        
        // draw the discard buffer
        if(m_DiscardBufferBitmap != null) {
            canvas.drawBitmap(m_DiscardBufferBitmap, 0, 0, null);        
        }
        
        // draw hand
        if(m_HandBufferBitmap != null) {
            canvas.drawBitmap(m_HandBufferBitmap, 0, 0, null);              
        }
        
        // draw user profile
        if(m_UserProfileBufferBitmap != null && m_IsDrawingUserProfile) {
            canvas.drawBitmap(m_UserProfileBufferBitmap, 0, 0, null);                      
        }
        
        // draw the animations
        drawCanvasTask(m_MahjongActionAnimationTask, canvas);
        drawCanvasTask(m_DiscardTileCanvasTask, canvas);
        drawCanvasTask(m_CruiseControlCanvasTask, canvas);
        
        // draw timeout buffer, this buffer is drawn top most
        drawCanvasTask(m_TimeoutCounterCanvasTask, canvas);
    }
    
    public synchronized void drawAllDiscardedTiles() {
        for (Orientation orientation : this.ALL_ORIENTATIONS) {
            m_MahjongGraphicsManager.drawDiscardTiles(orientation, m_DiscardBufferCanvas);
        }
    }
    
    /**
     * Holding the task's lock keeps its bitmap and position from changing halfway through a draw,
     * and keeps dispose from recycling the discard bitmap mid-draw. Finished tasks and missing or
     * recycled bitmaps are skipped.
     */
    private synchronized void drawCanvasTask(DrawCanvasTask task, Canvas canvas) {
        if(task != null) {
            synchronized(task) {
                if(!task.isFinished() && 
                   task.getBitmap() != null &&
                   !task.getBitmap().isRecycled())
                {
                    canvas.drawBitmap(task.getBitmap(), task.getX(), task.getY(), null);
                }
            }
        }
    }
    
    /**
     * Creates the counter overlay on first use and restarts it with the bitmap for the given
     * second; a null or recycled bitmap leaves the task as it was. It is placed centered, three
     * bitmap heights above the bottom: a view 800 tall with a 60 tall bitmap gives y = 800 - 180 =
     * 620.
     */
    public void drawCounter(int second) {
        if(m_TimeoutCounterCanvasTask == null) {
            m_TimeoutCounterCanvasTask = new DrawCanvasTask();
        }
        Bitmap counterBitmap = m_MahjongGraphicsManager.getCounterBitmap(second);
                
        if(counterBitmap != null && !counterBitmap.isRecycled()) {
            m_TimeoutCounterCanvasTask.start(counterBitmap);
            m_TimeoutCounterCanvasTask.setLocation(
                    (this.getWidth() - counterBitmap.getWidth()) / 2,
                    this.getHeight() - counterBitmap.getHeight() * 3);
        }
    }
        
    /**
     * Placed centered, two bitmap heights above getBottom(): with a bottom of 800 and a bitmap 50
     * tall, y = 700. getBottom() is measured in the parent's coordinates.
     */
    public synchronized void drawCruiseControl() {
        if(m_CruiseControlCanvasTask == null) {
            m_CruiseControlCanvasTask = new DrawCanvasTask();
        }
        Bitmap bitmap = m_MahjongGraphicsManager.getCruiseControlBitmap();
        m_CruiseControlCanvasTask.start(bitmap);
        m_CruiseControlCanvasTask.setLocation(
                (getWidth() - bitmap.getWidth()) / 2,
                getBottom() - bitmap.getHeight() * 2);
    }
   
    /**
     * Asks TableManager which seat deals, then marks that seat.
     */
    public synchronized void drawDealer() {
        Orientation dealerOrientation = TableManager.getInstance().getDealerOrientation();
        
        drawDealer(dealerOrientation);            
    }
    
    public synchronized void drawDealer(Orientation orientation) {
        // Clearing first keeps the previous dealer's mark from remaining when the dealer moves.
        clearAllDealers();    
        m_MahjongGraphicsManager.drawDealer(orientation, m_FlowerDealerTableInfoBottomCanvas);
    }
    
    /** 
     * Draws the dice on the hand buffer.
     */
    private void drawDice(int diceResult1, int diceResult2, int diceResult3, boolean rolling) {
        
        // Called only by the starting animation, which clears the dice before each call so
        // successive faces do not stack.
        m_MahjongGraphicsManager.drawDice(diceResult1, diceResult2, diceResult3, rolling, m_HandBufferCanvas);
    }
    
    public synchronized void drawDiscardedTiles(Orientation orientation) {
        m_MahjongGraphicsManager.drawDiscardTiles(orientation, m_DiscardBufferCanvas);
    }
    
    public synchronized void drawFlowerTiles() {
        for(Orientation orientation: this.ALL_ORIENTATIONS) {
            drawFlowerTiles(orientation);
        }        
    }
    
    public synchronized void drawFlowerTiles(Orientation orientation) {
        m_MahjongGraphicsManager.drawFlowerTiles(orientation, m_FlowerDealerTableInfoBottomCanvas);
    }

    /**
     * Used by the dealing animation: each seat's hand is drawn limited to numberOfTilesToBeDrawn
     * tiles.
     */
    public synchronized void drawHand(int numberOfTilesToBeDrawn) {
        for(Orientation orientation: this.ALL_ORIENTATIONS) {
            drawHand(orientation, numberOfTilesToBeDrawn);
        }
    }
    
    public synchronized void drawHand(Orientation orientation) {
        m_MahjongGraphicsManager.drawHand(orientation, m_HandBufferCanvas);
    }
    
    public synchronized void drawHand(Orientation orientation, int numberOfTilesToBeDrawn) {
        m_MahjongGraphicsManager.drawHand(orientation, m_HandBufferCanvas, numberOfTilesToBeDrawn);
    }
    
    public synchronized void drawHands() {
        for(Orientation orientation: this.ALL_ORIENTATIONS) {
            drawHand(orientation);
        }
    }
    
    /**
     * Shows the most recent discard by another seat as a single-tile overlay near that seat's
     * edge. A discard by SELF hides the overlay, and an invalid tile ID leaves it unchanged.
     */
    public synchronized void drawLastDiscardTile() {
        TileID discardTileID = TableManager.getInstance().getLastDiscardTileID();
        Orientation orientation = TableManager.getInstance().getLastDiscardOrientation();
        
        // If the last discard tile is made by self, just hide DiscardTileCanvasTask
        if(orientation == Orientation.SELF) {
            if(m_DiscardTileCanvasTask != null) {
                m_DiscardTileCanvasTask.finish(true);
            }
        }
        else if(discardTileID.isValid()) {
            // One task is reused for every discard. It is finished before the new bitmap is built,
            // so the render thread skips it until start runs.
            if(m_DiscardTileCanvasTask == null) {
                m_DiscardTileCanvasTask = new DrawCanvasTask();
            }
            else {
                m_DiscardTileCanvasTask.finish(true);
            }
            // The manager builds bitmaps from tile lists, so the single tile is wrapped in a
            // one-element list.
            ArrayList<TileID> tileIdList = new ArrayList<TileID>();
            tileIdList.add(discardTileID);
            Bitmap bitmap = m_MahjongGraphicsManager.createTileListBitmap(tileIdList);
            m_DiscardTileCanvasTask.start(bitmap);
            // Setting the location under the task's lock keeps drawCanvasTask from drawing it
            // mid-update. Each case offsets the tile from its seat's edge by its own size:
            // NEXT_FAMILY with getRight() 800 and a tile 40 wide gives x = 800 - 80 = 720,
            // vertically centered.
            synchronized(m_DiscardTileCanvasTask) {
                switch(orientation) {
                    case SELF:
                        m_DiscardTileCanvasTask.setLocation(
                                (this.getWidth() - bitmap.getWidth()) / 2,
                                this.getBottom() - bitmap.getHeight() * 2);
                        break;
                        
                    case NEXT_FAMILY:
                        m_DiscardTileCanvasTask.setLocation(
                                this.getRight() - bitmap.getWidth() * 2,
                                (this.getHeight() - bitmap.getHeight()) / 2);
                        break;
                        
                    case OPPOSITE_FAMILY:                        
                        m_DiscardTileCanvasTask.setLocation(
                            (this.getWidth() - bitmap.getWidth()) / 2,
                            this.getTop() + bitmap.getHeight());
                        break;
                        
                    case LAST_FAMILY:
                        m_DiscardTileCanvasTask.setLocation(
                            this.getLeft() + bitmap.getWidth(),
                            (this.getHeight() - bitmap.getHeight()) / 2);
                        break;
                }
            }
        }
    }
    
    public synchronized void drawListen() {
        for(Orientation orientation : this.ALL_ORIENTATIONS) {
            drawListen(orientation);
        }
    }
    
    public synchronized void drawListen(Orientation orientation) {
        m_MahjongGraphicsManager.drawListen(orientation, m_FlowerDealerTableInfoBottomCanvas);
    }
    
    /**
     * Builds three labels (round limit, wind plus dealer round, and tiles left) from TableManager
     * and string resources, then redraws the table info area with them and the acting seat.
     */
    public synchronized void drawTableInfo() {
        TableManager tableManager = TableManager.getInstance();
        final int numberOfRounds = tableManager.getCurrentNumberOfRounds();
        // For 4 rounds this looks up the string resource named round_limit_4.
        final String numberOfRoundsResourceName = "round_limit_" + String.valueOf(numberOfRounds);
        final String roundLimit = ResourcesRetriever.getString(getContext(), numberOfRoundsResourceName);
        String windString = "";
        String dealerCountString = "";
        
        // Wind values not matched here leave windString empty, so the round label then starts with
        // a space.
        switch(tableManager.getCurrentWind()) {
            case 60:
                windString = getResources().getString(R.string.east);        
                break;
        
            case 120:
                windString = getResources().getString(R.string.north);                
                break;
        
            case 80:
                windString = getResources().getString(R.string.south);                
                break;
        
            case 100:
                windString = getResources().getString(R.string.west);                
        }
        
        // Folds the dealer count into 1 to 4: a count of 6 gives ((6 - 1) % 4) + 1 = 2, so round_2
        // is used. A count of 0 gives 0 under Java's remainder, matches no case and leaves the
        // string empty.
        switch(((tableManager.getCurrentDealerCount() - 1) % 4) + 1) {
            case 1:
                dealerCountString = getResources().getString(R.string.round_1);
                break;
                
            case 2:
                dealerCountString = getResources().getString(R.string.round_2);
                break;
                
            case 3:
                dealerCountString = getResources().getString(R.string.round_3);
                break;
                
            case 4:
                dealerCountString = getResources().getString(R.string.round_4);
                break;         
        }
        
        final String round = windString + " " + dealerCountString;
                
        String numberOfTilesLeftResourceName = "tile_left";
        // Produces the tile_left string, a space, then the count, such as the label followed by
        // 52.
        final String numberOfTilesLeftString = ResourcesRetriever.getString(getContext(), 
                numberOfTilesLeftResourceName) 
                + " " 
                + String.valueOf(TableManager.getInstance().getNumberOfTilesLeft());
        
        // The layer is transparent and never blanked by drawing, so the old text is cleared to
        // stop it showing through the new.
        m_MahjongGraphicsManager.clearTableInfo(m_FlowerDealerTableInfoBottomCanvas);
        m_MahjongGraphicsManager.drawTableInfo(
                round, 
                roundLimit,
                numberOfTilesLeftString,
                tableManager.getCurrentActionOrientation(),
                m_FlowerDealerTableInfoBottomCanvas);        
    }
 
    public boolean isShowingUserProfile() {
        return m_IsDrawingUserProfile;
    }
    
    /**
     * Resolves each seat's user through TableManager and then UserManager, and paints all four
     * profiles onto a freshly cleared profile layer. The flag is set first, so the next frame
     * composites the layer.
     */
    public void drawUserProfile() {
        TableManager tableManager = TableManager.getInstance();
        int lastFamilyUserID = tableManager.getPlayingUserID(Orientation.LAST_FAMILY);
        int nextFamilyUserID = tableManager.getPlayingUserID(Orientation.NEXT_FAMILY);
        int oppositeFamilyUserID = tableManager.getPlayingUserID(Orientation.OPPOSITE_FAMILY);
        int selfUserID = tableManager.getPlayingUserID(Orientation.SELF);
        UserManager userManager = UserManager.getInstance();
        User lastFamilyUser = userManager.getUser(lastFamilyUserID);
        User nextFamilyUser = userManager.getUser(nextFamilyUserID);
        User oppositeFamilyUser = userManager.getUser(oppositeFamilyUserID);
        User selfUser = userManager.getUser(selfUserID); 
        
        m_IsDrawingUserProfile = true;
        m_MahjongGraphicsManager.clearAll(m_UserProfileCanvas);
        m_MahjongGraphicsManager.drawUserProfile(
                lastFamilyUser, nextFamilyUser, oppositeFamilyUser, selfUser, 
                m_UserProfileCanvas);
    }
    
    /**
     * Two-step tile pick. Pressing or sliding onto a different closed tile selects it, and a fresh
     * press on the already selected tile dispatches the select-completed event. For example, a
     * press on tile 3 selects it (index -1 to 3), and sliding to tile 5 moves the selection. A
     * press on 5 then fires the event, while sliding back over 5 never does. It always returns
     * true, so the MOVE events that follow a DOWN keep arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {          
        
        if(TableManager.getInstance().getTableActivityState() == TableActivityState.GAME_PLAYING) {
            if(event.getAction() == MotionEvent.ACTION_DOWN ||
               event.getAction() == MotionEvent.ACTION_MOVE) {
               
                // Any press or move during play hides the profile layer.
                m_IsDrawingUserProfile = false;
                final int selectedIndex = m_MahjongGraphicsManager.findMyClosedTileIndex(
                        event.getX(), 
                        event.getY(),
                        this.m_HandBufferCanvas);
                
                if(selectedIndex >= 0) {
                    
                    if(m_SelectedTileIndex != selectedIndex) {
                        final TileID tileID = m_MahjongGraphicsManager.getMyClosedTileID(selectedIndex);
                        
                        boolean valid = false;
                                                
                        // if current player is in listening state, he can only discard the new tile
                        if(TableManager.getInstance().isListening(Orientation.SELF)) {
                            Hand hand = TableManager.getInstance().getHand(Orientation.SELF);
                            
                            // only the new tile is allowed to be pick up in listen state
                            if(hand.getNewTile() == tileID) {
                                valid = true;
                            }
                        }
                        else if(tileID.isValid()) {
                            valid = true;
                        }
                        
                        if(valid) {
                             // Deselect also runs when the index is -1, so the manager receives -1
                             // on the first pick; the hand is then redrawn to show the new
                             // highlight.
                             m_MahjongGraphicsManager.deselectMyClosedTile(m_SelectedTileIndex);
                             m_MahjongGraphicsManager.selectMyClosedTile(selectedIndex);
                             m_SelectedTileIndex = selectedIndex; 
                             clearHand(Orientation.SELF);
                             drawHand(Orientation.SELF);
                        }                        
                    }
                    else {
                        // Only ACTION_DOWN confirms, so dragging across tiles can change the
                        // selection but never fires the event.
                        if(event.getAction() == MotionEvent.ACTION_DOWN && m_SelectedTileIndex != -1) {
                            TileID tileID = m_MahjongGraphicsManager.getMyClosedTileID(m_SelectedTileIndex);
                                                        
                            // notify the listener
                            EventHub.getInstance().dispatchEvent(ViewEvent.createSelectTileCompletedEvent(
                                    this, tileID));
                        }
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Cancels a banner animation that is still queued and starts a new one. Constructing the
     * runnable at step 0 restarts the banner task with the action's bitmap immediately, before the
     * first step runs.
     */
    public void playMahjongActionAnimation(MahjongAction action, Orientation orientation) {        
        if(m_PlayMahjongActionAnimationRunnable != null) {
            m_Handler.removeCallbacks(m_PlayMahjongActionAnimationRunnable);
        }
        m_PlayMahjongActionAnimationRunnable = new PlayMahjongActionAnimationRunnable(action, orientation);
        m_Handler.post(m_PlayMahjongActionAnimationRunnable);
    }
    
    /**
     * Replaces any queued starting animation; the dice sound plays once, when the sequence is
     * posted.
     */
    public void playStartingAnimation() {
        if(m_PlayStartingAnimationRunnable != null) {
            m_Handler.removeCallbacks(m_PlayStartingAnimationRunnable);
        }
        m_PlayStartingAnimationRunnable = new PlayStartingAnimationRunnable();
        m_Handler.post(m_PlayStartingAnimationRunnable);
        
        // Play start the game of sound effect
        SoundManager.getInstance(getContext()).play(SoundManager.DICE);
    }

    /**
     * Repaints every layer from the graphics manager's current state, adding listen marks only for
     * seats TableManager reports as listening. Only the dealer mark and the table info are cleared
     * before they are redrawn.
     */
    public synchronized void redrawAll() {
        drawDealer();
        
        for(Orientation orientation : ALL_ORIENTATIONS) {
            drawDiscardedTiles(orientation);
            drawFlowerTiles(orientation);
            drawHand(orientation);
            if(TableManager.getInstance().isListening(orientation)) {
                drawListen(orientation);
            }
        }   
        
        drawTableInfo();
    }
    
    public synchronized void reset() {
        m_MahjongGraphicsManager.reset();
    }
    
    /**
     * Dropping the selection means the next tap selects a tile before any press can confirm it.
     */
    public void resetSelectedTileIndex() {
        m_SelectedTileIndex = -1;
    }

    /**
     * Enabling or disabling tiles drops the current selection first.
     */
    public void setAllHandClosedTilesEnabled(Orientation orientation, boolean enabled) {
        resetSelectedTileIndex();
        m_MahjongGraphicsManager.setAllHandClosedTilesEnabled(orientation, enabled);            
    }

    public void setHandClosedTileEnabled(Orientation orientation, TileID tileID, boolean enabled) {
        resetSelectedTileIndex();
        m_MahjongGraphicsManager.setHandClosedTileEnabled(orientation, tileID, enabled);
    }

    public void setLastDiscardedTileTaken(Orientation orientation,
            TileID tileID, boolean taken) {
        m_MahjongGraphicsManager.setLastDiscardedTileTaken(orientation, tileID, taken);
    }
    
    /**
     * The surface callbacks are empty. DrawThread runs from construction and relies on lockCanvas
     * returning null while no surface exists.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
    /**
     * Rebuilds the graphics manager's state from TableManager: reset first, then hands, flower
     * tiles and discards.
     */
    public synchronized void updateAll() {
        reset();
        updateHands();
        updateFlowerTiles();
        updateAllDiscardTiles();
    }
     
    public synchronized void updateAllDiscardTiles() {
        m_MahjongGraphicsManager.updateAllDiscardTiles(m_DiscardBufferCanvas);
    }
   
    public synchronized void updateFlowerTiles() {
        for(Orientation orientation: ALL_ORIENTATIONS) {
            updateFlowerTiles(orientation);            
        }
    }
    
    /**
     * UNKNOWN is not a seat, so no hand is fetched for it.
     */
    public synchronized void updateFlowerTiles(Orientation orientation) {
        if(orientation != Orientation.UNKNOWN) {
            Hand hand = TableManager.getInstance().getHand(orientation);
            m_MahjongGraphicsManager.updateFlowerTiles(orientation, hand, m_FlowerDealerTableInfoBottomCanvas);            
        }
    }
    
    public synchronized void updateHand(Orientation orientation) {
        if(orientation != Orientation.UNKNOWN) {
            Hand hand = TableManager.getInstance().getHand(orientation);
            m_MahjongGraphicsManager.updateHand(orientation, hand, m_HandBufferCanvas);            
        }
    }
    
    public synchronized void updateHands() {
        for(Orientation orientation : ALL_ORIENTATIONS) {
            updateHand(orientation);
        }
    }
    
    public synchronized void updateLastDiscardTile() {
        m_MahjongGraphicsManager.updateLastDiscardTile(m_DiscardBufferCanvas);
    }
        
        
    /**
     * Render loop. Each pass locks the whole surface, draws the view into it while holding the
     * holder's lock, posts the frame and yields. It repeats until setRunning(false).
     */
    private final class DrawThread extends Thread {
        
        /**
         * volatile, so the false written by dispose on another thread is seen by the loop.
         */
        private volatile boolean _run = false;
        private SurfaceHolder _surfaceHolder;

        public DrawThread(SurfaceHolder surfaceHolder) {
            super("DRAW");
            _surfaceHolder = surfaceHolder;
        }
    
        public void run() {
            Canvas c;
            while (_run) {
                c = null;
                try {
                    // A null dirty rect asks for the whole surface; null is returned when the
                    // surface is not ready.
                    c = _surfaceHolder.lockCanvas(null);
                    if (c != null) {                        
                        synchronized (_surfaceHolder) {
                            MahjongSurfaceView.this.draw(c);
                        }
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                        _surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
                // Yielding gives other threads a turn between frames.
                Thread.yield();
            }
        }

        public void setRunning(boolean run) {
            _run = run;
        }
    }
    
    /**
     * Slides the action banner in from the acting seat's edge, holds it, slides it back out, parks
     * it off-screen and reports completion. Each run handles one step and posts a fresh runnable
     * for the next step 50 ms later.
     */
    private final class PlayMahjongActionAnimationRunnable 
        implements Runnable {        
        /**
         * The step advances by INTERVAL + 1 = 51 per run, so runs land on 0, 51, 102 up to 1530.
         * That gives nine slide-in moves (51 to 459), ten holds (510 to 969), ten slide-out moves
         * (1020 to 1479) and a final park at 1530, about 1.5 s in all.
         */
        private static final int END_ROLLOUT_STEP = 500;
        private static final int END_IDLE_STEP = 1000;
        private static final int END_ROLLBACK_STEP = 1500;
        private static final int INTERVAL = 50;
        
        private int m_CurrentStep = 0;   
        private MahjongAction m_MahjongAction = MahjongAction.UNKNOWN;
        private Orientation m_Orientation = Orientation.UNKNOWN;
        
        public PlayMahjongActionAnimationRunnable(MahjongAction action, Orientation orientation) {
            this(action, orientation, 0);
        }
        
        private PlayMahjongActionAnimationRunnable(MahjongAction action, 
                Orientation orientation,
                int currentStep) {
            
            m_MahjongAction = action;
            m_Orientation = orientation;
            m_CurrentStep = currentStep;
                        
            // Only the first instance restarts the banner task, with the action's bitmap at full
            // alpha; successors created by run carry a nonzero step and leave the task alone.
            if(currentStep == 0) {  
                if(m_MahjongActionAnimationTask == null) {
                    m_MahjongActionAnimationTask = new DrawCanvasTask();
                }
                Bitmap bitmap = m_MahjongGraphicsManager.getMahjongActionBitmap(action);
                m_MahjongActionAnimationTask.start(bitmap);
                m_MahjongActionAnimationTask.setAlpha(255);
            }
        }
        
        @Override
        public synchronized void run() {
            boolean nextStep = true;
                                        
            // If the bitmap is missing or recycled, the animation ends at once and still
            // dispatches the completion event.
            if(m_MahjongActionAnimationTask.getBitmap() != null &&
               !m_MahjongActionAnimationTask.getBitmap().isRecycled())
            {
                final int width = m_MahjongActionAnimationTask.getBitmap().getWidth();
                final int height = m_MahjongActionAnimationTask.getBitmap().getHeight();
                final int centerX = (getWidth() - width) / 2;
                final int centerY = (getHeight() - height) / 2;
                
                // Rollin step
                if(m_CurrentStep == 0) {                    
                    // Step 0 parks the banner just outside the acting seat's edge, for example
                    // SELF at y = getBottom() and OPPOSITE_FAMILY at y = -height.
                    switch(m_Orientation) {
                        case SELF:
                            m_MahjongActionAnimationTask.setLocation(centerX, getBottom());
                            break;
                            
                        case NEXT_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(getRight(), centerY);
                            break;
                            
                        case OPPOSITE_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(centerX, -height);
                            break;
                            
                        case LAST_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(-width, centerY);
                            break;
                    }
                }
                // Roll out
                else if(m_CurrentStep < END_ROLLOUT_STEP) {
                    // Each slide-in step moves the banner inward by 10% of its size, truncated: a
                    // banner 100 tall for SELF rises 10 px per step, 90 px over nine steps.
                    switch(m_Orientation) {
                        case SELF:
                            m_MahjongActionAnimationTask.setLocation(centerX,
                                    m_MahjongActionAnimationTask.getY() - (int) (height * 0.1));
                            break;
                            
                        case NEXT_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(
                                    m_MahjongActionAnimationTask.getX() - (int) (width * 0.1), 
                                    m_MahjongActionAnimationTask.getY());
                            break;
                            
                        case OPPOSITE_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(centerX,
                                    m_MahjongActionAnimationTask.getY() + (int) (height * 0.1));
                            break;
                            
                        case LAST_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(
                                    m_MahjongActionAnimationTask.getX() + (int) (width * 0.1), 
                                    m_MahjongActionAnimationTask.getY());
                            break;
                    }
                }
                else if(m_CurrentStep < END_IDLE_STEP) {                    
                    
                    // The hold snaps the banner fully inside its edge, making up any shortfall
                    // from the slide-in: the 100 tall banner moves from getBottom() - 90 to
                    // getBottom() - 100.
                    switch(m_Orientation) {
                        case SELF:
                            m_MahjongActionAnimationTask.setLocation(centerX, 
                                getBottom() - height);
                            break;
                        case NEXT_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(getRight() - width, centerY);
                            break;
                        
                        case OPPOSITE_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(centerX, getTop());                            
                            break;
                        
                        case LAST_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(getLeft(), centerY);
                            break;
                    }
                }
                else if(m_CurrentStep <= END_ROLLBACK_STEP) {
                    
                    // rollback
                    switch(m_Orientation) {
                        // Slides back out by 10% per step from the held position; NEXT_FAMILY and
                        // LAST_FAMILY also re-center vertically.
                        case SELF:
                            m_MahjongActionAnimationTask.setLocation(centerX,
                                    m_MahjongActionAnimationTask.getY() + (int) (height * 0.1));
                            break;
                            
                        case NEXT_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(
                                    m_MahjongActionAnimationTask.getX() + (int) (width * 0.1), 
                                    centerY);
                            break;
                            
                        case OPPOSITE_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(centerX,
                                    m_MahjongActionAnimationTask.getY() - (int) (height * 0.1));
                            break;
                            
                        case LAST_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(
                                    m_MahjongActionAnimationTask.getX() - (int) (width * 0.1), 
                                    centerY);
                            break;
                    }
                }
                // rolled away
                else {
                    // The last step parks the banner off-screen at the view's width or height and
                    // stops stepping.
                    switch(m_Orientation) {
                        case SELF:
                            m_MahjongActionAnimationTask.setLocation(centerX,
                                    MahjongSurfaceView.this.getHeight());
                            break;
                            
                        case NEXT_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(MahjongSurfaceView.this.getWidth(), 
                                    centerY);
                            break;
                            
                        case OPPOSITE_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(centerX,
                                    -height);
                            break;
                            
                        case LAST_FAMILY:
                            m_MahjongActionAnimationTask.setLocation(-width, centerY);
                            break;
                    }                   
                    nextStep = false;
                }
            }
            else {
                nextStep = false;
            }
        
            if(nextStep) {
                // Adds 51, not 50, which is why the step values fall on the multiples of 51 listed
                // above.
                m_CurrentStep += INTERVAL + 1;
                
                // The successor replaces the field, so playMahjongActionAnimation and dispose can
                // cancel whichever step is queued.
                m_PlayMahjongActionAnimationRunnable = new PlayMahjongActionAnimationRunnable(
                        m_MahjongAction,
                        m_Orientation,
                        m_CurrentStep);
                m_Handler.postDelayed(m_PlayMahjongActionAnimationRunnable, INTERVAL);
            }
            // complete
            else {
                // The event source is this runnable, not the view; listeners are notified before
                // the banner task is finished and the field is cleared.
                EventHub.getInstance().dispatchEvent(ViewEvent.createMahjongAnimationCompletedEvent(this, m_MahjongAction));
                
                m_MahjongActionAnimationTask.finish(false);
                m_PlayMahjongActionAnimationRunnable = null;
            }
        }
    }

    /**
     * Runs the start-of-round sequence in 100 ms steps: random dice, then the table's dice, then
     * tiles dealt out step by step, and finally full hands and flowers with a completion event.
     */
    private final class PlayStartingAnimationRunnable 
        implements Runnable {
        
        /**
         * Steps advance by 100. Steps 0 to 1900 roll random faces (20 runs), 2000 to 3900 show the
         * table's dice (20 runs), and 4000 to 6000 deal tiles (21 runs). Step 6100 finishes, about
         * 6.1 s in all.
         */
        private static final int ROLL_END_STEP = 2000;
        private static final int END_DICE_STEP = 4000;
        private static final int END_TILE_DISTRIBUTION_STEP = 6000;
        private static final int INTERVAL = 100;
        
        private int m_CurrentStep = 0;
                        
        public PlayStartingAnimationRunnable() {
            
        }
        
        private PlayStartingAnimationRunnable(int currentStep) {           
            
            m_CurrentStep = currentStep;
        }
        
        @Override
        public void run() {
            boolean nextStep = true;
            
            if(m_CurrentStep < ROLL_END_STEP) {
                MahjongSurfaceView.this.clearDice();
                // Fresh random faces are drawn on each 100 ms step to give the rolling look.
                MahjongSurfaceView.this.drawDice(
                        (short) Math.ceil(Math.random() * 6), 
                        (short) Math.ceil(Math.random() * 6), 
                        (short) Math.ceil(Math.random() * 6),
                        true);
            }
            else if(m_CurrentStep < END_DICE_STEP) {
                MahjongSurfaceView.this.clearDice();
                // The settled dice come from TableManager, so the faces shown match the table's
                // actual roll.
                MahjongSurfaceView.this.drawDice(
                        TableManager.getInstance().getDiceResult1(),
                        TableManager.getInstance().getDiceResult2(),
                        TableManager.getInstance().getDiceResult3(),
                        false);
            }
            else if(m_CurrentStep <= END_TILE_DISTRIBUTION_STEP) {
                
                // Only the first dealing step, 4000, is below 4100, so the dice are cleared once,
                // before dealing starts.
                if(m_CurrentStep < END_DICE_STEP + INTERVAL) {
                    MahjongSurfaceView.this.clearDice();
                }               
                
                // Tiles per hand grow by one each step: step 4000 draws 0, step 4500 draws 5 and
                // step 6000 draws 20.
                int numberOfTilesToBeDrawn = (m_CurrentStep - END_DICE_STEP) / INTERVAL;                
                MahjongSurfaceView.this.drawHand(numberOfTilesToBeDrawn);
            }
            else {
                nextStep = false;
                // draw the flower tiles
                MahjongSurfaceView.this.drawFlowerTiles();
                MahjongSurfaceView.this.drawHands();
                
                // notify the event hub
                EventHub.getInstance().dispatchEvent(ViewEvent.createStartRoundAnimationCompletedEvent(this));
            }
                        
            if(nextStep) {
                m_CurrentStep += INTERVAL;
                // The successor replaces the field, so playStartingAnimation and dispose can
                // cancel whichever step is queued.
                m_PlayStartingAnimationRunnable = new PlayStartingAnimationRunnable(m_CurrentStep);
                m_Handler.postDelayed(m_PlayStartingAnimationRunnable, INTERVAL);
            }
            else
            {
                m_PlayStartingAnimationRunnable = null;
            }
        }
    }
}
