package com.video.autoredial;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// settings screen; the values go to the default SharedPreferences, which Content reads
public class review extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
