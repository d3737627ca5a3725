// Stand-in for the ad service's InterstitialAd (com.google.android.gms.ads), no network: loadAd leaves it
// loaded, and show tells the listener at once that the ad was closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private boolean loaded;
	private AdListener listener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	/**
	 * Marks the ad loaded at once and ignores the unit id; the real class loads over the network,
	 * and isLoaded turns true only after a successful load.
	 */
	public void loadAd(AdRequest request)
	{
		loaded = true;
	}

	public void setAdListener(AdListener adListener)
	{
		listener = adListener;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Closes at once, whereas the real show displays a full-screen ad and calls onAdClosed only
	 * when the user dismisses it.
	 */
	public void show()
	{
		loaded = false;
		if (listener != null)
		{
			listener.onAdClosed();
		}
	}
}
