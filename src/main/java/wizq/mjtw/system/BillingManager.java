/*
 * Singleton that holds the product catalogue, remembers whether billing is supported, and links
 * Market billing broadcasts, game-server events and the BillingService. A purchase-information
 * broadcast first asks ConnectionManager for a payment nonce and stores the notification ID; when
 * the nonce event arrives, handleTask passes both to BillingService. A purchase-state broadcast
 * sends the signed data to the server for verification, and a successful verification event leads
 * to confirmNotifications. registerBillingService must run before any method that uses the
 * service, since that reference starts null.
 */
package wizq.mjtw.system;

import android.app.PendingIntent;

import java.util.ArrayList;

import wizq.mjtw.R;
import wizq.mjtw.com.ConnectionManager;
import wizq.mjtw.datamodel.PurchasableProduct;
import wizq.mjtw.event.BillingEvent;
import wizq.mjtw.event.ConnectionManagerEvent;
import wizq.mjtw.service.BillingService;
import wizq.mjtw.vending.billing.BillingEnums;
import wizq.utils.event.Event;
import wizq.utils.event.EventHub;
import wizq.utils.event.IEventListener;
import wizq.utils.tools.HelperFunctions;

public class BillingManager implements IEventListener
{
    protected static BillingManager s_BillingManager = null;

    public static final String MARKET_DEVELOPER_PAYLOAD = "payload";
    
    private BillingService m_BillingService;
    
    private final UserManager m_UserManager;
    private final ConnectionManager m_ConnectionManager;
    private final ArrayList<PurchasableProduct> m_AvailableProductList;

    /**
     * Starts false and changes only through onCheckBillingSupportedResponse; requestPurchase does
     * nothing while it is false.
     */
    private boolean m_IsBillingSupported;
    /**
     * Holds one notification ID between the nonce request and its completion event; empty means
     * none is waiting, and a later broadcast replaces an earlier one.
     */
    private String m_GetPurchaseInformationPendingNotificationID;

    public BillingManager()
    {
        configureEventListener();
        
        m_UserManager = UserManager.getInstance();
        m_ConnectionManager = ConnectionManager.getInstance();

        m_AvailableProductList = new ArrayList<PurchasableProduct>();
        
        m_IsBillingSupported = false;
        m_GetPurchaseInformationPendingNotificationID = "";

        // Fixed catalogue of six products, each paired with string resources for its description
        // and price.
        m_AvailableProductList.add(new PurchasableProduct("android.wizq.mahjongtw.20000g",             R.string.product_description_android_wizq_mjtw_20000g,    R.string.product_price_android_wizq_mjtw_20000g));
        m_AvailableProductList.add(new PurchasableProduct("android.wizq.mahjongtw.64000g",             R.string.product_description_android_wizq_mjtw_64000g,    R.string.product_price_android_wizq_mjtw_64000g));
        m_AvailableProductList.add(new PurchasableProduct("android.wizq.mahjongtw.114000g",            R.string.product_description_android_wizq_mjtw_114000g,   R.string.product_price_android_wizq_mjtw_114000g));
        m_AvailableProductList.add(new PurchasableProduct("android.wizq.mahjongtw.240000g",            R.string.product_description_android_wizq_mjtw_240000g,   R.string.product_price_android_wizq_mjtw_240000g));
        m_AvailableProductList.add(new PurchasableProduct("android.wizq.mahjongtw.512000g",            R.string.product_description_android_wizq_mjtw_512000g,   R.string.product_price_android_wizq_mjtw_512000g));
        m_AvailableProductList.add(new PurchasableProduct("android.wizq.mahjongtw.1372000g",           R.string.product_description_android_wizq_mjtw_1372000g,  R.string.product_price_android_wizq_mjtw_1372000g));
    }

    /**
     * If runRequest fails outright, billing is recorded as unsupported at once; otherwise
     * CheckBillingSupported.run supplies the answer.
     */
    public void checkBillingSupported()
    {
        boolean result = m_BillingService.checkBillingSupported();
        if (!result)
        {
            HelperFunctions.debugWriteLine("billing is not supported");
            onCheckBillingSupportedResponse(false);
        }
    }

    public void configureEventListener()
    {   
        EventHub.getInstance().addEventListener(wizq.mjtw.event.Enums.EventKey.GENERATE_ANDROID_PAYMENT_NONCE_COMPLETED, this);
        EventHub.getInstance().addEventListener(wizq.mjtw.event.Enums.EventKey.VERIFY_INAPP_PURCHASE_ANDROID_COMPLETED, this);
    }

