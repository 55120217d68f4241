package wizq.android.social;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Web Service Request for oAuth
 *
 */
public abstract class OAuthRequestTask extends AsyncTask<Object, Void, Void>{

	/**
	 * Subclasses set this at the end of doInBackground. Callers poll isFinished() because the
	 * task's result type is Void.
	 */
	protected boolean m_IsFinished = false;
	
	public String getResult()
	{
		// This is null until sendJSonRequest gets a 200 response. Any other status sets it back to
		// null.
		return m_Result;
	}
	
	public boolean isFinished()
	{
		return m_IsFinished;
	}
	
	protected String m_ConsumerKey;
	protected String m_ConsumerSecret;
	protected String m_ProjectID;
	protected String m_Result;
	
	public OAuthRequestTask(String consumerKey, String consumerSecret, String projectID)
	{
		m_ConsumerKey = consumerKey;
		m_ConsumerSecret = consumerSecret;
		m_ProjectID = projectID;
	}
	
	/**
	 * Create Json string for web service request as the following 
	 * {
	 * 		"project_id":" string",
	 * 		"version" : "1.0"
	 * 		"type" : "json"
	 * 		"method" : ""
	 * 	 	"params": {}
	 * }
	 * @param projectID
	 * @param method
	 * @param params
	 * @return
	 * @throws JSONException
	 */
	protected String createJsonRequest(String projectID, String method, JSONObject params) throws JSONException
	{
		// Passing null for method or params leaves that key out of the envelope, because org.json
		// put with a null value removes the mapping.
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("project_id", projectID);
		jsonRequest.put("version", "1.0");
		jsonRequest.put("type", "json");
		jsonRequest.put("method", method);
		jsonRequest.put("params",params);
		return jsonRequest.toString();
	}
	
	/**
	 * Send a web service request with Json format string
	 * 
	 * @param consumer_key
	 * @param consumer_secret
	 * @param jsonString
	 * @throws URISyntaxException
	 * @throws OAuthMessageSignerException
	 * @throws OAuthExpectationFailedException
	 * @throws OAuthCommunicationException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected void sendJSonRequest(String consumer_key, String consumer_secret, String jsonString) throws URISyntaxException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, ClientProtocolException, IOException
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost();
		
		//set web service url depends on sandbox/production
		if(WizQAPI.isSandboxMode())
			postRequest.setURI(new URI("https://sandbox-api.example/api/mobile/apiRequest.php")); 
		else
			postRequest.setURI(new URI("https://api.example/api/mobile/apiRequest.php")); 
		
		//data json string
		StringEntity se = new StringEntity(jsonString); 
		//set data to request
		postRequest.setEntity(se);
		postRequest.setHeader("Accept", "application/json");
		postRequest.setHeader("Content-type", "application/json");

		// sending oAuth request
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumer_key, consumer_secret); 
		consumer.setTokenWithSecret("", "");
		// Signing must come last because the signature covers the method and URI set above. With
		// an application/json body, signpost does not sign the body itself.
		consumer.sign(postRequest); 

		try {
			HttpResponse response = httpclient.execute(postRequest);
			// A non-200 status discards the body. A thrown exception leaves m_Result as it was before
			// this call.
			if (response.getStatusLine().getStatusCode() != 200)
				m_Result = null; 
			else
			{
				HttpEntity entity = response.getEntity();
				m_Result = EntityUtils.toString(entity);
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	protected abstract Void doInBackground(Object... params);

}
