/*
 * Loads the preference screen from R.xml.preferences. It watches one option, the redial-cancel
 * overlay, and when that option is switched on without the draw-over-apps permission it opens the
 * system page where the user can grant it.
 */
package com.video.autoredial;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;

// settings screen; the values go to the default SharedPreferences, which Content reads
public class review extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("apply_canelredial").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// the overlay is drawn over other apps, which from Android 6 the user allows here
				if ((Boolean) newValue && Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(review.this))
				{
					// The "package:" URI opens this app's own entry on that page, not the whole
					// list.
					startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + getPackageName())));
				}
				// Returning true stores the new value even when the permission is still missing.
				return true;
			}
		});
	}
}
