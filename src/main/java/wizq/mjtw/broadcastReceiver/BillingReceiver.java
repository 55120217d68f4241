/*
 * Relays the market app's in-app billing broadcasts to the BillingManager singleton. A
 * purchase-state change passes its signed data and signature, a notification passes its
 * notification ID, and a response passes its request ID with the decoded response code. A null
 * context, null intent or empty action is ignored, and any other action is only traced.
 */
package wizq.mjtw.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import wizq.mjtw.system.BillingManager;
import wizq.mjtw.vending.billing.BillingEnums;
import wizq.utils.tools.HelperFunctions;

public class BillingReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent) 
	{
		if (context != null && intent != null)
		{	
			String action = intent.getAction();

			if (!HelperFunctions.isNullOrEmptyString(action))
			{
				if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) 
				{
					String signedData	= intent.getStringExtra("inapp_signed_data");
					String signature	= intent.getStringExtra("inapp_signature");		
					BillingManager.getInstance().marketBoardcastPurchaseStateChanged(signedData, signature);
				}	
				else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) 
				{
					String notifyID = intent.getStringExtra("notification_id");
					BillingManager.getInstance().marketBoardcastGetPurchaseInformation(notifyID);
				}					
				else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
				{
					// A missing request_id arrives as -1.
					long 							requestID		= intent.getLongExtra("request_id", -1);
					// A missing response_code falls back to RESULT_ERROR's ordinal, the same index
					// form that valueOf decodes on the next line.
					int								responseCodeIndex = intent.getIntExtra("response_code", BillingEnums.ResponseCode.RESULT_ERROR.ordinal());
					BillingEnums.ResponseCode 		responseCode	= BillingEnums.ResponseCode.valueOf(responseCodeIndex);
					BillingManager.getInstance().marketBoardcastResponseCodeReceived(requestID, responseCode);
				}				
				else
				{				
					String debugMsg = "unexpected action: " + action;
					HelperFunctions.traceWriteLine(debugMsg);
				}
			}
		}
	}
}
