package wizq.utils.tools;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperFunctionsTest {

	@Test
	public void aScreenshotWithoutAFolderIsSavedInTheStorageRoot() {
		HelperFunctions.takeScreenshot(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), null, "shot.png");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "shot.png").length() > 0);
	}
}
