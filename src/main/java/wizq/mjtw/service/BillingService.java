/*
 * Sends in-app billing requests to the Market billing service over a bound interface, and routes
 * its later response codes back to the request that caused them. Each public entry point builds a
 * BillingRequest subclass and calls runRequest. That runs the request at once if the static
 * service handle is set; otherwise it binds and queues the request in the static pending list,
 * which onServiceConnected drains in order. Requests whose run returns a non-negative ID wait in
 * the static sent map until checkResponseCode, called through BillingManager, removes them and
 * hands them the code. The handle, pending list and sent map are static, so every instance of this
 * service shares them.
 */
package wizq.mjtw.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;
import java.util.LinkedList;

import wizq.mjtw.activity.LobbyActivity;
import wizq.mjtw.com.ConnectionManager;
import wizq.mjtw.system.BillingManager;
import wizq.mjtw.system.UserManager;
import wizq.mjtw.vending.billing.BillingConstants;
import wizq.mjtw.vending.billing.BillingEnums;
import wizq.utils.tools.HelperFunctions;

public class BillingService extends Service implements ServiceConnection
{
    /**
     * Null until onServiceConnected, and null again after a RemoteException or a disconnect;
     * isMarketServiceReady checks only this field, so it decides whether a request runs now or is
     * queued.
     */
    private static IMarketBillingService s_MarketBillingService = null;
    /**
     * FIFO of requests waiting for a connection; runPendingRequests removes the head only after it
     * ran, so the order of calls is kept.
     */
    private static LinkedList<BillingRequest> s_PendingRequestLinkedList = new LinkedList<BillingRequest>();
    /**
     * Keyed by the request ID the Market returned; an entry stays until checkResponseCode receives
     * a code for that ID.
     */
    private static HashMap<Long, BillingRequest> s_SentRequestMap = new HashMap<Long, BillingRequest>();

    /**
     * Request subclasses report their results to this singleton.
     */
    protected final BillingManager m_BillingManager;

    public BillingService()
    {
        m_BillingManager = BillingManager.getInstance();
    }

    /**
     * One billing call: subclasses build and send a bundle in run, then return the Market request
     * ID, or a negative value when no later response code should be matched.
     */
    abstract public class BillingRequest
    {
        protected long m_RequestID;

        abstract protected long run() throws RemoteException;

        /**
         * Returns true when run finished without a RemoteException, even if it returned a negative
         * ID; returns false when the handle is null or the remote call threw, leaving the caller
         * to bind and queue.
         */
        public boolean runIfConnected()
        {
            HelperFunctions.debugWriteLine(this.getClass().getSimpleName());

            boolean runRequest = false;
            if (isMarketServiceReady())
            {
                try
                {
                    m_RequestID = run();
                    HelperFunctions.debugWriteLine("request id: " + m_RequestID);

                    // Negative IDs, such as BILLING_RESPONSE_INVALID_REQUEST_ID from
                    // CheckBillingSupported, are not tracked, so no response code is ever routed
                    // to them.
                    if (m_RequestID >= 0)
                    {
                        putRequestToSentMap(m_RequestID, this);
                    }

                    runRequest = true;
                }
                catch (RemoteException e)
                {
                    onRemoteException(e);
                }
            }

            return runRequest;
        }

        /**
         * Tries to run now; on failure it binds, and queues this request for onServiceConnected
         * only if bindService accepted the bind. Returns false if neither worked, and the request
         * is then not kept anywhere.
         */
        public boolean runRequest()
        {
            boolean runRequest = runIfConnected();
            if (!runRequest)
            {
                runRequest = bindToMarketBillingService();
                if (runRequest)
                {
                    addRequestToPendingList(this);
                }
            }

            return runRequest;
        }

        ///This happens if the Market service crashes.
        protected void onRemoteException(RemoteException e)
        {
            // Clearing the handle makes later requests bind and queue instead of calling the dead
            // binder.
            HelperFunctions.traceWriteLine("remote billing service crashed");
            unbindMarketService();
        }

        /**
         * Called by checkResponseCode when the code for this request arrives; the base does
         * nothing, and RequestPurchase is the only subclass here that overrides it.
         */
        public void responseCodeReceived(BillingEnums.ResponseCode responseCode)
        {
        }

