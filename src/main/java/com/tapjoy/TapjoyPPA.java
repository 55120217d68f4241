package com.tapjoy;

/**
 * General PPA ID's that publishers can track in their account.
 */
public class TapjoyPPA {
	/**
	 * Publishers track this ID in their account, so keep the value exactly as it is.
	 */
	public static final String TJC_START_A_GAME = "b8bbc525-4918-4d2c-a2ac-e6f9c83a5412";
}
