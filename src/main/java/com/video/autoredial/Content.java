/*
 * Runs an auto-redial screen: the user types or picks a number and places a call, and each time
 * that call returns to idle the number is dialled again after a countdown. The call button sets
 * toRedial and dials. MyPhoneStateListener then reacts to OFFHOOK by scheduling alarm broadcasts
 * to PlayReceiver and optionally showing a floating overlay. On IDLE it starts checkContentOnTop,
 * which cancels those alarms, waits for the call button to be visible again and then starts the
 * callLoop countdown thread. That thread posts each remaining second to mHandler and dials again
 * at zero. The end button, or a quick double tap on the overlay through closeDesk, stops the cycle
 * by clearing toRedial, interrupting the countdown, cancelling alarms and releasing the wake lock.
 */
package com.video.autoredial;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Content extends AppCompatActivity
{
// Class Variables Declaration
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	private final int REQUEST_PERMISSION = 1000;
	/**
	 * Countdown thread started by checkContentOnTop and interrupted and cleared by the end button
	 * and closeDesk; it shares its name with the nested callLoop class, and new callLoop() in
	 * checkContentOnTop refers to the class.
	 */
	public static Thread callLoop;
	public static Thread endCallLoop;
	public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
	/**
	 * Read from the "apply_canelredial" preference; when true, the overlay is shown during each
	 * redial call and a quick double tap on it stops redialing.
	 */
	boolean cancelredial = false;
	public static final String PREFS_NAME = "MyPrefsFile1";
	/**
	 * Counts back key presses for onKeyDown; it is never reset, so only the first and second
	 * presses do anything beyond being consumed.
	 */
	public int counter = 0;
	/**
	 * Set by checkContentOnTop once the call button is seen on screen.
	 */
	boolean callButtonShown = false, firstrun;
	/**
	 * Message codes for mHandler, sent from the UI thread and from the countdown thread.
	 */
	protected static final int REFRESH_DATA = 0x00000001;
	protected static final int COUNTDOWN_DATA = 0x00000002;
	protected static final int ANI_YOUTUBEICON = 0x00000003;
	ImageView contact;
	ActivityManager am;
	AudioManager audioManager;
	/**
	 * Registered for call state changes in onCreate; its callbacks drive the whole redial cycle.
	 */
	MyPhoneStateListener myPhoneStateListener;
	TelephonyManager telephonyManager;
	SharedPreferences sp;
	private Menu mymenu;
	/**
	 * Time of the last ACTION_DOWN on the overlay that did not count as a double tap, used by
	 * onActionMove to detect a second tap.
	 */
	private long starttime;
	public static String TAG = "Content";
	/**
	 * Set on OFFHOOK while redialing and cleared on the following IDLE, so only an IDLE that ends
	 * a call placed during redialing starts a new countdown.
	 */
	private boolean isPhoneCalling = false;
	/**
	 * Re-read from preferences on every OFFHOOK, so settings changed between calls take effect on
	 * the next call.
	 */
	boolean speakerOn, sound, vibrator, skipMessage;
	/**
	 * The vibration and sound alarms fire this many seconds before the hangup alarm, and they are
	 * scheduled only when setHangupSecond is larger than this.
	 */
	long warningSecond = 10;
	boolean isRun = true;
	boolean isRun2 = true;
	private InterstitialAd interstitial;
	/**
	 * Static so that the static callBtnIsShow and the listener code can reach the buttons and the
	 * telephony handle without an instance reference.
	 */
	static ImageView callbtn;
	static ImageView endbtn;
	static ITelephony iTelephony;
	TextView countdownView;
	/**
	 * Number taken from the text field when the call button is pressed; callLoop dials this same
	 * value each time.
	 */
	String phoneNumber;
	String autoString;
	SeekBar mSeekBar01;
	SeekBar mSeekBar02;
	CheckBox mCheckBox01;
	RadioGroup radiogroup;
	RadioGroup radioGroup2;
	RadioButton radio1, radio2;
	RadioButton radio21, radio22;
	/**
	 * Template intent for PlayReceiver; each alarm is given its own copy, so later changes to its
	 * extras do not affect earlier PendingIntents.
	 */
	Intent alarmIntent;
	/**
	 * Kept so that the end button, closeDesk and checkContentOnTop can cancel the alarms of the
	 * current call.
	 */
	PendingIntent piEndCall;
	PendingIntent piVib;
	PendingIntent piSound;
	AlarmManager alarmManager;
	boolean showed = false;
	/**
	 * True from a successful call button press until the end button or closeDesk; both the phone
	 * state listener and the countdown loop check it before acting.
	 */
	boolean toRedial = false;
	boolean trigger = false;
	Thread t1;
	AlertDialog.Builder alert;
	AlertDialog alertDialog;
	public CheckBox dontShowAgain;
	/**
	 * Assigned on each call button press and checked by callBtnIsShow to tell whether this screen
	 * is in front.
	 */
	public static View callButtonView;
	AdView mAdView;
	/**
	 * Screen-dim wake lock created in onCreate, acquired when a call is placed from the call
	 * button and released by wakeLock(false).
	 */
	PowerManager.WakeLock wl;
	PowerManager pm;
	/**
	 * Floating view shown over other apps during a redial call; it is created in onCreate but
	 * added to the window manager only by showDesk.
	 */
	private DesktopLayout mDesktopLayout;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;

	// whether the seekbar unit is minutes
	boolean minUnit = true, minUnit2 = true;
	/**
	 * Multiplier from seek bar minutes to seconds, for example 10 minutes times 60 gives 600
	 * seconds.
	 */
	long mintosec = 60;
	// redial countdown seconds
	long redialSecond = 5;
	// call hungup countdown
	long setHangupSecond = 60 * 10;

	/**
	 * Localized texts loaded by initString; contactType holds the preferred phone type for contact
	 * picking.
	 */
	String settingClassName;
	String noNumberEnter;
	String redialsecalarm;
	String endcallalarm;
	String LINE1;
	String LINE2;
	String prompt10second;
	String contactType;

	// handler to show toasts, update the countdown and animate the menu icon
	Handler mHandler = new Handler()
	{
		// The Handler is created while the activity is constructed on the UI thread, so this runs
		// there; the countdown thread posts here instead of touching views itself.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			// Shows the string in msg.obj as a long toast in the middle of the screen.
			case REFRESH_DATA:
				String result = null;
				if (msg.obj instanceof String)
				{
					result = (String) msg.obj;
				}
				if (result != null)
				{
					Toast toast = Toast.makeText(Content.this, result, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
				break;
			// callLoop posts the remaining seconds as text, for example "5", "4" down to "0".
			case COUNTDOWN_DATA:
				String resultLoop = null;
				if (msg.obj instanceof String)
				{
					resultLoop = (String) msg.obj;
				}
				if (resultLoop != null)
				{
					Log.e(TAG, "countdown data:" + resultLoop);
					countdownView.setText(resultLoop);
				}

				if (resultLoop.compareTo("") == 0)
				{
					Log.e(TAG, "XXXXXXX");
					countdownView.setText("");
				}

				break;
			// Sent once from onCreateOptionsMenu; the video menu item gets a spinning image as its
			// action view, and UpdateTask removes it about two seconds later.
			case ANI_YOUTUBEICON:

				// mymenu is assigned in onCreateOptionsMenu before this message is sent.
				MenuItem m = mymenu.findItem(R.id.video);

				LayoutInflater inflater = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				ImageView iv = (ImageView) inflater.inflate(R.layout.iv_refresh, null);

				Animation rotation = AnimationUtils.loadAnimation(Content.this, R.anim.rotate_refresh);
				rotation.setRepeatCount(Animation.INFINITE);
				iv.startAnimation(rotation);
				m.setActionView(iv);

				// An AsyncTask resets the action view and cancels the
				// animation in its onPostExecute.
				new UpdateTask(Content.this).execute();

				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets up the wake lock, texts, ads, saved settings, phone state listening, the overlay,
		// both buttons, the unit radio groups and the seek bars, then asks for runtime permissions
		// on API 23 and later.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_maincontent);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// Only created here; it is acquired when a call is placed, so the screen stays dim-on
		// while redialing.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Must come before initSeekBar and initSeekBar2, whose labels are built from the strings
		// loaded here.
		initString();
		// Puts the last dialled number back into the text field.
		initautoComplet();

		// admob
		MobileAds.initialize(getApplicationContext(),
				"ca-app-pub-0000000000000000~0000000000");
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The interstitial is loaded up front so that it can be shown on the first back press in
		// displayInterstitial.
		interstitial = new InterstitialAd(this);

		interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id1));

		AdRequest adRequest2 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest2);

		interstitial.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				// Closing the interstitial ends the activity, so the ad takes the place of the
				// first back press's exit.
				finish();
			}
		});

		// The default preferences hold the settings screen values: background color, contact type,
		// cancel-by-tap, speaker, vibration and sound.
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		// load setting data
		setBackground(sp.getString("list_preference", "heavygray"));
		contactType = sp.getString("contact_list_preference", "Mobile");
		Log.e("log", "contactType=" + contactType);

		countdownView = findViewById(R.id.textView4);
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		myPhoneStateListener = new MyPhoneStateListener();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// From here every call state change reaches MyPhoneStateListener; nothing happens there
		// unless toRedial is set.
		telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Fills iTelephony if reflection succeeds; otherwise the end button cannot hang up the
		// call.
		initiTelephony(telephonyManager);

		contact = findViewById(R.id.imageButton1);
		contact.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// Request code 5 is what onActivityResult checks to handle the picked contact.
				startActivityForResult(intent, 5);
			}
		});

		// The layout params are prepared here, but the overlay reaches the screen only through
		// showDesk on the next redial call.
		createWindowManager();
		createDesktopLayout();

		cancelredial = sp.getBoolean("apply_canelredial", false);

		contact.setBackgroundResource(R.drawable.agenda);
		callbtn = findViewById(R.id.imageButton3);
		// Checks run in order: an empty number, a zero hangup time and a zero redial delay each
		// show a toast and stop; only when all pass is the call placed.
		callbtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Saved so that callBtnIsShow can later ask whether this button is on screen.
				callButtonView = v;
				AutoCompleteTextView autoComplet = findViewById(R.id.autoCompleteTextView1);
				phoneNumber = autoComplet.getText().toString();
				if (phoneNumber.compareTo("") == 0)
				{
					mHandler.obtainMessage(REFRESH_DATA, noNumberEnter).sendToTarget();
				}
				else
				{

					if (setHangupSecond == 0)
					{
						mHandler.obtainMessage(REFRESH_DATA, endcallalarm).sendToTarget();
					}
					else
					{
						if (redialSecond == 0)
						{
							mHandler.obtainMessage(REFRESH_DATA, redialsecalarm).sendToTarget();
						}
						else
						{
							// The call button is disabled until the cycle is stopped, so a second
							// press cannot start a second cycle or acquire the wake lock twice.
							callbtn.setEnabled(false);
							endbtn.setEnabled(true);
							wakeLock(true);
							String utf8PhoneNumber = "";
							try
							{
								// The number is percent-encoded so characters such as '#' stay
								// part of the tel: URI instead of being parsed as a fragment, and a
								// space becomes %20 rather than the '+' of form encoding.
								utf8PhoneNumber = URLEncoder.encode(phoneNumber, "UTF-8").replace("+", "%20");
							}
							catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + utf8PhoneNumber));

							startActivity(callIntent);

							// Saved so that initautoComplet shows this number the next time the
							// screen opens.
							recordLastCall(phoneNumber);
							// Set after starting the call so that the OFFHOOK of this call
							// schedules the alarms and its IDLE starts the countdown.
							toRedial = true;
						}

					}
				}

			}
		});

		endbtn = findViewById(R.id.imageButton2);
		endbtn.setEnabled(false);
		endbtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Undoes everything the call button and the listener set up: buttons, redial flag,
				// countdown text, the live call, the countdown thread, the alarms and the wake
				// lock.
				callbtn.setEnabled(true);
				endbtn.setEnabled(false);
				toRedial = false;
				countdownView.setText("");
				// iTelephony is null when initiTelephony failed; in that case the current call
				// stays up.
				if (iTelephony != null)
				{
					iTelephony.endCall();
				}
				if (callLoop != null)
				{
					// The countdown's sleep catches the interrupt and keeps looping, so the thread
					// actually stops because toRedial is already false when its while condition is
					// checked again.
					callLoop.interrupt();
					callLoop = null;
				}
				if (t1 != null)
				{

					t1.interrupt();
				}

				if (piEndCall != null)
				{
					alarmManager.cancel(piEndCall);
				}
				if (piVib != null)
				{
					alarmManager.cancel(piVib);
				}
				if (piSound != null)
				{
					alarmManager.cancel(piSound);
				}
				wakeLock(false);

			}

		});

		am = (ActivityManager) Content.this.getSystemService(Context.ACTIVITY_SERVICE);
		radiogroup = findViewById(R.id.radioGroup1);
		radio1 = findViewById(R.id.radio0);
		radio2 = findViewById(R.id.radio1);

		// The stored strings pick the unit: "radio1" means minutes for the hangup time and
		// "radio21" means minutes for the redial delay, and any other value means seconds.
		String radioStr = getradiogp();
		if (radioStr.compareTo("radio1") == 0)
		{
			radio1.setChecked(true);
			minUnit = true;
		}
		else
		{
			radio2.setChecked(true);
			minUnit = false;
		}
		radioGroup2 = findViewById(R.id.radioGroup2);
		radio21 = findViewById(R.id.radio21);
		radio22 = findViewById(R.id.radio22);

		String radioStr2 = getradiogp2();
		if (radioStr2.compareTo("radio21") == 0)
		{
			radio21.setChecked(true);
			minUnit2 = true;
		}
		else
		{
			radio22.setChecked(true);
			minUnit2 = false;
		}
		// On a unit change the seek bar is rebuilt so its label and listener use the new unit; the
		// stored progress is restored and the seconds recomputed, for example a stored 10 in
		// minute mode gives 600 seconds.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				if (checkedId == radio1.getId())
				{
					minUnit = true;
					initSeekBar();
					setradiogp("radio1");
					mSeekBar01.setProgress(readSeekbar1());

					setHangupSecond = mSeekBar01.getProgress() * mintosec;

				}
				else
				{
					minUnit = false;
					initSeekBar();
					setradiogp("radio2");
					mSeekBar01.setProgress(readSeekbar1());

					// In second mode the seek bar value is the number of seconds. For example, 10
					// gives 10 s.
					setHangupSecond = mSeekBar01.getProgress();

				}

			}
		});

		// Same as the first group, for the redial delay; a stored 5 gives 300 seconds in minute
		// mode or 5 seconds in second mode.
		radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				if (checkedId == radio21.getId())
				{
					minUnit2 = true;
					initSeekBar2();
					setradiogp2("radio21");
					mSeekBar02.setProgress(readSeekbar2());
					redialSecond = mSeekBar02.getProgress() * mintosec;

				}
				else
				{
					minUnit2 = false;
					initSeekBar2();
					setradiogp2("radio22");
					mSeekBar02.setProgress(readSeekbar2());

					redialSecond = mSeekBar02.getProgress();

				}

			}
		});

		// The PlayReceiver target of every alarm; the "msg" extra is set per alarm in the
		// listener.
		alarmIntent = new Intent(this, PlayReceiver.class);
		// Run after both radio groups have set minUnit and minUnit2, because each seek bar's label
		// and conversion depend on them.
		initSeekBar();
		initSeekBar2();

		// Runtime permissions exist only from API 23; earlier versions grant them at install.
		if (Build.VERSION.SDK_INT >= 23)
		{
			Log.e(TAG,"VERSION>=23");
			grantPermissionWrapper();
		}
	}