        protected void logResponseCode(String methodName, Bundle response)
        {
            // Maps the integer RESPONSE_CODE through BillingEnums.ResponseCode.valueOf only to
            // build the log text.
            BillingEnums.ResponseCode responseCode = BillingEnums.ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
            String logMsg = methodName + " received " + responseCode.toString();
            HelperFunctions.debugWriteLine(logMsg);
        }
    }

    public class CheckBillingSupported extends BillingRequest
    {
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
            Bundle response = sendBillingRequest(request);
            int responseCode = response.getInt("RESPONSE_CODE");
            HelperFunctions.traceWriteLine("CheckBillingSupported response code: " + BillingEnums.ResponseCode.valueOf(responseCode));
            // Compares the raw code with the ordinal of RESULT_OK, so the enum order must match
            // the Market's integer codes; the result goes straight to BillingManager instead of
            // through a later response code.
            boolean billingSupported = (responseCode == BillingEnums.ResponseCode.RESULT_OK.ordinal());
            m_BillingManager.onCheckBillingSupportedResponse(billingSupported);

            // Return a request ID that will never match.
            return BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
    }

    public class RequestPurchase extends BillingRequest
    {
        public final String m_ProductID;
        public final String m_DeveloperPayload;

        public RequestPurchase(String productID, String developerPayload)
        {
            m_ProductID = productID;
            m_DeveloperPayload = developerPayload;
        }

