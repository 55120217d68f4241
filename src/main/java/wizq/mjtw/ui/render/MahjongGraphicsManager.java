/*
 * Renders a four-seat mahjong table onto Canvas objects that callers pass in. It loads and caches
 * every tile, dice, counter, avatar and action image from app resources. It works out where each
 * seat's hand, flower, discard, dice and info areas sit, and it draws or erases them. Layout is
 * lazy: the first getter that finds its lookup table empty calls initializeRect with the current
 * canvas, which sizes every area from tile bitmap dimensions and then places the areas relative to
 * one another and to the canvas edges. The update methods turn Hand data and table history into
 * per-seat lists of MahjongTile objects that carry bounds, and the draw methods paint those lists
 * in list order, so later entries overlap earlier ones.
 */
package wizq.mjtw.ui.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums.Gender;
import wizq.mjtw.datamodel.Enums.MahjongAction;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TileGroupFormationType;
import wizq.mjtw.datamodel.Enums.TileID;
import wizq.mjtw.datamodel.Enums.TileType;
import wizq.mjtw.datamodel.Hand;
import wizq.mjtw.datamodel.TableHistoryDiscardEntry;
import wizq.mjtw.datamodel.TableHistoryEntry;
import wizq.mjtw.datamodel.User;
import wizq.mjtw.system.ResourcesRetriever;
import wizq.mjtw.system.TableManager;

/**
 * 麻將圖片、麻將畫面管理中心
 */
public class MahjongGraphicsManager {
	/**
	 * Pixels a selected tile in the player's own hand is raised. selectMyClosedTile subtracts this
	 * from y and deselectMyClosedTile adds it back. The SELF clear rectangle reaches this far
	 * above the hand so that a raised tile is erased too.
	 */
	private final static int SELECTED_MAHJONG_OFFSET = 15;
	/**
	 * Returned by getActionOrientationLineWidth and used as the stroke width of the background
	 * paint.
	 */
	private final static int ACTION_ORIENTATION_LINE_WIDTH = 5;
	/**
	 * Gap in pixels kept between screen edges and areas such as hands, flower rows, discard
	 * blocks, dealer and listen marks and avatar cards; several layout sums add it once or twice.
	 */
	private final static int SIDE_MARGIN = 10;
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static MahjongGraphicsManager s_MahjongGraphicsManager = null;
	/**
	 * Fixed seat order used when loading tile images, drawing the four action indicators and
	 * clearing the discard lists.
	 */
	private final static Orientation[] ALL_ORIENTATIONS = {
		Orientation.SELF,
		Orientation.NEXT_FAMILY,
		Orientation.OPPOSITE_FAMILY,
		Orientation.LAST_FAMILY
	};
	/**
	 * 暫時用的Canvas
	 */
	private Canvas m_DrawingCanvas = null;
	/**
	 * 暫時用的Bitmap
	 */
	private Bitmap m_DrawingCanvasDummyBitmap = null;
	/**
	 * 每一个副架式的顯示範圍Table
	 */
	private Hashtable<Orientation, Rect> m_HandRectLookupTable = null;
	/**
	 * 每一個副架的清除範圍
	 */
	private Hashtable<Orientation, Rect> m_ClearRectLookupTable = null;
	/**
	 * 每一個副架式的花牌顯示範圍Table
	 */
	private Hashtable<Orientation, Rect> m_FlowerRectLookupTable = null;
	/**
	 * 每一個副架式的弃牌顯示範圍Table
	 */
	private Hashtable<Orientation, Rect> m_DiscardRectLookupTable = null;
	/**
	 * 每一個骰子的顯示範圍Table
	 */
	private Hashtable<Integer, Rect> m_DiceRectLookupTable = null;
	/**
	 * 每一個麻將牌的範圍資料Table[Orientation, ArrayList&lt;MahjongTile&gt;]
	 */
	private Hashtable<Orientation, ArrayList<MahjongTile>> m_HandTileTable = null;
	/**
	 * 弃牌範圍資料Table[Orientation, ArrayList&lt;MahjongTile&gt;]
	 */
	private Hashtable<Orientation, ArrayList<MahjongTile>> m_DiscardTileTable = null;
	/**
	 * 花牌範圍資料Table[Orientation, ArrayList&lt;MahjongTile&gt;]
	 */
	private Hashtable<Orientation, ArrayList<MahjongTile>> m_FlowerTileTable = null;
	/**
	 * 麻將圖片快取
	 */
	private Hashtable<Integer, Bitmap> m_MahjongBitmapTable = null;
	/**
	 * 使用者頭像圖片
	 */
	private Hashtable<Gender, Bitmap> m_AvatarBitmapTable = null;
	/**
	 * Listen图片
	 */
	private Bitmap m_ListenBitmap = null;
	/**
	 * 空白麻將圖片
	 */
	private Bitmap m_BlankMahjongBitmap = null;
	/**
	 * 麻將動作少女的圖片
	 */
	private Bitmap m_MahjongActionGirlBitmap = null;
	/**
	 * 動作動畫用圖片Table
	 */
	private Hashtable<MahjongAction, Bitmap> m_MahjongActionBitmapTable = null;
	/**
	 * 背景圖片
	 */
	private Bitmap m_TableBackgroundBitmap = null;
	/**
	 * 骰子图案（滾動中）
	 */
	private Hashtable<Integer, Bitmap> m_RandomDiceBitmapTable = null;
	/**
	 * 骰子图案（正规）
	 */
	private Hashtable<Integer, Bitmap> m_NormalDiceBitmapTable = null;
	/**
	 * Counter图案
	 */
	private Hashtable<Integer, Bitmap> m_CounterBitmapTable = null;
	/**
	 * Dealer图案
	 */
	private Bitmap m_DealerBitmap = null;
	/**
	 * 巡航控制图案
	 */
	private Bitmap m_CruiseControlBitmap = null;
	/**
	 * 底部牌大小
	 */
	private int m_SmallTileNonOverlappingRearHeight = 0;
	/**
	 * 橫向底部牌大小
	 */
	private int m_HorizontalSmallTileNonOverlappingRearHeight = 0;
	/**
	 * 正中間資訊框的寬度
	 */
	private int m_TableInfoBoxWidth = 0;
	/**
	 * 正中間資訊框的高度
	 */
	private int m_TableInfoBoxHeight = 0;
	/**
	 * 四個方向指示圈的半徑
	 */
	private int m_ActionIndicatorRadius = 0;
	/**
	 * 牌局資訊框位置資料
	 */
	private RectF m_TableInfoRect = null;
	
	/**
	 * 紅色指示圈的Paint
	 */
	private Paint m_NonActionOrientationLinePaint = null;
	/**
	 * 綠色指示圈的Paint
	 */
	private Paint m_ActionOrientationLinePaint = null;
	/**
	 * 背景色用的Paint
	 */
	private Paint m_BackgroundPaint = null;
	/**
	 * 牌局資訊的文字Paint
	 */
	private Paint m_TableInfoTextPaint = null;
	/**
	 * 透明背景用的Paint
	 */
	private Paint m_ClearPaint = null;
	/**
	 * 玩家資料背景色用的Paint
	 */
	private Paint m_UserProfileBackgroundPaint = null;	
	/**
	 * 玩家資料文字用的Paint
	 */
	private Paint m_UserProfileTextPaint = null;
	/**
	 * 關閉麻將牌時用的Paint
	 */
	private Paint m_DisabledTilePaint = null;
	/**
	 * 已取得麻將牌用的Paint
	 */
	private Paint m_TakenTilePaint = null;
	
