/*
 * Builds the same JSON request envelope that a server call would use, with method "save", user ID,
 * tag and data, and writes it to a private app file instead of sending it. The file name comes
 * from WizQAPI.getLocalStorageFilename for this project, tag and user. The task runs as an
 * AsyncTask, and the caller polls isFinished and isSaved from another thread to learn the outcome.
 */
package wizq.android.social;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Save data to local storage.
 *
 */

public class SaveDataRequestTask extends OAuthRequestTask{

	private String m_Tag;
	private String m_Data;
	private String m_UserID;
	private Context m_Context;	
	/**
	 * Volatile because doInBackground writes it on the worker thread while callers read it through
	 * isSaved on another thread.
	 */
	private volatile boolean m_IsSaved = false;
	private static final String METHOD_SAVE = "save";
	
	public SaveDataRequestTask(Context context, String consumerKey, String consumerSecret,String userID, String projectID, String tag, String data) 
	{
		super(consumerKey, consumerSecret, projectID);
		this.m_Context = context;
		this.m_Tag = tag;
		this.m_Data = data;
		this.m_UserID = userID;
	}

	/**
	 * For tag "level" and data "abc" this yields params {"user_id":..., "tag":"level",
	 * "data":"abc"}, wrapped by createJsonRequest with project_id, version and type.
	 */
	private String createSaveDataRequest(String project_id, String user_id, String tag, String dataValues) throws JSONException
	{
		//params json string
		JSONObject paramsObj = new JSONObject();
			paramsObj.put("user_id", user_id);
			paramsObj.put("tag", tag);
			paramsObj.put("data", dataValues);

		//return json string
		return createJsonRequest(project_id,METHOD_SAVE,paramsObj);
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		
		try {
				String requestJsonString = createSaveDataRequest(m_ProjectID,m_UserID,m_Tag,m_Data);
				String fileName = WizQAPI.getLocalStorageFilename(m_ProjectID, m_Tag, m_UserID);
				Log.d("WIZQAPI",fileName+ ": Save local...");
				
				if(requestJsonString!=null)
				{
					// MODE_PRIVATE truncates any existing file of that name, so a save replaces
					// the earlier save for the same project, tag and user.
					FileOutputStream fos = m_Context.openFileOutput(fileName, Context.MODE_PRIVATE);
					try {
						fos.write(requestJsonString.getBytes());
					} finally {
						fos.close();
					}
					m_IsSaved = true;
				}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This is set even when an exception was caught above, so finished does not mean the data
		// was saved; isSaved() tells that.
		m_IsFinished = true;
		return null;
	}
	
	public boolean isSaved()
	{
		return m_IsSaved;
	}
	
	
}
