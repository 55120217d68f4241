/*
 * Fetches a URL's response text on a new thread and reports the outcome through EventHub.
 * startWebRequestThread starts a WebRequestProcedure, which calls webRequest and then dispatches a
 * SUCCESS event carrying the text. On failure, webRequest itself dispatches a
 * WEB_REQUEST_SERVER_NOT_AVAILABLE event and returns null. The server URL field is held separately
 * and can be replaced through its setter.
 */
package wizq.mjtw.com.webConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import wizq.mjtw.com.event.ConnectionEvent;
import wizq.mjtw.system.Enums.ReturnCode;
import wizq.utils.event.EventHub;
import wizq.utils.tools.HelperFunctions;

public class WebConnectionHandler
{	
	/**
	 * URLConnection takes milliseconds, so each limit here is 10 seconds.
	 */
	private final int CONNECTION_TIMEOUT = 10000;
	private final int READ_TIMEOUT = 10000;
	
	private String m_ServerURL;
	
	public WebConnectionHandler(String webServerURL)
	{
		m_ServerURL = webServerURL;
	}
	
	public void setServerURL(String value)
	{				
		m_ServerURL = value;
	}
	
	public String getServerURL()
	{				
		return m_ServerURL;
	}
	
	/**
	 * A null or empty URL returns "" without a request or an event. On failure the error event is
	 * dispatched and null is returned.
	 */
	private String webRequest(String url)
	{			
		String xmlResult = "";
		
		if (!HelperFunctions.isNullOrEmptyString(url))
		{
			try 
			{
				URL destination = new URL(url);
				URLConnection connection = destination.openConnection();
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				
				// Try-with-resources closes the reader even when a read throws; that IOException
				// then reaches the catch below.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream())))
				{
					String inputLine;
					while ((inputLine = in.readLine()) != null)
					{
						// readLine drops line terminators, so lines "<a>" and "</a>" arrive joined
						// as "<a></a>".
						xmlResult += inputLine;
					}
				}
			} 
			catch (MalformedURLException ex) 
			{
				xmlResult = null;
				EventHub.getInstance().dispatchEvent(ConnectionEvent.createWebConnectionMessageReceivedResponse(this, ReturnCode.WEB_REQUEST_SERVER_NOT_AVAILABLE, ex.getMessage()));
			}
			catch (IOException ex) 
			{
				xmlResult = null;
				EventHub.getInstance().dispatchEvent(ConnectionEvent.createWebConnectionMessageReceivedResponse(this, ReturnCode.WEB_REQUEST_SERVER_NOT_AVAILABLE, ex.getMessage()));
			}
		}

		return xmlResult;
	}
	
	public void startWebRequestThread(String requestURL)
	{
		// Each call starts its own thread, so results arrive on that thread rather than the
		// caller's.
		Thread thread = new Thread(new WebRequestProcedure(requestURL), "WEB_REQUEST");
		thread.start();
	}
	
	private class WebRequestProcedure implements Runnable
	{
		private String m_RequestURL = "";
		
		public WebRequestProcedure(String requestURL)
		{
			m_RequestURL = requestURL;
		}
		
		private void dispatchCompleteEvent(String xmlResult)
		{
			// Here the event source is this Runnable, while the error events in webRequest use the
			// outer handler as source.
			EventHub.getInstance().dispatchEvent(ConnectionEvent.createWebConnectionMessageReceivedResponse(this, ReturnCode.SUCCESS, xmlResult));
		}
		
		@Override
		public void run()
		{
			// Runs after webRequest returns; a failure has had its error event there, and gets no other.
			String xmlResult = webRequest(m_RequestURL);
			// A null or empty URL makes webRequest return "", which is not null, so a SUCCESS
			// event with empty text is still sent.
			if (xmlResult != null)
			{
				dispatchCompleteEvent(xmlResult);
			}
		}
	}
}
