// Stand-in for the In-app Billing v3 sample helper's Purchase: an owned item, known by its SKU.
package com.android.vending.billing.util;

public class Purchase {
	private final String m_Sku;

	Purchase(String sku) {
		m_Sku = sku;
	}

	public String getSku() {
		return m_Sku;
	}
}
