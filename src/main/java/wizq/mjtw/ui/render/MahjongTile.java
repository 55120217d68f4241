/*
 * Holds the display state of one mahjong tile: its identity, orientation, flags for opened,
 * selected, enabled and taken, and a screen rectangle. Position lives in a single Rect that
 * setBound fills from left, top, width and height and offsetPosition moves; the position getters
 * read back from it.
 */
package wizq.mjtw.ui.render;

import android.graphics.Rect;

import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.datamodel.Enums.TileID;

public class MahjongTile {
	private TileID m_TileID = TileID.UNKNOWN;
	private Orientation m_Orientation = Orientation.UNKNOWN;
	private boolean m_IsOpened = false;
	private boolean m_IsSelected = false;
	/**
	 * The constructor does not set this, so every new tile starts enabled.
	 */
	private boolean m_IsEnabled = true;
	private boolean m_IsTaken = false;
	/**
	 * Starts as a 1 by 1 rectangle at the origin; getBound returns this same object, so edits
	 * through it move the tile.
	 */
	private Rect m_Bound;

	public MahjongTile(TileID aTileID,
			           Orientation aOrientation,
			           boolean aIsOpened,
			           boolean aIsSelected,
			           boolean aIsTaken) {
		m_TileID = aTileID;
		m_Bound = new Rect(0, 0, 1, 1);
		m_IsOpened = aIsOpened;
		m_Orientation = aOrientation;
		m_IsSelected = aIsSelected;
		m_IsTaken = aIsTaken;
	}
	
	public boolean isTaken() {
		return m_IsTaken;
	}
	public void setTaken(boolean aIsTaken) {
		m_IsTaken = aIsTaken;
	}
	public boolean isEnabled() {
		return m_IsEnabled;
	}
	public void setEnabled(boolean aIsEnabled) {
		m_IsEnabled = aIsEnabled;
	}
	
	public TileID getTileID() {
		return m_TileID;
	}
	public void setTileID(TileID value) {
		m_TileID = value;
	}
	
	public Orientation getOrientation() {
		return m_Orientation;
	}
	public void setOrientation(Orientation value) {
		m_Orientation = value;
	}
	
	public boolean isSelected() {
		return m_IsSelected;
	}
	public void setSelected(boolean value) {
		m_IsSelected = value;
	}
	
	public boolean isOpened() {
		return m_IsOpened;
	}
	public void setOpened(boolean value) {
		m_IsOpened = value;
	}
	
	public Rect getBound() {
		return m_Bound;
	}
	
	/**
	 * Converts size to edges: left 10, top 20, width 30 and height 40 give right 40 and bottom 60.
	 */
	public void setBound(int left, int top, int width, int height) {
		m_Bound.set(left, top, left + width, top + height);
	}
	
	public void offsetPosition(int deltaX, int deltaY) {
		m_Bound.offset(deltaX, deltaY);
	}
	
	public int getLeft() {
		return m_Bound.left;
	}
	
	public int getTop() {
		return m_Bound.top;
	}
	
	public int getWidth() {
		return m_Bound.width();
	}
	
	public int getHeight() {
		return m_Bound.height();
	}
}
