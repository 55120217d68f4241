package wizq.mjtw;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for service intents as Android has it: an implicit intent is refused only for an
 * app that targets Lollipop or later. The app targets an earlier SDK and binds the Market so.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowLegacyContextImpl extends ShadowContextImpl {

	@RealObject
	private Context m_Context;

	@Override
	protected void validateServiceIntent(Intent service) {
		if (m_Context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