	/**
	 * Builds paints, empty lookup tables and per-seat tile lists, then decodes every image the
	 * table needs. No layout is computed here, because positions depend on the canvas size, which
	 * is only known once a drawing method receives a canvas. Lists are created for all four seats,
	 * so later get calls for those seats never return null.
	 */
	public MahjongGraphicsManager(Context p_Context)
	{
		// Shared off-screen canvas used to compose images here and in createTileListBitmap; it is
		// pointed at a target bitmap before each use.
		m_DrawingCanvas = new Canvas();
		// A 1x1 placeholder the shared canvas is pointed back to after composing, so the canvas
		// does not stay bound to an image that has been handed out.
		m_DrawingCanvasDummyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		
		m_UserProfileBackgroundPaint = new Paint();
		m_UserProfileBackgroundPaint.setColor(Color.BLACK);
		
		m_UserProfileTextPaint = new Paint();
		m_UserProfileTextPaint.setColor(Color.WHITE);
		m_UserProfileTextPaint.setAntiAlias(true);
		// Centre alignment means the x passed to drawText in drawUserProfile is the horizontal
		// centre of the avatar.
		m_UserProfileTextPaint.setTextSize(24);
		m_UserProfileTextPaint.setTextAlign(Align.CENTER);
		
		m_BackgroundPaint = new Paint();
		m_BackgroundPaint.setColor(Color.BLACK);
		m_BackgroundPaint.setStyle(Style.FILL_AND_STROKE);
		m_BackgroundPaint.setStrokeWidth(getActionOrientationLineWidth());
		
		m_TableInfoTextPaint = new Paint();
		m_TableInfoTextPaint.setTextSize(22);
		m_TableInfoTextPaint.setAntiAlias(true);
		// Centre alignment lets drawTableInfo pass the centre of the info box as x.
		m_TableInfoTextPaint.setTextAlign(Paint.Align.CENTER);
		m_TableInfoTextPaint.setColor(Color.WHITE);
		
		m_ClearPaint = new Paint();
		// CLEAR mode sets every pixel it covers to fully transparent, so any shape or bitmap drawn
		// with this paint erases instead of paints; all the clear methods rely on this.
		m_ClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		m_DisabledTilePaint = new Paint();
		// Alpha 75 out of 255 dims tiles that are not enabled. drawTiles checks the disabled state
		// before the taken state, so a tile that is both gets this dimmer paint.
		m_DisabledTilePaint.setAlpha(75);
		
		m_TakenTilePaint = new Paint();
		// Alpha 95 marks a discard that has been taken by another seat; see
		// setLastDiscardedTileTaken.
		m_TakenTilePaint.setAlpha(95);
		
		m_ClearRectLookupTable = new Hashtable<Orientation, Rect>();
		m_HandRectLookupTable = new Hashtable<Orientation, Rect>();
		m_FlowerRectLookupTable = new Hashtable<Orientation, Rect>();
		m_DiscardRectLookupTable = new Hashtable<Orientation, Rect>();
		m_DiceRectLookupTable = new Hashtable<Integer, Rect>();
		
		// Each seat's hand list holds closed tiles, opened tiles and the newly drawn tile
		// together, in the order the update methods add them.
		m_HandTileTable = new Hashtable<Orientation, ArrayList<MahjongTile>>();
		m_HandTileTable.put(Orientation.SELF, new ArrayList<MahjongTile>());
		m_HandTileTable.put(Orientation.OPPOSITE_FAMILY, new ArrayList<MahjongTile>());
		m_HandTileTable.put(Orientation.LAST_FAMILY, new ArrayList<MahjongTile>());
		m_HandTileTable.put(Orientation.NEXT_FAMILY, new ArrayList<MahjongTile>());
		
		m_DiscardTileTable = new Hashtable<Orientation, ArrayList<MahjongTile>>();
		m_DiscardTileTable.put(Orientation.SELF, new ArrayList<MahjongTile>());
		m_DiscardTileTable.put(Orientation.OPPOSITE_FAMILY, new ArrayList<MahjongTile>());
		m_DiscardTileTable.put(Orientation.LAST_FAMILY, new ArrayList<MahjongTile>());
		m_DiscardTileTable.put(Orientation.NEXT_FAMILY, new ArrayList<MahjongTile>());
		
		m_FlowerTileTable = new Hashtable<Orientation, ArrayList<MahjongTile>>();
		m_FlowerTileTable.put(Orientation.SELF, new ArrayList<MahjongTile>());
		m_FlowerTileTable.put(Orientation.OPPOSITE_FAMILY, new ArrayList<MahjongTile>());
		m_FlowerTileTable.put(Orientation.LAST_FAMILY, new ArrayList<MahjongTile>());
		m_FlowerTileTable.put(Orientation.NEXT_FAMILY, new ArrayList<MahjongTile>());
		
		// Each image is decoded once and kept for the life of the instance; dispose recycles most
		// of them.
		m_TableBackgroundBitmap = BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.lobby_background);
		m_BlankMahjongBitmap = BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.blank_mahjong);
		m_DealerBitmap = BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.game_dealer);
		m_ListenBitmap = BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.listen);
		m_MahjongActionGirlBitmap = BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.mahjong_action_girl);
		m_CruiseControlBitmap = BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.cruise_control_running);
		
		Bitmap actionBitmap = null;
		Bitmap mergedActionBitmap = null;
		
		// Each action image is the action girl picture with that action's own picture composed
		// over its bottom edge by mergeBitmap. Only CHOW, KONG, LISTEN, PONG and WIN get one, so
		// getMahjongActionBitmap returns null for any other action.
		m_MahjongActionBitmapTable = new Hashtable<MahjongAction, Bitmap>();
		actionBitmap = BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.table_chow);
		mergedActionBitmap = mergeBitmap(m_DrawingCanvas, m_MahjongActionGirlBitmap, actionBitmap);
		m_MahjongActionBitmapTable.put(MahjongAction.CHOW, mergedActionBitmap);
		
		actionBitmap = BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.table_kong);
		mergedActionBitmap = mergeBitmap(m_DrawingCanvas, m_MahjongActionGirlBitmap, actionBitmap);
		m_MahjongActionBitmapTable.put(MahjongAction.KONG, mergedActionBitmap);
		
		actionBitmap = BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.table_listen);
		mergedActionBitmap = mergeBitmap(m_DrawingCanvas, m_MahjongActionGirlBitmap, actionBitmap);
		m_MahjongActionBitmapTable.put(MahjongAction.LISTEN, mergedActionBitmap);
		
		actionBitmap = BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.table_pong);
		mergedActionBitmap = mergeBitmap(m_DrawingCanvas, m_MahjongActionGirlBitmap, actionBitmap);
		m_MahjongActionBitmapTable.put(MahjongAction.PONG, mergedActionBitmap);
		
		actionBitmap = BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.table_win);
		mergedActionBitmap = mergeBitmap(m_DrawingCanvas, m_MahjongActionGirlBitmap, actionBitmap);
		m_MahjongActionBitmapTable.put(MahjongAction.WIN, mergedActionBitmap);
		
		// Detaches the shared canvas from the last merged image, the WIN one, so later drawing on
		// the canvas cannot change that cached picture.
		m_DrawingCanvas.setBitmap(m_DrawingCanvasDummyBitmap);
		
		// Keys 1 to 6 are die faces. drawDice takes images from this set while the dice roll and
		// from the normal set once they stop, so a value outside 1 to 6 finds no bitmap.
		m_RandomDiceBitmapTable = new Hashtable<Integer, Bitmap>();
		m_RandomDiceBitmapTable.put(1, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice1_1));
		m_RandomDiceBitmapTable.put(2, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice1_2));
		m_RandomDiceBitmapTable.put(3, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice1_3));
		m_RandomDiceBitmapTable.put(4, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice1_4));
		m_RandomDiceBitmapTable.put(5, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice1_5));
		m_RandomDiceBitmapTable.put(6, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice1_6));
		
		m_NormalDiceBitmapTable = new Hashtable<Integer, Bitmap>();
		m_NormalDiceBitmapTable.put(1, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice2_1));
		m_NormalDiceBitmapTable.put(2, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice2_2));
		m_NormalDiceBitmapTable.put(3, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice2_3));
		m_NormalDiceBitmapTable.put(4, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice2_4));
		m_NormalDiceBitmapTable.put(5, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice2_5));
		m_NormalDiceBitmapTable.put(6, BitmapFactory.decodeResource(p_Context.getResources(),
				R.drawable.dice2_6));
		
		// Keys 0 to 8 only; getCounterBitmap returns null for any other number.
		m_CounterBitmapTable = new Hashtable<Integer, Bitmap>();
		m_CounterBitmapTable.put(0, BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.counter_0));
		m_CounterBitmapTable.put(1, BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.counter_1));
		m_CounterBitmapTable.put(2, BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.counter_2));
		m_CounterBitmapTable.put(3, BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.counter_3));
		m_CounterBitmapTable.put(4, BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.counter_4));
		m_CounterBitmapTable.put(5, BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.counter_5));
		m_CounterBitmapTable.put(6, BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.counter_6));
		m_CounterBitmapTable.put(7, BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.counter_7));
		m_CounterBitmapTable.put(8, BitmapFactory.decodeResource(p_Context.getResources(), 
				R.drawable.counter_8));
		
		// These sizes come from integer resources. Changing the resource values resizes the info
		// box, the overlap step between stacked side tiles and the indicator circles without any
		// change to code.
		m_TableInfoBoxWidth = p_Context.getResources().getInteger(R.integer.table_info_box_width);
		m_TableInfoBoxHeight = p_Context.getResources().getInteger(R.integer.table_info_box_height);
		m_HorizontalSmallTileNonOverlappingRearHeight = 
			p_Context.getResources().getInteger(R.integer.horizontal_small_tile_non_overlapping_rear_height);
		m_SmallTileNonOverlappingRearHeight = 
			p_Context.getResources().getInteger(R.integer.small_tile_non_overlapping_rear_height);
		m_ActionIndicatorRadius = p_Context.getResources().getInteger(R.integer.action_indicator_radius);
		
		m_NonActionOrientationLinePaint = new Paint();
		// The gradient is centred at (radius/2, radius/2) in canvas coordinates, and MIRROR
		// repeats it outward, shading between dark red and bright red. The green paint below is
		// built the same way and marks the seat that must act.
		RadialGradient nonActionGradient = 
			new RadialGradient(m_ActionIndicatorRadius / 2, 
					m_ActionIndicatorRadius / 2, 
					m_ActionIndicatorRadius, 
					0xFFBB0000, 
					0xFFFF0000, 
					TileMode.MIRROR);
		m_NonActionOrientationLinePaint.setShader(nonActionGradient);
		m_NonActionOrientationLinePaint.setDither(true);
		m_NonActionOrientationLinePaint.setAntiAlias(true);
		
		m_ActionOrientationLinePaint = new Paint();
		RadialGradient actionGradient = 
			new RadialGradient(m_ActionIndicatorRadius / 2, 
					m_ActionIndicatorRadius / 2, 
					m_ActionIndicatorRadius, 
					0xFF00BB00, 
					0xFF00FF00, 
					TileMode.MIRROR);
		m_ActionOrientationLinePaint.setShader(actionGradient);
		m_ActionOrientationLinePaint.setDither(true);
		m_ActionOrientationLinePaint.setAntiAlias(true);
		
		// Every layout size comes from the dimensions of these cached tile bitmaps, through
		// getTileWidth and getTileHeight.
		m_MahjongBitmapTable = loadMahjongBitmap(p_Context);
		
		// UNKNOWN also serves as the fallback in getAvatarBitmap for any gender that has no image
		// of its own.
		m_AvatarBitmapTable = new Hashtable<Gender, Bitmap>();
		m_AvatarBitmapTable.put(Gender.UNKNOWN, 
				BitmapFactory.decodeResource(p_Context.getResources(), R.drawable.avatar_0));
		m_AvatarBitmapTable.put(Gender.MALE, 
				BitmapFactory.decodeResource(p_Context.getResources(), R.drawable.avatar_1));
		m_AvatarBitmapTable.put(Gender.FEMALE, 
				BitmapFactory.decodeResource(p_Context.getResources(), R.drawable.avatar_2));
	}
	
	/**
	 * Returns a new ARGB bitmap as large as the larger input in each dimension. The background
	 * goes at the top-left and the foreground is left-aligned on the bottom edge. For a 300x400
	 * background and a 200x100 foreground, the result is 300x400 and the foreground starts at y =
	 * 300. The canvas passed in is left pointing at the result, which is why the constructor
	 * points it back afterwards.
	 */
	private Bitmap mergeBitmap(Canvas p_Canvas, Bitmap p_BackgroundBitmap, 
			Bitmap p_ForegroundBitmap)
	{
		Bitmap mergedActionBitmap = Bitmap.createBitmap(
				p_BackgroundBitmap.getWidth() > p_ForegroundBitmap.getWidth() ?
						p_BackgroundBitmap.getWidth() :
							p_ForegroundBitmap.getWidth(),
				p_BackgroundBitmap.getHeight() > p_ForegroundBitmap.getHeight() ?
						p_BackgroundBitmap.getHeight() :
							p_ForegroundBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		
		p_Canvas.setBitmap(mergedActionBitmap);
		p_Canvas.drawBitmap(p_BackgroundBitmap, 0, 0, null);
		p_Canvas.drawBitmap(p_ForegroundBitmap, 0, mergedActionBitmap.getHeight() - p_ForegroundBitmap.getHeight(), null);
		
		return mergedActionBitmap;
	}
	
	/**
	 * 清除區域
	 * @param p_Rect : 要清除的區域
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void clear(Rect p_Rect, Canvas p_Canvas)
	{
		// Drawing the rectangle with the CLEAR paint makes every pixel inside it fully
		// transparent.
		p_Canvas.drawRect(p_Rect, m_ClearPaint);
	}
	/**
	 * 清除區域
	 * @param p_RectF : 要清除的區域
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void clear(RectF p_RectF, Canvas p_Canvas)
	{
		p_Canvas.drawRect(p_RectF, m_ClearPaint);
	}
	/**
	 * 清除畫面
	 */
	public void clearAll(Canvas p_Canvas)
	{
		// CLEAR mode ignores the colour value and makes every pixel inside the canvas clip
		// transparent.
		p_Canvas.drawColor(0, PorterDuff.Mode.CLEAR);
	}
	
	/**
	 * 清除所有Dealer
	 * @param p_Canvas
	 */
	public void clearAllDealers(Canvas p_Canvas)
	{
		// Each seat's dealer spot is erased, whether or not a dealer mark was drawn there.
		Orientation[] orientationList = {
				Orientation.SELF,
				Orientation.NEXT_FAMILY, 
				Orientation.OPPOSITE_FAMILY,
				Orientation.LAST_FAMILY
			};
		
		for(Orientation thisOrientation : orientationList)
		{
			clearDealer(thisOrientation, p_Canvas);
		}
	}
	
	/**
	 * 清除Dealer
	 * @param p_Orientation : 要清除的Dealer在哪個方向
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void clearDealer(Orientation p_Orientation, Canvas p_Canvas)
	{
		// The dealer mark is positioned from the seat's flower rectangle; getFlowerRect runs the
		// layout on first use.
		Rect flowerRect = getFlowerRect(p_Orientation, p_Canvas);
		Matrix dealerMatrix = new Matrix();
		Bitmap dealerImage = getDealerBitmap();
		
		// Each case must match drawDealer's matrix exactly, because erasing works by drawing the
		// same bitmap with the CLEAR paint in the same place.
		switch(p_Orientation)
		{
		case SELF :
			// SELF is not rotated: the mark sits left of the flower row with a gap of SIDE_MARGIN
			// and is centred on the row vertically.
			dealerMatrix.setTranslate(flowerRect.left - dealerImage.getWidth() - SIDE_MARGIN, 
					flowerRect.top + (flowerRect.height() - dealerImage.getHeight()) / 2);
			break;
		case NEXT_FAMILY :
			// Rotating by -90 degrees about the origin maps a w-by-h image onto x 0..h and y
			// -w..0. The translation therefore adds the image width to y, which puts the mark
			// SIDE_MARGIN below the bottom of the flower column.
			dealerMatrix.postRotate(-90);
			dealerMatrix.postTranslate(flowerRect.left + 5, 
					flowerRect.top + dealerImage.getWidth() + flowerRect.height() + SIDE_MARGIN);
			break;
		case OPPOSITE_FAMILY :
			// Rotating by -180 degrees maps the image onto x -w..0 and y -h..0. Adding the width
			// back to x puts the mark's left edge SIDE_MARGIN to the right of the flower row.
			dealerMatrix.postRotate(-180);
			dealerMatrix.postTranslate(flowerRect.left + dealerImage.getWidth() + flowerRect.width() + SIDE_MARGIN, 
					flowerRect.top + flowerRect.height() - 5);
			break;
		case LAST_FAMILY :
			// Rotating by +90 degrees maps the image onto x -h..0 and y 0..w. The translation adds
			// the height to x, so the mark starts SIDE_MARGIN in from the column's left edge and
			// ends SIDE_MARGIN above the column's top.
			dealerMatrix.postRotate(90);
			dealerMatrix.postTranslate(flowerRect.left + dealerImage.getHeight() + SIDE_MARGIN, 
					flowerRect.top - dealerImage.getWidth() - SIDE_MARGIN);
			break;
		}
		
		// Passing m_ClearPaint makes the bitmap draw erase the area it covers instead of painting
		// it.
		p_Canvas.drawBitmap(dealerImage, dealerMatrix, m_ClearPaint);
	}
	
	/**
	 * 清除骰子
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void clearDice(Canvas p_Canvas)
	{
		// Dice rectangles exist only after initializeRect has run. Each key is checked instead of
		// forcing layout, because before layout nothing has been drawn there.
		if(m_DiceRectLookupTable.containsKey(1)) clear(m_DiceRectLookupTable.get(1), p_Canvas);
		if(m_DiceRectLookupTable.containsKey(2)) clear(m_DiceRectLookupTable.get(2), p_Canvas);
		if(m_DiceRectLookupTable.containsKey(3)) clear(m_DiceRectLookupTable.get(3), p_Canvas);
	}
	
	/**
	 * 清除弃牌區域
	 * @param p_Orientation : 要清除的副架
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void clearDiscardTiles(Orientation p_Orientation, Canvas p_Canvas)
	{
		// Erases the seat's whole discard block, not single tiles; getDiscardRect runs the layout
		// on first use.
		Rect discardRect = getDiscardRect(p_Orientation, p_Canvas);
		
		clear(discardRect, p_Canvas);
	}
	
	/**
	 * 清除花牌區域
	 * @param p_Orientation : 要清除的副架
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void clearFlowerTiles(Orientation p_Orientation, Canvas p_Canvas)
	{
		Rect flowerRect = getFlowerRect(p_Orientation, p_Canvas);
		
		clear(flowerRect, p_Canvas);
	}
	
	/**
	 * 清除手牌區域(包含開的及關的牌)
	 * @param p_Orientation : 要清除的副架
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void clearHand(Orientation p_Orientation, Canvas p_Canvas)
	{
		// Uses the clear rectangle rather than the hand rectangle. For SELF it reaches
		// SELECTED_MAHJONG_OFFSET above the hand, so raised tiles are erased, and for every seat
		// it reaches one pixel lower.
		Rect handRect = getClearRect(p_Orientation, p_Canvas);
		
		clear(handRect, p_Canvas);
	}
	
	/**
	 * 清除Listen
	 * @param p_Orientation : 要清除的Listen在哪個方向
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void clearListen(Orientation p_Orientation, Bitmap p_ListenImage, Canvas p_Canvas)
	{
		// The listen image is cleared at the same spots that drawListen uses.
		Rect flowerRect = getFlowerRect(p_Orientation, p_Canvas);
		// The caller supplies the bitmap whose size decides the erased area. Passing an image of a
		// different size from the one drawListen used would erase a different area.
		Matrix listenMatrix = new Matrix();
		
		switch(p_Orientation)
		{
		case SELF :
			// SELF: ten pixels right of the flower row, centred on it vertically.
			listenMatrix.setTranslate(flowerRect.right + 10, 
					flowerRect.top + (flowerRect.height() - p_ListenImage.getHeight()) / 2);
			break;
		case NEXT_FAMILY :
			// NEXT: after -90 degrees the image spans y -w..0, so anchoring ten pixels above the
			// column top places the whole mark above the column.
			listenMatrix.postRotate(-90);
			listenMatrix.postTranslate(flowerRect.left + 5, 
					flowerRect.top - 10);
			break;
		case OPPOSITE_FAMILY :
			listenMatrix.postRotate(-180);
			// OPPOSITE: after -180 degrees the image spans x -w..0, so it ends ten pixels left of
			// the flower row. The added image height cancels the -h..0 span, which centres the
			// mark on the row vertically.
			listenMatrix.postTranslate(flowerRect.left - 10, 
					flowerRect.top + p_ListenImage.getHeight() + (flowerRect.height() - p_ListenImage.getHeight()) / 2);
			break;
		case LAST_FAMILY :
			listenMatrix.postRotate(90);
			// LAST: after +90 degrees the image spans x -h..0 and y 0..w, so it starts SIDE_MARGIN
			// right of the column's left edge and SIDE_MARGIN below the column's bottom.
			listenMatrix.postTranslate(flowerRect.left + p_ListenImage.getHeight() + SIDE_MARGIN, 
					flowerRect.bottom + SIDE_MARGIN);
			break;
		}
		
		p_Canvas.drawBitmap(p_ListenImage, listenMatrix, m_ClearPaint);
	}
	
	/**
	 * 清除牌局資訊
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void clearTableInfo(Canvas p_Canvas)
	{
		// The info box is placed by initializeRect, which also places every other area.
		if(m_TableInfoRect == null)
		{
			initializeRect(p_Canvas);
		}
		
		clear(m_TableInfoRect, p_Canvas);
	}
	
	/**
	 * 產生牌列的Bitmap
	 * 呼叫端記得一定要自己把Bitmap做清除，否則會被Heap Memory吞掉
	 * @param p_TileIDList : 想要產生的牌
	 * @param p_Scale : 圖片要顯示的倍率
	 * @return 合併後的牌列
	 */
	public synchronized Bitmap createTileListBitmap(ArrayList<TileID> p_TileIDList, 
			float p_Scale)
	{
		// Works in two passes. The first pass measures each tile, built with the same flags
		// updateClosedHand uses for SELF closed tiles, so each tile uses the player's large
		// closed-hand image. It sums the widths and keeps the tallest height. The second pass
		// draws the tiles side by side. Tiles with no cached image, such as UNKNOWN, CONCEALED or
		// flowers, are left out of both passes.
		Bitmap resultBitmap = null;
		
		if(p_TileIDList != null)
		{
			int resultWidth = 0;
			int resultHeight = 0;
			ArrayList<MahjongTile> mahjongTileList = new ArrayList<MahjongTile>();
			
			for(TileID thisTileID : p_TileIDList)
			{
				MahjongTile thisMahjongTile = 
					new MahjongTile(thisTileID, Orientation.SELF, false, false, false);
				Bitmap tileBitmap = getMahjongBitmap(thisMahjongTile.getTileID(), 
						thisMahjongTile.getOrientation(),
						thisMahjongTile.isOpened());
				
				if(tileBitmap != null)
				{
					int width = tileBitmap.getWidth();
					int height = tileBitmap.getHeight();
					// The bound records the tile's x within the strip; the drawing pass keeps its
					// own running x and does not read this bound.
					thisMahjongTile.setBound(resultWidth, 0, width, height);
					mahjongTileList.add(thisMahjongTile);
					
					resultWidth += tileBitmap.getWidth();
					if (tileBitmap.getHeight() > resultHeight)
					{
						resultHeight = tileBitmap.getHeight();
					}
				}
			}
			
			// Holds the canvas lock for the whole time the shared canvas points at the new bitmap.
			synchronized(m_DrawingCanvas)
			{
				// Adds one extra pixel in each dimension: three 40x60 tiles give a 121x61 strip.
				// An empty list, or one with no cached images, gives a 1x1 transparent bitmap;
				// null comes back only for a null list.
				resultBitmap = Bitmap.createBitmap(resultWidth + 1, resultHeight + 1, Bitmap.Config.ARGB_8888);

				m_DrawingCanvas.setBitmap(resultBitmap);
				
				int x = 0;
				for(MahjongTile targetMahjongTile : mahjongTileList)
				{
					TileID tileID = targetMahjongTile.getTileID();
					Bitmap tileBitmap = getMahjongBitmap(tileID, targetMahjongTile.getOrientation(), 
							targetMahjongTile.isOpened());
					
					m_DrawingCanvas.drawBitmap(tileBitmap, x, 0, null);
					x += tileBitmap.getWidth();
				}
				
				// Points the shared canvas away, so the returned bitmap is no longer its target.
				m_DrawingCanvas.setBitmap(m_DrawingCanvasDummyBitmap);
			}
		}
		
		// Scaling creates a new bitmap and recycles the unscaled one. Sizes are truncated, so the
		// 121x61 strip at 0.5 becomes 60x30. The caller owns the returned bitmap and must recycle
		// it.
		if(resultBitmap != null && p_Scale != 1.0f)
		{
			Bitmap newBitmap = Bitmap.createScaledBitmap(resultBitmap, 
					(int)(resultBitmap.getWidth() * p_Scale), (int)(resultBitmap.getHeight() * p_Scale), false);
			resultBitmap.recycle();
			resultBitmap = newBitmap;
		}
		
		return resultBitmap;
	}
	/**
	 * 產生牌列的Bitmap
	 * 呼叫端記得一定要自己把Bitmap做清除，否則會被Heap Memory吞掉
	 * @param p_TileIDList : 想要產生的牌
	 * @return 合併後的牌列
	 */
	public synchronized Bitmap createTileListBitmap(ArrayList<TileID> p_TileIDList)
	{
		// Passing a scale of 1.0 skips the scaling step entirely.
		return createTileListBitmap(p_TileIDList, 1.0f);
	}
	
	/**
	 * 取消某個編號的玩家手牌選取狀態並回復原本的狀態
	 * @param p_TileIndex
	 */
	public void deselectMyClosedTile(int p_TileIndex)
	{
		// Negative indices, such as the -1 that findMyClosedTileIndex returns on a miss, and
		// indices past the end of the list are ignored.
		if(p_TileIndex >= 0)
		{
			ArrayList<MahjongTile> tileList = m_HandTileTable.get(Orientation.SELF);
			if(tileList.size() > p_TileIndex)
			{
				MahjongTile tile = tileList.get(p_TileIndex);
				// Only a selected tile is moved back down, so repeated calls cannot push a tile
				// below its row.
				if(tile.isSelected())
				{
					tile.setSelected(false);
					tile.offsetPosition(0, SELECTED_MAHJONG_OFFSET);
				}
			}
		}
	}
	
	/**
	 * 釋放Bitmap的資源
	 */
	public void dispose()
	{
		// Each cached image is recycled and its table set to null. After this, calls that read
		// these tables, such as drawDice or drawUserProfile, fail, so the instance must not draw
		// again.
		Enumeration<Integer> enumeration = m_RandomDiceBitmapTable.keys();
		while(enumeration.hasMoreElements()) m_RandomDiceBitmapTable.get(enumeration.nextElement()).recycle();
		m_RandomDiceBitmapTable.clear();
		m_RandomDiceBitmapTable = null;
		
		enumeration = m_NormalDiceBitmapTable.keys();
		while(enumeration.hasMoreElements()) m_NormalDiceBitmapTable.get(enumeration.nextElement()).recycle();
		m_NormalDiceBitmapTable.clear();
		m_NormalDiceBitmapTable = null;
		
		Enumeration<MahjongAction> mahjongActionEnumeration = m_MahjongActionBitmapTable.keys();
		while(mahjongActionEnumeration.hasMoreElements()) 
			m_MahjongActionBitmapTable.get(mahjongActionEnumeration.nextElement()).recycle();
		m_MahjongActionBitmapTable.clear();
		m_MahjongActionBitmapTable = null;
		
		Enumeration<Gender> avatarEnumeration = m_AvatarBitmapTable.keys();
		while(avatarEnumeration.hasMoreElements()) 
			m_AvatarBitmapTable.get(avatarEnumeration.nextElement()).recycle();
		m_AvatarBitmapTable.clear();
		m_AvatarBitmapTable = null;
		
		m_TableBackgroundBitmap.recycle();
		m_TableBackgroundBitmap = null;
		
		m_ListenBitmap.recycle();
		m_ListenBitmap = null;
		
		m_DealerBitmap.recycle();
		m_DealerBitmap = null;
		
		m_BlankMahjongBitmap.recycle();
		m_BlankMahjongBitmap = null;
		
		m_MahjongActionGirlBitmap.recycle();
		m_MahjongActionGirlBitmap = null;
	}
	
	/**
	 * 畫出Dealer
	 * @param p_Orientation : Dealer在哪個方向
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void drawDealer(Orientation p_Orientation, Canvas p_Canvas)
	{
		// UNKNOWN means no dealer seat is known yet, so nothing is drawn. Every other seat uses
		// the same matrix cases as clearDealer, and the two must stay in step.
		if(p_Orientation != Orientation.UNKNOWN)
		{
			Bitmap dealerImage = getDealerBitmap();
			Rect flowerRect = getFlowerRect(p_Orientation, p_Canvas);
			Matrix dealerMatrix = new Matrix();
			
			switch(p_Orientation)
			{
			case SELF :
				dealerMatrix.setTranslate(flowerRect.left - dealerImage.getWidth() - SIDE_MARGIN, 
						flowerRect.top + (flowerRect.height() - dealerImage.getHeight()) / 2);
				break;
			case NEXT_FAMILY :
				dealerMatrix.postRotate(-90);
				dealerMatrix.postTranslate(flowerRect.left + 5,
						flowerRect.top + dealerImage.getWidth() + flowerRect.height() + SIDE_MARGIN);
				break;
			case OPPOSITE_FAMILY :
				dealerMatrix.postRotate(-180);
				dealerMatrix.postTranslate(flowerRect.left + dealerImage.getWidth() + flowerRect.width() + SIDE_MARGIN,
						flowerRect.top + flowerRect.height() - 5);
				break;
			case LAST_FAMILY :
				dealerMatrix.postRotate(90);
				dealerMatrix.postTranslate(flowerRect.left + dealerImage.getHeight() + SIDE_MARGIN, 
						flowerRect.top - dealerImage.getWidth() - SIDE_MARGIN);
				break;
			}
			
			// A null paint draws the bitmap at full opacity.
			p_Canvas.drawBitmap(dealerImage, dealerMatrix, null);
		}
	}
	
	/**
	 * 畫出Debug用的區塊
	 * @param p_Rect : 輔助框的範圍
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void drawDebugArea(Rect p_Rect, Canvas p_Canvas)
	{
		// A new translucent white outline paint is built on every call; alpha 125 lets the layout
		// underneath show through.
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setARGB(125, 255, 255, 255);
		
		p_Canvas.drawRect(p_Rect, paint);
	}
	
	/**
	 * 畫出骰子
	 * @param p_DiceResult1 : 骰子一結果
	 * @param p_DiceResult2 : 骰子二結果
	 * @param p_DiceResult3 : 骰子三結果
	 * @param p_IsRolling : 骰子是否在滾動中
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void drawDice(int p_DiceResult1, int p_DiceResult2, int p_DiceResult3, 
			boolean p_IsRolling, Canvas p_Canvas)
	{
		Bitmap diceBitmap1 = null;
		Bitmap diceBitmap2 = null;
		Bitmap diceBitmap3 = null;
		
		// Each die takes its face from the rolling set or the settled set; each result must be 1
		// to 6, the only keys either set holds.
		if(p_IsRolling)
		{
			diceBitmap1 = m_RandomDiceBitmapTable.get(p_DiceResult1);
		}
		else
		{
			diceBitmap1 = m_NormalDiceBitmapTable.get(p_DiceResult1);
		}
		
		if(p_IsRolling)
		{
			diceBitmap2 = m_RandomDiceBitmapTable.get(p_DiceResult2);
		}
		else
		{
			diceBitmap2 = m_NormalDiceBitmapTable.get(p_DiceResult2);
		}
		
		if(p_IsRolling)
		{
			diceBitmap3 = m_RandomDiceBitmapTable.get(p_DiceResult3);
		}
		else
		{
			diceBitmap3 = m_NormalDiceBitmapTable.get(p_DiceResult3);
		}
		
		// The three dice rectangles sit side by side, centred on the canvas; getDiceRect runs the
		// layout on first use.
		Rect rect = getDiceRect(1, p_Canvas);
		p_Canvas.drawBitmap(diceBitmap1, rect.left, rect.top, null);
		rect = getDiceRect(2, p_Canvas);
		p_Canvas.drawBitmap(diceBitmap2, rect.left, rect.top, null);
		rect = getDiceRect(3, p_Canvas);
		p_Canvas.drawBitmap(diceBitmap3, rect.left, rect.top, null);
	}

	/**
	 * 畫出所有使用者資料
	 * @param p_LastFamilyUser : 上家的玩家資料
	 * @param p_NextFamilyUser : 下家的玩家資料
	 * @param p_OppositeFamilyUser : 對家的玩家資料
	 * @param p_SelfUser : 自己的使用者資料
	 * @param p_Canvas : Canvas
	 */
	public void drawUserProfile(User p_LastFamilyUser, User p_NextFamilyUser,
			User p_OppositeFamilyUser, User p_SelfUser, Canvas p_Canvas)
	{
		// Draws up to four profile cards in the screen corners: last family top-left, opposite
		// family top-right, self bottom-left and next family bottom-right. Each card is the avatar
		// with a black strip below it holding the name and the game money; the strip is as tall as
		// the two texts' measured heights. A null user skips that card.
		Bitmap avatarBitmap = null;
		int x = SIDE_MARGIN;
		int y = 0;
		String name = "";
		String gameMoney = "";
		// These Rect objects are reused: getTextBounds overwrites them for each user before they
		// are read.
		Rect nameBounds = new Rect(0, 0, 1, 1);
		Rect moneyBounds = new Rect(0, 0, 1, 1);
		
		if(p_LastFamilyUser != null)
		{
			avatarBitmap = getAvatarBitmap(p_LastFamilyUser.getGender());
			gameMoney = String.valueOf(p_LastFamilyUser.getGameMoney());
			name = p_LastFamilyUser.getName();
			// Names longer than six characters are cut to six and followed by three dots, so an
			// eight-character name shows its first six characters plus "...".
			if(name.length() > 6)
			{
				name = name.substring(0, 6) + "...";
			}
			
			m_UserProfileTextPaint.getTextBounds(gameMoney, 0, gameMoney.length(), moneyBounds);
			m_UserProfileTextPaint.getTextBounds(name, 0, name.length(), nameBounds);
			y = SIDE_MARGIN;
			
			p_Canvas.drawBitmap(avatarBitmap, x, y, null);
			y += avatarBitmap.getHeight();
			p_Canvas.drawRect(x, y, x + avatarBitmap.getWidth(), 
					y + nameBounds.height() + moneyBounds.height(), 
					m_UserProfileBackgroundPaint);
			// drawText takes the baseline as y, so y is advanced by each text's height before that
			// text is drawn; the centre-aligned paint centres each line under the avatar.
			y += nameBounds.height();
			p_Canvas.drawText(name, x + avatarBitmap.getWidth()/2, y, m_UserProfileTextPaint);
			y += moneyBounds.height();
			p_Canvas.drawText(gameMoney, x + avatarBitmap.getWidth()/2, y, m_UserProfileTextPaint);
		}
		
		if(p_OppositeFamilyUser != null)
		{
			avatarBitmap = getAvatarBitmap(p_OppositeFamilyUser.getGender());
			gameMoney = String.valueOf(p_OppositeFamilyUser.getGameMoney());
			name = p_OppositeFamilyUser.getName();
			if(name.length() > 6)
			{
				name = name.substring(0, 6) + "...";
			}
			m_UserProfileTextPaint.getTextBounds(gameMoney, 0, gameMoney.length(), moneyBounds);
			m_UserProfileTextPaint.getTextBounds(name, 0, name.length(), nameBounds);
			// The card is right-aligned: its right edge sits SIDE_MARGIN from the right edge of
			// the canvas.
			x = p_Canvas.getWidth() - avatarBitmap.getWidth() - SIDE_MARGIN;
			y = SIDE_MARGIN;
			
			p_Canvas.drawBitmap(avatarBitmap, x, y, null);
			y += avatarBitmap.getHeight();
			p_Canvas.drawRect(p_Canvas.getWidth() - SIDE_MARGIN - avatarBitmap.getWidth(), y, 
					p_Canvas.getWidth() - SIDE_MARGIN, y + nameBounds.height() + moneyBounds.height(), 
					m_UserProfileBackgroundPaint);
			y += nameBounds.height();
			p_Canvas.drawText(name, p_Canvas.getWidth() - avatarBitmap.getWidth()/2 - SIDE_MARGIN, y, m_UserProfileTextPaint);
			y += moneyBounds.height();
			p_Canvas.drawText(gameMoney, p_Canvas.getWidth() - avatarBitmap.getWidth()/2 - SIDE_MARGIN, y, m_UserProfileTextPaint);
		}
		
		if(p_SelfUser != null)
		{
			avatarBitmap = getAvatarBitmap(p_SelfUser.getGender());
			gameMoney = String.valueOf(p_SelfUser.getGameMoney());
			name = p_SelfUser.getName();
			if(name.length() > 6)
			{
				name = name.substring(0, 6) + "...";
			}
			m_UserProfileTextPaint.getTextBounds(gameMoney, 0, gameMoney.length(), moneyBounds);
			m_UserProfileTextPaint.getTextBounds(name, 0, name.length(), nameBounds);
			x = SIDE_MARGIN;
			// Bottom cards are placed by working up from the bottom margin; a card's height is the
			// avatar height plus the name and money heights.
			y = p_Canvas.getHeight() - SIDE_MARGIN - moneyBounds.height() - nameBounds.height() - avatarBitmap.getHeight();
			
			p_Canvas.drawBitmap(avatarBitmap, x, y, null);
			y += avatarBitmap.getHeight();
			p_Canvas.drawRect(x, y, x + avatarBitmap.getWidth(), 
					y + nameBounds.height() + moneyBounds.height(), 
					m_UserProfileBackgroundPaint);
			y += nameBounds.height();
			p_Canvas.drawText(name, x + avatarBitmap.getWidth()/2, y, m_UserProfileTextPaint);
			y += moneyBounds.height();
			p_Canvas.drawText(gameMoney, x + avatarBitmap.getWidth()/2, y, m_UserProfileTextPaint);
		}
		
		if(p_NextFamilyUser != null)
		{
			avatarBitmap = getAvatarBitmap(p_NextFamilyUser.getGender());
			gameMoney = String.valueOf(p_NextFamilyUser.getGameMoney());
			name = p_NextFamilyUser.getName();
			if(name.length() > 6)
			{
				name = name.substring(0, 6) + "...";
			}
			m_UserProfileTextPaint.getTextBounds(gameMoney, 0, gameMoney.length(), moneyBounds);
			m_UserProfileTextPaint.getTextBounds(name, 0, name.length(), nameBounds);
			x = p_Canvas.getWidth() - SIDE_MARGIN - avatarBitmap.getWidth();
			y = p_Canvas.getHeight() - SIDE_MARGIN - moneyBounds.height() - nameBounds.height() - avatarBitmap.getHeight();
			
			p_Canvas.drawBitmap(avatarBitmap, x, y, null);
			y += avatarBitmap.getHeight();
			p_Canvas.drawRect(p_Canvas.getWidth() - SIDE_MARGIN - avatarBitmap.getWidth(), y, p_Canvas.getWidth() - SIDE_MARGIN, 
					y + nameBounds.height() + moneyBounds.height(), 
					m_UserProfileBackgroundPaint);
			y += nameBounds.height();
			p_Canvas.drawText(name, p_Canvas.getWidth() - SIDE_MARGIN - avatarBitmap.getWidth()/2, y, m_UserProfileTextPaint);
			y += moneyBounds.height();
			p_Canvas.drawText(gameMoney, p_Canvas.getWidth() - SIDE_MARGIN - avatarBitmap.getWidth()/2, y, m_UserProfileTextPaint);
		}
	}
	
	/**
	 * 畫出某個副架的弃牌
	 * @param p_Orientation : 被畫的副架
	 * @param p_Canvas : 要畫的Canvas
	 */
	private void drawDiscardTiles(Orientation p_Orientation, ArrayList<MahjongTile> p_DiscardTileList, 
			Canvas p_Canvas)
	{
		// The list already holds each tile's position, so drawing needs no layout lookup and the
		// orientation does not change what is drawn.
		drawTiles(p_DiscardTileList, p_Canvas);
	}
	/**
	 * 畫出某個副架的弃牌
	 * @param p_Orientation : 被畫的副架
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void drawDiscardTiles(Orientation p_Orientation, Canvas p_Canvas)
	{
		ArrayList<MahjongTile> tileList = m_DiscardTileTable.get(p_Orientation);
		drawDiscardTiles(p_Orientation, tileList, p_Canvas);
	}
	/**
	 * 畫出某個副架的花牌
	 * @param p_Orientation : 被畫的副架
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void drawFlowerTiles(Orientation p_Orientation, Canvas p_Canvas)
	{
		ArrayList<MahjongTile> handList = m_FlowerTileTable.get(p_Orientation);
		drawTiles(handList, p_Canvas);
	}
	
	/**
	 * 畫出某個副架的麻將牌
	 * @param p_Orientation : 被畫的副架
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void drawHand(Orientation p_Orientation, Canvas p_Canvas)
	{
		ArrayList<MahjongTile> handList = m_HandTileTable.get(p_Orientation);
		// Draws every tile in the seat's list in list order, so tiles added later overlap earlier
		// ones.
		drawTiles(handList, p_Canvas);
	}
	
	/**
	 * 畫出某個副架的麻將牌
	 * @param p_Orientation : 被畫的副架
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void drawHand(Orientation p_Orientation, Canvas p_Canvas, int p_NumberOfTilesToBeDrawn)
	{
		ArrayList<MahjongTile> handList = m_HandTileTable.get(p_Orientation);
		// Draws only the first p_NumberOfTilesToBeDrawn tiles. A count at or above the list size
		// draws them all; zero or a negative count draws none.
		drawTiles(handList, p_Canvas, p_NumberOfTilesToBeDrawn);
	}
	
	/**
	 * 畫出Listen
	 * @param p_Orientation : Listen要畫在哪個方向
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void drawListen(Orientation p_Orientation, Canvas p_Canvas)
	{
		// UNKNOWN draws nothing. The matrix cases must stay identical to clearListen's so that the
		// mark can be erased.
		if(p_Orientation != Orientation.UNKNOWN)
		{
			Bitmap listenImage = getListenBitmap();
			Rect flowerRect = getFlowerRect(p_Orientation, p_Canvas);
			Matrix listenMatrix = new Matrix();
			
			switch(p_Orientation)
			{
			case SELF :
				listenMatrix.setTranslate(flowerRect.right + 10, 
						flowerRect.top + (flowerRect.height() - listenImage.getHeight()) / 2);
				break;
			case NEXT_FAMILY :
				listenMatrix.postRotate(-90);
				listenMatrix.postTranslate(flowerRect.left + 5,
						flowerRect.top - 10);
				break;
			case OPPOSITE_FAMILY :
				listenMatrix.postRotate(-180);
				listenMatrix.postTranslate(flowerRect.left - 10,
						flowerRect.top + listenImage.getHeight() + (flowerRect.height() - listenImage.getHeight()) / 2);
				break;
			case LAST_FAMILY :
				listenMatrix.postRotate(90);
				listenMatrix.postTranslate(flowerRect.left + listenImage.getHeight() + SIDE_MARGIN, 
						flowerRect.bottom + SIDE_MARGIN);
				break;
			}
			
			p_Canvas.drawBitmap(listenImage, listenMatrix, null);
		}
	}
	
	/**
	 * 畫出麻將動作動畫
	 * @param p_Orientation : 要畫哪個方向的動畫
	 * @param p_MahjongActionBitmap : 動畫圖片
	 * @param p_Progress : 進行的進度(0~255)
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void drawMahjongAction(Orientation p_Orientation, Bitmap p_MahjongActionBitmap, int p_Progress, 
			Canvas p_Canvas)
	{
		// Progress becomes the paint alpha, so 0 is invisible and 255 is fully opaque; the image
		// is drawn at the canvas origin.
		Paint paint = new Paint();
		paint.setAlpha(p_Progress);
		p_Canvas.drawBitmap(p_MahjongActionBitmap, 0, 0, paint);
	}
	
	/**
	 * 畫出牌局資訊
	 * @param p_RoundText : 圈風文字(東、南...)
	 * @param p_RoundLimitText : 圈風限制(一圈、二圈)
	 * @param p_TileLeftText : 還有幾張牌
	 * @param p_ActionOrientation : 需要動作的方向
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void drawTableInfo(String p_RoundText, String p_RoundLimitText, String p_TileLeftText, 
			Orientation p_ActionOrientation, Canvas p_Canvas)
	{
		if(m_TableInfoRect == null)
		{
			initializeRect(p_Canvas);
		}
		
		// The round text and the tiles-left text are joined by a space and drawn with the box
		// centre as their baseline point.
		p_Canvas.drawText(p_RoundText + " " + p_TileLeftText, 
				m_TableInfoRect.left + m_TableInfoRect.width() / 2.0f, 
				m_TableInfoRect.top + m_TableInfoRect.height() / 2.0f,
				m_TableInfoTextPaint);
		
		for(Orientation orientation : ALL_ORIENTATIONS)
		{
			Paint paint = null;
			// The seat named by p_ActionOrientation gets the green paint and the other seats get
			// red; UNKNOWN or null leaves all four red.
			if(p_ActionOrientation != orientation)
			{
				paint = m_NonActionOrientationLinePaint;
			}
			else
			{
				paint = m_ActionOrientationLinePaint;
			}
			
			switch(orientation)
			{
			// Circle placement relative to the box: SELF is one radius above the bottom edge,
			// OPPOSITE one radius above the top edge, NEXT one radius in from the right edge and
			// LAST one radius out from the left edge. For SELF and OPPOSITE, the x of left +
			// (width - radius)/2 with a width of 200 and a radius of 20 gives left + 90.
			case SELF :
				p_Canvas.drawCircle(
						m_TableInfoRect.left + (m_TableInfoRect.width() - m_ActionIndicatorRadius) / 2.0f, 
						m_TableInfoRect.bottom - m_ActionIndicatorRadius, 
						m_ActionIndicatorRadius, 
						paint);
				break;
			case NEXT_FAMILY :
				p_Canvas.drawCircle(
						m_TableInfoRect.right - m_ActionIndicatorRadius, 
						m_TableInfoRect.top + (m_TableInfoRect.height() - m_ActionIndicatorRadius) / 2.0f, 
						m_ActionIndicatorRadius, 
						paint);
				break;
			case OPPOSITE_FAMILY :
				p_Canvas.drawCircle(
						m_TableInfoRect.left + (m_TableInfoRect.width() - m_ActionIndicatorRadius) / 2.0f, 
						m_TableInfoRect.top - m_ActionIndicatorRadius, 
						m_ActionIndicatorRadius, 
						paint);
				break;
			case LAST_FAMILY :
				p_Canvas.drawCircle(
						m_TableInfoRect.left - m_ActionIndicatorRadius, 
						m_TableInfoRect.top + (m_TableInfoRect.height() - m_ActionIndicatorRadius) / 2.0f, 
						m_ActionIndicatorRadius, 
						paint);
				break;
			}
		}
	}
	
	/**
	 * 畫出指定的麻將牌
	 * @param p_TileList
	 * @param p_Canvas
	 */
	public void drawTiles(ArrayList<MahjongTile> p_TileList, Canvas p_Canvas)
	{
		// Draws the whole list.
		int numberOfTiles = p_TileList.size();
		drawTiles(p_TileList, p_Canvas, numberOfTiles);
	}
	
	/**
	 * 畫出指定的麻將牌
	 * @param p_TileList
	 * @param p_Canvas
	 */
	public void drawTiles(ArrayList<MahjongTile> p_TileList, Canvas p_Canvas, int p_NumberOfTilesToBeDrawn)
	{
		// Each tile's bitmap is looked up by ID, orientation and opened flag. Disabled tiles are
		// dimmed most (alpha 75), taken tiles less (alpha 95), and all others are drawn at full
		// opacity.
		int numberOfTiles = p_TileList.size();
		
		for(int j=0;j<numberOfTiles && j<p_NumberOfTilesToBeDrawn;j++)
		{
			MahjongTile tile = p_TileList.get(j);
			Bitmap bitmap = getMahjongBitmap(tile.getTileID(), 
					tile.getOrientation(), 
					tile.isOpened());
			
			if(tile.isEnabled() == false)
			{
				p_Canvas.drawBitmap(bitmap, tile.getBound().left, tile.getBound().top, m_DisabledTilePaint);
			}
			else if(tile.isTaken())
			{
				p_Canvas.drawBitmap(bitmap, tile.getBound().left, tile.getBound().top, m_TakenTilePaint);
			}
			else
			{
				p_Canvas.drawBitmap(bitmap, tile.getBound().left, tile.getBound().top, null);
			}
		}
	}
	
	/**
	 * 找出玩家手牌的Index
	 * @param p_X : 誰被按到
	 * @param p_Y : 誰被按到
	 * @param p_Canvas : Canvas
	 * @return 被按到的Index
	 */
	public int findMyClosedTileIndex(float p_X, float p_Y, Canvas p_Canvas)
	{
		// Truncates the touch coordinates toward zero before hit testing.
		return findMyClosedTileIndex((int)p_X, (int)p_Y, p_Canvas);
	}
	/**
	 * 找出玩家手牌的Index
	 * @param p_X : 誰被按到
	 * @param p_Y : 誰被按到
	 * @param p_Canvas : Canvas
	 * @return 被按到的Index
	 */
	public int findMyClosedTileIndex(int p_X, int p_Y, Canvas p_Canvas)
	{
		// Returns -1 when the touch is outside the SELF hand rectangle or hits no tile that
		// qualifies.
		int index = -1;
		
		Rect selfHandRect = getHandRect(Orientation.SELF, p_Canvas);
		if(selfHandRect.contains(p_X, p_Y))
		{
			ArrayList<MahjongTile> tileList = m_HandTileTable.get(Orientation.SELF);
			// Scanning from the end finds the tile drawn last, which is on top where tiles
			// overlap. Opened tiles, disabled tiles and invalid IDs are never picked. The returned
			// index counts every tile in the SELF list, which is what getMyClosedTileID,
			// selectMyClosedTile and deselectMyClosedTile expect.
			for(int j=tileList.size()-1;j>=0;j--)
			{
				MahjongTile tile = tileList.get(j);
				
				if(tile.getTileID().isValid() 
						&& tile.isEnabled() 
						&& !tile.isOpened() 
						&& tile.getBound().contains(p_X, p_Y))
				{
					index = j;
					break;
				}
			}
		}
		
		return index;
	}
	
	/**
	 * Stroke width for the background paint; it is fixed and does not follow the canvas size.
	 */
	public int getActionOrientationLineWidth() { return ACTION_ORIENTATION_LINE_WIDTH; }
	/**
	 * 取得背景Bitmap
	 * @return 背景Bitmap
	 */
	public Bitmap getBackgroundBitmap() { return m_TableBackgroundBitmap; }
	/**
	 * 取得空白的麻將牌
	 * @return 空白麻將牌圖片
	 */
	public Bitmap getBlankMahjongBitmap() { return m_BlankMahjongBitmap; }
	
	/**
	 * 取得要清除某方向的Rect範圍
	 * @param p_Orientation : 要清除的方向
	 * @param p_Canvas : 要畫的Canvas
	 * @return
	 */
	private Rect getClearRect(Orientation p_Orientation, Canvas p_Canvas)
	{
		// A missing seat triggers a full layout. An orientation that layout never adds, such as
		// UNKNOWN, still returns null afterwards.
		if(!m_ClearRectLookupTable.containsKey(p_Orientation))
		{
			initializeRect(p_Canvas);
		}
		
		return m_ClearRectLookupTable.get(p_Orientation);
	}
	
	/**
	 * 取得Counter的圖片
	 * @param p_Number0To8 : 0到8的數字
	 * @return Counter的Bitmap
	 */
	public Bitmap getCounterBitmap(int p_Number0To8)
	{
		return m_CounterBitmapTable.get(p_Number0To8);
	}
	
	/**
	 * 取得巡航控制的圖片
	 * @return 巡航控制的Bitmap
	 */
	public Bitmap getCruiseControlBitmap() { return m_CruiseControlBitmap; }
	
	/**
	 * 取得Dealer的圖片
	 * @return Dealer圖片
	 */
	private Bitmap getDealerBitmap() { return m_DealerBitmap; }
	
	/**
	 * 取得使用者化身的對應圖片
	 * @param p_Gender
	 * @return
	 */
	private Bitmap getAvatarBitmap(Gender p_Gender)
	{
		Bitmap avatarBitmap = null;
		
		// Falls back to the UNKNOWN avatar for any gender without its own image.
		if(m_AvatarBitmapTable.containsKey(p_Gender))
		{
			avatarBitmap = m_AvatarBitmapTable.get(p_Gender);
		}
		else
		{
			avatarBitmap = m_AvatarBitmapTable.get(Gender.UNKNOWN);
		}
		
		return avatarBitmap;
	}
	
	/**
	 * 取得骰子的範圍
	 * @param p_DiceIndex : 要取得哪個骰子的範圍(1, 2, 3)
	 * @param p_Canvas : 要畫的Canvas
	 * @return 骰子1、骰子2或骰子3的範圍
	 */
	private Rect getDiceRect(int p_DiceIndex, Canvas p_Canvas)
	{
		// Layout runs when the dice table is empty; indices other than 1 to 3 return null.
		if(m_DiceRectLookupTable.size() == 0)
		{
			initializeRect(p_Canvas);
		}
		
		return m_DiceRectLookupTable.get(p_DiceIndex);
	}
	
	/**
	 * 取得弃牌位置的移動量
	 * @param p_Orientation : 要取得哪個方向的移動量
	 * @param p_Canvas : 要畫的Canvas
	 * @return 弃牌位置的移動量
	 */
	private int[] getDiscardOffset(Orientation p_Orientation, Canvas p_Canvas)
	{
		// Places the discard block between the flower area and the table centre, starting from the
		// flower offset. SELF and OPPOSITE blocks are centred horizontally, SIDE_MARGIN above or
		// below their flower row. The side seats' blocks are centred vertically, SIDE_MARGIN
		// beside their flower column.
		int[] flowerOffset = getFlowerOffset(p_Orientation, p_Canvas);
		Rect flowerRect = getFlowerRect(p_Orientation, p_Canvas);
		Rect discardRect = getDiscardRect(p_Orientation, p_Canvas);
		
		int[] offset = { flowerOffset[0], flowerOffset[1] };

		switch (p_Orientation)
		{
		case SELF:
			// Example: a 1280-wide canvas and a 13-tile block of 30-pixel tiles (390 wide) give x
			// = 445.
			offset[0] = (p_Canvas.getWidth() - discardRect.width()) / 2;
			offset[1] = offset[1] - discardRect.height() - SIDE_MARGIN;
			break;
		case NEXT_FAMILY:
			// NEXT's block sits left of its flower column and LAST's sits right of it, each with a
			// gap of SIDE_MARGIN.
			offset[0] = offset[0] - discardRect.width() - SIDE_MARGIN;
			offset[1] = (p_Canvas.getHeight() - discardRect.height()) / 2;
			break;
		case OPPOSITE_FAMILY:
			offset[0] = (p_Canvas.getWidth() - discardRect.width()) / 2;
			offset[1] = offset[1] + flowerRect.height() + SIDE_MARGIN;
			break;
		case LAST_FAMILY:
			offset[0] = offset[0] + flowerRect.width() + SIDE_MARGIN;
			offset[1] = (p_Canvas.getHeight() - discardRect.height()) / 2;
			break;
		}
		
		return offset;
	}

	/**
	 * 取得某方向的弃牌範圍
	 * @param p_Orientation : 要取得的方向
	 * @param p_Canvas : 要畫的Canvas
	 * @return 某方向的弃牌範圍
	 */
	private Rect getDiscardRect(Orientation p_Orientation, Canvas p_Canvas)
	{
		Rect targetRect = null;
		
		// Layout runs when this seat has no entry; seats that layout never adds, such as UNKNOWN,
		// give null.
		if(!m_DiscardRectLookupTable.containsKey(p_Orientation))
		{
			initializeRect(p_Canvas);
		}
		
		if(m_DiscardRectLookupTable.containsKey(p_Orientation))
		{
			targetRect = m_DiscardRectLookupTable.get(p_Orientation);
		}
		
		return targetRect;
	}
	
	/**
	 * 取得花牌範圍的位置移動量
	 * @param p_Orientation : 要取得哪個方向的移動量
	 * @param p_Canvas : 要畫的Canvas
	 * @return 花牌範圍的位置移動量({x, y})
	 */
	private int[] getFlowerOffset(Orientation p_Orientation, Canvas p_Canvas)
	{
		// Flower areas are placed relative to the hand rectangle that has already been moved into
		// place, so initializeRect must move the hand rectangles before calling this.
		Rect handRect = getHandRect(p_Orientation, p_Canvas);
		int[] offset = new int[2];
		
		switch(p_Orientation)
		{
		case SELF :
			// Centres the eight-tile flower row: half the canvas width minus four opened tile
			// widths, which is 520 for a 1280-wide canvas and 30-pixel tiles. The row sits
			// SIDE_MARGIN above the hand.
			offset[0] = p_Canvas.getWidth() / 2 - getTileWidth(Orientation.SELF, true) * 4;
			offset[1] = handRect.top - SIDE_MARGIN - getTileHeight(Orientation.SELF, true);
			break;
		case OPPOSITE_FAMILY :
			offset[0] = p_Canvas.getWidth() / 2 - getTileWidth(Orientation.OPPOSITE_FAMILY, true) * 4;
			// The opposite hand is one closed tile high, so this puts the flower row SIDE_MARGIN
			// below that hand.
			offset[1] = 
				handRect.top + 
				getTileHeight(Orientation.OPPOSITE_FAMILY, false) + 
				SIDE_MARGIN;
			break;
		case NEXT_FAMILY :
			offset[0] = handRect.left - SIDE_MARGIN - getTileWidth(Orientation.NEXT_FAMILY, true);
			// Side columns start four overlap steps above the canvas's vertical middle. NEXT's
			// column is one opened tile width plus SIDE_MARGIN left of its hand, and LAST's is
			// SIDE_MARGIN right of its hand.
			offset[1] = p_Canvas.getHeight() / 2 - m_HorizontalSmallTileNonOverlappingRearHeight * 4;
			break;
		case LAST_FAMILY :
			offset[0] = handRect.right + SIDE_MARGIN;
			offset[1] = p_Canvas.getHeight() / 2 - m_HorizontalSmallTileNonOverlappingRearHeight * 4;
			break;
		}
		
		return offset;
	}
	
	/**
	 * 取得某方向的花牌範圍
	 * @param p_Orientation : 要取得的方向
	 * @param p_Canvas : 要畫的Canvas
	 * @return 某方向的花牌範圍
	 */
	private Rect getFlowerRect(Orientation p_Orientation, Canvas p_Canvas)
	{
		Rect targetRect = null;
		
		if(m_FlowerRectLookupTable.size() == 0)
		{
			initializeRect(p_Canvas);
		}
		
		if(m_FlowerRectLookupTable.containsKey(p_Orientation))
		{
			targetRect = m_FlowerRectLookupTable.get(p_Orientation);
		}
		
		return targetRect;
	}
	
	/**
	 * 取得手牌要偏移的量
	 * @param p_Orientation : 要偏移的方向
	 * @param p_Canvas : 要畫的Canvas
	 * @return 實際要偏移的量({x, y})
	 */
	private int[] getHandOffset(Orientation p_Orientation, Canvas p_Canvas)
	{
		Rect handRect = getHandRect(p_Orientation, p_Canvas);
		// Looks up the seat's hand rectangle first, then works out the corner for it.
		return getHandOffset(handRect, p_Orientation, p_Canvas);
	}
	
	/**
	 * 取得手牌要偏移的量
	 * @param p_Orientation : 要偏移的方向
	 * @param p_Canvas : 要畫的Canvas
	 * @return 實際要偏移的量({x, y})
	 */
	private int[] getHandOffset(Rect p_HandRect, Orientation p_Orientation, Canvas p_Canvas)
	{
		// Returns the top-left corner for a hand rectangle of the given size: SELF centred at the
		// bottom, OPPOSITE centred at the top, NEXT at the top-right and LAST at the top-left,
		// each SIDE_MARGIN from the edges. A 1280x720 canvas and an 860x60 SELF hand give (210,
		// 650).
		int[] offset = new int[2];
		
		switch(p_Orientation)
		{
		case SELF :
			offset[0] = (p_Canvas.getWidth() - p_HandRect.width()) / 2;
			offset[1] = p_Canvas.getHeight() - p_HandRect.height() - SIDE_MARGIN;
			break;
		case NEXT_FAMILY :
			offset[0] = p_Canvas.getWidth() - p_HandRect.width() - SIDE_MARGIN;
			offset[1] = SIDE_MARGIN;
			break;
		case OPPOSITE_FAMILY :
			offset[0] = (p_Canvas.getWidth() - p_HandRect.width()) / 2;
			offset[1] = SIDE_MARGIN;
			break;
		case LAST_FAMILY :
			offset[0] = SIDE_MARGIN;
			offset[1] = SIDE_MARGIN;
			break;
		}
		
		return offset;
	}
	
	/**
	 * 取得手牌範圍
	 * @param p_Orientation : 要取得哪個方向的手牌範圍
	 * @param p_Canvas : 要畫的Canvas
	 * @return 手牌範圍
	 */
	private Rect getHandRect(Orientation p_Orientation, Canvas p_Canvas) 
	{
		// Layout runs when the table is empty; after that, all four seats have an entry.
		if(m_HandRectLookupTable.size() == 0)
		{
			initializeRect(p_Canvas);
		}
		
		return m_HandRectLookupTable.get(p_Orientation);
	}
	
	/**
	 * 取得Listen的圖片
	 * @return Listen的圖片
	 */
	private Bitmap getListenBitmap() { return m_ListenBitmap; }
	
	/**
	 * 取得麻將動作動畫所對應的圖片
	 * @param p_MahjongAction : 執行的動作
	 * @return 麻將動作動畫的圖片
	 */
	public Bitmap getMahjongActionBitmap(MahjongAction p_MahjongAction)
	{
		// Null for actions that have no composed image.
		Bitmap result = null;
		
		if(m_MahjongActionBitmapTable.containsKey(p_MahjongAction))
		{
			result = m_MahjongActionBitmapTable.get(p_MahjongAction);
		}
		
		return result;
	}
	
	/**
	 * 取得目前位在特定Index的玩家牌 
	 * @param p_TileIndex : 所在Index
	 * @return 目前位在特定Index的玩家牌
	 */
	public TileID getMyClosedTileID(int p_TileIndex)
	{
		// Returns UNKNOWN for negative or out-of-range indices. The index counts every tile in the
		// SELF list, including opened tiles and the new tile, in the order updateHand builds it.
		TileID tileID = TileID.UNKNOWN;
		
		if(p_TileIndex >= 0 )
		{
			ArrayList<MahjongTile> tileList = m_HandTileTable.get(Orientation.SELF);
			if(tileList.size() > p_TileIndex)
			{
				MahjongTile tile = tileList.get(p_TileIndex);
				tileID = tile.getTileID();
			}
		}
		
		return tileID;
	}
	
	/**
	 * 取得某方向一行要顯示多少張牌
	 * @param p_Orientation : 目前要求取的方向
	 * @param p_Canvas : Canvas
	 * @return 某方向一行要顯示多少張牌
	 */
	private int getNumberOfDiscardPerRow(Orientation p_Orientation, Canvas p_Canvas)
	{
		// Row length is how many tiles fit along the long side of the discard block. SELF and
		// OPPOSITE divide the width by the tile width, giving 13 because the block is 13 tiles
		// wide. The side seats divide the height by the overlap step: with a 20-pixel step and
		// 40-pixel tiles, the 13*20+40 = 300 block gives 15.
		int number = 0;
		Rect discardRect = getDiscardRect(p_Orientation, p_Canvas);
		
		switch(p_Orientation)
		{
		case SELF :
			{
				int tileWidth = getTileWidth(p_Orientation, true);
				number = discardRect.width() / tileWidth;
			}
			break;
		case LAST_FAMILY :
			{
				int tileHeight = getOverlappingHeight(p_Orientation, true);
				number = discardRect.height() / tileHeight;
			}
			break;
		case NEXT_FAMILY :
			{
				int tileHeight = getOverlappingHeight(p_Orientation, true);
				number = discardRect.height() / tileHeight;
			}
			break;
		case OPPOSITE_FAMILY :
			{
				int tileWidth = getTileWidth(p_Orientation, true);
				number = discardRect.width() / tileWidth;
			}
			break;
		}
		
		return number;
	}
	
	/**
	 * 取得重疊的高度(只針對左右兩家有用)
	 * @param p_Orientation : 要取得的方向
	 * @param p_IsOpenedGroup : 取得關閉或開啟狀態的資訊
	 * @return 重疊的高度
	 */
	private int getOverlappingHeight(Orientation p_Orientation, boolean p_IsOpenedGroup)
	{
		// Returns the vertical step between stacked tiles. Side seats use the horizontal-tile step
		// for opened tiles and the small-tile step for closed ones, SELF and OPPOSITE use the
		// small-tile step, and any other orientation gets 0.
		int height = 0;
		
		if(p_Orientation == Orientation.LAST_FAMILY || p_Orientation == Orientation.NEXT_FAMILY)
		{
			if(p_IsOpenedGroup)
			{
				height = m_HorizontalSmallTileNonOverlappingRearHeight;
			}
			else
			{
				height = m_SmallTileNonOverlappingRearHeight;
			}
		}
		else if(p_Orientation == Orientation.OPPOSITE_FAMILY || p_Orientation == Orientation.SELF)
		{
			height = m_SmallTileNonOverlappingRearHeight;
		}
		
		return height;
	}
	
	/**
	 * 將所有的麻將牌點陣圖讀取進來快取
	 * @param p_Context
	 * @return 快取用的麻將牌點陣圖
	 */
	private Hashtable<Integer, Bitmap> loadMahjongBitmap(Context p_Context)
	{
		// The cache is keyed by resource ID, the same key getMahjongBitmap works out, so each
		// image is stored once however many combinations map to it. For each tile ID it loads the
		// opened image for all four seats and the closed SELF image. Combinations that
		// getResourceID rejects come back as 0 and are skipped.
		Hashtable<Integer, Bitmap> resultTable = new Hashtable<Integer, Bitmap>();
		
		for(TileID tileID : TileID.values())
		{
			for(Orientation orientation : ALL_ORIENTATIONS)
			{
				int resourceID = getResourceID(tileID, orientation, true);
				
				if(resourceID != 0)
				{
					// Drawables from Resources are scaled for screen density, so the cached sizes,
					// and all the layout built from them, follow the device's density.
					Bitmap bitmap = ((BitmapDrawable)p_Context.getResources().getDrawable(resourceID)).getBitmap();
					resultTable.put(resourceID, bitmap);
				}
			}
			
			int resourceID = getResourceID(tileID, Orientation.SELF, false);
			if(resourceID != 0)
			{
				Bitmap bitmap = 
					((BitmapDrawable)p_Context.getResources().getDrawable(resourceID)).getBitmap();
				resultTable.put(resourceID, bitmap);
			}
		}
		
		// The loop only requests closed images for SELF, so the concealed back images that the
		// other three seats use for closed tiles are loaded here.
		int resourceID = getResourceID(TileID.CONCEALED, Orientation.NEXT_FAMILY, false);
		Bitmap bitmap = ((BitmapDrawable)p_Context.getResources().getDrawable(resourceID)).getBitmap();
		resultTable.put(resourceID, bitmap);
		resourceID = getResourceID(TileID.CONCEALED, Orientation.OPPOSITE_FAMILY, false);
		bitmap = ((BitmapDrawable)p_Context.getResources().getDrawable(resourceID)).getBitmap();
		resultTable.put(resourceID, bitmap);
		resourceID = getResourceID(TileID.CONCEALED, Orientation.LAST_FAMILY, false);
		bitmap = ((BitmapDrawable)p_Context.getResources().getDrawable(resourceID)).getBitmap();
		resultTable.put(resourceID, bitmap);
		
		return resultTable;
	}
	
	/**
	 * 取得某個牌編號的麻將圖片
	 * @param p_TileID : 牌編號
	 * @param p_Orientation : 牌方向
	 * @param p_IsOpened : 牌是打開還是閉起來
	 * @return 牌所對應的麻將圖片
	 */
	private Bitmap getMahjongBitmap(TileID p_TileID, Orientation p_Orientation, boolean p_IsOpened)
	{
		// Null when there is no cached image for the combination, including UNKNOWN tiles and
		// CONCEALED shown at SELF.
		int id = getResourceID(p_TileID, p_Orientation, p_IsOpened);
		Bitmap bitmap = null;
		
		if(m_MahjongBitmapTable.containsKey(id))
		{
			bitmap = m_MahjongBitmapTable.get(id);
		}
		
		return bitmap;
	}
	
	/**
	 * 取得某個牌編號所對應的圖片ResourceID
	 * @param p_TileID : 牌編號
	 * @param p_Orientation : 牌方向
	 * @param p_IsOpened : 牌是打開還是閉起來
	 * @return 牌所對應的圖片ResourceID
	 */
	private int getResourceID(TileID p_TileID, Orientation p_Orientation, boolean p_IsOpened)
	{
		String id = "";
		int result = 0;
		
		// Returns 0 (no image) for UNKNOWN, for CONCEALED shown at SELF, and for a flower tile
		// that is not opened. Otherwise the resource name is built from the tile value and the
		// seat value. Opened tiles get a face per seat, SELF's closed tiles use the large face,
		// and any other seat's closed tile maps to the concealed back whatever its real ID, so
		// those tiles are drawn face down.
		if(p_TileID != TileID.UNKNOWN && 
			!(p_TileID == TileID.CONCEALED && p_Orientation == Orientation.SELF) &&
			!(p_TileID.getTileType() == TileType.FLOWER && !p_IsOpened))
		{
			if(p_IsOpened)
			{
				id = "tile_opened_" + String.valueOf(p_TileID.getValue()) + 
					"_" + String.valueOf(p_Orientation.getValue());
			}
			else
			{
				if(p_Orientation == Orientation.SELF)
				{
					id = "tile_large_" + String.valueOf(p_TileID.getValue()) + 
						"_" + String.valueOf(p_Orientation.getValue());
				}
				else
				{
					id = "tile_" + String.valueOf(TileID.CONCEALED.getValue()) + 
						"_" + String.valueOf(p_Orientation.getValue());
				}
			}
		}
		
		if(id != "")
		{
			result = ResourcesRetriever.getImageResourceID(id);
		}
		
		return result;
	}
	
	/**
	 * 取得某一個副架的麻將牌高度
	 * @param p_Orientation : 要取得哪個副架
	 * @param p_IsOpenedGroup : 取得關閉或開啟狀態的資訊
	 * @return
	 */
	private int getTileHeight(Orientation p_Orientation, boolean p_IsOpenedGroup)
	{
		// Sizes come from one reference image: CHARACTER_1 for opened tiles and for SELF,
		// CONCEALED for the other seats' closed tiles. So every tile in the same state and seat is
		// taken to share one size. The reference image must be in the cache.
		int height = 0;
		
		switch(p_Orientation)
		{
		case SELF :
			{
				Bitmap bitmap = getMahjongBitmap(TileID.CHARACTER_1, Orientation.SELF, p_IsOpenedGroup);
				height = bitmap.getHeight();
			}
			break;
		case OPPOSITE_FAMILY :
			{
				Bitmap bitmap = 
					getMahjongBitmap(
							p_IsOpenedGroup ? TileID.CHARACTER_1 : TileID.CONCEALED, 
									Orientation.OPPOSITE_FAMILY, p_IsOpenedGroup);
				height = bitmap.getHeight();
			}
			break;
		case NEXT_FAMILY :
			{
				Bitmap bitmap = 
					getMahjongBitmap(
							p_IsOpenedGroup ? TileID.CHARACTER_1 : TileID.CONCEALED, 
									Orientation.NEXT_FAMILY, p_IsOpenedGroup);
				
				height = bitmap.getHeight();
			}
			break;
		case LAST_FAMILY :
			{
				Bitmap bitmap = 
					getMahjongBitmap(
							p_IsOpenedGroup ? TileID.CHARACTER_1 : TileID.CONCEALED, 
									Orientation.LAST_FAMILY, p_IsOpenedGroup);
				
				height = bitmap.getHeight();
			}
			break;
		}
		
		return height;
	}
	
	private int getDiceWidth()
	{
		// Dice size is taken from face 1 of the settled set, and the three dice rectangles use it.
		Bitmap bitmap = m_NormalDiceBitmapTable.get(1);
		
		return bitmap.getWidth();
	}
	
	private int getDiceHeight()
	{
		Bitmap bitmap = m_NormalDiceBitmapTable.get(1);
		
		return bitmap.getHeight();
	}
	
	/**
	 * 取得某一個副架的麻將牌寬度
	 * @param p_Orientation : 要取得哪個副架
	 * @param p_IsOpenedGroup : 取得關閉或開啟狀態的資訊
	 * @return
	 */
	private int getTileWidth(Orientation p_Orientation, boolean p_IsOpenedGroup)
	{
		// Picks the same reference image as getTileHeight.
		int width = 0;
		
		switch(p_Orientation)
		{
		case SELF :
			{
				Bitmap bitmap = 
					getMahjongBitmap(TileID.CHARACTER_1, Orientation.SELF, p_IsOpenedGroup);
				width = bitmap.getWidth();
			}
			break;
		case OPPOSITE_FAMILY :
			{
				Bitmap bitmap = 
					getMahjongBitmap(
						p_IsOpenedGroup ? TileID.CHARACTER_1 : TileID.CONCEALED, 
						Orientation.OPPOSITE_FAMILY, p_IsOpenedGroup);
				width = bitmap.getWidth();
			}
			break;
		case NEXT_FAMILY :
			{
				Bitmap bitmap = 
					getMahjongBitmap(
						p_IsOpenedGroup ? TileID.CHARACTER_1 : TileID.CONCEALED, 
						Orientation.NEXT_FAMILY, p_IsOpenedGroup);
				width = bitmap.getWidth();
			}
			break;
		case LAST_FAMILY :
			{
				Bitmap bitmap = getMahjongBitmap(
						p_IsOpenedGroup ? TileID.CHARACTER_1 : TileID.CONCEALED, 
						Orientation.LAST_FAMILY, p_IsOpenedGroup);
				width = bitmap.getWidth();
			}
			break;
		}
		
		return width;
	}
	
	/**
	 * 初始化所有的區域
	 * @param p_Canvas : 要畫的Canvas
	 */
	private void initializeRect(Canvas p_Canvas)
	{
		// Builds every area in an order that later steps depend on. First it sizes the hand,
		// flower and discard rectangles at the origin. Then it moves the hand rectangles into
		// place and derives their clear rectangles. Flower rectangles are placed next, from the
		// moved hands, then discard rectangles from the moved flowers, then the info box and dice.
		// The three tables are filled before any getter is called here, so those getters find
		// entries and do not call this method again.
		Rect rect = null;
		int[] offset = null;
		Orientation[] orientationList = {
				Orientation.SELF,
				Orientation.NEXT_FAMILY, 
				Orientation.OPPOSITE_FAMILY,
				Orientation.LAST_FAMILY
			};
		
		// The SELF hand is 17 closed tile widths plus SIDE_MARGIN wide and one closed tile high;
		// with 50-pixel tiles that is 860 wide. updateNewTile places the newly drawn tile at the
		// right end.
		m_HandRectLookupTable.put(Orientation.SELF, 
				new Rect(0, 0, 
						getTileWidth(Orientation.SELF, false) * 17 + SIDE_MARGIN, 
						getTileHeight(Orientation.SELF, false)));
		
		m_HandRectLookupTable.put(Orientation.OPPOSITE_FAMILY, 
				new Rect(0, 0, 
						getTileWidth(Orientation.OPPOSITE_FAMILY, false) * 17 + SIDE_MARGIN * 2, 
						getTileHeight(Orientation.OPPOSITE_FAMILY, false)));
		
		// Side hands are one opened tile wide and 16 overlap steps plus one tile tall, plus
		// SIDE_MARGIN at each end.
		m_HandRectLookupTable.put(Orientation.LAST_FAMILY, 
				new Rect(0, 0, 
						getTileWidth(Orientation.LAST_FAMILY, true), 
						m_HorizontalSmallTileNonOverlappingRearHeight * 16 + 
						getTileHeight(Orientation.LAST_FAMILY, true) + SIDE_MARGIN * 2));
		
		m_HandRectLookupTable.put(Orientation.NEXT_FAMILY, 
				new Rect(0, 0, 
						getTileWidth(Orientation.NEXT_FAMILY, true), 
						m_HorizontalSmallTileNonOverlappingRearHeight * 16 + 
						getTileHeight(Orientation.NEXT_FAMILY, true) + SIDE_MARGIN * 2));
		
		// Flower rows are eight opened tiles wide for SELF and OPPOSITE; the side columns are
		// seven overlap steps plus one tile tall.
		m_FlowerRectLookupTable.put(Orientation.SELF, 
				new Rect(0, 0, 
						getTileWidth(Orientation.SELF, true) * 8, 
						getTileHeight(Orientation.SELF, true)));
		
		m_FlowerRectLookupTable.put(Orientation.OPPOSITE_FAMILY, 
				new Rect(0, 0, 
						getTileWidth(Orientation.OPPOSITE_FAMILY, true) * 8, 
						getTileHeight(Orientation.OPPOSITE_FAMILY, true)));
		
		m_FlowerRectLookupTable.put(Orientation.LAST_FAMILY, 
				new Rect(0, 0, 
						getTileWidth(Orientation.LAST_FAMILY, true), 
						m_HorizontalSmallTileNonOverlappingRearHeight * 7 + 
						getTileHeight(Orientation.LAST_FAMILY, true)));
				
		m_FlowerRectLookupTable.put(Orientation.NEXT_FAMILY, 
				new Rect(0, 0,
						getTileWidth(Orientation.NEXT_FAMILY, true), 
						m_HorizontalSmallTileNonOverlappingRearHeight * 7 + 
						getTileHeight(Orientation.NEXT_FAMILY, true)));
		
		for(Orientation orientation : orientationList)
		{
			int tileWidth = getTileWidth(orientation, true);
			int tileHeight = getTileHeight(orientation, true); 
			int overlappingHeight = getOverlappingHeight(orientation, true);
			int width = 0;
			int height = 0;
			
			switch(orientation)
			{
			case SELF :
				// Discard blocks are 13 tiles along the seat's edge and two rows deep. SELF and
				// OPPOSITE are 13 tiles wide and two steps plus one tile tall; the side seats swap
				// the two dimensions.
				width = tileWidth * 13;
				height = overlappingHeight * 2 + tileHeight;
				break;
			case NEXT_FAMILY :
				width = tileWidth * 2;
				height = overlappingHeight * 13 + tileHeight;
				break;
			case OPPOSITE_FAMILY :
				width = tileWidth * 13;
				height = overlappingHeight * 2 + tileHeight;
				break;
			case LAST_FAMILY :
				width = tileWidth * 2;
				height = overlappingHeight * 13 + tileHeight;
				break;
			}
			
			m_DiscardRectLookupTable.put(orientation, new Rect(0, 0, width, height));
		}
		
		for(Orientation orientation : orientationList)
		{
			rect = getHandRect(orientation, p_Canvas);
			offset = getHandOffset(orientation, p_Canvas);
			// offset moves the Rect stored in the table itself, so the table now holds the
			// on-screen position.
			rect.offset(offset[0], offset[1]);
			
			// The clear rectangle is a copy, so widening it leaves the hand rectangle used for
			// layout and hit testing unchanged.
			Rect clearRect = new Rect(rect);
			if(orientation == Orientation.SELF)
			{
				// SELF's clear area reaches SELECTED_MAHJONG_OFFSET higher so a raised tile is
				// erased along with the hand; every seat's clear area reaches one pixel lower.
				clearRect.set(clearRect.left, clearRect.top - SELECTED_MAHJONG_OFFSET, 
						clearRect.right, clearRect.bottom + 1);
			}
			else
			{
				clearRect.set(clearRect.left, clearRect.top, 
						clearRect.right, clearRect.bottom + 1);
			}
			m_ClearRectLookupTable.put(orientation, clearRect);
		}

		for(Orientation orientation : orientationList)
		{
			// Must run after the hand loop, because getFlowerOffset reads the moved hand
			// rectangle.
			rect = getFlowerRect(orientation, p_Canvas);
			offset = getFlowerOffset(orientation, p_Canvas);
			rect.offset(offset[0], offset[1]);
		}
		
		for(Orientation orientation : orientationList)
		{
			// Must run after the flower loop, because getDiscardOffset reads the moved flower
			// rectangle.
			rect = getDiscardRect(orientation, p_Canvas);
			offset = getDiscardOffset(orientation, p_Canvas);
			rect.offset(offset[0], offset[1]);
		}
		
		// Centres the info box: a 1280x720 canvas and a 200x120 box give a box from (540, 300) to
		// (740, 420).
		m_TableInfoRect = 
			new RectF(
					(p_Canvas.getWidth() - m_TableInfoBoxWidth) / 2, 
					(p_Canvas.getHeight() - m_TableInfoBoxHeight) / 2,
					(p_Canvas.getWidth() + m_TableInfoBoxWidth) / 2,
					(p_Canvas.getHeight() + m_TableInfoBoxHeight) / 2
					);
		
		// Three dice side by side, centred as a group: for a 1280-wide canvas and 40-pixel dice,
		// the x values are 580, 620 and 660.
		int dice1X = (p_Canvas.getWidth() - getDiceWidth() * 3) / 2;
		int dice2X = dice1X + getDiceWidth();
		int dice3X = dice2X + getDiceWidth();
		int diceY = (p_Canvas.getHeight() - getDiceHeight()) / 2;
		m_DiceRectLookupTable.put(1, new Rect(dice1X, diceY, dice1X + getDiceWidth(), diceY + getDiceHeight()));
		m_DiceRectLookupTable.put(2, new Rect(dice2X, diceY, dice2X + getDiceWidth(), diceY + getDiceHeight()));
		m_DiceRectLookupTable.put(3, new Rect(dice3X, diceY, dice3X + getDiceWidth(), diceY + getDiceHeight()));
	}
	
	/**
	 * 重置手牌及弃牌的範圍
	 */
	public void reset()
	{
		// Empties every seat's hand, discard and flower lists but keeps the lists and all computed
		// layout, so the next round can be rebuilt through the update methods.
		Enumeration<Orientation> enumeration = m_HandTileTable.keys();
		Orientation orientation = null;
		while(enumeration.hasMoreElements()) 
		{
			orientation = enumeration.nextElement();
			m_HandTileTable.get(orientation).clear();
		}
		
		enumeration = m_DiscardTileTable.keys();
		while(enumeration.hasMoreElements()) 
		{
			orientation = enumeration.nextElement();
			m_DiscardTileTable.get(orientation).clear();
		}
		
		enumeration = m_FlowerTileTable.keys();
		while(enumeration.hasMoreElements()) 
		{
			orientation = enumeration.nextElement();
			m_FlowerTileTable.get(orientation).clear();
		}
	}
	
	/**
	 * 選取編號n的玩家手牌並提高位置
	 * @param p_TileIndex
	 */
	public void selectMyClosedTile(int p_TileIndex)
	{
		// Raises the tile by SELECTED_MAHJONG_OFFSET only if it is not already selected, so
		// repeated calls leave it one step up; indices at or past the end of the list are ignored.
		ArrayList<MahjongTile> tileList = m_HandTileTable.get(Orientation.SELF);
		
		if(tileList.size() > p_TileIndex)
		{
			MahjongTile tile = tileList.get(p_TileIndex);
		
			if(tile.isSelected() == false)
			{
				tile.setSelected(true);
				tile.offsetPosition(0, -SELECTED_MAHJONG_OFFSET);
			}
		}
	}
	
	/**
	 * 設定某一個方向的麻將牌是否可用
	 * @param p_Orientation : 要設定的方向
	 * @param p_IsEnabled : 設為開啟還是關閉
	 */
	public void setAllHandClosedTilesEnabled(Orientation p_Orientation, boolean p_IsEnabled)
	{
		// Only closed tiles change; opened tiles keep their state.
		ArrayList<MahjongTile> tileList = m_HandTileTable.get(p_Orientation);
		
		for(MahjongTile mahjongTile : tileList)
		{
			if(mahjongTile.isOpened() == false)
			{
				mahjongTile.setEnabled(p_IsEnabled);
			}
		}
	}
	
	/**
	 * 開啟或關閉編號n的玩家手牌
	 * @param p_Orientation
	 * @param p_TileID
	 * @param p_IsEnabled
	 */
	public void setHandClosedTileEnabled(Orientation p_Orientation, TileID p_TileID, boolean p_IsEnabled)
	{
		// Every closed tile with this ID changes, so duplicate copies of a tile are enabled or
		// disabled together.
		ArrayList<MahjongTile> tileList = m_HandTileTable.get(p_Orientation);
		
		for(MahjongTile mahjongTile : tileList)
		{
			if(mahjongTile.getTileID() == p_TileID && mahjongTile.isOpened() == false)
			{
				mahjongTile.setEnabled(p_IsEnabled);
			}
		}
	}
	
	/**
	 * 設定最後打出的某張弃牌是否已被取走
	 * @param p_Orientation
	 * @param p_TileID
	 * @param p_IsTaken
	 */
	public void setLastDiscardedTileTaken(Orientation p_Orientation, TileID p_TileID, boolean p_IsTaken)
	{
		// SELF and LAST append each new discard, so the newest is at the end and the search runs
		// backwards. NEXT and OPPOSITE insert at the front, so the search runs forwards. In both
		// cases the most recent discard with this ID is marked and the search stops there.
		ArrayList<MahjongTile> discardTileList = m_DiscardTileTable.get(p_Orientation);
		
		if(discardTileList != null)
		{
			int numberOfTiles = discardTileList.size();
			
			if(p_Orientation == Orientation.LAST_FAMILY || p_Orientation == Orientation.SELF)
			{
				for(int j=numberOfTiles - 1;j>=0;j--)
				{
					MahjongTile tile = discardTileList.get(j);
					if(tile.getTileID() == p_TileID)
					{
						tile.setTaken(p_IsTaken);
						break;
					}
				}
			}
			else
			{
				for(int j=0;j<numberOfTiles;j++)
				{
					MahjongTile tile = discardTileList.get(j);
					if(tile.getTileID() == p_TileID)
					{
						tile.setTaken(p_IsTaken);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 更新所有的弃牌資料
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void updateAllDiscardTiles(Canvas p_Canvas)
	{
		// Clear all discard tiles
		for(Orientation orientation : ALL_ORIENTATIONS)
		{
			ArrayList<MahjongTile> tileList = m_DiscardTileTable.get(orientation);
			tileList.clear();
		}
		
		// Discards are rebuilt by replaying the whole history in order, because each tile's
		// position depends on how many discards the seat already has.
		int numberOfHistory = TableManager.getInstance().getNumberOfHistory();
		for(int k=0;k<numberOfHistory;k++)
		{
			TableHistoryEntry entry = TableManager.getInstance().getHistoryFromIndex(k);
			updateDiscardTile(entry, p_Canvas);
		}
	}
	
	/**
	 * 更新手牌的關閉資料
	 * @param p_HandRect : 手牌的實際範圍
	 * @param p_Orientation : 要更新哪個方向的手牌
	 * @param p_Hand : 目標副架的手牌資料
	 * @param p_TileList : 要被更新的手牌資料
	 */
	private void updateClosedHand(Rect p_HandRect, Orientation p_Orientation, Hand p_Hand, 
			ArrayList<MahjongTile> p_TileList)
	{
		// Lays out closed tiles inside the hand rectangle, leaving room for the opened tiles and
		// the new tile that updateHand places around them. measuredRect is a moving cursor copied
		// from the hand rectangle, so the stored rectangle does not change. Invalid tile IDs get
		// no tile but still count in j.
		int closedTileWidth = getTileWidth(p_Orientation, false);
		int closedTileHeight = getTileHeight(p_Orientation, false);
		int openTileWidth = getTileWidth(p_Orientation, true);
		int overlappingHeight = getOverlappingHeight(p_Orientation, false);
		int numberOfClosedTiles = p_Hand.getNumberOfClosedTilesInHand();
		int numberOfOpenTileGroup = p_Hand.getNumberOfOpenedTileGroup();
		
		Rect measuredRect = new Rect(p_HandRect);
		for(int j=0; j<numberOfClosedTiles; j++)
		{
			TileID tileID = p_Hand.getClosedTile(j);
			
			if(tileID.isValid())
			{
				MahjongTile newTile = new MahjongTile(tileID, p_Orientation, false, false, false);
				p_TileList.add(newTile);
				
				switch(p_Orientation)
				{
				case SELF :
					if(j==0)
					{
						// Closed tiles start after the opened groups, three opened tile widths per
						// group: two groups of 30-pixel tiles start the first closed tile 180
						// pixels in. Each closed tile is bottom-aligned in the hand rectangle.
						measuredRect.offset(numberOfOpenTileGroup * 3 * openTileWidth, 0);
					}
					newTile.setBound(measuredRect.left, measuredRect.bottom - closedTileHeight, closedTileWidth, closedTileHeight);
					measuredRect.offset(closedTileWidth, 0);
					break;
				case NEXT_FAMILY :
					if(j==0)
					{
						// The first closed tile starts one closed tile height down, below the new
						// tile's spot at the top; each later tile steps down by the overlap.
						measuredRect.offset(0, closedTileHeight);
					}
					newTile.setBound(measuredRect.right - closedTileWidth, measuredRect.top, closedTileWidth, closedTileHeight);
					measuredRect.offset(0, overlappingHeight);
					break;
				case OPPOSITE_FAMILY :
					if(j==0)
					{
						// Skips one tile width at the left, where updateNewTile puts this seat's
						// new tile.
						measuredRect.offset(closedTileWidth, 0);
					}
					newTile.setBound(measuredRect.left, measuredRect.top, closedTileWidth, closedTileHeight);
					measuredRect.offset(closedTileWidth, 0);
					break;
				case LAST_FAMILY :
					if(j==0)
					{
						// Shifts the cursor down by the rectangle's bottom coordinate minus the
						// stack height and SELECTED_MAHJONG_OFFSET. For bottom 700, 16 tiles, a
						// 20-pixel step and 40-pixel tiles, the shift is 700 - (320 + 40 + 15) =
						// 325. Each tile then steps down by the overlap, and the last one by a
						// full tile height.
						measuredRect.offset(0, measuredRect.bottom - (overlappingHeight * numberOfClosedTiles + closedTileHeight + SELECTED_MAHJONG_OFFSET));
					}
					newTile.setBound(measuredRect.left, measuredRect.top, closedTileWidth, closedTileHeight);
					measuredRect.offset(0, j == numberOfClosedTiles - 1 ? closedTileHeight : overlappingHeight);
					break;
				}
			}
		}
	}
	
	/**
	 * 更新某一個弃牌資料
	 * @param p_Entry : 牌局紀錄(只處理弃牌動作)
	 * @param p_Canvas : 要畫的Canvas
	 */
	private void updateDiscardTile(TableHistoryEntry p_Entry, Canvas p_Canvas)
	{
		// Only DISCARD and LISTEN entries place a tile; other actions are ignored. The tile's slot
		// comes from the seat's discard count before the tile is added, and the result is shifted
		// by the discard block's position.
		if(p_Entry.getMahjongAction() == MahjongAction.DISCARD || p_Entry.getMahjongAction() == MahjongAction.LISTEN)
		{
			Orientation orientation = p_Entry.getOrientation();
			ArrayList<MahjongTile> discardTileList = m_DiscardTileTable.get(orientation);
			int tileWidth = getTileWidth(orientation, true);
			int tileHeight = getTileHeight(orientation, true);
			int overlappingHeight = getOverlappingHeight(orientation, true);
			Rect discardRect = getDiscardRect(orientation, p_Canvas);
			int numberOfDiscardsPerRow = getNumberOfDiscardPerRow(orientation, p_Canvas);
			int x = 0;
			int y = 0;
			
			switch(orientation)
			{
			case SELF :
				// SELF fills rows left to right, starting at the bottom row and growing upward.
				// With 13 per row, 30x40 tiles and an 80-pixel block, discard 0 goes to (0, 40)
				// and discard 14 to (30, 0).
				x = discardTileList.size() % numberOfDiscardsPerRow * tileWidth; 
				y = discardRect.height() - (discardTileList.size() / numberOfDiscardsPerRow + 1) * tileHeight;
				break;
			case NEXT_FAMILY :
				// NEXT fills columns from the block's right edge leftward; each column fills from
				// the bottom up in overlap steps.
				x = discardRect.width() - (discardTileList.size() / numberOfDiscardsPerRow + 1) * tileWidth;
				y = discardRect.height() - (discardTileList.size() % numberOfDiscardsPerRow * overlappingHeight + overlappingHeight) - (tileHeight - overlappingHeight);
				break;
			case OPPOSITE_FAMILY :
				// OPPOSITE fills rows from right to left, starting at the top row and growing
				// downward.
				x = discardRect.width() - (discardTileList.size() % numberOfDiscardsPerRow * tileWidth + tileWidth);
				y = discardTileList.size() / numberOfDiscardsPerRow * tileHeight;
				break;
			case LAST_FAMILY :
				// LAST fills columns left to right; each column fills from the top down in overlap
				// steps.
				x = discardTileList.size() / numberOfDiscardsPerRow * tileWidth;
				y = discardTileList.size() % numberOfDiscardsPerRow * overlappingHeight;
				break;
			}
			
			int[] offset = getDiscardOffset(orientation, p_Canvas);
			x += offset[0];
			y += offset[1];
			// The cast relies on every DISCARD and LISTEN history entry being a TableHistoryDiscardEntry.
			TableHistoryDiscardEntry discardEntry = (TableHistoryDiscardEntry)p_Entry;
			TileID tileID = discardEntry.getDiscardedTileID();
			MahjongTile discardedTile = new MahjongTile(tileID, orientation, true, false, false);
			discardedTile.setBound(x, y, tileWidth, tileHeight);
			
			// SELF and LAST append while NEXT and OPPOSITE insert at the front;
			// setLastDiscardedTileTaken relies on this order to find the newest discard.
			if(orientation == Orientation.LAST_FAMILY || orientation == Orientation.SELF)
			{
				discardTileList.add(discardedTile);
			}
			else
			{
				discardTileList.add(0, discardedTile);
			}
		}
	}
	
	/**
	 * 更新某個副架的花牌資料
	 * @param p_Orientation : 要更新哪個方向的手牌
	 * @param p_Hand : 目標副架的手牌資料
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void updateFlowerTiles(Orientation p_Orientation, Hand p_Hand, Canvas p_Canvas)
	{
		ArrayList<MahjongTile> tileList = m_FlowerTileTable.get(p_Orientation);
		updateFlowerTiles(p_Orientation, p_Hand, p_Canvas, tileList);
	}
	/**
	 * 更新某個副架的花牌資料
	 * @param p_Orientation : 要更新哪個方向的手牌
	 * @param p_Hand : 目標副架的手牌資料
	 * @param p_Canvas : 要畫的Canvas
	 */
	private void updateFlowerTiles(Orientation p_Orientation, Hand p_Hand, 
			Canvas p_Canvas, ArrayList<MahjongTile> p_TileList)
	{
		// Adds to the seat's flower list without clearing it; reset is what empties the list.
		int numberOfFlowerTiles = p_Hand.getNumberOfFlowerTiles();
		Rect measuredRect = getFlowerRect(p_Orientation, p_Canvas);
		// Copies the flower rectangle, so moving the cursor does not move the stored layout.
		Rect targetRect = new Rect(measuredRect);
		TileID tileID = TileID.UNKNOWN;
		MahjongTile flowerTile = null;
		int tileWidth = getTileWidth(p_Orientation, true);
		int tileHeight = getTileHeight(p_Orientation, true);
		int overlappingHeight = getOverlappingHeight(p_Orientation, true);
		
		for(int j=0;j<numberOfFlowerTiles;j++)
		{
			switch(p_Orientation)
			{
			case SELF :
				// SELF lays flowers left to right from the row's left edge.
				tileID = p_Hand.getFlowerTile(j);
				flowerTile = new MahjongTile(tileID, p_Orientation, true, false, false);
				p_TileList.add(flowerTile);
				flowerTile.setBound(targetRect.left, targetRect.top, tileWidth, tileHeight);
				targetRect.offset(tileWidth, 0);
				break;
			case NEXT_FAMILY :
				// NEXT takes flowers in reverse order. Each flower's y is the column bottom minus
				// its index times the overlap, so flower 0 ends lowest and is added last, drawing
				// on top.
				tileID = p_Hand.getFlowerTile(numberOfFlowerTiles - 1 - j);
				flowerTile = new MahjongTile(tileID, p_Orientation, true, false, false);
				p_TileList.add(flowerTile);
				flowerTile.setBound(targetRect.left, targetRect.bottom - tileHeight - (numberOfFlowerTiles - 1 - j) * overlappingHeight, tileWidth, tileHeight);
				break;
			case OPPOSITE_FAMILY :
				tileID = p_Hand.getFlowerTile(j);
				flowerTile = new MahjongTile(tileID, p_Orientation, true, false, false);
				p_TileList.add(flowerTile);
				// OPPOSITE fills the row from its right edge leftward, bottom-aligned.
				flowerTile.setBound(targetRect.right - (j + 1) * tileWidth, targetRect.bottom - tileHeight, tileWidth, tileHeight);
				break;
			case LAST_FAMILY :
				tileID = p_Hand.getFlowerTile(j);
				flowerTile = new MahjongTile(tileID, p_Orientation, true, false, false);
				p_TileList.add(flowerTile);
				// LAST stacks down from the column top, right-aligned, stepping by the overlap and
				// by a full tile after the last flower.
				flowerTile.setBound(targetRect.right - tileWidth, targetRect.top, tileWidth, tileHeight);
				targetRect.offset(0, j == numberOfFlowerTiles - 1 ? tileHeight : overlappingHeight);
				break;
			}
		}
	}
	
	/**
	 * 更新某個副架的手牌資料
	 * @param p_Orientation : 要更新哪個方向的手牌
	 * @param p_Hand : 目標副架的手牌資料
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void updateHand(Orientation p_Orientation, Hand p_Hand, Canvas p_Canvas)
	{
		ArrayList<MahjongTile> tileList = m_HandTileTable.get(p_Orientation);
		// The seat's list is rebuilt from scratch on every update.
		tileList.clear();
		updateHand(p_Orientation, p_Hand, p_Canvas, tileList);
	}

	/**
	 * 更新某個副架的手牌資料
	 * @param p_Orientation : 要更新哪個方向的手牌
	 * @param p_Hand : 目標副架的手牌資料
	 * @param p_Canvas : 要畫的Canvas
	 * @param p_TileList : 要被更新的手牌資料
	 */
	private void updateHand(Orientation p_Orientation, Hand p_Hand, 
			Canvas p_Canvas, ArrayList<MahjongTile> p_TileList)
	{
		Rect handRect = getHandRect(p_Orientation, p_Canvas);
		
		// Add order is draw order. NEXT and OPPOSITE put the new tile first, so their closed tiles
		// draw over it. LAST and SELF put it last, on top; for SELF this also makes it the highest
		// index findMyClosedTileIndex can return.
		if((p_Orientation == Orientation.NEXT_FAMILY || p_Orientation == Orientation.OPPOSITE_FAMILY) && 
			p_Hand.getNewTile().isValid())
		{
			updateNewTile(handRect, p_Orientation, p_Hand, p_TileList);
		}
		
		updateClosedHand(handRect, p_Orientation, p_Hand, p_TileList);
		updateOpenedHand(handRect, p_Orientation, p_Hand, p_TileList);
		
		if((p_Orientation == Orientation.LAST_FAMILY || p_Orientation == Orientation.SELF) && 
			p_Hand.getNewTile().isValid())
		{
			updateNewTile(handRect, p_Orientation, p_Hand, p_TileList);
		}
	}
	
	/**
	 * 更新最後打出的弃牌資料
	 * @param p_Canvas : 要畫的Canvas
	 */
	public void updateLastDiscardTile(Canvas p_Canvas)
	{
		TableHistoryDiscardEntry entry = TableManager.getInstance().getLastDiscardHistoryEntry();
		if(entry != null)
		{
			updateDiscardTile(entry, p_Canvas);
		}
	}
	
	/**
	 * 更新某個副架的新摸到的手牌資料
	 * @param p_HandRect : 手牌的實際範圍
	 * @param p_Orientation : 要更新哪個方向的手牌
	 * @param p_Hand : 目標副架的手牌資料
	 */
	private void updateNewTile(Rect p_HandRect, Orientation p_Orientation, Hand p_Hand, 
			ArrayList<MahjongTile> p_TileList)
	{
		// Places the newly drawn tile at a fixed end of the hand rectangle, using the closed tile
		// size: the right end for SELF and NEXT, the left end for OPPOSITE, and bottom-left for
		// LAST. The validity check repeats updateHand's, so an invalid new tile adds nothing.
		MahjongTile newTile = null;
		int tileWidth = getTileWidth(p_Orientation, false);
		int tileHeight = getTileHeight(p_Orientation, false);
		
		if(p_Hand.getNewTile().isValid())
		{
			newTile = new MahjongTile(p_Hand.getNewTile(), p_Orientation, false, false, false);
			p_TileList.add(newTile);
			
			switch(p_Orientation)
			{
			case SELF :
				newTile.setBound(p_HandRect.right - tileWidth, p_HandRect.top, tileWidth, tileHeight);
				break;
			case NEXT_FAMILY :
				newTile.setBound(p_HandRect.right - tileWidth, p_HandRect.top, tileWidth, tileHeight);
				break;
			case OPPOSITE_FAMILY :
				newTile.setBound(p_HandRect.left, p_HandRect.top, tileWidth, tileHeight);
				break;
			case LAST_FAMILY :
				newTile.setBound(p_HandRect.left, p_HandRect.bottom - tileHeight, tileWidth, tileHeight);
			break;
			}
		}
	}
	
	/**
	 * 更新手牌的開啟資料
	 * @param p_HandRect : 手牌的實際範圍
	 * @param p_Orientation : 要更新哪個方向的手牌
	 * @param p_Hand : 目標副架的手牌資料
	 */
	private void updateOpenedHand(Rect p_HandRect, Orientation p_Orientation, Hand p_Hand, 
			ArrayList<MahjongTile> p_TileList)
	{
		// Returns at once when there are no opened groups. Otherwise groups are visited last to
		// first, and within each group tiles k = 2 down to 0, so each displayable group list must
		// hold at least three entries.
		int numberOfOpenedGroup = p_Hand.getNumberOfOpenedTileGroup();
		
		if(numberOfOpenedGroup <= 0)
		{
			return;
		}
		
		int openedTileWidth = getTileWidth(p_Orientation, true);
		int openedTileHeight = getTileHeight(p_Orientation, true);
		int overlappingHeight = getOverlappingHeight(p_Orientation, true);
		ArrayList<TileID> tileIDList = null;
		TileID tileID = TileID.UNKNOWN;
		TileGroupFormationType formationType = null;
		Rect measuredRect = new Rect(p_HandRect);
		MahjongTile openedTile = null;
		// OPPOSITE's groups are right-aligned in the hand rectangle: with a 900-wide rectangle and
		// two groups of 30-pixel tiles, the cursor moves 900 - 180 = 720 to the right. NEXT's
		// groups move to the rectangle's lower end; SELF and LAST start at the top-left.
		if(Orientation.OPPOSITE_FAMILY.compareTo(p_Orientation) == 0)
		{
			measuredRect.offset(measuredRect.width() - (numberOfOpenedGroup * 3 * openedTileWidth), 0);
		}
		else if(Orientation.NEXT_FAMILY.compareTo(p_Orientation) == 0)
		{
			measuredRect.offset(0, measuredRect.height() - openedTileHeight - overlappingHeight * 2 - (numberOfOpenedGroup - 1) * 3 * overlappingHeight);
		}
		
		for(int j=numberOfOpenedGroup-1;j>=0;j--)
		{
			tileIDList = p_Hand.getDisplayableOpenedTileGroupList(j);
			formationType = p_Hand.getTileGroupFormationType(j);
			
			for(int k=2;k>=0;k--)
			{
				tileID = tileIDList.get(k);
				
				if(tileID.isValid())
				{
					// Covered kongs show concealed backs at the other seats, while SELF sees the
					// real faces.
					if(formationType == TileGroupFormationType.COVERED_KONG && 
							p_Orientation != Orientation.SELF)
					{
						tileID = TileID.CONCEALED;
					}
					
					openedTile = new MahjongTile(tileID, p_Orientation, true, false, false);
					p_TileList.add(openedTile);
					
					switch(p_Orientation)
					{
					case SELF :
						openedTile.setBound(measuredRect.left, measuredRect.bottom - openedTileHeight, 
								openedTileWidth, openedTileHeight);
						// A kong's fourth tile is an extra tile over the middle one, raised by 20
						// percent of the tile height, so 40-pixel tiles put it 8 pixels higher. It
						// is added after the base tile, so it draws on top.
						if(k==1 && formationType.isKong())
						{
							MahjongTile extraTile = new MahjongTile(tileID, p_Orientation, true, false, false);
							p_TileList.add(extraTile);
							extraTile.setBound(measuredRect.left, measuredRect.bottom - (int)(openedTileHeight * 1.2), 
									openedTileWidth, openedTileHeight);
						}
						measuredRect.offset(openedTileWidth, 0);
						break;
					case NEXT_FAMILY :
						openedTile.setBound(measuredRect.left, measuredRect.top, openedTileWidth, openedTileHeight);
						if(k==1 && formationType.isKong())
						{
							MahjongTile extraTile = new MahjongTile(tileID, p_Orientation, true, false, false);
							p_TileList.add(extraTile);
							extraTile.setBound(measuredRect.left, measuredRect.top - (int)(openedTileHeight * 0.2), 
									openedTileWidth, openedTileHeight);
						}
						// Side seats step down by the overlap rather than a full tile, so tiles in
						// a column overlap.
						measuredRect.offset(0, overlappingHeight);
						break;
					case OPPOSITE_FAMILY :
						openedTile.setBound(measuredRect.left, measuredRect.top, openedTileWidth, openedTileHeight);
						if(k==1 && formationType.isKong())
						{
							MahjongTile extraTile = new MahjongTile(tileID, p_Orientation, true, false, false);
							p_TileList.add(extraTile);
							extraTile.setBound(measuredRect.left, measuredRect.top - (int)(openedTileHeight * 0.2), 
									openedTileWidth, openedTileHeight);
						}
						measuredRect.offset(openedTileWidth, 0);
						break;
					case LAST_FAMILY :
						openedTile.setBound(measuredRect.left, measuredRect.top, openedTileWidth, openedTileHeight);
						if(k==1 && formationType.isKong())
						{
							MahjongTile extraTile = new MahjongTile(tileID, p_Orientation, true, false, false);
							p_TileList.add(extraTile);
							extraTile.setBound(measuredRect.left, measuredRect.top - (int)(openedTileHeight * 0.2), 
									openedTileWidth, openedTileHeight);
						}
						measuredRect.offset(0, overlappingHeight);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Creates the shared instance on the first call with the given context; later calls return
	 * that instance and ignore the argument.
	 */
	public static MahjongGraphicsManager getInstance(Context p_Context)
	{
		if(s_MahjongGraphicsManager == null)
		{
			s_MahjongGraphicsManager = new MahjongGraphicsManager(p_Context);
		}
		
		return s_MahjongGraphicsManager;
	}
}
