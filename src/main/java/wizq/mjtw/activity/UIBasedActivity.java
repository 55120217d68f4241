/*
 * A base for game screens. It listens on the EventHub for the purchase-start event and routes
 * every event to handleGameConnectionTask for connection events, or to handleGameEventTask for the
 * rest. Resuming acquires the application's wake lock and pausing releases it. m_IsActive starts
 * true. A subclass clears it with setActivity(false) before handing control elsewhere, so the
 * pause-time cleanUp leaves the ConnectionManager running. The class also offers a Handler for
 * delayed runnables, an exit confirmation dialog, and animated showing and hiding of views.
 */
package wizq.mjtw.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import wizq.android.social.WizQAPIActivity;
import wizq.mjtw.R;
import wizq.mjtw.application.MainApplication;
import wizq.mjtw.com.ConnectionManager;
import wizq.mjtw.event.BillingEvent;
import wizq.mjtw.event.Enums;
import wizq.mjtw.event.GameEvent;
import wizq.utils.event.Event;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;
import wizq.utils.gameConnection.event.GameConnectionEvent;
import wizq.utils.tools.HelperFunctions;

public class UIBasedActivity extends WizQAPIActivity implements IEventListener
{
	private boolean m_IsActive = true;
	private Handler m_Handler = new Handler();

	@Override
	public void configureEventListener()
	{
		// Only the purchase-start key is registered here. deconfigureEventListener removes this
		// listener for every key at once.
		EventHub.getInstance().addEventListener(Enums.EventKey.REQUEST_PURCHASE_RESPONSE_REQUEST_START_MARKET, this);
	}

	@Override
	public void deconfigureEventListener()
	{
		EventHub.getInstance().removeAllEventListeners(this);
	}

	@Override
	public final void handleTask(Event event)
	{
		// Any event that is not a GameConnectionEvent is cast unchecked, so it must be a
		// GameEvent.
		if (event instanceof GameConnectionEvent)
		{
			this.handleGameConnectionTask((GameConnectionEvent) event);
		}
		else
		{
			this.handleGameEventTask((GameEvent) event);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause()
	{
		// Every pause releases the wake lock, stops the connection if this screen is still active,
		// then finishes it, so a screen is never resumed.
		super.onPause();

		((MainApplication) getApplication()).getDeviceWakeLock().release();
		this.cleanUp();
		this.finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		((MainApplication) getApplication()).getDeviceWakeLock().acquire();
	}

	/**
	 * Stops the shared connection only while this screen still counts as active.
	 */
	protected void cleanUp()
	{
		if (m_IsActive)
		{
			ConnectionManager.getInstance().stop();
		}
	}

	/**
	 * An empty hook that subclasses override to react to connection events.
	 */
	protected void handleGameConnectionTask(GameConnectionEvent event)
	{

	}

	protected void handleGameEventTask(GameEvent event)
	{
		switch (event.getKey())
		{
			case REQUEST_PURCHASE_RESPONSE_REQUEST_START_MARKET:
				BillingEvent billingEvent = (BillingEvent) event;
				try
				{
					// Any failure, including a null pending intent, is logged and dropped. The
					// checkout covers this screen, which hands the connection over as on any other
					// screen change.
					setActivity(false);
					// The billing flow is started with an empty fill-in intent and zero flag masks
					// and values.
					startIntentSender(billingEvent.getPendingIntent().getIntentSender(), new Intent(), 0, 0, 0);
				}
				catch (Exception e)
				{
					HelperFunctions.logException(e);
				}

				break;
		}
	}

	protected boolean isActive()
	{
		return m_IsActive;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Uses this class's own Handler, so removeRunnable can cancel only runnables posted through
	 * this method.
	 */
	protected final void postRunnable(Runnable runnable, long delay)
	{
		m_Handler.postDelayed(runnable, delay);
	}

	protected final void removeRunnable(Runnable runnable)
	{
		m_Handler.removeCallbacks(runnable);
	}

	protected void setActivity(boolean isActive)
	{
		this.m_IsActive = isActive;
	}

	protected void showExitDialog()
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.warning);
		alertBuilder.setMessage(R.string.exit);
		alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Only "yes" finishes the screen; "no" just dismisses the dialog.
				finish();
			}
		});
		alertBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertBuilder.show();
	}

	protected void toggleView(Context context, int viewID, int animationID, boolean isShown)
	{
		// Visibility changes at once; the animation only plays over the new state.
		View view = this.findViewById(viewID);
		int visibility = isShown ? View.VISIBLE : View.INVISIBLE;

		view.setVisibility(visibility);

		// Resets a running animation so it doesn't keep its progress while the new one replaces
		// it.
		Animation oldAnimation = view.getAnimation();
		if (oldAnimation != null)
		{
			oldAnimation.reset();
		}

		Animation animation = AnimationUtils.loadAnimation(context, animationID);
		view.setAnimation(animation);
		animation.startNow();
		view.invalidate();
	}

	protected void toggleViewVisibility(int viewID, int animationID, boolean isShown)
	{
		View view = this.findViewById(viewID);
		// Acts only on a real change: it hides a VISIBLE view and shows an INVISIBLE one. A GONE
		// view is never shown by this method.
		if ((!isShown && view.getVisibility() == View.VISIBLE) || (isShown && view.getVisibility() == View.INVISIBLE))
		{
			ToggleViewVisibilityRunnable runnable = new ToggleViewVisibilityRunnable(this, viewID, animationID, isShown);
			this.runOnUiThread(runnable);
		}
	}

	/**
	 * Captures the toggle arguments so toggleView can run later on the UI thread.
	 */
	private final class ToggleViewVisibilityRunnable implements Runnable
	{
		private int m_AnimationID = 0;
		private Context m_Context = null;
		private boolean m_IsShown = false;
		private int m_ViewID = 0;

		public ToggleViewVisibilityRunnable(Context context, int viewID, int animationID, boolean isShown)
		{
			this.m_IsShown = isShown;
			this.m_ViewID = viewID;
			this.m_AnimationID = animationID;
			this.m_Context = context;
		}

		@Override
		public void run()
		{
			UIBasedActivity.this.toggleView(this.m_Context, this.m_ViewID, this.m_AnimationID, this.m_IsShown);
		}
	}
}
