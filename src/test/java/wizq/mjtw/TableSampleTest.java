/*
 * Checks the sample table screen and the listen mark at an 800 by 480 landscape mdpi
 * configuration. The first test makes sure the activity is declared, draws its surface view once
 * into a bitmap, then counts per seat the tiles that drawn(...) reports. The second test records
 * the matrix of every bitmap draw to compare where the listen mark is drawn with where it is
 * cleared.
 */
package wizq.mjtw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static wizq.mjtw.TableTests.drawn;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import wizq.mjtw.activity.TableTestActivity;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.ui.render.MahjongGraphicsManager;
import wizq.mjtw.ui.render.MahjongSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TableSampleTest {
	@Before
	public void setUp() throws Exception {
		Host.resetProcess();
		Host.bindMarket();
	}

	@Test
	public void theSampleTableIsDeclaredAndDrawn() throws Exception {
		// getActivityInfo throws NameNotFoundException when the activity is not declared in the
		// manifest, so the test fails here before any screen is built.
		RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), TableTestActivity.class), 0);
		ActivityController<TableTestActivity> l_Screen = Robolectric.buildActivity(TableTestActivity.class).setup();
		MahjongSurfaceView l_View = l_Screen.get().findViewById(R.id.mahjongSurfaceView);
		// One draw into a bitmap the size of the configured screen records the tiles that the
		// counts below read.
		l_View.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		for (Orientation o : new Orientation[] { Orientation.SELF, Orientation.NEXT_FAMILY, Orientation.OPPOSITE_FAMILY, Orientation.LAST_FAMILY }) {
			assertEquals(25, drawn("Discard", o).size());
			assertEquals(8, drawn("Flower", o).size());
		}
		// Eighteen tiles in the player's own hand area.
		assertEquals(13 + 1 + 4, drawn("Hand", Orientation.SELF).size());
		l_Screen.pause().stop().destroy();
	}

	@Test
	public void aListenMarkIsClearedWhereItWasDrawn() {
		List<float[]> l_Placed = new ArrayList<>();
		// Only the Matrix overload of drawBitmap is overridden: it stores the nine matrix values
		// instead of drawing, so the placement of each mark can be compared.
		Canvas l_Canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				float[] l_Values = new float[9];
				matrix.getValues(l_Values);
				l_Placed.add(l_Values);
			}
		};
		MahjongGraphicsManager l_Manager = MahjongGraphicsManager.getInstance(RuntimeEnvironment.getApplication());
		Bitmap l_Listen = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.listen);
		for (Orientation o : new Orientation[] { Orientation.SELF, Orientation.NEXT_FAMILY, Orientation.OPPOSITE_FAMILY, Orientation.LAST_FAMILY }) {
			// Cleared per seat, so entry 0 is the mark's draw and entry 1 its clearing.
			l_Placed.clear();
			l_Manager.drawListen(o, l_Canvas);
			l_Manager.clearListen(o, l_Listen, l_Canvas);
			// All nine values must match exactly (delta 0); the seat's name is the failure
			// message.
			assertArrayEquals(o.toString(), l_Placed.get(0), l_Placed.get(1), 0f);
		}
	}
}
