package wizq.mjtw.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Gives this device's id, the key of its account on the game server. It is made once, from
 * ANDROID_ID when the device has a real one, and kept in preferences of its own so that it
 * stays the same across launches.
 */
public class DeviceUuidFactory {

	private static final String PREFERENCES_FILE = "device_id.xml";
	private static final String PREFERENCES_DEVICE_ID = "device_id";
	// the ANDROID_ID that a known batch of devices shares
	private static final String BOGUS_ANDROID_ID = "9774d56d682e549c";

	private static UUID s_DeviceUuid = null;

	public DeviceUuidFactory(Context context) {
		synchronized (DeviceUuidFactory.class) {
			if (s_DeviceUuid == null) {
				SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
				String storedID = preferences.getString(PREFERENCES_DEVICE_ID, null);
				if (storedID != null) {
					s_DeviceUuid = UUID.fromString(storedID);
				} else {
					String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (androidID != null && !androidID.isEmpty() && !BOGUS_ANDROID_ID.equals(androidID)) {
						s_DeviceUuid = UUID.nameUUIDFromBytes(androidID.getBytes());
					} else {
						s_DeviceUuid = UUID.randomUUID();
					}
					preferences.edit().putString(PREFERENCES_DEVICE_ID, s_DeviceUuid.toString()).commit();
				}
			}
		}
	}

	public UUID getDeviceUuid() {
		return s_DeviceUuid;
	}
}
