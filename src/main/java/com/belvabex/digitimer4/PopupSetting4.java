/*
 * Shows a full-window editor for the preset time, interval break, count direction, display and
 * sound options and mode, arranged as tabs whose header views swap the visible panel. onCreate
 * binds the views and registers this object as their touch, long-click and checked-change
 * listener. onStart fills fields and widgets from preferences while startFlg mutes the click
 * sound. Callbacks then edit fields and TextViews, and long presses repeat a step on a background
 * thread that posts back through handler until the volatile cntRepeatFlg drops. Save compares
 * onStart snapshots with current values to raise one of digi's dismiss flags before writing.
 */
package com.belvabex.digitimer4;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Settings dialog for Digitimer4. It loads values from digi.sharedPref in onStart, edits them
 * locally, and writes them back only on Save. digi is never assigned: every member read
 * through it is static in Digitimer4.
 */
public class PopupSetting4 extends Dialog implements View.OnLongClickListener,
    View.OnTouchListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read for preferences, colours, fonts, drawables, the button sound and the dismiss flags;
     * every digi call in this class goes through this field, so it must resolve before onCreate
     * runs.
     */
    Digitimer4 digi;

    /**
     * Uses the platform's default dialog theme; all view setup is deferred to onCreate and all
     * value loading to onStart.
     */
    public PopupSetting4(Context context) {
        super(context);
    }
    int intMinite;
    int intSecond;
    /**
     * Scratch values for iPlus and iMinus: each step re-parses the TextView into these, changes
     * them by one and writes them back, so they carry nothing between presses.
     */
    int intMInterval;
    int intSInterval;
    /**
     * Scratch values for hPlus and hMinus, re-parsed from the half-time TextViews on every step
     * exactly like the interval pair.
     */
    int intMHalf;
    int intSHalf;
    int intTimeout;
    int intFoul;
    int intDelay;
    int intClock;

    int intMOvertime;
    int intMOvertime8;
    int intSOvertime;
    int intSOvertime8;
    int intMMinor;
    int intSMinor;
    int intMBefore;
    int intSBefore;

    /**
     * Mirrors the interval and loop checkboxes; loaded in onStart, changed in onCheckedChanged and
     * written by setPref under pref_interval_flg and pref_interval_loop.
     */
    boolean intervalFlg;
    boolean intervalLoopFlg;
    boolean clock14Flg;
    boolean penaltyTimerFlg;
    boolean penaltySoundFlg;
    boolean clockscoreFlg;

    String strPeriod;
    String strPeriod8;
    String strClock;
    String strDelay;
    String strFoul;
    String strResetfoul;
    String strResettimeout;
    String strArrow;
    String strTimeout;

    String strMOvertime;
    String strSOvertime;
    String strMOvertime8;
    String strSOvertime8;
    String strMMinor;
    String strSMinor;
    String strMBefore;
    String strSBefore;

    /**
     * Mode string captured in onStart; Save compares it with strMode to decide whether
     * digi.dismissFlg is raised.
     */
    String strStartMode;

    boolean endlessFoulFlg;
    boolean separateFlg;

    /**
     * Holds "up" or "down" once onStart has matched the stored value, and is updated by the
     * count-direction radio buttons.
     */
    String strCountup;
    String strMInterval;
    String strSInterval;
    String strMHalf;
    String strSHalf;
    String strMinite;
    String strSecond;
    /**
     * Snapshots taken in onStart from the stored strings; Save compares them with the current
     * TextView text to detect edits made in this session.
     */
    String strStartCountup;
    String strStartMInterval;
    String strStartSInterval;
    String strStartMinite;
    String strStartSecond;
    /**
     * Current mode key, one of the sixteen literals matched in onStart and onCheckedChanged;
     * written to pref_mode by setPref.
     */
    String strMode;

    /**
     * Digits typed so far into the minutes (cntM) or seconds (cntS) field; each returns to 0 after
     * the second digit or when a digit goes to the other field, and onStart zeroes both.
     */
    int cntM;
    int cntS;

    boolean centerFlg;
    /**
     * True only while onStart is pushing stored values into widgets; the checked-change callbacks
     * test it so that programmatic setChecked and check calls make no sound.
     */
    boolean startFlg;
    boolean intervalAutoFlg;
    boolean colorFlg;
    boolean backFlg;
    boolean fullscreenFlg;
    boolean screenFlg;

    boolean centerFlg8;
    boolean goalFlg8;
    boolean omActiveFlg8;
    boolean scoreButtonFlg8;

    boolean centerFlgS;
    boolean scoreTwoFlgS;
    boolean omActiveFlg;
    boolean osActiveFlg;
    boolean osActiveFlg8;
    boolean bluetoothFlg;

    /**
     * Which of the main minutes/seconds fields receives keypad digits; activeMinite and
     * activeSecond set one true and the other false, and onStart starts with minutes.
     */
    boolean mActiveFlg;
    boolean sActiveFlg;

    /**
     * imActiveFlg marks the interval minutes field as the target of iPlus and iMinus, isActiveFlg
     * the seconds field; activeMInterval and activeSInterval keep them opposite.
     */
    boolean isActiveFlg;
    boolean imActiveFlg;

    /**
     * hmActiveFlg selects half-time minutes for hPlus and hMinus, hsActiveFlg the seconds;
     * activeMHalf and activeSHalf keep them opposite.
     */
    boolean hmActiveFlg;
    boolean hsActiveFlg;

    boolean mmActiveFlg;
    boolean msActiveFlg;

    boolean bmActiveFlg;
    boolean bsActiveFlg;

    boolean zeroFlg;

    boolean beforeFlg;
    boolean delayFlg;
    boolean englishFlg;


    // ID
    TextView set_timer_view;
    TextView set_interval_view;
    TextView set_countup_view;
    TextView set_clock_view;
    TextView set_delay_view;
    TextView set_center_view;
    TextView set_center_viewS;
    TextView set_font_view;
    TextView set_foul_view;
    TextView set_timeout_view;
    TextView set_period_view;
    TextView set_bluetooth_view;
    TextView set_bar_view;
    TextView set_sound_view;
    TextView set_screen_view;
    TextView set_mode_view;

    LinearLayout set_timer_list;
    LinearLayout set_interval_list;
    LinearLayout set_countup_list;
    LinearLayout set_clock_list;
    LinearLayout set_delay_list;
    LinearLayout set_center_list;
    LinearLayout set_center_listS;
    LinearLayout set_font_list;
    ScrollView set_foul_list;
    LinearLayout set_timeout_list;
    LinearLayout set_period_list;
    LinearLayout set_bluetooth_list;
    LinearLayout set_bar_list;
    LinearLayout set_sound_list;
    LinearLayout set_screen_list;
    LinearLayout set_mode_list;

    LinearLayout set_center_list8;
    LinearLayout set_period_list8;

    LinearLayout set_second_linear;
    LinearLayout set_clock_linear;
    LinearLayout set_foul_linear;
    LinearLayout set_timeout_linear;
    LinearLayout set_overtime_linear;
    LinearLayout set_overtime_linear8;
    LinearLayout set_half_linear;
    LinearLayout set_interval_linear;

    TextView set_second_text;
    TextView set_arrow_text;

    TextView set_scroll_up;
    TextView set_scroll_down;
    TextView set_minite;
    TextView set_second;
    Button set_timer1;
    Button set_timer2;
    Button set_timer3;
    Button set_timer4;
    Button set_timer5;
    Button set_timer6;
    Button set_timer7;
    Button set_timer8;
    Button set_timer9;
    Button set_timerC;
    Button set_timer0;
    Button set_timerS;
    TextView set_clock;
    TextView set_interval_minite;
    TextView set_interval_second;
    TextView set_interval_time;
    TextView set_half_minite;
    TextView set_half_second;
    TextView set_half_time;
    TextView set_foul;
    TextView set_timeout;
    TextView set_overtime_minite;
    TextView set_overtime_second;
    TextView set_delay_second;

    TextView set_overtime_minite8;
    TextView set_overtime_second8;
    TextView set_score_text8;
    TextView set_goal_text8;

    TextView set_loop_text;
    TextView set_auto_text;
    TextView set_zero_text;
    TextView set_english_text;

    Button set_minor_plus;
    Button set_minor_minus;

    TextView set_minor_minite;
    TextView set_minor_second;

    TextView set_before_view;

    TextView set_beforesecond_text;

    LinearLayout set_beforesecond_linear;

    TextView set_beforeminite;
    TextView set_beforesecond;

    Button set_beforesecond_plus;
    Button set_beforesecond_minus;

    TextView set_overtime_minite5;
    TextView set_overtime_second5;
    TextView set_foul5;
    TextView set_timeout5;

    TextView set_foul_view5;
    TextView set_timeout_view5;
    TextView set_period_view5;

    LinearLayout set_foul_linear5;
    LinearLayout set_timeout_linear5;
    LinearLayout set_overtime_linear5;

    ScrollView set_foul_list5;
    LinearLayout set_timeout_list5;
    LinearLayout set_period_list5;

    Button set_foul_plus5;
    Button set_foul_minus5;
    Button set_timeout_plus5;
    Button set_timeout_minus5;
    Button set_overtime_plus5;
    Button set_overtime_minus5;


    Button set_save;
    Button set_cancel;

    Button set_interval_plus;
    Button set_interval_minus;
    Button set_half_plus;
    Button set_half_minus;

    Button set_clock_plus;
    Button set_clock_minus;

    Button set_second_plus;
    Button set_second_minus;

    Button set_foul_plus;
    Button set_foul_minus;

    Button set_timeout_plus;
    Button set_timeout_minus;

    Button set_overtime_plus;
    Button set_overtime_minus;

    Button set_overtime_plus8;
    Button set_overtime_minus8;

    ScrollView set_scroll_view;
    RadioButton set_count_up;
    RadioButton set_count_down;
    CheckBox set_interval;
    CheckBox set_loop;
    CheckBox set_auto;
    CheckBox set_center;
    CheckBox set_center8;
    CheckBox set_score8;
    CheckBox set_color;
    CheckBox set_delay;
    CheckBox set_before;
    CheckBox set_fullscreen;
    CheckBox set_screen;
    CheckBox set_sound;
    CheckBox set_bluetooth;
    CheckBox set_english;
    RadioButton set_arrow_1;
    RadioButton set_arrow_2;
    RadioButton set_arrow_3;
    RadioButton set_mode_mode00;
    RadioButton set_mode_mode01;
    RadioButton set_mode_mode2;
    RadioButton set_mode_modeC;
    RadioButton set_mode_modeB;
    RadioButton set_mode_mode1;
    RadioButton set_mode_modeS;
    RadioButton set_mode_modeT;
    RadioButton set_mode_mode5;
    RadioButton set_mode_mode6;
    RadioButton set_mode_modeM;
    RadioButton set_mode_mode7;
    RadioButton set_mode_modeD;
    RadioButton set_mode_mode8;
    RadioButton set_mode_mode9;
    RadioButton set_period_2;
    RadioButton set_period_4;
    CheckBox set_centerS;
    CheckBox set_scoreS;
    RadioButton set_period8_2;
    RadioButton set_period8_3;
    RadioButton set_period8_4;

    TextView set_period_view8;
    TextView set_center_view8;

    CheckBox set_clock14;
    CheckBox set_separate;
    CheckBox set_endless;
    CheckBox set_goal8;

    CheckBox set_penalty_timer;
    CheckBox set_penalty_sound;

    LinearLayout set_penalty_list;
    TextView set_penalty_view;

    RadioGroup set_countup_group;
    RadioGroup set_arrow_group;
    RadioGroup set_period_group;
    RadioGroup set_mode_group;
    RadioGroup set_period_group8;

    CheckBox set_zero;
    LinearLayout set_minor_linear;

    TextView set_back_text;
    CheckBox set_back;

    /**
     * Last button found for a checked id in onCheckedChanged; compared by identity with the mode
     * and count buttons.
     */
    RadioButton checkedButton;
    /**
     * Mode buttons indexed so that the slot a button sits in determines the mode string chosen in
     * onCheckedChanged.
     */
    RadioButton[] set_mode;

    LinearLayout set_before_list;

    RadioGroup set_resetfoul_group;
    RadioButton set_resetfoul_0;
    RadioButton set_resetfoul_1;
    RadioButton set_resetfoul_2;

    RadioGroup set_resettimeout_group;
    RadioButton set_resettimeout_0;
    RadioButton set_resettimeout_1;
    RadioButton set_resettimeout_2;

    CheckBox set_clockscore;

    /**
     * Thread started by the latest long press; each long press overwrites this reference with a
     * new thread.
     */
    Thread cntThread;
    /**
     * Written on the UI thread and read by the repeat threads; volatile makes the cleared value
     * visible to a looping thread without further locking.
     */
    volatile boolean cntRepeatFlg;

    /**
     * Auto-scrolls the settings list upward while the up arrow is held, about one 10-pixel step
     * every 10 ms.
     */
    public Runnable cntScrollUp = new Runnable() {
        public void run() {
            while (cntRepeatFlg) {
                try {
                    // The interrupt is swallowed, so an interrupted thread keeps looping; only
                    // cntRepeatFlg ends it.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                // Scrolling must happen on the UI thread, so each step is posted through handler.
                // Because the flag is tested only before sleeping, a release during the sleep
                // still lets one last step be posted.
                handler.post(new Runnable() {
                    public void run() {
                        int i = set_scroll_view.getScrollY();
                        // Each step is relative to the live scroll position, so repeated posts
                        // accumulate: five steps from Y 300 end near 250, and smoothScrollTo
                        // clamps at the top.
                        set_scroll_view.smoothScrollTo(0, i - 10);
                    }
                });
            }
        }
    };

    /**
     * Mirror of cntScrollUp that moves the list 10 pixels down per step while the down arrow is
     * held.
     */
    public Runnable cntScrollDwon = new Runnable() {
        public void run() {
            while (cntRepeatFlg) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    public void run() {
                        int i = set_scroll_view.getScrollY();
                        set_scroll_view.smoothScrollTo(0, i + 10);
                    }
                });
            }
        }
    };

    /**
     * Repeats iPlus about every 100 ms while the interval plus button stays held, roughly ten
     * steps a second.
     */
    public Runnable cntIPlus = new Runnable() {
        public void run() {
            while (cntRepeatFlg) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    public void run() {
                        // Each repeated step plays the button sound, the same as a single tap does
                        // in onTouch.
                        digi.buttonSound();
                        iPlus();
                    }
                });
            }
        }
    };

    /**
     * Repeats iMinus about every 100 ms while the interval minus button is held, with a sound per
     * step.
     */
    public Runnable cntIMinus = new Runnable() {
        public void run() {
            while (cntRepeatFlg) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    public void run() {
                        digi.buttonSound();
                        iMinus();
                    }
                });
            }
        }
    };

    /**
     * Repeats hPlus about every 100 ms while the half-time plus button is held.
     */
    public Runnable cntHPlus = new Runnable() {
        public void run() {
            while (cntRepeatFlg) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    public void run() {
                        digi.buttonSound();
                        hPlus();
                    }
                });
            }
        }
    };

    /**
     * Repeats hMinus about every 100 ms while the half-time minus button is held.
     */
    public Runnable cntHMinus = new Runnable() {
        public void run() {
            while (cntRepeatFlg) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    public void run() {
                        digi.buttonSound();
                        hMinus();
                    }
                });
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the dialog; the repeat runnables post their UI work here. On any message it calls
     * stop on cntThread, if set, and clears the field.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (cntThread != null) {
                cntThread.stop();
                cntThread = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView; the platform rejects feature
        // requests once content has been added.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_setting);

        // Stretches the dialog window across the screen instead of wrapping its content.
        getWindow().setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Alpha 200 of 255 gives a mostly opaque black backdrop over the screen behind.
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.argb(200, 0, 0, 0)));

        // Each lookup is cast to the type the code expects; a layout id of another type throws
        // ClassCastException, and a missing id leaves the field null until a later call on it
        // fails.
        set_timer_view = (TextView) findViewById(R.id.set_timer_view);
        set_interval_view = (TextView) findViewById(R.id.set_interval_view);
        set_countup_view = (TextView) findViewById(R.id.set_countup_view);
        set_clock_view = (TextView) findViewById(R.id.set_clock_view);
        set_delay_view = (TextView) findViewById(R.id.set_delay_view);
        set_center_view = (TextView) findViewById(R.id.set_center_view);
        set_center_viewS = (TextView) findViewById(R.id.set_center_viewS);
        set_foul_view = (TextView) findViewById(R.id.set_foul_view);
        set_timeout_view = (TextView) findViewById(R.id.set_timeout_view);
        set_period_view = (TextView) findViewById(R.id.set_period_view);
        set_bluetooth_view = (TextView) findViewById(R.id.set_bluetooth_view);
        set_bar_view = (TextView) findViewById(R.id.set_bar_view);
        set_sound_view = (TextView) findViewById(R.id.set_sound_view);
        set_screen_view = (TextView) findViewById(R.id.set_screen_view);
        set_mode_view = (TextView) findViewById(R.id.set_mode_view);
        set_period_view8 = (TextView) findViewById(R.id.set_period_view8);
        set_center_view8 = (TextView) findViewById(R.id.set_center_view8);
        set_penalty_view = (TextView) findViewById(R.id.set_penalty_view);
        set_font_view = (TextView) findViewById(R.id.set_font_view);
        set_foul_view5 = (TextView) findViewById(R.id.set_foul_view5);
        set_timeout_view5 = (TextView) findViewById(R.id.set_timeout_view5);
        set_period_view5 = (TextView) findViewById(R.id.set_period_view5);

        set_save = (Button) findViewById(R.id.set_save);
        set_cancel = (Button) findViewById(R.id.set_cancel);

        set_timer_list = (LinearLayout) findViewById(R.id.set_timer_list);
        set_interval_list = (LinearLayout) findViewById(R.id.set_interval_list);
        set_countup_list = (LinearLayout) findViewById(R.id.set_countup_list);
        set_clock_list = (LinearLayout) findViewById(R.id.set_clock_list);
        set_delay_list = (LinearLayout) findViewById(R.id.set_delay_list);
        set_center_list = (LinearLayout) findViewById(R.id.set_center_list);
        set_center_listS = (LinearLayout) findViewById(R.id.set_center_listS);
        set_foul_list = (ScrollView) findViewById(R.id.set_foul_list);
        set_timeout_list = (LinearLayout) findViewById(R.id.set_timeout_list);
        set_period_list = (LinearLayout) findViewById(R.id.set_period_list);
        set_bluetooth_list = (LinearLayout) findViewById(R.id.set_bluetooth_list);
        set_bar_list = (LinearLayout) findViewById(R.id.set_bar_list);
        set_sound_list = (LinearLayout) findViewById(R.id.set_sound_list);
        set_screen_list = (LinearLayout) findViewById(R.id.set_screen_list);
        set_mode_list = (LinearLayout) findViewById(R.id.set_mode_list);

        set_center_list8 = (LinearLayout) findViewById(R.id.set_center_list8);
        set_period_list8 = (LinearLayout) findViewById(R.id.set_period_list8);

        set_penalty_list = (LinearLayout) findViewById(R.id.set_penalty_list);
        set_font_list = (LinearLayout) findViewById(R.id.set_font_list);

        set_foul_list5 = (ScrollView) findViewById(R.id.set_foul_list5);
        set_timeout_list5 = (LinearLayout) findViewById(R.id.set_timeout_list5);
        set_period_list5 = (LinearLayout) findViewById(R.id.set_period_list5);

        set_scroll_view = (ScrollView) findViewById(R.id.set_scroll_view);
        set_scroll_up = (TextView) findViewById(R.id.set_scroll_up);
        set_scroll_down = (TextView) findViewById(R.id.set_scroll_down);
        set_minite = (TextView) findViewById(R.id.set_minite);
        set_second = (TextView) findViewById(R.id.set_second);
        set_timer1 = (Button) findViewById(R.id.set_timer1);
        set_timer2 = (Button) findViewById(R.id.set_timer2);
        set_timer3 = (Button) findViewById(R.id.set_timer3);
        set_timer4 = (Button) findViewById(R.id.set_timer4);
        set_timer5 = (Button) findViewById(R.id.set_timer5);
        set_timer6 = (Button) findViewById(R.id.set_timer6);
        set_timer7 = (Button) findViewById(R.id.set_timer7);
        set_timer8 = (Button) findViewById(R.id.set_timer8);
        set_timer9 = (Button) findViewById(R.id.set_timer9);
        set_timerC = (Button) findViewById(R.id.set_timerC);
        set_timer0 = (Button) findViewById(R.id.set_timer0);
        set_timerS = (Button) findViewById(R.id.set_timerS);
        set_interval_time = (TextView) findViewById(R.id.set_interval_time);
        set_half_time = (TextView) findViewById(R.id.set_half_time);
        set_interval = (CheckBox) findViewById(R.id.set_interval);
        set_interval_linear = (LinearLayout) findViewById(R.id.set_interval_linear);
        set_half_linear = (LinearLayout) findViewById(R.id.set_half_linear);
        set_interval_minite = (TextView) findViewById(R.id.set_interval_minite);
        set_interval_second = (TextView) findViewById(R.id.set_interval_second);
        set_half_minite = (TextView) findViewById(R.id.set_half_minite);
        set_half_second = (TextView) findViewById(R.id.set_half_second);
        set_interval_plus = (Button) findViewById(R.id.set_interval_plus);
        set_interval_minus = (Button) findViewById(R.id.set_interval_minus);
        set_half_plus = (Button) findViewById(R.id.set_half_plus);
        set_half_minus = (Button) findViewById(R.id.set_half_minus);
        set_loop_text = (TextView) findViewById(R.id.set_loop_text);
        set_loop = (CheckBox) findViewById(R.id.set_loop);
        set_auto_text = (TextView) findViewById(R.id.set_auto_text);
        set_auto = (CheckBox) findViewById(R.id.set_auto);
        set_countup_group = (RadioGroup) findViewById(R.id.set_countup_group);
        set_count_up = (RadioButton) findViewById(R.id.set_count_up);
        set_count_down = (RadioButton) findViewById(R.id.set_count_down);
        set_clock_linear = (LinearLayout) findViewById(R.id.set_clock_linear);
        set_clock = (TextView) findViewById(R.id.set_clock);
        set_clock_plus = (Button) findViewById(R.id.set_clock_plus);
        set_clock_minus = (Button) findViewById(R.id.set_clock_minus);
        set_clock14 = (CheckBox) findViewById(R.id.set_clock14);
        set_separate = (CheckBox) findViewById(R.id.set_separate);
        set_delay = (CheckBox) findViewById(R.id.set_delay);
        set_second_linear = (LinearLayout) findViewById(R.id.set_second_linear);
        set_second_text = (TextView) findViewById(R.id.set_second_text);
        set_delay_second = (TextView) findViewById(R.id.set_delay_second);
        set_second_plus = (Button) findViewById(R.id.set_second_plus);
        set_second_minus = (Button) findViewById(R.id.set_second_minus);
        set_center = (CheckBox) findViewById(R.id.set_center);
        set_arrow_text = (TextView) findViewById(R.id.set_arrow_text);
        set_arrow_group = (RadioGroup) findViewById(R.id.set_arrow_group);
        set_arrow_1 = (RadioButton) findViewById(R.id.set_arrow_1);
        set_arrow_2 = (RadioButton) findViewById(R.id.set_arrow_2);
        set_arrow_3 = (RadioButton) findViewById(R.id.set_arrow_3);
        set_foul_linear = (LinearLayout) findViewById(R.id.set_foul_linear);
        set_foul = (TextView) findViewById(R.id.set_foul);
        set_foul_plus = (Button) findViewById(R.id.set_foul_plus);
        set_foul_minus = (Button) findViewById(R.id.set_foul_minus);
        set_endless = (CheckBox) findViewById(R.id.set_endless);
        set_timeout_linear = (LinearLayout) findViewById(R.id.set_timeout_linear);
        set_timeout = (TextView) findViewById(R.id.set_timeout);
        set_timeout_plus = (Button) findViewById(R.id.set_timeout_plus);
        set_timeout_minus = (Button) findViewById(R.id.set_timeout_minus);
        set_period_group = (RadioGroup) findViewById(R.id.set_period_group);
        set_period_2 = (RadioButton) findViewById(R.id.set_period_2);
        set_period_4 = (RadioButton) findViewById(R.id.set_period_4);
        set_overtime_linear = (LinearLayout) findViewById(R.id.set_overtime_linear);
        set_overtime_minite = (TextView) findViewById(R.id.set_overtime_minite);
        set_overtime_second = (TextView) findViewById(R.id.set_overtime_second);
        set_overtime_plus = (Button) findViewById(R.id.set_overtime_plus);
        set_overtime_minus = (Button) findViewById(R.id.set_overtime_minus);

        set_centerS = (CheckBox) findViewById(R.id.set_centerS);
        set_scoreS = (CheckBox) findViewById(R.id.set_scoreS);

        set_center8 = (CheckBox) findViewById(R.id.set_center8);
        set_score8 = (CheckBox) findViewById(R.id.set_score8);
        set_score_text8 = (TextView) findViewById(R.id.set_sccore_text8);
        set_goal_text8 = (TextView) findViewById(R.id.set_goal_text8);
        set_goal8 = (CheckBox) findViewById(R.id.set_goal8);
        set_period_group8 = (RadioGroup) findViewById(R.id.set_period_group8);
        set_period8_2 = (RadioButton) findViewById(R.id.set_period8_2);
        set_period8_3 = (RadioButton) findViewById(R.id.set_period8_3);
        set_period8_4 = (RadioButton) findViewById(R.id.set_period8_4);
        set_overtime_linear8 = (LinearLayout) findViewById(R.id.set_overtime_linear8);
        set_overtime_minite8 = (TextView) findViewById(R.id.set_overtime_minite8);
        set_overtime_second8 = (TextView) findViewById(R.id.set_overtime_second8);
        set_overtime_plus8 = (Button) findViewById(R.id.set_overtime_plus8);
        set_overtime_minus8 = (Button) findViewById(R.id.set_overtime_minus8);

        set_penalty_timer = (CheckBox) findViewById(R.id.set_penalty_timer);
        set_penalty_sound = (CheckBox) findViewById(R.id.set_penalty_sound);

        set_color = (CheckBox) findViewById(R.id.set_color);
        set_english = (CheckBox) findViewById(R.id.set_english);
        set_zero = (CheckBox) findViewById(R.id.set_zero);

        set_minor_linear = (LinearLayout) findViewById(R.id.set_minor_linear);
        set_minor_minite = (TextView) findViewById(R.id.set_minor_minite);
        set_minor_second = (TextView) findViewById(R.id.set_minor_second);
        set_minor_plus = (Button) findViewById(R.id.set_minor_plus);
        set_minor_minus = (Button) findViewById(R.id.set_minor_minus);

        set_back_text = (TextView) findViewById(R.id.set_back_text);
        set_back = (CheckBox) findViewById(R.id.set_back);

        set_resetfoul_group = (RadioGroup) findViewById(R.id.set_resetfoul_group);
        set_resetfoul_1 = (RadioButton) findViewById(R.id.set_resetfoul_1);
        set_resetfoul_2 = (RadioButton) findViewById(R.id.set_resetfoul_2);
        set_resetfoul_0 = (RadioButton) findViewById(R.id.set_resetfoul_0);

        set_resettimeout_group = (RadioGroup) findViewById(R.id.set_resettimeout_group);
        set_resettimeout_1 = (RadioButton) findViewById(R.id.set_resettimeout_1);
        set_resettimeout_2 = (RadioButton) findViewById(R.id.set_resettimeout_2);
        set_resettimeout_0 = (RadioButton) findViewById(R.id.set_resettimeout_0);

        set_clockscore = (CheckBox) findViewById(R.id.set_clockscore);

        set_zero_text = (TextView) findViewById(R.id.set_zero_text);
        set_english_text = (TextView) findViewById(R.id.set_english_text);

        set_before_list = (LinearLayout) findViewById(R.id.set_before_list);
        set_before_view = (TextView) findViewById(R.id.set_before_view);

        set_beforesecond_text = (TextView) findViewById(R.id.set_beforesecond_text);

        set_beforesecond_linear = (LinearLayout) findViewById(R.id.set_beforesecond_linear);
        set_before = (CheckBox) findViewById(R.id.set_before);

        set_beforeminite = (TextView) findViewById(R.id.set_beforeminite);
        set_beforesecond = (TextView) findViewById(R.id.set_beforesecond);

        set_beforesecond_plus = (Button) findViewById(R.id.set_beforesecond_plus);
        set_beforesecond_minus = (Button) findViewById(R.id.set_beforesecond_minus);

        set_overtime_minite5 = (TextView) findViewById(R.id.set_overtime_minite5);
        set_overtime_second5 = (TextView) findViewById(R.id.set_overtime_second5);
        set_overtime_plus5 = (Button) findViewById(R.id.set_overtime_plus5);
        set_overtime_minus5 = (Button) findViewById(R.id.set_overtime_minus5);

        set_foul_linear5 = (LinearLayout) findViewById(R.id.set_foul_linear5);
        set_foul5 = (TextView) findViewById(R.id.set_foul5);
        set_foul_plus5 = (Button) findViewById(R.id.set_foul_plus5);
        set_foul_minus5 = (Button) findViewById(R.id.set_foul_minus5);

        set_timeout_linear5 = (LinearLayout) findViewById(R.id.set_timeout_linear5);
        set_timeout5 = (TextView) findViewById(R.id.set_timeout5);
        set_timeout_plus5 = (Button) findViewById(R.id.set_timeout_plus5);
        set_timeout_minus5 = (Button) findViewById(R.id.set_timeout_minus5);

        set_fullscreen = (CheckBox) findViewById(R.id.set_fullscreen);
        set_sound = (CheckBox) findViewById(R.id.set_sound);
        set_screen = (CheckBox) findViewById(R.id.set_screen);
        set_bluetooth = (CheckBox) findViewById(R.id.set_bluetooth);

        // Twenty slots, of which only indices 0 to 15 are filled below; the empty ones stay null
        // and can never equal a button found by id.
        set_mode = new RadioButton[20];

        set_mode_group = (RadioGroup) findViewById(R.id.set_mode_group);
        // The order here fixes the index-to-mode mapping used in onCheckedChanged, for example
        // slot 3 is mode1 and slot 13 is mod10; reordering one list without the other mismatches
        // saved modes.
        set_mode[0] = (RadioButton) findViewById(R.id.set_mode_mode2);
        set_mode[1] = (RadioButton) findViewById(R.id.set_mode_modeC);
        set_mode[2] = (RadioButton) findViewById(R.id.set_mode_modeB);
        set_mode[3] = (RadioButton) findViewById(R.id.set_mode_mode1);
        set_mode[4] = (RadioButton) findViewById(R.id.set_mode_modeS);
        set_mode[5] = (RadioButton) findViewById(R.id.set_mode_modeT);
        set_mode[6] = (RadioButton) findViewById(R.id.set_mode_mode5);
        set_mode[7] = (RadioButton) findViewById(R.id.set_mode_mode6);
        set_mode[8] = (RadioButton) findViewById(R.id.set_mode_modeM);
        set_mode[9] = (RadioButton) findViewById(R.id.set_mode_mode7);
        set_mode[10] = (RadioButton) findViewById(R.id.set_mode_modeD);
        set_mode[11] = (RadioButton) findViewById(R.id.set_mode_mode8);
        set_mode[12] = (RadioButton) findViewById(R.id.set_mode_mode9);
        set_mode[13] = (RadioButton) findViewById(R.id.set_mode_mod10);
        set_mode[14] = (RadioButton) findViewById(R.id.set_mode_mod11);
        set_mode[15] = (RadioButton) findViewById(R.id.set_mode_mod12);

        // The scroll arrows get both listeners: touch-down scrolls once by 50 pixels, a long press
        // starts the 10-pixel repeat thread, and lifting the finger stops it.
        set_scroll_up.setOnTouchListener(this);
        set_scroll_down.setOnTouchListener(this);

        set_scroll_up.setOnLongClickListener(this);
        set_scroll_down.setOnLongClickListener(this);

        // Tab headers; onTouch opens a panel only for the headers it has a branch for, so touches
        // on the others change nothing.
        set_timer_view.setOnTouchListener(this);
        set_interval_view.setOnTouchListener(this);
        set_countup_view.setOnTouchListener(this);
        set_clock_view.setOnTouchListener(this);
        set_delay_view.setOnTouchListener(this);
        set_center_view.setOnTouchListener(this);
        set_center_viewS.setOnTouchListener(this);
        set_font_view.setOnTouchListener(this);
        set_foul_view.setOnTouchListener(this);
        set_timeout_view.setOnTouchListener(this);
        set_period_view.setOnTouchListener(this);
        set_bluetooth_view.setOnTouchListener(this);
        set_bar_view.setOnTouchListener(this);
        set_sound_view.setOnTouchListener(this);
        set_screen_view.setOnTouchListener(this);
        set_mode_view.setOnTouchListener(this);

        // Save and Cancel act on touch-down rather than on release.
        set_save.setOnTouchListener(this);
        set_cancel.setOnTouchListener(this);

        set_minite.setOnTouchListener(this);
        set_second.setOnTouchListener(this);

        set_timer1.setOnTouchListener(this);
        set_timer2.setOnTouchListener(this);
        set_timer3.setOnTouchListener(this);
        set_timer4.setOnTouchListener(this);
        set_timer5.setOnTouchListener(this);
        set_timer6.setOnTouchListener(this);
        set_timer7.setOnTouchListener(this);
        set_timer8.setOnTouchListener(this);
        set_timer9.setOnTouchListener(this);
        set_timer0.setOnTouchListener(this);
        set_timerS.setOnTouchListener(this);
        set_timerC.setOnTouchListener(this);

        set_interval_minite.setOnTouchListener(this);
        set_interval_second.setOnTouchListener(this);

        set_interval_plus.setOnTouchListener(this);
        set_interval_minus.setOnTouchListener(this);

        set_half_minite.setOnTouchListener(this);
        set_half_second.setOnTouchListener(this);

        set_half_plus.setOnTouchListener(this);
        set_half_minus.setOnTouchListener(this);

        set_clock_plus.setOnTouchListener(this);
        set_clock_minus.setOnTouchListener(this);

        set_second_plus.setOnTouchListener(this);
        set_second_minus.setOnTouchListener(this);

        set_foul_plus.setOnTouchListener(this);
        set_foul_minus.setOnTouchListener(this);

        set_timeout_plus.setOnTouchListener(this);
        set_timeout_minus.setOnTouchListener(this);

        set_overtime_minite.setOnTouchListener(this);
        set_overtime_second.setOnTouchListener(this);

        set_overtime_plus.setOnTouchListener(this);
        set_overtime_minus.setOnTouchListener(this);

        set_center_view8.setOnTouchListener(this);
        set_period_view8.setOnTouchListener(this);
        set_overtime_minite8.setOnTouchListener(this);
        set_overtime_second8.setOnTouchListener(this);
        set_overtime_plus8.setOnTouchListener(this);
        set_overtime_minus8.setOnTouchListener(this);

        set_penalty_view.setOnTouchListener(this);
        set_font_view.setOnTouchListener(this);

        // Long clicks are registered on more buttons than onLongClick handles; only the interval,
        // half-time and scroll buttons start a repeat thread.
        set_interval_plus.setOnLongClickListener(this);
        set_interval_minus.setOnLongClickListener(this);
        set_half_plus.setOnLongClickListener(this);
        set_half_minus.setOnLongClickListener(this);

        set_clock_plus.setOnLongClickListener(this);
        set_clock_minus.setOnLongClickListener(this);

        set_second_plus.setOnLongClickListener(this);
        set_second_minus.setOnLongClickListener(this);

        set_foul_plus.setOnLongClickListener(this);
        set_foul_minus.setOnLongClickListener(this);

        set_timeout_plus.setOnLongClickListener(this);
        set_timeout_minus.setOnLongClickListener(this);

        set_overtime_plus.setOnLongClickListener(this);
        set_overtime_minus.setOnLongClickListener(this);

        set_overtime_plus8.setOnLongClickListener(this);
        set_overtime_minus8.setOnLongClickListener(this);

        // One listener serves every radio group, so onCheckedChanged must tell groups apart by the
        // checked button rather than by the group.
        set_countup_group.setOnCheckedChangeListener(this);
        set_arrow_group.setOnCheckedChangeListener(this);
        set_period_group.setOnCheckedChangeListener(this);
        set_mode_group.setOnCheckedChangeListener(this);
        set_period_group8.setOnCheckedChangeListener(this);

        // Every checkbox shares one listener; boxes without a case in onCheckedChanged only
        // produce the button sound.
        set_interval.setOnCheckedChangeListener(this);
        set_loop.setOnCheckedChangeListener(this);
        set_auto.setOnCheckedChangeListener(this);
        set_center.setOnCheckedChangeListener(this);
        set_clock14.setOnCheckedChangeListener(this);
        set_separate.setOnCheckedChangeListener(this);
        set_endless.setOnCheckedChangeListener(this);
        set_fullscreen.setOnCheckedChangeListener(this);
        set_sound.setOnCheckedChangeListener(this);
        set_screen.setOnCheckedChangeListener(this);
        set_delay.setOnCheckedChangeListener(this);
        set_bluetooth.setOnCheckedChangeListener(this);
        set_centerS.setOnCheckedChangeListener(this);
        set_scoreS.setOnCheckedChangeListener(this);
        set_center8.setOnCheckedChangeListener(this);
        set_score8.setOnCheckedChangeListener(this);
        set_goal8.setOnCheckedChangeListener(this);
        set_penalty_timer.setOnCheckedChangeListener(this);
        set_penalty_sound.setOnCheckedChangeListener(this);
        set_color.setOnCheckedChangeListener(this);
        set_english.setOnCheckedChangeListener(this);

        set_minor_minite.setOnTouchListener(this);
        set_minor_second.setOnTouchListener(this);

        set_minor_plus.setOnTouchListener(this);
        set_minor_minus.setOnTouchListener(this);

        set_minor_plus.setOnLongClickListener(this);
        set_minor_minus.setOnLongClickListener(this);

        set_zero.setOnCheckedChangeListener(this);

        // Time and counter fields use digi.digitalMonoFont so two-digit values keep a fixed width.
        set_minor_minite.setTypeface(digi.digitalMonoFont);
        set_minor_second.setTypeface(digi.digitalMonoFont);

        set_back.setOnCheckedChangeListener(this);

        set_resetfoul_group.setOnCheckedChangeListener(this);

        set_resettimeout_group.setOnCheckedChangeListener(this);

        set_clockscore.setOnCheckedChangeListener(this);

        set_before_view.setOnTouchListener(this);

        set_before.setOnCheckedChangeListener(this);

        set_beforesecond_plus.setOnTouchListener(this);
        set_beforesecond_minus.setOnTouchListener(this);

        set_beforesecond_plus.setOnLongClickListener(this);
        set_beforesecond_minus.setOnLongClickListener(this);

        set_beforeminite.setOnTouchListener(this);
        set_beforesecond.setOnTouchListener(this);

        set_beforeminite.setTypeface(digi.digitalMonoFont);
        set_beforesecond.setTypeface(digi.digitalMonoFont);

        set_foul_view5.setOnTouchListener(this);
        set_timeout_view5.setOnTouchListener(this);
        set_period_view5.setOnTouchListener(this);

        set_foul_plus5.setOnTouchListener(this);
        set_foul_minus5.setOnTouchListener(this);
        set_timeout_plus5.setOnTouchListener(this);
        set_timeout_minus5.setOnTouchListener(this);
        set_overtime_minite5.setOnTouchListener(this);
        set_overtime_second5.setOnTouchListener(this);
        set_overtime_plus5.setOnTouchListener(this);
        set_overtime_minus5.setOnTouchListener(this);

        set_foul_plus5.setOnLongClickListener(this);
        set_foul_minus5.setOnLongClickListener(this);
        set_timeout_plus5.setOnLongClickListener(this);
        set_timeout_minus5.setOnLongClickListener(this);
        set_overtime_plus5.setOnLongClickListener(this);
        set_overtime_minus5.setOnLongClickListener(this);

        set_foul5.setTypeface(digi.digitalMonoFont);
        set_timeout5.setTypeface(digi.digitalMonoFont);
        set_overtime_minite5.setTypeface(digi.digitalMonoFont);
        set_overtime_second5.setTypeface(digi.digitalMonoFont);

        set_minite.setTypeface(digi.digitalMonoFont);
        set_second.setTypeface(digi.digitalMonoFont);
        set_interval_minite.setTypeface(digi.digitalMonoFont);
        set_interval_second.setTypeface(digi.digitalMonoFont);
        set_half_minite.setTypeface(digi.digitalMonoFont);
        set_half_second.setTypeface(digi.digitalMonoFont);
        set_delay_second.setTypeface(digi.digitalMonoFont);

        set_clock.setTypeface(digi.digitalMonoFont);

        set_delay_second.setTypeface(digi.digitalMonoFont);

        set_foul.setTypeface(digi.digitalMonoFont);
        set_timeout.setTypeface(digi.digitalMonoFont);
        set_overtime_minite.setTypeface(digi.digitalMonoFont);
        set_overtime_second.setTypeface(digi.digitalMonoFont);

        set_overtime_minite8.setTypeface(digi.digitalMonoFont);
        set_overtime_second8.setTypeface(digi.digitalMonoFont);

        // While this dialog has focus, the hardware volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // These headers are forced visible; which mode header and buttons show is left to
        // SwitchActivity.visibleMode.
        set_timer_view.setVisibility(View.VISIBLE);
        set_countup_view.setVisibility(View.VISIBLE);
        set_interval_view.setVisibility(View.VISIBLE);
        set_center_view.setVisibility(View.VISIBLE);
        set_font_view.setVisibility(View.VISIBLE);

        // Receives digi and adjusts the mode header and the mode buttons array.
        SwitchActivity sw = new SwitchActivity(digi);

        sw.visibleMode(set_mode_view, set_mode);

        // Half-time, arrow, auto, zero and English rows are hidden on every creation regardless of
        // stored settings.
        set_half_time.setVisibility(View.GONE);
        set_half_linear.setVisibility(View.GONE);
        set_arrow_text.setVisibility(View.GONE);
        set_arrow_group.setVisibility(View.GONE);
        set_auto_text.setVisibility(View.GONE);
        set_auto.setVisibility(View.GONE);

        set_zero_text.setVisibility(View.GONE);
        set_zero.setVisibility(View.GONE);

        set_english_text.setVisibility(View.GONE);
        set_english.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        // Runs each time the dialog is shown, so every open reloads stored values and discards
        // unsaved edits from the previous open.
        super.onStart();

        // Set before any widget is updated so the listeners fired by setChecked and check below
        // stay silent; cleared again as the last step.
        startFlg = true;
        // A fresh open always starts a new two-digit entry with the minutes field active.
        cntM = 0;
        cntS = 0;
        mActiveFlg = true;
        sActiveFlg = false;

        imActiveFlg = true;
        isActiveFlg = false;

        hmActiveFlg = true;
        hsActiveFlg = false;

        // Cancel is the default outcome: only the Save branch in onTouch clears dismissCancelFlg
        // and may raise one of the other two.
        digi.dismissFlg = false;
        digi.dismissTimerFlg = false;
        digi.dismissCancelFlg = true;

        set_minite.setBackgroundColor(digi.intBlue);
        set_minite.setTextColor(digi.intWhite);

        set_second.setBackgroundColor(digi.intGray);
        set_second.setTextColor(digi.intBlack);

        // Opens on the timer tab with its header highlighted and every other panel hidden.
        activeSet(set_timer_view);

        set_interval_minite.setBackgroundColor(digi.intBlue);
        set_interval_minite.setTextColor(digi.intWhite);

        set_interval_second.setBackgroundColor(digi.intGray);
        set_interval_second.setTextColor(digi.intBlack);

        // First use without stored values shows 10:00.
        strMinite = digi.sharedPref.getString("pref_minite", "10");
        strSecond = digi.sharedPref.getString("pref_second", "00");

        // Copied before any edit so Save can tell whether the shown time changed during this
        // session.
        strStartMinite = strMinite;
        strStartSecond = strSecond;

        set_minite.setText(strMinite);
        set_second.setText(strSecond);

        intervalFlg = digi.sharedPref.getBoolean("pref_interval_flg", false);

        strMInterval = digi.sharedPref.getString("pref_interval_minite", "02");
        strSInterval = digi.sharedPref.getString("pref_interval_second", "00");

        strStartMInterval = strMInterval;
        strStartSInterval = strSInterval;

        intervalLoopFlg = digi.sharedPref.getBoolean("pref_interval_loop", false);

        // setChecked fires onCheckedChanged only when the state actually changes, so the
        // visibility below is set explicitly rather than relying on the listener.
        set_interval.setChecked(intervalFlg);

        // INVISIBLE keeps the interval rows' space in the layout, so toggling the checkbox does
        // not shift the rows below.
        if (intervalFlg == true) {
            set_interval_time.setVisibility(View.VISIBLE);
            set_interval_linear.setVisibility(View.VISIBLE);
            set_loop_text.setVisibility(View.VISIBLE);
            set_loop.setVisibility(View.VISIBLE);
        } else {
            set_interval_time.setVisibility(View.INVISIBLE);
            set_interval_linear.setVisibility(View.INVISIBLE);
            set_loop_text.setVisibility(View.INVISIBLE);
            set_loop.setVisibility(View.INVISIBLE);
        }
        set_interval_minite.setText(strMInterval);
        set_interval_second.setText(strSInterval);

        set_loop.setChecked(intervalLoopFlg);

        strCountup = digi.sharedPref.getString("pref_countup", "down");

        // Matched by substring, not equality: a stored "count_up" would become "up". A value
        // containing neither word leaves strCountup unchanged, checks no direction button and
        // keeps the previous strStartCountup.
        if (strCountup.contains("up")) {
            strCountup = "up";
            strStartCountup = "up";
            set_countup_group.check(R.id.set_count_up);
        } else if (strCountup.contains("down")) {
            strCountup = "down";
            strStartCountup = "down";
            set_countup_group.check(R.id.set_count_down);
        }

        centerFlg = digi.sharedPref.getBoolean("pref_center_flg", false);

        set_center.setChecked(centerFlg);

        TextView set_center_text = (TextView) findViewById(R.id.set_center_text);

        Locale locale = Locale.getDefault();

        // Locale.JAPAN is ja_JP and Locale.equals also compares country, variant and script, so a
        // device set to Japanese with another region shows the English label.
        if (locale.equals(Locale.JAPAN)) {
            set_center_text.setText("チーム名, ピリオド");
        } else {
            set_center_text.setText("Team Name, Period");
        }
        colorFlg = digi.sharedPref.getBoolean("pref_color_flg", false);

        set_color.setChecked(colorFlg);

        backFlg = digi.sharedPref.getBoolean("pref_back_flg", false);

        set_back.setChecked(backFlg);

        bluetoothFlg = digi.sharedPref.getBoolean("pref_bluetooth", false);

        set_bluetooth.setChecked(bluetoothFlg);

        // Full screen and screen lock default to true, the other flags to false.
        fullscreenFlg = digi.sharedPref.getBoolean("pref_screen_full", true);

        set_fullscreen.setChecked(fullscreenFlg);

        // Unlike the other options, the sound setting lives directly in digi.soundSetFlg, so
        // toggling the checkbox changes it at once, and it stays changed after Cancel until the
        // next onStart reloads it.
        digi.soundSetFlg = digi.sharedPref.getBoolean("pref_sound", true);

        set_sound.setChecked(digi.soundSetFlg);

        screenFlg = digi.sharedPref.getBoolean("pref_screen_lock", true);

        set_screen.setChecked(screenFlg);

        // Earlier branches win, so the order matters only if a stored string contains more than
        // one key. Each branch normalizes strMode to its literal and checks the button, whose
        // listener assigns the same literal. If no key matches, strMode keeps the raw stored text
        // and strStartMode its previous value.
        strMode = digi.sharedPref.getString("pref_mode", "mode1");
        if (strMode.contains("mode2")) {
            strStartMode = "mode2";
            strMode = "mode2";
            set_mode_group.check(R.id.set_mode_mode2);
        } else if (strMode.contains("modeC")) {
            strStartMode = "modeC";
            strMode = "modeC";
            set_mode_group.check(R.id.set_mode_modeC);
        } else if (strMode.contains("modeB")) {
            strStartMode = "modeB";
            strMode = "modeB";
            set_mode_group.check(R.id.set_mode_modeB);
        } else if (strMode.contains("mode1")) {
            strStartMode = "mode1";
            strMode = "mode1";
            set_mode_group.check(R.id.set_mode_mode1);
        } else if (strMode.contains("modeS")) {
            strStartMode = "modeS";
            strMode = "modeS";
            set_mode_group.check(R.id.set_mode_modeS);
        } else if (strMode.contains("modeT")) {
            strStartMode = "modeT";
            strMode = "modeT";
            set_mode_group.check(R.id.set_mode_modeT);
        } else if (strMode.contains("mode5")) {
            strStartMode = "mode5";
            strMode = "mode5";
            set_mode_group.check(R.id.set_mode_mode5);
        } else if (strMode.contains("mode6")) {
            strStartMode = "mode6";
            strMode = "mode6";
            set_mode_group.check(R.id.set_mode_mode6);
        } else if (strMode.contains("modeM")) {
            strStartMode = "modeM";
            strMode = "modeM";
            set_mode_group.check(R.id.set_mode_modeM);
        } else if (strMode.contains("mode7")) {
            strStartMode = "mode7";
            strMode = "mode7";
            set_mode_group.check(R.id.set_mode_mode7);
        } else if (strMode.contains("modeD")) {
            strStartMode = "modeD";
            strMode = "modeD";
            set_mode_group.check(R.id.set_mode_modeD);
        } else if (strMode.contains("mode8")) {
            strStartMode = "mode8";
            strMode = "mode8";
            set_mode_group.check(R.id.set_mode_mode8);
        } else if (strMode.contains("mode9")) {
            strStartMode = "mode9";
            strMode = "mode9";
            set_mode_group.check(R.id.set_mode_mode9);
        } else if (strMode.contains("mod10")) {
            strStartMode = "mod10";
            strMode = "mod10";
            set_mode_group.check(R.id.set_mode_mod10);
        } else if (strMode.contains("mod11")) {
            strStartMode = "mod11";
            strMode = "mod11";
            set_mode_group.check(R.id.set_mode_mod11);
        } else if (strMode.contains("mod12")) {
            strStartMode = "mod12";
            strMode = "mod12";
            set_mode_group.check(R.id.set_mode_mod12);
        }

        // Each open starts at the top of the settings list.
        set_scroll_view.scrollTo(0, 0);

        // Applies digi.fullscreenSetFlg, not the fullscreenFlg just loaded from preferences.
        resetLayout();

        // From here on every checked change is the user's, so the button sound plays.
        startFlg = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {

        // Only these nine boxes update a field; the others fall through to the sound below.
        switch (cb.getId()) {
            case R.id.set_interval:
                intervalFlg = isChecked;
                // Same visibility rule as onStart, so the interval rows follow the checkbox
                // immediately.
                if (intervalFlg == true) {
                    set_interval_time.setVisibility(View.VISIBLE);
                    set_interval_linear.setVisibility(View.VISIBLE);
                    set_loop_text.setVisibility(View.VISIBLE);
                    set_loop.setVisibility(View.VISIBLE);
                } else {
                    set_interval_time.setVisibility(View.INVISIBLE);
                    set_interval_linear.setVisibility(View.INVISIBLE);
                    set_loop_text.setVisibility(View.INVISIBLE);
                    set_loop.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.set_loop:
                intervalLoopFlg = isChecked;
                break;
            case R.id.set_center:
                centerFlg = isChecked;
                break;
            case R.id.set_color:
                colorFlg = isChecked;
                break;
            case R.id.set_back:
                backFlg = isChecked;
                break;
            case R.id.set_fullscreen:
                fullscreenFlg = isChecked;
                break;
            // Writes into digi directly instead of a local field, so the rest of the app sees the
            // change before Save.
            case R.id.set_sound:
                digi.soundSetFlg = isChecked;
                break;
            case R.id.set_screen:
                screenFlg = isChecked;
                break;
            case R.id.set_bluetooth:
                bluetoothFlg = isChecked;
                break;

        }
        // Plays after the field update and stays silent while onStart is loading.
        if (startFlg == false) {
            digi.buttonSound();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every group change sounds, even in groups whose choice is not stored by setPref.
        if (startFlg == false) {
            digi.buttonSound();
        }
        // -1 arrives when a group is cleared; then nothing is looked up.
        if (checkedId != -1) {
            // Looked up on the dialog, so the id must belong to a view in this layout; a null
            // result matches none of the comparisons below.
            checkedButton = (RadioButton) findViewById(checkedId);
            // The slot index picks the mode string: a checked button in set_mode[8] sets "modeM",
            // the same literal onStart uses for that button.
            if (checkedButton == set_mode[0]) {
                strMode = "mode2";
            } else if (checkedButton == set_mode[1]) {
                strMode = "modeC";
            } else if (checkedButton == set_mode[2]) {
                strMode = "modeB";
            } else if (checkedButton == set_mode[3]) {
                strMode = "mode1";
            } else if (checkedButton == set_mode[4]) {
                strMode = "modeS";
            } else if (checkedButton == set_mode[5]) {
                strMode = "modeT";
            } else if (checkedButton == set_mode[6]) {
                strMode = "mode5";
            } else if (checkedButton == set_mode[7]) {
                strMode = "mode6";
            } else if (checkedButton == set_mode[8]) {
                strMode = "modeM";
            } else if (checkedButton == set_mode[9]) {
                strMode = "mode7";
            } else if (checkedButton == set_mode[10]) {
                strMode = "modeD";
            } else if (checkedButton == set_mode[11]) {
                strMode = "mode8";
            } else if (checkedButton == set_mode[12]) {
                strMode = "mode9";
            } else if (checkedButton == set_mode[13]) {
                strMode = "mod10";
            } else if (checkedButton == set_mode[14]) {
                strMode = "mod11";
            } else if (checkedButton == set_mode[15]) {
                strMode = "mod12";
            }
            // The count-direction buttons share this listener; checks in the other groups match
            // neither comparison and change no field.
            if (checkedButton == set_count_up) {
                strCountup = "up";
            } else if (checkedButton == set_count_down) {
                strCountup = "down";
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction is compared whole, so secondary-pointer events, which carry a pointer index in
        // their upper bits, match none of the cases and fall through.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Tapping a field plays the sound but switches focus only when the other field is
                // active, so tapping the already active field keeps its entry count intact.
                if (v == set_minite) {
                    digi.buttonSound();
                    if (sActiveFlg == true) {
                        activeMinite();
                    }
                } else if (v == set_second) {
                    digi.buttonSound();
                    if (mActiveFlg == true) {
                        activeSecond();
                    }
                } else if (v == set_timer1) {
                    digi.buttonSound();
                    setNum(1);
                } else if (v == set_timer2) {
                    digi.buttonSound();
                    setNum(2);
                } else if (v == set_timer3) {
                    digi.buttonSound();
                    setNum(3);
                } else if (v == set_timer4) {
                    digi.buttonSound();
                    setNum(4);
                } else if (v == set_timer5) {
                    digi.buttonSound();
                    setNum(5);
                } else if (v == set_timer6) {
                    digi.buttonSound();
                    setNum(6);
                } else if (v == set_timer7) {
                    digi.buttonSound();
                    setNum(7);
                } else if (v == set_timer8) {
                    digi.buttonSound();
                    setNum(8);
                } else if (v == set_timer9) {
                    digi.buttonSound();
                    setNum(9);
                } else if (v == set_timer0) {
                    digi.buttonSound();
                    setNum(0);
                } else if (v == set_timerS) {
                } else if (v == set_timerC) {
                    digi.buttonSound();
                    // The C key toggles which main field receives digits instead of clearing
                    // anything.
                    if (sActiveFlg == true) {
                        activeMinite();
                    } else {
                        activeSecond();
                    }
                } else if (v == set_interval_minite) {
                    digi.buttonSound();
                    // Switches to interval minutes only when seconds are currently active.
                    if (isActiveFlg == true) {
                        activeMInterval();
                    }

                } else if (v == set_interval_second) {
                    digi.buttonSound();
                    // Switches to interval seconds only when minutes are active, mirroring the
                    // minutes branch.
                    if (imActiveFlg == true) {
                        activeSInterval();
                    }
                } else if (v == set_half_minite) {
                    digi.buttonSound();
                    if (hsActiveFlg == true) {
                        activeMHalf();
                    }
                } else if (v == set_half_second) {
                    digi.buttonSound();
                    if (hmActiveFlg == true) {
                        activeSHalf();
                    }
                } else if (v == set_interval_plus) {
                    // A tap steps once at touch-down; if the press turns into a long click,
                    // cntIPlus continues the stepping until release.
                    digi.buttonSound();
                    iPlus();
                } else if (v == set_interval_minus) {
                    digi.buttonSound();
                    iMinus();
                } else if (v == set_half_plus) {
                    digi.buttonSound();
                    hPlus();
                } else if (v == set_half_minus) {
                    digi.buttonSound();
                    hMinus();
                } else if (v == set_timer_view) {
                    digi.buttonSound();
                    // activeSet receives the touched header and opens only the matching panel.
                    activeSet(v);
                } else if (v == set_interval_view) {
                    digi.buttonSound();
                    activeSet(v);
                } else if (v == set_countup_view) {
                    digi.buttonSound();
                    activeSet(v);
                } else if (v == set_center_view) {
                    digi.buttonSound();
                    activeSet(v);
                } else if (v == set_font_view) {
                    digi.buttonSound();
                    activeSet(v);
                } else if (v == set_bar_view) {
                    digi.buttonSound();
                    activeSet(v);
                } else if (v == set_sound_view) {
                    digi.buttonSound();
                    activeSet(v);
                } else if (v == set_screen_view) {
                    digi.buttonSound();
                    activeSet(v);
                } else if (v == set_bluetooth_view) {
                    digi.buttonSound();
                    activeSet(v);
                } else if (v == set_mode_view) {
                    digi.buttonSound();
                    activeSet(v);
                } else if (v == set_save) {
                    // Any Save clears the cancel flag. The chain is else-if, so at most one of
                    // dismissFlg and dismissTimerFlg is raised and a mode change takes precedence
                    // over every time change.
                    digi.dismissCancelFlg = false;
                    // Compares references; both sides normally hold the literals assigned in
                    // onStart and onCheckedChanged.
                    if (strStartMode != strMode) {
                        digi.dismissFlg = true;
                    } else if (strStartCountup != strCountup) {
                        digi.dismissTimerFlg = true;
                    } else if (!strStartMinite.equals(set_minite.getText().toString()) && "up".equals(strCountup)) {
                        digi.dismissTimerFlg = true;
                    } else if (!strStartSecond.equals(set_second.getText().toString()) && "up".equals(strCountup)) {
                        digi.dismissTimerFlg = true;
                    } else if (!strStartMInterval.equals(set_interval_minite.getText().toString()) && "up".equals(strCountup)) {
                        digi.dismissTimerFlg = true;
                    } else if (!strStartSInterval.equals(set_interval_second.getText().toString()) && "up".equals(strCountup)) {
                        digi.dismissTimerFlg = true;
                    }
                    // Flags on digi are set before preferences are written and before dismiss.
                    setPref();

                    dismiss();
                } else if (v == set_cancel) {
                    // Cancel only dismisses; fields and widgets are overwritten from preferences
                    // at the next onStart, except digi.soundSetFlg, which the sound checkbox
                    // already changed.
                    dismiss();
                } else if (v == set_scroll_up) {
                    digi.buttonSound();
                    // A single 50-pixel scroll on touch-down; a long press adds the 10-pixel
                    // repeat on top.
                    scrollUp();
                } else if (v == set_scroll_down) {
                    digi.buttonSound();
                    scrollDown();
                }

                break;
            // Releasing the finger, or a cancelled gesture, clears the shared flag. Any repeat thread
            // then leaves its loop after its current sleep, at most about 100 ms later.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cntRepeatFlg = false;
                break;
        }
        // Not consuming the touch lets the framework keep detecting the long press and deliver
        // later ACTION_UP events, which stop the repeat.
        return false;
    }

    @Override
    public boolean onLongClick(View lv) {
        // The touch-down step has already run, so the repeat thread adds further steps after the
        // long-press delay.
        if (lv == set_interval_plus) {
            cntRepeatFlg = true;
            // Each long press starts a new thread on the current flag; the earlier reference is
            // overwritten, not joined.
            cntThread = new Thread(cntIPlus);
            cntThread.start();
        } else if (lv == set_interval_minus) {
            cntRepeatFlg = true;
            cntThread = new Thread(cntIMinus);
            cntThread.start();
        } else if (lv == set_half_plus) {
            cntRepeatFlg = true;
            cntThread = new Thread(cntHPlus);
            cntThread.start();
        } else if (lv == set_half_minus) {
            cntRepeatFlg = true;
            cntThread = new Thread(cntHMinus);
            cntThread.start();
        } else if (lv == set_scroll_up) {
            cntRepeatFlg = true;
            cntThread = new Thread(cntScrollUp);
            cntThread.start();
        } else if (lv == set_scroll_down) {
            cntRepeatFlg = true;
            cntThread = new Thread(cntScrollDwon);
            cntThread.start();
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    public void scrollUp() {
        int i = set_scroll_view.getScrollY();
        // smoothScrollTo animates and clamps to the scrollable range, so a target above 0 or
        // beyond the end stops at the edge.
        set_scroll_view.smoothScrollTo(0, i - 50);
    }

    public void scrollDown() {
        int i = set_scroll_view.getScrollY();
        set_scroll_view.smoothScrollTo(0, i + 50);
    }

    /**
     * Highlights interval minutes in blue and greys the seconds, keeping the two active flags
     * opposite.
     */
    public void activeMInterval() {
        set_interval_minite.setBackgroundColor(digi.intBlue);
        set_interval_minite.setTextColor(digi.intWhite);
        imActiveFlg = true;

        set_interval_second.setBackgroundColor(digi.intGray);
        set_interval_second.setTextColor(digi.intBlack);
        isActiveFlg = false;
    }

    /**
     * Highlights interval seconds and greys the minutes, the inverse of activeMInterval.
     */
    public void activeSInterval() {
        set_interval_second.setBackgroundColor(digi.intBlue);
        set_interval_second.setTextColor(digi.intWhite);
        isActiveFlg = true;

        set_interval_minite.setBackgroundColor(digi.intGray);
        set_interval_minite.setTextColor(digi.intBlack);
        imActiveFlg = false;
    }

    /**
     * Highlights half-time minutes and makes them the target of hPlus and hMinus.
     */
    public void activeMHalf() {
        set_half_minite.setBackgroundColor(digi.intBlue);
        set_half_minite.setTextColor(digi.intWhite);
        hmActiveFlg = true;

        set_half_second.setBackgroundColor(digi.intGray);
        set_half_second.setTextColor(digi.intBlack);
        hsActiveFlg = false;
    }

    /**
     * Highlights half-time seconds and makes them the target of hPlus and hMinus.
     */
    public void activeSHalf() {
        set_half_second.setBackgroundColor(digi.intBlue);
        set_half_second.setTextColor(digi.intWhite);
        hsActiveFlg = true;

        set_half_minite.setBackgroundColor(digi.intGray);
        set_half_minite.setTextColor(digi.intBlack);
        hmActiveFlg = false;
    }

    /**
     * Steps the active interval field up by one, re-reading the displayed value first so keypad or
     * earlier changes are honoured.
     */
    public void iPlus() {

        if (imActiveFlg == true) {
            // Integer.valueOf throws NumberFormatException if the field text is not a plain
            // integer; the fields are only ever written with two-digit numbers here.
            intMInterval = Integer.valueOf(set_interval_minite.getText().toString());
            intMInterval++;
            // Minutes wrap within 0..99 and seconds within 0..59: 99 plus one shows 00, and 59
            // seconds plus one shows 00 without carrying into minutes.
            if (intMInterval > 99) {
                intMInterval = 0;
            }
            // Zero-pads to two digits, so 7 becomes "07"; Save and setPref compare and store this
            // exact text.
            strMInterval = String.format("%1$02d", intMInterval);
            set_interval_minite.setText(strMInterval);
        } else {
            intSInterval = Integer.valueOf(set_interval_second.getText().toString());
            intSInterval++;
            if (intSInterval > 59) {
                intSInterval = 0;
            }
            strSInterval = String.format("%1$02d", intSInterval);
            set_interval_second.setText(strSInterval);
        }

    }

    /**
     * Steps the active interval field down by one, wrapping 00 to 99 for minutes and 00 to 59 for
     * seconds.
     */
    public void iMinus() {

        if (imActiveFlg == true) {
            intMInterval = Integer.valueOf(set_interval_minite.getText().toString());
            intMInterval--;
            if (intMInterval < 0) {
                intMInterval = 99;
            }
            strMInterval = String.format("%1$02d", intMInterval);
            set_interval_minite.setText(strMInterval);
        } else {
            intSInterval = Integer.valueOf(set_interval_second.getText().toString());
            intSInterval--;
            if (intSInterval < 0) {
                intSInterval = 59;
            }
            strSInterval = String.format("%1$02d", intSInterval);
            set_interval_second.setText(strSInterval);
        }

    }

    /**
     * Same stepping as iPlus, applied to the half-time fields selected by hmActiveFlg.
     */
    public void hPlus() {

        if (hmActiveFlg == true) {
            intMHalf = Integer.valueOf(set_half_minite.getText().toString());
            intMHalf++;
            if (intMHalf > 99) {
                intMHalf = 0;
            }
            strMHalf = String.format("%1$02d", intMHalf);
            set_half_minite.setText(strMHalf);
        } else {
            intSHalf = Integer.valueOf(set_half_second.getText().toString());
            intSHalf++;
            if (intSHalf > 59) {
                intSHalf = 0;
            }
            strSHalf = String.format("%1$02d", intSHalf);
            set_half_second.setText(strSHalf);
        }

    }

    /**
     * Same stepping as iMinus for the half-time fields, wrapping 00 to 99 minutes or 59 seconds.
     */
    public void hMinus() {

        if (hmActiveFlg == true) {
            intMHalf = Integer.valueOf(set_half_minite.getText().toString());
            intMHalf--;
            if (intMHalf < 0) {
                intMHalf = 99;
            }
            strMHalf = String.format("%1$02d", intMHalf);
            set_half_minite.setText(strMHalf);
        } else {
            intSHalf = Integer.valueOf(set_half_second.getText().toString());
            intSHalf--;
            if (intSHalf < 0) {
                intSHalf = 59;
            }
            strSHalf = String.format("%1$02d", intSHalf);
            set_half_second.setText(strSHalf);
        }

    }

    /**
     * Tens and units digits composed by setNum before they are joined and shown.
     */
    String strM1;
    String strM2;
    String strS1;
    String strS2;

    /**
     * Makes the main minutes field the keypad target; the digit counters are left as they are.
     */
    public void activeMinite() {
        set_minite.setBackgroundColor(digi.intBlue);
        set_minite.setTextColor(digi.intWhite);
        mActiveFlg = true;

        set_second.setBackgroundColor(digi.intGray);
        set_second.setTextColor(digi.intBlack);
        sActiveFlg = false;
    }

    /**
     * Makes the main seconds field the keypad target and greys the minutes.
     */
    public void activeSecond() {
        set_second.setBackgroundColor(digi.intBlue);
        set_second.setTextColor(digi.intWhite);
        sActiveFlg = true;

        set_minite.setBackgroundColor(digi.intGray);
        set_minite.setTextColor(digi.intBlack);
        mActiveFlg = false;
    }

    /**
     * Enters a two-digit value into the active main field digit by digit, moving focus to the
     * other field after the second digit so that four presses fill minutes then seconds.
     */
    public void setNum(int num) {

        if (mActiveFlg == true) {

            cntS = 0;
            cntM++;

            // strMinite is read before the new digit is written, so it lags one press behind the
            // display. Save and setPref read the TextView rather than this field.
            strMinite = set_minite.getText().toString();

            // The first digit replaces the whole field with a leading zero: showing "10" and
            // pressing 3 gives "03".
            if (cntM == 1) {
                strM1 = "0";
                strM2 = String.valueOf(num);
            } else if (cntM == 2) {
                // The second digit shifts the previous units digit into tens: "03" then 5 takes
                // "3" and gives "35", after which seconds become active.
                strM1 = strMinite.substring(1);
                strM2 = String.valueOf(num);
                cntM = 0;
                activeSecond();
            }

            // Minutes accept any two digits, so up to 99.
            set_minite.setText(strM1 + strM2);

        } else {

            // Entering seconds resets cntM, so returning to minutes starts a new two-digit entry.
            cntM = 0;
            cntS++;
            strSecond = set_second.getText().toString();

            if (cntS == 1) {
                strS1 = "0";
                strS2 = String.valueOf(num);
            } else if (cntS == 2) {
                strS1 = strSecond.substring(1);
                strS2 = String.valueOf(num);
                // Only a completed two-digit second is checked: "07" then 5 would be 75, which is
                // clamped to "59" before focus returns to minutes.
                if (Integer.valueOf(strS1 + strS2) > 59) {
                    strS1 = "5";
                    strS2 = "9";
                }
                cntS = 0;
                activeMinite();
            }
            set_second.setText(strS1 + strS2);
        }
    }

    /**
     * Resets every listed header to drawList and hides every listed panel, then highlights one
     * header and shows its panel; a view not in the list leaves all panels hidden.
     */
    public void activeSet(View view) {

        set_timer_view.setBackgroundDrawable(digi.drawList);
        set_interval_view.setBackgroundDrawable(digi.drawList);
        set_countup_view.setBackgroundDrawable(digi.drawList);
        set_clock_view.setBackgroundDrawable(digi.drawList);
        set_delay_view.setBackgroundDrawable(digi.drawList);
        set_center_view.setBackgroundDrawable(digi.drawList);
        set_font_view.setBackgroundDrawable(digi.drawList);
        set_foul_view.setBackgroundDrawable(digi.drawList);
        set_timeout_view.setBackgroundDrawable(digi.drawList);
        set_period_view.setBackgroundDrawable(digi.drawList);
        set_bluetooth_view.setBackgroundDrawable(digi.drawList);
        set_bar_view.setBackgroundDrawable(digi.drawList);
        set_sound_view.setBackgroundDrawable(digi.drawList);
        set_screen_view.setBackgroundDrawable(digi.drawList);
        set_mode_view.setBackgroundDrawable(digi.drawList);

        // Hiding all panels first guarantees that at most one is visible after the call.
        set_timer_list.setVisibility(View.GONE);
        set_interval_list.setVisibility(View.GONE);
        set_countup_list.setVisibility(View.GONE);
        set_clock_list.setVisibility(View.GONE);
        set_delay_list.setVisibility(View.GONE);
        set_center_list.setVisibility(View.GONE);
        set_font_list.setVisibility(View.GONE);
        set_foul_list.setVisibility(View.GONE);
        set_timeout_list.setVisibility(View.GONE);
        set_period_list.setVisibility(View.GONE);
        set_bluetooth_list.setVisibility(View.GONE);
        set_bar_list.setVisibility(View.GONE);
        set_sound_list.setVisibility(View.GONE);
        set_screen_list.setVisibility(View.GONE);
        set_mode_list.setVisibility(View.GONE);

        // Headers not in this chain, such as set_center_viewS, never receive the active drawable.
        if (view == set_timer_view) {
            set_timer_view.setBackgroundDrawable(digi.drawListActive);
            set_timer_list.setVisibility(View.VISIBLE);
        } else if (view == set_interval_view) {
            set_interval_view.setBackgroundDrawable(digi.drawListActive);
            set_interval_list.setVisibility(View.VISIBLE);
        } else if (view == set_countup_view) {
            set_countup_view.setBackgroundDrawable(digi.drawListActive);
            set_countup_list.setVisibility(View.VISIBLE);
        } else if (view == set_clock_view) {
            set_clock_view.setBackgroundDrawable(digi.drawListActive);
            set_clock_list.setVisibility(View.VISIBLE);
        } else if (view == set_delay_view) {
            set_delay_view.setBackgroundDrawable(digi.drawListActive);
            set_delay_list.setVisibility(View.VISIBLE);
        } else if (view == set_center_view) {
            set_center_view.setBackgroundDrawable(digi.drawListActive);
            set_center_list.setVisibility(View.VISIBLE);
        } else if (view == set_font_view) {
            set_font_view.setBackgroundDrawable(digi.drawListActive);
            set_font_list.setVisibility(View.VISIBLE);
        } else if (view == set_foul_view) {
            set_foul_view.setBackgroundDrawable(digi.drawListActive);
            set_foul_list.setVisibility(View.VISIBLE);
        } else if (view == set_timeout_view) {
            set_timeout_view.setBackgroundDrawable(digi.drawListActive);
            set_timeout_list.setVisibility(View.VISIBLE);
        } else if (view == set_period_view) {
            set_period_view.setBackgroundDrawable(digi.drawListActive);
            set_period_list.setVisibility(View.VISIBLE);

        } else if (view == set_bluetooth_view) {
            set_bluetooth_view.setBackgroundDrawable(digi.drawListActive);
            set_bluetooth_list.setVisibility(View.VISIBLE);
        } else if (view == set_bar_view) {
            set_bar_view.setBackgroundDrawable(digi.drawListActive);
            set_bar_list.setVisibility(View.VISIBLE);
        } else if (view == set_sound_view) {
            set_sound_view.setBackgroundDrawable(digi.drawListActive);
            set_sound_list.setVisibility(View.VISIBLE);
        } else if (view == set_screen_view) {
            set_screen_view.setBackgroundDrawable(digi.drawListActive);
            set_screen_list.setVisibility(View.VISIBLE);
        } else if (view == set_mode_view) {
            set_mode_view.setBackgroundDrawable(digi.drawListActive);
            set_mode_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the edited values in one commit; the times come from the TextViews, so whatever is
     * displayed at Save is what gets stored.
     */
    public void setPref() {

        SharedPreferences.Editor editor = digi.sharedPref.edit();

        // Stored as the two-digit text shown, for example "05", which onStart later puts back
        // unchanged.
        editor.putString("pref_minite", set_minite.getText().toString());
        editor.putString("pref_second", set_second.getText().toString());
        editor.putString("pref_countup", strCountup);
        editor.putBoolean("pref_interval_flg", intervalFlg);
        editor.putBoolean("pref_interval_loop", intervalLoopFlg);
        editor.putString("pref_interval_minite", set_interval_minite.getText().toString());
        editor.putString("pref_interval_second", set_interval_second.getText().toString());
        editor.putBoolean("pref_center_flg", centerFlg);
        editor.putBoolean("pref_screen_full", fullscreenFlg);
        // Saves digi.soundSetFlg, the value the sound checkbox has already applied to digi.
        editor.putBoolean("pref_sound", digi.soundSetFlg);
        editor.putBoolean("pref_screen_lock", screenFlg);
        editor.putString("pref_mode", strMode);
        editor.putBoolean("pref_color_flg", colorFlg);
        editor.putBoolean("pref_back_flg", backFlg);
        editor.putBoolean("pref_bluetooth", bluetoothFlg);

        // commit writes synchronously and returns a success flag, which is not checked here.
        editor.commit();
    }

    /**
     * Adds or clears the window's full-screen flag from digi.fullscreenSetFlg; called on every
     * onStart.
     */
    public void resetLayout() {
        // Reads digi's flag rather than the dialog's fullscreenFlg, so toggling the checkbox here
        // does not change this window.
        if (digi.fullscreenSetFlg == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
