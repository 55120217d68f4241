/*
 * Fills a list of cross-sell ads, one inflated row per position, striped by position. For each row
 * a background task downloads the icon, then posts to the UI thread to set the icon, title and
 * description and a shared click listener. On click a second background task sends a tracking GET
 * that carries device metrics, then opens the destination with ACTION_VIEW. The adapter's context
 * must be an Activity, since it is cast to one for inflating and for UI posting.
 */
package wizq.android.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Adapter class to show the ads in the CrossSellListActivity
 *
 */
public class CrossSellIListItemAdapter extends ArrayAdapter<CrossSellListItemDetail> {
	private int m_LayoutResourceId;
	private CrossSellListItemDetail m_CrossSellListData[] = null;
	
	public CrossSellIListItemAdapter(Context context, int layoutResourceId, CrossSellListItemDetail[] data) {
		super(context, layoutResourceId, data);
		m_CrossSellListData = data;
		m_LayoutResourceId = layoutResourceId;
	}
	
	/**
	 * Returning false keeps the list from selecting rows; clicks come only from the listeners set
	 * on each row, its install button and its icon.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView shows another position's title, icon and link, so every row is
		// inflated and filled anew.
		View row = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			final View newRow = inflater.inflate(m_LayoutResourceId, parent, false);
			
			RelativeLayout backgroundLayout = (RelativeLayout) newRow.findViewById(R.id.cross_sell_list_layout);
			
			// Even positions get light grey (240,240,240) and odd ones white, e.g. position 3 is
			// white.
			if (position % 2 == 0) {
				backgroundLayout.setBackgroundColor(Color.argb(255, 240, 240, 240));
			} else {
				backgroundLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
			}
			// A position past the data array gets no row and null is returned.
			if (position < m_CrossSellListData.length) {
				final ImageView imageView = (ImageView) newRow.findViewById(R.id.icon_imageView);

				// Title, description and listeners are set only after the icon download succeeds,
				// so a failed download leaves the row with no text and no click action.
				AsyncTask<Void, Void, Void> loadAdTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						final CrossSellListItemDetail detail = m_CrossSellListData[position];
						try {
						    URL aURL = new URL(detail.getIconURL());
						        URLConnection conn = aURL.openConnection();
						        conn.connect();
						        InputStream is = conn.getInputStream();
						        BufferedInputStream bis = new BufferedInputStream(is);
						        final Bitmap bm = BitmapFactory.decodeStream(bis);
						        bis.close();
						        is.close();
						        
						        Runnable runnable = new Runnable() {
									public void run() {
										imageView.setImageBitmap(bm);
										
										final View.OnClickListener onClickListener = new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Only a valid URL or a link starting with "market"
												// is followed; any other link only logs.
												if (URLUtil.isValidUrl(detail.getDestinationURL()) || detail.getDestinationURL().startsWith("market")) {
													AsyncTask<Void, Void, Void> clickAdTask = new AsyncTask<Void, Void, Void>()
													{
														@Override
														protected Void doInBackground(
																Void... params) {
															
															HttpClient httpclient = new DefaultHttpClient();
															try {  
														        // Screen size and density are read at click time and
														        // appended with "&", together with the OS level, so
														        // the tracking URL must already carry a query
														        // string.
														        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
																int screenWidth = metrics.widthPixels;  
																int screenHeight = metrics.heightPixels; 
																int screenDensity = metrics.densityDpi;  
																
																String fullURL = detail.getTrackingURL() + "&os_version=" + String.valueOf(android.os.Build.VERSION.SDK_INT)
																		+ "&screen_width=" + String.valueOf(screenWidth) + "&screen_height=" + String.valueOf(screenHeight) + "&screen_density=" + String.valueOf(screenDensity);  
																HttpGet httpGet = new HttpGet(fullURL);
															    httpclient.execute(httpGet);
															} catch (ClientProtocolException e) {
															    e.printStackTrace();
															} catch (IOException e) {
															    e.printStackTrace();
															} finally {
															    httpclient.getConnectionManager().shutdown();
															}
															
															// The link opens even if tracking failed, since
															// request errors are only printed; NEW_TASK lets the
															// activity start from the adapter's context.
															final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(detail.getDestinationURL()));
															browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															getContext().startActivity(browserIntent);
															return null;
														}
													};
													clickAdTask.execute();
												} else {
													Log.d("WIZQAPI", "URL is not ready.");
												}
											}
										};
						        	
										TextView titleTextView = (TextView) newRow.findViewById(R.id.title_textview);
										titleTextView.setText(detail.getTitle());
										TextView descriptionTextView = (TextView) newRow.findViewById(R.id.description_textview);
										descriptionTextView.setText(detail.getDescription());
										
										// One listener is shared by the row, the install button
										// and the icon, so all three act the same.
										newRow.setOnClickListener(onClickListener);
										ImageButton installButton = (ImageButton) newRow.findViewById(R.id.install_button);
										installButton.setOnClickListener(onClickListener);
										ImageView iconImageView = (ImageView) newRow.findViewById(R.id.icon_imageView);
										iconImageView.setOnClickListener(onClickListener);
									}
						        };
						        ((Activity) getContext()).runOnUiThread(runnable);
						} catch (MalformedURLException e) {
						    e.printStackTrace();
						} catch (IOException e) {
						    e.printStackTrace();
						}  
						return null;
					}
				};
				loadAdTask.execute();
				row = newRow;
			}
		}
		
		return row;		
	}
}
