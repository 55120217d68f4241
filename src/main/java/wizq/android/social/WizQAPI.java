package wizq.android.social;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WizQAPI {
	static final int HTTP_POLL_INTERVAL = 100; //ms
	static final int HTTP_TIMEOUT  = 10000; //ms
	
	private static final String TAG = "WizQAPI";
	private static final String PRODUCTION_AD_URL = "http://api.publisher.example/xsell/mobile/xsellRequest.php";
	private static final String SANDBOX_AD_URL = "http://api.dev.publisher.example/xsell/mobile/xsellRequest.php";
	private static final String SOCIAL_NETWORK_TYPE = "google";
	private static final int    PURCHASE_CODE = 1001;
	private static final int    SHARE_FACEBOOK_CODE = 1002;
	private static final int    SHARE_TWITTER_CODE = 1003;
	
	private static String    s_ApplicationLicense = "";
	private static String    s_ConsumerKey = "";
	private static String    s_ConsumerSecret = "";
	private static String    s_FacebookID = "";
	private static String    s_ChartboostID = "";
	private static String    s_ChartboostSignature = "";
	private static boolean   s_IsSandboxMode = false;
	private static String    s_MyUserID = "";
	private static String    s_ProjectID = "";
	private static Chartboost s_Chartboost; // Ad Network for cross customer's applications
	static IabHelper s_IABHelper;	
		
	/**
	 * checkCoinBalance
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param context
	 *            current activity
	 * @param listener
	 *            OnDialogCompleteListener, not called
	 */
	public static void checkCoinBalance(Activity context,
                                        OnDialogCompleteListener listener) {
		Log.v(TAG, "Check coin balance...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * checkProfanity
	 * <p/>
	 * Always calls the onSuccess() method of the listener with true;
	 * the text is not checked.
	 *
	 * @param text
	 *            the target text to check
	 *
	 * @param listener
	 *            OnCheckProfanityCompleteListener to handle the result
	 */
	public static void checkProfanity(String text,
			OnCheckProfanityCompleteListener listener) {
		Log.v(TAG, "Check profanity...");
		listener.onSuccess(true);
		return;
	}

	/**
	 * createEnquiryButton
	 * <p/>
	 * Returns an empty placeholder view.
	 *
	 * @param context
	 *            current activity
	 * @param listener
	 *            OnDialogCompleteListener, not used
	 * @return
	 *            an empty View
	 */
	public static View createEnquiryButton(Activity context,
			OnDialogCompleteListener listener) {
		return new View(context);
	}

	/**
	 * createPlatformGadget
	 * <p/>
	 * Returns an empty placeholder view.
	 *
	 * @param context
	 *            current activity
	 * @return
	 *            an empty View
	 */
	public static View createPlatformGadget(Activity context) {
		return new View(context);
	}

	/**
	 * createPublisherInformationButton
	 * <p/>
	 * Returns an empty placeholder view.
	 *
	 * @param context
	 *            current activity
	 * @param listener
	 *            OnDialogCompleteListener, not used
	 * @return
	 *            an empty View
	 */
	public static View createPublisherInformationButton(Activity context,
			OnDialogCompleteListener listener) {
		return new View(context);
	}

	/**
	 * getCurrentSocialNetworkType
	 * <p/>
	 * Returns current SNS type.
	 *
	 * @return
	 *           current SNS type
	 */
	public static String getCurrentSocialNetworkType() {
		return SOCIAL_NETWORK_TYPE;
	}
	
	/**
	 * getFriends
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param snsID
	 *            SNS ID of user you want to get its friends
	 *
	 * @param limitsToUsersAppFriends
	 *            whether to return only friends using the game
	 *
	 * @param listener
	 *            OnGetUsersCompleteListener, not called
	 */
	public static void getFriends(String snsID, boolean limitsToUsersAppFriends,
			OnGetUsersCompleteListener listener) {
		Log.v(TAG, "Get friends...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * getMyScore
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param leaderboardId
	 *            your leaderboardId(ex. "mylb")
	 *
	 * @param userId
	 *            user's id
	 *
	 * @param listener
	 *            OnGetScoreCompleteListener, not called
	 */
	public static void getMyScore(String leaderboardId, String userId, OnGetScoreCompleteListener listener) {
		Log.v(TAG, "Get my score...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * getMyself
	 * <p/>
	 * Requests current user.
	 * <blockquote>
	 * After calling this method, you need to check SocialNetworkUser parameter of
	 * the onSuccess() method offering the user's information.
	 * </blockquote>
	 *
	 * @param listener
	 *            OnGetUserCompleteListener to handle the result
	 */
	
	public static void getMyself(OnGetUserCompleteListener listener) {
		Log.v(TAG, "Get myself...");		
		SocialNetworkUser myself = new SocialNetworkUser(s_MyUserID, s_MyUserID, "", true);
		listener.onSuccess(myself);
	}

	/**
	 * getThumbnail
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param snsID
	 *            snsID of user you want to request its thumbnail
	 *
	 * @param listener
	 *            OnGetThumbnailCompleteListener, not called
	 */
	public static void getThumbnail(String snsID,
			OnGetThumbnailCompleteListener listener) {
		Log.v(TAG, "Get thumbnail...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * getTopScoresList
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param leaderboardId
	 *            your leaderboardId(ex. "mylb")
	 *
	 * @param startingRank
	 *            starting rank number
	 *
	 * @param max
	 *            maximum result number
	 *
	 * @param listener
	 *            OnGetTopScoresListCompleteListener, not called
	 */
	public static void getTopScoresList(String leaderboardId, int startingRank, int max, OnGetTopScoresListCompleteListener listener) {
		Log.v(TAG, "Submit score...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * getUser
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param snsID
	 *            SNS ID of user you want to get its information
	 *
	 * @param listener
	 *            OnGetUserCompleteListener, not called
	 */
	public static void getUser(String snsID,
			OnGetUserCompleteListener listener) {
		Log.v(TAG, "Get user...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * getUsers
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param snsIdList
	 *            SNS ID list of user you want to get its information
	 *
	 * @param listener
	 *            OnGetUsersCompleteListener, not called
	 */
	public static void getUsers(ArrayList<String> snsIdList, OnGetUsersCompleteListener listener) {
		getUsers(snsIdList, 0, new ArrayList<SocialNetworkUser>(), listener);
	}

	/**
	 * handleActivityResult
	 * <p/>
	 * Handle response which is returned with the IAB library.
	 * You need to call this when you get a result in onActivityResult of IAB
	 * library.
	 *
	 * @return true if response is handled successfully, false otherwise
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (s_IABHelper == null) return false;

		// Pass on the activity result to the helper for handling
		if (!s_IABHelper.handleActivityResult(requestCode, resultCode, data)) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * initialize
	 * <p/>
	 * Loads the library options (sandbox flag, consumer key and secret,
	 * project id, license, Facebook and Chartboost ids) from an XML resource.
	 * Does nothing if the library has already been initialized.
	 *
	 * @param context
	 *            current activity
	 * @param resourceId
	 *            id of the XML resource holding the options
	 */
	public static void initialize(Activity context,
			int resourceId) {
		if (s_ProjectID != "") {
			Log.v(TAG, "wizQAPI has already been initialized.");
			return;
		}
		TreeMap<String, String> map = loadOptionsFromXmlResource(context, resourceId, true);
		
		// Load sandbox mode
		boolean isSandboxMode = true;
		if (map.get("sandbox").compareTo("true") != 0) {
			isSandboxMode = false;
		}
		String sandboxModePrefix = isSandboxMode ? "Sandbox" : ""; // Only need to change this for sandbox
		
		// Load other options
		s_ConsumerKey = map.get(SOCIAL_NETWORK_TYPE + sandboxModePrefix + "ConsumerKey");
		s_ConsumerSecret = map.get(SOCIAL_NETWORK_TYPE + sandboxModePrefix + "ConsumerSecret");
		s_ProjectID = map.get(SOCIAL_NETWORK_TYPE + sandboxModePrefix + "ProjectId");
		s_ApplicationLicense = map.get(SOCIAL_NETWORK_TYPE + sandboxModePrefix + "License");
		s_FacebookID = map.get("facebookId");
		s_ChartboostID = map.get("chartboostId");
		s_ChartboostSignature = map.get("chartboostSignature");
		s_IsSandboxMode = isSandboxMode;
	}

	/**
	 * inviteFriends
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param listener
	 *            OnInviteFriendsCompleteListener, not called
	 */
	public static void inviteFriends(final OnInviteFriendsCompleteListener listener) {
		Log.v(TAG, "Invite friends...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * launchPortal
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param listener
	 *            OnDialogCompleteListener, not called
	 */
	public static void launchPortal(final OnDialogCompleteListener listener) {
		Log.v(TAG, "Launch portal...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * loadData
	 * <p/>
	 * Loads data from local storage.
	 *
	 * @param context
	 *            current activity
	 * @param tag
	 *            the tag used for saving
	 * @param alwaysLoadFromDatabase
	 *            if true, local storage is skipped and null is returned
	 * @return
	 *            loaded data, or null if there is no data
	 */
	public static String loadData(Context context, String tag, boolean alwaysLoadFromDatabase) {
		String result = null;
		String fileName = getLocalStorageFilename(s_ProjectID, tag, s_MyUserID);
		File	fd = context.getFileStreamPath(fileName);
		if (!fd.exists() || alwaysLoadFromDatabase) {
			Log.v(TAG, "No data");
			result = null;
		}
		else {
			Log.v(TAG, fileName + ": Load local...");
			String dataString = "";
			try {
				InputStream inputStream = context.openFileInput(fileName);
				InputStreamReader isReader = new InputStreamReader(inputStream, "UTF-8");
				BufferedReader reader = new BufferedReader(isReader);
				String newLine = "";
				while (( newLine = reader.readLine()) != null )
				{
					dataString += newLine;
				}
				reader.close();
				isReader.close();
				inputStream.close();
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		
			try {
				JSONObject object = new JSONObject(dataString);
				JSONObject params = object.getJSONObject("params");
				result = params.getString("data");
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * login
	 * <p/>
	 * Uses the device's Wi-Fi MAC address, without separators, as the user id
	 * and passes it to the onLoginComplete() method of the listener. Where the
	 * MAC is missing or hidden behind the fixed 02:00:00:00:00:00, an id made
	 * once for this installation and kept by the SDK is used instead.
	 *
	 * @param context
	 *            current activity
	 * @param listener
	 *            OnLoginCompleteListener to handle the result.
	 */
	public static void login(final Activity context,
			final OnLoginCompleteListener listener)
	{
		Log.v(TAG, "Login...");
		
		// On Android, simply return mac address, where the platform gives a real one
		WifiManager wimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wimanager.getConnectionInfo().getMacAddress();
		if (macAddress == null || macAddress.equals("02:00:00:00:00:00")) {
			SharedPreferences preferences = context.getSharedPreferences("wizqapi", Context.MODE_PRIVATE);
			macAddress = preferences.getString("user_id", UUID.randomUUID().toString());
			preferences.edit().putString("user_id", macAddress).commit();
		}
		s_MyUserID = macAddress.replaceAll("[^0-9a-zA-Z]", "");

		listener.onLoginComplete(s_MyUserID);
		return;
	}

	/**
	 * logout
	 * <p/>
	 * Calls the onSuccess() method of the listener.
	 *
	 * @param onLogoutComplete
	 *            OnLogoutCompleteListener
	 */
	public static void logout(final OnLogoutCompleteListener onLogoutComplete) {
		Log.v(TAG, "Log out...");
		onLogoutComplete.onSuccess();
		return;
	}

	/**
	 * onCreate
	 * <p/>
	 * Handle activity creation event
	 *
	 * @param context
	 *            current activity
	 */
	public static void onCreate(Activity context) {
		// Init Cross Call
		s_Chartboost = Chartboost.sharedChartboost();
		
		// Start Chartboost if chartboostId was set
		if(s_ChartboostID != "" && s_ChartboostID != null) {
			s_Chartboost.onCreate(context, s_ChartboostID, s_ChartboostSignature, null);
			Log.d(TAG, "Reporting chartboost install....");
			s_Chartboost.startSession();
		}
	}

	/**
	 * onDestroy
	 * <p/>
	 * Handle activity destroy event
	 *
	 * @param context
	 *            current activity
	 */
	public static void onDestroy(Activity context) {
		if(s_Chartboost != null)
			s_Chartboost.onDestroy(context);
	}

	/**
	 * onPause
	 * <p/>
	 * Handle activity pause event
	 *
	 * @param context
	 *            current activity
	 */
	public static void onPause(Activity context) {
		// Do nothing
	}

	/**
	 * onRestart
	 * <p/>
	 * Handle activity restart event
	 *
	 * @param context
	 *            current activity
	 */
	public static void onRestart(Activity context) {
		// Do nothing
	}

	/**
	 * onResume
	 * <p/>
	 * Handle activity resume event
	 *
	 * @param context
	 *            current activity
	 */
	public static void onResume(Activity context) {
		// Report a Facebook install if facebookId was set
		if(s_FacebookID != "" && s_FacebookID != null)
			reportInstall(context, s_FacebookID);		
	}

	/**
	 * onStart
	 * <p/>
	 * Handle activity start event
	 *
	 * @param context
	 *            current activity
	 */
	public static void onStart(Activity context) {
		if(s_Chartboost != null)
			s_Chartboost.onStart(context);
	}

	/**
	 * onStop
	 * <p/>
	 * Handle activity stop event
	 *
	 * @param context
	 *            current activity
	 */
	public static void onStop(Activity context) {
		if(s_Chartboost != null)
			s_Chartboost.onStop(context);
	}
	
	/**
	 * OpenCrossSellActivity
	 * <p/>
	 * Starts WizQCrossSellActivity.
	 *
	 * @param context
	 *            current activity      
	 */
	public static void openCrossSellActivity(Activity context) {
		Intent intent;
		intent = new Intent(context, WizQCrossSellActivity.class);
		context.startActivity(intent);
	}

	/**
	 * openEnquiry
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param listener
	 *            OnDialogCompleteListener, not called
	 */
	public static void openEnquiry(final OnDialogCompleteListener listener) {
		Log.v(TAG, "Open enquiry...");
		Log.v(TAG, "Not available");
		return;
	}
	
	/**
	 * openProfileInformation
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param userId
	 *            userId 
	 *
	 * @param listener
	 *            OnDialogCompleteListener, not called
	 */
	public static void openProfileInformation(
			String userId, final OnDialogCompleteListener listener) {
		Log.d(TAG, "Open user information...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * openPublisherInformation
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param listener
	 *            OnDialogCompleteListener, not called
	 */
	public static void openPublisherInformation(
			final OnDialogCompleteListener listener) {
		Log.d(TAG, "Open publisher information...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * openUserProfile
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param userId
	 *            userId
	 *
	 * @param context
	 *            current activity
	 *
	 * @param listener
	 *            OnDialogCompleteListener, not called
	 */
	public static void openUserProfile(String userId, Activity context,
			final OnDialogCompleteListener listener) {
		Log.v(TAG, "Open user profile...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * processTransaction
	 * <p/>
	 * Processes a transaction of the specified SKU item with Google in-app billing.<br>
	 * If the item is already owned, it is consumed without a new purchase;
	 * otherwise the purchase flow is launched and the item is consumed afterwards.
	 *
	 * @param context
	 *            current activity
	 *
	 * @param shopBillingItem
	 *            the target item to process transaction with
	 *
	 * @param listener
	 *            OnProcessTransactionWithDialogCompleteListener to handle the result
	 */
	public static void processTransaction(final Activity context,
			ShopBillingItem shopBillingItem,
			final OnProcessTransactionWithDialogCompleteListener listener) {
		Log.v(TAG, "Process transaction: id " + shopBillingItem.getId());

		// Dispose of any IAB helper
		disposeIabHelper();

		// Create a new IAB helper
		s_IABHelper = new IabHelper(context, s_ApplicationLicense);

		s_IABHelper.enableDebugLogging(true, TAG);

		// Start the IAB helper
		s_IABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// If setup failed, return an error
				if (result.isFailure()) {
					Log.v(TAG, result.getMessage());
					listener.onError(result.getResponse(), result.getMessage());
					s_IABHelper.dispose();
				}
				else {
					try {
						// Query the inventory
						Inventory inventory = s_IABHelper.queryInventory(false, null);
						// If the inventory already includes this shop billing item, don't show a biller and just consume it.
						if(inventory != null && inventory.hasPurchase(shopBillingItem.getId())) {
							Log.v(TAG, "Consuming " + shopBillingItem.getId() + "...");
							Purchase purchase = inventory.getPurchase(shopBillingItem.getId());
							// Consume the product (consume happens automatically in a worker thread)
							s_IABHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
								public void onConsumeFinished(Purchase purchase, IabResult result) {
									// Dispose of the helper
									disposeIabHelper();
									// If consuming failed, return an error
									if (result.isFailure()) {
										Log.v(TAG, result.getMessage());
										listener.onError(result.getResponse(), result.getMessage());
										return;
									}
									// Create a transaction object and execute the callback
									ShopTransaction transaction = new ShopTransaction(purchase.getSku());
									listener.onSuccess(transaction);
								}
							});
						}
						else {
							Log.v(TAG, "Buying " + shopBillingItem.getId() + "...");
							s_IABHelper.launchPurchaseFlow(context,
									shopBillingItem.getId(),
									PURCHASE_CODE,
									new IabHelper.OnIabPurchaseFinishedListener() {
										public void onIabPurchaseFinished(IabResult result, final Purchase info) {
											Log.v(TAG, "Purchase finished: " + result.getMessage());

											// If buying failed, return an error
											if (result.isFailure()) {
												Log.v(TAG, result.getMessage());
												listener.onError(result.getResponse(), result.getMessage());
												s_IABHelper.dispose();
											}
											else {
												Log.v(TAG, "Consuming " + info.getSku() + "...");

												// Consume the product (consume happens automatically in a worker thread)
												s_IABHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
													public void onConsumeFinished(Purchase purchase, IabResult result) {
														Log.v(TAG, "Consumption finished...");
														// Dispose of the helper
														disposeIabHelper();
														// If consuming failed, return an error
														if (result.isFailure()) {
															Log.v(TAG, result.getMessage());
															listener.onError(result.getResponse(), result.getMessage());
															return;
														}
														// Create a transaction object and execute the callback
														ShopTransaction transaction = new ShopTransaction(purchase.getSku());

														listener.onSuccess(transaction);
													}
												});
											}
										}
									});
						}
					} catch (IabException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static void reportInstall(Activity context, String FacebookApplicationID) {
		if (FacebookApplicationID != null) {
			Log.d(TAG, "Reporting facebook install....");
			Settings.publishInstallAsync(context, FacebookApplicationID, new Request.Callback() {
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if(error == null) {
						Log.d(TAG, "Reporting install....");
					} else {
						Log.d(TAG,error.getErrorMessage());
					}
				}
			});
		}
	}

	/**
	 * saveData
	 * <p/>
	 * Saves any String data.<br>
	 * In this method will execute a HTTP request using authenticated url.
	 * <blockquote>
	 * As the HTTP connection takes time to complete it, this method will block
	 * current thread until connection timed out or response comes.<br>
	 * After calling this method, you need to check returned boolean parameter.
	 * </blockquote>
	 *
	 * @param context
	 *            current activity
	 *
	 * @param tag
	 *            tag of the target data
	 *
	 * @param data
	 *            data in your format in the String format you want to save
	 *
	 * @return
	 *            true once the data is saved; false if no user is logged in or the save failed
	 */
	public static boolean saveData(Context context, String tag, String data) {
		return saveDataWithOAuth(context, tag, data);
	}

	/**
	 * sendRemoteNotification
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param toSnsId
	 *            receiver snsId
	 *
	 * @param messageId
	 *            target message id
	 */
	public static void sendRemoteNotification(String toSnsId, String messageId)
	{
		Log.v(TAG, "Send remote notification...");
		Log.v(TAG, "Not available");
		return;
	}

	
	/**
	 * shareLinkToFacebook
	 * <p/>
	 * Opens the share composer of the Facebook app with the given text.
	 *
	 * @param context
	 *            current activity
	 *
	 * @param message
	 *            message you want to share.
	 * 
	 * @return
	 * 			  true if the composer was started, false if the Facebook app is not installed.
	 */
	public static boolean shareLinkToFacebook(Activity context, String message) {
		boolean bRet = false;
		try {
			ComponentName comp =
					new ComponentName("com.facebook.katana",
							"com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
			context.getPackageManager().getActivityInfo(comp, PackageManager.MATCH_DEFAULT_ONLY);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, message);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(comp);
			context.startActivityForResult(intent, SHARE_FACEBOOK_CODE);
			bRet = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return bRet;

	}

	/**
	 * shareLinkToTwitter
	 * <p/>
	 * Share a link on twitter.
	 *
	 * @param context
	 *            current activity
	 *
	 * @param message
	 *            message you want to share.
	 * 
	 * @return
	 * 			true if the post activity was started, false if the Twitter app is not installed.
	 */
	public static boolean shareLinkToTwitter(Activity context, String message) {
		boolean bRet = false;
		try {
			ComponentName comp =
					new ComponentName("com.twitter.android",
							"com.twitter.android.PostActivity");
			context.getPackageManager().getActivityInfo(comp, PackageManager.MATCH_DEFAULT_ONLY);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, message);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(comp);
			context.startActivityForResult(intent, SHARE_TWITTER_CODE);
			bRet = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * updateCurrentUserScore
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param leaderboardId
	 *            your leaderboardId(ex. "mylb")
	 *
	 * @param newScore
	 *            your newScore
	 *
	 * @param listener
	 *            OnUpdateCurrentUserScoreCompleteListener, not called
	 */
	public static void updateCurrentUserScore(String leaderboardId, double newScore, OnUpdateCurrentUserScoreCompleteListener listener) {
		Log.v(TAG, "Submit score...");
		Log.v(TAG, "Not available");
		return;		
	}

	/**
	 * Dispose of any existing IABHelper object
	 */
	static void disposeIabHelper() {
		if (s_IABHelper != null)
		{
			s_IABHelper.dispose();
			s_IABHelper = null;
		}
	}
	
	private static TreeMap<String, String> loadOptionsFromXmlResource(Context context, int resourceId, boolean ignoreExceptions) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		
		// Load the XML resource parser
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(resourceId);
		}
		catch (Exception e) {
			Log.d(TAG, "Get resources for " + resourceId + " error: " + e.getMessage());
		}
		if(parser != null)
		{
			try
			{
				String tagName = null;
				int eventType = parser.getEventType();
				while (parser.getEventType() != XmlResourceParser.END_DOCUMENT)
				{
					if (eventType == XmlResourceParser.START_TAG)
					{
						tagName = parser.getName();
					}
					else if (parser.getEventType() == XmlResourceParser.TEXT && tagName != null)
					{
						map.put(tagName, parser.getText());
						
						tagName = null;
					}
					parser.next();
					eventType = parser.getEventType();
				}
			}
			catch (Exception e)
			{
				if (!ignoreExceptions)
					throw new RuntimeException(e);
			}
			
			// Close the parser
			parser.close();
		}

		return map;
	}
	
	private static boolean saveDataWithOAuth(Context context, String tag, String data) {
		boolean bRet = false;
		if(s_MyUserID.compareTo("") != 0) {
			SaveDataRequestTask apiTask = new SaveDataRequestTask(context, s_ConsumerKey, s_ConsumerSecret, s_MyUserID, s_ProjectID, tag, data);
			apiTask.execute();
			int nTotalTime = 0;
			while (!apiTask.isCancelled() && nTotalTime <= HTTP_TIMEOUT && !apiTask.isFinished()) {
				try {
					Thread.sleep(HTTP_POLL_INTERVAL);
					nTotalTime += HTTP_POLL_INTERVAL;
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			bRet = apiTask.isSaved();
		}
		
		return bRet;
	}
	
	/**
	 * closeTransaction
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param transactionId
	 *            target transaction id which you will operate
	 *
	 * @param listener
	 *            OnProcessTransactionCompleteListener, not called
	 */
	static void closeTransaction(String transactionId, final OnProcessTransactionCompleteListener listener) {
		Log.v(TAG, "Close transaction...");
		Log.v(TAG, "Not available");
		return;
	}

	/**
	 * getAd
	 * <p/>
	 * returns the ad string from server, or null if the server does not answer with status 200
	 *
	 * @param adType
	 * 				type of the ad
	 */
	static String getAd(AdType adType) throws ClientProtocolException, IOException,
			URISyntaxException {
		String getUrl = System.getProperty("wizq.ad.url", isSandboxMode() ? SANDBOX_AD_URL : PRODUCTION_AD_URL) + "?method=getXSell&project_id=" +
				WizQAPI.getProjectID() + "&type=" + adType.toString();
		Log.v("WIZQAPI", "Getting ad: " + getUrl);

		String result = null;

		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpGet getRequest = new HttpGet();
		getRequest.setURI(new URI(getUrl));

		try {
			HttpResponse response = httpclient.execute(getRequest);

			if (response.getStatusLine().getStatusCode() == 200) {
				final HttpEntity httpEntity = response.getEntity();
				result = EntityUtils.toString(httpEntity);
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}

	static void getFriends(String snsID,
			boolean limitsToUsersAppFriends, int offset, ArrayList<SocialNetworkUser> socialNetworkUserList, OnGetUsersCompleteListener listener) {
		Log.v(TAG, "Get friends...");
		Log.v(TAG, "Not available");
		return;
	}

	static String getLocalStorageFilename(String projectId, String tag, String userId) {
		return projectId + "_" + tag + "_" + userId;
	}

	static String getMyID() {
		return s_MyUserID;
	}

	static String getProjectID() {
		return s_ProjectID;
	}

	static void getUsers(ArrayList<String> snsIdList, int offset, ArrayList<SocialNetworkUser> socialNetworkUserList, OnGetUsersCompleteListener listener) {
		Log.v(TAG, "Get users...");
		Log.v(TAG, "Not available");
		return;
	}

	static boolean isSandboxMode() {
		return s_IsSandboxMode;
	}

	/**
	 * openTransaction
	 * <p/>
	 * Not available on this platform; only logs the call.
	 *
	 * @param transactionId
	 *            target transaction id which you will operate
	 *
	 * @param listener
	 *            OnProcessTransactionCompleteListener, not called
	 */
	static void openTransaction(String transactionId, final OnProcessTransactionCompleteListener listener) {
		Log.v(TAG, "Open transaction...");
		Log.v(TAG, "Not available");		
		return;
	}
	static void setMyID(String userID) {
		s_MyUserID = userID;
	}
}
