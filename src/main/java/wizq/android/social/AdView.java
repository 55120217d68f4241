/*
 * Shows rotating banner ads in an image button. show() fetches the ad list and images once on a
 * background task, then a UI-thread runnable displays one scaled bitmap, wires its click to a
 * tracking request plus opening the ad's link, and reposts itself every five seconds. The handler,
 * the current runnable and the rotation index are static, so every AdView shares them; once a
 * newer runnable is installed, an older one removes itself the next time it runs.
 */
package wizq.android.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AdView control to placeholder in your main layout xml file, also support programmatically by calling show API.
 *
 */
public class AdView extends ImageButton {
	protected static final int IO_BUFFER_SIZE = 0;
	private String m_JSONResult;
	/**
	 * Each ad adds one entry to the bitmap, destination and tracking lists in the same loop, so
	 * one index picks the same ad in all three. The lists are kept and reused by later show()
	 * calls.
	 */
	private ArrayList<Bitmap> m_BitmapArray;
	private ArrayList<String> m_destinationURLArray;
	private ArrayList<String> m_trackingURLArray;
	
	private static Handler s_Handler;
	private static Runnable m_Runnable;
	/**
	 * Index of the next bitmap to show; it wraps modulo the bitmap count, e.g. with three ads it
	 * goes from 2 to 0.
	 */
	private static int m_CurrentIndex = 0;
	
