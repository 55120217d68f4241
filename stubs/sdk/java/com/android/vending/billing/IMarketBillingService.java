// Stand-in for the Android Market In-app Billing v2 AIDL interface IMarketBillingService, written
// as plain Java for in-process use: Stub.asInterface hands back the local object that a bound
// Stub (MarketBillingServiceStandIn's binder) registered, with no parcel transactions.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
	/**
	 * Sends one billing request. The bundle's BILLING_REQUEST key names it, and the answer holds at
	 * least RESPONSE_CODE.
	 */
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	public static abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the interface a Stub in this process registered for the binder, or null for a
		 * null binder or one from another process (which this stand-in cannot call).
		 */
		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return (iin instanceof IMarketBillingService) ? (IMarketBillingService) iin : null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
