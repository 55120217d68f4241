/*
 * Base task for plain HTTP GET calls: a subclass's doInBackground calls sendHTTPRequest, which
 * stores the response body for getResult. Callers poll isFinished and then read getResult.
 */
package wizq.android.social;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class WebServerRequestTask extends AsyncTask<Void, Void, Void>{

	protected String m_APIRequestURL;
	
	/**
	 * Starts as "" before any request, and becomes null after a non-200 response, so null and
	 * empty mean different things.
	 */
	private String m_Result = "";
	protected boolean m_IsFinished = false;
	
	public String getResult()
	{
		return m_Result;
	}
	
	public boolean isFinished()
	{
		return m_IsFinished;
	}
	
	protected abstract Void doInBackground(Void... params);

	
	
	protected void sendHTTPRequest(String requestURL) throws ParseException, IOException, URISyntaxException
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet();
		getRequest.setURI(new URI(requestURL)); 
		try {
			HttpResponse response = httpclient.execute(getRequest);
			if (response.getStatusLine().getStatusCode() != 200)
			{
				m_Result = null; 
			}
			else
			{
				HttpEntity entity = response.getEntity();
				m_Result = EntityUtils.toString(entity);				
			}
		} finally {
			// Runs in finally so the client's connections are released even when execute or
			// reading the body throws.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
}
