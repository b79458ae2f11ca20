/*
 * Shows a full-screen settings dialog for a timer: it loads the timer, interval, count direction,
 * mode and display options from the preferences reached through digi, lets the user edit them, and
 * writes them back only on Save. onStart reloads every control and records baseline values. The
 * touch, check-change and long-click listeners, all implemented by this class, then edit fields
 * and view text. Save compares the edits with the baselines, raises flags on digi, calls setPref
 * and dismisses. Header rows pick the visible panel through activeSet, and long presses start
 * worker threads that post repeated steps through handler until a touch release clears
 * cntRepeatFlg.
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

public class PopupSettingS extends Dialog implements View.OnLongClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener,CompoundButton.OnCheckedChangeListener{
    /**
     * Never assigned: the fonts, colours, sounds and preferences read through it are static in
     * DigitimerS.
     */
    DigitimerS digi;
    /**
     * Pairs that mark which of two digit displays is active: mActiveFlg/sActiveFlg for the main
     * minutes and seconds, imActiveFlg/isActiveFlg for the interval pair, and
     * hmActiveFlg/hsActiveFlg for the half pair. Each active... method sets one member true and
     * its partner false. setNum writes minutes while mActiveFlg is true, and iPlus/iMinus and
     * hPlus/hMinus step minutes while imActiveFlg or hmActiveFlg is true, otherwise seconds.
     */
    boolean imActiveFlg, mActiveFlg, sActiveFlg, isActiveFlg,hmActiveFlg, hsActiveFlg;
    /**
     * The flags that have a case in onCheckedChanged mirror their checkbox. onStart fills them
     * from preferences and setPref writes them back, so a change reaches storage only through
     * Save.
     */
    boolean intervalFlg,delayFlg,centerFlgS,scoreTwoFlgS,bluetoothFlg,fullscreenFlg,screenFlg;
    boolean intervalLoopFlg,intervalAutoFlg,clock14Flg,separateFlg,englishFlg,colorFlg;
    boolean msActiveFlg,osActiveFlg,mmActiveFlg,omActiveFlg,bsActiveFlg,bmActiveFlg,osActiveFlg8,omActiveFlg8;
    boolean centerFlg,endlessFoulFlg,penaltyTimerFlg,penaltySoundFlg,backFlg,zeroFlg,centerFlg8,goalFlg8,scoreButtonFlg8;
    /**
     * cntRepeatFlg is set and cleared on the thread that delivers touch events and is read in a
     * loop by the repeat worker threads; volatile makes a cleared value visible to the worker, so
     * its while loop ends.
     */
    volatile boolean cntRepeatFlg,clockscoreFlg,beforeFlg;
    /**
     * startFlg is true only while onStart fills controls in code, so that listener calls caused by
     * setChecked and check skip the button sound.
     */
    boolean startFlg;
    /**
     * strStart* hold the values loaded in onStart and serve as baselines that the Save branch
     * compares against the edited values.
     */
    String strMinite,strSecond,strStartMinite,strStartSecond,strCountup,strStartCountup,strM1,strM2,strS1,strS2;
    String strMInterval,strSInterval,strStartMInterval,strStartSInterval,strMHalf,strSHalf,strMode,strStartMode,strClock,strArrow;
    String strDelay,strFoul,strTimeout,strPeriod,strPeriod8,strMMinor,strSMinor,strResetfoul,strResettimeout,strMOvertime,strSOvertime,strMOvertime8,strSOvertime8,strMBefore,strSBefore;
    /**
     * Number of digits typed into the minutes or seconds field since its entry began. setNum
     * resets a counter to 0 after the second digit, or when a digit goes to the other field, so
     * each field takes digits in pairs.
     */
    int cntM=0,cntS=0;
    int intMinite,intSecond,intMInterval,intSInterval,intMHalf,intSHalf,intClock;
    int intDelay,intFoul,intTimeout,intMOvertime,intSOvertime,intMOvertime8,intSOvertime8,intMMinor,intSMinor,intMBefore,intSBefore;
    /**
     * Radio button that the radio-group listener resolved from the checked id; it is compared by
     * identity against set_mode and the count buttons.
     */
    RadioButton checkedButton;
    /**
     * Most recent repeat worker started by onLongClick; a new long press replaces the reference.
     */
    Thread cntThread;

    LinearLayout set_timer_list,set_interval_list,set_countup_list,set_clock_list,set_delay_list,set_center_list,set_sound_list;
    LinearLayout set_period_list,set_timeout_list,set_period_list8,set_font_list,set_screen_list,set_bluetooth_list,set_bar_list,set_mode_list,set_period_list5,set_timeout_list5,set_center_listS,set_center_list8,set_penalty_list,set_before_list;
    TextView set_timer_view,set_interval_view,set_countup_view,set_clock_view,set_delay_view,set_center_view,set_foul_view,set_period_view,set_timeout_view,set_bluetooth_view,set_bar_view,set_sound_view,set_screen_view,set_mode_view,set_font_view;
    TextView set_scroll_up,set_scroll_down,set_period_view5,set_timeout_view5,set_foul_view5,set_center_viewS,set_center_view8,set_period_view8,set_penalty_view,set_before_view;
    TextView set_minite,set_second,set_interval_minite,set_interval_second,set_interval_time,set_half_time,set_half_minite,set_half_second,set_loop_text,set_auto_text,set_arrow_text,set_delay_second;
    TextView set_clock,set_second_text,set_foul,set_timeout,set_overtime_minite,set_overtime_second,set_zero_text,set_english_text,set_beforeminite,set_beforesecond,set_beforesecond_text;
    LinearLayout set_half_linear,set_interval_linear,set_clock_linear,set_second_linear,set_foul_linear,set_timeout_linear,set_overtime_linear,set_foul_linear5,set_timeout_linear5,set_overtime_linear5,set_overtime_linear8,set_minor_linear,set_beforesecond_linear;
    TextView set_minor_minite,set_minor_second;
    TextView set_score_text8,set_goal_text8,set_foul5,set_timeout5,set_overtime_minite5,set_overtime_second5,set_overtime_minite8,set_overtime_second8,set_back_text;
    Button set_timer1,set_timer2,set_timer3,set_timer4,set_timer5,set_timer6,set_timer7,set_timer8,set_timer9,set_timer0,set_timerS,set_timerC;
    Button set_interval_plus,set_interval_minus,set_half_plus,set_half_minus,set_clock_plus ,set_clock_minus,set_second_plus ,set_second_minus ,set_foul_plus ,set_foul_minus ,set_timeout_plus ,set_timeout_minus ,set_beforesecond_plus ,set_beforesecond_minus ;
    Button set_overtime_plus ,set_overtime_minus,set_overtime_plus8,set_overtime_minus8,set_minor_plus,set_minor_minus,set_foul_plus5 ,set_foul_minus5 ,set_timeout_plus5 ,set_timeout_minus5 ,set_overtime_plus5,set_overtime_minus5;
    Button set_save,set_cancel;
    CheckBox set_interval,set_separate,set_clock14,set_loop,set_auto,set_delay,set_center,set_centerS,set_scoreS,set_bluetooth,set_fullscreen,set_screen,set_endless,set_center8,set_score8,set_goal8,set_before,set_color,set_english,set_back,set_zero,set_clockscore,set_sound,set_penalty_timer,set_penalty_sound;
    ScrollView set_scroll_view,set_foul_list,set_foul_list5;
    RadioGroup set_countup_group,set_mode_group,set_arrow_group,set_period_group,set_period_group8,set_resetfoul_group,set_resettimeout_group;
    RadioButton set_count_up,set_count_down,set_arrow_1,set_arrow_2,set_arrow_3,set_period_2,set_period_4,set_period8_2,set_period8_3,set_period8_4,set_resetfoul_1,set_resetfoul_2,set_resetfoul_0,set_resettimeout_1,set_resettimeout_2,set_resettimeout_0;
    RadioButton set_mode_mode2, set_mode_modeC, set_mode_modeB, set_mode_mode1, set_mode_modeS, set_mode_modeT, set_mode_mode5, set_mode_mode6, set_mode_modeM, set_mode_mode7, set_mode_modeD, set_mode_mode8, set_mode_mode9,set_mode_mod10,set_mode_mod11,set_mode_mod12;
    /**
     * Mode buttons in a fixed index order that must match the token chain in
     * onCheckedChanged(RadioGroup, int): index 0 is "mode2", 1 "modeC", and so on up to 15
     * "mod12".
     */
    RadioButton[] set_mode;
    /**
     * Only passes the context on. The views are bound in onCreate and the values are loaded in
     * onStart.
     */
    public PopupSettingS(Context context) {
        super(context);
    }
    /**
     * Runs once for the dialog before it is first shown. It binds every view, registers this
     * object as each listener, sets fonts and fixes initial visibility. Value loading is left to
     * onStart, so every showing rereads the preferences.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_setting);
        // Makes the dialog window fill the screen, with black at alpha 200 of 255 as the backdrop,
        // so the screen behind shows through dimmed.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(200,0,0,0)));

        set_timer_view=(TextView)findViewById(R.id.set_timer_view);
        set_interval_view=(TextView)findViewById(R.id.set_interval_view);
        set_countup_view=(TextView)findViewById(R.id.set_countup_view);
        set_clock_view=(TextView)findViewById(R.id.set_clock_view);
        set_delay_view=(TextView)findViewById(R.id.set_delay_view);
        set_center_view=(TextView)findViewById(R.id.set_center_view);
        set_center_viewS=(TextView)findViewById(R.id.set_center_viewS);
        set_foul_view=(TextView)findViewById(R.id.set_foul_view);
        set_timeout_view=(TextView)findViewById(R.id.set_timeout_view);
        set_period_view=(TextView)findViewById(R.id.set_period_view);
        set_bluetooth_view=(TextView)findViewById(R.id.set_bluetooth_view);
        set_bar_view=(TextView)findViewById(R.id.set_bar_view);
        set_sound_view=(TextView)findViewById(R.id.set_sound_view);
        set_screen_view=(TextView)findViewById(R.id.set_screen_view);
        set_mode_view=(TextView)findViewById(R.id.set_mode_view);
        set_period_view8=(TextView)findViewById(R.id.set_period_view8);
        set_center_view8=(TextView)findViewById(R.id.set_center_view8);
        set_penalty_view=(TextView)findViewById(R.id.set_penalty_view);
        set_font_view=(TextView)findViewById(R.id.set_font_view);
        set_foul_view5=(TextView)findViewById(R.id.set_foul_view5);
        set_timeout_view5=(TextView)findViewById(R.id.set_timeout_view5);
        set_period_view5=(TextView)findViewById(R.id.set_period_view5);
        set_save=(Button)findViewById(R.id.set_save);
        set_cancel=(Button)findViewById(R.id.set_cancel);

        set_timer_list=(LinearLayout)findViewById(R.id.set_timer_list);
        set_interval_list=(LinearLayout)findViewById(R.id.set_interval_list);
        set_countup_list=(LinearLayout)findViewById(R.id.set_countup_list);
        set_clock_list=(LinearLayout)findViewById(R.id.set_clock_list);
        set_delay_list=(LinearLayout)findViewById(R.id.set_delay_list);
        set_center_list=(LinearLayout)findViewById(R.id.set_center_list);
        set_center_listS=(LinearLayout)findViewById(R.id.set_center_listS);
        set_foul_list=(ScrollView)findViewById(R.id.set_foul_list);
        set_timeout_list=(LinearLayout)findViewById(R.id.set_timeout_list);
        set_period_list=(LinearLayout)findViewById(R.id.set_period_list);
        set_bluetooth_list=(LinearLayout)findViewById(R.id.set_bluetooth_list);
        set_bar_list=(LinearLayout)findViewById(R.id.set_bar_list);
        set_sound_list=(LinearLayout)findViewById(R.id.set_sound_list);
        set_screen_list=(LinearLayout)findViewById(R.id.set_screen_list);
        set_mode_list=(LinearLayout)findViewById(R.id.set_mode_list);
        set_center_list8=(LinearLayout)findViewById(R.id.set_center_list8);
        set_period_list8=(LinearLayout)findViewById(R.id.set_period_list8);
        set_penalty_list=(LinearLayout)findViewById(R.id.set_penalty_list);
        set_font_list=(LinearLayout)findViewById(R.id.set_font_list);
        set_foul_list5=(ScrollView)findViewById(R.id.set_foul_list5);
        set_timeout_list5=(LinearLayout)findViewById(R.id.set_timeout_list5);
        set_period_list5=(LinearLayout)findViewById(R.id.set_period_list5);
        set_scroll_view=(ScrollView)findViewById(R.id.set_scroll_view);
        set_scroll_up=(TextView)findViewById(R.id.set_scroll_up);
        set_scroll_down=(TextView)findViewById(R.id.set_scroll_down);

        set_minite=(TextView)findViewById(R.id.set_minite);
        set_second=(TextView)findViewById(R.id.set_second);
        set_timer1=(Button)findViewById(R.id.set_timer1);
        set_timer2=(Button)findViewById(R.id.set_timer2);
        set_timer3=(Button)findViewById(R.id.set_timer3);
        set_timer4=(Button)findViewById(R.id.set_timer4);
        set_timer5=(Button)findViewById(R.id.set_timer5);
        set_timer6=(Button)findViewById(R.id.set_timer6);
        set_timer7=(Button)findViewById(R.id.set_timer7);
        set_timer8=(Button)findViewById(R.id.set_timer8);
        set_timer9=(Button)findViewById(R.id.set_timer9);
        set_timerC=(Button)findViewById(R.id.set_timerC);
        set_timer0=(Button)findViewById(R.id.set_timer0);
        set_timerS=(Button)findViewById(R.id.set_timerS);

        set_interval_time=(TextView)findViewById(R.id.set_interval_time);
        set_half_time=(TextView)findViewById(R.id.set_half_time);
        set_interval=(CheckBox)findViewById(R.id.set_interval);
        set_interval_linear=(LinearLayout)findViewById(R.id.set_interval_linear);
        set_half_linear=(LinearLayout)findViewById(R.id.set_half_linear);
        set_interval_minite=(TextView)findViewById(R.id.set_interval_minite);
        set_interval_second=(TextView)findViewById(R.id.set_interval_second);
        set_half_minite=(TextView)findViewById(R.id.set_half_minite);
        set_half_second=(TextView)findViewById(R.id.set_half_second);
        set_interval_plus=(Button)findViewById(R.id.set_interval_plus);
        set_interval_minus=(Button)findViewById(R.id.set_interval_minus);
        set_half_plus=(Button)findViewById(R.id.set_half_plus);
        set_half_minus=(Button)findViewById(R.id.set_half_minus);
        set_loop_text=(TextView)findViewById(R.id.set_loop_text);
        set_loop=(CheckBox)findViewById(R.id.set_loop);
        set_auto_text=(TextView)findViewById(R.id.set_auto_text);
        set_auto=(CheckBox)findViewById(R.id.set_auto);

        set_countup_group=(RadioGroup)findViewById(R.id.set_countup_group);
        set_count_up=(RadioButton)findViewById(R.id.set_count_up);
        set_count_down=(RadioButton)findViewById(R.id.set_count_down);

        set_clock_linear=(LinearLayout)findViewById(R.id.set_clock_linear);
        set_clock=(TextView)findViewById(R.id.set_clock);
        set_clock_plus=(Button)findViewById(R.id.set_clock_plus);
        set_clock_minus=(Button)findViewById(R.id.set_clock_minus);
        set_clock14=(CheckBox)findViewById(R.id.set_clock14);
        set_separate=(CheckBox)findViewById(R.id.set_separate);

        set_delay=(CheckBox)findViewById(R.id.set_delay);
        set_second_linear=(LinearLayout)findViewById(R.id.set_second_linear);
        set_second_text=(TextView)findViewById(R.id.set_second_text);
        set_delay_second=(TextView)findViewById(R.id.set_delay_second);
        set_second_plus=(Button)findViewById(R.id.set_second_plus);
        set_second_minus=(Button)findViewById(R.id.set_second_minus);

        set_center=(CheckBox)findViewById(R.id.set_center);
        set_arrow_text=(TextView)findViewById(R.id.set_arrow_text);
        set_arrow_group=(RadioGroup)findViewById(R.id.set_arrow_group);
        set_arrow_1=(RadioButton)findViewById(R.id.set_arrow_1);
        set_arrow_2=(RadioButton)findViewById(R.id.set_arrow_2);
        set_arrow_3=(RadioButton)findViewById(R.id.set_arrow_3);

        set_foul_linear=(LinearLayout)findViewById(R.id.set_foul_linear);
        set_foul=(TextView)findViewById(R.id.set_foul);
        set_foul_plus=(Button)findViewById(R.id.set_foul_plus);
        set_foul_minus=(Button)findViewById(R.id.set_foul_minus);
        set_endless=(CheckBox)findViewById(R.id.set_endless);

        set_timeout_linear=(LinearLayout)findViewById(R.id.set_timeout_linear);
        set_timeout=(TextView)findViewById(R.id.set_timeout);
        set_timeout_plus=(Button)findViewById(R.id.set_timeout_plus);
        set_timeout_minus=(Button)findViewById(R.id.set_timeout_minus);

        set_period_group=(RadioGroup)findViewById(R.id.set_period_group);
        set_period_2=(RadioButton)findViewById(R.id.set_period_2);
        set_period_4=(RadioButton)findViewById(R.id.set_period_4);

        set_overtime_linear=(LinearLayout)findViewById(R.id.set_overtime_linear);
        set_overtime_minite=(TextView)findViewById(R.id.set_overtime_minite);
        set_overtime_second=(TextView)findViewById(R.id.set_overtime_second);
        set_overtime_plus=(Button)findViewById(R.id.set_overtime_plus);
        set_overtime_minus=(Button)findViewById(R.id.set_overtime_minus);

        set_centerS=(CheckBox)findViewById(R.id.set_centerS);
        set_scoreS=(CheckBox)findViewById(R.id.set_scoreS);

        set_center8=(CheckBox)findViewById(R.id.set_center8);
        set_score8=(CheckBox)findViewById(R.id.set_score8);
        set_score_text8=(TextView)findViewById(R.id.set_sccore_text8);
        set_goal_text8=(TextView)findViewById(R.id.set_goal_text8);
        set_goal8=(CheckBox)findViewById(R.id.set_goal8);
        set_period_group8=(RadioGroup)findViewById(R.id.set_period_group8);
        set_period8_2=(RadioButton)findViewById(R.id.set_period8_2);
        set_period8_3=(RadioButton)findViewById(R.id.set_period8_3);
        set_period8_4=(RadioButton)findViewById(R.id.set_period8_4);
        set_overtime_linear8=(LinearLayout)findViewById(R.id.set_overtime_linear8);
        set_overtime_minite8=(TextView)findViewById(R.id.set_overtime_minite8);
        set_overtime_second8=(TextView)findViewById(R.id.set_overtime_second8);
        set_overtime_plus8=(Button)findViewById(R.id.set_overtime_plus8);
        set_overtime_minus8=(Button)findViewById(R.id.set_overtime_minus8);
        set_penalty_timer=(CheckBox)findViewById(R.id.set_penalty_timer);
        set_penalty_sound=(CheckBox)findViewById(R.id.set_penalty_sound);
        set_color=(CheckBox)findViewById(R.id.set_color);
        set_english=(CheckBox)findViewById(R.id.set_english);
        set_zero=(CheckBox)findViewById(R.id.set_zero);
        set_minor_linear=(LinearLayout)findViewById(R.id.set_minor_linear);
        set_minor_minite=(TextView)findViewById(R.id.set_minor_minite);
        set_minor_second=(TextView)findViewById(R.id.set_minor_second);
        set_minor_plus=(Button)findViewById(R.id.set_minor_plus);
        set_minor_minus=(Button)findViewById(R.id.set_minor_minus);
        set_back_text=(TextView)findViewById(R.id.set_back_text);
        set_back=(CheckBox)findViewById(R.id.set_back);
        set_resetfoul_group=(RadioGroup)findViewById(R.id.set_resetfoul_group);
        set_resetfoul_1=(RadioButton)findViewById(R.id.set_resetfoul_1);
        set_resetfoul_2=(RadioButton)findViewById(R.id.set_resetfoul_2);
        set_resetfoul_0=(RadioButton)findViewById(R.id.set_resetfoul_0);
        set_resettimeout_group=(RadioGroup)findViewById(R.id.set_resettimeout_group);
        set_resettimeout_1=(RadioButton)findViewById(R.id.set_resettimeout_1);
        set_resettimeout_2=(RadioButton)findViewById(R.id.set_resettimeout_2);
        set_resettimeout_0=(RadioButton)findViewById(R.id.set_resettimeout_0);
        set_clockscore=(CheckBox)findViewById(R.id.set_clockscore);
        set_zero_text=(TextView)findViewById(R.id.set_zero_text);
        set_english_text=(TextView)findViewById(R.id.set_english_text);
        set_before_list=(LinearLayout)findViewById(R.id.set_before_list);
        set_before_view=(TextView)findViewById(R.id.set_before_view);
        set_beforesecond_text=(TextView)findViewById(R.id.set_beforesecond_text);
        set_beforesecond_linear=(LinearLayout)findViewById(R.id.set_beforesecond_linear);
        set_before=(CheckBox)findViewById(R.id.set_before);
        set_beforeminite=(TextView)findViewById(R.id.set_beforeminite);
        set_beforesecond=(TextView)findViewById(R.id.set_beforesecond);
        set_beforesecond_plus=(Button)findViewById(R.id.set_beforesecond_plus);
        set_beforesecond_minus=(Button)findViewById(R.id.set_beforesecond_minus);
        set_overtime_minite5=(TextView)findViewById(R.id.set_overtime_minite5);
        set_overtime_second5=(TextView)findViewById(R.id.set_overtime_second5);
        set_overtime_plus5=(Button)findViewById(R.id.set_overtime_plus5);
        set_overtime_minus5=(Button)findViewById(R.id.set_overtime_minus5);
        set_foul_linear5=(LinearLayout)findViewById(R.id.set_foul_linear5);
        set_foul5=(TextView)findViewById(R.id.set_foul5);
        set_foul_plus5=(Button)findViewById(R.id.set_foul_plus5);
        set_foul_minus5=(Button)findViewById(R.id.set_foul_minus5);
        set_timeout_linear5=(LinearLayout)findViewById(R.id.set_timeout_linear5);
        set_timeout5=(TextView)findViewById(R.id.set_timeout5);
        set_timeout_plus5=(Button)findViewById(R.id.set_timeout_plus5);
        set_timeout_minus5=(Button)findViewById(R.id.set_timeout_minus5);

        set_fullscreen=(CheckBox)findViewById(R.id.set_fullscreen);
        set_sound=(CheckBox)findViewById(R.id.set_sound);
        set_screen=(CheckBox)findViewById(R.id.set_screen);
        set_bluetooth=(CheckBox)findViewById(R.id.set_bluetooth);

        // Only slots 0 to 15 are filled below, so slots 16 to 19 stay null when the array is
        // handed to visibleMode.
        set_mode=new RadioButton[20];

        set_mode_group=(RadioGroup)findViewById(R.id.set_mode_group);
        set_mode[0]=(RadioButton)findViewById(R.id.set_mode_mode2);
        set_mode[1]=(RadioButton)findViewById(R.id.set_mode_modeC);
        set_mode[2]=(RadioButton)findViewById(R.id.set_mode_modeB);
        set_mode[3]=(RadioButton)findViewById(R.id.set_mode_mode1);
        set_mode[4]=(RadioButton)findViewById(R.id.set_mode_modeS);
        set_mode[5]=(RadioButton)findViewById(R.id.set_mode_modeT);
        set_mode[6]=(RadioButton)findViewById(R.id.set_mode_mode5);
        set_mode[7]=(RadioButton)findViewById(R.id.set_mode_mode6);
        set_mode[8]=(RadioButton)findViewById(R.id.set_mode_modeM);
        set_mode[9]=(RadioButton)findViewById(R.id.set_mode_mode7);
        set_mode[10]=(RadioButton)findViewById(R.id.set_mode_modeD);
        set_mode[11]=(RadioButton)findViewById(R.id.set_mode_mode8);
        set_mode[12]=(RadioButton)findViewById(R.id.set_mode_mode9);
        set_mode[13]=(RadioButton)findViewById(R.id.set_mode_mod10);
        set_mode[14]=(RadioButton)findViewById(R.id.set_mode_mod11);
        set_mode[15]=(RadioButton)findViewById(R.id.set_mode_mod12);

        // The scroll arrows take touch for a single 50-pixel step on press and long click for
        // continuous scrolling. The touch release also clears cntRepeatFlg and so stops the
        // continuous scroll.
        set_scroll_up.setOnTouchListener(this);
        set_scroll_down.setOnTouchListener(this);
        set_scroll_up.setOnLongClickListener(this);
        set_scroll_down.setOnLongClickListener(this);

        // Header rows: a press on any of these reaches activeSet through onTouch, which shows that
        // row's panel and hides the others.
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


        // onLongClick starts a repeat only for the interval and half plus/minus buttons and the
        // scroll arrows. For the other views registered here and further down, it starts no
        // thread.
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

        // All radio groups share onCheckedChanged(RadioGroup, int). Only mode and count-direction
        // buttons change a field there; the other groups only trigger the button sound.
        set_countup_group.setOnCheckedChangeListener(this);
        set_arrow_group.setOnCheckedChangeListener(this);
        set_period_group.setOnCheckedChangeListener(this);
        set_mode_group.setOnCheckedChangeListener(this);
        set_period_group8.setOnCheckedChangeListener(this);

        // All checkboxes share onCheckedChanged(CompoundButton, boolean), which switches on the
        // view id.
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
        // Digit displays use digi.digitalMonoFont, so every digit takes the same width and
        // two-digit values line up.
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

        //Font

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
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Forces these header rows visible whatever the layout file says.
        set_timer_view.setVisibility(View.VISIBLE);
        set_countup_view.setVisibility(View.VISIBLE);
        set_interval_view.setVisibility(View.VISIBLE);
        set_center_viewS.setVisibility(View.VISIBLE);
        set_font_view.setVisibility(View.VISIBLE);

        // Passes the mode header and the mode button array, null tail slots included, to
        // SwitchActivity.visibleMode together with digi.
        SwitchActivity sa=new SwitchActivity(digi);
        sa.visibleMode(set_mode_view,set_mode);

        // Hides the half-time, arrow, auto, zero and English controls. Their listeners stay
        // registered, but the user cannot reach them while they are GONE.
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
    }//onCreate

    /**
     * Runs each time the dialog is shown. It resets digit entry so that minutes are active and
     * both counters are zero, and it clears the dismiss flags on digi except dismissCancelFlg,
     * which it sets. Any close other than Save, such as the cancel button or the back key,
     * therefore leaves dismissCancelFlg true.
     */
    @Override
    public void onStart(){
        super.onStart();
        // Set before any setChecked or check call below, because those calls can fire the
        // listeners, which would otherwise play the button sound.
        startFlg=true;
        cntM=0;
        cntS=0;
        mActiveFlg=true;
        sActiveFlg=false;
        imActiveFlg=true;
        isActiveFlg=false;
        hmActiveFlg=true;
        hsActiveFlg=false;
        digi.dismissFlg=false;
        digi.dismissTimerFlg=false;
        digi.dismissCancelFlg=true;

        // Colours the minutes field blue and the seconds field gray to match mActiveFlg=true and
        // sActiveFlg=false set above.
        set_minite.setBackgroundColor(digi.intBlue);
        set_minite.setTextColor(digi.intWhite);
        set_second.setBackgroundColor(digi.intGray);
        set_second.setTextColor(digi.intBlack);

        // The timer panel is the one open when the dialog appears.
        activeSet(set_timer_view);

        set_interval_minite.setBackgroundColor(digi.intBlue);
        set_interval_minite.setTextColor(digi.intWhite);
        set_interval_second.setBackgroundColor(digi.intGray);
        set_interval_second.setTextColor(digi.intBlack);

        //sharedpref
        strMinite=digi.sharedPref.getString("pref_minite","10");
        // The stored text is used as it is, not parsed; the defaults "10" and "00" apply when the
        // keys are absent. The baselines copied next are compared with equals() against the
        // display text on Save.
        strSecond=digi.sharedPref.getString("pref_second","00");
        //基準
        strStartMinite=strMinite;
        strStartSecond=strSecond;

        set_minite.setText(strMinite);
        set_second.setText(strSecond);

        intervalFlg=digi.sharedPref.getBoolean("pref_interval_flg",false);
        strMInterval=digi.sharedPref.getString("pref_interval_minite", "02");
        strSInterval=digi.sharedPref.getString("pref_interval_second", "00");
        //基準
        strStartMInterval=strMInterval;
        strStartSInterval=strSInterval;

        intervalLoopFlg=digi.sharedPref.getBoolean("pref_interval_loop",false);
        // CompoundButton fires its listener only when the checked state actually changes, so the
        // explicit visibility branch below covers the case where the box already had this state.
        // INVISIBLE rather than GONE keeps the layout space reserved.
        set_interval.setChecked(intervalFlg);
        if (intervalFlg) {
            set_interval_time.setVisibility(View.VISIBLE);
            set_interval_linear.setVisibility(View.VISIBLE);
            set_loop_text.setVisibility(View.VISIBLE);
            set_loop.setVisibility(View.VISIBLE);
        }else{
            set_interval_time.setVisibility(View.INVISIBLE);
            set_interval_linear.setVisibility(View.INVISIBLE);
            set_loop_text.setVisibility(View.INVISIBLE);
            set_loop.setVisibility(View.INVISIBLE);
        }
        set_interval_minite.setText(strMInterval);
        set_interval_second.setText(strSInterval);
        set_loop.setChecked(intervalLoopFlg);

        // "up" is tested before "down", so a value containing both counts as up. If neither
        // appears, strCountup keeps the raw stored text, strStartCountup keeps whatever it held
        // before (null on the first showing), and no count button is checked here.
        strCountup=digi.sharedPref.getString("pref_countup","down");
        if(strCountup.contains("up")){
            strCountup="up";
            strStartCountup="up";
            set_countup_group.check(R.id.set_count_up);
        }else if(strCountup.contains("down")){
            strCountup="down";
            strStartCountup="down";
            set_countup_group.check(R.id.set_count_down);
        }

        // Each boolean is read and then pushed into its box. If the state changes, the listener
        // writes the same value back into the field, so field and box agree.
        centerFlgS=digi.sharedPref.getBoolean("pref_center_flgS",false);
        set_centerS.setChecked(centerFlgS);

        scoreTwoFlgS=digi.sharedPref.getBoolean("pref_score_flgS",false);
        set_scoreS.setChecked(scoreTwoFlgS);

        colorFlg=digi.sharedPref.getBoolean("pref_color_flg",false);
        set_color.setChecked(colorFlg);

        backFlg=digi.sharedPref.getBoolean("pref_back_flg",false);
        set_back.setChecked(backFlg);

        bluetoothFlg=digi.sharedPref.getBoolean("pref_bluetooth",false);
        set_bluetooth.setChecked(bluetoothFlg);

        fullscreenFlg=digi.sharedPref.getBoolean("pref_screen_full",true);
        set_fullscreen.setChecked(fullscreenFlg);

        // The sound flag is written straight onto digi rather than into a field of this dialog, so
        // code that reads digi.soundSetFlg sees the box's state as soon as it is set, before Save.
        digi.soundSetFlg=digi.sharedPref.getBoolean("pref_sound",true);
        set_sound.setChecked(digi.soundSetFlg);

        screenFlg=digi.sharedPref.getBoolean("pref_screen_lock",true);
        set_screen.setChecked(screenFlg);

        //モード
        strMode=digi.sharedPref.getString("pref_mode","mode1");
        // The first token found wins. strStartMode and strMode are set to the same literal before
        // check() can fire the group listener, which assigns the same literal again, so the two
        // still match afterwards. A stored value with none of these tokens leaves strMode as the
        // raw text and strStartMode unchanged.
        if(strMode.contains("mode2")){
            strStartMode="mode2";
            strMode="mode2";
            set_mode_group.check(R.id.set_mode_mode2);
        }else if(strMode.contains("modeC")){
            strStartMode="modeC";
            strMode="modeC";
            set_mode_group.check(R.id.set_mode_modeC);
        }else if(strMode.contains("modeB")){
            strStartMode="modeB";
            strMode="modeB";
            set_mode_group.check(R.id.set_mode_modeB);
        }else if(strMode.contains("mode1")){
            strStartMode="mode1";
            strMode="mode1";
            set_mode_group.check(R.id.set_mode_mode1);
        }else if(strMode.contains("modeS")){
            strStartMode="modeS";
            strMode="modeS";
            set_mode_group.check(R.id.set_mode_modeS);
        }else if(strMode.contains("modeT")){
            strStartMode="modeT";
            strMode="modeT";
            set_mode_group.check(R.id.set_mode_modeT);
        }else if(strMode.contains("mode5")){
            strStartMode="mode5";
            strMode="mode5";
            set_mode_group.check(R.id.set_mode_mode5);
        }else if(strMode.contains("mode6")){
            strStartMode="mode6";
            strMode="mode6";
            set_mode_group.check(R.id.set_mode_mode6);
        }else if(strMode.contains("modeM")){
            strStartMode="modeM";
            strMode="modeM";
            set_mode_group.check(R.id.set_mode_modeM);
        }else if(strMode.contains("mode7")){
            strStartMode="mode7";
            strMode="mode7";
            set_mode_group.check(R.id.set_mode_mode7);
        }else if(strMode.contains("modeD")){
            strStartMode="modeD";
            strMode="modeD";
            set_mode_group.check(R.id.set_mode_modeD);
        }else if(strMode.contains("mode8")){
            strStartMode="mode8";
            strMode="mode8";
            set_mode_group.check(R.id.set_mode_mode8);
        }else if(strMode.contains("mode9")){
            strStartMode="mode9";
            strMode="mode9";
            set_mode_group.check(R.id.set_mode_mode9);
        }else if(strMode.contains("mod10")){
            strStartMode="mod10";
            strMode="mod10";
            set_mode_group.check(R.id.set_mode_mod10);
        }else if(strMode.contains("mod11")){
            strStartMode="mod11";
            strMode="mod11";
            set_mode_group.check(R.id.set_mode_mod11);
        }else if(strMode.contains("mod12")){
            strStartMode="mod12";
            strMode="mod12";
            set_mode_group.check(R.id.set_mode_mod12);
        }

        // Each showing starts scrolled to the top, whatever position the previous showing ended
        // at.
        set_scroll_view.scrollTo(0,0);
        // Applies the full-screen window flag before the dialog becomes visible.
        resetLayout();
        // From here on, listener calls come from the user and play the button sound.
        startFlg=false;
    }// onStart

    /**
     * Each case stores the new state in the matching field. set_interval also shows or hides its
     * interval controls. Checkboxes without a case, such as set_clock14 or set_endless, change no
     * field; they only trigger the sound.
     */
    public void onCheckedChanged(CompoundButton cb,boolean isChecked){
        switch (cb.getId()){
            case R.id.set_interval:
                intervalFlg = isChecked;
                if(intervalFlg){
                    set_interval_time.setVisibility(View.VISIBLE);
                    set_interval_linear.setVisibility(View.VISIBLE);
                    set_loop_text.setVisibility(View.VISIBLE);
                    set_loop.setVisibility(View.VISIBLE);
                }else{
                    set_interval_time.setVisibility(View.INVISIBLE);
                    set_interval_linear.setVisibility(View.INVISIBLE);
                    set_loop_text.setVisibility(View.INVISIBLE);
                    set_loop.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.set_loop:
                intervalLoopFlg = isChecked;
                break;

            case R.id.set_centerS:
                centerFlgS = isChecked;
                break;

            case R.id.set_scoreS:
                scoreTwoFlgS = isChecked;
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

            // The new state goes to digi directly. Cancel does not undo it; it is replaced only
            // when onStart rereads "pref_sound" on the next showing.
            case R.id.set_sound:
                digi.soundSetFlg = isChecked;
                break;

            case R.id.set_screen:
                screenFlg = isChecked;
                break;

            case R.id.set_bluetooth:
                bluetoothFlg= isChecked;
                break;


            default :break;
        }
        // Runs after the switch, so any flag a case wrote, digi.soundSetFlg included, is already
        // updated when buttonSound is called.
        if(!startFlg)digi.buttonSound();
    }

    /**
     * Shared listener for all radio groups. The sound plays first, unless onStart is filling the
     * controls. The checked button is then identified by comparing object references, so an id
     * from any group can arrive here, and unmatched buttons change nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId){
        //chageItemSound
        if(!startFlg)digi.buttonSound();

        // A group reports -1 when its check is cleared; skipping that case avoids a findViewById
        // lookup on an id no view has.
        if(checkedId != -1){
            checkedButton = (RadioButton) findViewById(checkedId);
            //MODE設定
            if(checkedButton == set_mode[0]){
                strMode="mode2";
            }else if(checkedButton == set_mode[1]){
                strMode="modeC";
            }else if(checkedButton == set_mode[2]){
                strMode="modeB";
            }else if(checkedButton == set_mode[3]){
                strMode="mode1";
            }else if(checkedButton == set_mode[4]){
                strMode="modeS";
            }else if(checkedButton == set_mode[5]){
                strMode="modeT";
            }else if(checkedButton == set_mode[6]){
                strMode="mode5";
            }else if(checkedButton == set_mode[7]){
                strMode="mode6";
            }else if(checkedButton == set_mode[8]){
                strMode="modeM";
            }else if(checkedButton == set_mode[9]){
                strMode="mode7";
            }else if(checkedButton == set_mode[10]){
                strMode="modeD";
            }else if(checkedButton == set_mode[11]){
                strMode="mode8";
            }else if(checkedButton == set_mode[12]){
                strMode="mode9";
            }else if(checkedButton == set_mode[13]){
                strMode="mod10";
            }else if(checkedButton == set_mode[14]){
                strMode="mod11";
            }else if(checkedButton == set_mode[15]){
                strMode="mod12";
            }
            // A separate chain, because a count button is never also a mode button; the same
            // checked button is tested against both sets.
            if(checkedButton==set_count_up){
                strCountup="up";
            }else if(checkedButton==set_count_down){
                strCountup="down";
            }
        }
    }

    /**
     * Acts on ACTION_DOWN so that the response is immediate on press; ACTION_UP and ACTION_CANCEL
     * only stop any running repeat. Returning false leaves the event unconsumed, so each view
     * still gets its own handling, including the long-press detection that onLongClick depends on
     * and the toggling of checkboxes.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Tapping the inactive field switches to it; tapping the field already active does
                // nothing, so a half-typed pair of digits carries on.
                if (v == set_minite) {
                    digi.buttonSound();
                    if(sActiveFlg)activeMinite();

                } else if (v == set_second) {
                    digi.buttonSound();
                    if (mActiveFlg)activeSecond();

                } else if (v == set_timer1) {
                    // Each digit key plays the sound and passes its digit to setNum, which writes
                    // into whichever of minutes or seconds is active.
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
                } else if (v == set_timerC) {
                    // Swaps the active field: if seconds were active, minutes become active, and
                    // otherwise seconds do.
                    digi.buttonSound();
                    if(sActiveFlg){
                    activeMinite();
                } else {
                    activeSecond();
                }
                } else if (v == set_interval_minite) {
                    // Interval display taps follow the same rule as the main fields: only a tap on
                    // the inactive display moves the highlight to it.
                    digi.buttonSound();
                    if(isActiveFlg)activeMInterval();

                } else if (v == set_interval_second) {
                    digi.buttonSound();
                    if(imActiveFlg)activeSInterval();

                } else if (v == set_half_minite) {
                    digi.buttonSound();
                    if(hsActiveFlg)activeMHalf();

                } else if (v == set_half_second) {
                    digi.buttonSound();
                    if(hmActiveFlg)activeSHalf();

                } else if (v == set_interval_plus) {
                    // One press gives one step. If the press is held, onLongClick adds steps every
                    // 100 ms, on top of this first one, until release.
                    digi.buttonSound();
                    iPlus();

                }else if (v == set_interval_minus) {
                    digi.buttonSound();
                    iMinus();

                } else if (v == set_half_plus) {
                    digi.buttonSound();
                    hPlus();

                } else if (v == set_half_minus) {
                    digi.buttonSound();
                    hMinus();

                } else if (v == set_timer_view) {
                    // Header rows: each press plays the sound and hands the row to activeSet to
                    // open its panel.
                    digi.buttonSound();
                    activeSet(v);

                } else if (v == set_interval_view) {
                    digi.buttonSound();
                    activeSet(v);

                } else if (v == set_countup_view) {
                    digi.buttonSound();
                    activeSet(v);

                } else if (v == set_center_viewS) {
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
                    // Clearing dismissCancelFlg marks the close as a Save. Only the first matching
                    // branch below sets a flag, and a mode change takes priority over the timer
                    // checks.
                    digi.dismissCancelFlg = false;
                    // Compares references. Both fields only ever receive the mode literals
                    // assigned in this class, and equal string literals in Java are the same
                    // interned object, so an unchanged mode gives the same reference.
                    if (strStartMode != strMode) {
                        digi.dismissFlg = true;
                    }else if(strStartCountup!=strCountup){
                        digi.dismissTimerFlg=true;
                    }else if(!strStartMinite.equals(set_minite.getText().toString()) && "up".equals(strCountup)){
                        digi.dismissTimerFlg=true;
                    }else if(!strStartSecond.equals(set_second.getText().toString()) && "up".equals(strCountup)){
                        digi.dismissTimerFlg=true;
                    }else if(!strStartMInterval.equals(set_interval_minite.getText().toString()) && "up".equals(strCountup)){
                        digi.dismissTimerFlg=true;
                    }else if(!strStartSInterval.equals(set_interval_second.getText().toString()) && "up".equals(strCountup)){
                        digi.dismissTimerFlg=true;
                    }
                    // setPref runs before dismiss, so the new values are stored before the dialog
                    // closes.
                    setPref();
                    dismiss();
                } else if (v == set_cancel) {
                    // Cancel writes no preferences and plays no sound; dismissCancelFlg remains
                    // true from onStart. Edited fields are discarded because the next onStart
                    // reloads them, except the sound flag, which was already written onto digi.
                    dismiss();
                } else if (v == set_scroll_up) {
                    digi.buttonSound();
                    // A tap scrolls one 50-pixel step; holding the arrow adds the 10-pixel repeat
                    // steps started by onLongClick.
                    scrollUp();
                } else if (v == set_scroll_down) {
                    digi.buttonSound();
                    scrollDown();
                }

                break;//ACTION_DOWN
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Any release or cancelled touch on a view with this listener clears cntRepeatFlg,
                // which ends whichever repeat loop a long press started.
                cntRepeatFlg=false;
                break;//ACTION_UP
            default:
                break;

        }//switch(action)
        // Always false, so touches are never consumed here; see the note at the top of this
        // method.
        return false;
    }//onTouch

    /**
     * Fires once a press has been held long enough. The flag is set before the thread starts, so
     * the worker's first loop check sees true. Returning false leaves the long click unconsumed.
     */
    @Override
    public boolean onLongClick(View lv) {
        if(lv == set_interval_plus){
            cntRepeatFlg=true;
            cntThread = new Thread(cntIPlus);
            cntThread.start();
        } else if(lv == set_interval_minus){
            cntRepeatFlg=true;
            cntThread = new Thread(cntIMinus);
            cntThread.start();
        } else if(lv == set_half_plus){
            cntRepeatFlg=true;
            cntThread = new Thread(cntHPlus);
            cntThread.start();
        } else if(lv == set_half_minus){
            cntRepeatFlg=true;
            cntThread = new Thread(cntHMinus);
            cntThread.start();

        }else if(lv == set_scroll_up){
            cntRepeatFlg=true;
            cntThread = new Thread(cntScrollUp);
            cntThread.start();
        } else if(lv == set_scroll_down){
            cntRepeatFlg=true;
            cntThread = new Thread(cntScrollDwon);
            cntThread.start();
        }
        return false;
    }

    /**
     * Every 10 ms, posts a step that scrolls 10 pixels up from the current position, roughly 1000
     * pixels a second while the arrow is held.
     */
    public Runnable cntScrollUp = new Runnable() {
        @Override
        public void run() {
            // The flag is checked before each sleep, so a release that lands during a sleep still
            // lets one more step be posted before the loop exits.
            while (cntRepeatFlg) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                // The worker itself never touches views: it posts each step through handler, and
                // the step then runs on the thread that owns handler's looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int i = set_scroll_view.getScrollY();
                        set_scroll_view.smoothScrollTo(0,i-10);
                    }
                });
            }
        }
    };
    /**
     * Same loop as cntScrollUp, but each step scrolls 10 pixels down.
     */
    public Runnable cntScrollDwon = new Runnable() {
        @Override
        public void run() {
            while (cntRepeatFlg) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int i = set_scroll_view.getScrollY();
                        set_scroll_view.smoothScrollTo(0,i+10);
                    }
                });
            }
        }
    };

    /**
     * Posts iPlus every 100 ms, about ten steps a second. For example, holding the button for 2
     * seconds with seconds active moves "00" to about "20", wrapping after 59.
     */
    public Runnable cntIPlus = new Runnable() {
        @Override
        public void run() {
            while (cntRepeatFlg) {
                try {
                    // The interrupt is swallowed, so only clearing cntRepeatFlg ends the loop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                // iPlus reads and writes view text, so it runs through handler rather than on the
                // worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        digi.buttonSound();
                        iPlus();
                    }
                });
            }
        }
    };
    /**
     * Counterpart of cntIPlus: posts iMinus every 100 ms while the flag stays set.
     */
    public Runnable cntIMinus = new Runnable() {
        @Override
        public void run() {
            while (cntRepeatFlg) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        digi.buttonSound();
                        iMinus();
                    }
                });
            }
        }
    };
    /**
     * Same repeat for the half-time displays, posting hPlus every 100 ms.
     */
    public Runnable cntHPlus = new Runnable() {
        @Override
        public void run() {
            while (cntRepeatFlg) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        digi.buttonSound();
                        hPlus();
                    }
                });
            }
        }
    };
    /**
     * Posts hMinus every 100 ms until a release clears cntRepeatFlg.
     */
    public Runnable cntHMinus = new Runnable() {
        @Override
        public void run() {
            while (cntRepeatFlg) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        digi.buttonSound();
                        hMinus();
                    }
                });
            }
        }
    };
    /**
     * Created by a field initializer, so it is bound to the looper of the thread that constructs
     * the dialog. The repeat workers use post(Runnable), which runs the runnable directly;
     * handleMessage runs only for Message objects sent to this handler.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (cntThread != null) {
                cntThread.stop();
                cntThread = null;
            }
        }
    };

    /**
     * A fixed 50-pixel step up from the current scroll position; the repeat loop uses 10-pixel
     * steps instead.
     */
    public void scrollUp(){
        int i = set_scroll_view.getScrollY();
        set_scroll_view.smoothScrollTo(0,i-50);
    }
    /**
     * A fixed 50-pixel step down; smoothScrollTo animates to the target instead of jumping there.
     */
    public void scrollDown(){
        int i = set_scroll_view.getScrollY();
        set_scroll_view.smoothScrollTo(0,i+50);
    }

    /**
     * Blue background with white text marks the active display and gray with black the inactive
     * one. The flags are updated together so that iPlus and iMinus follow the highlight.
     */
    public void activeMInterval(){
        set_interval_minite.setBackgroundColor(digi.intBlue);
        set_interval_minite.setTextColor(digi.intWhite);
        imActiveFlg = true;
        set_interval_second.setBackgroundColor(digi.intGray);
        set_interval_second.setTextColor(digi.intBlack);
        isActiveFlg = false;
    }

    /**
     * Mirror of activeMInterval: seconds are highlighted and imActiveFlg is cleared, so plus and
     * minus step seconds.
     */
    public void activeSInterval(){
        set_interval_second.setBackgroundColor(digi.intBlue);
        set_interval_second.setTextColor(digi.intWhite);
        isActiveFlg = true;
        set_interval_minite.setBackgroundColor(digi.intGray);
        set_interval_minite.setTextColor(digi.intBlack);
        imActiveFlg = false;
    }
    /**
     * Same pattern for the half-time pair; hmActiveFlg steers hPlus and hMinus to the minutes
     * display.
     */
    public void activeMHalf(){
        set_half_minite.setBackgroundColor(digi.intBlue);
        set_half_minite.setTextColor(digi.intWhite);
        hmActiveFlg = true;
        set_half_second.setBackgroundColor(digi.intGray);
        set_half_second.setTextColor(digi.intBlack);
        hsActiveFlg = false;
    }

    /**
     * Highlights half-time seconds and clears hmActiveFlg, so hPlus and hMinus step seconds.
     */
    public void activeSHalf(){
        set_half_second.setBackgroundColor(digi.intBlue);
        set_half_second.setTextColor(digi.intWhite);
        hsActiveFlg = true;
        set_half_minite.setBackgroundColor(digi.intGray);
        set_half_minite.setTextColor(digi.intBlack);
        hmActiveFlg = false;
    }

    /**
     * The current value is parsed from the display text, not from the int fields, so the display
     * is the value of record. Minutes wrap from 99 to 00 and seconds from 59 to 00, and "%1$02d"
     * pads to two digits, so 7 becomes "07".
     */
    public void iPlus(){
        if(imActiveFlg){
            intMInterval = Integer.valueOf(set_interval_minite.getText().toString());
            intMInterval++;
            if(intMInterval>99){
                intMInterval=0;
            }
            strMInterval = String.format("%1$02d", intMInterval);
            set_interval_minite.setText(strMInterval);
        }else{
            intSInterval = Integer.valueOf(set_interval_second.getText().toString());
            intSInterval++;
            if(intSInterval>59){
                intSInterval=0;
            }
            strSInterval = String.format("%1$02d", intSInterval);
            set_interval_second.setText(strSInterval);
        }
    }
    /**
     * Decrements the active display with wrap-around: "00" minutes become "99", and "00" seconds
     * become "59".
     */
    public void iMinus(){
        if(imActiveFlg){
            intMInterval = Integer.valueOf(set_interval_minite.getText().toString());
            intMInterval--;
            if(intMInterval<0){
                intMInterval=99;
            }
            strMInterval = String.format("%1$02d", intMInterval);
            set_interval_minite.setText(strMInterval);
        }else{
            intSInterval = Integer.valueOf(set_interval_second.getText().toString());
            intSInterval--;
            if(intSInterval<0){
                intSInterval=59;
            }
            strSInterval = String.format("%1$02d", intSInterval);
            set_interval_second.setText(strSInterval);
        }
    }
    /**
     * Same stepping as iPlus for the half-time displays: minutes range over 0 to 99 and seconds
     * over 0 to 59, both wrapping.
     */
    public void hPlus(){
        if(hmActiveFlg){
            intMHalf = Integer.valueOf(set_half_minite.getText().toString());
            intMHalf++;
            if(intMHalf>99){
                intMHalf=0;
            }
            strMHalf = String.format("%1$02d", intMHalf);
            set_half_minite.setText(strMHalf);
        }else{
            intSHalf = Integer.valueOf(set_half_second.getText().toString());
            intSHalf++;
            if(intSHalf>59){
                intSHalf=0;
            }
            strSHalf = String.format("%1$02d", intSHalf);
            set_half_second.setText(strSHalf);
        }
    }
    /**
     * Same as iMinus for the half-time displays; decrementing from zero wraps to 99 minutes or 59
     * seconds.
     */
    public void hMinus(){
        if(hmActiveFlg){
            intMHalf = Integer.valueOf(set_half_minite.getText().toString());
            intMHalf--;
            if(intMHalf<0){
                intMHalf=99;
            }
            strMHalf = String.format("%1$02d", intMHalf);
            set_half_minite.setText(strMHalf);
        }else{
            intSHalf = Integer.valueOf(set_half_second.getText().toString());
            intSHalf--;
            if(intSHalf<0){
                intSHalf=59;
            }
            strSHalf = String.format("%1$02d", intSHalf);
            set_half_second.setText(strSHalf);
        }
    }
    /**
     * Only moves the highlight; it does not reset cntM or cntS. A stale count is cleared by setNum
     * when the next digit goes to the other field.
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
     * Highlights seconds so that the next keypad digits go there, and clears mActiveFlg.
     */
    public void activeSecond(){
        set_second.setBackgroundColor(digi.intBlue);
        set_second.setTextColor(digi.intWhite);
        sActiveFlg = true;
        set_minite.setBackgroundColor(digi.intGray);
        set_minite.setTextColor(digi.intBlack);
        mActiveFlg = false;
    }
    /**
     * Digits go into a field in pairs. From "10" with minutes active, typing 3 gives "03", then 7
     * gives "37" and moves to seconds; typing 8 gives "08", then 5 makes "85", which is clamped to
     * "59" before minutes become active again. Minutes are not clamped, so they can reach 99.
     */
    public void setNum(int num){
        if(mActiveFlg){
            cntS=0;
            cntM ++;
            strMinite=set_minite.getText().toString();
            // The first digit of a pair replaces the whole field, left-padded with "0".
            if(cntM==1){
                strM1="0";
                strM2 = String.valueOf(num);
            }else if(cntM==2){
                // The second digit shifts the previous last digit left: substring(1) of "03" is
                // "3", so with 7 the field reads "37".
                strM1=strMinite.substring(1);
                strM2 = String.valueOf(num);
                cntM=0;
                activeSecond();
            }
            set_minite.setText(strM1 + strM2);

        }else{
            cntM=0;
            cntS ++;
            strSecond=set_second.getText().toString();
            if(cntS==1){
                strS1="0";
                strS2 = String.valueOf(num);
            }else if(cntS==2){
                strS1=strSecond.substring(1);
                strS2 = String.valueOf(num);
                // Seconds above 59 are clamped to "59" rather than rejected.
                if(Integer.valueOf(strS1+strS2)>59){
                    strS1="5";
                    strS2="9";
                }
                cntS=0;
                activeMinite();
            }
            set_second.setText(strS1 + strS2);
        }
    }
    /**
     * Resets all 16 header rows to drawList and hides their 16 panels, then marks the matching row
     * with drawListActive and shows its panel. A view that matches no row leaves every panel
     * hidden. Panels not listed here, such as set_penalty_list or set_before_list, are never
     * changed by this method.
     */
    public void activeSet (View view){
            set_timer_view.setBackgroundDrawable(digi.drawList);
            set_interval_view.setBackgroundDrawable(digi.drawList);
            set_countup_view.setBackgroundDrawable(digi.drawList);
            set_clock_view.setBackgroundDrawable(digi.drawList);
            set_delay_view.setBackgroundDrawable(digi.drawList);
            set_center_view.setBackgroundDrawable(digi.drawList);
            set_center_viewS.setBackgroundDrawable(digi.drawList);
            set_font_view.setBackgroundDrawable(digi.drawList);
            set_foul_view.setBackgroundDrawable(digi.drawList);
            set_timeout_view.setBackgroundDrawable(digi.drawList);
            set_period_view.setBackgroundDrawable(digi.drawList);
            set_bluetooth_view.setBackgroundDrawable(digi.drawList);
            set_bar_view.setBackgroundDrawable(digi.drawList);
            set_sound_view.setBackgroundDrawable(digi.drawList);
            set_screen_view.setBackgroundDrawable(digi.drawList);
            set_mode_view.setBackgroundDrawable(digi.drawList);

        // Hiding everything first ensures that only one panel is open after any call.
        set_timer_list.setVisibility(View.GONE);
        set_interval_list.setVisibility(View.GONE);
        set_countup_list.setVisibility(View.GONE);
        set_clock_list.setVisibility(View.GONE);
        set_delay_list.setVisibility(View.GONE);
        set_center_list.setVisibility(View.GONE);
        set_center_listS.setVisibility(View.GONE);
        set_font_list.setVisibility(View.GONE);
        set_foul_list.setVisibility(View.GONE);
        set_timeout_list.setVisibility(View.GONE);
        set_period_list.setVisibility(View.GONE);
        set_bluetooth_list.setVisibility(View.GONE);
        set_bar_list.setVisibility(View.GONE);
        set_sound_list.setVisibility(View.GONE);
        set_screen_list.setVisibility(View.GONE);
        set_mode_list.setVisibility(View.GONE);

        // A one-branch chain: the first matching header wins, and its panel becomes the only
        // visible one.
        if(view == set_timer_view){
                set_timer_view.setBackgroundDrawable(digi.drawListActive);
            set_timer_list.setVisibility(View.VISIBLE);
        }else if(view == set_interval_view){
                set_interval_view.setBackgroundDrawable(digi.drawListActive);
            set_interval_list.setVisibility(View.VISIBLE);
        }else if(view == set_countup_view){
                set_countup_view.setBackgroundDrawable(digi.drawListActive);
            set_countup_list.setVisibility(View.VISIBLE);
        }else if(view == set_clock_view){
                set_clock_view.setBackgroundDrawable(digi.drawListActive);
            set_clock_list.setVisibility(View.VISIBLE);
        }else if(view == set_delay_view){
                set_delay_view.setBackgroundDrawable(digi.drawListActive);
            set_delay_list.setVisibility(View.VISIBLE);
        }else if(view == set_center_view){
                set_center_view.setBackgroundDrawable(digi.drawListActive);
            set_center_list.setVisibility(View.VISIBLE);
        }else if(view == set_center_viewS){
                set_center_viewS.setBackgroundDrawable(digi.drawListActive);
            set_center_listS.setVisibility(View.VISIBLE);
        }else if(view == set_font_view){
                set_font_view.setBackgroundDrawable(digi.drawListActive);
            set_font_list.setVisibility(View.VISIBLE);
        }else if(view == set_foul_view){
                set_foul_view.setBackgroundDrawable(digi.drawListActive);
            set_foul_list.setVisibility(View.VISIBLE);
        }else if(view == set_timeout_view){
                set_timeout_view.setBackgroundDrawable(digi.drawListActive);
            set_timeout_list.setVisibility(View.VISIBLE);
        }else if(view == set_period_view){
                set_period_view.setBackgroundDrawable(digi.drawListActive);
            set_period_list.setVisibility(View.VISIBLE);
        }else if(view == set_bluetooth_view){
                set_bluetooth_view.setBackgroundDrawable(digi.drawListActive);
            set_bluetooth_list.setVisibility(View.VISIBLE);
        }else if(view == set_bar_view){
                set_bar_view.setBackgroundDrawable(digi.drawListActive);
            set_bar_list.setVisibility(View.VISIBLE);
        }else if(view == set_sound_view){
                set_sound_view.setBackgroundDrawable(digi.drawListActive);
            set_sound_list.setVisibility(View.VISIBLE);
        }else if(view == set_screen_view){
                set_screen_view.setBackgroundDrawable(digi.drawListActive);
            set_screen_list.setVisibility(View.VISIBLE);
        }else if(view == set_mode_view){
                set_mode_view.setBackgroundDrawable(digi.drawListActive);
            set_mode_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the same keys that onStart reads. The time values come from the display text, so
     * edits made through the keypad or plus/minus are what get saved, and the mode and count
     * direction come from the fields set by the radio listener.
     */
    public void setPref(){
        SharedPreferences.Editor editor = digi.sharedPref.edit();
        editor.putString("pref_minite",set_minite.getText().toString());
        editor.putString("pref_second",set_second.getText().toString());

        editor.putString("pref_countup",strCountup);
        editor.putBoolean("pref_interval_flg",intervalFlg);
        editor.putBoolean("pref_interval_loop",intervalLoopFlg);
        editor.putString("pref_interval_minite",set_interval_minite.getText().toString());
        editor.putString("pref_interval_second",set_interval_second.getText().toString());

        editor.putBoolean("pref_center_flgS",centerFlgS);
        editor.putBoolean("pref_score_flgS",scoreTwoFlgS);

        editor.putBoolean("pref_bluetooth",bluetoothFlg);
        editor.putBoolean("pref_screen_full",fullscreenFlg);
        editor.putBoolean("pref_sound",digi.soundSetFlg);
        editor.putBoolean("pref_screen_lock",screenFlg);

        //モード
        editor.putString("pref_mode",strMode);

        editor.putBoolean("pref_color_flg",colorFlg);

        editor.putBoolean("pref_back_flg",backFlg);

        // commit() writes synchronously, so the values are stored before the Save branch calls
        // dismiss().
        editor.commit();
    }

    /**
     * Reads digi.fullscreenSetFlg rather than this dialog's fullscreenFlg, so the window follows
     * digi's value at the time onStart runs, whatever the set_fullscreen box shows.
     */
    public void resetLayout(){
        if(digi.fullscreenSetFlg){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

}
