/*
 * Turns resource names into Android resource IDs by reflecting on the static int fields of the
 * generated R nested classes. It then turns those IDs into strings or typed arrays through the
 * context's Resources. A failed lookup returns Constants.INVALID_RESOURCE_ID rather than throwing,
 * and getString and getTypedArray check for that value before touching Resources.
 */
package wizq.mjtw.system;

import android.content.Context;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

import wizq.mjtw.R;
import wizq.utils.tools.HelperFunctions;

public class ResourcesRetriever {

	// Looks up the generated R field by name; 0 means not found.
	public static int getResourceID(String resourceName) {
		int resourceID = Constants.INVALID_RESOURCE_ID;
		if (!HelperFunctions.isNullOrEmptyString(resourceName)) {
			try {
				resourceID = R.id.class.getField(resourceName).getInt(null);
			} catch (Exception ex) {
				HelperFunctions.logException(ex);
			}
		}
		return resourceID;
	}

	/**
	 * Unlike getResourceID, there is no empty-name check here: a null or unknown name fails inside
	 * getField, is logged, and still yields INVALID_RESOURCE_ID.
	 */
	public static int getStringResourceID(String resourceName) {

		int resourceID = Constants.INVALID_RESOURCE_ID;
		try {
			Field idField = R.string.class.getField(resourceName);
			resourceID = idField.getInt(null);
		} catch (Exception ex) {
			HelperFunctions.logException(ex);
		}
		return resourceID;
	}

	public static int getImageResourceID(String resourceName) {

		int resourceID = Constants.INVALID_RESOURCE_ID;
		try {
			Field idField = R.drawable.class.getField(resourceName);
			resourceID = idField.getInt(null);
		} catch (Exception ex) {
			HelperFunctions.logException(ex);
		}
		return resourceID;
	}

	public static int getTypedArrayResourceID(String resourceName) {

		int resourceID = Constants.INVALID_RESOURCE_ID;
		if (!HelperFunctions.isNullOrEmptyString(resourceName)) {
			// Failures in this lookup are swallowed without logging, unlike the other lookups.
			try {
				Field idField = R.array.class.getField(resourceName);
				resourceID = idField.getInt(null);
			} catch (Exception ex) {
			}
		}
		return resourceID;
	}

	public static String getString(Context context, String resourceName) {
		// An unresolved name gives an empty string, not null.
		String result = "";
		int resourceID = getStringResourceID(resourceName);
		if (resourceID != Constants.INVALID_RESOURCE_ID) {
			result = context.getResources().getString(resourceID);
		}
		return result;
	}

	public static TypedArray getTypedArray(Context context, String resourceName) {

		TypedArray result = null;
		// Returns null when the context is null, the name is empty, or no array field matches.
		if (context != null && !HelperFunctions.isNullOrEmptyString(resourceName)) {

			int resourceID = getTypedArrayResourceID(resourceName);
			if (resourceID != Constants.INVALID_RESOURCE_ID) {
				// The caller owns the returned TypedArray and should recycle it when done.
				result = context.getResources().obtainTypedArray(resourceID);
			}
		}
		return result;
	}
}
