/*
 * A LinearLayout with one child, a TextView showing the double_tap string in white on the overlay
 * colour, padded 24 px on every side. The layout adds no listeners or behaviour of its own.
 */
package com.video.autoredial;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

// the floating overlay shown over the call screen while redialing; Content moves it and
// watches it for a double tap
public class DesktopLayout extends LinearLayout
{
	public DesktopLayout(Context context)
	{
		super(context);
		TextView text = new TextView(context);
		text.setText(R.string.double_tap);
		text.setTextColor(Color.WHITE);
		text.setBackgroundResource(R.color.overlay);
		text.setPadding(24, 24, 24, 24);
		addView(text);
	}
}
