package com.selnelix.telsartan;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The phone's rule for services started by action alone: Android refuses them only to apps that
 * target SDK 21 or later, and this app targets 19 (its push registration starts one).
 */
@Implements(className = "android.app.ContextImpl")
public class HostContext extends ShadowContextImpl {
	/**
	 * Robolectric's check on services started by action alone runs only at target SDK 21 or
	 * higher. Below that the push registration's service start goes through.
	 */
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
