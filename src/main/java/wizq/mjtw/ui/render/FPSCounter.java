/*
 * Draws a frames-per-second figure each time update is called, counting the calls and publishing
 * the count once more than a second has passed.
 */
package wizq.mjtw.ui.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

public class FPSCounter {

	private long m_StartTime = -1;
	private int m_Fps;
	private int m_Counter;
	private final Paint m_Paint;

	public FPSCounter() {
		m_Paint = new Paint();
		m_Paint.setColor(Color.WHITE);
		m_Paint.setAntiAlias(true);
	}

	public void update(Canvas aCanvas) {
		if (m_StartTime == -1) {
			m_StartTime = SystemClock.elapsedRealtime();
			m_Counter = 0;
		}
		final long now = SystemClock.elapsedRealtime();
		final long delay = now - m_StartTime;

		// Shows the last published count, so the first second reads 0 fps; the text sits at x 250
		// with its baseline at y 20.
		aCanvas.drawText(m_Fps + " fps", 250, 20, m_Paint);

		// Once a second has passed, publish the frame count and start over
		if (delay > 1000) {
			m_StartTime = now;
			m_Fps = m_Counter;
			m_Counter = 0;
		}
		m_Counter++;
	}
}