	private int m_Width;
	private int m_Height;
	private static final long ONE_SECOND = 1000;
	private static final long FIVE_SECONDS = 5000;
	private Activity m_CurrentActivity = null;
	private int m_ScreenWidth;
	private int m_ScreenHeight;
	private int m_ScreenDensity;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
	}
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
	}
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * new Handler() binds to the calling thread's looper, so call this from a thread that has one,
	 * such as the UI thread. The listener is called on every rotation step, not just once.
	 */
	public void show(final Activity currentActivity, final OnAdLoadedListener onAdLoadedListener) {
		if (s_Handler != null) {
			s_Handler.removeCallbacks( m_Runnable);
		}
		s_Handler = new Handler();
		
		if (m_BitmapArray == null) {
			m_BitmapArray = new ArrayList<Bitmap>();
			m_destinationURLArray = new ArrayList<String>();
			m_trackingURLArray = new ArrayList<String>();
		}

		s_Handler.removeCallbacks(m_Runnable);
		// On a repeat call m_Runnable still holds the previous rotation, so that rotation resumes
		// after one second until the background task installs a new runnable.
		s_Handler.postDelayed(m_Runnable, ONE_SECOND);
		
		Display display = currentActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Screen size in pixels, used below to scale the banner and sent with a click's tracking.
		m_Width = size.x;
		m_Height = size.y;
		m_ScreenWidth = m_Width;
		m_ScreenHeight = m_Height;
		// densityDpi, e.g. 320 on an xhdpi screen, is the value sent as screen_density.
		m_ScreenDensity = currentActivity.getResources().getDisplayMetrics().densityDpi;
		
		m_CurrentActivity = currentActivity;
		
		AsyncTask<Void, Void, Void> getAdTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				
				try {
					// The list is requested, always as AD_640x100, only while no bitmaps are
					// cached; otherwise the JSON kept from the earlier call is parsed again.
					if (m_BitmapArray.size() == 0) {
						m_JSONResult = WizQAPI.getAd(AdType.AD_640x100);
					}
					if(m_JSONResult == null)
					{
			 			Log.d("WIZQAPI", "Web server is not accessible.");
					}
					else
					{
						Log.v("WIZQAPI", "Ad response: " + m_JSONResult);
						JSONObject json = new JSONObject(m_JSONResult);
						// Only returnCode 200 with a non-null returnValue array is used; anything
						// else shows nothing and starts no rotation.
						if(json.getInt("returnCode") == 200 && json.has("returnValue") && !json.isNull("returnValue"))
						{
							JSONArray result = json.getJSONArray("returnValue");
							
							int numberOfAds = result.length();
							if (numberOfAds > 0) {
								if (m_BitmapArray.size() == 0) {
									// Every entry needs srcImgURL, tarURL and trackURL; a missing
									// key throws JSONException, which the catch below turns into a
									// printed trace, and the task ends.
									for (int i = 0 ; i < numberOfAds ; i++) {
										JSONObject adJSONObject = result.getJSONObject(i);
										String imageURL = adJSONObject.getString("srcImgURL");
										InputStream imageStream = new URL(imageURL).openConnection().getInputStream();
										Bitmap bm = BitmapFactory.decodeStream(imageStream);
										imageStream.close();

										URL aURL = new URL(imageURL);
										URLConnection conn = aURL.openConnection();
										conn.connect();
										InputStream is = conn.getInputStream();
										BufferedInputStream bis = new BufferedInputStream(is);
										bis.close();
										is.close();
										
										m_BitmapArray.add(bm);
										m_destinationURLArray.add(adJSONObject.getString("tarURL"));
										m_trackingURLArray.add(adJSONObject.getString("trackURL"));
									}
								}
			        			
			        			int randomIndex = Double.valueOf(Math.random() * numberOfAds).intValue(); 
			        			
								JSONObject adJSONObject = result.getJSONObject(randomIndex);
								String imageURL = adJSONObject.getString("srcImgURL");
								Log.v("AdView", imageURL);
								URL aURL = new URL(imageURL);
								URLConnection conn = aURL.openConnection();
								conn.connect();

								// Rotation starts at a random ad, e.g. Math.random() of 0.7 with 3
								// bitmaps gives index 2.
								m_CurrentIndex = Double.valueOf(Math.random() * m_BitmapArray.size()).intValue();
								
								m_Runnable = new Runnable() {
									@Override
									public void run() {
										// s_Handler is null once stopAds() has run, e.g. while the ads were
										// still downloading: the rotation then stays stopped.
										if (AdView.this == null || s_Handler == null) {
											return;
										}
										
										if (this != m_Runnable) {
									        // Not the last Runnable that was started, stop this one!
									        s_Handler.removeCallbacks( this );
									        return;
									    }
										else {
											Bitmap resizedBitmap;
											// The banner keeps a 32:5 ratio, like 640x100. In
											// portrait it spans the width, e.g. 720 wide gives
											// 720x112. In landscape its height is 15% of the
											// screen height, e.g. 720 high gives 691x108.
											if (m_Width < m_Height) {
												resizedBitmap = Bitmap.createScaledBitmap(m_BitmapArray.get(m_CurrentIndex), m_Width, m_Width * 5 / 32, true);
											} else {
												resizedBitmap = Bitmap.createScaledBitmap(m_BitmapArray.get(m_CurrentIndex), (int)(m_Height * 0.15 * 32 / 5), (int)(m_Height * 0.15), true);
											}
											setImageBitmap(resizedBitmap);
											setScaleType(ScaleType.CENTER_INSIDE);
											setAdjustViewBounds(true);
											
											onAdLoadedListener.onAdLoaded();

											// Index of the ad now on screen, before it is advanced below
											final int shownIndex = m_CurrentIndex;

											AdView.this.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													String destinationURL = m_destinationURLArray.get(shownIndex);
										            Log.d("WIZQAPI", "Heading to " + destinationURL);

													if(URLUtil.isValidUrl(destinationURL) || destinationURL.startsWith("market"))
													{
														// Network work runs off the UI thread. The OS level
														// and screen metrics are appended with "&", so the
														// trackURL must already carry a query string.
														AsyncTask<String, String, String> trackingRequestTask = new AsyncTask<String, String, String>()
														{								
															@Override
															protected String doInBackground(String... params) {
																HttpClient httpclient = new DefaultHttpClient();
																try {  
															        Log.d("Brand", android.os.Build.BRAND);  
															        Log.d("Display", android.os.Build.DISPLAY);  
															        Log.d("Manufacturer", android.os.Build.MANUFACTURER);  
															        Log.d("Product", android.os.Build.PRODUCT);  
															        Log.d("User", android.os.Build.USER);  
															        Log.d("Device", android.os.Build.DEVICE);  
															        Log.d("Id", android.os.Build.ID);  
															  
															        String fullURL = m_trackingURLArray.get(shownIndex) + "&os_version=" + String.valueOf(android.os.Build.VERSION.SDK_INT)
															        		+ "&screen_width=" + String.valueOf(m_ScreenWidth) + "&screen_height=" + String.valueOf(m_ScreenHeight) + "&screen_density=" + String.valueOf(m_ScreenDensity);  
																	HttpGet httpGet = new HttpGet(fullURL);
																    httpclient.execute(httpGet);
																} catch (ClientProtocolException e) {
																    e.printStackTrace();
																} catch (IOException e) {
																    e.printStackTrace();
																} finally {
																    httpclient.getConnectionManager().shutdown();
																}
																
																// The link opens whether or not tracking succeeded,
																// because request errors are only printed.
																// FLAG_ACTIVITY_NEW_TASK is needed to start an
																// activity from a context that may not be an
																// Activity.
																String destinationURL = m_destinationURLArray.get(shownIndex);												
																final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(destinationURL ));
																browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																AdView.this.getContext().startActivity(browserIntent);
																return "";
															}
														};
														
														trackingRequestTask.execute("");
													}
													else
														Log.d("WIZQAPI", "URL is not ready.");
												}
											});
											
											m_CurrentIndex++;
											m_CurrentIndex %= m_BitmapArray.size();
											
											// Re-posting keeps the rotation going; stopAds()
											// breaks it by removing the callback and nulling
											// s_Handler.
											s_Handler.postDelayed(this, FIVE_SECONDS);
										}
									}
								};
								
								// The first ad is shown right away on the UI thread; later ones
								// come from s_Handler every five seconds.
								m_CurrentActivity.runOnUiThread(m_Runnable);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		getAdTask.execute();
	}
	
	/**
	 * Stop running ads
	 */
	public void stopAds() {
		// Because the handler and runnable are static, this also stops the rotation started by any
		// other AdView.
		s_Handler.removeCallbacks(m_Runnable);
		m_Runnable = null;
		s_Handler = null;
	}
}
