/*
 * Runs a landscape scoreboard with a game timer, two team scores, a period counter and editable
 * team names and colours, and mirrors each displayed change to a Bluetooth helper through
 * sendAction strings that start with a comma and a five-letter code. onCreate only loads sounds,
 * views and fonts; the rest of the setup waits for the first window focus, touch or key press in
 * landscape, where startWindowFocus calls loadStart, sizes the titles, loads colours and applies
 * the layout and font settings. The timer state is intStopTimer, the remaining milliseconds, which
 * initTimer formats; a CountDownTimer keeps the duration it was built with, so each change to
 * intStopTimer is followed by building a new CountDownDigitimer. Text sizes are searched on
 * background threads and applied back on the main thread through hand. While the activity is
 * stopped with the timer running, an ongoing notification shows the time and each tick refreshes
 * it.
 */
package com.belvabex.digitimer4;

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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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

/**
 * The activity is its own touch and long-click listener: onTouch does one step as soon as a
 * control is pressed and clears the repeat flag when it is released, while onLongClick starts the
 * repeat thread, so a held button steps once at once and then about every 100 ms until release.
 */
public class DigitimerS extends Activity implements
		View.OnLongClickListener,View.OnTouchListener {
	// 変数の設定
	// 共通
	static boolean soundSetFlg;		// sound判定
	/**
	 * Read when the settings dialog closes: true makes the listener call resetActivity to rebuild
	 * the screen, false makes it re-read the preferences in place.
	 */
	static boolean dismissFlg;		// モーダルダイアログの閉じるを読み取り
	/**
	 * Read by resetCountup: true stops a running timer and reloads the set time, false only
	 * redraws the current time with the new count direction.
	 */
	static boolean dismissTimerFlg;	// 設定値のリセット
	/**
	 * When true, closing the settings dialog re-reads only the sound preference and leaves
	 * everything else as it was.
	 */
	static boolean dismissCancelFlg;	// キャンセル判定
	static Typeface digitalFont;	// 数字用のフォント
	static Typeface digitalMonoFont;// 時間用のフォント
	static boolean fullscreenSetFlg;	// ステータスバーの設定
	/**
	 * Last fullscreen value that resetLayout applied; loadStart starts it as the opposite of
	 * fullscreenSetFlg so the first resetLayout call applies the preference.
	 */
	boolean fullscreenSetFlg2;	// ステータスバーの設定
	static SharedPreferences sharedPref;	// プリファレンス
	String strNStart;// 通知の文言
	NotificationManager nm;	// 通知の設定
	Notification notification;// 通知の設定
	NotificationCompat.Builder nb;// 通知の設定
	PendingIntent pi;			// 通知の設定
	Intent intent;				// 通知の設定
	String strAppName;			// アプリ名
	boolean notificationFlg;	// 通知判定
	String strTimer;			// タイマー設定
	PowerManager pm;			// プロセッサの制御
	/**
	 * Screen-bright wake lock, held while the pref_screen_lock setting is on; resetScreen acquires
	 * it and onStop and onDestroy release it, so the screen may sleep while the activity is in the
	 * background.
	 */
	PowerManager.WakeLock wl;	// プロセッサの制御
	/**
	 * False until the looping buzzer stream is first played; after that buzzerActionDown resumes
	 * the stream in intStreamId instead of starting a new one.
	 */
	static boolean initBuzzerFlg;
	/**
	 * Sound ids returned by SoundPool.load: index 1 is the buzzer and index 2 the button click.
	 */
	static int[] sound;	// soundpool
	/**
	 * Stream id of the looping buzzer, needed by pause and resume.
	 */
	static int intStreamId;// soundpool
	static SoundPool soundPool;// soundpool
	/**
	 * Looping buzzer used instead of SoundPool only on API level 18.
	 */
	MediaPlayer mp;
	/**
	 * End-of-time buzzer, played once per finish by longBuzzerSound.
	 */
	MediaPlayer mpLong;
	/**
	 * Most recent repeat thread started by onLongClick; each long press replaces the reference.
	 */
	Thread cntThread;
	
	boolean screenSetFlg;
	boolean backSetFlg;
	String strControlMode,strDisplayMode,strTeamColor;
	String strTeamEdit,strTeamName,strSetMode;
	String strLeftTeam,strRightTeam;
	String strPeriodNext,strPeriodFollow,strPeriodReset1;
	String strIntervalStart;
	
	// ドローアブル
	static Drawable drawList, drawListActive;
	Drawable drawEdit2, drawExit2;	
	/**
	 * resetFont overwrites intWhite and intGray for the chosen colour scheme, so after it runs
	 * these hold the lit and unlit digit colours rather than the resource colours their names
	 * suggest.
	 */
	static int intGray,intBlack,intWhite;
	static int intRed,intBlue,intOrange,intPink,intYellow,intGreen,intLightblue;
	int intMenuButtonId;
	boolean colorSetFlg;
	Drawable drawWhite1,drawWhite2,drawWhite3,drawWhite4,drawWhite5;
	Drawable drawRed1,drawRed2,drawRed3,drawRed4,drawRed5;
	Drawable drawBlue1,drawBlue2,drawBlue3,drawBlue4,drawBlue5;
	Drawable drawOrange1,drawOrange2,drawOrange3,drawOrange4,drawOrange5;
	Drawable drawPink1,drawPink2,drawPink3,drawPink4,drawPink5;
	Drawable drawYellow1,drawYellow2,drawYellow3,drawYellow4,drawYellow5;
	Drawable drawGreen1,drawGreen2,drawGreen3,drawGreen4,drawGreen5;
	Drawable drawLightblue1,drawLightblue2,drawLightblue3,drawLightblue4,drawLightblue5;
	Drawable drawLColor1,drawLColor2;
	Drawable drawRColor1,drawRColor2;
	int intLColor,intRColor;
	/**
	 * Colour keys such as "orange" or "lightBlue"; resetColor matches them with contains and falls
	 * back to orange for anything else.
	 */
	String strLColor,strRColor;	// チームカラー
		
	// センター
	boolean centerSetFlg,centerSetFlg2;	// 表示設定
	/**
	 * Game time in milliseconds built from the minute and second preferences; the defaults 10 and
	 * 00 give 10*60*1000 = 600000.
	 */
	static int intSetTimer;		// 設定タイマー
	/**
	 * Remaining milliseconds of the loaded timer, game time or interval; the countdown writes it
	 * on every tick and the adjust buttons change it while stopped.
	 */
	int intStopTimer;			// 一時停止用タイマー
	String strSetCountup;		// countupの設定
	int intSetInterval;
	boolean intervalSetFlg;
	boolean intervalLoopSetFlg;
	/**
	 * True while the interval duration is loaded; the timer text turns white for the interval and
	 * red for game time.
	 */
	boolean intervalStartFlg;
	TextView timer,timer2;					// タイマー
	int intPeriod;				// ピリオドの変数
	TextView timerBack;		// タイマー裏側の灰色
	/**
	 * Under one minute these hold seconds and tenths rather than minutes and seconds; see
	 * initTimer.
	 */
	int intTimerMin,intTimerSec;// 表示用の分・秒
	boolean startTimerFlg;	// カウントダウンのフラグ
	/**
	 * Replaced each time intStopTimer is set from outside the countdown, so starting it runs from
	 * the latest remaining time.
	 */
	CountDownDigitimer cdd;	// カウントダウンタイマー

	// タイトル表示位置
	RelativeLayout center_relative;
	TextView center_score;		// 「-」マーク
	TextView center_left_team;	// センターの左側タイトル
	TextView center_right_team;	// センターの右側タイトル
	TextView center_period;		// ピリオド
	
	// スコア
	boolean scoreTwoSetFlg,scoreTwoSetFlg2;	// 表示設定
	TextView left_score,right_score;// スコア大
	TextView right_hundred,left_hundred;// 百の位
	int intLScore,intRScore;// スコア設定
	String strLScore,strRScore;// スコアの表示文字列
	TextView left_scoreBack,right_scoreBack;// スコア裏側の灰色
	/**
	 * When true, the hundreds digit is lit in the team colour, so the shown score is 100 plus
	 * intLScore or intRScore.
	 */
	boolean lHundredFlg,rHundredFlg;// 百の位の設定
	
	// ボタン
	Button right_down,right_up;
	Button left_down,left_up;

	LinearLayout left_button,right_button;

	Button minite_up,minite_down,second_up,second_down;
	ImageView menu_button;

	// Adsence
	AdView adGoogle;
	boolean adFlg;
	LinearLayout left_linear,right_linear;
	TextView left_linear2,left_linear3;
	TextView left_linear2_bluetooth,left_linear3_bluetooth;

	// 表示テキスト
	TextView display_text,color_text;
	/**
	 * True hides the score, time and menu buttons and shows display_text instead; displayModeFlg2
	 * keeps the last state resetLayout applied.
	 */
	boolean displayModeFlg,displayModeFlg2;	// メインと拡張の設定

	// オプションメニュー
	boolean bluetoothFlg,bluetoothOnFlg;	// ブルートゥースの設定
	/**
	 * Created by resetBluetooth when the Bluetooth preference is on; sendAction forwards to it
	 * only while bluetoothOnFlg is true.
	 */
	DigitimerSBluetooth db;
	Context digi = this;
	Dialog popupMenu,popupSetting;
	
	// リサイズ
	public Handler hand = new Handler();
	/**
	 * Short one-shot delays that run the score and timer resizes after resetLayout has changed
	 * visibilities, so sizes are read after the new layout; dm1 also resizes the timer, dm2 only
	 * the scores.
	 */
	DelayMethod1 dm1;
	DelayMethod2 dm2;

	// どのボタンを長押し中かを取得する変数
	volatile boolean cntMiniteUpFlg, cntMiniteDownFlg, cntSecondUpFlg,
	cntSecondDownFlg, cntLeftUpFlg, cntLeftDownFlg, cntRightUpFlg,
	cntRightDownFlg;
	// 長押しを表す変数
	public Runnable cntMPlus = new Runnable() {
		public void run() {
			// The flag is volatile because onTouch clears it on the main thread while this loop
			// reads it on its own thread. Each pass sleeps 100 ms and posts one step to the main
			// thread through handler, since views may only be changed there; the flag is checked
			// before the sleep, so one more step can still be posted after release. The other
			// seven runnables repeat this pattern for their own flag and step.
			while (cntMiniteUpFlg == true) {
				try {
					// 表示間隔
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// 呼び出し先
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
			while (cntMiniteDownFlg == true) {
				try {
					// 表示間隔
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// 呼び出し先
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
			while (cntSecondUpFlg == true) {
				try {
					// 表示間隔
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// 呼び出し先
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
			while (cntSecondDownFlg == true) {
				try {
					// 表示間隔
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// 呼び出し先
				handler.post(new Runnable() {
					public void run() {
						buttonSound();
						sMinus(0);
					}
				});
			}
		}
	};

	/**
	 * Score repeats go through lScorePlus and the other score steps, so a held button wraps past
	 * 99 or below 0 through initScore just as single taps do.
	 */
	public Runnable cntLScorePlus = new Runnable() {
		public void run() {
			while (cntLeftUpFlg == true) {
				try {
					// 表示間隔
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// 呼び出し先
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
			while (cntLeftDownFlg == true) {
				try {
					// 表示間隔
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// 呼び出し先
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
			while (cntRightUpFlg == true) {
				try {
					// 表示間隔
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// 呼び出し先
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
			while (cntRightDownFlg == true) {
				try {
					// 表示間隔
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// 呼び出し先
				handler.post(new Runnable() {
					public void run() {
						buttonSound();
						rScoreMinus();
					}
				});
			}
		}
	};

	// ハンドラ部
	// 長押し用のスレッドを終了させる
	private Handler handler = new Handler() {
		// Only messages sent to handler reach handleMessage; the Runnables the repeat loops post
		// run on the main thread without passing through it.
		@Override
		public void handleMessage(Message msg) {
			if (cntThread != null) {
				cntThread.stop();
				cntThread = null;
			}
		}
	};
	
	/**
	 * Becomes true once startWindowFocus has run in landscape; until then onWindowFocusChanged,
	 * onTouch and dispatchKeyEvent keep retrying it, and initPeriod skips resizing.
	 */
	boolean onWindowFlg;
	/**
	 * True when the activity is finishing on purpose, so onStop neither posts the timer
	 * notification nor releases the wake lock there.
	 */
	boolean destroyFlg;
	/**
	 * Set by resetActivity so onDestroy leaves the static SoundPool unreleased while the screen is
	 * rebuilt.
	 */
	boolean soundpoolFlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// プリファレンスの呼び出し
		sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// 画面ロック
		screenSetFlg = sharedPref.getBoolean("pref_screen_lock", true);
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
		// keeps it lit a little longer after release.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "My tags");
		
		// アラーム音
		soundSetFlg = sharedPref
				.getBoolean("pref_sound", true);
		// The buzzer MediaPlayer loops so it sounds until buzzerActionUp pauses it.
		mp = MediaPlayer.create(this, R.raw.buzzer10);
		mp.setLooping(true);
		mpLong = MediaPlayer.create(this, R.raw.buzzer11);
		// The pool plays on the music stream, the same stream the volume keys control after
		// loadStart; each load returns an id at once while the sound itself finishes loading
		// asynchronously.
		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
		sound = new int[3];
		sound[1] = soundPool.load(getApplicationContext(), R.raw.buzzer10, 1);
		sound[2] = soundPool.load(getApplicationContext(), R.raw.button2, 1);

		// アドセンス
		adFlg = callAdsence();
		// callAdsence picks the layout here; the banner itself is only built and added later in
		// startWindowFocus.
		if (adFlg) {
			setContentView(R.layout.activity_digitimers);
		} else {
			setContentView(R.layout.activity_digitimers_2);
		}

		// findViewById
		timer = (TextView) findViewById(R.id.timer);
		left_score = (TextView) findViewById(R.id.left_score);
		right_score = (TextView) findViewById(R.id.right_score);
		left_hundred = (TextView) findViewById(R.id.left_hundred);
		right_hundred = (TextView) findViewById(R.id.right_hundred);
		timerBack = (TextView) findViewById(R.id.timerBack);
		left_scoreBack = (TextView) findViewById(R.id.left_scoreBack);
		right_scoreBack = (TextView) findViewById(R.id.right_scoreBack);
		center_score = (TextView) findViewById(R.id.center_score);
		left_up = (Button) findViewById(R.id.left_up);
		left_down = (Button) findViewById(R.id.left_down);
		right_up = (Button) findViewById(R.id.right_up);
		right_down = (Button) findViewById(R.id.right_down);
		minite_up = (Button) findViewById(R.id.minite_up);
		minite_down = (Button) findViewById(R.id.minite_down);
		second_up = (Button) findViewById(R.id.second_up);
		second_down = (Button) findViewById(R.id.second_down);

		menu_button = (ImageView) findViewById(R.id.menu_button);

		left_linear = (LinearLayout) findViewById(R.id.left_linear);
		right_linear = (LinearLayout) findViewById(R.id.right_linear);
		left_linear2 = (TextView) findViewById(R.id.left_linear2);
		left_linear3 = (TextView) findViewById(R.id.left_linear3);
		left_linear2_bluetooth = (TextView) findViewById(R.id.left_linear2_bluetooth);
		left_linear3_bluetooth = (TextView) findViewById(R.id.left_linear3_bluetooth);
		left_button = (LinearLayout) findViewById(R.id.left_button);
		right_button = (LinearLayout) findViewById(R.id.right_button);
		
		// リラティブ
		center_relative = (RelativeLayout) findViewById(R.id.center_relative);
		center_left_team = (TextView) findViewById(R.id.center_left_team);
		center_right_team = (TextView) findViewById(R.id.center_right_team);
		center_period = (TextView) findViewById(R.id.center_period);
		timer2 = (TextView) findViewById(R.id.timer2);
		display_text = (TextView) findViewById(R.id.display_text);
		color_text = (TextView) findViewById(R.id.color_text);

		// initBuzzerFlg is static and outlives the instance, so it is cleared here so that the
		// first buzzer press plays on the SoundPool just created instead of resuming a stream id
		// from an earlier pool.
		destroyFlg = false;
		startTimerFlg = false;
	
		lHundredFlg=false;
		rHundredFlg=false;
		notificationFlg=false;
		
		onWindowFlg=false;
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
		// Both teams start orange; resetFont later replaces these with the scheme default.
		strLColor = "orange";
		strRColor = "orange";
		
		// リサイズの条件
		dm1 = new DelayMethod1(10, 10);
		dm2 = new DelayMethod2(10, 10);

		// Create Digital font
		 digitalFont = Typeface.createFromAsset(getAssets(), "digi5.ttf");
		 // The monospaced face goes on the timer, the scores and their grey back layers, and the
		 // plain face on the hundreds digits; resizeScore measures each part with its own face.
		 digitalMonoFont = Typeface.createFromAsset(getAssets(), "digi5_mm.ttf");
		 timer.setTypeface(digitalMonoFont);
		 left_score.setTypeface(digitalMonoFont);
		 right_score.setTypeface(digitalMonoFont);
		 left_hundred.setTypeface(digitalFont);
		 right_hundred.setTypeface(digitalFont);
		 timerBack.setTypeface(digitalMonoFont);
		 left_scoreBack.setTypeface(digitalMonoFont);
		 right_scoreBack.setTypeface(digitalMonoFont);
		 
		// The main popup menu opens at the bottom and closes on an outside touch; onTouch and the
		// MENU key show it.
		popupMenu = new PopupMenuS(this);
		popupMenu.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		popupMenu.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Does nothing once setup has run; hasFocus is ignored, so gaining or losing focus both retry
	 * setup while it is still pending.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (onWindowFlg == false) {
			startWindowFocus();
		}
	}

	/**
	 * Setup runs only in landscape; in portrait nothing happens and onWindowFlg stays false, so
	 * the next focus change or key press tries again.
	 */
	public void startWindowFocus(){
		Configuration config = getResources().getConfiguration();

		// Checks the orientation of the screen
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 全判定でのスタート
			loadStart();
			// タイトル調整
			onWindowFlg = true;
			// onWindowFlg is set before the title resize; loadStart ran first with the flag false,
			// so its initPeriod skipped resizing and resizeCenter sizes all three titles here.
			// loadColor must come before resetFont, whose resetColor reads the drawables loaded
			// there.
			resizeCenter();
			loadColor();
			resetLayout();
			resetFont();
		
			// アドセンス
			if (adFlg) {
				// The banner is built here rather than in onCreate and added into the R.id.ad
				// container of the ad layout.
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
	
	// アドセンスの判定
	public boolean callAdsence() {
		// Returns false, meaning no ads and the second layout, as soon as any installed package
		// name contains the fixed string; otherwise returns true. Every installed application is
		// scanned on each call.
		boolean adFlg = false;
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> list = pm.getInstalledApplications(0);
		for (ApplicationInfo appinfo : list) {
			if (appinfo.packageName.contains("com.belvabex.digitimer2")) {
				return adFlg;
			}
		}
		adFlg = true;
		return adFlg;
	}
	
	// 初期設定の呼び出し
	public void loadStart() {
			// 各国言語設定呼び出し
			strNStart = getString(R.string.notification_start);
			// loadStart runs once per instance from startWindowFocus: it reads localized strings,
			// drawables, colours and preferences, does the first full reset, builds the
			// notification and the settings dialog, and attaches the touch and long-click
			// listeners, so no control responds before the first landscape setup.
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

			// ドローアブル設定
			drawList = getResources().getDrawable(R.drawable.list_border);
			drawListActive = getResources().getDrawable(R.drawable.list_border_active);
			drawEdit2 = getResources().getDrawable(R.drawable.ic_edit);
			drawExit2 = getResources().getDrawable(R.drawable.ic_exit);
			
			// resouce 呼び出し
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
			
			// プリファレンスの値・初期設定
			intSetTimer = (Integer.valueOf(sharedPref.getString(
					"pref_minite", "10")) * 60 * 1000)
					+ (Integer.valueOf(sharedPref.getString(
							"pref_second", "00")) * 1000);
			// Any value containing "up" makes initTimer and the adjust buttons treat the timer as
			// counting up; any other value counts down.
			strSetCountup = sharedPref.getString("pref_countup",
					"down");
			intervalSetFlg=sharedPref.getBoolean("pref_interval_flg", false);
			// Same conversion as the game time, minutes*60000 plus seconds*1000, so the defaults
			// 02 and 00 give 120000 ms; Integer.valueOf throws NumberFormatException if a stored
			// value is not a whole number.
			intSetInterval = (Integer.valueOf(sharedPref.getString(
					"pref_interval_minite", "02")) * 60 * 1000)
					+ (Integer.valueOf(sharedPref.getString(
							"pref_interval_second", "00")) * 1000);
			intervalLoopSetFlg = sharedPref.getBoolean("pref_interval_loop", false);
			centerSetFlg = sharedPref
					.getBoolean("pref_center_flgS", false);
			// Starting each *2 copy as the opposite of its setting makes the first resetLayout see
			// a change and apply it, so dm1 runs on the first setup.
			centerSetFlg2 = !centerSetFlg;
			colorSetFlg = sharedPref
					.getBoolean("pref_color_flg", false);
			backSetFlg = sharedPref
					.getBoolean("pref_back_flg", false);
			scoreTwoSetFlg = sharedPref.getBoolean(
					"pref_score_flgS", false);
			scoreTwoSetFlg2 = !scoreTwoSetFlg;
			bluetoothFlg = sharedPref.getBoolean("pref_bluetooth",
					false);
			fullscreenSetFlg=sharedPref.getBoolean("pref_screen_full", true);
			fullscreenSetFlg2=!fullscreenSetFlg;
			
			// 音量調整
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			// 初期表示設定
			resetAll(0);
			// resetAll(0) just ran with the loaded values; resetCountup then either reloads the
			// set time or only redraws, depending on dismissTimerFlg.
			resetCountup();
			resetScreen();
		
			// 通知
			intent = new Intent(this, getClass());
			// Tapping the notification reopens this activity class.
			pi = PendingIntent.getActivity(this, 0, intent, 0);
			nb = new NotificationCompat.Builder(this);
			nb.setSmallIcon(R.drawable.ic_launcher);
			nb.setContentTitle(getResources().getString(
					R.string.notification_start));
			nb.setContentTitle(getResources().getString(R.string.app_name));
			nb.setContentIntent(pi);

			// Popup dialog
			popupSetting = new PopupSettingS(this);
			// popupSetting is the settings dialog; its dismiss listener below is where changed
			// preferences are brought into the running screen.
			popupSetting.getWindow().getAttributes().gravity = Gravity.BOTTOM;
			popupSetting.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// The sound preference is read first so the closing click already follows the
					// new setting.
					soundSetFlg=sharedPref.getBoolean("pref_sound", true);
					buttonSound();
					// Cancelled keeps everything; dismissFlg rebuilds the activity; otherwise the
					// timer, interval, layout, screen and colour preferences are re-read and
					// reapplied.
					if(dismissCancelFlg==false){
						if(dismissFlg==true){
							resetActivity();
						}else{
					// displayModeFlg and bluetoothFlg are not re-read here, and the *2 copies keep
					// their last values, so resetLayout below applies only the settings that
					// actually changed.
					intSetTimer = (Integer.valueOf(sharedPref.getString(
							"pref_minite", "10")) * 60 * 1000)
							+ (Integer.valueOf(sharedPref.getString(
									"pref_second", "00")) * 1000);
					intervalSetFlg=sharedPref.getBoolean("pref_interval_flg", false);
					intSetInterval = (Integer.valueOf(sharedPref.getString(
						"pref_interval_minite", "02")) * 60 * 1000)
						+ (Integer.valueOf(sharedPref.getString(
								"pref_interval_second", "00")) * 1000);
					intervalLoopSetFlg = sharedPref.getBoolean("pref_interval_loop", false);
					strSetCountup = sharedPref.getString("pref_countup",
							"down");
					centerSetFlg = sharedPref
							.getBoolean("pref_center_flgS", false);
					scoreTwoSetFlg = sharedPref.getBoolean(
							"pref_score_flgS", false);
					fullscreenSetFlg=sharedPref.getBoolean("pref_screen_full", true);
					screenSetFlg=sharedPref.getBoolean("pref_screen_lock", true);
					colorSetFlg = sharedPref
							.getBoolean("pref_color_flg", false);
					backSetFlg = sharedPref
							.getBoolean("pref_back_flg", false);
				
					// Order matters: resetCountup needs the new intSetTimer, resetLayout applies
					// visibility changes, and resetFont runs last and sets both team colours to
					// the scheme default, so colours picked in the team dialogs are replaced
					// whenever settings are applied this way.
					resetCountup();
					resetScreen();
					resetLayout();
					resetFont();
					}
				}				
				}
			});

			// クリック可能なオブジェクトのクリックリスナーを設定 設定
			timer.setOnTouchListener(this);
			// onTouch returns false, so the views still detect long clicks after these touch
			// listeners run.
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
		
			// 長押しリンクの設定
			minite_up.setOnLongClickListener(this);
			// Only the eight adjust buttons repeat on a long press.
			minite_down.setOnLongClickListener(this);
			second_up.setOnLongClickListener(this);
			second_down.setOnLongClickListener(this);
			left_up.setOnLongClickListener(this);
			left_down.setOnLongClickListener(this);
			right_up.setOnLongClickListener(this);
			right_down.setOnLongClickListener(this);

			// resetBluetooth creates or tears down the helper to match the preference.
			resetBluetooth();
	}
	
	/**
	 * Loads five drawables per colour; resetColor uses variants 2 and 3 for the left buttons and 4
	 * and 5 for the right, and is called at the end to apply them.
	 */
	public void loadColor(){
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
	 * Chooses each side's button drawables and text colour from its key. The checks are
	 * case-sensitive, so "lightBlue" does not match "blue" and reaches its own branch, and an
	 * unknown key falls back to orange. The first drawable of a side goes on its down button, the
	 * second on its up button.
	 */
	public void resetColor(){
		if(strLColor.contains("white")==true){
			drawLColor1 = drawWhite2;
			drawLColor2 = drawWhite3;
			intLColor = intWhite;
		}else if(strLColor.contains("red")==true){
			drawLColor1 = drawRed2;
			drawLColor2 = drawRed3;
			intLColor = intRed;
		}else if(strLColor.contains("blue")==true){
			drawLColor1 = drawBlue2;
			drawLColor2 = drawBlue3;
			intLColor = intBlue;
		}else if(strLColor.contains("orange")==true){
			drawLColor1 = drawOrange2;
			drawLColor2 = drawOrange3;
			intLColor = intOrange;
		}else if(strLColor.contains("pink")==true){
			drawLColor1 = drawPink2;
			drawLColor2 = drawPink3;
			intLColor = intPink;
		}else if(strLColor.contains("yellow")==true){
			drawLColor1 = drawYellow2;
			drawLColor2 = drawYellow3;
			intLColor = intYellow;
		}else if(strLColor.contains("green")==true){
			drawLColor1 = drawGreen2;
			drawLColor2 = drawGreen3;
			intLColor = intGreen;
		}else if(strLColor.contains("lightBlue")==true){
			drawLColor1 = drawLightblue2;
			drawLColor2 = drawLightblue3;
			intLColor = intLightblue;
		}else{
			drawLColor1 = drawOrange2;
			drawLColor2 = drawOrange3;
			intLColor = intOrange;
		}

		if(strRColor.contains("white")==true){
			drawRColor1 = drawWhite4;
			drawRColor2 = drawWhite5;
			intRColor = intWhite;
		}else if(strRColor.contains("red")==true){
			drawRColor1 = drawRed4;
			drawRColor2 = drawRed5;
			intRColor = intRed;
		}else if(strRColor.contains("blue")==true){
			drawRColor1 = drawBlue4;
			drawRColor2 = drawBlue5;
			intRColor = intBlue;
		}else if(strRColor.contains("orange")==true){
			drawRColor1 = drawOrange4;
			drawRColor2 = drawOrange5;
			intRColor = intOrange;
		}else if(strRColor.contains("pink")==true){
			drawRColor1 = drawPink4;
			drawRColor2 = drawPink5;
			intRColor = intPink;
		}else if(strRColor.contains("yellow")==true){
			drawRColor1 = drawYellow4;
			drawRColor2 = drawYellow5;
			intRColor = intYellow;
		}else if(strRColor.contains("green")==true){
			drawRColor1 = drawGreen4;
			drawRColor2 = drawGreen5;
			intRColor = intGreen;
		}else if(strRColor.contains("lightBlue")==true){
			drawRColor1 = drawLightblue4;
			drawRColor2 = drawLightblue5;
			intRColor = intLightblue;
		}else{
			drawRColor1 = drawOrange4;
			drawRColor2 = drawOrange5;
			intRColor = intOrange;
		}

		// 左ボタン・右ボタンの背景
		sendAction(",lefco"+strLColor);
		// The Bluetooth side is told the key itself, e.g. ",lefcored" for a red left team.
		sendAction(",rigco"+strRColor);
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
		// The hundreds digit takes the team colour only while lit; otherwise it is drawn in the
		// unlit grey.
		if(lHundredFlg==true){
			sendAction(",lhund"+strLColor);
			left_hundred.setTextColor(intLColor);
		} else {
			sendAction(",lhundgray");
			left_hundred.setTextColor(intGray);
		}
		if(rHundredFlg==true){
			sendAction(",rhund"+strRColor);
			right_hundred.setTextColor(intRColor);
		} else {
			sendAction(",rhundgray");
			right_hundred.setTextColor(intGray);
		}
	}
	
	// 全てのタイトル名を画面サイズに合わせる
		public void resizeCenter() {
			// Names longer than 11 characters are fitted as two lines, shorter ones as one.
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
	
	// 1行用（中央のタイトル名が対象）
		public void resizeWH(TextView v) {
			// Searches for a text size that fits the view's width and height on a background
			// thread: from the current size it grows one pixel at a time until the text reaches
			// either limit, then shrinks until it fits both. An extra "1" is measured after the
			// text to leave room at the end, and each loop stops after 10000 steps regardless.
			final TextView v1 = v;
			new Thread(new Runnable() {
				public void run() {
					String str = v1.getText().toString()+"1";	// 1は末尾の切れ防止
					int intWidth = v1.getWidth();				// ビューの横幅
					int intHeight = v1.getHeight();				// 表示領域全体の縦幅
					float intSize = v1.getTextSize();	// テキストの縦幅＝大きさ

					Paint paint = new Paint();
					paint.setTextSize(intSize);
					paint.measureText(str);
					Paint.FontMetrics fm = paint.getFontMetrics();

					// 小⇒大へ
					boolean flg = true;
					int i = 0;
					while (flg) {
						if (++i > 10000) {
							flg = false;
						}
						float a2, b2;
						intSize = intSize + 1;
						paint.setTextSize(intSize);
						a2 = paint.measureText(str);
						fm = paint.getFontMetrics();
						b2 = (int) (Math.abs(fm.top) + fm.bottom);
						if (intWidth <= a2) {
							flg = false;
						}
						if (intHeight <= b2) {
							flg = false;
						}
					}

					// 大⇒小へ
					flg = true;
					i = 0;
					// Example: a title that fits up to 45 px, starting at 20 px, grows until 46 px
					// overflows, then this loop steps back to 45 px, the largest whole-pixel step
					// from the start that fits. Height is measured as |top| plus bottom, truncated
					// to an int.
					while (flg) {
						if (++i > 10000) {
							flg = false;
						}
						float a2, b2;
						intSize = intSize - 1;
						paint.setTextSize(intSize);
						a2 = paint.measureText(str);
						fm = paint.getFontMetrics();
						b2 = (int) (Math.abs(fm.top) + fm.bottom);
						if (intWidth >= a2) {
							if (intHeight >= b2) {
								flg = false;
							}
						}
					}
					// The size is applied on the main thread through hand, in pixels, the same
					// unit getTextSize returned and the search used.
					final float size=intSize;	// 最終値をメインに代入
					// テキストサイズの反映
					hand.post(new Runnable() {
						public void run() {
							v1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
						}
					});
				}
			}).start();
		}
	// ２行用（中央のタイトル名が対象）
		public void resizeWH2(TextView v) {
			// Fits the first 11 characters into half the view height, so two lines of that length
			// fit; callers use it only for names longer than 11 characters, which substring(0,11)
			// needs.
			final TextView v1 = v;
			new Thread(new Runnable() {
				public void run() {
					String str = v1.getText().toString().substring(0,11);
					int intWidth = v1.getWidth();
					int intHeight = v1.getHeight() / 2;
					float intSize = v1.getTextSize();

					Paint paint = new Paint();
					paint.setTextSize(intSize);
					paint.measureText(str);
					Paint.FontMetrics fm = paint.getFontMetrics();

					// 小⇒大へ
					boolean flg = true;
					int i = 0;
					while (flg) {
						if (++i > 10000) {
							flg = false;
						}
						float a2, b2;
						intSize = intSize + 1;
						paint.setTextSize(intSize);
						a2 = paint.measureText(str);
						fm = paint.getFontMetrics();
						b2 = (int) (Math.abs(fm.top) + fm.bottom);
						if (intWidth <= a2) {
							flg = false;
						}
						if (intHeight <= b2) {
							flg = false;
						}
					}

					// 大⇒小へ
					flg = true;
					i = 0;
					while (flg) {
						if (++i > 10000) {
							flg = false;
						}
						float a2,b2;
						intSize = intSize - 1;
						paint.setTextSize(intSize);
						a2 = paint.measureText(str);
						fm = paint.getFontMetrics();
						b2 = (int) (Math.abs(fm.top) + fm.bottom);
						if (intWidth >= a2) {
							if (intHeight >= b2) {
								flg = false;
							}
						}
					}

					final float size=intSize;
					hand.post(new Runnable() {
						public void run() {
							v1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							}
						});
					}
			}).start();
		}

	// タイマーサイズ調整
		public void resizeTimer() {
			// Fits the timer digits into timer2's area using the grey back text rather than the
			// changing live time. A nonzero size saved under size_digis_timer is used as the
			// starting point, so later searches start near the answer, and the found size is saved
			// back.
			new Thread(new Runnable() {
				public void run() {
					int intWidth = timer2.getWidth();
					int intHeight = timer2.getHeight();
					float intSize = timerBack.getTextSize();					
					String str = timerBack.getText().toString();

					// 表示長さの検出
					Paint paint = new Paint();
					paint.setTypeface(digitalMonoFont);

					boolean flg = true;
					int i = 0;
					float prefSize = Float.valueOf(sharedPref.getString("size_digis_timer", "0"));
					if(prefSize!=0){
						//テキストの縦幅＝大きさ
						intSize = prefSize;
					}
					float a, b;

					// 小⇒大へ
					while (flg) {
						if (++i > 10000) {
							flg = false;
						}
						intSize = intSize + 1;
						paint.setTextSize(intSize);
						a = paint.measureText(str);
						FontMetrics fm = paint.getFontMetrics();
						// Height here is |top| plus leading, unlike the title fit, which uses
						// bottom.
						b = (int) (Math.abs(fm.top) + fm.leading);
						if (intWidth <= a) {
							flg = false;
						}
						if (intHeight <= b) {
							flg = false;
						}
					}

					// 大⇒小へ
					flg = true;
					i = 0;
					while (flg) {
						if (++i > 10000) {
							flg = false;
						}
						intSize = intSize - 1;
						paint.setTextSize(intSize);
						a = paint.measureText(str);
						FontMetrics fm = paint.getFontMetrics();
						b = (int) (Math.abs(fm.top) + fm.leading);
						if (intWidth >= a) {
							if (intHeight >= b) {
								flg = false;
							}
						}
					}

					final float size=intSize;
					hand.post(new Runnable() {
						public void run() {
							timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							timerBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							
							// SharedPreferenceへの保存
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString("size_digis_timer", String.valueOf(size));
							editor.commit();
							
							}
						});
					}
			}).start();
		}

		// スコア部のサイズ設定（3桁表示用）
		public void resizeScore() {
			// Fits the hundreds digit and the two-digit score side by side: the width tested is
			// the sum of both measured parts, each in its own face, and the same size is applied
			// to both sides. The result is saved under size_digis_score and reused as the next
			// start.
			new Thread(new Runnable() {
				public void run() {
					int intWidth = left_linear2.getWidth();
					int intHeight = left_linear2.getHeight();
					// The area measured depends on the layout: left_linear2 normally, left_linear3
					// when the timer section is shown, and the bluetooth variants of these two in
					// display mode.
					if(centerSetFlg==true){
						intWidth=left_linear3.getWidth();
						intHeight=left_linear3.getHeight();
					}
					if(displayModeFlg==true){
					if(centerSetFlg==true){
						intWidth=left_linear3_bluetooth.getWidth();
						intHeight=left_linear3_bluetooth.getHeight();
					}else{
						intWidth=left_linear2_bluetooth.getWidth();
						intHeight=left_linear2_bluetooth.getHeight();
						}
					}
					float intSize = left_scoreBack.getTextSize();
					String str1 = left_scoreBack.getText().toString();
					String str2 = left_hundred.getText().toString();

					// 表示長さの検出
					Paint paint1 = new Paint();
					Paint paint2 = new Paint();
					paint1.setTypeface(digitalMonoFont);
					paint2.setTypeface(digitalFont);

					boolean flg = true;
					int i = 0;
					float a, b;
					float prefSize = Float.valueOf(sharedPref.getString("size_digis_score", "0"));
					if(prefSize!=0){
						//テキストの縦幅＝大きさ
						intSize=prefSize;
					}
					
					// 小⇒大へ
					while (flg) {
						if (++i > 10000) {
							flg = false;
						}
						intSize = intSize + 1;
						paint1.setTextSize(intSize);
						paint2.setTextSize(intSize);
						float a1 = paint1.measureText(str1);
						float a2 = paint2.measureText(str2);
						a=a1+a2;
						FontMetrics fm = paint1.getFontMetrics();
						b = (int) (Math.abs(fm.top) + fm.leading);
						if (intWidth <= a) {
							flg = false;
						}
						if (intHeight <= b) {
							flg = false;
						}
					}

					// 大⇒小へ
					flg = true;
					i = 0;
					while (flg) {
						if (++i > 10000) {
							flg = false;
						}
						intSize = intSize - 1;
						paint1.setTextSize(intSize);
						paint2.setTextSize(intSize);
						float a1 = paint1.measureText(str1);
						float a2 = paint2.measureText(str2);
						a=a1+a2;
						FontMetrics fm = paint1.getFontMetrics();
						b = (int) (Math.abs(fm.top) + fm.leading);
						if (intWidth >= a) {
							if (intHeight >= b) {
								flg = false;
							}
						}
					}
					final float size=intSize;
					
					hand.post(new Runnable() {
						public void run() {
							left_hundred.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							right_hundred.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							left_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							left_scoreBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							right_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							right_scoreBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							
							// SharedPreferenceへの保存
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString("size_digis_score", String.valueOf(size));
							editor.commit();
							}
						});
					}
			}).start();
		}
		
	// スコア部のサイズ設定（2桁表示用）
		public void resizeScore2() {
			// Two-digit version of resizeScore: only the score back text is fitted, and the size
			// is neither read from nor saved to preferences.
			new Thread(new Runnable() {
				public void run() {
					int intWidth = left_linear2.getWidth();
					int intHeight = left_linear2.getHeight();
					if(centerSetFlg==true){
						intWidth=left_linear3.getWidth();
						intHeight=left_linear3.getHeight();
					}
					if(displayModeFlg==true){
					if(centerSetFlg==true){
						intWidth=left_linear3_bluetooth.getWidth();
						intHeight=left_linear3_bluetooth.getHeight();
					}else{
						intWidth=left_linear2_bluetooth.getWidth();
						intHeight=left_linear2_bluetooth.getHeight();
						}
					}
					float intSize = left_scoreBack.getTextSize();
					String str = left_scoreBack.getText().toString();

					// 表示長さの検出
					Paint paint = new Paint();
					paint.setTextSize(intSize);
					paint.setTypeface(digitalMonoFont);
					float a = paint.measureText(str);

					FontMetrics fm = paint.getFontMetrics();

					boolean flg = true;
					int i = 0;
					float b;

					// 小⇒大へ
					while (flg) {
						if (++i > 10000) {
							flg = false;
						}
						intSize = intSize + 1;
						paint.setTextSize(intSize);
						a = paint.measureText(left_scoreBack.getText().toString());
						fm = paint.getFontMetrics();
						b = (int) (Math.abs(fm.top) + fm.leading);
						if (intWidth <= a) {
							flg = false;
						}
						if (intHeight <= b) {
							flg = false;
						}
					}

					// 大⇒小へ
					flg = true;
					i = 0;
					while (flg) {
						if (++i > 10000) {
							flg = false;
						}
						intSize = intSize - 1;
						paint.setTextSize(intSize);
						a = paint.measureText(left_scoreBack.getText().toString());
						fm = paint.getFontMetrics();
						b = (int) (Math.abs(fm.top) + fm.leading);
						if (intWidth >= a) {
							if (intHeight >= b) {
								flg = false;
							}
						}
					}

					final float size=intSize;
					hand.post(new Runnable() {
						public void run() {
							left_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							left_scoreBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							right_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							right_scoreBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
						}
					});
				}
			}).start();
		}
	
		/**
		 * Offers the next period and, as the neutral button, the interval; both are disabled while
		 * the timer runs, and the interval also while the timer section is hidden. getButton is
		 * called after show because the dialog's buttons exist only once it is shown.
		 */
		public void clickPeriod() {
			AlertDialog periodDialog = 
					new AlertDialog.Builder(this)
				// タイトルを設定
				.setTitle(strPeriodNext)
				// メッセージを設定
				.setMessage(strPeriodFollow+"\n"+strPeriodReset1)
				// OK (Positive) ボタンの設定
				.setPositiveButton(strPeriodNext,
				// クリックした時の設定
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						buttonSound();
						nextPeriod(0);
					}
				})
				.setNeutralButton(strIntervalStart,
						new DialogInterface.OnClickListener() {
						// resetInterval sets intervalStartFlg to true, so the interval starts
						// right away.
						public void onClick(DialogInterface dialog,int which) {
							buttonSound();
							resetInterval();
							if(intervalStartFlg==true){
							changeTimerFlg(true);
							cdd.start();
							}
						}
					})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					buttonSound();
					}
				})
				// ダイアログを作成して表示
				.show();
		    
			Button positiveButton = periodDialog.getButton(Dialog.BUTTON_POSITIVE);
			Button neutralButton = periodDialog.getButton(Dialog.BUTTON_NEUTRAL);
			if(startTimerFlg==true){
				positiveButton.setEnabled(false);
				neutralButton.setEnabled(false);
			}
			if(centerSetFlg==false){
				neutralButton.setEnabled(false);
			}
		}
		
		/**
		 * bluetooth is 1 for commands from the Bluetooth helper, which are refused with
		 * ",blockstarted" while the timer runs; local calls pass 0 and proceed. A new period
		 * reloads the game time through resetTimer.
		 */
		public void nextPeriod(int bluetooth){
			if(bluetooth==1&&startTimerFlg==true){
				sendAction(",blockstarted");
			}else{
				periodPlus();
				resetTimer(0);
			}
		}
		
		public void resetPeriod(){
			intPeriod = 1;
			initPeriod();
		}
		
		public void periodPlus(){
			intPeriod = intPeriod + 1;
			initPeriod();
		}
		/**
		 * The period does not go below 1.
		 */
		public void periodMinus(){
			if(intPeriod>1){
			intPeriod = intPeriod - 1;
			initPeriod();
			}
		}
		/**
		 * Builds the ordinal from exact values: 1st, 2nd and 3rd, and "th" for every other number,
		 * e.g. 4th. The title is resized only after setup, once the views have their size.
		 */
		public void initPeriod(){
			String strPeriodString;		// ピリオドの序数
			if(intPeriod==1){
				strPeriodString = "st";
			}else if(intPeriod==2){
				strPeriodString = "nd";
			}else if(intPeriod==3){
				strPeriodString = "rd";
			}else{
				strPeriodString = "th";
			}
			center_period.setText(intPeriod + strPeriodString);
			sendAction(",perio"+center_period.getText());
			if(onWindowFlg==true){
			resizeWH(center_period);
			}
			
		}
			
	// タッチリスナーの設定
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN does one step right away; ACTION_UP or ACTION_CANCEL clears the matching
		// repeat flag, which ends the loop started by onLongClick. Returning false leaves the
		// event to the view, so long clicks are still detected.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:	// 押した時の処理
			if(onWindowFlg==false){
				startWindowFocus();
			}
			if (v == timer) {
				buttonSound();
				clickTimer();
			} else if (v == menu_button||v==display_text) {
				buttonSound();
				if(popupMenu.isShowing()==false){
					popupMenu.show();
				}
			} else if (v == minite_up) {
				buttonSound();
				mPlus(0);
			} else if (v == minite_down) {
				buttonSound();
				mMinus(0);
			} else if (v == second_up) {
				buttonSound();
				sPlus(0);
			} else if (v == second_down) {
				buttonSound();
				sMinus(0);
			} else if (v == left_up) {
				buttonSound();
				lScorePlus();
			} else if (v == left_down) {
				buttonSound();
				lScoreMinus();
			} else if (v == right_up) {
				buttonSound();
				rScorePlus();
			} else if (v == right_down) {
				buttonSound();
				rScoreMinus();
			} else if (v == center_period) {
				buttonSound();
				clickPeriod();
			} else if (v == center_left_team) {
				buttonSound();
				clickLTeam();
			} else if (v == center_right_team) {
				buttonSound();
				clickRTeam();
			}								
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:	// 離した時の処理
			if (v == left_up) {
				cntLeftUpFlg = false;
			} else if (v == left_down) {
				cntLeftDownFlg = false;
			} else if (v == right_up) {
				cntRightUpFlg = false;
			} else if (v == right_down) {
				cntRightDownFlg = false;
			} else if (v == minite_up) {
				cntMiniteUpFlg = false;
			} else if (v == minite_down) {
				cntMiniteDownFlg = false;
			} else if (v == second_up) {
				cntSecondUpFlg = false;
			} else if (v == second_down) {
				cntSecondDownFlg = false;
			}
			break;
		}
		return false;
	}
	
	// タイマーの操作（スタート or リセット）
		public void clickTimer() {
			// Acts only while the timer section is shown. A running timer is paused by cancelling
			// it and building a new one from intStopTimer, because a CountDownTimer started again
			// runs its full original duration; a stopped timer at zero advances the period instead
			// of starting.
			if(centerSetFlg==true){
				if (startTimerFlg==true) {
					cdd.cancel();
					cdd = new CountDownDigitimer(intStopTimer, 10);
					changeTimerFlg(false);
				}else if(intStopTimer==0){
					nextPeriod(0);
				}else{
					changeTimerFlg(true);
					cdd.start();
				}
			}
		}

	// ブザーのON
	public void buzzerActionDown(){
		// On API 18 the MediaPlayer plays; elsewhere the first call plays the buzzer sound on a
		// loop (-1) at rate 1.01 and keeps the stream id, and later calls resume that stream.
		if(soundSetFlg==true){
			// api18ではMediaPlayerで再生
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if(!mp.isPlaying()){
					mp.start();
				}
			}else if(initBuzzerFlg==true){
				// soundpool サウンド再生
				soundPool.resume(intStreamId);
			}else{
				initBuzzerFlg=true;
				intStreamId = soundPool.play(sound[1], 1.0f, 1.0f, 1, -1, 1.01f);
			}
		}
	}
	
	// ブザーのOFF
	public void buzzerActionUp(){
		// Pauses whichever player buzzerActionDown used; on API 18 this happens even with sound
		// off.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if(mp.isPlaying()){
				mp.pause();
			}
		}else if(soundSetFlg==true){
			// soundpool サウンド停止
			soundPool.pause(intStreamId);
		}
	}
	
	
	// 全てのリセット
		public void resetAll(int bluetooth) {
			// A Bluetooth reset while the timer runs is refused; otherwise time, scores and period
			// all go back to their start values.
			if(bluetooth==1&&startTimerFlg==true){
				sendAction(",blockstarted");
			}else{
				resetTimer(0);
				resetScore();
				resetPeriod();
			}
		}

		// 長押し時のリスナー設定
		@Override
		public boolean onLongClick(View lv) {
			// Sets the flag before starting the thread, since the loop ends at once if it reads
			// false. Returns false, so the long click is not reported as consumed.
			if (lv == left_up) {
				cntLeftUpFlg = true;
				cntThread = new Thread(cntLScorePlus);
				cntThread.start();
			} else if (lv == left_down) {
				cntLeftDownFlg = true;
				cntThread = new Thread(cntLScoreMinus);
				cntThread.start();
			} else if (lv == right_up) {
				cntRightUpFlg = true;
				cntThread = new Thread(cntRScorePlus);
				cntThread.start();
			} else if (lv == right_down) {
				cntRightDownFlg = true;
				cntThread = new Thread(cntRScoreMinus);
				cntThread.start();
			} else if (lv == minite_up) {
				cntMiniteUpFlg = true;
				cntThread = new Thread(cntMPlus);
				cntThread.start();
			} else if (lv == minite_down) {
				cntMiniteDownFlg = true;
				cntThread = new Thread(cntMMinus);
				cntThread.start();
			} else if (lv == second_up) {
				cntSecondUpFlg = true;
				cntThread = new Thread(cntSPlus);
				cntThread.start();
			} else if (lv == second_down) {
				cntSecondDownFlg = true;
				cntThread = new Thread(cntSMinus);
				cntThread.start();
			}
			return false;
		}

		/**
		 * Coming back to the foreground removes the timer notification, stops tick updates to it,
		 * and reacquires the wake lock if the setting is on.
		 */
		@Override
		public void onRestart(){
			super.onRestart();
			nm.cancel(0);
			notificationFlg=false;
			resetScreen();
	}
	
		/**
		 * Unless the activity is finishing on purpose, a running timer posts its current time as a
		 * notification and sets notificationFlg so each tick keeps it current; the wake lock is
		 * released whether or not the timer runs.
		 */
		@Override
		public void onStop() {
			super.onStop();
			if(destroyFlg==false){
				if (startTimerFlg == true) {
					notifyTimer(strTimer);
					notificationFlg = true;
					}
				if (wl.isHeld()) {
					wl.release();
				}
			}
		}
	
	// アプリの終了
		@Override
		public void onDestroy() {
			// Cleans up the players, the Bluetooth helper, the ad and the countdown, and removes
			// the notification by the same id 0 it was posted under.
			super.onDestroy();
			// resetActivity sets soundpoolFlg, leaving the static pool alive.
			if (soundpoolFlg==false) {
				soundPool.release();
			}
			mp.release();
			mpLong.release();
			new WebView(this).clearCache(true);
			if (bluetoothOnFlg == true) {
				db.onDestroy();
			}
			// 広告の削除
			if (adGoogle != null) {
				adGoogle.destroy();
			}
			if (startTimerFlg == true) {
				cdd.cancel();
			}
			nm.cancel(0);
			if (wl.isHeld()) {
				wl.release();
			}
		}

	
	// SharedPreferenceから画面の再設置
	public void resetActivity(){
		// Reads the mode preference, default "mode2", marks the finish as deliberate and hands the
		// mode to SwitchActivity.
		strSetMode = sharedPref.getString("pref_mode", "mode2");
		soundpoolFlg = true;
		destroyFlg = true;
		finish();
		
		// アクティビティの呼び出し
		SwitchActivity sa = new SwitchActivity(this);
		sa.resetActivity(strSetMode);
		
	}
	
	// タイマーの動作フラグ
		public void changeTimerFlg(boolean flg){
			// In normal mode the time buttons are hidden while running; in display mode they stay
			// hidden as resetLayout left them.
			startTimerFlg=flg;
			if(displayModeFlg==false){
				if(flg==true){
					minite_up.setVisibility(View.INVISIBLE);
					minite_down.setVisibility(View.INVISIBLE);
					second_up.setVisibility(View.INVISIBLE);
					second_down.setVisibility(View.INVISIBLE);
				}else{
					minite_up.setVisibility(View.VISIBLE);
					minite_down.setVisibility(View.VISIBLE);
					second_up.setVisibility(View.VISIBLE);
					second_down.setVisibility(View.VISIBLE);
				}
			}
		}
		
	// スコアの入れ替え（left⇔right / 背景色・チーム名）
		public void changeScore() {
			// Swaps everything per side: scores with their hundreds flags, names and colour keys,
			// sending the new names to Bluetooth, then redraws scores and colours and refits the
			// names once setup has run.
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
			sendAction(",lefna"+center_left_team.getText());
			sendAction(",rigna"+center_right_team.getText());
			
			strChange = strLColor;
			strLColor = strRColor;
			strRColor = strChange;
			resetColor();
			if(onWindowFlg==true){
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
		
	// Screenの設定
		public void resetScreen() {
			// Keeps the wake lock in step with screenSetFlg; the isHeld checks avoid acquiring
			// twice or releasing a lock that is not held.
			if(screenSetFlg==true){
				if(wl.isHeld()==false){
					wl.acquire();
				}
			}else{
				if(wl.isHeld()==true){
					wl.release();
				}
			}
		}

		// ボタンのサウンド
		public static void buttonSound() {
			// Static so dialogs and listeners can call it; plays the click once at priority 0 on a
			// new thread, and only when sound is on.
			new Thread(new Runnable() {
				public void run() {
					if(soundSetFlg==true){
					soundPool.play(sound[2], 1.0f, 1.0f, 0, 0, 1.01f);
					}
				}
			}).start();
		}

		// ［ピー］サウンド
		public void longBuzzerSound() {
			// Starts the end buzzer only if it is not already playing.
			if (soundSetFlg == true) {
				if (mpLong.isPlaying() == false) {
					mpLong.start();
				}
			}
		}
		
		/**
		 * The interval flag is set before initTimer because the count-up display subtracts from
		 * intSetInterval while the flag is true.
		 */
		public void resetInterval(){
			changeIntervalFlg(true);
			intStopTimer = intSetInterval;
			initTimer();
			cdd = new CountDownDigitimer(intStopTimer, 10);
		}
		
	// タイマーのリセット
		public void resetTimer(int bluetooth) {
			// Loads the game time and turns the timer red; without the timer section nothing
			// changes.
			if(bluetooth==1&&startTimerFlg==true){
				sendAction(",blockstarted");
			}else{
			if(centerSetFlg==true){
				changeIntervalFlg(false);
				intStopTimer = intSetTimer;
				initTimer();
				cdd = new CountDownDigitimer(intStopTimer, 10);
			}
			}
		}
		
		/**
		 * Bluetooth form of the interval start: refused while running, and acting only with the
		 * timer section shown.
		 */
		public void startInterval(int bluetooth) {
			if(bluetooth==1&&startTimerFlg==true){
				sendAction(",blockstarted");
			}else{
			if(centerSetFlg==true){
				resetInterval();
				if(intervalStartFlg==true){
				changeTimerFlg(true);
				cdd.start();
				}
			}
			}
		}
	
		/**
		 * With dismissTimerFlg a running timer is first paused through clickTimer, then the game
		 * time is reloaded.
		 */
		public void resetCountup(){
			if(dismissTimerFlg==true){
				if(startTimerFlg==true){
					clickTimer();
					}
				resetTimer(0);
			}else{
				initTimer();
			}
		}
		
	// タイマーの書式化
		public void initTimer() {
			// Count-down shows the remaining time; count-up shows the loaded duration minus the
			// remaining time. Under one minute the format is seconds, a dot and tenths; otherwise
			// minutes, a colon and two-digit seconds.
			int time;
			if(strSetCountup.contains("up")==true){
				if(intervalStartFlg==true){
				time = intSetInterval - intStopTimer;
				}else{
				time = intSetTimer - intStopTimer;
				}
			}else{
				time = intStopTimer;
			}
			// Examples: 45300 ms gives 45 and 3, shown as "45.3 "; 125000 ms gives 2 and 5, shown
			// as " 2:05". In count-up with 600000 set and 599000 remaining the value is 1000,
			// shown as " 1.0 ".
			if (time < 60 * 1000) {
				intTimerMin = time / 1000 % 60;
				intTimerSec = time / 100 % 10;
				strTimer = String.format("%1$2d", intTimerMin) + "."
						+ String.format("%1$-2d", intTimerSec);
			} else {
				intTimerMin = time / 1000 / 60;
				intTimerSec = time / 1000 % 60;
				strTimer = String.format("%1$2d", intTimerMin) + ":"
						+ String.format("%1$02d", intTimerSec);
			}
			sendAction(",timer"+strTimer);
			timer.setText(strTimer);
		}

	// 分のプラス
	public void mPlus(int bluetooth) {
		// Acts only while stopped and with the timer section shown. In count-down a minute is
		// added and the time wraps below 100 minutes: 99:30 plus one minute is 6030000 ms, above
		// 5999999, so 6000000 is subtracted, leaving 0:30. In count-up the shown elapsed time
		// grows by taking a minute from the remaining time, floored at 0.
		if(bluetooth==1&&startTimerFlg==true){
			sendAction(",blockstarted");
		}else{
		if(centerSetFlg==true){	
			if (startTimerFlg != true) {
				if(strSetCountup.contains("up")==true){
					intStopTimer = intStopTimer - 60 * 1000;
					if (intStopTimer < 0) {
						intStopTimer = 0;
					}
				}else{
					intStopTimer = intStopTimer + 60 * 1000;
					if (intStopTimer > 100 * 60 * 1000 - 1) {
						intStopTimer = intStopTimer - 100 * 60 * 1000;
					}
				}
				initTimer();
				cdd = new CountDownDigitimer(intStopTimer, 10);
			}
		}
		}
	}

	// 分のマイナス
	public void mMinus(int bluetooth) {
		// In count-down a minute is taken off and a negative result wraps by adding 100 minutes:
		// 0:30 becomes -30000, then 5970000, which is 99:30. In count-up the remaining time grows,
		// capped at the full loaded duration so the elapsed time does not go below zero.
		if(bluetooth==1&&startTimerFlg==true){
			sendAction(",blockstarted");
		}else{
		if(centerSetFlg==true){	
			if (startTimerFlg != true) {
				if(strSetCountup.contains("up")==true){
					int time;
					if(intervalStartFlg==true){
						time=intSetInterval;
					}else{
						time=intSetTimer;
					}
					intStopTimer = intStopTimer + 60 * 1000;
					if (intStopTimer > time) {
						intStopTimer = time;
					}
				}else{
					intStopTimer = intStopTimer - 60 * 1000;
					if (intStopTimer < 0) {
						intStopTimer = intStopTimer + 100 * 60 * 1000;
					}
				}
				initTimer();
				cdd = new CountDownDigitimer(intStopTimer, 10);
			}
		}
		}
	}

	// 秒のプラス
	public void sPlus(int bluetooth) {
		// Same as mPlus in one-second steps: 99:59 plus a second is 6000000 ms, above 5999999, so
		// it wraps to 0:00.
		if(bluetooth==1&&startTimerFlg==true){
			sendAction(",blockstarted");
		}else{
		if(centerSetFlg==true){	
			if (startTimerFlg != true) {
				if(strSetCountup.contains("up")==true){
					intStopTimer = intStopTimer - 1 * 1000;
					if (intStopTimer < 0) {
						intStopTimer = 0;
					}
				}else{
					intStopTimer = intStopTimer + 1 * 1000;
					if (intStopTimer > 100 * 60 * 1000 - 1) {
						intStopTimer = intStopTimer - 100 * 60 * 1000;
					}
				}
				initTimer();
				cdd = new CountDownDigitimer(intStopTimer, 10);
			}
		}
		}
	}

	// 秒のマイナス
	public void sMinus(int bluetooth) {
		// Same as mMinus in one-second steps.
		if(bluetooth==1&&startTimerFlg==true){
			sendAction(",blockstarted");
		}else{
		if(centerSetFlg==true){	
			if (startTimerFlg != true) {
				if(strSetCountup.contains("up")==true){
					int time;
					if(intervalStartFlg==true){
						time=intSetInterval;
					}else{
						time=intSetTimer;
					}
					intStopTimer = intStopTimer + 1 * 1000;
					if (intStopTimer > time) {
						intStopTimer = time;
					}
				}else{
					intStopTimer = intStopTimer - 1 * 1000;
					if (intStopTimer < 0) {
						intStopTimer = intStopTimer + 100 * 60 * 1000;
					}
				}
				initTimer();
				cdd = new CountDownDigitimer(intStopTimer, 10);
			}
		}
		}
		}

	// スコア表示数の修正
	public void resetScore() {
		// Also clears both hundreds flags so both scores read 0.
		intLScore = 0;
		intRScore = 0;
		lHundredFlg=false;
		rHundredFlg=false;
		initScore();
	}

	// スコアの表示方法（左・右）
	public void initScore() {
		// 左スコア
		if (intLScore > 99) {
			// initScore wraps after each change: above 99 the value goes to 0 and the hundreds
			// flag flips, below 0 it goes to 99 and the flag flips. The shown score so runs round
			// 0 to 199: 99+1 shows 100, 100-1 shows 99, 0-1 shows 199 and 199+1 shows 0.
			intLScore = 0;
			if(lHundredFlg==true){
				lHundredFlg=false;
			} else {
				lHundredFlg=true;
			}
		} else if (intLScore < 0) {
			intLScore = 99;
			if(lHundredFlg==true){
				lHundredFlg=false;
			} else {
				lHundredFlg=true;
			}
		}
		// With the hundreds digit lit the score is zero-padded ("05", so 105 reads as 1 and 05);
		// otherwise it is space-padded (" 5").
		if(lHundredFlg==true){
			strLScore = String.format("%1$02d", intLScore);
			sendAction(",lhund"+strLColor);
			left_hundred.setTextColor(intLColor);
		} else {
			strLScore = String.format("%1$2d", intLScore);
			sendAction(",lhundgray");
			left_hundred.setTextColor(intGray);
		}
		
		sendAction(",lefsc"+strLScore);
		left_score.setText(strLScore);
		// 右スコア
		if (intRScore > 99) {
			intRScore = 0;
			if(rHundredFlg==true){
				rHundredFlg=false;
			} else {
				rHundredFlg=true;
			}
		} else if (intRScore < 0) {
			intRScore = 99;
			if(rHundredFlg==true){
				rHundredFlg=false;
			} else {
				rHundredFlg=true;
			}
		}
		if(rHundredFlg==true){
			strRScore = String.format("%1$02d", intRScore);
			sendAction(",rhund"+strRColor);
			right_hundred.setTextColor(intRColor);
		} else {
			strRScore = String.format("%1$2d", intRScore);
			sendAction(",rhundgray");
			right_hundred.setTextColor(intGray);
		}
		
		sendAction(",rigsc"+strRScore);
		right_score.setText(strRScore);
	}

	// 左スコアのプラス
	public void lScorePlus() {
		// Each step only changes the raw value; initScore does the wrapping and the redraw.
		intLScore = intLScore + 1;
		initScore();
	}

	// 左スコアのマイナス
	public void lScoreMinus() {
		intLScore = intLScore - 1;
		initScore();
	}

	// 右スコアのプラス
	public void rScorePlus() {
		intRScore = intRScore + 1;
		initScore();
	}

	// 右スコアのマイナス
	public void rScoreMinus() {
		intRScore = intRScore - 1;
		initScore();
	}
	
	//Bluetooth用init
	public void resetBluetooth(){
		// Creates the helper when the preference is on and none is active, and tears it down when
		// the preference is off but one is active.
		if (bluetoothFlg == true && bluetoothOnFlg == false) {
			db = new DigitimerSBluetooth(this);
		}
		if (bluetoothFlg == false && bluetoothOnFlg == true) {
			db.onDestroy2();
		}
	}
	
	// Bluetoothクラスへの送信
	public void sendAction(String strId){
		// Display changes call this; without an active Bluetooth link it does nothing.
		if(bluetoothOnFlg==true){
			db.sendAction(strId);
		}
	}
	
	// インターバル表示の設定
		public void changeIntervalFlg(boolean flg) {
			// The timer colour change is also sent as ",timcowhite" or ",timcored".
			intervalStartFlg=flg;
			if(flg==true){
				timer.setTextColor(intWhite);
				sendAction(",timcowhite");
			}else{
				timer.setTextColor(intRed);
				sendAction(",timcored");
			}
		}
	
	// レイアウトのリセットとリサイズ
		public void resetLayout() {
			// Each setting is compared with the copy applied last time, and only changed ones are
			// acted on. A change in the timer section schedules dm1, which resizes scores and
			// timer; any other change schedules only dm2 for the scores.
			boolean flg1=false;
			boolean flg2=false;

			// メインと拡張の比較
			if (displayModeFlg != displayModeFlg2) {
				flg2=true;
				displayModeFlg2 = displayModeFlg;
				if (displayModeFlg == true) {
					display_text.setVisibility(View.VISIBLE);
					left_button.setVisibility(View.INVISIBLE);
					right_button.setVisibility(View.INVISIBLE);
					menu_button.setVisibility(View.INVISIBLE);
					minite_up.setVisibility(View.INVISIBLE);
					minite_down.setVisibility(View.INVISIBLE);
					second_up.setVisibility(View.INVISIBLE);
					second_down.setVisibility(View.INVISIBLE);
				} else {
					display_text.setVisibility(View.INVISIBLE);
					left_button.setVisibility(View.VISIBLE);
					right_button.setVisibility(View.VISIBLE);
					menu_button.setVisibility(View.VISIBLE);
					minite_up.setVisibility(View.VISIBLE);
					minite_down.setVisibility(View.VISIBLE);
					second_up.setVisibility(View.VISIBLE);
					second_down.setVisibility(View.VISIBLE);
				}
			}
			
			// センターの設定
			if (centerSetFlg != centerSetFlg2) {
				flg1=true;
				centerSetFlg2=centerSetFlg;
				if(centerSetFlg==true){
					sendAction(",setcevisicen");
					center_relative.setVisibility(View.VISIBLE);
					resetTimer(0);
				}else{
					sendAction(",setceinvicen");
					// Hiding the timer section pauses a running timer, keeping its remaining time
					// in a new countdown.
					if(startTimerFlg==true){
						cdd.cancel();
						cdd = new CountDownDigitimer(intStopTimer, 10);
						changeTimerFlg(false);
					}
					center_relative.setVisibility(View.GONE);
				}
			}
			
			// スコアの設定
			if (scoreTwoSetFlg != scoreTwoSetFlg2) {
				flg2=true;
				scoreTwoSetFlg2 = scoreTwoSetFlg;
				if (scoreTwoSetFlg == true) {
					sendAction(",setscsctwo");
					left_hundred.setVisibility(View.GONE);
					right_hundred.setVisibility(View.GONE);
					// Switching to two-digit scores clears the hundreds flags, so a score of 100
					// or more drops its hundreds.
					lHundredFlg=false;
					rHundredFlg=false;
				} else {
					sendAction(",setscscthr");
					left_hundred.setVisibility(View.VISIBLE);
					right_hundred.setVisibility(View.VISIBLE);
				}
			}
			// スクリーンの設定
			if (fullscreenSetFlg != fullscreenSetFlg2) {
				flg2=true;
				fullscreenSetFlg2=fullscreenSetFlg;
				if (fullscreenSetFlg == true) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}else{
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
			
			if(flg1==true){
				dm1.start();
			}else if(flg2==true){
				dm2.start();
			}
		}
		
	//　タイトルの変更ダイアログ
		public void clickLTeam() {
			// items holds the internal choices in the same order as the translated names shown, so
			// the tapped index picks the action.
			final String[] items = { "name", "color" };
			String[] names ={strTeamName,strTeamColor};
			AlertDialog lTeamDialog = 
					new AlertDialog.Builder(digi)
			// タイトルを設定
			.setTitle(strTeamEdit+" ("+center_left_team.getText().toString()+")")
			// アイテムを設定
			.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// リストのitemsがクリックされた時の処理
					buttonSound();
					if (items[which] == "name") {
						changeLName();
					} else if (items[which] == "color") {
						changeLColor();
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					buttonSound();
					}
				})
			// ダイアログを作成して表示
			.show();
		}

		public void clickRTeam() {
			final String[] items = { "name", "color" };
			String[] names ={strTeamName,strTeamColor};
			AlertDialog rTeamDialog = 
					new AlertDialog.Builder(digi)
			// タイトルを設定
			.setTitle(strTeamEdit+" ("+center_right_team.getText().toString()+")")
			// アイテムを設定
			.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// リストのitemsがクリックされた時の処理
					buttonSound();
					if (items[which] == "name") {
						changeRName();
					} else if (items[which] == "color") {
						changeRColor();
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					buttonSound();
					}
				})
			// ダイアログを作成して表示
			.show();
		}
		
		/**
		 * sItems are the labels shown and vItems the keys stored in strLColor; the keys must match
		 * what resetColor tests, including the capital B in "lightBlue".
		 */
		public void changeLColor() {
			final String[] sItems = {"White","Red","Blue","Orange","Pink","Yellow","Green","Lightblue"};
			final String[] vItems = {"white","red","blue","orange","pink","yellow","green","lightBlue"};
			AlertDialog colorDialog = 
					new AlertDialog.Builder(digi)
			// タイトルを設定
			.setTitle(strTeamColor)
			// アイテムを設定
			.setItems(sItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// リストのitemsがクリックされた時の処理
					buttonSound();
					strLColor=vItems[which];
					resetColor();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					buttonSound();
					}
				})
			// ダイアログを作成して表示
			.show();
		}
		
		public void changeRColor() {
			final String[] sItems = {"White","Red","Blue","Orange","Pink","Yellow","Green","Lightblue"};
			final String[] vItems = {"white","red","blue","orange","pink","yellow","green","lightBlue"};
			AlertDialog colorDialog = 
					new AlertDialog.Builder(digi)
			// タイトルを設定
			.setTitle(strTeamColor)
			// アイテムを設定
			.setItems(sItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// リストのitemsがクリックされた時の処理
					buttonSound();
					strRColor=vItems[which];
					resetColor();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					buttonSound();
					}
				})
			// ダイアログを作成して表示
			.show();
		}
		
		/**
		 * While the left name is exactly "HOME" the field starts empty; an empty entry restores
		 * "HOME". OK and Enter run the same update and send the new name with ",lefna".
		 */
		public void changeLName() {
			final EditText editText = new EditText(digi);
			if(center_left_team.getText().toString().contains("HOME")==true
					&&center_left_team.getText().length()==4){
			}else{
				editText.setText(center_left_team.getText().toString());
			}
			editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
			final AlertDialog alertDialog = 
					new AlertDialog.Builder(digi)
					.setTitle(strTeamName)
					.setView(editText)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
							sendAction(",lefna"+center_left_team.getText());
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}}).create();
			// On focus the cursor moves to the end of the text and the keyboard is kept visible.
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus==true){
						editText.setSelection(editText.getText().length());
						alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			// Enter on key down confirms, closes the dialog and returns true so the key goes no
			// further; other keys return false and type normally.
			editText.setOnKeyListener(new View.OnKeyListener() {
				// Enterキー押下時の処理
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// EnterキーのDown時にチーム名を確定
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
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
					sendAction(",lefna"+center_left_team.getText());
					alertDialog.dismiss();
					return true;
					}
					return false;
				}
			});
			alertDialog.show();
		}
		
		/**
		 * Right-side copy of changeLName with "GUEST" as the default name and ",rigna" as the
		 * Bluetooth code.
		 */
		public void changeRName() {
			final EditText editText = new EditText(digi);
			if(center_right_team.getText().toString().contains("GUEST")==true
					&&center_right_team.getText().length()==5){
			}else{
				editText.setText(center_right_team.getText().toString());
			}
			editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
			final AlertDialog alertDialog = 
					new AlertDialog.Builder(digi)
					.setTitle(strTeamName)
					.setView(editText)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
							sendAction(",rigna"+center_right_team.getText());
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						buttonSound();
					}
					}).create();
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus==true){
						editText.setSelection(editText.getText().length());
						alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			editText.setOnKeyListener(new View.OnKeyListener() {
				// Enterキー押下時の処理
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// EnterキーのDown時にチーム名を確定
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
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
					sendAction(",rigna"+center_right_team.getText());
					alertDialog.dismiss();
					return true;
					}
					return false;
				}
			});
			alertDialog.show();
		}

	/**
	 * Back is handled on key up: it asks before finishing and consumes the key. MENU on key down
	 * opens the popup menu and still passes the event on. Any key down also retries setup while it
	 * is pending.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            	buttonSound();
            	finishDialog();
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
        	if(onWindowFlg==false){
				startWindowFocus();
			}
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
            	buttonSound();
            	popupMenu.show();
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
		
		/**
		 * Cancelling with back or an outside touch only plays the click sound and keeps the
		 * activity running.
		 */
		public void finishDialog() {
			AlertDialog finishDialog = new AlertDialog.Builder(this)
					// タイトルを設定
					.setTitle(getString(R.string.message_finish))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							buttonSound();
							finishActivity();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						buttonSound();
						}
					}).show();
		}
		
		// フォントの色の設定
		public void resetFont() {
			// カラーとバックスの設定
			if (colorSetFlg == true) {// TRUE
				// The colour scheme sets the lit digit colour (intWhite) to black or white and the
				// unlit colour (intGray) from backSetFlg, sets both team keys to blue or orange,
				// and picks the menu image; resetColor then applies the team colours.
				color_text.setVisibility(View.VISIBLE);
				intWhite = getResources().getColor(R.color.black);
				if (backSetFlg == true) {
					intGray = getResources().getColor(R.color.white);
				} else {
					intGray = getResources().getColor(R.color.gray);
				}
				center_score.setTextColor(intBlue);
				strLColor = "blue";
				strRColor = "blue";
				intMenuButtonId = R.drawable.menu_button2;
			} else {// FALSE
				color_text.setVisibility(View.INVISIBLE);
				intWhite = getResources().getColor(R.color.white);
				if (backSetFlg == true) {
					intGray = getResources().getColor(R.color.black);
				} else {
					intGray = getResources().getColor(R.color.darkgray);
				}
				center_score.setTextColor(intOrange);
				strLColor = "orange";
				strRColor = "orange";
				intMenuButtonId = R.drawable.menu_button;
			}
			menu_button.setImageResource(intMenuButtonId);

			// 百の位
			if(scoreTwoSetFlg==false){
				if(lHundredFlg==false){
					left_hundred.setTextColor(intGray);
				}
				if(rHundredFlg==false){
					right_hundred.setTextColor(intGray);
				}
			}
			
			// スコアのバックカラー
			left_scoreBack.setTextColor(intGray);
			right_scoreBack.setTextColor(intGray);
			
			// ゲーム時によるタイマーの色
			timerBack.setTextColor(intGray);
			// The red game-time colour does not change with the scheme, so only interval text is
			// recoloured.
			if (intervalStartFlg==true) {
				timer.setTextColor(intWhite);
			}
			
			resetColor();
		}

		/**
		 * Marks the finish as deliberate before finish so onStop skips the notification.
		 */
		public void finishActivity() {
			destroyFlg = true;
			finish();
		}
		
		/**
		 * Lists only the slots whose connect flags are set. Example: with slots 2 and 5 connected
		 * the list is disconnect2, disconnect5; tapping the second gives the label disconnect5,
		 * found at index 4, which clears connectFlg5 and closes connection 4.
		 */
		public void clickDisconnect() {
			// 値に配列ではなく、選択肢の数だけに合わせる
			ArrayList<String> array= new ArrayList<String>();
			if (bluetoothOnFlg == true) {
				 if(db.connectFlg1==true){
					 array.add(getString(R.string.disconnect1));
				 }
				 if(db.connectFlg2==true){
					 array.add(getString(R.string.disconnect2));
				 }
				 if(db.connectFlg3==true){
					 array.add(getString(R.string.disconnect3));
				 }
				 if(db.connectFlg4==true){
					 array.add(getString(R.string.disconnect4));
				 }
				 if(db.connectFlg5==true){
					 array.add(getString(R.string.disconnect5));
				 }
				 if(db.connectFlg6==true){
					 array.add(getString(R.string.disconnect6));
				 }
				 if(db.connectFlg7==true){
					 array.add(getString(R.string.disconnect7));
				 }
			}
				 String str[] = array.toArray(new String[0]);
			AlertDialog connectDialog = 
        			new AlertDialog.Builder(digi)
			// タイトルを設定
	            .setTitle(getString(R.string.disconnect))
		       // アイテムを設定
			   .setItems(str, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
		           // リストのitemsがクリックされた時の処理
					   buttonSound();
					   // Only connected slots are listed, so the choice goes to the slot its label names.
					   switch(Arrays.asList(getString(R.string.disconnect1), getString(R.string.disconnect2),
							   getString(R.string.disconnect3), getString(R.string.disconnect4), getString(R.string.disconnect5),
							   getString(R.string.disconnect6), getString(R.string.disconnect7)).indexOf(str[which])){
					   case 0:
						   db.connectFlg1=false;
						   Toast.makeText(digi, R.string.message_disconnect1, Toast.LENGTH_SHORT).show();
						   db.destroyConnect(0);
						   break;
					   case 1:
						   db.connectFlg2=false;
						   Toast.makeText(digi, R.string.message_disconnect2, Toast.LENGTH_SHORT).show();
						   db.destroyConnect(1);
						   break;
					   case 2:
						   db.connectFlg3=false;
						   Toast.makeText(digi, R.string.message_disconnect3, Toast.LENGTH_SHORT).show();
						   db.destroyConnect(2);
						   break;
					   case 3:
						   db.connectFlg4=false;
						   Toast.makeText(digi, R.string.message_disconnect4, Toast.LENGTH_SHORT).show();
						   db.destroyConnect(3);
						   break;
					   case 4:
						   db.connectFlg5=false;
						   Toast.makeText(digi, R.string.message_disconnect5, Toast.LENGTH_SHORT).show();
						   db.destroyConnect(4);
						   break;
					   case 5:
						   db.connectFlg6=false;
						   Toast.makeText(digi, R.string.message_disconnect6, Toast.LENGTH_SHORT).show();
						   db.destroyConnect(5);
						   break;
					   case 6:
						   db.connectFlg7=false;
						   Toast.makeText(digi, R.string.message_disconnect7, Toast.LENGTH_SHORT).show();
						   db.destroyConnect(6);
						   break;
					   } 
		           }
		        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
		           public void onCancel(DialogInterface dialog) {
		        	   buttonSound();
		           }
		       })
		       // ダイアログを作成して表示
		       .show();
			}
		
		// リサイズの遅延実行（スコアとタイマー）
		protected class DelayMethod1 extends CountDownTimer {
			/**
			 * Used only as a short delay: onTick does nothing and onFinish does the work.
			 */
			public DelayMethod1(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// The field is replaced with a fresh instance before resizing, so the next
				// resetLayout starts a new timer.
				dm1 = new DelayMethod1(10, 10);
				if(scoreTwoSetFlg==true){
					resizeScore2();
				} else {
					resizeScore();
				}
				if(centerSetFlg==true){
					resizeTimer();
				}
			}

		}

		// リサイズの遅延実行（スコア）
		protected class DelayMethod2 extends CountDownTimer {
			/**
			 * Same delay as DelayMethod1, but resizes only the scores.
			 */
			public DelayMethod2(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				dm2 = new DelayMethod2(10, 10);
				if(scoreTwoSetFlg==true){
				resizeScore2();
				} else {
				resizeScore();
				}
			}

		}
		
		// 通知領域にタイマーを表示
		public void notifyTimer(String str) {
			// Rebuilds the notification with the given time; FLAG_ONGOING_EVENT keeps it from
			// being swiped away, and id 0 matches the cancel calls. Any exception is swallowed.
			try {
				nb.setContentText(str);
				notification = nb.build();
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				nm.notify(0, notification);
			} catch (Exception e) {
			}
		}
		
		/**
		 * Built here with a 10 ms tick; each tick stores the remaining time, redraws it and
		 * refreshes the notification while one is shown.
		 */
		private class CountDownDigitimer extends CountDownTimer {
			// countDownInterval = ms

			public CountDownDigitimer(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				intStopTimer = (int) millisUntilFinished;
				initTimer();
				if (notificationFlg == true) {
					notifyTimer(strTimer);
				}
			}

			@Override
			public void onFinish() {
				// When time runs out the display goes to zero and the end buzzer plays. With
				// intervals on, a finished game time loads and starts the interval, while a
				// finished interval switches back to game colours and, with looping on, moves to
				// the next period and starts its game time; without looping it stays stopped.
				intStopTimer = 0;
				initTimer();
				if (notificationFlg == true) {
					notifyTimer(strTimer);
				}
				longBuzzerSound();
				changeTimerFlg(false);
				// resetInterval, and nextPeriod while the timer section is shown, replace cdd, so
				// cdd.start() starts the new countdown rather than this finished one.
				if(intervalSetFlg==true){
					if(intervalStartFlg==true){
						changeIntervalFlg(false);
					}else{
						resetInterval();
					}
					if(intervalStartFlg==true){
						changeTimerFlg(true);
						cdd.start();
					}else{
						if(intervalLoopSetFlg==true){
							nextPeriod(0);
							changeTimerFlg(true);
							cdd.start();
						}
					}
				}
			}
		}

}