        protected long run() throws RemoteException
        {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString("ITEM_ID", m_ProductID);

            request.putString("DEVELOPER_PAYLOAD", m_DeveloperPayload);

            Bundle response = sendBillingRequest(request);
            // BillingManager turns a non-null PURCHASE_INTENT into a request-purchase event; when
            // it is null, the invalid ID returned keeps this request out of the sent map.
            PendingIntent pendingIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
            long requestID = BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID;

            if (pendingIntent == null)
            {
                HelperFunctions.errorWriteLine("Error with requestPurchase");
            }
            else
            {
                m_BillingManager.onRequestPurchaseResponse(pendingIntent);
                // Falls back to the invalid ID when the response has no REQUEST_ID, which also
                // skips tracking.
                requestID = response.getLong("REQUEST_ID", BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
            }

            return requestID;
        }

		/**
		 * Brings LobbyActivity forward when this purchase's code arrives; FLAG_ACTIVITY_NEW_TASK
		 * is needed because it starts from a Service context, and the account balance is refreshed
		 * only on RESULT_OK.
		 */
		public void responseCodeReceived(BillingEnums.ResponseCode responseCode)
        {
            HelperFunctions.traceWriteLine("call me RequestPurchase.responseCodeReceived");

            Intent intent = new Intent(BillingService.this, LobbyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            if (responseCode == BillingEnums.ResponseCode.RESULT_OK)
            {
                UserManager.getInstance().getAccountBalance();
            }
        }
    }

    public class ConfirmNotifications extends BillingRequest
    {
        final String[] m_NotifyIDList;

        public ConfirmNotifications(String[] notifyIDList)
        {
            m_NotifyIDList = notifyIDList;
        }

        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", m_NotifyIDList);
            Bundle response = sendBillingRequest(request);
            logResponseCode("confirmNotifications", response);
            
            // The returned ID is tracked so the later code reaches checkResponseCode, though this
            // class keeps the base no-op handler.
            return response.getLong("REQUEST_ID", BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }
    
    public class GetPurchaseInformation extends BillingRequest
    {
    	final String[] m_NotifyIDList;
        final long m_Nonce;

        public GetPurchaseInformation(long nonce, String[] notifyIDList)
        {
            m_Nonce = nonce;
        	m_NotifyIDList = notifyIDList;
        }

        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            // The nonce is supplied by BillingManager after the server's nonce event; the notify
            // IDs name the purchases to fetch.
            request.putLong("NONCE", m_Nonce);
            request.putStringArray("NOTIFY_IDS", m_NotifyIDList);
            Bundle response = sendBillingRequest(request);
            logResponseCode("getPurchaseInformation", response);
            
            return response.getLong("REQUEST_ID", BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void onRemoteException(RemoteException e)
        {
            // Clears the service handle, then passes the nonce to ConnectionManager's failure
            // path; this runs only when the remote call throws, not when the request is queued.
            super.onRemoteException(e);
            ConnectionManager.getInstance().consumeAndroidPaymentNonceOnFailure(m_Nonce);
        }
        
    }
    
    public boolean bindToMarketBillingService()
    {
        boolean bindResult = false;

        try
        {
            HelperFunctions.debugWriteLine("binding to Market billing service");
            // BIND_AUTO_CREATE starts the Market service if needed; a true result only means the
            // bind was accepted, and the handle arrives later in onServiceConnected. A
            // SecurityException is logged and counted as false.
            bindResult = bindService(
                    new Intent("com.android.vending.billing.MarketBillingService.BIND"),
                    this,    // ServiceConnection
                    Context.BIND_AUTO_CREATE);    // flags
        }
        catch (SecurityException e)
        {
            HelperFunctions.logException(e);
        }

        if (!bindResult)
        {
            HelperFunctions.errorWriteLine("Could not bind to service.");
        }

        return bindResult;
    }

    /**
     * Each of these four wrappers returns runRequest's result: true if the call ran now or was
     * queued behind an accepted bind.
     */
    public boolean checkBillingSupported()
    {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productID, String developerPayload)
    {
        return new RequestPurchase(productID, developerPayload).runRequest();
    }

    public boolean confirmNotifications(String[] notificationIDList)
    {
        return new ConfirmNotifications(notificationIDList).runRequest();
    }

    public boolean getPurchaseInformation(long nonce, String[] pendingPurchaseNotificationIDList)
    {
        return new GetPurchaseInformation(nonce, pendingPurchaseNotificationIDList).runRequest();
    }
    
    /**
     * Negative or unknown IDs are ignored, and so is a repeated code for the same ID, because the
     * entry is removed before the handler runs.
     */
    public void checkResponseCode(long requestID, BillingEnums.ResponseCode responseCode)
    {
        if (requestID >= 0)
        {
            BillingRequest request = s_SentRequestMap.get(requestID);
            if (request != null)
            {
                s_SentRequestMap.remove(requestID);

                String logMsg = request.getClass().getSimpleName() + ": " + responseCode;
                HelperFunctions.debugWriteLine(logMsg);

                request.responseCodeReceived(responseCode);
            }
        }
    }

    private void runPendingRequests()
    {
        // Stops at the first request that cannot run and binds again; that request stays at the
        // head, so it and the ones behind it run on the next connection.
        BillingRequest request = s_PendingRequestLinkedList.peek();
        while (request != null)
        {
            boolean requestRan = request.runIfConnected();
            if (requestRan)
            {
                s_PendingRequestLinkedList.remove();
            }
            else
            {
                // The service is not available, so bind to it again.
                bindToMarketBillingService();
                break;
            }

            request = s_PendingRequestLinkedList.peek();
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        HelperFunctions.debugWriteLine("Billing service connected");

        // The handle must be set before draining, or runIfConnected would treat the service as not
        // ready and bind again.
        s_MarketBillingService = IMarketBillingService.Stub.asInterface(service);
        runPendingRequests();
    }

    public void onServiceDisconnected(ComponentName name)
    {
        HelperFunctions.traceWriteLine("Billing service disconnected");
        // Only clears the handle; requests made afterwards bind and queue again.
        unbindMarketService();
    }

    /**
     * Called from BillingManager.unregisterBillingService; the static handle is not cleared here.
     */
    public void unbind()
    {
        try
        {
            unbindService(this);
        }
        catch (IllegalArgumentException e)
        {
            // Not bound; nothing to do.
        }
    }

    private boolean isMarketServiceReady()
    {
        return s_MarketBillingService != null;
    }
    
    private void unbindMarketService()
    {
        s_MarketBillingService = null;
    }

    private void addRequestToPendingList(BillingRequest request)
    {
        if (request != null)
        {
            s_PendingRequestLinkedList.add(request);
        }
    }

    private void putRequestToSentMap(long requestID, BillingRequest request)
    {
        if (requestID >= 0 && request != null)
        {
            s_SentRequestMap.put(requestID, request);
        }
    }

    private Bundle sendBillingRequest(Bundle request) throws RemoteException
    {
        // Reached only through run, which runIfConnected calls after isMarketServiceReady, so the
        // handle is non-null here.
        return s_MarketBillingService.sendBillingRequest(request);
    }

    /**
     * Header shared by every request: request type, API version 1 and this app's package name.
     */
    private Bundle makeRequestBundle(String requestType)
    {
        final String packageName = getPackageName();
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", requestType);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", packageName);
        return request;
    }

    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
    }    
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null, so this service offers no binding interface of its own.
        return null;
    }
}
