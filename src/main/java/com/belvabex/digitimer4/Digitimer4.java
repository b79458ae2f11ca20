/*
 * Runs a landscape scoreboard screen on Android: a game clock that counts down or up, two scores
 * that run from 0 to 199 using a separate hundreds digit, a period counter and optional team
 * names, all driven by touch buttons, dialogs and a popup menu. onCreate loads the sounds, the
 * layout and the view references. The first landscape window focus then runs startWindowFocus,
 * which loads strings and preferences, resets the game, wires the touch and long-click listeners
 * and schedules text resizing. Time is held as remaining milliseconds in intStopTimer; each change
 * rebuilds the CountDownDigitimer in cdd, and initTimer turns the value into the display text.
 * Each display change is also handed to sendAction, which forwards a short comma-prefixed message
 * to a Digitimer4Bluetooth instance only while bluetoothOnFlg is set, and long presses start
 * threads that repeat a step every 100 ms through a main-thread Handler.
 */
package com.belvabex.digitimer4;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Digitimer4 extends Activity implements OnLongClickListener,
		OnTouchListener {

	/**
	 * Activity reference for dialogs and toasts built inside anonymous listeners, where this would
	 * name the listener instead of the activity.
	 */
	Context digi = this;
	/**
	 * Set just before finish() by finishActivity and resetActivity, so onStop leaves the
	 * notification and the wake lock alone on a deliberate exit and onDestroy handles them.
	 */
	boolean destroyFlg;

	AdView adGoogle;
	/**
	 * Result of callAdsence; it picks the layout in onCreate and decides whether startWindowFocus
	 * adds a banner view.
	 */
	boolean adFlg;

	/**
	 * Static flags read when the settings dialog is dismissed: dismissCancelFlg skips all
	 * reloading, dismissFlg restarts through resetActivity, and dismissTimerFlg makes resetCountup
	 * stop and reset the clock.
	 */
	static boolean dismissCancelFlg;
	static boolean dismissFlg;
	static boolean dismissTimerFlg;

	/**
	 * Default shared preferences, opened in onCreate; the pref_ keys and the cached text sizes
	 * size_digi4_timer and size_digi4_score are all read from here.
	 */
	static SharedPreferences sharedPref;
	String strSetMode;

	/**
	 * View references are static and reassigned in each onCreate, so they point at the views of
	 * the most recently created instance; the background resize threads read them.
	 */
	static TextView timer, left_score, right_score, left_hundred, right_hundred,
			timerBack, left_scoreBack, right_scoreBack, dummy_minite,
			dummy_second, center_left_team, center_right_team, center_period,
			display_text, left_linear2, left_linear3, left_linear2_bluetooth,
			left_linear3_bluetooth, timer2, timer3, color_text;
	static Button left_up, left_down, right_up, right_down, minite_up, minite_down,
			second_up, second_down;
	static ImageView menu_button;
	static LinearLayout left_button, right_button, minite_button, second_button,
			left_linear, right_linear;
	static RelativeLayout center_relative;
	static Typeface digitalFont, digitalMonoFont;
	Intent intent;

	PendingIntent pi;
	Notification n;
	NotificationCompat.Builder nb;
	NotificationManager nm;

	Dialog popupMenu, popupSetting;

	/**
	 * Configured period length in milliseconds, taken from pref_minite and pref_second.
	 */
	static int intSetTimer;
	/**
	 * intStopTimer is the remaining time in ms that cdd counts from and that onTick keeps current;
	 * intSetInterval is the break length in ms; intPeriod starts at 1 via resetPeriod.
	 */
	int intStopTimer, intSetInterval, intPeriod, intSetHalf;
	/**
	 * After initScore, intLScore and intRScore always lie in 0..99, with the hundreds carried by
	 * lHundredFlg and rHundredFlg. intTimerMin and intTimerSec are scratch values written by
	 * initTimer.
	 */
	int intTimerMin, intTimerSec, intLScore, intRScore, intLColor, intRColor;

	/**
	 * startTimerFlg is true while cdd is running; intervalStartFlg is true while the clock holds
	 * an interval instead of a period.
	 */
	boolean startTimerFlg, lHundredFlg, rHundredFlg, intervalStartFlg;
	boolean notificationFlg, intervalSetFlg, intervalLoopSetFlg, colorSetFlg;
	boolean backSetFlg, menuFlg, onWindowFlg, displayModeFlg, displayModeFlg2;
	/**
	 * Volatile because the UI thread clears these on ACTION_UP while the repeat threads poll them
	 * in their while loops.
	 */
	volatile boolean cntMiniteUpFlg, cntMiniteDownFlg, cntSecondUpFlg, cntSecondDownFlg;
	volatile boolean cntLeftUpFlg, cntLeftDownFlg, cntRightUpFlg, cntRightDownFlg;
	/**
	 * centerSetFlg2, together with displayModeFlg2 and fullscreenSetFlg2, holds the last applied
	 * value, so resetLayout only touches views whose setting has changed.
	 */
	boolean centerSetFlg, centerSetFlg2, bluetoothFlg, bluetoothOnFlg;
	boolean fullscreenSetFlg2, screenSetFlg;
	static boolean fullscreenSetFlg;
	boolean soundpoolFlg;
	/**
	 * initBuzzerFlg records that the looping buzzer stream has been played once; after that
	 * buzzerActionDown resumes the stream instead of playing it again.
	 */
	static boolean soundSetFlg, initBuzzerFlg;

	PowerManager.WakeLock wl;
	PowerManager pm;
	MediaPlayer mp, mpLong;
	/**
	 * Pool for the buzzer and the click; slot 0 of sound is never loaded, index 1 is the buzzer
	 * and index 2 the button click, and intStreamId is the stream of the looping buzzer.
	 */
	static SoundPool soundPool;
	static int[] sound;
	static int intStreamId;
	int intMenuButtonId;

	String strAppName, strSetCountup, strTimer, strLScore, strRScore;
	String strLColor, strRColor, strLeftTeam, strRightTeam;
	String strTeamEdit, strTeamName, strTeamColor, strPeriodNext, strPeriodFollow,
			strPeriodReset1, strIntervalStart;
	String strNStart, strControlMode, strDisplayMode;
	Thread cntThread;
	/**
	 * Current game-clock timer; it is rebuilt whenever intStopTimer changes while stopped, because
	 * a CountDownTimer's length is fixed when it is constructed.
	 */
	CountDownDigitimer cdd;

	/**
	 * One-shot 10 ms timers that resetLayout starts to run the resize routines a little later on
	 * the main thread.
	 */
	DelayMethod1 dm1;
	DelayMethod2 dm2;

	static int intWhite, intRed, intBlue, intOrange, intPink, intYellow,
			intGreen, intLightblue, intGray, intBlack;
	static Drawable drawList, drawListActive;
	Drawable drawWhite1, drawWhite2, drawWhite3,
			drawWhite4, drawWhite5, drawRed1, drawRed2, drawRed3, drawRed4,
			drawRed5, drawBlue1, drawBlue2, drawBlue3, drawBlue4, drawBlue5,
			drawPink1, drawPink2, drawPink3, drawPink4, drawPink5, drawYellow1,
			drawYellow2, drawYellow3, drawYellow4, drawYellow5, drawGreen1,
			drawGreen2, drawGreen3, drawGreen4, drawGreen5, drawLightblue1,
			drawLightblue2, drawLightblue3, drawLightblue4, drawLightblue5,
			drawLColor1, drawLColor2, drawRColor1, drawRColor2, drawOrange1,
			drawOrange2, drawOrange3, drawOrange4, drawOrange5, drawEdit2,
			drawExit2, drawControl, drawDisplay;

	/**
	 * Created by resetBluetooth when the Bluetooth preference is on; every call into it here is
	 * guarded by bluetoothOnFlg.
	 */
	Digitimer4Bluetooth db;

	/**
	 * Prepares the wake lock, notification manager, sounds, layout, view references, fonts and
	 * popup menu. The remaining preferences, the listeners and the game state are loaded later by
	 * startWindowFocus, once the window is focused in landscape.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		screenSetFlg = sharedPref.getBoolean("pref_screen_lock", true);
		pm = (PowerManager) getSystemService(POWER_SERVICE);

		// The flags are distinct bits, so adding them gives the same value as OR-ing them;
		// resetScreen acquires or releases the lock according to pref_screen_lock.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				+ PowerManager.ON_AFTER_RELEASE
				+ PowerManager.ACQUIRE_CAUSES_WAKEUP, "My tags");

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		soundSetFlg = sharedPref.getBoolean("pref_sound", true);

		// mp loops the buzzer10 clip and is used on API 18 by the buzzer methods; mpLong plays
		// buzzer11 once, through longBuzzerSound, when a period ends.
		mp = MediaPlayer.create(this, R.raw.buzzer10);
		mp.setLooping(true);
		mpLong = MediaPlayer.create(this, R.raw.buzzer11);
		// Up to 100 simultaneous streams on the music stream; setVolumeControlStream makes the
		// hardware volume keys adjust that same stream.
		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
		sound = new int[3];
		sound[1] = soundPool.load(getApplicationContext(), R.raw.buzzer10, 1);
		sound[2] = soundPool.load(getApplicationContext(), R.raw.button2, 1);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// activity_digitimer4 is the layout used when adFlg is true, and startWindowFocus looks up
		// R.id.ad in it only in that case.
		adFlg = callAdsence();
		if (adFlg) {
			setContentView(R.layout.activity_digitimer4);
		} else {
			setContentView(R.layout.activity_digitimer4_2);
		}

		timer = (TextView) findViewById(R.id.timer);
		left_score = (TextView) findViewById(R.id.left_score);
		right_score = (TextView) findViewById(R.id.right_score);
		left_hundred = (TextView) findViewById(R.id.left_hundred);
		right_hundred = (TextView) findViewById(R.id.right_hundred);
		timerBack = (TextView) findViewById(R.id.timerBack);
		left_scoreBack = (TextView) findViewById(R.id.left_scoreBack);
		right_scoreBack = (TextView) findViewById(R.id.right_scoreBack);
		dummy_minite = (TextView) findViewById(R.id.dummy_minite);
		dummy_second = (TextView) findViewById(R.id.dummy_second);

		left_up = (Button) findViewById(R.id.left_up);
		left_down = (Button) findViewById(R.id.left_down);
		right_up = (Button) findViewById(R.id.right_up);
		right_down = (Button) findViewById(R.id.right_down);
		minite_up = (Button) findViewById(R.id.minite_up);
		minite_down = (Button) findViewById(R.id.minite_down);
		second_up = (Button) findViewById(R.id.second_up);
		second_down = (Button) findViewById(R.id.second_down);
		menu_button = (ImageView) findViewById(R.id.menu_button);

		left_button = (LinearLayout) findViewById(R.id.left_button);
		right_button = (LinearLayout) findViewById(R.id.right_button);
		minite_button = (LinearLayout) findViewById(R.id.minite_button);
		second_button = (LinearLayout) findViewById(R.id.second_button);
		left_linear = (LinearLayout) findViewById(R.id.left_linear);
		right_linear = (LinearLayout) findViewById(R.id.right_linear);
		center_relative = (RelativeLayout) findViewById(R.id.center_relative);
		center_left_team = (TextView) findViewById(R.id.center_left_team);
		center_right_team = (TextView) findViewById(R.id.center_right_team);
		center_period = (TextView) findViewById(R.id.center_period);
		display_text = (TextView) findViewById(R.id.display_text);
		timer2 = (TextView) findViewById(R.id.timer2);
		timer3 = (TextView) findViewById(R.id.timer3);
		left_linear2 = (TextView) findViewById(R.id.left_linear2);
		left_linear2_bluetooth = (TextView) findViewById(R.id.left_linear2_bluetooth);
		left_linear3 = (TextView) findViewById(R.id.left_linear3);
		left_linear3_bluetooth = (TextView) findViewById(R.id.left_linear3_bluetooth);

		color_text = (TextView) findViewById(R.id.color_text);

		// Fresh state for this instance. Both team colors start as orange, which resetColor maps
		// to the orange drawables.
		destroyFlg = false;
		startTimerFlg = false;
		lHundredFlg = false;
		rHundredFlg = false;
		notificationFlg = false;
		onWindowFlg = false;
		bluetoothOnFlg = false;
		displayModeFlg = false;
		displayModeFlg2 = false;
		cntMiniteUpFlg = false;
		cntMiniteDownFlg = false;
		cntSecondUpFlg = false;
		cntSecondDownFlg = false;
		cntLeftUpFlg = false;
		cntLeftDownFlg = false;
		cntRightUpFlg = false;
		cntRightDownFlg = false;
		soundpoolFlg = false;
		initBuzzerFlg = false;
		bluetoothFlg = false;
		strLColor = "orange";
		strRColor = "orange";

		// Each DelayMethod replaces its own instance in onFinish, so the next resetLayout always
		// starts an unused one.
		dm1 = new DelayMethod1(10, 10);
		dm2 = new DelayMethod2(10, 10);

		digitalFont = Typeface.createFromAsset(getAssets(), "digi5.ttf");
		digitalMonoFont = Typeface.createFromAsset(getAssets(), "digi5_mm.ttf");

		// Timer, scores and their Back layers use the monospaced face; resizeTimer and resizeScore
		// set the same face on their Paint, so measurement matches the display.
		timer.setTypeface(digitalMonoFont);
		left_score.setTypeface(digitalMonoFont);
		right_score.setTypeface(digitalMonoFont);

		left_hundred.setTypeface(digitalFont);
		right_hundred.setTypeface(digitalFont);
		timerBack.setTypeface(digitalMonoFont);
		left_scoreBack.setTypeface(digitalMonoFont);
		right_scoreBack.setTypeface(digitalMonoFont);

		// The menu popup sits at the bottom of the screen and closes on an outside touch; the menu
		// button, display_text and the menu key all open it.
		popupMenu = new PopupMenu4(this);
		popupMenu.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		popupMenu.setCanceledOnTouchOutside(true);

	}

	/**
	 * Runs setup on the first focus change, gained or lost. startWindowFocus sets onWindowFlg only
	 * in landscape, so in portrait setup is retried on later focus changes and key presses.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!onWindowFlg) {
			startWindowFocus();
		}
	}

	/**
	 * Does nothing unless the screen is in landscape. loadStart reads preferences, resets the game
	 * and registers listeners before onWindowFlg is set, so initPeriod inside it skips resizing.
	 * loadColor then applies the team colors, resetLayout applies visibility and schedules the
	 * resizes, and resetFont runs last, so its button drawables replace the ones resetColor set.
	 */
	public void startWindowFocus() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			loadStart();
			onWindowFlg = true;
			loadColor();
			resetLayout();
			resetFont();
			// The banner is created in code; adGoogle stays null without ads, which onDestroy
			// checks before destroying it.
			if (adFlg) {
				LinearLayout ad = (LinearLayout) findViewById(R.id.ad);
				adGoogle = new AdView(this);
				adGoogle.setAdSize(AdSize.SMART_BANNER);
				adGoogle.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				ad.addView(adGoogle);
				AdRequest adRequest = new AdRequest.Builder().build();
				adGoogle.loadAd(adRequest);
			}
		}
	}

	/**
	 * Scans the installed applications and returns false as soon as any package name contains the
	 * given text; it returns true otherwise, including when the list is empty.
	 */
	public boolean callAdsence() {
		boolean result = false;

		PackageManager pm = getPackageManager();
		List<ApplicationInfo> list = pm.getInstalledApplications(0);
		for (ApplicationInfo appinfo : list) {
			if (appinfo.packageName.contains("com.example.digitimer2")) {
				return result;
			}

		}

		result = true;
		return result;
	}

	/**
	 * Loads strings, drawables, colors and preferences, resets the whole game, then builds the
	 * notification builder and the settings dialog and registers all touch and long-click
	 * listeners. It is called from startWindowFocus only while onWindowFlg is still false.
	 */
	public void loadStart() {
		strNStart = getString(R.string.notification_start);
		strAppName = getString(R.string.app_name);
		strControlMode = getString(R.string.control_mode);
		strDisplayMode = getString(R.string.display_mode);
		strLeftTeam = getString(R.string.string_leftteam);
		strRightTeam = getString(R.string.string_rightteam);
		strTeamEdit = getString(R.string.string_teamedit);
		strTeamName = getString(R.string.string_teamname);
		strTeamColor = getString(R.string.string_teamcolor);

		strPeriodNext = getString(R.string.string_periodnext);
		strPeriodFollow = getString(R.string.string_periodfollow);
		strPeriodReset1 = getString(R.string.string_periodreset1);

		strIntervalStart = getString(R.string.string_intervalstart);

		drawList = getResources().getDrawable(R.drawable.list_border);
		drawListActive = getResources().getDrawable(R.drawable.list_border_active);
		drawEdit2 = getResources().getDrawable(R.drawable.ic_edit);
		drawExit2 = getResources().getDrawable(R.drawable.ic_exit);
		drawControl = getResources().getDrawable(R.drawable.ic_control);
		drawDisplay = getResources().getDrawable(R.drawable.ic_control_active);

		intGray = getResources().getColor(R.color.darkgray);
		intBlack = getResources().getColor(R.color.black);
		intWhite = getResources().getColor(R.color.white);
		intRed = getResources().getColor(R.color.red);
		intBlue = getResources().getColor(R.color.blue);
		intOrange = getResources().getColor(R.color.orange);
		intPink = getResources().getColor(R.color.pink);
		intYellow = getResources().getColor(R.color.yellow);
		intGreen = getResources().getColor(R.color.green);
		intLightblue = getResources().getColor(R.color.lightblue);

		intMenuButtonId = R.drawable.menu_button;

		// Minute and second preferences are stored as strings and converted to ms; the defaults
		// "10" and "00" give 10*60000 + 0 = 600000 ms. A non-numeric value would throw
		// NumberFormatException here.
		intSetTimer = (Integer.valueOf(sharedPref.getString("pref_minite", "10")) * 1000 * 60)
				+ (Integer.valueOf(sharedPref.getString("pref_second", "00")) * 1000);

		strSetCountup = sharedPref.getString("pref_countup", "down");

		intervalSetFlg = sharedPref.getBoolean("pref_interval_flg", false);
		// With the defaults the interval is 2*60000 + 0 = 120000 ms.
		intSetInterval = (Integer.valueOf(sharedPref.getString(
				"pref_interval_minite", "02")) * 1000 * 60)
				+ (Integer.valueOf(sharedPref.getString("pref_interval_second",
						"00")) * 1000);
		intervalLoopSetFlg = sharedPref.getBoolean("pref_interval_loop", false);

		centerSetFlg = sharedPref.getBoolean("pref_center_flg", false);
		// Set opposite to centerSetFlg so the first resetLayout sees a change and applies the
		// center layout.
		centerSetFlg2 = !centerSetFlg;

		colorSetFlg = sharedPref.getBoolean("pref_color_flg", false);
		backSetFlg = sharedPref.getBoolean("pref_back_flg", false);

		fullscreenSetFlg = sharedPref.getBoolean("pref_screen_full", true);
		// Set opposite to fullscreenSetFlg for the same reason, so the first resetLayout adds or
		// clears FLAG_FULLSCREEN.
		fullscreenSetFlg2 = (fullscreenSetFlg) ? false : true;

		bluetoothFlg = sharedPref.getBoolean("pref_bluetooth", false);

		// resetAll(0) resets the clock, the scores and the period; resetCountup then either stops
		// and resets the clock again or just redraws it, depending on dismissTimerFlg.
		resetAll(0);
		resetCountup();

		resetScreen();

		// Tapping the ongoing timer notification relaunches this activity class through this
		// intent.
		intent = new Intent(this, this.getClass());
		pi = PendingIntent.getActivity(this, 0, intent, 0);
		nb = new NotificationCompat.Builder(this);

		nb.setSmallIcon(R.drawable.ic_launcher);
		nb.setContentTitle(getResources().getString(R.string.notification_start));
		nb.setContentTitle(getResources().getString(R.string.app_name));
		nb.setContentIntent(pi);

		popupSetting = new PopupSetting4(this);
		popupSetting.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		// The sound preference is reread on every dismissal. Unless the dialog was cancelled,
		// dismissFlg restarts the activity with the chosen mode; otherwise the timer, interval,
		// count direction, layout, wake-lock and palette preferences are reread and applied in
		// place.
		popupSetting.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				soundSetFlg = sharedPref.getBoolean("pref_sound", true);

				buttonSound();

				if (!dismissCancelFlg) {
					if (dismissFlg) {
						resetActivity();

					} else {
						intSetTimer = (Integer.valueOf(sharedPref.getString(
								"pref_minite", "10")) * 1000 * 60)
								+ (Integer.valueOf(sharedPref.getString(
										"pref_second", "00")) * 1000);

						intervalSetFlg = sharedPref.getBoolean("pref_interval_flg",
								false);

						intSetInterval = (Integer.valueOf(sharedPref.getString(
								"pref_interval_minite", "02")) * 1000 * 60)
								+ (Integer.valueOf(sharedPref.getString(
										"pref_interval_second", "00")) * 1000);

						intervalLoopSetFlg = sharedPref.getBoolean(
								"pref_interval_loop", false);
						strSetCountup = sharedPref.getString("pref_countup", "down");

						centerSetFlg = sharedPref.getBoolean("pref_center_flg",
								false);
						fullscreenSetFlg = sharedPref.getBoolean(
								"pref_screen_full", true);
						screenSetFlg = sharedPref.getBoolean("pref_screen_lock",
								true);
						colorSetFlg = sharedPref.getBoolean("pref_color_flg",
								false);
						backSetFlg = sharedPref.getBoolean("pref_back_flg", false);

						// resetCountup adapts the clock to the new length or direction,
						// resetScreen applies the wake-lock preference, and resetLayout and
						// resetFont apply the center, fullscreen and palette changes.
						resetCountup();
						resetScreen();
						resetLayout();
						resetFont();

					}
				}

			}

		});

		// Touch handles single presses on ACTION_DOWN; the eight plus and minus buttons also get
		// long-click handlers that start auto-repeat.
		timer.setOnTouchListener(this);
		minite_up.setOnTouchListener(this);
		minite_down.setOnTouchListener(this);
		second_up.setOnTouchListener(this);
		second_down.setOnTouchListener(this);
		left_up.setOnTouchListener(this);
		left_down.setOnTouchListener(this);
		right_up.setOnTouchListener(this);
		right_down.setOnTouchListener(this);
		menu_button.setOnTouchListener(this);
		center_left_team.setOnTouchListener(this);
		center_right_team.setOnTouchListener(this);
		center_period.setOnTouchListener(this);
		display_text.setOnTouchListener(this);

		minite_up.setOnLongClickListener(this);
		minite_down.setOnLongClickListener(this);
		second_up.setOnLongClickListener(this);
		second_down.setOnLongClickListener(this);
		left_up.setOnLongClickListener(this);
		left_down.setOnLongClickListener(this);
		right_up.setOnLongClickListener(this);
		right_down.setOnLongClickListener(this);

		// Creates the Bluetooth helper when the preference enables it.
		resetBluetooth();

	}

	/**
	 * Loads every color variant of the button drawables. resetColor gives variants 2 and 3 to the
	 * left buttons and 4 and 5 to the right buttons.
	 */
	public void loadColor() {
		drawWhite1 = getResources().getDrawable(R.drawable.white_button1);
		drawWhite2 = getResources().getDrawable(R.drawable.white_button2);
		drawWhite3 = getResources().getDrawable(R.drawable.white_button3);
		drawWhite4 = getResources().getDrawable(R.drawable.white_button4);
		drawWhite5 = getResources().getDrawable(R.drawable.white_button5);
		drawRed1 = getResources().getDrawable(R.drawable.red_button1);
		drawRed2 = getResources().getDrawable(R.drawable.red_button2);
		drawRed3 = getResources().getDrawable(R.drawable.red_button3);
		drawRed4 = getResources().getDrawable(R.drawable.red_button4);
		drawRed5 = getResources().getDrawable(R.drawable.red_button5);
		drawBlue1 = getResources().getDrawable(R.drawable.blue_button1);
		drawBlue2 = getResources().getDrawable(R.drawable.blue_button2);
		drawBlue3 = getResources().getDrawable(R.drawable.blue_button3);
		drawBlue4 = getResources().getDrawable(R.drawable.blue_button4);
		drawBlue5 = getResources().getDrawable(R.drawable.blue_button5);
		drawOrange1 = getResources().getDrawable(R.drawable.orange_button1);
		drawOrange2 = getResources().getDrawable(R.drawable.orange_button2);
		drawOrange3 = getResources().getDrawable(R.drawable.orange_button3);
		drawOrange4 = getResources().getDrawable(R.drawable.orange_button4);
		drawOrange5 = getResources().getDrawable(R.drawable.orange_button5);
		drawPink1 = getResources().getDrawable(R.drawable.pink_button1);
		drawPink2 = getResources().getDrawable(R.drawable.pink_button2);
		drawPink3 = getResources().getDrawable(R.drawable.pink_button3);
		drawPink4 = getResources().getDrawable(R.drawable.pink_button4);
		drawPink5 = getResources().getDrawable(R.drawable.pink_button5);
		drawYellow1 = getResources().getDrawable(R.drawable.yellow_button1);
		drawYellow2 = getResources().getDrawable(R.drawable.yellow_button2);
		drawYellow3 = getResources().getDrawable(R.drawable.yellow_button3);
		drawYellow4 = getResources().getDrawable(R.drawable.yellow_button4);
		drawYellow5 = getResources().getDrawable(R.drawable.yellow_button5);
		drawGreen1 = getResources().getDrawable(R.drawable.green_button1);
		drawGreen2 = getResources().getDrawable(R.drawable.green_button2);
		drawGreen3 = getResources().getDrawable(R.drawable.green_button3);
		drawGreen4 = getResources().getDrawable(R.drawable.green_button4);
		drawGreen5 = getResources().getDrawable(R.drawable.green_button5);
		drawLightblue1 = getResources().getDrawable(R.drawable.aqua_button1);
		drawLightblue2 = getResources().getDrawable(R.drawable.aqua_button2);
		drawLightblue3 = getResources().getDrawable(R.drawable.aqua_button3);
		drawLightblue4 = getResources().getDrawable(R.drawable.aqua_button4);
		drawLightblue5 = getResources().getDrawable(R.drawable.aqua_button5);

		resetColor();
	}

	/**
	 * Maps each team's color name to two button drawables and a text color, then paints that
	 * side's buttons, score and team name and sends the colors. The contains() tests are
	 * case-sensitive, so "lightBlue" does not match "blue" and reaches its own branch; an unknown
	 * name falls back to orange.
	 */
	public void resetColor() {
		if (strLColor.contains("white")) {
			drawLColor1 = drawWhite2;
			drawLColor2 = drawWhite3;
			intLColor = intWhite;
		} else if (strLColor.contains("red")) {
			drawLColor1 = drawRed2;
			drawLColor2 = drawRed3;
			intLColor = intRed;
		} else if (strLColor.contains("blue")) {
			drawLColor1 = drawBlue2;
			drawLColor2 = drawBlue3;
			intLColor = intBlue;
		} else if (strLColor.contains("orange")) {
			drawLColor1 = drawOrange2;
			drawLColor2 = drawOrange3;
			intLColor = intOrange;
		} else if (strLColor.contains("pink")) {
			drawLColor1 = drawPink2;
			drawLColor2 = drawPink3;
			intLColor = intPink;
		} else if (strLColor.contains("yellow")) {
			drawLColor1 = drawYellow2;
			drawLColor2 = drawYellow3;
			intLColor = intYellow;
		} else if (strLColor.contains("green")) {
			drawLColor1 = drawGreen2;
			drawLColor2 = drawGreen3;
			intLColor = intGreen;
		} else if (strLColor.contains("lightBlue")) {
			drawLColor1 = drawLightblue2;
			drawLColor2 = drawLightblue3;
			intLColor = intLightblue;
		} else {
			drawLColor1 = drawOrange2;
			drawLColor2 = drawOrange3;
			intLColor = intOrange;
		}

		if (strRColor.contains("white")) {
			drawRColor1 = drawWhite4;
			drawRColor2 = drawWhite5;
			intRColor = intWhite;
		} else if (strRColor.contains("red")) {
			drawRColor1 = drawRed4;
			drawRColor2 = drawRed5;
			intRColor = intRed;
		} else if (strRColor.contains("blue")) {
			drawRColor1 = drawBlue4;
			drawRColor2 = drawBlue5;
			intRColor = intBlue;
		} else if (strRColor.contains("orange")) {
			drawRColor1 = drawOrange4;
			drawRColor2 = drawOrange5;
			intRColor = intOrange;
		} else if (strRColor.contains("pink")) {
			drawRColor1 = drawPink4;
			drawRColor2 = drawPink5;
			intRColor = intPink;
		} else if (strRColor.contains("yellow")) {
			drawRColor1 = drawYellow4;
			drawRColor2 = drawYellow5;
			intRColor = intYellow;
		} else if (strRColor.contains("green")) {
			drawRColor1 = drawGreen4;
			drawRColor2 = drawGreen5;
			intRColor = intGreen;
		} else if (strRColor.contains("lightBlue")) {
			drawRColor1 = drawLightblue4;
			drawRColor2 = drawLightblue5;
			intRColor = intLightblue;
		} else {
			drawRColor1 = drawOrange4;
			drawRColor2 = drawOrange5;
			intRColor = intOrange;
		}

		// Each message is the color name appended to a five-letter tag; for example ",lefco" +
		// "red" gives ",lefcored".
		sendAction(",lefco" + strLColor);
		sendAction(",rigco" + strRColor);

		left_up.setBackgroundDrawable(drawLColor2);
		left_down.setBackgroundDrawable(drawLColor1);
		left_score.setTextColor(intLColor);
		left_up.setTextColor(intLColor);
		left_down.setTextColor(intLColor);
		center_left_team.setTextColor(intLColor);

		right_up.setBackgroundDrawable(drawRColor2);
		right_down.setBackgroundDrawable(drawRColor1);
		right_score.setTextColor(intRColor);
		right_up.setTextColor(intRColor);
		right_down.setTextColor(intRColor);
		center_right_team.setTextColor(intRColor);

		// An unlit hundreds digit is drawn in intGray, while a lit one follows the team color.
		if (lHundredFlg) {
			sendAction(",lhund" + strLColor);
			left_hundred.setTextColor(intLColor);
		} else {
			sendAction(",lhundgray");
			left_hundred.setTextColor(intGray);
		}

		if (rHundredFlg) {
			sendAction(",rhund" + strRColor);
			right_hundred.setTextColor(intRColor);
		} else {
			sendAction(",rhundgray");
			right_hundred.setTextColor(intGray);
		}

	}

	/**
	 * Finds the largest pixel text size at which the view's text, plus one extra "1", fits the
	 * view, working off the main thread. The size grows by 1 px until the text is as wide or as
	 * tall as the view, where height is bottom plus |top| of the font metrics. It then shrinks by
	 * 1 px until both fit, each loop capped at 10000 steps. The Paint has no typeface set, so it
	 * measures with the default font; the result is applied on the main thread through hand.
	 */
	public void resizeWH(final TextView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = view.getText().toString() + "1";
				int intWidth = view.getWidth();
				int intHeight = view.getHeight();
				float intSize = view.getTextSize();

				Paint paint = new Paint();
				paint.setTextSize(intSize);
				float width = paint.measureText(text);
				Paint.FontMetrics fontMetrics = paint.getFontMetrics();

				int loops = 0;
				boolean flg = true;
				while (flg) {

					loops++;
					if (loops > 10000)
						flg = false;

					intSize = intSize + 1;
					paint.setTextSize(intSize);
					width = paint.measureText(text);
					fontMetrics = paint.getFontMetrics();
					if (intWidth <= width)
						flg = false;
					if (intHeight <= (int) (fontMetrics.bottom + Math
							.abs(fontMetrics.top)))
						flg = false;
				}

				loops = 0;
				flg = true;
				while (flg) {

					loops++;
					if (loops > 10000)
						flg = false;

					intSize = intSize - 1;
					paint.setTextSize(intSize);
					width = paint.measureText(text);
					fontMetrics = paint.getFontMetrics();
					if (intWidth >= width
							&& intHeight >= (int) (fontMetrics.bottom + Math
									.abs(fontMetrics.top)))
						flg = false;

				}
				final float size = intSize;
				hand.post(new Runnable() {
					@Override
					public void run() {
						view.setTextSize(COMPLEX_UNIT_PX, size);
					}
				});
			}
		}).start();

	}

	/**
	 * Works like resizeWH but fits only the first 11 characters into half the view's height.
	 * Callers use it only for text longer than 11 characters, since substring(0, 11) throws on
	 * shorter text.
	 */
	public void resizeWH2(final TextView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String left = view.getText().toString().substring(0, 11);
				int intWidth = view.getWidth();
				int intHeight = view.getHeight() / 2;
				float intSize = view.getTextSize();

				Paint paint = new Paint();
				paint.setTextSize(intSize);
				float width = paint.measureText(left);
				Paint.FontMetrics fontMetrics = paint.getFontMetrics();

				int loops = 0;
				boolean flg = true;
				while (flg) {

					loops++;
					if (loops > 10000)
						flg = false;

					intSize = intSize + 1;
					paint.setTextSize(intSize);
					width = paint.measureText(left);
					fontMetrics = paint.getFontMetrics();
					if (intWidth <= width)
						flg = false;
					if (intHeight <= (int) (fontMetrics.bottom + Math
							.abs(fontMetrics.top)))
						flg = false;
				}

				loops = 0;
				flg = true;
				while (flg) {

					loops++;
					if (loops > 10000)
						flg = false;

					intSize = intSize - 1;
					paint.setTextSize(intSize);
					width = paint.measureText(left);
					fontMetrics = paint.getFontMetrics();
					if (intWidth >= width
							&& intHeight >= (int) (fontMetrics.bottom + Math
									.abs(fontMetrics.top)))
						flg = false;

				}
				final float size = intSize;
				hand.post(new Runnable() {
					@Override
					public void run() {
						view.setTextSize(COMPLEX_UNIT_PX, size);
					}
				});

			}
		}).start();

	}

	/**
	 * Fits the timerBack text, measured in the mono font, inside timer2, or inside timer3 when the
	 * center panel is shown. The search starts from the size cached in size_digi4_timer when that
	 * is nonzero, so later runs take few steps. Height here is leading plus |top|, and the final
	 * size goes to both timer and timerBack and is saved back to the cache.
	 */
	public void resizeTimer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int intWidth = timer2.getWidth();
				int intHeight = timer2.getHeight();
				if (centerSetFlg) {
					intWidth = timer3.getWidth();
					intHeight = timer3.getHeight();
				}
				float intSize = timerBack.getTextSize();
				String text = timerBack.getText().toString();

				Paint paint = new Paint();
				paint.setTypeface(digitalMonoFont);
				float width = 0;
				Paint.FontMetrics fontMetrics;

				int loops = 0;
				boolean flg = true;

				// Float.valueOf on the stored string; the default "0" means nothing is cached, so
				// the view's current text size is the starting point.
				float prefSize = Float.valueOf(sharedPref.getString(
						"size_digi4_timer", "0"));
				if (prefSize != 0)
					intSize = prefSize;

				while (flg) {

					loops++;
					if (loops > 10000)
						flg = false;

					intSize = intSize + 1;
					paint.setTextSize(intSize);
					width = paint.measureText(text);
					fontMetrics = paint.getFontMetrics();
					if (intWidth <= width)
						flg = false;
					if (intHeight <= (int) (fontMetrics.leading + Math
							.abs(fontMetrics.top)))
						flg = false;
				}

				loops = 0;
				flg = true;
				while (flg) {

					loops++;
					if (loops > 10000)
						flg = false;

					intSize = intSize - 1;
					paint.setTextSize(intSize);
					width = paint.measureText(text);
					fontMetrics = paint.getFontMetrics();
					if (intWidth >= width
							&& intHeight >= (int) (fontMetrics.leading + Math
									.abs(fontMetrics.top)))
						flg = false;
				}
				final float size = intSize;
				hand.post(new Runnable() {
					@Override
					public void run() {
						timer.setTextSize(COMPLEX_UNIT_PX, size);
						timerBack.setTextSize(COMPLEX_UNIT_PX, size);
						Editor editor = sharedPref.edit();
						editor.putString("size_digi4_timer", String.valueOf(size));
						editor.commit();
					}
				});

			}
		}).start();

	}

	/**
	 * Does the same search for the scores. The width is left_scoreBack's text in the mono font
	 * plus left_hundred's text in the proportional font, fitted into the left box chosen by
	 * centerSetFlg and displayModeFlg (the _bluetooth boxes in display mode). One size is applied
	 * to the score, Back and hundreds views of both sides and cached in size_digi4_score.
	 */
	public void resizeScore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int intWidth = left_linear2.getWidth();
				int intHeight = left_linear2.getHeight();
				if (centerSetFlg) {
					intWidth = left_linear3.getWidth();
					intHeight = left_linear3.getHeight();
				}

				if (displayModeFlg) {
					if (centerSetFlg) {
						intWidth = left_linear3_bluetooth.getWidth();
						intHeight = left_linear3_bluetooth.getHeight();
					} else {
						intWidth = left_linear2_bluetooth.getWidth();
						intHeight = left_linear2_bluetooth.getHeight();
					}
				}
				float intSize = left_scoreBack.getTextSize();
				String str1 = left_scoreBack.getText().toString();
				String str2 = left_hundred.getText().toString();

				Paint paint1 = new Paint();
				Paint paint2 = new Paint();
				paint1.setTypeface(digitalMonoFont);
				paint2.setTypeface(digitalFont);
				float width1 = 0;
				float width2 = 0;
				float width = 0;
				Paint.FontMetrics fontMetrics = paint1.getFontMetrics();

				int loops = 0;
				boolean flg = true;

				float prefSize = Float.valueOf(sharedPref.getString(
						"size_digi4_score", "0"));
				if (prefSize != 0)
					intSize = prefSize;

				while (flg) {

					loops++;
					if (loops > 10000)
						flg = false;

					intSize = intSize + 1;
					paint1.setTextSize(intSize);
					paint2.setTextSize(intSize);
					width1 = paint1.measureText(str1);
					width2 = paint2.measureText(str2);
					width = width1 + width2;
					if (intWidth <= width)
						flg = false;
					fontMetrics = paint1.getFontMetrics();
					if (intHeight <= (int) (fontMetrics.leading + Math
							.abs(fontMetrics.top)))
						flg = false;
				}

				loops = 0;
				flg = true;
				while (flg) {

					loops++;
					if (loops > 10000)
						flg = false;

					intSize = intSize - 1;
					paint1.setTextSize(intSize);
					paint2.setTextSize(intSize);
					width1 = paint1.measureText(str1);
					width2 = paint2.measureText(str2);
					width = width1 + width2;
					fontMetrics = paint1.getFontMetrics();
					if (intWidth >= width
							&& intHeight >= (int) (fontMetrics.leading + Math
									.abs(fontMetrics.top)))
						flg = false;
				}
				final float size = intSize;
				hand.post(new Runnable() {
					@Override
					public void run() {
						left_hundred.setTextSize(COMPLEX_UNIT_PX, size);
						right_hundred.setTextSize(COMPLEX_UNIT_PX, size);
						left_score.setTextSize(COMPLEX_UNIT_PX, size);
						left_scoreBack.setTextSize(COMPLEX_UNIT_PX, size);
						right_score.setTextSize(COMPLEX_UNIT_PX, size);
						right_scoreBack.setTextSize(COMPLEX_UNIT_PX, size);

						Editor editor = sharedPref.edit();
						editor.putString("size_digi4_score", String.valueOf(size));
						editor.commit();
					}
				});
			}
		}).start();

	}

	/**
	 * Offers to advance the period or to start an interval; while the clock runs both buttons are
	 * disabled, so only cancelling remains.
	 */
	public void clickPeriod() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(strPeriodNext)
				.setMessage(strPeriodFollow + "\n" + strPeriodReset1)
				.setPositiveButton(strPeriodNext,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								buttonSound();
								nextPeriod(0);
							}
						})
				.setNeutralButton(strIntervalStart,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								buttonSound();
								resetInterval();
								// resetInterval calls changeIntervalFlg(true), so this test always
								// passes and the interval starts right away.
								if (intervalStartFlg) {
									changeTimerFlg(true);
									cdd.start();
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}
				}).show();
		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		if (startTimerFlg) {
			positiveButton.setEnabled(false);
			neutralButton.setEnabled(false);
		}
	}

	/**
	 * bluetooth == 1 marks a request from a remote device; while the clock runs such requests are
	 * refused with ",blockstarted". Local callers pass 0 and always go ahead. The other methods
	 * that take a bluetooth flag follow the same pattern.
	 */
	public void nextPeriod(int bluetooth) {
		if (bluetooth == 1 && startTimerFlg) {
			sendAction(",blockstarted");
		} else {
			periodPlus();
			resetTimer(0);
		}
	}

	public void resetPeriod() {
		intPeriod = 1;
		initPeriod();
	}

	public void periodPlus() {
		intPeriod = intPeriod + 1;
		initPeriod();
	}

	/**
	 * The period never drops below 1.
	 */
	public void periodMinus() {
		if (intPeriod > 1) {
			intPeriod = intPeriod - 1;
			initPeriod();
		}
	}

	/**
	 * Builds an ordinal label: 1st, 2nd, 3rd, then "th" for every higher value, so 4 gives "4th"
	 * and 12 gives "12th". The label is resized only after startup has set onWindowFlg.
	 */
	public void initPeriod() {
		String strPeriod;
		if (intPeriod == 1) {
			strPeriod = "st";
		} else if (intPeriod == 2) {
			strPeriod = "nd";
		} else if (intPeriod == 3) {
			strPeriod = "rd";
		} else {
			strPeriod = "th";
		}
		center_period.setText(intPeriod + strPeriod);
		sendAction(",perio" + center_period.getText());
		if (onWindowFlg) {
			resizeWH(center_period);
		}
	}

	/**
	 * Acts on ACTION_DOWN so a press responds at once. It returns false so the view still runs its
	 * own long-press detection, which calls onLongClick for a held button; the press itself has
	 * already applied one step before the repeat begins.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!onWindowFlg) {
					startWindowFocus();
				}
				if (view == timer) {
					buttonSound();
					clickTimer();

				} else if (view == menu_button || view == display_text) {
					buttonSound();
					if (!popupMenu.isShowing()) {
						popupMenu.show();
					}

				} else if (view == minite_up) {
					buttonSound();
					mPlus(0);
				} else if (view == minite_down) {
					buttonSound();
					mMinus(0);
				} else if (view == second_up) {
					buttonSound();
					sPlus(0);
				} else if (view == second_down) {
					buttonSound();
					sMinus(0);
				} else if (view == left_up) {
					buttonSound();
					lScorePlus();
				} else if (view == left_down) {
					buttonSound();
					lScoreMinus();
				} else if (view == right_up) {
					buttonSound();
					rScorePlus();
				} else if (view == right_down) {
					buttonSound();
					rScoreMinus();
				} else if (view == center_period) {
					buttonSound();
					clickPeriod();
				} else if (view == center_left_team) {
					buttonSound();
					clickLTeam();
				} else if (view == center_right_team) {
					buttonSound();
					clickRTeam();
				}

				break;

			// Lifting the finger, or a cancelled gesture, clears the repeat flag, which ends that
			// button's repeat loop.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (view == left_up) {
					cntLeftUpFlg = false;
				} else if (view == left_down) {
					cntLeftDownFlg = false;
				} else if (view == right_up) {
					cntRightUpFlg = false;
				} else if (view == right_down) {
					cntRightDownFlg = false;
				} else if (view == minite_up) {
					cntMiniteUpFlg = false;
				} else if (view == minite_down) {
					cntMiniteDownFlg = false;
				} else if (view == second_up) {
					cntSecondUpFlg = false;
				} else if (view == second_down) {
					cntSecondDownFlg = false;
				}
				break;

		}
		return false;
	}

	/**
	 * Timer taps cycle through three states: running stops, stopped at zero advances the period,
	 * and any other stopped value starts the clock.
	 */
	public void clickTimer() {
		// 開始している場合・・・タイマーを停める。
		if (startTimerFlg) {
			cdd.cancel();
			// CountDownTimer.start() after cancel() would restart from the full original length,
			// so a new timer is built from the remaining ms that onTick has been storing; the next
			// start then resumes from there.
			cdd = new CountDownDigitimer(intStopTimer, 10);
			changeTimerFlg(false);
			// 終了している場合・・・次のピリオド
		} else if (intStopTimer == 0) {
			// ピリオド加算
			nextPeriod(0);
			// 停まっている場合・・・タイマーを動かす。
		} else {
			changeTimerFlg(true);
			cdd.start();
		}
	}

	/**
	 * Starts or resumes a looping buzzer when sound is on. On API 18 (JELLY_BEAN_MR2) it uses
	 * MediaPlayer mp; on any other level it plays the SoundPool buzzer once with loop -1 and
	 * resumes that stream afterwards. buzzerActionUp pauses whichever player is in use.
	 */
	public void buzzerActionDown() {
		if (soundSetFlg) {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (!mp.isPlaying()) {
					mp.start();
				}
			} else {
				if (initBuzzerFlg) {
					soundPool.resume(intStreamId);
				} else {
					initBuzzerFlg = true;
					// Arguments are full volume on both channels, priority 1, loop -1 (repeat
					// until paused or stopped) and playback rate 1.01.
					intStreamId = soundPool.play(sound[1], 1.0f, 1.0f, 1, -1, 1.01f);
				}
			}
		}
	}

	public void buzzerActionUp() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (mp.isPlaying()) {
				mp.pause();
			}
		} else {
			if (soundSetFlg) {
				soundPool.pause(intStreamId);
			}
		}
	}

	/**
	 * Resets clock, scores and period together unless a remote request arrives while the clock
	 * runs.
	 */
	public void resetAll(int bluetooth) {
		if (bluetooth == 1 && startTimerFlg) {
			sendAction(",blockstarted");
		} else {
			resetTimer(0);
			resetScore();
			resetPeriod();
		}
	}

	/**
	 * Sets the held button's repeat flag and starts a thread running the matching Runnable;
	 * cntThread keeps only the most recent thread. Returns false, leaving the long-click event
	 * unconsumed.
	 */
	@Override
	public boolean onLongClick(View view) {
		if (view == left_up) {
			cntLeftUpFlg = true;
			cntThread = new Thread(cntLScorePlus);
			cntThread.start();
		} else if (view == left_down) {
			cntLeftDownFlg = true;
			cntThread = new Thread(cntLScoreMinus);
			cntThread.start();
		} else if (view == right_up) {
			cntRightUpFlg = true;
			cntThread = new Thread(cntRScorePlus);
			cntThread.start();
		} else if (view == right_down) {
			cntRightDownFlg = true;
			cntThread = new Thread(cntRScoreMinus);
			cntThread.start();
		} else if (view == minite_up) {
			cntMiniteUpFlg = true;
			cntThread = new Thread(cntMPlus);
			cntThread.start();
		} else if (view == minite_down) {
			cntMiniteDownFlg = true;
			cntThread = new Thread(cntMMinus);
			cntThread.start();
		} else if (view == second_up) {
			cntSecondUpFlg = true;
			cntThread = new Thread(cntSPlus);
			cntThread.start();
		} else if (view == second_down) {
			cntSecondDownFlg = true;
			cntThread = new Thread(cntSMinus);
			cntThread.start();
		}

		return false;
	}

	/**
	 * On return to the activity the timer notification is removed, per-tick notification updates
	 * stop, and resetScreen reacquires the wake lock if the preference asks for it.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		nm.cancel(0);
		notificationFlg = false;
		resetScreen();

	}

	/**
	 * When the screen is left without finishActivity or resetActivity, a running clock is shown in
	 * an ongoing notification, which every later tick refreshes through notificationFlg; the wake
	 * lock is released in either case.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (!destroyFlg) {
			if (startTimerFlg) {
				notifyTimer(strTimer);
				notificationFlg = true;
			}
			if (wl.isHeld()) {
				wl.release();
			}
		}

	}

	/**
	 * Releases the media players, the Bluetooth helper, the banner, a running clock, the
	 * notification and the wake lock. The static soundPool is left alone when resetActivity set
	 * soundpoolFlg. A throwaway WebView is created only to call clearCache(true).
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (!soundpoolFlg) {
			soundPool.release();
		}
		mp.release();
		mpLong.release();

		WebView web = new WebView(this);
		web.clearCache(true);

		if (bluetoothOnFlg) {
			db.onDestroy();
		}

		// Remove the ad view.
		if (adGoogle != null) {
			adGoogle.destroy();
		}

		if (startTimerFlg) {
			cdd.cancel();
		}
		nm.cancel(0);
		if (wl.isHeld()) {
			wl.release();
		}
	}

	/**
	 * Reads pref_mode (default "mode2"), marks the exit as deliberate, keeps the sound pool,
	 * finishes this activity and passes the mode to SwitchActivity.
	 */
	public void resetActivity() {
		strSetMode = sharedPref.getString("pref_mode", "mode2");

		soundpoolFlg = true;
		destroyFlg = true;
		finish();

		SwitchActivity sa = new SwitchActivity(this);
		sa.resetActivity(strSetMode);
	}

	/**
	 * While running, the minute and second buttons are hidden; in display mode resetLayout keeps
	 * them invisible, so they are not touched here.
	 */
	public void changeTimerFlg(boolean flg) {
		startTimerFlg = flg;
		if (!displayModeFlg) {
			if (flg) {
				minite_button.setVisibility(View.GONE);
				second_button.setVisibility(View.GONE);
			} else {
				minite_button.setVisibility(View.VISIBLE);
				second_button.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Swaps everything tied to a side: scores, hundreds flags, names and colors, then repaints and
	 * resends them. The names are resized only after startup has set onWindowFlg.
	 */
	public void changeScore() {
		int intChange = intLScore;
		intLScore = intRScore;
		intRScore = intChange;

		boolean changeFlg = lHundredFlg;
		lHundredFlg = rHundredFlg;
		rHundredFlg = changeFlg;

		initScore();

		String strChange = center_left_team.getText().toString();
		center_left_team.setText(center_right_team.getText().toString());
		center_right_team.setText(strChange);

		sendAction(",lefna" + center_left_team.getText());
		sendAction(",rigna" + center_right_team.getText());

		strChange = strLColor;
		strLColor = strRColor;
		strRColor = strChange;
		resetColor();

		if (onWindowFlg) {
			if (center_left_team.getText().length() > 11) {
				resizeWH2(center_left_team);
			} else {
				resizeWH(center_left_team);
			}
			if (center_right_team.getText().length() > 11) {
				resizeWH2(center_right_team);
			} else {
				resizeWH(center_right_team);
			}
		}
	}

	/**
	 * Holds the screen-bright wake lock when pref_screen_lock is on and releases it otherwise; the
	 * isHeld checks let it run more than once safely.
	 */
	public void resetScreen() {
		if (screenSetFlg) {
			if (!wl.isHeld()) {
				wl.acquire();
			}
		} else {
			if (wl.isHeld()) {
				wl.release();
			}
		}
	}

	/**
	 * Static so it can be called from any listener; each call plays the click once (priority 0, no
	 * loop) on its own short thread and stays silent when soundSetFlg is false.
	 */
	public static void buttonSound() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (soundSetFlg) {
					soundPool.play(sound[2], 1.0f, 1.0f, 0, 0, 1.01f);
				}
			}
		}).start();
	}

	/**
	 * Plays the end-of-period buzzer unless it is already playing or sound is off.
	 */
	public void longBuzzerSound() {
		if (soundSetFlg) {
			if (!mpLong.isPlaying()) {
				mpLong.start();
			}
		}
	}

	/**
	 * Switches to interval mode, which turns the clock white, loads the interval length and
	 * rebuilds cdd; the caller decides whether to start it.
	 */
	public void resetInterval() {
		changeIntervalFlg(true);
		intStopTimer = intSetInterval;
		initTimer();
		cdd = new CountDownDigitimer(intStopTimer, 10);
	}

	/**
	 * Returns to period mode, which turns the clock red, and loads the full period length without
	 * starting it.
	 */
	public void resetTimer(int bluetooth) {
		if (bluetooth == 1 && startTimerFlg) {
			sendAction(",blockstarted");
		} else {
			changeIntervalFlg(false);
			intStopTimer = intSetTimer;
			initTimer();
			cdd = new CountDownDigitimer(intStopTimer, 10);
		}
	}

	public void startInterval(int bluetooth) {
		if (bluetooth == 1 && startTimerFlg) {
			sendAction(",blockstarted");
		} else {
			resetInterval();
			if (intervalStartFlg) {
				changeTimerFlg(true);
				cdd.start();
			}
		}
	}

	/**
	 * With dismissTimerFlg set, a running clock is first stopped through clickTimer and then reset
	 * to the full length; otherwise only the text is redrawn, for example after the count
	 * direction changed.
	 */
	public void resetCountup() {

		if (dismissTimerFlg) {
			if (startTimerFlg) {
				clickTimer();
			}
			resetTimer(0);
		} else {
			initTimer();
		}
	}

	/**
	 * Turns intStopTimer into display text. In "up" mode it shows elapsed time: with a 600000 ms
	 * period and 480000 ms left, time is 120000 and the text is " 2:00".
	 */
	public void initTimer() {
		int time;
		if (strSetCountup.contains("up")) {
			if (intervalStartFlg) {
				time = intSetInterval - intStopTimer;
			} else {
				time = intSetTimer - intStopTimer;
			}
		} else {
			time = intStopTimer;
		}

		// Under one minute it shows seconds and tenths: 45300 ms gives 45 and 3, formatted "45.3 "
		// with the tenth left-aligned in two columns. From one minute up it shows minutes and
		// seconds: 125000 ms gives " 2:05".
		if (time < 60000) {
			// Under a minute intTimerMin holds whole seconds and intTimerSec tenths of a second.
			intTimerMin = (time / 1000) % 60;
			intTimerSec = (time / 100) % 10;
			strTimer = String.format("%1$2d", intTimerMin) + "."
					+ String.format("%1$-2d", intTimerSec);
		} else {
			intTimerMin = (time / 1000) / 60;
			intTimerSec = (time / 1000) % 60;
			strTimer = String.format("%1$2d", intTimerMin) + ":"
					+ String.format("%1$02d", intTimerSec);
		}

		sendAction(",timer" + strTimer);
		timer.setText(strTimer);

	}

	/**
	 * Adds a minute to the displayed value and acts only while the clock is stopped. In "up" mode
	 * the display shows elapsed time, so the remaining time shrinks instead, never below 0. The
	 * new value is drawn and cdd rebuilt from it.
	 */
	public void mPlus(int bluetooth) {
		if (bluetooth == 1 && startTimerFlg) {
			sendAction(",blockstarted");
		} else {
			if (!startTimerFlg) {
				if (strSetCountup.contains("up")) {
					intStopTimer = intStopTimer - 60000;
					if (intStopTimer < 0) {
						intStopTimer = 0;
					}
				} else {
					intStopTimer = intStopTimer + 60000;
					// Count-down values wrap at 100 minutes: 5970000 (99:30) + 60000 = 6030000,
					// minus 6000000 gives 30000, shown as "30.0 ".
					if (intStopTimer > 5999999) {
						intStopTimer = intStopTimer - 6000000;
					}
				}
				initTimer();
				cdd = new CountDownDigitimer(intStopTimer, 10);
			}
		}

	}

	/**
	 * Takes a minute off the displayed value while stopped. In "up" mode the remaining time grows
	 * instead, capped at the full interval or period length so elapsed time never goes below zero.
	 */
	public void mMinus(int bluetooth) {
		if (bluetooth == 1 && startTimerFlg) {
			sendAction(",blockstarted");
		} else {
			if (!startTimerFlg) {
				if (strSetCountup.contains("up")) {
					int time;
					if (intervalStartFlg) {
						time = intSetInterval;
					} else {
						time = intSetTimer;
					}
					intStopTimer = intStopTimer + 60000;
					if (intStopTimer > time) {
						intStopTimer = time;
					}
				} else {
					intStopTimer = intStopTimer - 60000;
					// Wraps below zero: 30000 - 60000 = -30000, plus 6000000 gives 5970000, shown
					// as "99:30".
					if (intStopTimer < 0) {
						intStopTimer = intStopTimer + 6000000;
					}
				}
				initTimer();
				cdd = new CountDownDigitimer(intStopTimer, 10);
			}
		}

	}

	/**
	 * Same as mPlus in one-second steps, with the same clamp at 0 in "up" mode and the same wrap
	 * at 6000000 ms.
	 */
	public void sPlus(int bluetooth) {
		if (bluetooth == 1 && startTimerFlg) {
			sendAction(",blockstarted");
		} else {
			if (!startTimerFlg) {
				if (strSetCountup.contains("up")) {
					intStopTimer = intStopTimer - 1000;
					if (intStopTimer < 0) {
						intStopTimer = 0;
					}
				} else {
					intStopTimer = intStopTimer + 1000;
					if (intStopTimer > 5999999) {
						intStopTimer = intStopTimer - 6000000;
					}
				}
				initTimer();
				cdd = new CountDownDigitimer(intStopTimer, 10);
			}
		}

	}

	/**
	 * Same as mMinus in one-second steps, capped at the full length in "up" mode and wrapped below
	 * zero otherwise.
	 */
	public void sMinus(int bluetooth) {
		if (bluetooth == 1 && startTimerFlg) {
			sendAction(",blockstarted");
		} else {
			if (!startTimerFlg) {
				if (strSetCountup.contains("up")) {
					int time;
					if (intervalStartFlg) {
						time = intSetInterval;
					} else {
						time = intSetTimer;
					}

					intStopTimer = intStopTimer + 1000;
					if (intStopTimer > time) {
						intStopTimer = time;
					}
				} else {
					intStopTimer = intStopTimer - 1000;
					if (intStopTimer < 0) {
						intStopTimer = intStopTimer + 6000000;
					}
				}
				initTimer();
				cdd = new CountDownDigitimer(intStopTimer, 10);
			}
		}

	}

	/**
	 * Clears both scores and unlights both hundreds digits.
	 */
	public void resetScore() {
		intLScore = 0;
		intRScore = 0;
		lHundredFlg = false;
		rHundredFlg = false;
		initScore();

	}

	/**
	 * Keeps each score in 0..99 and flips the hundreds flag on each wrap, so every score cycles
	 * through 0..199. At 99 with the flag off, +1 gives 100, stored as 0 with the flag on. At 0
	 * with the flag off, -1 gives 99 with the flag on, which reads as 199.
	 */
	public void initScore() {
		if (intLScore > 99) {
			intLScore = 0;
			if (lHundredFlg) {
				lHundredFlg = false;
			} else {
				lHundredFlg = true;
			}
		} else if (intLScore < 0) {
			intLScore = 99;
			if (lHundredFlg) {
				lHundredFlg = false;
			} else {
				lHundredFlg = true;
			}
		}
		// With the hundreds digit lit the value is zero-padded, so 5 becomes "05" and reads as
		// 105; otherwise it is space-padded to " 5".
		if (lHundredFlg) {
			strLScore = String.format("%1$02d", intLScore);
			sendAction(",lhund" + strLColor);
			left_hundred.setTextColor(intLColor);
		} else {
			strLScore = String.format("%1$2d", intLScore);
			sendAction(",lhundgray");
			left_hundred.setTextColor(intGray);
		}

		sendAction(",lefsc" + strLScore);
		left_score.setText(strLScore);

		if (intRScore > 99) {
			intRScore = 0;
			if (rHundredFlg) {
				rHundredFlg = false;
			} else {
				rHundredFlg = true;
			}
		} else if (intRScore < 0) {
			intRScore = 99;
			if (rHundredFlg) {
				rHundredFlg = false;
			} else {
				rHundredFlg = true;
			}
		}
		if (rHundredFlg) {
			strRScore = String.format("%1$02d", intRScore);
			sendAction(",rhund" + strRColor);
			right_hundred.setTextColor(intRColor);
		} else {
			strRScore = String.format("%1$2d", intRScore);
			sendAction(",rhundgray");
			right_hundred.setTextColor(intGray);
		}

		sendAction(",rigsc" + strRScore);
		right_score.setText(strRScore);

	}

	/**
	 * Each single step changes the raw value and lets initScore handle the wrap and the redraw.
	 */
	public void lScorePlus() {
		intLScore++;
		initScore();
	}

	public void lScoreMinus() {
		intLScore--;
		initScore();
	}

	public void rScorePlus() {
		intRScore++;
		initScore();

	}

	public void rScoreMinus() {
		intRScore--;
		initScore();
	}

	/**
	 * Creates the helper when the preference is on and none is active, and tears it down with
	 * onDestroy2 when the preference is off and one is active; this method reads bluetoothOnFlg
	 * but does not change it.
	 */
	public void resetBluetooth() {
		if (bluetoothFlg && !bluetoothOnFlg) {
			db = new Digitimer4Bluetooth(this);
		}

		if (!bluetoothFlg && bluetoothOnFlg) {
			db.onDestroy2();
		}

	}

	/**
	 * Every state message goes through here and is dropped while bluetoothOnFlg is false.
	 */
	public void sendAction(String strId) {
		if (bluetoothOnFlg) {
			db.sendAction(strId);
		}
	}

	/**
	 * Interval time is drawn in intWhite and period time in intRed, and the matching color is sent
	 * to the Bluetooth peer.
	 */
	public void changeIntervalFlg(boolean flg) {
		intervalStartFlg = flg;
		if (flg) {
			timer.setTextColor(intWhite);
			sendAction(",timcowhite");
		} else {
			timer.setTextColor(intRed);
			sendAction(",timcored");
		}
	}

	/**
	 * Compares each setting with its last applied value and only changes what differs: display
	 * mode swaps the control buttons for display_text, center mode swaps the dummy spacers for the
	 * center panel, and fullscreen toggles the window flag.
	 */
	public void resetLayout() {
		boolean flg1 = false;
		boolean flg2 = false;

		if (displayModeFlg != displayModeFlg2) {
			flg1 = true;
			displayModeFlg2 = displayModeFlg;
			if (displayModeFlg) {
				display_text.setVisibility(View.VISIBLE);
				left_button.setVisibility(View.INVISIBLE);
				right_button.setVisibility(View.INVISIBLE);
				menu_button.setVisibility(View.INVISIBLE);
				minite_button.setVisibility(View.INVISIBLE);
				second_button.setVisibility(View.INVISIBLE);
			} else {
				display_text.setVisibility(View.INVISIBLE);
				left_button.setVisibility(View.VISIBLE);
				right_button.setVisibility(View.VISIBLE);
				menu_button.setVisibility(View.VISIBLE);
				minite_button.setVisibility(View.VISIBLE);
				second_button.setVisibility(View.VISIBLE);
			}
		}
		if (centerSetFlg != centerSetFlg2) {
			flg1 = true;
			centerSetFlg2 = centerSetFlg;
			if (centerSetFlg) {
				sendAction(",setcevisicen");
				dummy_minite.setVisibility(View.GONE);
				dummy_second.setVisibility(View.GONE);
				center_relative.setVisibility(View.VISIBLE);
			} else {
				sendAction(",setceinvicen");
				dummy_minite.setVisibility(View.VISIBLE);
				dummy_second.setVisibility(View.VISIBLE);
				center_relative.setVisibility(View.GONE);
			}
		}

		if (fullscreenSetFlg != fullscreenSetFlg2) {
			flg2 = true;
			fullscreenSetFlg2 = fullscreenSetFlg;
			if (fullscreenSetFlg) {
				this.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				this.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

		}

		// A display-mode or center change resizes the timer, the scores and the names through dm1;
		// a fullscreen-only change resizes just the scores through dm2.
		if (flg1) {
			dm1.start();
		} else if (flg2) {
			dm2.start();
		}
	}

	/**
	 * Shows the localized "name" and "color" labels; the chosen row index selects the matching
	 * entry of items, which decides the editor to open.
	 */
	public void clickLTeam() {
		final String[] items = { "name", "color" };
		String[] names = { strTeamName, strTeamColor };
		new AlertDialog.Builder(this)
				.setTitle(strTeamEdit + " (" + center_left_team.getText().toString()
						+ ")")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonSound();
						if (items[which] == "name") {
							changeLName();
						} else if (items[which] == "color") {
							changeLColor();
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}
				}).show();

	}

	public void clickRTeam() {
		final String[] items = { "name", "color" };
		String[] names = { strTeamName, strTeamColor };
		new AlertDialog.Builder(this)
				.setTitle(strTeamEdit + " ("
						+ center_right_team.getText().toString() + ")")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonSound();
						if (items[which] == "name") {
							changeRName();
						} else if (items[which] == "color") {
							changeRColor();
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}
				}).show();
	}

	/**
	 * sItems holds the labels shown and vItems the names stored; both share an index, and
	 * "lightBlue" matches the case-sensitive test in resetColor.
	 */
	public void changeLColor() {
		String[] sItems = { "White", "Red", "Blue", "Orange", "Pink", "Yellow",
				"Green", "Lightblue" };
		final String[] vItems = { "white", "red", "blue", "orange", "pink",
				"yellow", "green", "lightBlue" };

		new AlertDialog.Builder(this).setTitle(strTeamColor)
				.setItems(sItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonSound();

						strLColor = vItems[which];
						resetColor();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}
				}).show();
	}

	public void changeRColor() {
		String[] sItems = { "White", "Red", "Blue", "Orange", "Pink", "Yellow",
				"Green", "Lightblue" };
		final String[] vItems = { "white", "red", "blue", "orange", "pink",
				"yellow", "green", "lightBlue" };

		new AlertDialog.Builder(this).setTitle(strTeamColor)
				.setItems(sItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonSound();

						strRColor = vItems[which];
						resetColor();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}
				}).show();
	}

	/**
	 * The field starts empty when the name is exactly the default "HOME" and is prefilled
	 * otherwise. Both the OK button and the Enter key apply the input; empty input restores
	 * "HOME", and names over 11 characters are sized with resizeWH2.
	 */
	public void changeLName() {
		final EditText editText = new EditText(this);
		if (!center_left_team.getText().toString().contains("HOME")
				|| center_left_team.getText().length() != 4) {
			editText.setText(center_left_team.getText().toString());
		}
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(strTeamName).setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonSound();

						center_left_team.setText(editText.getText().toString());
						if (center_left_team.getText().length() <= 0) {
							center_left_team.setText("HOME");
							resizeWH(center_left_team);
						} else if (center_left_team.getText().length() > 11) {
							resizeWH2(center_left_team);
						} else {
							resizeWH(center_left_team);
						}
						sendAction(",lefna" + center_left_team.getText());

					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}
				}).create();

		// When the field gains focus the cursor moves to the end and the dialog forces the soft
		// keyboard to stay visible.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					editText.setSelection(editText.getText().length());
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		// Enter applies the name like OK does, then dismisses the dialog itself and consumes the
		// key.
		editText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;

				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					buttonSound();

					center_left_team.setText(editText.getText().toString());
					if (center_left_team.getText().length() <= 0) {
						center_left_team.setText("HOME");
						resizeWH(center_left_team);
					} else if (center_left_team.getText().length() > 11) {
						resizeWH2(center_left_team);
					} else {
						resizeWH(center_left_team);
					}
					sendAction(",lefna" + center_left_team.getText());

					alertDialog.dismiss();

					handled = true;
				}

				return handled;
			}
		});

		alertDialog.show();

	}

	/**
	 * Mirrors changeLName for the right team, with "GUEST" as the default name and ",rigna" as the
	 * message tag.
	 */
	public void changeRName() {
		final EditText editText = new EditText(this);
		if (!center_right_team.getText().toString().contains("GUEST")
				|| center_right_team.getText().length() != 5) {
			editText.setText(center_right_team.getText().toString());
		}
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(strTeamName).setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonSound();

						center_right_team.setText(editText.getText().toString());
						if (center_right_team.getText().length() <= 0) {
							center_right_team.setText("GUEST");
							resizeWH(center_right_team);
						} else if (center_right_team.getText().length() > 11) {
							resizeWH2(center_right_team);
						} else {
							resizeWH(center_right_team);
						}
						sendAction(",rigna" + center_right_team.getText());
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}
				}).create();

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					editText.setSelection(editText.getText().length());
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		editText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;

				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					buttonSound();

					center_right_team.setText(editText.getText().toString());
					if (center_right_team.getText().length() <= 0) {
						center_right_team.setText("GUEST");
						resizeWH(center_right_team);
					} else if (center_right_team.getText().length() > 11) {
						resizeWH2(center_right_team);
					} else {
						resizeWH(center_right_team);
					}
					sendAction(",rigna" + center_right_team.getText());

					alertDialog.dismiss();

					handled = true;
				}

				return handled;
			}
		});

		alertDialog.show();

	}

	/**
	 * Back is acted on when it is released and consumed, opening the exit confirmation. Any key
	 * press also runs the deferred setup if it has not happened yet, and the menu key opens the
	 * popup while the event still passes to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// バックキー検出
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			buttonSound();
			finishDialog();
			return true;
			// オプションキー検出
		} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!onWindowFlg) {
				startWindowFocus();
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				buttonSound();
				popupMenu.show();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Confirming ends the activity through finishActivity; cancelling only plays the click.
	 */
	public void finishDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.message_finish))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonSound();
						finishActivity();

					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}
				}).show();
	}

	/**
	 * Marks the exit as deliberate before finishing, so onStop skips its notification and
	 * wake-lock handling.
	 */
	public void finishActivity() {
		destroyFlg = true;
		finish();
	}

	/**
	 * Switches the palette. It overwrites the shared static colors and the orange drawables, so
	 * later calls to resetColor, initScore and changeIntervalFlg use the new values; with
	 * colorSetFlg on, a team set to "orange" gets the blue drawables and intOrange holds the blue
	 * color. backSetFlg picks the unlit-digit color from white or gray with colorSetFlg on, and
	 * from black or dark gray with it off.
	 */
	public void resetFont() {
		if (colorSetFlg) {
			color_text.setVisibility(View.VISIBLE);
			intWhite = getResources().getColor(R.color.black);
			intOrange = getResources().getColor(R.color.blue);
			intYellow = getResources().getColor(R.color.brown);
			if (backSetFlg) {
				intGray = getResources().getColor(R.color.white);
			} else {
				intGray = getResources().getColor(R.color.gray);
			}
			drawOrange1 = getResources().getDrawable(R.drawable.blue_button1);
			drawOrange2 = getResources().getDrawable(R.drawable.blue_button2);
			drawOrange3 = getResources().getDrawable(R.drawable.blue_button3);
			drawOrange4 = getResources().getDrawable(R.drawable.blue_button4);
			drawOrange5 = getResources().getDrawable(R.drawable.blue_button5);

			intMenuButtonId = R.drawable.menu_button2;

		} else {
			color_text.setVisibility(View.INVISIBLE);
			intWhite = getResources().getColor(R.color.white);
			intOrange = getResources().getColor(R.color.orange);
			intYellow = getResources().getColor(R.color.yellow);
			if (backSetFlg) {
				intGray = getResources().getColor(R.color.black);
			} else {
				intGray = getResources().getColor(R.color.darkgray);
			}
			drawOrange1 = getResources().getDrawable(R.drawable.orange_button1);
			drawOrange2 = getResources().getDrawable(R.drawable.orange_button2);
			drawOrange3 = getResources().getDrawable(R.drawable.orange_button3);
			drawOrange4 = getResources().getDrawable(R.drawable.orange_button4);
			drawOrange5 = getResources().getDrawable(R.drawable.orange_button5);

			intMenuButtonId = R.drawable.menu_button;

		}

		menu_button.setImageResource(intMenuButtonId);

		left_score.setTextColor(intOrange);
		right_score.setTextColor(intOrange);

		left_scoreBack.setTextColor(intGray);
		right_scoreBack.setTextColor(intGray);

		if (lHundredFlg) {
			left_hundred.setTextColor(intOrange);
		} else {
			left_hundred.setTextColor(intGray);
		}
		if (rHundredFlg) {
			right_hundred.setTextColor(intOrange);
		} else {
			right_hundred.setTextColor(intGray);
		}
		timerBack.setTextColor(intGray);

		// Only the interval color is reapplied here; during a period the timer keeps the color
		// changeIntervalFlg last set.
		if (intervalStartFlg) {
			timer.setTextColor(intWhite);
		}

		left_up.setTextColor(intOrange);
		left_down.setTextColor(intOrange);
		right_up.setTextColor(intOrange);
		right_down.setTextColor(intOrange);

		// All four score buttons get the orange set here, whatever the team colors are.
		left_up.setBackgroundDrawable(drawOrange1);
		left_down.setBackgroundDrawable(drawOrange2);
		right_up.setBackgroundDrawable(drawOrange3);
		right_down.setBackgroundDrawable(drawOrange4);

		if (centerSetFlg) {
			center_left_team.setTextColor(intWhite);
			center_right_team.setTextColor(intWhite);
		}

	}

	/**
	 * Lists one label for each connected slot, out of seven; with Bluetooth inactive the list is
	 * empty.
	 */
	public void clickDisconnect() {
		ArrayList<String> array = new ArrayList<String>();
		if (bluetoothOnFlg) {
			if (db.connectFlg1) {
				array.add(getString(R.string.disconnect1));
			}
			if (db.connectFlg2) {
				array.add(getString(R.string.disconnect2));
			}
			if (db.connectFlg3) {
				array.add(getString(R.string.disconnect3));
			}
			if (db.connectFlg4) {
				array.add(getString(R.string.disconnect4));
			}
			if (db.connectFlg5) {
				array.add(getString(R.string.disconnect5));
			}
			if (db.connectFlg6) {
				array.add(getString(R.string.disconnect6));
			}
			if (db.connectFlg7) {
				array.add(getString(R.string.disconnect7));
			}
		}
		final String[] str = array.toArray(new String[0]);
		// The chosen label names the slot, since free slots are left out of the list.
		final List<String> labels = Arrays.asList(getString(R.string.disconnect1),
				getString(R.string.disconnect2), getString(R.string.disconnect3),
				getString(R.string.disconnect4), getString(R.string.disconnect5),
				getString(R.string.disconnect6), getString(R.string.disconnect7));

		new AlertDialog.Builder(digi).setTitle(getString(R.string.disconnect))
				.setItems(str, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonSound();
						// If only slots 2 and 5 are connected, the list has two rows; picking the
						// second row yields the disconnect5 label, whose index 4 clears
						// connectFlg5 and calls destroyConnect(4).
						switch (labels.indexOf(str[which])) {
							case 0:
								db.connectFlg1 = false;
								Toast.makeText(digi, R.string.message_disconnect1,
										Toast.LENGTH_SHORT).show();
								db.destroyConnect(0);
								break;
							case 1:
								db.connectFlg2 = false;
								Toast.makeText(digi, R.string.message_disconnect2,
										Toast.LENGTH_SHORT).show();
								db.destroyConnect(1);
								break;
							case 2:
								db.connectFlg3 = false;
								Toast.makeText(digi, R.string.message_disconnect3,
										Toast.LENGTH_SHORT).show();
								db.destroyConnect(2);
								break;
							case 3:
								db.connectFlg4 = false;
								Toast.makeText(digi, R.string.message_disconnect4,
										Toast.LENGTH_SHORT).show();
								db.destroyConnect(3);
								break;
							case 4:
								db.connectFlg5 = false;
								Toast.makeText(digi, R.string.message_disconnect5,
										Toast.LENGTH_SHORT).show();
								db.destroyConnect(4);
								break;
							case 5:
								db.connectFlg6 = false;
								Toast.makeText(digi, R.string.message_disconnect6,
										Toast.LENGTH_SHORT).show();
								db.destroyConnect(5);
								break;
							case 6:
								db.connectFlg7 = false;
								Toast.makeText(digi, R.string.message_disconnect7,
										Toast.LENGTH_SHORT).show();
								db.destroyConnect(6);
								break;
						}

					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}
				}).show();
	}

	/**
	 * Posts or updates ongoing notification id 0 with the clock text; any exception is caught and
	 * ignored, so a failure does not stop the tick.
	 */
	public void notifyTimer(String str) {
		try {
			nb.setContentText(str);
			n = nb.build();
			n.flags = Notification.FLAG_ONGOING_EVENT;
			nm.notify(0, n);
		} catch (Exception e) {

		}

	}

	/**
	 * One-shot 10 ms timer that resizes only the scores; it stores a fresh instance before
	 * resizing so resetLayout can start it again.
	 */
	protected class DelayMethod2 extends CountDownTimer {
		public DelayMethod2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			dm2 = new DelayMethod2(10, 10);
			resizeScore();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	/**
	 * One-shot 10 ms timer that resizes the timer and the scores and, when the center panel is
	 * shown, both team names and the period label.
	 */
	protected class DelayMethod1 extends CountDownTimer {
		public DelayMethod1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			dm1 = new DelayMethod1(10, 10);
			resizeTimer();
			resizeScore();
			if (centerSetFlg) {
				if (center_left_team.getText().length() > 11) {
					resizeWH2(center_left_team);
				} else {
					resizeWH(center_left_team);
				}
				if (center_right_team.getText().length() > 11) {
					resizeWH2(center_right_team);
				} else {
					resizeWH(center_right_team);
				}
				resizeWH(center_period);
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	/**
	 * Game clock. Every construction shown uses a 10 ms tick, and each tick stores the remaining
	 * ms in intStopTimer.
	 */
	private class CountDownDigitimer extends CountDownTimer {

		public CountDownDigitimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * At zero the clock shows 0, sounds the long buzzer and stops. With intervals enabled, the
		 * end of a period loads the interval and starts it. The end of an interval switches back
		 * to period color and, when looping is set, advances the period, loads the full period and
		 * starts it; otherwise the clock rests at zero, where the next tap calls nextPeriod. The
		 * cdd.start() calls start the newly built timer, not this one.
		 */
		@Override
		public void onFinish() {
			intStopTimer = 0;
			initTimer();
			if (notificationFlg) {
				notifyTimer(strTimer);
			}
			longBuzzerSound();
			changeTimerFlg(false);
			if (intervalSetFlg) {

				if (intervalStartFlg) {
					changeIntervalFlg(false);
				} else {
					resetInterval();
				}

				if (intervalStartFlg) {
					changeTimerFlg(true);
					cdd.start();
				} else {
					if (intervalLoopSetFlg) {
						nextPeriod(0);
						changeTimerFlg(true);
						cdd.start();
					}
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Cast is safe in range because lengths stay below 6000000 ms; the notification text
			// follows each tick after onStop has set notificationFlg.
			intStopTimer = (int) millisUntilFinished;
			initTimer();
			if (notificationFlg) {
				notifyTimer(strTimer);
			}
		}
	}

	/**
	 * Handler created with the activity on the main thread; the resize threads post their results
	 * through it.
	 */
	public Handler hand = new Handler();

	/**
	 * Repeat loop for a held button: it sleeps 100 ms, then posts one step to the main thread,
	 * about ten steps a second, until ACTION_UP or ACTION_CANCEL clears the flag. The other repeat
	 * runnables below follow the same pattern.
	 */
	public Runnable cntMPlus = new Runnable() {
		public void run() {
			while (cntMiniteUpFlg) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						buttonSound();
						mPlus(0);
					}
				});
			}
		}
	};

	public Runnable cntMMinus = new Runnable() {
		public void run() {
			while (cntMiniteDownFlg) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						buttonSound();
						mMinus(0);
					}
				});
			}
		}
	};

	public Runnable cntSPlus = new Runnable() {
		public void run() {
			while (cntSecondUpFlg) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						buttonSound();
						sPlus(0);
					}
				});
			}
		}
	};

	public Runnable cntSMinus = new Runnable() {
		public void run() {
			while (cntSecondDownFlg) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						buttonSound();
						sMinus(0);
					}
				});
			}
		}
	};

	public Runnable cntLScorePlus = new Runnable() {
		public void run() {
			while (cntLeftUpFlg) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						buttonSound();
						lScorePlus();
					}
				});
			}
		}
	};

	public Runnable cntLScoreMinus = new Runnable() {
		public void run() {
			while (cntLeftDownFlg) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						buttonSound();
						lScoreMinus();
					}
				});
			}
		}
	};
	public Runnable cntRScorePlus = new Runnable() {
		public void run() {
			while (cntRightUpFlg) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						buttonSound();
						rScorePlus();
					}
				});
			}
		}
	};

	public Runnable cntRScoreMinus = new Runnable() {
		public void run() {
			while (cntRightDownFlg) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						buttonSound();
						rScoreMinus();
					}
				});
			}
		}
	};

	/**
	 * Main-thread handler that runs the posted repeat steps; when it receives a message it stops
	 * the current repeat thread and clears cntThread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (cntThread != null) {
				cntThread.stop();
				cntThread = null;
			}
		}
	};

}