// Show Interstitial
	public void displayInterstitial()
	{
		// If Ads are loaded, show Interstitial else finish the activity.
		if (interstitial.isLoaded())
		{
			interstitial.show();
		}else{
			finish();
		}
	}
	/**
	 * Collects CALL_PHONE and READ_CONTACTS when they are not yet granted and asks for them in a
	 * single request; it returns true only when a request was made, and false when both are
	 * already granted.
	 */
	private boolean grantPermissionWrapper() {
		boolean requested = false;
		List<String> permissionsNeeded = new ArrayList<String>();
		final List<String> permissionsList = new ArrayList<String>();

		if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
			permissionsNeeded.add("call_phone");
		if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
			permissionsNeeded.add("read_contacts");
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				String message = getResources().getString(R.string.grant_permission) + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
				ActivityCompat.requestPermissions(Content.this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
				requested = true;
			} else {
				ActivityCompat.requestPermissions(Content.this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
				requested = true;
			}
			return requested;
		}
		return requested;
	}

	/**
	 * Adds the permission to the list when it is not granted; it returns false only in that case
	 * and when no rationale is to be shown, so true means either already granted or a rationale is
	 * expected.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
// 권한 추가하기
		if (ActivityCompat.checkSelfPermission(Content.this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Content.this, permission))
				return false;
		}
		return true;
	}
	/**
	 * Both buttons call the same listener, so the listener has to look at its which argument to
	 * tell OK from CANCEL.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(Content.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("CANCEL", okListener)
				.create()
				.show();
	}

	@Override
	public void onStart()
	{
		// Runs each time the screen becomes visible; it reloads both seek bars and recomputes the
		// seconds, for example defaults of 10 in minute mode and 5 in second mode give 600 and 5.
		super.onStart();

		// mSeekBar01 and mSeekBar02 are assigned by initSeekBar and initSeekBar2 in onCreate,
		// which runs before the first onStart.
		mSeekBar01.setProgress(readSeekbar1());
		mSeekBar02.setProgress(readSeekbar2());

		if (minUnit)
		{
			setHangupSecond = mSeekBar01.getProgress() * mintosec;

		}
		else
		{

			setHangupSecond = mSeekBar01.getProgress();
		}

		if (minUnit2)
		{
			redialSecond = mSeekBar02.getProgress() * mintosec;

		}
		else
		{

			redialSecond = mSeekBar02.getProgress();

		}
	}

	@Override
	public void onPause()
	{
		if (mAdView != null)
		{
			mAdView.pause();
		}
		super.onPause();
	}

	/**
	 * Called by UpdateTask on the UI thread to stop the menu icon animation and drop the action
	 * view.
	 */
	public void resetUpdating()
	{
		MenuItem m = mymenu.findItem(R.id.video);
		if (m.getActionView() != null)
		{
			m.getActionView().clearAnimation();
			m.setActionView(null);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mAdView != null)
		{
			mAdView.resume();
		}
	}

	@Override
	public void onRestart()
	{
		super.onRestart();

		// Settings may have changed on another screen while this one was stopped, so they are read
		// again here.
		cancelredial = sp.getBoolean("apply_canelredial", false);

		setBackground(sp.getString("list_preference", "heavygray"));
		contactType = sp.getString("contact_list_preference", "Mobile");
		Log.e("log", "contactType=" + contactType);
	}

	@Override
	public void onStop()
	{
		super.onStop();

	}

	@Override
	public void onDestroy()
	{

		Log.e("log", "content onDestroy");
		if (mAdView != null)
		{
			mAdView.removeAllViews();
			mAdView.destroy();
		}

		// removeView throws IllegalArgumentException when the overlay was never added or was
		// already removed, which is caught here.
		if (mDesktopLayout != null)
		{
			try
			{
				mWindowManager.removeView(mDesktopLayout);
			}
			catch (IllegalArgumentException e)
			{
				Log.e(TAG, "view not found");
			}
		}
		wakeLock(false);
		// Ending the process also stops any countdown or polling thread still running.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.content, menu);
		mymenu = menu;

		// The object sent with this message is ignored by the ANI_YOUTUBEICON case.
		mHandler.obtainMessage(ANI_YOUTUBEICON, '"').sendToTarget();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		// The video item is consumed without any action.
		case R.id.video:
			break;

		case R.id.review:
			Intent intent = new Intent();

			intent.setClass(Content.this, review.class);
			startActivity(intent);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only request code 5 with RESULT_OK and a non-null intent fills the number field; any
		// other result leaves it unchanged.
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null)
		{

			if (requestCode == 5)
			{
				if (resultCode == RESULT_OK)
				{

					AutoCompleteTextView phoneInput = findViewById(R.id.autoCompleteTextView1);
					String phoneNoHome = "", phoneNoWork = "", phoneNoOther = "",
							phoneNoMobile = "";
					// The last path segment of the picked contact URI is the contact id used to
					// look up that contact's phone rows.
					String contactId = intent.getData().getLastPathSegment();
					Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + "=?", new String[] { contactId }, null);

					// If several rows share a type, the later row overwrites the earlier one, so
					// one number per type is kept.
					while (cursor.moveToNext())
					{
						switch (cursor.getInt(cursor.getColumnIndex(Phone.TYPE)))
						{
						case Phone.TYPE_MOBILE:
							phoneNoMobile = cursor
									.getString(cursor.getColumnIndex(Phone.NUMBER));
							break;
						case Phone.TYPE_HOME:
							phoneNoHome = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
							break;

						case Phone.TYPE_WORK:
							phoneNoWork = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
							break;
						case Phone.TYPE_OTHER:
							phoneNoOther = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
							break;

						}
					}

					// The preferred type is tried first, then the others in a fixed order; for
					// example "Home" with no home number but a mobile one fills in the mobile
					// number. If none exist, the last fallback, an empty string, is set, and an
					// unknown contactType leaves the field as it was.
					if (contactType.compareTo("Mobile") == 0)
					{
						if (phoneNoMobile.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoMobile);
						}
						else if (phoneNoHome.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoHome);

						}
						else if (phoneNoWork.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoWork);

						}
						else
						{
							phoneInput.setText(phoneNoOther);
						}
					}
					else if (contactType.compareTo("Home") == 0)
					{
						if (phoneNoHome.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoHome);
						}
						else if (phoneNoMobile.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoMobile);

						}
						else if (phoneNoWork.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoWork);

						}
						else
						{
							phoneInput.setText(phoneNoOther);
						}
					}
					else if (contactType.compareTo("Work") == 0)
					{
						if (phoneNoWork.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoWork);
						}
						else if (phoneNoMobile.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoMobile);

						}
						else if (phoneNoHome.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoHome);

						}
						else
						{
							phoneInput.setText(phoneNoOther);
						}
					}
					else if (contactType.compareTo("Other") == 0)
					{
						if (phoneNoOther.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoOther);
						}
						else if (phoneNoMobile.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoMobile);

						}
						else if (phoneNoHome.compareTo("") != 0)
						{
							phoneInput.setText(phoneNoHome);

						}
						else
						{
							phoneInput.setText(phoneNoWork);
						}
					}

					// The cursor is closed only on this path, after all rows have been read.
					cursor.close();
				}
			}
		}
	}

	// read and load seekbar data
	public void initSeekBar()
	{
		// Both branches use seekBar1 with a range of 0 to 60; they differ only in the label suffix
		// and in whether the value is multiplied by 60, for example 15 gives 900 seconds in minute
		// mode and 15 in second mode.
		if (minUnit)
		{
			mSeekBar01 = findViewById(R.id.seekBar1);
			mSeekBar01.setMax(60);
			final TextView hangupLabel = findViewById(R.id.textView1);
			hangupLabel.setText(bar11 + mSeekBar01.getProgress() + bar12);
			mSeekBar01.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser)
				{
					// Dragging only changes the label; setHangupSecond and the stored value change
					// when the finger is lifted.
					hangupLabel.setText(bar11 + seekBar.getProgress() + bar12);
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					setHangupSecond = seekBar.getProgress() * mintosec;

					// Saved so that onStart and the radio group listener can restore the value
					// later.
					recordSeekbar1(seekBar.getProgress());

				}

			});
		}
		else
		{

			mSeekBar01 = findViewById(R.id.seekBar1);

			final TextView hangupLabel = findViewById(R.id.textView1);
			mSeekBar01.setMax(60);
			hangupLabel.setText(bar11 + mSeekBar01.getProgress() + bar12sec);
			mSeekBar01.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser)
				{
					hangupLabel.setText(bar11 + seekBar.getProgress() + bar12sec);
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					setHangupSecond = seekBar.getProgress();

					recordSeekbar1(seekBar.getProgress());
				}

			});
		}
	}

	public void initSeekBar2()
	{
		// Same structure for seekBar2 and redialSecond, with a range of 0 to 60 in either unit.
		if (minUnit2)
		{
			mSeekBar02 = findViewById(R.id.seekBar2);
			mSeekBar02.setMax(60);
			final TextView redialLabel = findViewById(R.id.textView3);

			redialLabel.setText(bar21 + mSeekBar02.getProgress() + bar22min);
			mSeekBar02.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser)
				{
					redialLabel.setText(bar21 + mSeekBar02.getProgress() + bar22min);
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					// For example 2 minutes gives a 120 second countdown before each redial.
					redialSecond = seekBar.getProgress() * mintosec;

					recordSeekbar2(seekBar.getProgress());
				}

			});
		}
		else
		{

			mSeekBar02 = findViewById(R.id.seekBar2);

			final TextView redialLabel = findViewById(R.id.textView3);
			mSeekBar02.setMax(60);
			redialLabel.setText(bar21 + mSeekBar02.getProgress() + bar22);
			mSeekBar02.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser)
				{
					redialLabel.setText(bar21 + mSeekBar02.getProgress() + bar22);
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					redialSecond = seekBar.getProgress();

					recordSeekbar2(seekBar.getProgress());

				}

			});
		}
	}

	// initial autocomplettextview
	public void initautoComplet()
	{
		// Shows the last dialled number and keeps phoneNumber in step when the keyboard action is
		// used.
		final AutoCompleteTextView autoComplet = findViewById(R.id.autoCompleteTextView1);

		// get phone number from sharedpreference and show in autocompletetextview
		final String lastCallNumber = readLastCall();
		autoComplet.setText(lastCallNumber);

		autoComplet.setOnEditorActionListener(
				new android.widget.TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						phoneNumber = autoComplet.getText().toString();

						// Returning false lets the text field carry out its default handling of
						// the action.
						return false;
					}
				});
	}

	/**
	 * Label fragments placed around the seek bar value, with separate minute and second suffixes
	 * for each bar.
	 */
	String bar11;
	String bar12;
	String bar12sec;
	String bar21;
	String bar22;
	String bar22min;

	/**
	 * Loads every localized text once so that listeners and toasts can use the fields directly.
	 */
	void initString()
	{
		bar11 = getResources().getString(R.string.bar11);
		bar12 = getResources().getString(R.string.bar12);
		bar12sec = getResources().getString(R.string.bar12sec);
		bar21 = getResources().getString(R.string.bar21);
		bar22 = getResources().getString(R.string.bar22);
		bar22min = getResources().getString(R.string.bar22min);
		settingClassName = getResources().getString(R.string.settingClassName);
		noNumberEnter = getResources().getString(R.string.noNumberEnter);
		redialsecalarm = getResources().getString(R.string.redialsecalarm);
		endcallalarm = getResources().getString(R.string.endcallalarm);
		LINE1 = getResources().getString(R.string.LINE1);
		LINE2 = getResources().getString(R.string.LINE2);
		prompt10second = getResources().getString(R.string.prompt10second);

	}

	// obtain ITelephony through reflection so calls can be ended
	public void initiTelephony(TelephonyManager telManager)
	{
		Method getITelephonyMethod = null;
		try
		{
			getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony",
					(Class[]) null);
			// the method is not public
			getITelephonyMethod.setAccessible(true);

		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		// the lookup failed: iTelephony stays null and no call can be ended
		if (getITelephonyMethod == null)
		{
			return;
		}

		try
		{
			// Any failure of the call leaves iTelephony as it was, null unless a previous call
			// succeeded.
			iTelephony = (ITelephony) getITelephonyMethod.invoke(telManager, (Object[]) null);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	// record phone number
	public void recordLastCall(String number)
	{
		// Each setting has its own preferences file, and all of them store their value under the
		// key "name"; commit writes the value synchronously.
		SharedPreferences settings = getSharedPreferences("test", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("name", number);
		editor.commit();
	}

	// read phone number
	public String readLastCall()
	{
		SharedPreferences settings = getSharedPreferences("test", 0);// 名字，模式
		return settings.getString("name", "");
	}

	// record seekbar1 data
	public void recordSeekbar1(long progress)
	{
		SharedPreferences settings = getSharedPreferences("seekbar1", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong("name", progress);
		editor.commit();
	}

	// read seekbar1 data
	public int readSeekbar1()
	{
		SharedPreferences settings = getSharedPreferences("seekbar1", 0);
		// Stored as a long and cast back to int; 10 is used when nothing has been saved yet.
		return (int) settings.getLong("name", 10);
	}

	// record radiogroup1 data
	public void setradiogp(String radio)
	{
		SharedPreferences settings = getSharedPreferences("setradiogp", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("name", radio);
		editor.commit();
	}

	// read radiogroup1 data
	public String getradiogp()
	{
		SharedPreferences settings = getSharedPreferences("setradiogp", 0);
		// Defaults to minutes for the hangup time when no choice has been saved.
		return settings.getString("name", "radio1");
	}

	// record radiogroup2 data
	public void setradiogp2(String radio)
	{
		SharedPreferences settings = getSharedPreferences("setradiogp2", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("name", radio);
		editor.commit();
	}

	// read radiogroup2 data
	public String getradiogp2()
	{
		SharedPreferences settings = getSharedPreferences("setradiogp2", 0);
		// Defaults to seconds for the redial delay when no choice has been saved.
		return settings.getString("name", "radio22");
	}

	// record seekbar2 data
	public void recordSeekbar2(long progress)
	{
		SharedPreferences settings = getSharedPreferences("seekbar2", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("name", progress);
		editor.commit();
	}

	// read seekbar2 data
	public int readSeekbar2()
	{
		SharedPreferences settings = getSharedPreferences("seekbar2", 0);
		// Defaults to 5, which together with the second-mode default gives a 5 second redial
		// delay.
		return (int) settings.getLong("name", 5);
	}

	// set background color
	public void setBackground(String color)
	{
		// Maps a preference value to a color resource; a name not in the list leaves the
		// background unchanged.
		LinearLayout linearLayout1 = findViewById(R.id.LinearLayout1);

		if (color.compareTo("orange") == 0)
		{
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.orange));

		}
		else if (color.compareTo("yellow") == 0)
		{
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.yellow));
		}
		else if (color.compareTo("red") == 0)
		{
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.red));
		}
		else if (color.compareTo("green") == 0)
		{
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.green));
		}
		else if (color.compareTo("pink") == 0)
		{
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		else if (color.compareTo("blue") == 0)
		{
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.blue));
		}
		else if (color.compareTo("purple") == 0)
		{
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.purple));
		}
		else if (color.compareTo("gray") == 0)
		{
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.gray));
		}
		else if (color.compareTo("coffee") == 0)
		{
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.coffee));
		}
		else if (color.compareTo("heavygray") == 0)
		{
			linearLayout1.setBackgroundColor(getResources().getColor(R.color.heavygray));
		}

	}

	private AlertDialog getAlertDialog(String title, String message)
	{
		// Builds a dialog with a title, a message and an OK button that only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		return builder.create();
	}

	private void createDesktopLayout()
	{
		// Every touch on the overlay goes to onActionMove and is consumed, so nothing underneath
		// receives it.
		mDesktopLayout = new DesktopLayout(this);
		mDesktopLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onActionMove(event);
				return true;
			}
		});
	}

	private void createWindowManager() {
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);

		mLayoutParams = new WindowManager.LayoutParams();

		// This is a system-level window shown over other apps, and this window type needs the
		// overlay permission; from Android 8 only TYPE_APPLICATION_OVERLAY may be used for it.
		// FLAG_NOT_FOCUSABLE lets key input pass through to the windows behind it.
		mLayoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		mLayoutParams.format = PixelFormat.RGBA_8888;

		// With top-left gravity, x and y are offsets from the top-left corner, so the overlay
		// first appears 50 pixels in from both edges.
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		Log.e(TAG,"mLayoutParams.width:"+mLayoutParams.width+" mLayoutParams.height:"+mLayoutParams.height);

		mLayoutParams.x = 50;
		mLayoutParams.y = 50;
	}

	// a quick second tap on the overlay cancels redialing; dragging moves it
	private void onActionMove(MotionEvent event) {
		// Lifting the finger is ignored; taps are judged only by the time between two ACTION_DOWN
		// events.
		if (event.getAction() == MotionEvent.ACTION_UP) {

		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

			long end = System.currentTimeMillis() - starttime;
			// Example: a second down 300 ms after the first falls inside the window and, with
			// cancelredial on, shows the keep-talking toast and stops redialing; 50 ms or 800 ms
			// only records a new start time.
			if (end > 100 && end < 600) {
				if (cancelredial) {

					LayoutInflater inflater = LayoutInflater.from(this);
					View myView = inflater.inflate(R.layout.keeptalkingtoast, null, false);
					Toast toast = new Toast(this);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(myView);
					toast.show();

					closeDesk();

				}

			} else {
				starttime = System.currentTimeMillis();
			}

		} else {


			// Subtracting the view size keeps the overlay's bottom-right corner under the finger
			// while it is dragged.
			mLayoutParams.x = (int) (event.getRawX() - mDesktopLayout.getWidth());
			mLayoutParams.y = (int) (event.getRawY() - mDesktopLayout.getHeight());
			mWindowManager.updateViewLayout(mDesktopLayout, mLayoutParams);
		}
	}

	private void showDesk()
	{
		// From Android 6 the user grants the overlay permission in the settings (see review).
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this))
		{
			return;
		}
		// An overlay still attached from an earlier call is removed first so that it is not added
		// a second time.
		if (mWindowManager != null)
		{
			try
			{
				mWindowManager.removeView(mDesktopLayout);
			}
			catch (IllegalArgumentException e)
			{
				Log.e(TAG, "view not found");
			}

		}
		mWindowManager.addView(mDesktopLayout, mLayoutParams);

	}

	private void closeDesk()
	{

		if (mDesktopLayout != null)
		{
			try
			{
				mWindowManager.removeView(mDesktopLayout);
			}
			catch (IllegalArgumentException e)
			{
				Log.e(TAG, "view not found");
			}
		}

		callbtn.setEnabled(true);
		endbtn.setEnabled(false);
		toRedial = false;
		countdownView.setText("");
		if (callLoop != null)
		{
			callLoop.interrupt();
			callLoop = null;
		}
		if (t1 != null)
		{

			t1.interrupt();
		}

		if (piEndCall != null)
		{
			alarmManager.cancel(piEndCall);
		}
		if (piVib != null)
		{
			alarmManager.cancel(piVib);
		}
		if (piSound != null)
		{
			alarmManager.cancel(piSound);
		}
		wakeLock(false);

	}

	// back key: show the interstitial on the first press, finish on the second
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Only the back key's ACTION_DOWN is counted; all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			counter++;

			if (counter == 1)
			{
				// If the interstitial is not loaded, displayInterstitial finishes at once;
				// otherwise closing the ad finishes the activity.
				displayInterstitial();
			}
			if (counter == 2)
			{
				finish();
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);

		}
		return true;
	}

