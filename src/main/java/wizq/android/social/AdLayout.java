/*
 * Wraps an AdView and a "more" button, both inflated from layout_cross_sell. show() starts the
 * AdView and, each time it reports a loaded ad, reveals both views, points the button at the
 * cross-sell activity and sizes the container for the ad type. stopAds() passes through to the
 * AdView that show() looked up, so show() must run first.
 */
package wizq.android.social;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * Wrapper layout of AdView for "more.." button.
 *
 */
public class AdLayout extends RelativeLayout {
	
	private AdView adView;

	public AdLayout(Context context) {
		super(context);
		prepareLayout(context);
	}

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepareLayout(context);
	}

	public AdLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prepareLayout(context);
	}
	
    /**
     * Inflating with this as the root attaches the layout's children to this view, which is how
     * show() later finds them by id.
     */
    private void prepareLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_cross_sell, this);
    }
    
    /**
     * Show a cross-sell ad.
     * It will use ImageButton to launch cross-sell page.
     * 
     * @param currentActivity - The current activity
     * @param adType - The type of the ad
     */
    public void show(final Activity currentActivity, final AdType adType)
    {
    	final ImageButton xsellPageButton = (ImageButton) findViewById(R.id.more_games_button);
    	adView = (AdView) findViewById(R.id.ad_view);
    	// onAdLoaded is called on every rotation step of the AdView, so this whole setup runs
    	// again about every five seconds.
    	adView.show(currentActivity, new OnAdLoadedListener() {
        	@Override
            public void onAdLoaded() {
        		Runnable runnable = new Runnable() {
					public void run() {
		        		xsellPageButton.setVisibility(View.VISIBLE);
		                adView.setVisibility(View.VISIBLE);
		                xsellPageButton.setOnClickListener(new View.OnClickListener() {
		    				@Override
		    				public void onClick(final View v) {
		    					WizQAPI.openCrossSellActivity(currentActivity);
		    				}
		    			});
		    			final RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad_parent_layout);
		        		// Sizes are raw pixels: 640x100 gets a 100x100 button and 320x50 a 50x50
		        		// one, each aligned to the ad's right edge. Any other ad type keeps the
		        		// sizes from the inflated layout.
		        		if (adType == AdType.AD_640x100) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									640, 100);
							layout.setLayoutParams(params);
							RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
									100, 100);
							buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ad_view);
							xsellPageButton.setLayoutParams(buttonParams);
		        		} else if (adType == AdType.AD_320x50) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									320, 50);
							layout.setLayoutParams(params);
							RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
									50, 50);
							buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ad_view);
							xsellPageButton.setLayoutParams(buttonParams);

		        		}
		        		xsellPageButton.setBackgroundResource(R.drawable.more);
					}
				};
				// View changes must run on the UI thread; when the callback already arrives on
				// that thread, runOnUiThread runs the runnable at once.
				currentActivity.runOnUiThread(runnable);
        	}
        });
    }
    
    /**
     * Stop running ads
     */
    public void stopAds()
    {
    	adView.stopAds();
    }
}
