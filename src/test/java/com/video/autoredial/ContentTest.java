/*
 * Robolectric tests that drive Content end to end. Helpers type a number and press call, move seek
 * bars, change the shadow phone's call state and drain the main looper. The tests then check
 * toasts, started intents, scheduled alarms, the wake lock, the overlay window and the buttons.
 * Steps depend on order: alarms and the overlay only appear after call() has started redialing and
 * callState() reports the call off hook. Content.iTelephony is swapped for a recording proxy
 * wherever a test must see endCall.
 */
package com.video.autoredial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentTest
{
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tests write these preferences before start(), so the activity reads the values when it is
	 * created.
	 */
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

	// the device's contacts: contact 7 has a home and a work number, contact 8 a mobile one
	public static class Contacts extends ContentProvider
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Every query is answered from the first selection argument alone, so Content must
			// pass the picked contact's id there. The uri, projection and selection are ignored.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.TYPE, Phone.NUMBER });
			if (args[0].equals("7"))
			{
				cursor.addRow(new Object[] { Phone.TYPE_HOME, "111" });
				cursor.addRow(new Object[] { Phone.TYPE_WORK, "222" });
			}
			else
			{
				cursor.addRow(new Object[] { Phone.TYPE_MOBILE, "999" });
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	Content start()
	{
		// setup() runs create, start and resume, so the returned activity is ready for clicks.
		Content c = Robolectric.buildActivity(Content.class).setup().get();
		// the permission request is started as an activity too
		shadowOf(c).clearNextStartedActivities();
		return c;
	}

	void idle()
	{
		// Runs everything posted to the main looper so far without moving the clock. This is how
		// listener callbacks and posted work reach Content.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(Content c, int id)
	{
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	void seek(Content c, int id, int progress)
	{
		SeekBar bar = c.findViewById(id);
		bar.setProgress(progress);
		// setProgress alone does not end a drag, so onStopTrackingTouch is invoked directly; that
		// is where Content takes the new value.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	void call(Content c, String number)
	{
		((TextView) c.findViewById(R.id.autoCompleteTextView1)).setText(number);
		// imageButton3 is the call button. idle() then flushes whatever the click posted.
		c.findViewById(R.id.imageButton3).performClick();
		idle();
	}

	void callState(Content c, int state)
	{
		// The shadow TelephonyManager notifies Content's registered listener, and idle() delivers
		// the notification.
		shadowOf(c.telephonyManager).setCallState(state);
		idle();
	}

	Map<String, Long> alarms(Content c)
	{
		Map<String, Long> times = new HashMap<>();
		for (ScheduledAlarm alarm : shadowOf(c.alarmManager).getScheduledAlarms())
		{
			// Maps each alarm's "msg" extra to its trigger time; two alarms with the same msg
			// would keep only the later one. Example: the default 10-minute hang-up shows as
			// bc_endcall at now + 600000.
			times.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra("msg"), alarm.triggerAtTime);
		}
		return times;
	}

	// a phone whose hidden telephony interface records what is called on it
	List<String> phone()
	{
		List<String> calls = new ArrayList<>();
		Content.iTelephony = (ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(),
				new Class<?>[] { ITelephony.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					// Every call answers false, which fits endCall's boolean result, the only
					// method the interface declares.
					return false;
				});
		return calls;
	}

	@Test
	public void mainScreenRestoresNumberColourLabelsAndAsksPermissions()
	{
		// The last dialed number is kept in the "test" preferences under "name".
		app.getSharedPreferences("test", 0).edit().putString("name", "5551234").commit();
		settings.edit().putString("list_preference", "red").commit();
		Content c = start();
		assertEquals("5551234", text(c, R.id.autoCompleteTextView1));
		assertEquals(app.getColor(R.color.red),
				((ColorDrawable) c.findViewById(R.id.LinearLayout1).getBackground()).getColor());
		// With no stored bar values, the labels show the defaults: hang up after 10 minutes,
		// redial after 5 seconds.
		assertEquals("Hang up after 10 minutes", text(c, R.id.textView1));
		assertEquals("Redial after 5 seconds", text(c, R.id.textView3));
		// Both runtime permissions are asked for in one request, in this order.
		assertArrayEquals(new String[] { Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS },
				shadowOf(c).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void pickedContactFillsPreferredTypeOrFallsBack()
	{
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		// Registers the fake provider under the contacts authority, so Content's number lookup for
		// a picked contact lands in Contacts.query.
		Robolectric.buildContentProvider(Contacts.class).create(info);
		ActivityController<Content> controller = Robolectric.buildActivity(Content.class).setup();
		Content c = controller.get();
		c.findViewById(R.id.imageButton1).performClick();
		// The same pick intent is reused below to hand back the chosen contact.
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The data URI ends in 7, the id Contacts.query reads from its first argument.
		Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));

		// no mobile number: Mobile falls back to Home
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals("111", text(c, R.id.autoCompleteTextView1));

		settings.edit().putString("contact_list_preference", "Work").commit();
		// The activity is cycled from pause to resume before Content sees the new preference; the
		// same pick then yields the work number 222.
		controller.pause().stop().restart().resume();
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals("222", text(c, R.id.autoCompleteTextView1));
	}

	@Test
	public void callButtonRefusesMissingValuesElseDialsEncodedNumber()
	{
		Content c = start();
		call(c, "");
		assertEquals(app.getString(R.string.noNumberEnter), ShadowToast.getTextOfLatestToast());
		// With a number present, a hang-up time of 0 is refused with its own toast.
		seek(c, R.id.seekBar1, 0);
		call(c, "12#345");
		assertEquals(app.getString(R.string.endcallalarm), ShadowToast.getTextOfLatestToast());
		seek(c, R.id.seekBar1, 10);
		// Then a redial delay of 0 is refused as well, and none of the refused attempts dials.
		seek(c, R.id.seekBar2, 0);
		call(c, "12#345");
		assertEquals(app.getString(R.string.redialsecalarm), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());

		seek(c, R.id.seekBar2, 5);
		// The space becomes %20 and # becomes %23, so "12 3#45" is dialed as tel:12%203%2345,
		// while readLastCall keeps the number as typed.
		call(c, "12 3#45");
		Intent dial = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:12%203%2345", dial.getDataString());
		assertEquals("12 3#45", c.readLastCall());
		// While redialing, call is disabled and end is enabled, and the wake lock is held.
		assertFalse(c.findViewById(R.id.imageButton3).isEnabled());
		assertTrue(c.findViewById(R.id.imageButton2).isEnabled());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void connectedCallTurnsSpeakerOnAndSetsHangupAndWarningAlarms()
	{
		settings.edit().putBoolean("apply_speaker", true).putBoolean("apply_canelredial", true).commit();
		Content c = start();
		call(c, "555");
		// Robolectric's clock stands still unless the test moves it, so alarm times can be
		// compared exactly against this reading.
		long now = SystemClock.elapsedRealtime();
		callState(c, TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(c.audioManager.isSpeakerphoneOn());
		// no overlay until the user lets the app draw over other apps
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Activity.WINDOW_SERVICE));
		assertFalse(windows.getViews().get(windows.getViews().size() - 1) instanceof DesktopLayout);
		Map<String, Long> expected = new HashMap<>();
		// The default 10-minute hang-up is 600000 ms. Both warnings come 10 s earlier, at 590000.
		expected.put("bc_endcall", now + 600000);
		expected.put("bc_vibrator", now + 590000);
		expected.put("bc_playalarm", now + 590000);
		assertEquals(expected, alarms(c));
	}

	@Test
	@Config(sdk = 28)
	public void alarmsEndTheCallVibrateAndPlayASound()
	{
		Content c = start();
		List<String> calls = phone();
		call(c, "555");
		callState(c, TelephonyManager.CALL_STATE_OFFHOOK);
		// Walks a copy, so the loop does not depend on whether firing changes the scheduled list.
		for (ScheduledAlarm alarm : new ArrayList<>(shadowOf(c.alarmManager).getScheduledAlarms()))
		{
			shadowOf(c.alarmManager).fireAlarm(alarm);
		}
		idle();
		// bc_endcall reaches PlayReceiver, which calls endCall on the proxy exactly once. The
		// other two alarms vibrate and play one tone.
		assertEquals(Collections.singletonList("endCall"), calls);
		assertTrue(shadowOf((Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void endedCallCountsDownAndDialsAgain() throws InterruptedException
	{
		Content c = start();
		// A 1 s redial delay keeps the real-time countdown short.
		seek(c, R.id.seekBar2, 1);
		call(c, "555");
		// Takes the first dial off the queue so the loop below finds only the redial.
		shadowOf(c).getNextStartedActivity();
		callState(c, TelephonyManager.CALL_STATE_OFFHOOK);
		// Going off hook and then idle marks a call as ended, which starts the countdown.
		callState(c, TelephonyManager.CALL_STATE_IDLE);
		boolean sawOne = false;
		Intent redial = null;
		// The countdown runs in real time, so the loop sleeps in 100 ms steps for up to 10 s. Each
		// step drains the looper and notes whether "1" was ever shown.
		for (int i = 0; i < 100 && redial == null; i++)
		{
			Thread.sleep(100);
			idle();
			sawOne |= text(c, R.id.textView4).equals("1");
			redial = shadowOf(c).getNextStartedActivity();
		}
		idle();
		assertTrue(sawOne);
		assertEquals("tel:555", redial.getDataString());
		assertEquals("0", text(c, R.id.textView4));
		// Once the call has ended, the hang-up and warning alarms are gone.
		assertTrue(alarms(c).isEmpty());
	}

	@Test
	@Config(sdk = 28)
	public void endButtonEndsCallAndStopsRedialing() throws InterruptedException
	{
		Content c = start();
		List<String> calls = phone();
		call(c, "555");
		callState(c, TelephonyManager.CALL_STATE_OFFHOOK);
		// Pressing end during a call hangs up through the proxy, cancels the alarms, releases the
		// wake lock and swaps the buttons back.
		c.findViewById(R.id.imageButton2).performClick();
		assertEquals(Collections.singletonList("endCall"), calls);
		assertTrue(alarms(c).isEmpty());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(c.findViewById(R.id.imageButton3).isEnabled());
		assertFalse(c.findViewById(R.id.imageButton2).isEnabled());

		shadowOf(c).getNextStartedActivity();
		// Ending the call now must not start a countdown. After 1.5 s the countdown label is still
		// blank, not showing any seconds left of the 5 s default.
		callState(c, TelephonyManager.CALL_STATE_IDLE);
		Thread.sleep(1500);
		idle();
		assertEquals("", text(c, R.id.textView4));
	}

	@Test
	public void overlayMovesAndDoubleTapStopsRedialingButNotTheCall() throws InterruptedException
	{
		settings.edit().putBoolean("apply_canelredial", true).commit();
		Content c = start();
		List<String> calls = phone();
		call(c, "555");
		// Overlay drawing is allowed after dialing but before the call connects, which is when the
		// overlay is added.
		ShadowSettings.setCanDrawOverlays(true);
		callState(c, TelephonyManager.CALL_STATE_OFFHOOK);
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Activity.WINDOW_SERVICE));
		// The most recently added window is the overlay.
		View overlay = windows.getViews().get(windows.getViews().size() - 1);
		assertTrue(overlay instanceof DesktopLayout);

		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 300, 0));
		// A move to x 400 sets the window's x to 400 minus the overlay's width.
		assertEquals(400 - overlay.getWidth(), ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);

		// Two downs 300 ms apart count as a double tap. The overlay is removed and a keep_talking
		// toast with its own TextView appears. The buttons and alarms are reset, yet the proxy
		// sees no endCall, so the call goes on.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
		Thread.sleep(300);
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
		assertFalse(windows.getViews().contains(overlay));
		assertEquals(app.getString(R.string.keep_talking), ((TextView) ShadowToast.getLatestToast().getView()).getText());
		assertTrue(c.findViewById(R.id.imageButton3).isEnabled());
		assertFalse(c.findViewById(R.id.imageButton2).isEnabled());
		assertTrue(alarms(c).isEmpty());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void hangupSeekBarInSecondsSetsLabelStoredValueAndAlarm()
	{
		Content c = start();
		// radio1 switches the hang-up bar to seconds. The bar value is stored as is in the
		// "seekbar1" preferences under "name".
		c.findViewById(R.id.radio1).performClick();
		seek(c, R.id.seekBar1, 10);
		assertEquals("Hang up after 10 seconds", text(c, R.id.textView1));
		assertEquals(10, app.getSharedPreferences("seekbar1", 0).getLong("name", -1));
		call(c, "555");
		long now = SystemClock.elapsedRealtime();
		callState(c, TelephonyManager.CALL_STATE_OFFHOOK);
		// ten seconds or less leave no room for the warnings
		assertEquals(Collections.singletonMap("bc_endcall", now + 10000), alarms(c));
	}

	@Test
	public void redialSeekBarInMinutesSetsLabelStoredValueAndDelay()
	{
		Content c = start();
		// radio21 switches the redial bar to minutes, so 2 on the bar gives redialSecond 2 × 60 =
		// 120.
		c.findViewById(R.id.radio21).performClick();
		seek(c, R.id.seekBar2, 2);
		assertEquals("Redial after 2 minutes", text(c, R.id.textView3));
		assertEquals(2, app.getSharedPreferences("seekbar2", 0).getLong("name", -1));
		assertEquals(120, c.redialSecond);

		// A new activity rebuilds the minutes label and the 120 s delay from the stored values.
		c = start();
		assertEquals("Redial after 2 minutes", text(c, R.id.textView3));
		assertEquals(120, c.redialSecond);
	}

	@Test
	public void settingsChosenInReviewApplyWhenContentReturns()
	{
		ActivityController<Content> controller = Robolectric.buildActivity(Content.class).setup();
		Content c = controller.get();
		// The review menu item opens the settings activity by class name.
		shadowOf(c).clickMenuItem(R.id.review);
		Intent open = shadowOf(c).getNextStartedActivity();
		assertEquals(review.class.getName(), open.getComponent().getClassName());
		review r = Robolectric.buildActivity(review.class, open).setup().get();
		((ListPreference) r.findPreference("list_preference")).setValue("blue");
		Preference overlay = r.findPreference("apply_canelredial");
		// Robolectric reports no overlay permission by default, so switching the option on opens
		// the overlay permission page.
		overlay.getOnPreferenceChangeListener().onPreferenceChange(overlay, true);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(r).getNextStartedActivity().getAction());
		// After the round trip through pause and restart, Content shows the blue chosen in review.
		controller.pause().stop().restart().resume();
		assertEquals(app.getColor(R.color.blue),
				((ColorDrawable) c.findViewById(R.id.LinearLayout1).getBackground()).getColor());
	}

	@Test
	public void videoIconSpinsForAboutTwoSeconds() throws Exception
	{
		// AsyncTask's own executor is shared by all tests; this one runs UpdateTask by hand.
		List<Runnable> tasks = new ArrayList<>();
		// Queued tasks are kept rather than run, so the spinning icon can be checked before the
		// task ends.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Content c = start();
		idle();
		Field menu = Content.class.getDeclaredField("mymenu");
		menu.setAccessible(true);
		// The private mymenu field is read by reflection to reach the video item.
		MenuItem video = ((Menu) menu.get(c)).findItem(R.id.video);
		assertNotNull(video.getActionView().getAnimation());
		long begin = System.currentTimeMillis();
		// Runs the one queued task on this thread, which takes at least 2 s. idle() then delivers
		// its result, which removes the action view.
		tasks.remove(0).run();
		idle();
		assertTrue(System.currentTimeMillis() - begin >= 2000);
		assertNull(video.getActionView());
	}

	@Test
	public void backKeyShowsInterstitialWhoseClosingFinishes()
	{
		Content c = start();
		// Back shows the interstitial, which the InterstitialAd in use loads at once and reports
		// closed as soon as it is shown; that closing finishes the activity.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(c.isFinishing());
	}
}
