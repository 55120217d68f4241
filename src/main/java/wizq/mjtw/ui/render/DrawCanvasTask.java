/*
 * Holds the state of one bitmap drawing job: a bitmap, a location, and an alpha with a matching
 * Paint. start attaches a bitmap and clears the finished flag; finish sets the flag, can recycle
 * the bitmap, and then drops it.
 */
package wizq.mjtw.ui.render;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class DrawCanvasTask {
	protected int m_LocationX = 0;
	protected int m_LocationY = 0;
	protected int m_Alpha = 0;
	protected Bitmap m_Bitmap = null;
	protected Paint m_Paint = null;
	protected boolean m_IsFinished = false;
	
	public Bitmap getBitmap() {
		return m_Bitmap;
	}
	public void setBitmap(Bitmap aBitmap) {
		m_Bitmap = aBitmap;
	}
	public void setLocation(int aX, int aY) {
		m_LocationX = aX;
		m_LocationY = aY;
	}
	public int getX() {
		return m_LocationX;
	}
	public int getY() {
		return m_LocationY;
	}
	/**
	 * Negative alpha becomes 0. At 255 the Paint is dropped, so getPaint returns null; otherwise
	 * one Paint is reused and given the alpha.
	 */
	public void setAlpha(int aAlpha) {
		if (aAlpha < 0)
			aAlpha = 0;
		m_Alpha = aAlpha;
		if (m_Alpha == 255) {
			m_Paint = null;
		} else {
			if (m_Paint == null)
				m_Paint = new Paint();
			m_Paint.setAlpha(m_Alpha);
		}
	}
	public int getAlpha() {
		return m_Alpha;
	}
	public Paint getPaint() {
		return m_Paint;
	}
	public boolean isFinished() {
		return m_IsFinished;
	}
	public void start(Bitmap aBMP) {
		m_IsFinished = false;
		setBitmap(aBMP);
	}
	public void finish(boolean aRecycleBitmap) {
		m_IsFinished = true;
		if (aRecycleBitmap) {
			if ((getBitmap() != null) && (!getBitmap().isRecycled()))
				getBitmap().recycle();
		}
		setBitmap(null);
	}
}