    public void deconfigureEventListener()
    {   
        EventHub.getInstance().removeAllEventListeners(this);
    }
    
    public ArrayList<PurchasableProduct> getAvailableProductList()
    {
        return m_AvailableProductList;
    }
 
    public void handleTask(Event evt)
    {   
        // The cast relies on this listener being registered only for the two ConnectionManager
        // keys in configureEventListener.
        ConnectionManagerEvent connectionEvent = (ConnectionManagerEvent)evt;
        
        switch (connectionEvent.getKey())
        {
        case GENERATE_ANDROID_PAYMENT_NONCE_COMPLETED:
            if (!HelperFunctions.isNullOrEmptyString(m_GetPurchaseInformationPendingNotificationID) &&
                    connectionEvent.isGetNonceSucceeded())
            {
                long nonce = connectionEvent.getNonce();
                // A negative nonce is ignored and the pending ID is kept, so a later nonce event
                // can still use it.
                if (nonce >= 0)
                {
                    m_BillingService.getPurchaseInformation(nonce, new String[] {m_GetPurchaseInformationPendingNotificationID});
                    m_GetPurchaseInformationPendingNotificationID = "";
                }
            }
            
            break;
        case VERIFY_INAPP_PURCHASE_ANDROID_COMPLETED:
            if (connectionEvent.isVerifyPurchaseSucceeded())
            {
                long nonce = connectionEvent.getNonce();
                String pendingNotificationID = connectionEvent.getNotificationID();
                
                // Confirmation is sent only after the server reported the signed data valid, with
                // a non-negative nonce and a notification ID.
                if (nonce >= 0 && !HelperFunctions.isNullOrEmptyString(pendingNotificationID))
                {
                    m_BillingService.confirmNotifications(new String[] {pendingNotificationID});
                }
            }
            
            break;
        default:
            break;
        }
    }

    public void marketBoardcastGetPurchaseInformation(String pendingNotificationID)
    {
        // The stored ID is used in handleTask once GENERATE_ANDROID_PAYMENT_NONCE_COMPLETED
        // arrives with a nonce.
        final String deviceID = m_UserManager.getMyUser().getDeviceID();
        m_ConnectionManager.generateAndroidPaymentNonce(deviceID);
        m_GetPurchaseInformationPendingNotificationID = pendingNotificationID;
    }

    public void marketBoardcastPurchaseStateChanged(String signedData, String signature)
    {
        m_ConnectionManager.verifyInappPurchaseAndorid(signedData, signature);
    }

    public void marketBoardcastResponseCodeReceived(long requestID, BillingEnums.ResponseCode responseCode)
    {
        // BillingService matches the ID against its sent requests.
        m_BillingService.checkResponseCode(requestID, responseCode);
    }

    public void onCheckBillingSupportedResponse(boolean supported)
    {
        m_IsBillingSupported = supported;
    }

    /**
     * Called from RequestPurchase.run; listeners of the BillingEvent receive the PendingIntent.
     */
    public void onRequestPurchaseResponse(PendingIntent pendingIntent)
    {
    	if (pendingIntent != null)
    	{
	        EventHub.getInstance().dispatchEvent(BillingEvent.createRequestPurchaseResponseEvent(this, pendingIntent));
    	}
    }

    public void registerBillingService(BillingService billingService)
    {
        m_BillingService = billingService;
    }

    /**
     * Silently skips empty product IDs and unsupported billing; the boolean from BillingService is
     * not passed on.
     */
    public void requestPurchase(String productID, String developerPayload)
    {
        if (!HelperFunctions.isNullOrEmptyString(productID) &&
                m_IsBillingSupported)
        {
            m_BillingService.requestPurchase(productID, developerPayload);
        }
    }

    /**
     * Unbinds before dropping the reference; methods that use m_BillingService then need a new
     * registerBillingService call.
     */
    public void unregisterBillingService()
    {
    	if (m_BillingService != null)
    	{
    		m_BillingService.unbind();
        }

        m_BillingService = null;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BillingManager getInstance()
    {
        if (s_BillingManager == null)
        {
            s_BillingManager = new BillingManager();
        }
        return s_BillingManager;
    }
}
