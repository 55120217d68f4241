/*
 * Walks the app from a fresh process to the lobby against the local game server, one screen or
 * dialog per pass of a loop. Each pass waits for either a newly started activity or a new dialog
 * that is showing. An activity is taken over through Host.handOver; the account form is filled and
 * submitted, the login summary is closed, and any other dialog ends the walk. show() prints and
 * draws each screen reached, numbering them through m_Screens.
 */
package wizq.mjtw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.game.GameServer;
import wizq.mjtw.activity.LobbyActivity;
import wizq.mjtw.ui.view.InitializeAccountDialog;
import wizq.mjtw.ui.view.LoginSummaryDialog;

/**
 * The start (README, "Start"): the stand-in game server, then the app launched from its launcher entry on a new
 * device, following the app's own screens up to the lobby. Each screen reached is printed with the texts it
 * shows and drawn to target/start/n-screen.png. The account form gets the name of -Dstart.name (default
 * "Player"), typed as a user would. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStart {

	/**
	 * Numbers both the PNG file and the printed line; the first screen shown gets 1.
	 */
	private int m_Screens;

	@Test
	public void start() throws Exception {
		Host.resetProcess();
		String screenName = System.getProperty("start.screen");
		if (screenName != null) {
			// -Dstart.screen=TableTestActivity opens that declared screen alone, as an explicit intent would.
			Host.bindMarket();
			Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "wizq.mjtw.activity." + screenName);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(activityClass(intent), intent).setup();
			// One second of looper time on the real clock lets the screen's posted work run before
			// it is drawn.
			Host.idleFor(1000);
			show(screen.get(), null);
			screen.pause().stop().destroy();
			return;
		}
		// The server and the binding both come before the first setup runs the main looper, as
		// bindMarket requires.
		GameServer server = Host.startGameServer();
		Host.bindMarket();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("wizq.mjtw");
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(activityClass(launch), launch).setup();
		show(screen.get(), null);
		// The last dialog already answered; while it is null, any showing dialog counts as new.
		Dialog done = null;
		while (!(screen.get() instanceof LobbyActivity)) {
			Activity activity = screen.get();
			Dialog handled = done;
			// ShadowDialog keeps returning the last dialog shown, so without comparing it with the
			// one already handled, the loop would answer the same dialog again.
			if (!Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
					|| ShadowDialog.getLatestDialog() != handled && ShadowDialog.getLatestDialog().isShowing(), 30000)) {
				throw new AssertionError("the start waits in vain at " + activity.getClass().getSimpleName());
			}
			// When both a new activity and a dialog have appeared, the activity is handled first.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null) {
				// handOver destroys the current screen only if it is finishing; a screen that
				// stays open is left behind the new one.
				screen = Host.handOver(screen, activityClass(next));
				if (screen.get() instanceof LobbyActivity) {
					LobbyActivity lobby = (LobbyActivity) screen.get();
					// Waits up to five seconds for both lobby texts to arrive; on timeout the
					// lobby is drawn as it stands.
					Host.idleUntil(() -> text(lobby, R.id.lobbyHeadcountTextView).length() > 0 && text(lobby, R.id.systemMessageTextView).length() > 0, 5000);
				}
				show(screen.get(), null);
				continue;
			}
			// Remembered before it is answered, so the next pass waits for a different dialog.
			done = ShadowDialog.getLatestDialog();
			show(activity, done);
			if (done instanceof InitializeAccountDialog) {
				((EditText) done.findViewById(R.id.playerNameTextEdit)).setText(System.getProperty("start.name", "Player"));
				done.findViewById(R.id.submitAccountButton).performClick();
			} else if (done instanceof LoginSummaryDialog) {
				done.findViewById(R.id.closeLoginSummaryButton).performClick();
			} else {
				System.out.println("The start stops at this dialog.");
				// The screen is still closed, the process reset and the server stopped below.
				break;
			}
		}
		// The screen's lifecycle ends first, then resetProcess stops the connection manager, and
		// only then is the server it used stopped.
		screen.pause().stop().destroy();
		Host.resetProcess();
		server.stop();
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Prints the screen (and the dialog over it) with the texts it shows, and draws it to a PNG. */
	private void show(Activity activity, Dialog dialog) throws Exception {
		// Runs the pending main-looper work first, so that layout and posted updates appear in the
		// drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		View surface = decor.findViewById(R.id.mahjongSurfaceView);
		if (surface != null) {
			// A SurfaceView leaves its own pixels out of its window's drawing; the table draws into the canvas given.
			surface.draw(canvas);
		}
		String name = activity.getClass().getSimpleName();
		List<String> texts = new ArrayList<>();
		collect(decor, texts);
		List<String> dialogTexts = new ArrayList<>();
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			// Dims the screen under the dialog: a dimAmount of 0.6 gives black at alpha 153.
			if ((attributes.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (255 * attributes.dimAmount), 0, 0, 0));
			}
			// Centers the dialog: a 400-pixel-wide dialog on an 800-pixel-wide bitmap is shifted
			// 200 pixels to the right.
			canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			name = dialog.getClass().getSimpleName();
			collect(window, dialogTexts);
		}
		// The prefix increment makes the first file 1-<name>.png.
		File file = new File("target/start", ++m_Screens + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[" + m_Screens + "] " + activity.getClass().getSimpleName() + "  " + file);
		System.out.println("    " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
		if (dialog != null) {
			System.out.println("    dialog " + name + ": " + String.join(" | ", dialogTexts));
		}
	}

	/** The texts of the visible views: text views and buttons, "[hint]" for an empty field, "[word]" for an image button. */
	private static void collect(View view, List<String> texts) {
		// isShown also checks the ancestors, so a view under a hidden parent is skipped with all
		// its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty field with a hint shows as "[hint]"; an empty field without a hint gives
			// empty text, which is dropped below.
			String text = textView.getText().length() > 0 || textView.getHint() == null ? textView.getText().toString() : "[" + textView.getHint() + "]";
			if (view instanceof CompoundButton) {
				text = (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + text;
			}
			if (!text.isEmpty()) {
				// Tabs become spaces and the ends are trimmed, so each entry stays tidy in the " |
				// "-joined line.
				texts.add(text.replace('\t', ' ').trim());
			}
		} else if (view instanceof ProgressBar) {
			// For example, "progress 40/100".
			texts.add("progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
		} else if (view instanceof ImageButton && view.getContentDescription() != null) {
			texts.add("[" + view.getContentDescription() + "]");
		} else if (view instanceof ViewGroup) {
			// Only plain groups are descended into; a view that matched an earlier branch is never
			// searched for children.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
