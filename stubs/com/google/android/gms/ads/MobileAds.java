// Stand-in for the ad service's MobileAds (com.google.android.gms.ads); no network, nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
	/**
	 * Does nothing here; the real initialize starts the ad service before any ad is requested.
	 */
	public static void initialize(Context context, String applicationId)
	{
	}
}
