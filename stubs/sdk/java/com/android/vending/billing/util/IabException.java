// Stand-in for the In-app Billing v3 sample helper's IabException: a failed synchronous helper
// call. The stand-in helper has no remote service that could fail, so it never throws one.
package com.android.vending.billing.util;

public class IabException extends Exception {
}
