/*
 * Stand-in for the AdMob SDK's MobileAds, an ad service that is not rebuilt here. Initialising it
 * does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	/**
	 * The application code is ignored here, whereas the SDK uses it as the app's AdMob ID.
	 */
	public static void initialize(Context context, String applicationCode) {
	}
}
