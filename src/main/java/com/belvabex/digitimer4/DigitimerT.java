/*
 * Runs a landscape stopwatch-style timer screen that counts a phase down from a set duration in
 * milliseconds, or shows the elapsed part of it when count-up mode is chosen, and numbers each run
 * with a period counter. An optional interval phase can follow each main phase. Taps, long presses
 * and keys change intStopTimer, the remaining milliseconds. Each change re-renders through
 * initTimer and initSeconds and rebuilds the CountDownTimer cdd from the new value. Layout sizing
 * waits for the first window focus in landscape; background threads search for font sizes and post
 * them back through hand. State changes are passed as comma-prefixed strings to sendAction.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DigitimerT extends Activity implements View.OnTouchListener, View.OnLongClickListener {

    /**
     * The activity itself kept as a Context, so anonymous listeners, where `this` is the listener,
     * can still build dialogs and toasts (see clickDisconnect).
     */
    Context digi = this;

    /**
     * These six flags are volatile because the repeat threads started in onLongClick read them in
     * their loops, while onTouch clears them on the UI thread at ACTION_UP or ACTION_CANCEL.
     */
    volatile boolean cntSecondUpFlg; //長押し連続入力フラグ
    volatile boolean cntSecondDownFlg; //長押し連続入力フラグ
    volatile boolean cntMiniteUpFlg; //長押し連続入力フラグ
    volatile boolean cntMiniteDownFlg; //長押し連続入力フラグ
    volatile boolean cntDecimalUpFlg; //長押し連続入力フラグ
    volatile boolean cntDecimalDownFlg; //長押し連続入力フラグ
    /**
     * Read from pref_screen_lock; resetScreen acquires the wake lock wl when this is true and
     * releases it when false.
     */
    boolean screenSetFlg; //画面ロックフラグ
    static boolean fullscreenSetFlg; //フルスクリーンフラグ
    /**
     * fullscreenSetFlg is the wanted state and this field is the state last applied to the window;
     * resetLayout touches the window flags only when the two differ. loadStart sets this to the
     * opposite of the wanted value, so the first resetLayout applies full screen either way.
     */
    boolean fullscreenSetFlg2; //フルスクリーンフラグ（反映済み）
    boolean backSetFlg; //背景フラグ
    boolean colorSetFlg; //カラーフラグ
    /**
     * Static because the static buttonSound reads it from its own thread.
     */
    static boolean soundSetFlg; //音フラグ
    boolean bluetoothFlg; //Bluetoothフラグ
    boolean bluetoothOnFlg; //Bluetoothフラグ
    /**
     * True while cdd is running. While it is set, the adjust methods do nothing, and remote calls
     * (argument 1) answer ",blockstarted" instead of acting.
     */
    boolean startTimerFlg; //スタートフラグ
    /**
     * True while the current phase uses intSetInterval instead of intSetTimer; changeIntervalFlg
     * sets it and also switches the timer colour.
     */
    boolean intervalStartFlg; //インターバル用スタートフラグ
    /**
     * intervalSetFlg makes onFinish chain the main phase into an interval phase;
     * intervalLoopSetFlg also restarts the next period's main phase after the interval ends.
     */
    boolean intervalSetFlg; //インターバルフラグ
    boolean intervalLoopSetFlg; //インターバルループフラグ
    /**
     * Same wanted/applied pair as the full-screen flags: resetLayout switches the control
     * visibility only when displayModeFlg differs from displayModeFlg2. Both start false in
     * onCreate, so the first layout pass changes nothing here.
     */
    boolean displayModeFlg;
    boolean displayModeFlg2;
    /**
     * Read by the settings dialog's dismiss listener: dismissCancelFlg skips all work, dismissFlg
     * restarts the activity, and otherwise preferences are reloaded. dismissTimerFlg is read in
     * resetCountup, where it makes the timer stop and reload the main duration.
     */
    static boolean dismissTimerFlg;
    static boolean dismissFlg;
    static boolean dismissCancelFlg;
    boolean editFlg;
    /**
     * Set just before finish() on a deliberate exit, so onStop neither posts the running-timer
     * notification nor does its own wake lock release.
     */
    boolean destroyFlg;
    /**
     * Set in onStop while the timer runs, so onTick and onFinish keep refreshing the notification
     * text; onRestart clears it and removes the notification.
     */
    boolean notificationFlg;
    /**
     * Guards the one-time setup in startWindowFocus. It stays false in portrait, so each focus
     * change, touch or key press tries again.
     */
    boolean onWindowFlg;
    /**
     * Set by resetActivity so onDestroy skips releasing the static soundPool when the activity is
     * being replaced.
     */
    boolean soundpoolFlg;
    /**
     * Static, so it is cleared in onCreate. After the first looping buzzer play, buzzerActionDown
     * resumes intStreamId instead of starting another stream.
     */
    static boolean initBuzzerFlg;

    /**
     * Short 10 ms CountDownTimer that resetLayout starts so resizeTimer runs just after window
     * flags or visibility have changed.
     */
    DelayMethod1 dm1;
    /**
     * Mode string read from pref_mode in resetActivity and handed to SwitchActivity.
     */
    String strSetMode; //Activity切り替え用
    String strNStart;
    String strAppName;
    String strIntervalStart; //ダイアログ用
    /**
     * Last text produced by initTimer; onStop and the timer callbacks put it in the notification.
     */
    String strTimer; //スレッドタイマー時間用

    /**
     * If it contains "up", the screen shows the duration minus intStopTimer (time elapsed) instead
     * of intStopTimer itself.
     */
    String strSetCountup; //カウントアップ設定用
    /**
     * Index 1 holds the buzzer sample and index 2 the button click, both loaded into soundPool in
     * onCreate.
     */
    static int sound[]; //soundPool音素材用
    static SoundPool soundPool;
    static SharedPreferences sharedPref;
    PowerManager pm;
    PowerManager.WakeLock wl;
    NotificationManager nm;
    /**
     * A CountDownTimer takes its duration when built, so every change to intStopTimer, and every
     * pause in clickTimer, replaces this with a new instance for the current remaining time.
     */
    CountDownDigitimer cdd;

    MediaPlayer mp;
    MediaPlayer mpLong;
    static Drawable drawList;
    static Drawable drawListActive;
    Dialog popupMenu;
    Dialog popupSetting;
    Intent intent;
    NotificationCompat.Builder nb;
    PendingIntent pi;
    Notification n;

    /**
     * Created with the activity on the main thread; the resize threads post their final text size
     * through it because view changes must run on that thread.
     */
    public Handler hand = new Handler();
    Thread cntThread;
    /**
     * Long-press repeat for the minute button: about every 100 ms while the flag stays set, it
     * posts one click and one mPlus(0) to the main thread. After onTouch clears the flag, the loop
     * ends once the current sleep finishes, so at most one more step follows. The three runnables
     * below work the same way for the other directions and fields.
     */
    public Runnable cntMPlus = new Runnable() {
        public void run() {
            while(cntMiniteUpFlg) {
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
            while(cntMiniteDownFlg) {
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
            while(cntSecondUpFlg) {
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
            while(cntSecondDownFlg) {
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

    /**
     * The decimal repeat loops sleep only 20 ms, because each step moves the time by a single
     * millisecond.
     */
    public Runnable cntDPlus = new Runnable() {
        public void run() {
            while(cntDecimalUpFlg) {
	            try {
	                Thread.sleep(20);
	            } catch (InterruptedException e) {
	            }
                handler.post(new Runnable() {
                    public void run() {
                        buttonSound();
                        dPlus(0);
                    }
                });
            }
        }
    };

    public Runnable cntDMinus = new Runnable() {
        public void run() {
            while(cntDecimalDownFlg) {
	            try {
	                Thread.sleep(20);
	            } catch (InterruptedException e) {
	            }
                handler.post(new Runnable() {
                    public void run() {
                        buttonSound();
                        dMinus(0);
                    }
                });
            }
        }
    };

    /**
     * Main-thread handler. The repeat loops post their steps through it; a message sent to it
     * stops cntThread and drops the reference.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(cntThread != null) {
                cntThread.stop();
                cntThread = null;
            }
        }
    };

    /**
     * View references filled in onCreate. timerBack lies behind timer, is coloured intGray by
     * resetFont, and is sized together with timer by resizeTimer.
     */
    static TextView timer;
    static TextView timerBack;

    /**
     * seconds shows the small fraction field from initSeconds. The views with a 2 suffix are not
     * written to; the resize methods use them only as size boxes.
     */
    static TextView seconds;
    static Button minite_up;
    static Button minite_down;
    static Button second_up;
    static Button second_down;
    static Button decimal_up;
    static Button decimal_down;
    static ImageView menu_button;
    static LinearLayout minite_button;
    static LinearLayout second_button;
    static LinearLayout decimal_button;

    static ImageView edit_button;
    static LinearLayout center_relative;
    static TextView center_period;
    static TextView display_text;
    static TextView timer2;
    static TextView timer2_edit;
    static TextView seconds2;
    static TextView center_period2;
    static TextView color_text;

    static Typeface digitalFont;
    static Typeface digitalMonoFont;

    /**
     * Drawable ids that resetFont switches between two icon sets according to colorSetFlg;
     * clickEdit reads intEditId and intExitId to swap the edit icon.
     */
    int intExitId;
    int intEditId;
    int intMenuButtonId;
    /**
     * Period counter; resetPeriod sets it to 1, and periodMinus will not go below 1.
     */
    int intPeriod;
    /**
     * Tick interval in milliseconds passed to every CountDownDigitimer; loadStart sets 1, so
     * onTick asks for display updates as often as the timer can deliver.
     */
    int intSetSpeed;

    /**
     * Colours loaded in loadStart. resetFont later overwrites intWhite and intGray for the chosen
     * scheme, so intWhite holds black when colorSetFlg is set.
     */
    static int intGray;
    static int intBlack;
    static int intWhite;
    static int intRed;
    static int intBlue;
    static int intOrange;
    static int intPink;
    static int intYellow;
    static int intGreen;
    static int intLightblue;
    /**
     * intSetTimer and intSetInterval are the main and interval durations in ms. intStopTimer is
     * the remaining ms of the current phase; in countdown mode the adjust methods wrap it within 0
     * to 5,999,999 (99:59.999).
     */
    static int intSetTimer;
    int intSetInterval;
    int intSetHalf;
    int intStopTimer;
    /**
     * Under one minute these hold seconds and tenths of a second, not minutes and seconds; see
     * initTimer.
     */
    int intTimerMin;
    int intTimerSec;
    /**
     * Stream id returned by the first looping soundPool.play in buzzerActionDown, used later to
     * pause and resume that stream.
     */
    static int intStreamId;

    /**
     * Dialog texts resolved in loadStart and used by clickPeriod.
     */
    String strPeriodNext;
    String strPeriodFollow;
    String strPeriodReset1;

    DigitimerTBluetooth db;
    /**
     * Set from callAdsence in onCreate; it chooses the layout and whether startWindowFocus builds
     * a banner in adGoogle.
     */
    boolean adFlg;
    AdView adGoogle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up preferences, the wake lock, sounds, layout, views, fonts and the menu popup.
        // Timer values, listeners and the settings popup wait until loadStart, which
        // startWindowFocus calls once the window is focused in landscape.
        super.onCreate(savedInstanceState);

        // Static default preferences shared by every read and write in this class, including the
        // cached font sizes.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        screenSetFlg = sharedPref.getBoolean("pref_screen_lock", true);

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; resetScreen acquires it. With these flags the screen
        // stays bright, acquiring turns the screen on, and the screen stays lit a little longer
        // after release.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "My tags");
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        soundSetFlg = sharedPref.getBoolean("pref_sound", true);
        // mp loops the buzzer on API 18 in buzzerActionDown; mpLong plays the longer buzzer once
        // in longBuzzerSound when a phase ends.
        mp = MediaPlayer.create(this, R.raw.buzzer10);
        mp.setLooping(true);
        mpLong = MediaPlayer.create(this, R.raw.buzzer11);
        // Pool of up to 100 streams on the music stream. Loading is asynchronous, so the ids are
        // ready only once each sample has finished loading.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        sound = new int[3];
        sound[1] = soundPool.load(getApplicationContext(), R.raw.buzzer10, 1);
        sound[2] = soundPool.load(getApplicationContext(), R.raw.button2, 1);

        adFlg = callAdsence();
        // With ads the layout includes the container that startWindowFocus fills; the second
        // layout is used when callAdsence returned false.
        if (adFlg)
            setContentView(R.layout.activity_digitimert);
        else
            setContentView(R.layout.activity_digitimert_2);

        timer = (TextView) findViewById(R.id.timer);
        timerBack = (TextView) findViewById(R.id.timerBack);
        seconds = (TextView) findViewById(R.id.seconds);

        minite_up = (Button) findViewById(R.id.minite_up);
        minite_down = (Button) findViewById(R.id.minite_down);
        second_up = (Button) findViewById(R.id.second_up);
        second_down = (Button) findViewById(R.id.second_down);
        decimal_up = (Button) findViewById(R.id.decimal_up);
        decimal_down = (Button) findViewById(R.id.decimal_down);
        menu_button = (ImageView) findViewById(R.id.menu_button);

        minite_button = (LinearLayout) findViewById(R.id.minite_button);
        second_button = (LinearLayout) findViewById(R.id.second_button);
        decimal_button = (LinearLayout) findViewById(R.id.decimal_button);
        center_relative = (LinearLayout) findViewById(R.id.center_relative);

        edit_button = (ImageView) findViewById(R.id.edit_button);
        center_period = (TextView) findViewById(R.id.center_period);
        display_text = (TextView) findViewById(R.id.display_text);
        timer2 = (TextView) findViewById(R.id.timer2);
        timer2_edit = (TextView) findViewById(R.id.timer2_edit);

        center_period2 = (TextView) findViewById(R.id.center_period2);
        seconds2 = (TextView) findViewById(R.id.seconds2);
        color_text = (TextView) findViewById(R.id.color_text);

        // Instance flags are reset here, and the static initBuzzerFlg too, because a static value
        // would otherwise carry a stale stream state over from an earlier instance.
        destroyFlg = false;
        startTimerFlg = false;
        notificationFlg = false;
        onWindowFlg = false;
        editFlg = false;
        bluetoothOnFlg = false;
        displayModeFlg = false;
        displayModeFlg2 = false;
        cntMiniteUpFlg = false;
        cntMiniteDownFlg = false;
        cntSecondUpFlg = false;
        cntSecondDownFlg = false;
        cntDecimalUpFlg = false;
        cntDecimalDownFlg = false;

        soundpoolFlg = false;
        initBuzzerFlg = false;
        // 10 ms total with a 10 ms tick, so only onFinish does work.
        dm1 = new DelayMethod1(10, 10);

        digitalFont = Typeface.createFromAsset(getAssets(), "digi5.ttf");
        digitalMonoFont = Typeface.createFromAsset(getAssets(), "digi5_mm.ttf");

        // The monospaced digit font keeps the width steady as digits change; resizeSeconds and
        // resizeTimer measure with the same font.
        timer.setTypeface(digitalMonoFont);
        timerBack.setTypeface(digitalMonoFont);
        seconds.setTypeface(digitalMonoFont);

        // Menu popup docked to the bottom edge and closed by an outside touch; onTouch and the
        // menu key show it.
        popupMenu = new PopupMenuT(this);
        popupMenu.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        popupMenu.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // hasFocus is not checked, so gaining or losing focus both retry the setup until
        // onWindowFlg is set.
        if (!onWindowFlg)
            startWindowFocus();
    }

    public void startWindowFocus() {
        // Setup runs only in landscape and after focus, when views have been laid out and getWidth
        // and getHeight return real sizes for the resize methods. loadStart must come first
        // because it sets the texts those methods measure; resetLayout then applies full screen,
        // which starts dm1 and so resizeTimer.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadStart();
            onWindowFlg = true;
            resetLayout();
            resizePeriod();
            resizeSeconds();
            resetFont();

            if (adFlg) {
                LinearLayout ad = (LinearLayout) findViewById(R.id.ad);
                // Builds a smart banner in code, adds it to the ad container and requests an ad;
                // onDestroy destroys it.
                adGoogle = new AdView(this);
                adGoogle.setAdSize(AdSize.SMART_BANNER);
                adGoogle.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                ad.addView(adGoogle);
                AdRequest adRequest = new AdRequest.Builder().build();
                adGoogle.loadAd(adRequest);
            }
        }
    }

    //別版がインストール済みなら広告を表示しない
    public boolean callAdsence() {
        // Goes through every installed application. A substring match is used, so any package
        // whose name contains the text turns ads off. An empty list leaves the result true.
        boolean boo = true;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> list = pm.getInstalledApplications(0);
        for (ApplicationInfo appinfo : list) {
            if (appinfo.packageName.contains("com.example.digitimer2")) {
                boo = false;
                break;
            }
        }
        return boo;
    }

    public void loadStart() {
        // Runs once from startWindowFocus. Besides resolving strings and colours, it reads the
        // timer settings, resets the timer and period, builds the notification pieces and the
        // settings popup, and attaches all touch and long-click listeners, so the controls respond
        // only after this has run.
        strNStart = getString(R.string.notification_start);
        strAppName = getString(R.string.app_name);

        strPeriodNext = getString(R.string.string_periodnext);
        strPeriodFollow = getString(R.string.string_periodfollow);
        strPeriodReset1 = getString(R.string.string_periodreset1);

        strIntervalStart = getString(R.string.string_intervalstart);
        drawList = getResources().getDrawable(R.drawable.list_border);
        drawListActive = getResources().getDrawable(R.drawable.list_border_active);

        intEditId = R.drawable.edit_button;
        intExitId = R.drawable.exit_button;
        intMenuButtonId = R.drawable.menu_button;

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
        intSetSpeed = 1;                                          //タイマー系設定
        // Example with the defaults: "10" minutes and "00" seconds give 10*60*1000 + 0*1000 =
        // 600,000 ms. A value that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        intSetTimer = Integer.valueOf(sharedPref.getString("pref_minite", "10")) * 60 * 1000 + Integer.valueOf(sharedPref.getString("pref_second", "00")) * 1000;
        strSetCountup = sharedPref.getString("pref_countup", "down"); //タイマー系設定
        intervalSetFlg = sharedPref.getBoolean("pref_interval_flg", false); //タイマー系設定
        // Defaults give 2*60*1000 + 0 = 120,000 ms for the interval phase.
        intSetInterval = Integer.valueOf(sharedPref.getString("pref_interval_minite", "02")) * 60 * 1000 + Integer.valueOf(sharedPref.getString("pref_interval_second", "00")) * 1000; //タイマー系設定
        intervalLoopSetFlg = sharedPref.getBoolean("pref_interval_loop", false); //タイマー系設定
        colorSetFlg = sharedPref.getBoolean("pref_color_flg", false);
        backSetFlg = sharedPref.getBoolean("pref_back_flg", false);
        bluetoothFlg = sharedPref.getBoolean("pref_bluetooth", false);
        fullscreenSetFlg = sharedPref.getBoolean("pref_screen_full", true);

        // Opposite on purpose, so the first resetLayout sees a difference and applies the
        // preference.
        fullscreenSetFlg2 = fullscreenSetFlg ? false : true;

        // Volume keys then change the music stream that soundPool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // resetAll(0) loads the main duration into intStopTimer, builds cdd and sets period 1.
        // resetCountup then either resets again, if the static dismissTimerFlg is still set, or
        // just re-renders for the current count direction.
        resetAll(0);
        resetCountup();

        resetScreen();

        // Tapping the notification opens this activity class again through pi.
        intent = new Intent(this, getClass());
        pi = PendingIntent.getActivity(
                this,
                0,
                intent,
                0
        );
        nb = new NotificationCompat.Builder(this);
        nb.setSmallIcon(R.drawable.ic_launcher);
        nb.setContentTitle(getResources().getString(R.string.notification_start));
        nb.setContentTitle(getResources().getString(R.string.app_name));
        nb.setContentIntent(pi);

        popupSetting = new PopupSettingT(this);
        popupSetting.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        // On close of the settings popup, the sound preference is re-read before the click so the
        // new setting applies at once. In the reload branch the new intSetTimer reaches the
        // display only through resetCountup when dismissTimerFlg is set; otherwise initTimer
        // redraws the current intStopTimer against the new totals.
        popupSetting.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                soundSetFlg = sharedPref.getBoolean("pref_sound", true);
                buttonSound();
                if (dismissCancelFlg) {
                } else if (dismissFlg)
                    resetActivity();
                else {
                    intSetTimer = Integer.valueOf(sharedPref.getString("pref_minite", "10")) * 60 * 1000 + Integer.valueOf(sharedPref.getString("pref_second", "00")) * 1000;
                    intervalSetFlg = sharedPref.getBoolean("pref_interval_flg", false);
                    intSetInterval = Integer.valueOf(sharedPref.getString("pref_interval_minite", "02")) * 60 * 1000 + Integer.valueOf(sharedPref.getString("pref_interval_second", "00")) * 1000;
                    intervalLoopSetFlg = sharedPref.getBoolean("pref_interval_loop", false);
                    strSetCountup = sharedPref.getString("pref_countup", "down");
                    fullscreenSetFlg = sharedPref.getBoolean("pref_screen_full", true);
                    screenSetFlg = sharedPref.getBoolean("pref_screen_lock", true);
                    colorSetFlg = sharedPref.getBoolean("pref_color_flg", false);
                    backSetFlg = sharedPref.getBoolean("pref_back_flg", false);
                    resetCountup();
                    resetScreen();
                    resetLayout();
                    resetFont();
                }
            }
        });
        // onTouch returns false, so each Button still handles the event itself, which keeps
        // long-click detection working for the adjust buttons.
        timer.setOnTouchListener(this);
        minite_up.setOnTouchListener(this);
        minite_down.setOnTouchListener(this);
        second_up.setOnTouchListener(this);
        second_down.setOnTouchListener(this);
        decimal_up.setOnTouchListener(this);
        decimal_down.setOnTouchListener(this);
        menu_button.setOnTouchListener(this);
        edit_button.setOnTouchListener(this);
        center_period.setOnTouchListener(this);

        display_text.setOnTouchListener(this);

        minite_up.setOnLongClickListener(this);
        minite_down.setOnLongClickListener(this);
        second_up.setOnLongClickListener(this);
        second_down.setOnLongClickListener(this);
        decimal_up.setOnLongClickListener(this);
        decimal_down.setOnLongClickListener(this);

        // Creates or shuts down the remote helper according to the bluetooth preference read
        // above.
        resetBluetooth();
    }

    /**
     * On a new thread, grows the size one pixel at a time from the current text size until the
     * text plus an extra "1" fills the width or the line height fills the height, then shrinks
     * until both fit. The result is posted to the main thread through hand. Each loop stops after
     * 10,000 steps at most.
     */
    public void resizeWH(final TextView v) {
        new Thread(new Runnable() {
            public void run() {
                float intSize;
                final String strTime = v.getText().toString()+"1";
                final int intWidth = v.getWidth();
                final int intHeight = v.getHeight();
                intSize = v.getTextSize();
                Paint paint = new Paint();
                paint.setTextSize(intSize);
                paint.measureText(strTime);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                int ii = 0;
                boolean flg = true;
                while (flg) {
                    ii++;
                    if (ii > 10000) flg = false;
                    intSize++;
                    paint.setTextSize(intSize);
                    float sizeWidth = paint.measureText(strTime);
                    fontMetrics = paint.getFontMetrics();
                    if (intWidth <= sizeWidth) flg = false;
                    // |top| + bottom is the full line height from the highest ascent to the lowest
                    // descent at this size.
                    if (intHeight <= (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom)) flg = false;
                }
                ii = 0;
                flg = true;
                while (flg) {
                    ii++;
                    if (ii > 10000) flg = false;
                    intSize--;
                    paint.setTextSize(intSize);
                    float sizeWidth = paint.measureText(strTime);
                    fontMetrics = paint.getFontMetrics();
                    // The shrink loop needs width and height to fit at the same time; if the size
                    // already fits, a single step down ends it.
                    if (intWidth >= sizeWidth && intHeight >= (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom)) flg = false;
                }
                final float size = intSize;
                hand.post(new Runnable() {
                    public void run() {
                        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    }
                });
            }
        }).start();
    }

    /**
     * Same search as resizeWH, but against the first 11 characters and half the view height. The
     * text must have at least 11 characters, or substring throws StringIndexOutOfBoundsException.
     */
    public void resizeWH2(final TextView v) {
        new Thread(new Runnable() {
            public void run() {
                float intSize;
                final String strTime = v.getText().toString().substring(0, 11);
                final int intWidth = v.getWidth();
                final int intHeight = v.getHeight()/2;
                intSize = v.getTextSize();
                Paint paint = new Paint();
                paint.setTextSize(intSize);
                paint.measureText(strTime);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                int ii = 0;
                boolean flg = true;
                while (flg) {
                    ii++;
                    if (ii > 10000) flg = false;
                    intSize++;
                    paint.setTextSize(intSize);
                    float sizeWidth = paint.measureText(strTime);
                    fontMetrics = paint.getFontMetrics();
                    if (intWidth <= sizeWidth) flg = false;
                    if (intHeight <= (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom)) flg = false;
                }
                ii = 0;
                flg = true;
                while (flg) {
                    ii++;
                    if (ii > 10000) flg = false;
                    intSize--;
                    paint.setTextSize(intSize);
                    float sizeWidth = paint.measureText(strTime);
                    fontMetrics = paint.getFontMetrics();
                    if (intWidth >= sizeWidth && intHeight >= (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom)) flg = false;
                }
                final float size = intSize;
                hand.post(new Runnable() {
                    public void run() {
                        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    }
                });
            }
        }).start();
    }

    /**
     * Measures center_period's text against the box of center_period2, using the default typeface.
     * The search starts from the size cached in size_digit_period when that is non-zero, so later
     * calls usually move only a few steps. The result is applied and written back to the cache on
     * the main thread.
     */
    public void resizePeriod() {
        new Thread(new Runnable() {
            public void run() {
                float intSize;
                final int intWidth = center_period2.getWidth();
                final int intHeight = center_period2.getHeight();
                intSize = center_period.getTextSize();
                final String strTime = center_period.getText().toString();
                Paint paint = new Paint();
                int ii = 0;
                boolean flg = true;
                // The cache holds String.valueOf(float), for example "123.0", which Float.valueOf
                // reads back; "0" means no cached size yet.
                float prefSize = Float.valueOf(sharedPref.getString("size_digit_period", "0"));
                if (prefSize != 0)
                    intSize = prefSize;

                while (flg) {
                    ii++;
                    if (ii > 10000) flg = false;
                    intSize++;
                    paint.setTextSize(intSize);
                    float sizeWidth = paint.measureText(strTime);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    if (intWidth <= sizeWidth) flg = false;
                    if (intHeight <= (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom)) flg = false;
                }
                ii = 0;
                flg = true;
                while (flg) {
                    ii++;
                    if (ii > 10000) flg = false;
                    intSize--;
                    paint.setTextSize(intSize);
                    float sizeWidth = paint.measureText(strTime);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    if (intWidth >= sizeWidth && intHeight >= (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom)) flg = false;
                }
                final float size = intSize;
                hand.post(new Runnable() {
                    public void run() {
                        center_period.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("size_digit_period", String.valueOf(size));
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    /**
     * Measures the fixed sample ".888" in the monospaced digit font, so the size does not depend
     * on the digits shown at that moment. Height here is |top| + leading rather than |top| +
     * bottom. The result is cached in size_digit_seconds.
     */
    public void resizeSeconds() {
        new Thread(new Runnable() {
            public void run() {
                float intSize;
                final int intWidth = seconds2.getWidth();
                final int intHeight = seconds2.getHeight();
                intSize = seconds.getTextSize();
                final String strTime = ".888";
                Paint paint = new Paint();
                paint.setTypeface(digitalMonoFont);
                int ii = 0;
                boolean flg = true;
                float prefSize = Float.valueOf(sharedPref.getString("size_digit_seconds", "0"));
                if (prefSize != 0)
                    intSize = prefSize;

                while (flg) {
                    ii++;
                    if (ii > 10000) flg = false;
                    intSize++;
                    paint.setTextSize(intSize);
                    float sizeWidth = paint.measureText(strTime);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    if (intWidth <= sizeWidth) flg = false;
                    if (intHeight <= (int) (Math.abs(fontMetrics.top) + fontMetrics.leading)) flg = false;
                }
                ii = 0;
                flg = true;
                while (flg) {
                    ii++;
                    if (ii > 10000) flg = false;
                    intSize--;
                    paint.setTextSize(intSize);
                    float sizeWidth = paint.measureText(strTime);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    if (intWidth >= sizeWidth && intHeight >= (int) (Math.abs(fontMetrics.top) + fontMetrics.leading)) flg = false;
                }
                final float size = intSize;
                hand.post(new Runnable() {
                    public void run() {
                        seconds.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("size_digit_seconds", String.valueOf(size));
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    /**
     * The target box depends on editFlg, which is read when the thread starts: timer2_edit in edit
     * mode, timer2 otherwise. The size measured on timerBack's text is applied to both timer and
     * timerBack so the two stay the same size, and it is cached in size_digit_timer.
     */
    public void resizeTimer() {
        new Thread(new Runnable() {
            public void run() {
                float intSize;
                int intWidth = timer2.getWidth();
                int intHeight = timer2.getHeight();
                if (editFlg) {
                    intWidth = timer2_edit.getWidth();
                    intHeight = timer2_edit.getHeight();
                }
                intSize = timerBack.getTextSize();
                final String strTime = timerBack.getText().toString();
                Paint paint = new Paint();
                paint.setTypeface(digitalMonoFont);
                int ii = 0;
                boolean flg = true;
                float prefSize = Float.valueOf(sharedPref.getString("size_digit_timer", "0"));
                if (prefSize != 0)
                    intSize = prefSize;

                while (flg) {
                    ii++;
                    if (ii > 10000) flg = false;
                    intSize++;
                    paint.setTextSize(intSize);
                    float sizeWidth = paint.measureText(strTime);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    if (intWidth <= sizeWidth) flg = false;
                    if (intHeight <= (int) (Math.abs(fontMetrics.top) + fontMetrics.leading)) flg = false;
                }
                ii = 0;
                flg = true;
                while (flg) {
                    ii++;
                    if (ii > 10000) flg = false;
                    intSize--;
                    paint.setTextSize(intSize);
                    float sizeWidth = paint.measureText(strTime);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    if (intWidth >= sizeWidth && intHeight >= (int) (Math.abs(fontMetrics.top) + fontMetrics.leading)) flg = false;
                }
                final float size = intSize;
                hand.post(new Runnable() {
                    public void run() {
                        timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        timerBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("size_digit_timer", String.valueOf(size));
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    public void clickPeriod() {
        // Offers next period and start interval. While the timer runs, both buttons are disabled
        // after show() and only cancelling is left. getButton is called after show() because
        // AlertDialog creates its buttons when it is shown.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(strPeriodNext)
                .setMessage(strPeriodFollow + "\n" + strPeriodReset1)
                .setPositiveButton(strPeriodNext, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonId) {
                        buttonSound();
                        nextPeriod(0);
                    }
                })
                .setNeutralButton(strIntervalStart, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonId) {
                        buttonSound();
                        // resetInterval loads the interval duration and marks the interval phase
                        // before the countdown starts.
                        resetInterval();
                        if (intervalStartFlg) {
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
                .show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        if (startTimerFlg) {
            positiveButton.setEnabled(false);
            neutralButton.setEnabled(false);
        }
    }

    public void nextPeriod(final int bluetooth) {
        // An argument of 1 marks a remote request. It is refused with ",blockstarted" while
        // running; otherwise the period goes up and the main duration is reloaded.
        if(bluetooth == 1 && startTimerFlg)
            sendAction(",blockstarted");
        else {
            periodPlus();
            resetTimer(0);
        }
    }

    public void resetPeriod() {
        // initPeriod shows the new value, sends it and resizes the period text.
        intPeriod = 1;
        initPeriod();
    }

    public void periodPlus() {
        intPeriod = intPeriod + 1;
        initPeriod();
    }

    public void periodMinus() {
        if (intPeriod > 1) {
            intPeriod = intPeriod - 1;
            initPeriod();
        }
    }

    public void initPeriod() {
        String strPeriod;

        // Only the exact values 1, 2 and 3 get special suffixes: 1 gives "1st", 3 gives "3rd", 4
        // gives "4th" and 12 gives "12th". The text is sent as, for example, ",perio1st".
        if (intPeriod == 1) strPeriod = "st";
        else if (intPeriod == 2) strPeriod = "nd";
        else if (intPeriod == 3) strPeriod = "rd";
        else strPeriod = "th";

        center_period.setText(intPeriod + strPeriod);
        sendAction(",perio" + center_period.getText());
        // Before the first layout pass the box sizes are not known, so resizing waits for
        // onWindowFlg.
        if (onWindowFlg)
            resizePeriod();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Actions run on ACTION_DOWN, not on release, so a press responds at once. ACTION_UP and
        // ACTION_CANCEL clear the repeat flags, which ends any repeat loop started by a long
        // press. Returning false lets each view's own handling, including long-click detection, go
        // on.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch also finishes setup that did not run at focus time.
                if (!onWindowFlg)
                    startWindowFocus();

                if (v == timer) {
                    buttonSound();
                    clickTimer();
                } else if (v == menu_button || v == display_text) {
                    buttonSound();
                    if (!popupMenu.isShowing()) {
                        popupMenu.show();
                    }
                } else if (v == edit_button) {
                    buttonSound();
                    clickEdit();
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
                } else if (v == decimal_up) {
                    buttonSound();
                    dPlus(0);
                } else if (v == decimal_down) {
                    buttonSound();
                    dMinus(0);
                } else if (v == center_period) {
                    buttonSound();
                    clickPeriod();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (v == minite_up) {
                    cntMiniteUpFlg = false;
                } else if (v == minite_down) {
                    cntMiniteDownFlg = false;
                } else if (v == second_up) {
                    cntSecondUpFlg = false;
                } else if (v == second_down) {
                    cntSecondDownFlg = false;
                } else if (v == decimal_up) {
                    cntDecimalUpFlg = false;
                } else if (v == decimal_down) {
                    cntDecimalDownFlg = false;
                }
                break;
        }
        return false;
    }

    public void clickTimer() {
        // Pausing cancels cdd and builds a new one from intStopTimer, which onTick keeps current,
        // so the next start resumes where it stopped.
        if (startTimerFlg) {
            cdd.cancel();
            cdd = new CountDownDigitimer(intStopTimer, intSetSpeed);
            changeTimerFlg(false);
        } else {
            // At 0 remaining a tap does not start anything. For example, after a phase ends at 0,
            // the tap advances the period and reloads the main duration.
            if (intStopTimer == 0)
                nextPeriod(0);
            else {
                changeTimerFlg(true);
                cdd.start();
            }
        }
    }

    public void buzzerActionDown() {
        // On API 18 the looping MediaPlayer is used. Elsewhere the first call starts the buzzer
        // sample looping forever (loop -1) at rate 1.01 and keeps its stream id, and later calls
        // resume that stream.
        if(soundSetFlg) {
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!mp.isPlaying()) {
                    mp.start();
                }
            } else {
                if(initBuzzerFlg)
                    soundPool.resume(intStreamId);
                else {
                    initBuzzerFlg = true;
                    intStreamId = soundPool.play(sound[1], 1.0F, 1.0F, 1, -1, 1.01F);
                }
            }
        }
    }

    public void buzzerActionUp() {
        // On API 18 the player is paused whether or not sound is on; on other levels the stream is
        // paused only when soundSetFlg is set.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(mp.isPlaying())
                mp.pause();
        } else {
            if(soundSetFlg)
                soundPool.pause(intStreamId);
        }
    }

    public void resetAll(final int bluetooth) {
        // Same remote block as the other commands; otherwise reloads the main duration and puts
        // the period back to 1.
        if(bluetooth == 1 && startTimerFlg)
            sendAction(",blockstarted");
        else {
            resetTimer(0);
            resetPeriod();
        }
    }

    @Override
    public boolean onLongClick(View lv) {
        // Sets the direction's flag and starts its repeat loop on a new thread; onTouch clears the
        // flag when the finger lifts. cntThread holds the latest thread only.
        if (lv == minite_up) {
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
        } else if (lv == decimal_up) {
            cntDecimalUpFlg = true;
            cntThread = new Thread(cntDPlus);
            cntThread.start();
        } else if (lv == decimal_down) {
            cntDecimalDownFlg = true;
            cntThread = new Thread(cntDMinus);
            cntThread.start();
        }
        return false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Removes notification id 0 posted in onStop and stops timer callbacks from refreshing it,
        // then re-applies the wake lock preference.
        nm.cancel(0);
        notificationFlg = false;
        resetScreen();
    }

    @Override
    public void onStop() {
        super.onStop();
        // On a deliberate exit destroyFlg is set and this block is skipped. Otherwise a running
        // timer leaves an ongoing notification that onTick keeps updating, and the wake lock is
        // let go while the activity is not visible.
        if (!destroyFlg) {
            if (startTimerFlg) {
                notifyTimer(strTimer);
                notificationFlg = true;
            }
            if (wl.isHeld())
                wl.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When resetActivity is replacing the activity, soundpoolFlg is set and the static pool is
        // left alone.
        if(!soundpoolFlg)
            soundPool.release();
        mp.release();
        mpLong.release();
        // Clears the WebView cache on the way out.
        new WebView(this).clearCache(true);
        if (bluetoothOnFlg)
            db.onDestroy();
        if (adGoogle != null)
            adGoogle.destroy();
        // Cancelling the running countdown stops ticks and the finish callback after the activity
        // is gone.
        if (startTimerFlg)
            cdd.cancel();
        nm.cancel(0);
        if (wl.isHeld())
            wl.release();
    }

    public void resetActivity() {
        // Sets soundpoolFlg and destroyFlg before finish() so onStop and onDestroy skip the
        // notification and the pool release, then asks SwitchActivity to open the screen for the
        // chosen mode, "mode2" by default.
        strSetMode = sharedPref.getString("pref_mode", "mode2");
        soundpoolFlg = true;
        destroyFlg = true;
        finish();
        new SwitchActivity(this).resetActivity(strSetMode);
    }

    public void changeTimerFlg(boolean flg) {
        // The edit button is hidden while running only in normal display mode; in display mode
        // resetLayout already keeps it hidden.
        startTimerFlg = flg;
        if (!displayModeFlg) {
            if (flg) edit_button.setVisibility(View.INVISIBLE);
            else edit_button.setVisibility(View.VISIBLE);
        }
    }

    public void resetScreen() {
        // Acquiring twice or releasing an unheld lock is avoided by checking isHeld first.
        if (screenSetFlg) {
            if (!wl.isHeld())
                wl.acquire();
        } else {
            if (wl.isHeld())
                wl.release();
        }
    }

    /**
     * Plays the click at priority 0, with no loop, at rate 1.01, from a new thread on each call.
     * Nothing is played when sound is off.
     */
    public static void buttonSound() {
        new Thread(new Runnable() {
            public void run() {
                if (soundSetFlg)
                    soundPool.play(sound[2], 1.0F, 1.0F, 0, 0, 1.01F);
            }
        }).start();
    }

    public void longBuzzerSound() {
        // Plays the long buzzer once per phase end, and only if it is not already playing.
        if(soundSetFlg) {
            if(!mpLong.isPlaying())
                mpLong.start();
        }
    }

    public void resetInterval() {
        // Switches to the interval phase: white timer colour, intSetInterval as remaining time, a
        // redraw and a new cdd ready to start.
        changeIntervalFlg(true);
        intStopTimer = intSetInterval;
        initTimer();
        cdd = new CountDownDigitimer(intStopTimer, intSetSpeed);
    }

    public void resetTimer(final int bluetooth) {
        if(bluetooth == 1 && startTimerFlg)
            sendAction(",blockstarted");
        else {
            // Switches back to the main phase colour and loads intSetTimer before redrawing and
            // rebuilding cdd.
            changeIntervalFlg(false);
            intStopTimer = intSetTimer;
            initTimer();
            cdd = new CountDownDigitimer(intStopTimer, intSetSpeed);
        }
    }

    public void startInterval(final int bluetooth) {
        // Remote-capable interval start: blocked while running, otherwise loads the interval and
        // starts counting.
        if(bluetooth == 1 && startTimerFlg)
            sendAction(",blockstarted");
        else {
            resetInterval();
            if (intervalStartFlg) {
                changeTimerFlg(true);
                cdd.start();
            }
        }
    }

    public void resetCountup() {
        // When dismissTimerFlg is set, a running timer is paused through clickTimer first, and
        // then the main duration is reloaded. Otherwise the current time is only redrawn.
        if (dismissTimerFlg) {
            if (startTimerFlg) {
                clickTimer();
            }
            resetTimer(0);
        } else
            initTimer();
    }

    public void initTimer() {
        // Example in countdown mode: 754,321 ms is at least one minute, so minutes =
        // 754321/1000/60 = 12 and seconds = 754%60 = 34, giving "12:34". Under a minute, 45,678
        // gives 45678/1000%60 = 45 and 45678/100%10 = 6, so "45.6 ", because %1$-2d left-aligns to
        // width 2. In count-up mode with 600,000 total and 599,000 remaining, 1,000 is shown as "
        // 1.0 ".
        int intSet = intStopTimer;
        if(strSetCountup.contains("up")) {
            if(intervalStartFlg)
                intSet = intSetInterval - intStopTimer;
            else
                intSet = intSetTimer - intStopTimer;
        }
        if (intSet < 60 * 1000) {
            intTimerMin = intSet / 1000 % 60;
            intTimerSec = intSet / 100 % 10;
            strTimer = String.format("%1$2d", intTimerMin) + "." + String.format("%1$-2d", intTimerSec);
        } else {
            intTimerMin = intSet / 1000 / 60;
            intTimerSec = intSet / 1000 % 60;
            strTimer = String.format("%1$2d", intTimerMin) + ":" + String.format("%1$02d", intTimerSec);
        }
        // The text is sent as, for example, ",timer12:34" before the view is updated.
        sendAction(",timer" + strTimer);
        timer.setText(strTimer);
        initSeconds();
    }

    public void initSeconds() {
        // Completes the digits that initTimer leaves out. Under a minute, 45,678 gives 45678%100 =
        // "78", so the screen reads 45.6 and 78. From one minute up, 754,321 gives "." plus 321,
        // padded to three digits, so ".321".
        int intSet = intStopTimer;
        if(strSetCountup.contains("up")) {
            if(intervalStartFlg)
                intSet = intSetInterval - intStopTimer;
            else
                intSet = intSetTimer - intStopTimer;
        }
        String strTim;
        if (intSet < 60 * 1000)
            strTim = String.format("%1$02d", ( intSet % 100 ));
        else
            strTim = "." + String.format("%1$03d", ( intSet % 1000 ));
        sendAction(",secon" + strTim);
        seconds.setText(strTim);
    }

    public void mPlus(final int bluetooth) {
        // In countdown mode one minute is added, and going past 5,999,999 (99:59.999) subtracts
        // 6,000,000. For example, 5,970,000 + 60,000 = 6,030,000 wraps to 30,000 (0:30). In
        // count-up mode the remaining time drops instead, so the shown elapsed time rises, and it
        // stops at 0 remaining.
        if(bluetooth == 1 && startTimerFlg)
            sendAction(",blockstarted");
        else if(!startTimerFlg) {
            if (strSetCountup.contains("up")) {
                intStopTimer = intStopTimer - 60 * 1000;
                if (intStopTimer < 0) intStopTimer = 0;
            } else {
                intStopTimer = intStopTimer + 60 * 1000;
                if (intStopTimer > 99 * 60 * 1000 + 59 * 1000 + 999)
                    intStopTimer = intStopTimer - (100 * 60 * 1000);
            }
            initTimer();
            cdd = new CountDownDigitimer(intStopTimer, intSetSpeed);
        }
    }

    public void mMinus(final int bluetooth) {
        // In count-up mode the remaining time rises and is capped at the phase total, so the shown
        // elapsed time cannot go below zero. In countdown mode going below 0 adds 6,000,000; for
        // example, 30,000 - 60,000 = -30,000 becomes 5,970,000 (99:30).
        if(bluetooth == 1 && startTimerFlg)
            sendAction(",blockstarted");
        else if(!startTimerFlg) {
            if (strSetCountup.contains("up")) {
                int intSet;
                if(intervalStartFlg)
                    intSet = intSetInterval;
                else
                    intSet = intSetTimer;
                intStopTimer = intStopTimer + 60 * 1000;
                if (intStopTimer > intSet)
                    intStopTimer = intSet;
            } else {
                intStopTimer = intStopTimer - 60 * 1000;
                if (intStopTimer < 0)
                    intStopTimer = intStopTimer + (100 * 60 * 1000);
            }
            initTimer();
            cdd = new CountDownDigitimer(intStopTimer, intSetSpeed);
        }
    }

    public void sPlus(final int bluetooth) {
        // Same rules as mPlus with a 1,000 ms step; for example, 5,999,000 + 1,000 = 6,000,000
        // wraps to 0.
        if(bluetooth == 1 && startTimerFlg)
            sendAction(",blockstarted");
        else if(!startTimerFlg) {
            if (strSetCountup.contains("up")) {
                intStopTimer = intStopTimer - 1000;
                if (intStopTimer < 0) intStopTimer = 0;
            } else {
                intStopTimer = intStopTimer + 1000;
                if (intStopTimer > 99 * 60 * 1000 + 59 * 1000 + 999)
                    intStopTimer = intStopTimer - (100 * 60 * 1000);
            }
            initTimer();
            cdd = new CountDownDigitimer(intStopTimer, intSetSpeed);
        }
    }

    public void sMinus(final int bluetooth) {
        // Same rules as mMinus with a 1,000 ms step; for example, 500 - 1,000 = -500 becomes
        // 5,999,500.
        if(bluetooth == 1 && startTimerFlg)
            sendAction(",blockstarted");
        else if(!startTimerFlg) {
            if (strSetCountup.contains("up"))
            {
                int intSet;
                if(intervalStartFlg)
                    intSet = intSetInterval;
                else
                    intSet = intSetTimer;
                intStopTimer = intStopTimer + 1000;
                if (intStopTimer > intSet) intStopTimer = intSet;
            } else {
                intStopTimer = intStopTimer - 1000;
                if (intStopTimer < 0)
                    intStopTimer = intStopTimer + (100 * 60 * 1000);
            }
            initTimer();
            cdd = new CountDownDigitimer(intStopTimer, intSetSpeed);
        }
    }

    public void dPlus(final int bluetooth) {
        // One millisecond per step; 5,999,999 + 1 wraps to 0 in countdown mode, and 0 stays at 0
        // in count-up mode.
        if(bluetooth == 1 && startTimerFlg)
            sendAction(",blockstarted");
        else if(!startTimerFlg) {
            if (strSetCountup.contains("up")) {
                intStopTimer = intStopTimer - 1;
                if (intStopTimer < 0) intStopTimer = 0;
            } else {
                intStopTimer = intStopTimer + 1;
                if (intStopTimer > 99 * 60 * 1000 + 59 * 1000 + 999)
                    intStopTimer = intStopTimer - (100 * 60 * 1000);
            }
            initTimer();
            cdd = new CountDownDigitimer(intStopTimer, intSetSpeed);
        }
    }

    public void dMinus(final int bluetooth) {
        // One millisecond per step; 0 - 1 becomes 5,999,999 in countdown mode, and count-up stops
        // at the phase total.
        if(bluetooth == 1 && startTimerFlg)
            sendAction(",blockstarted");
        else if(!startTimerFlg) {
            if (strSetCountup.contains("up")) {
                int intSet;
                if(intervalStartFlg)
                    intSet = intSetInterval;
                else
                    intSet = intSetTimer;
                intStopTimer = intStopTimer + 1;
                if (intStopTimer > intSet) intStopTimer = intSet;
            } else {
                intStopTimer = intStopTimer - 1;
                if (intStopTimer < 0)
                    intStopTimer = intStopTimer + (100 * 60 * 1000);
            }
            initTimer();
            cdd = new CountDownDigitimer(intStopTimer, intSetSpeed);
        }
    }

    public void resetBluetooth() {
        // Creates the helper when the preference is on and none is active, and calls onDestroy2
        // when the preference is off but one is active.
        if(bluetoothFlg && !bluetoothOnFlg)
            db = new DigitimerTBluetooth(this);
        if(!bluetoothFlg && bluetoothOnFlg)
            db.onDestroy2();
    }

    public void sendAction(String strId) {
        // Messages are a comma-prefixed tag plus a value, such as ",timcored" or ",timer12:34";
        // when bluetoothOnFlg is false they are dropped.
        if(bluetoothOnFlg)
            db.sendAction(strId);
    }

    public void changeIntervalFlg(boolean flg) {
        // The timer colour marks the phase: intWhite for the interval, red for the main phase. The
        // matching colour tag is sent as well.
        intervalStartFlg = flg;
        if (flg) {
            timer.setTextColor(intWhite);
            sendAction(",timcowhite");
        } else {
            timer.setTextColor(intRed);
            sendAction(",timcored");
        }
    }

    public void clickEdit() {
        // Leaving edit mode puts back the timer's tap handler, restores the edit icon and hides
        // the adjust panel. Entering it removes the handler, so a tap on the digits cannot start
        // the timer while editing, and shows the panel. editFlg is changed before resizeTimer so
        // the new box is measured.
        if (editFlg) {
            editFlg = false;
            timer.setOnTouchListener(this);
            edit_button.setImageResource(intEditId);
            resizeTimer();
            center_relative.setVisibility(View.GONE);
        } else {
            editFlg = true;
            timer.setOnTouchListener(null);
            edit_button.setImageResource(intExitId);
            resizeTimer();
            center_relative.setVisibility(View.VISIBLE);
        }
    }

    public void resetLayout() {
        // flg records whether anything was changed. If so, dm1 runs resizeTimer about 10 ms later,
        // after the new visibility or full-screen state has been laid out.
        boolean flg = false;
        if (displayModeFlg != displayModeFlg2) {
            flg = true;
            displayModeFlg2 = displayModeFlg;
            if (displayModeFlg) {
                display_text.setVisibility(View.VISIBLE);
                menu_button.setVisibility(View.INVISIBLE);
                edit_button.setVisibility(View.INVISIBLE);
                minite_button.setVisibility(View.INVISIBLE);
                second_button.setVisibility(View.INVISIBLE);
            } else {
                display_text.setVisibility(View.INVISIBLE);
                menu_button.setVisibility(View.VISIBLE);
                edit_button.setVisibility(View.VISIBLE);
                minite_button.setVisibility(View.VISIBLE);
                second_button.setVisibility(View.VISIBLE);
            }
        }

        if (fullscreenSetFlg != fullscreenSetFlg2) {
            flg = true;
            fullscreenSetFlg2 = fullscreenSetFlg;
            if (fullscreenSetFlg) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        if (flg) {
            dm1.start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is acted on at release and consumed: it leaves edit mode if active, and otherwise
        // asks before closing. Other keys go on to the default dispatch, after the menu key opens
        // the popup on press.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            buttonSound();
            if(editFlg)
                clickEdit();
            else
                finishDialog();
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!onWindowFlg)
                startWindowFocus();
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                buttonSound();
                popupMenu.show();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void finishDialog() {
        // Confirming goes through finishActivity, so destroyFlg is set before the activity
        // finishes.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.message_finish))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonId) {
                        buttonSound();
                        finishActivity();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        buttonSound();
                    }
                })
                .show();
    }

    public void resetFont() {
        // Example: with colorSetFlg true and backSetFlg false, intWhite becomes black, intGray
        // becomes gray and the second icon set is used. The timer colour is set again only in the
        // interval phase, because the main phase uses red in both schemes.
        if (colorSetFlg) {
            color_text.setVisibility(View.VISIBLE);
            intWhite = getResources().getColor(R.color.black);
            if (backSetFlg)
                intGray = getResources().getColor(R.color.white);
            else
                intGray = getResources().getColor(R.color.gray);
            intEditId = R.drawable.edit2_button;
            intExitId = R.drawable.exit2_button;
            intMenuButtonId = R.drawable.menu_button2;
        } else {
            color_text.setVisibility(View.INVISIBLE);
            intWhite = getResources().getColor(R.color.white);
            if (backSetFlg)
                intGray = getResources().getColor(R.color.black);
            else
                intGray = getResources().getColor(R.color.darkgray);
            intEditId = R.drawable.edit_button;
            intExitId = R.drawable.exit_button;
            intMenuButtonId = R.drawable.menu_button;
        }
        menu_button.setImageResource(intMenuButtonId);
        edit_button.setImageResource(intEditId);
        timerBack.setTextColor(intGray);
        if (intervalStartFlg)
            timer.setTextColor(intWhite);
    }

    public void finishActivity() {
        // Marks a deliberate exit so onStop skips the notification and the wake lock release.
        destroyFlg = true;
        finish();
    }

    public void clickDisconnect() {
        // Lists one label for each connected slot. With bluetoothOnFlg false or no slot connected,
        // the dialog shows an empty list.
        ArrayList<String> array = new ArrayList<String>();
        if(bluetoothOnFlg) {
            if (db.connectFlg1) array.add(getString(R.string.disconnect1));
            if (db.connectFlg2) array.add(getString(R.string.disconnect2));
            if (db.connectFlg3) array.add(getString(R.string.disconnect3));
            if (db.connectFlg4) array.add(getString(R.string.disconnect4));
            if (db.connectFlg5) array.add(getString(R.string.disconnect5));
            if (db.connectFlg6) array.add(getString(R.string.disconnect6));
            if (db.connectFlg7) array.add(getString(R.string.disconnect7));
        }
        String[] str = array.toArray(new String[0]);

        new AlertDialog.Builder(digi)
                .setTitle(getString(R.string.disconnect))
                .setItems(str, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        buttonSound();
                        // The list holds only the connected slots, so the slot is the one the
                        // chosen label names.
                        switch (Arrays.asList(getString(R.string.disconnect1), getString(R.string.disconnect2),
                                getString(R.string.disconnect3), getString(R.string.disconnect4), getString(R.string.disconnect5),
                                getString(R.string.disconnect6), getString(R.string.disconnect7)).indexOf(array.get(which))) {
                            // Example: with only slots 2 and 5 connected, choosing row 1 gives
                            // label disconnect5, index 4, so this switch clears connectFlg5 and
                            // closes connection 4.
                            case 0:
                                db.connectFlg1 = false;
                                Toast.makeText(digi, R.string.message_disconnect1, Toast.LENGTH_SHORT).show();
                                db.destroyConnect(0);
                                break;

                            case 1:
                                db.connectFlg2 = false;
                                Toast.makeText(digi, R.string.message_disconnect2, Toast.LENGTH_SHORT).show();
                                db.destroyConnect(1);
                                break;

                            case 2:
                                db.connectFlg3 = false;
                                Toast.makeText(digi, R.string.message_disconnect3, Toast.LENGTH_SHORT).show();
                                db.destroyConnect(2);
                                break;

                            case 3:
                                db.connectFlg4 = false;
                                Toast.makeText(digi, R.string.message_disconnect4, Toast.LENGTH_SHORT).show();
                                db.destroyConnect(3);
                                break;

                            case 4:
                                db.connectFlg5 = false;
                                Toast.makeText(digi, R.string.message_disconnect5, Toast.LENGTH_SHORT).show();
                                db.destroyConnect(4);
                                break;

                            case 5:
                                db.connectFlg6 = false;
                                Toast.makeText(digi, R.string.message_disconnect6, Toast.LENGTH_SHORT).show();
                                db.destroyConnect(5);
                                break;

                            case 6:
                                db.connectFlg7 = false;
                                Toast.makeText(digi, R.string.message_disconnect7, Toast.LENGTH_SHORT).show();
                                db.destroyConnect(6);
                                break;
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog) {
                buttonSound();
            }

        })
                .show();
    }

    public void notifyTimer(String str) {
        // Same notification id 0 each time, so each call replaces the text shown. The ongoing flag
        // keeps the entry from being swiped away. Any exception while building or posting is
        // ignored.
        try {
            nb.setContentText(str);
            n = nb.build();
            n.flags = Notification.FLAG_ONGOING_EVENT;
            nm.notify(0, n);
        } catch (Exception e) {}
    }

    /**
     * Countdown that keeps intStopTimer equal to the remaining time on each tick, which lets
     * clickTimer pause and resume by building a new timer.
     */
    private class CountDownDigitimer extends CountDownTimer {
        public CountDownDigitimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The last tick can land above zero, so the final display is forced to 0 before the
            // buzzer plays and the running state ends.
            intStopTimer = 0;
            initTimer();
            if (notificationFlg)
                notifyTimer(strTimer);
            longBuzzerSound();
            changeTimerFlg(false);

            // Chaining, traced. After the main phase, resetInterval marks the interval and the
            // first branch below starts it. After the interval, the phase goes back to main with 0
            // remaining. With looping on, the next period's main phase starts; otherwise it waits
            // for a tap, which clickTimer turns into the next period. cdd.start() starts the new
            // timer built by resetInterval or resetTimer, not this instance.
            if (intervalSetFlg) {
                if (intervalStartFlg)
                    changeIntervalFlg(false);
                else
                    resetInterval();

                if (intervalStartFlg) {
                    changeTimerFlg(true);
                    cdd.start();
                } else if(intervalLoopSetFlg) {
                    nextPeriod(0);
                    changeTimerFlg(true);
                    cdd.start();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast to int fits, because durations here stay below 6,000,000 ms.
            intStopTimer = (int)millisUntilFinished;
            initTimer();
            if (notificationFlg)
                notifyTimer(strTimer);
        }
    }



    /**
     * One-shot delay. onFinish runs resizeTimer and puts a fresh 10 ms instance in dm1 for the
     * next resetLayout.
     */
    protected class DelayMethod1 extends CountDownTimer {
        public DelayMethod1(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            dm1 = new DelayMethod1(10, 10);
            resizeTimer();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
