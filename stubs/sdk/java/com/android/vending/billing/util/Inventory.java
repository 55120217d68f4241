// Stand-in for the In-app Billing v3 sample helper's Inventory: the items the user owns, by SKU.
// Unpaid, the stand-in store sells nothing, so an inventory it returns is empty.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> m_PurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	void addPurchase(Purchase purchase) {
		m_PurchaseMap.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return m_PurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return m_PurchaseMap.get(sku);
	}
}
