/*
 * Shows a fullscreen, landscape list of cross-sell ads. onCreate sets the theme, orientation and
 * layout, then starts an AsyncTask whose background step asks WizQAPI for dropdown ads as a JSON
 * string. Parsing and list building are posted back to the UI thread, because the ListView may
 * only be touched there. Each entry of the "returnValue" array becomes a CrossSellListItemDetail,
 * and the resulting array feeds a CrossSellIListItemAdapter bound to the list view. Network and
 * parse failures are printed to the stack trace and leave the list as the layout inflated it.
 */
package wizq.android.social;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WizQCrossSellActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the inflated views pick up the fullscreen, no-title theme.
        this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        this.setContentView(R.layout.activity_cross_sell);

        // Fetches the ads in the background, then fills the list on the UI thread.
        AsyncTask<Void, Void, Void> getAdTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // A blocking call that may throw network and URI exceptions, which is why it
                    // runs in doInBackground rather than on the UI thread.
                    String jsonResult = WizQAPI.getAd(AdType.AD_DROPDOWN);

                    Runnable loadAdTask = new Runnable() {

                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(jsonResult);
                                // The list is filled only when all three hold: returnCode is 200,
                                // the key exists, and its value is not JSON null. A missing
                                // returnCode makes getInt throw, which the catch below absorbs.
                                if (json.getInt("returnCode") == 200
                                        && json.has("returnValue")
                                        && !json.isNull("returnValue")) {
                                    JSONArray result = json
                                            .getJSONArray("returnValue");

                                    ListView listView = (ListView) findViewById(R.id.banner_list_view);
                                    ArrayList<CrossSellListItemDetail> detailList = new ArrayList<CrossSellListItemDetail>();
                                    int numberOfAds = result.length();
                                    // Ads keep their array order, so a returnValue of three
                                    // objects gives three rows in the same order.
                                    for (int i = 0; i < numberOfAds; i++) {

                                        JSONObject adJSONObject = result
                                                .getJSONObject(i);

                                        // Each of the five keys is read with getString, which
                                        // throws when a key is absent. One malformed ad therefore
                                        // aborts the whole loop before setAdapter, and no ads are
                                        // shown at all.
                                        String title = adJSONObject
                                                .getString("title");
                                        String description = adJSONObject
                                                .getString("desc");
                                        String imageURL = adJSONObject
                                                .getString("srcImgURL");
                                        String destinationURL = adJSONObject
                                                .getString("tarURL");
                                        String trackingURL = adJSONObject
                                                .getString("trackURL");

                                        CrossSellListItemDetail detail = new CrossSellListItemDetail(
                                                title, description, imageURL,
                                                destinationURL, trackingURL);
                                        detailList.add(detail);
                                    }

                                    // The adapter receives an array rather than the list; toArray
                                    // with a zero-length array lets it allocate one of the right
                                    // size.
                                    CrossSellIListItemAdapter adapter = new CrossSellIListItemAdapter(
                                            WizQCrossSellActivity.this,
                                            R.layout.list_item_cross_sell,
                                            detailList
                                                    .toArray(new CrossSellListItemDetail[0]));
                                    listView.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    };

                    // A reply other than 200 gives null, which leaves the list empty.
                    if (jsonResult != null) {
                        runOnUiThread(loadAdTask);
                    }

                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }

                // The task produces no result; all of the UI work happens in the posted runnable.
                return null;
            }
        };

        getAdTask.execute();

    }

}