// redial part

	class callLoop implements Runnable
	{
		/**
		 * Starting from redialSecond, it posts the count and sleeps one second per step; for
		 * example 5 posts 5, 4, 3, 2, 1 with a sleep after each, then posts 0 and dials.
		 */
		public void run()
		{
			long secondsLeft = redialSecond;

			Log.e(TAG, "redialSecond=" + redialSecond);
			while (toRedial)
			{

				String redial = String.valueOf(secondsLeft);
				mHandler.obtainMessage(COUNTDOWN_DATA, redial).sendToTarget();
				Log.e(TAG, "callLoop :" + redial);

				// At zero the number in phoneNumber is dialled once and the thread exits. The
				// next countdown only starts after that call returns to IDLE.
				if (secondsLeft == 0)
				{ // call the number
					mHandler.obtainMessage(COUNTDOWN_DATA, "0").sendToTarget();
					// No new call is placed once the activity is finishing.
					if (!isFinishing())
					{
						String utf8PhoneNumber = "";
						try
						{
							// The number is percent-encoded in UTF-8 before it goes into the tel:
							// URI.
							utf8PhoneNumber = URLEncoder.encode(phoneNumber, "UTF-8");
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + utf8PhoneNumber));
						startActivity(callIntent);

					}

					break;
				}
				else
				{

					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				secondsLeft = secondsLeft - 1;

			}

		}
	}

	public class checkContentOnTop implements Runnable
	{
		/**
		 * The argument is not used.
		 */
		public checkContentOnTop(String ignored)
		{

		}

		/**
		 * Runs after a redial call returns to idle: it cancels that call's pending alarms, waits
		 * for this screen to be visible, then starts the next countdown.
		 */
		public void run()
		{
			Log.e(TAG, "rrrrrun callLoop");
			// Alarms set for the call that just ended would otherwise still fire during the
			// countdown or the next call.
			if (piEndCall != null)
			{
				alarmManager.cancel(piEndCall);
			}
			if (piVib != null)
			{
				alarmManager.cancel(piVib);
			}
			if (piSound != null)
			{
				alarmManager.cancel(piSound);
			}

			// The waits grow by 10 ms per attempt, 0, 10, up to 590 ms, so at most about 17.7
			// seconds pass in total before the countdown starts anyway.
			for (int ii = 0; ii < 60; ii++)
			{
				if (callBtnIsShow())
				{
					Log.e(TAG, "break");
					// callButtonShown records that the call button became visible before the
					// countdown started.
					callButtonShown = true;
					break;
				}
				else
				{
					try
					{
						Thread.sleep(ii * 10);
						Log.e(TAG, "ii=" + ii * 10);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}

			// The countdown starts whether or not the call button was seen; only toRedial or an
			// end action stops it.
			callLoop = new Thread(new callLoop());
			callLoop.setDaemon(true);
			callLoop.start();
		}
	}

	// If the call button is shown on the screen, the activity is in the foreground
	public static boolean callBtnIsShow()
	{
		boolean shown;
		// callButtonView is assigned only when the call button is pressed. This check is reached
		// only after such a press, because redialing needs toRedial, which that press sets.
		if (callButtonView.isShown())
		{
			Log.e(TAG, "000000000000 callbtun view");
			shown = true;

		}
		else
		{
			Log.e(TAG, "0000000000 not call btn view");
			shown = false;

		}

		return shown;
	}

	@SuppressLint("Wakelock")
	public void wakeLock(boolean acquire)
	{
		// Wake locks count acquisitions by default, so each acquire needs its own release; the
		// disabled call button keeps this to one acquire per cycle.
		if (acquire)
		{
			Log.e("log", "wl.acquire();");
			wl.acquire();
		}
		else if (wl.isHeld())
		{
			wl.release();
			Log.e("log", "wl.release();");
		}
	}

	public class UpdateTask extends AsyncTask<Void, Void, Void> {

		private Context mCon;

		public UpdateTask(Context con) {
			mCon = con;
		}

		@Override
		protected Void doInBackground(Void... nope) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void nope) {
			((Content) mCon).resetUpdating();
		}
	}

	private class MyPhoneStateListener extends PhoneStateListener
	{

		@Override
		public void onCallStateChanged(int state, final String incomingNumber) {

			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				Log.e(TAG, "OFFHOOK");
				if (toRedial) {
					Log.e(TAG, "OFFHOOK2");
					if (cancelredial) {
						showDesk();
					}

					speakerOn = sp.getBoolean("apply_speaker", false);
					vibrator = sp.getBoolean("apply_vib", true);
					sound = sp.getBoolean("apply_sound", true);
					Log.e("log","spaker="+speakerOn+" vib="+vibrator+" sound="+sound);
					if(speakerOn){
						try
						{

							// Waits half a second before turning on the speaker.
							Thread.sleep(500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						audioManager.setSpeakerphoneOn(true);
					}
					isPhoneCalling = true;
					long endcallTime;

					alarmIntent.putExtra("msg", "bc_endcall");
					// Intent categories take part in PendingIntent matching, so a fresh timestamp
					// category makes this a separate PendingIntent rather than an update of one
					// from an earlier call.
					alarmIntent.addCategory(String.valueOf(SystemClock.elapsedRealtime()));
					// Elapsed-realtime alarms keep counting while the device sleeps; with
					// setHangupSecond 600 the hangup alarm fires 600000 ms after going off hook.
					endcallTime = SystemClock.elapsedRealtime() + setHangupSecond * 1000;
					Log.e(TAG, "OFFHOOK setHangupSecond:" + setHangupSecond);

					// Each alarm gets its own request code (1, 2, 3) and its own copy of
					// alarmIntent, so none replaces another, and the "msg" extra tells the receiver
					// which action to take.
					piEndCall = PendingIntent.getBroadcast(Content.this, 1, new Intent(alarmIntent),
							PendingIntent.FLAG_UPDATE_CURRENT);

					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, endcallTime, piEndCall);
					if (vibrator)
					{
						// Example: with a 600 second hangup time and a warning time of 10, the
						// vibration alarm fires at 590 seconds; a hangup time of 10 seconds or
						// less schedules no warning.
						if(setHangupSecond > warningSecond)
						{
							long vibTime;
							alarmIntent.putExtra("msg", "bc_vibrator");
							alarmIntent.addCategory(String.valueOf(SystemClock.elapsedRealtime()));
							vibTime = SystemClock.elapsedRealtime() + (setHangupSecond - warningSecond) * 1000;
							piVib = PendingIntent.getBroadcast(Content.this, 2, new Intent(alarmIntent),
									PendingIntent.FLAG_UPDATE_CURRENT);
							alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, vibTime, piVib);
						}

					}
					if (sound)
					{
						// Same timing as the vibration warning, with its own request code 3 and
						// the "bc_playalarm" extra.
						if(setHangupSecond > warningSecond)
						{
							long soundTime;

							alarmIntent.putExtra("msg", "bc_playalarm");
							alarmIntent.addCategory(String.valueOf(SystemClock.elapsedRealtime()));
							soundTime = SystemClock.elapsedRealtime() + (setHangupSecond - warningSecond) * 1000;
							piSound = PendingIntent.getBroadcast(Content.this, 3, new Intent(alarmIntent),
									PendingIntent.FLAG_UPDATE_CURRENT);
							alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, soundTime, piSound);
						}

					}
				}
			}

			if (state == TelephonyManager.CALL_STATE_IDLE)
			{
				Log.e(TAG, "IDLE");
				if (toRedial) {
					Log.e(TAG, "IDLE2");
					// Without a preceding OFFHOOK in this cycle, IDLE is ignored, so the countdown
					// is not started twice or before any call.
					if (isPhoneCalling)
					{
						{
							if (cancelredial) {
								if (mDesktopLayout != null) {
									try {
										// The overlay is only on screen while a redial call is
										// active, so it is removed when the call ends.
										mWindowManager.removeView(mDesktopLayout);
									} catch (IllegalArgumentException e) {
										Log.e(TAG, "view not found");
									}
								}
							}
						}
						audioManager.setSpeakerphoneOn(false);

						isPhoneCalling = false;

						// Polling and the countdown run off the listener thread, so the sleeps in
						// them do not block it.
						new Thread(new checkContentOnTop("111")).start();

					}

				}

			}
		}
	}
}
