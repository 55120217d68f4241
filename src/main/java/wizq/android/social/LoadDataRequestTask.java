/*
 * Background task that loads data stored under a tag for a user. It builds a JSON params object
 * holding user_id and tag, passes it with the project ID and the method name "load" to the
 * inherited createJsonRequest, then hands the resulting string with the consumer key and secret to
 * sendJSonRequest.
 */
package wizq.android.social;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadDataRequestTask extends OAuthRequestTask {
	private String m_UserID;
	private String m_Tag;
	
	private static final String METHOD_LOAD = "load";
	
	public LoadDataRequestTask(String consumerKey, String consumerSecret, String userID, String projectID, String tag) {
		super(consumerKey,consumerSecret, projectID);
		m_UserID = userID;
		m_Tag = tag;
	}
	
	/**
	 * Create a load data request. 
	 * @param projectID
	 * @param userID
	 * @param tag
	 * @return Json string
	 * @throws JSONException
	 */
	private String createLoadDataRequest(String projectID, String userID, String tag) throws JSONException
	{
		JSONObject params = new JSONObject();
		params.put("user_id", userID);
		params.put("tag", tag);
		return createJsonRequest(projectID,METHOD_LOAD, params);
	}
	
	/**
	 * Each checked failure, whether JSON, URL, I/O, OAuth or URI syntax, is only printed, and no
	 * result is returned from this method.
	 */
	@Override
	protected Void doInBackground(Object... params) {

		try {
			String requestJsonString = createLoadDataRequest(m_ProjectID, m_UserID, m_Tag);
			
			sendJSonRequest(m_ConsumerKey, m_ConsumerSecret, requestJsonString);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// Set on success and on failure alike, so m_IsFinished shows only that the task ended, not
		// that the load worked.
		m_IsFinished = true;
		return null;
	}
}
