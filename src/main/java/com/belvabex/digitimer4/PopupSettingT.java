/*
 * Shows a full-screen settings dialog for the timer: it loads values from DigitimerT.sharedPref
 * each time it starts, lets the user edit them, and writes them back on save. onCreate looks up
 * every view once and sends touches, long clicks and check changes to this one object. onStart
 * then fills the controls while startFlg mutes the click sound those listener calls would play.
 * Digit keys edit the main minute and second fields through setNum, plus and minus buttons step
 * the interval and half fields, and a long press starts a worker thread that posts the same step
 * to the UI thread until the finger lifts. On save, the mode, count direction and times are
 * compared with the values read at open to set static flags on DigitimerT, then setPref commits
 * and the dialog closes.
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

/**
 * Acts as its own listener for touch, long-click, radio-group and checkbox events. Each handler
 * tells views apart by comparing the view reference or its id, so a newly wired view also needs a
 * branch in the matching handler.
 */
public class PopupSettingT extends Dialog implements
		View.OnLongClickListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener  {

	/**
	 * Section headers. Touching one that onTouch handles passes it to activeSet, which highlights
	 * it and shows its matching panel.
	 */
	TextView  set_timer_view, set_interval_view, set_countup_view, set_clock_view, set_delay_view,
			  set_center_view, set_center_viewS, set_foul_view, set_timeout_view, set_period_view,
			  set_bluetooth_view, set_bar_view, set_sound_view, set_screen_view, set_mode_view,
			  set_period_view8, set_center_view8, set_penalty_view, set_font_view, set_foul_view5,
			  set_timeout_view5, set_period_view5;
	/**
	 * Save compares, commits and dismisses; cancel dismisses without writing any preference.
	 */
	Button set_save, set_cancel;
	/**
	 * Panels shown under the headers. activeSet sets the ones it knows to GONE before revealing
	 * the panel for the touched header.
	 */
	LinearLayout set_timer_list, set_interval_list, set_countup_list, set_clock_list, set_delay_list,
				 set_center_list, set_center_listS, set_timeout_list, set_period_list,
				 set_bluetooth_list, set_bar_list, set_sound_list, set_screen_list, set_mode_list,
				 set_timeout_list5, set_center_list8, set_period_list8, set_penalty_list,
				 set_period_list5, set_font_list, set_before_list;
	/**
	 * set_scroll_view is the outer scroller moved by scrollUp, scrollDown and the long-press
	 * scroll workers.
	 */
	ScrollView        set_scroll_view, set_foul_list, set_foul_list5;
	LinearLayout      set_interval_linear, set_half_linear, set_clock_linear, set_second_linear,
					  set_foul_linear, set_timeout_linear, set_overtime_linear, set_minor_linear,
					  set_foul_linear5, set_timeout_linear5, set_overtime_linear5, set_overtime_linear8,
					  set_beforesecond_linear;
	/**
	 * Two-digit value fields. Their text is the value itself: the step methods parse it with
	 * Integer.valueOf and setPref stores it, so the text must stay a plain number.
	 */
	TextView          set_interval_time, set_half_time,
					  set_interval_minite, set_interval_second, set_half_minite, set_half_second, set_beforeminite, set_beforesecond,
					  set_overtime_minite, set_overtime_second, set_minor_minite, set_minor_second,
					  set_overtime_minite5, set_overtime_second5, set_foul5, set_timeout5,
					  set_minite, set_second, set_scroll_down, set_scroll_up, set_clock, set_delay_second, set_foul,
					  set_timeout, set_overtime_minite8, set_overtime_second8;
	/**
	 * Keypad for the main time. Digits go through setNum, C switches between the minute and second
	 * field, and S has an empty branch in onTouch.
	 */
	Button            set_timer1, set_timer2, set_timer3, set_timer4, set_timer5, set_timer6, set_timer7, set_timer8, set_timer9,
					  set_timerS, set_timerC, set_timer0;
	Button            set_interval_plus, set_interval_minus, set_half_plus, set_half_minus, set_clock_plus, set_clock_minus,
					  set_second_plus, set_second_minus, set_foul_plus, set_foul_minus,set_timeout_plus, set_timeout_minus,
				          set_overtime_plus, set_overtime_minus, set_beforesecond_plus, set_beforesecond_minus,
					  set_overtime_plus8, set_overtime_minus8, set_foul_plus5, set_foul_minus5, set_timeout_plus5, set_timeout_minus5,
				          set_overtime_plus5, set_overtime_minus5, set_minor_plus, set_minor_minus;
	CheckBox          set_interval, set_loop, set_auto, set_center, set_clock14, set_separate, set_delay, set_centerS, set_scoreS,
					  set_center8, set_score8, set_goal8, set_penalty_timer, set_penalty_sound,set_color,set_zero, set_back, set_clockscore, set_before;
	CheckBox          set_endless, set_fullscreen, set_sound, set_screen, set_bluetooth;

	RadioGroup        set_countup_group, set_arrow_group, set_period_group,set_mode_group, set_period_group8,set_resetfoul_group, set_resettimeout_group;
	RadioButton       set_count_up, set_count_down, set_arrow_1,set_arrow_2, set_arrow_3, set_period_2, set_period_4, set_mode_mode2, set_mode_modeC,
					  set_mode_modeB, set_mode_mode1, set_mode_modeS, set_mode_modeT, set_mode_mode5, set_mode_mode6, set_mode_modeM,set_mode_mode7,
					  set_period8_2, set_period8_3, set_period8_4, set_mode_modeD, set_mode_mode8, set_mode_mode9,
					  set_mode_mode00, set_mode_mode01,
					  set_resetfoul_1,set_resetfoul_2, set_resetfoul_0,
					  set_resettimeout_1,set_resettimeout_2, set_resettimeout_0,
	                  checkedButton;
	TextView          set_zero_text,set_english_text, set_auto_text, set_loop_text, set_arrow_text,set_goal_text8,
					  set_score_text8,set_beforesecond_text,set_before_view,set_back_text,set_second_text;
	CheckBox          set_english;
	/**
	 * Mode buttons in a fixed order. onCheckedChanged maps each index to a stored mode string, so
	 * that mapping, the onStart chain and these lookups must stay in the same order.
	 */
	RadioButton[]     set_mode;

	/**
	 * Handed to SwitchActivity in onCreate; it is not assigned anywhere in this class.
	 */
	DigitimerT digi;
	/**
	 * Only passes the context on. No view exists yet; lookups wait for onCreate, where
	 * setContentView inflates the layout.
	 */
	public PopupSettingT(Context context) {
		super(context);
	}
	/**
	 * The most recent long-press worker. Each long click replaces it with a new thread.
	 */
	Thread       cntThread;
	/**
	 * Written on the UI thread by onLongClick and onTouch and read in the worker loops. volatile
	 * makes a write on one thread visible to the loop on the other.
	 */
	volatile boolean cntRepeatFlg;

	/**
	 * Digits typed so far into the current minute or second field; setNum resets each to 0 after
	 * the second digit or when the other field gets input.
	 */
	int      cntM,cntS;
	/**
	 * mActiveFlg and sActiveFlg mark which main field takes digits, and activeMinite and
	 * activeSecond keep exactly one of them true. startFlg is true while onStart sets controls
	 * from code.
	 */
	boolean  mActiveFlg,sActiveFlg,startFlg;
	/**
	 * Which interval field (im) or half field (hm) the plus and minus buttons change; each pair is
	 * kept opposite by its active methods.
	 */
	boolean  imActiveFlg,isActiveFlg;
	boolean  hmActiveFlg,hsActiveFlg;
	/**
	 * Scratch values: parsed from field text, stepped, then formatted back to two digits.
	 */
	int      intMinite,intSecond;
	int      intDelay, intFoul,intMHalf, intMInterval,intMBefore,intMOvertime8,intSOvertime8,intTimeout,intMMinor, intClock;
	int      intSHalf, intSInterval, intSMinor,intSBefore,intSOvertime;
	int      intMOvertime;
	String   strArrow, strMode,strCountup, strClock, strDelay,strFoul,strTimeout,strPeriod;
	/**
	 * One-digit halves that setNum joins into the two-character minute or second text.
	 */
	String   strM1,strM2,strS1,strS2,strStartMode,strStartCountup,strMinite,strSecond;
	String   strMBefore;
	String   strMHalf, strSHalf, strMInterval, strSInterval,
			 strMOvertime, strMMinor, strSOvertime, strSMinor, strPeriod8, strMOvertime8,strSOvertime8;
	/**
	 * Snapshot of the time and interval strings at open, compared on save to decide whether
	 * DigitimerT.dismissTimerFlg is set.
	 */
	String   strStartMinite,strStartSecond,strStartMInterval,strStartSInterval;
	String   strResetfoul, strResettimeout;
	String   strSBefore;
	/**
	 * Mirrors of checkbox states. onStart fills them from preferences, onCheckedChanged updates
	 * them, and setPref writes the ones it saves.
	 */
	boolean  intervalFlg,intervalLoopFlg,intervalAutoFlg,centerFlg,clock14Flg,separateFlg,delayFlg,centerFlgS, scoreTwoFlgS, clockscoreFlg;
	boolean  centerFlg8, goalFlg8, endlessFoulFlg,penaltyTimerFlg,penaltySoundFlg,omActiveFlg,osActiveFlg,omActiveFlg8,osActiveFlg8,bsActiveFlg,bmActiveFlg, beforeFlg;
	boolean  mmActiveFlg,msActiveFlg;
	boolean  colorFlg,zeroFlg,englishFlg,fullscreenFlg,screenFlg,bluetoothFlg,backFlg;

	boolean  scoreButtonFlg8;


	/**
	 * Builds the view once: inflates the layout, caches every view, registers listeners and sets
	 * typefaces. Values are not loaded here; onStart does that each time the dialog is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content; Android throws if
		// the order is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_setting);

		// 画面＆外サイズ
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

		// Alpha 200 of 255 gives a black backdrop about 78 percent opaque, so the screen behind
		// stays faintly visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));

		// Viewの読み込み

		// set_timer
		set_timer_view     = (TextView)findViewById(R.id.set_timer_view);
		set_interval_view  = (TextView)findViewById(R.id.set_interval_view);
		set_countup_view   = (TextView)findViewById(R.id.set_countup_view);
		set_clock_view     = (TextView)findViewById(R.id.set_clock_view);
		set_delay_view     = (TextView)findViewById(R.id.set_delay_view);
		set_center_view    = (TextView)findViewById(R.id.set_center_view);
		set_center_viewS   = (TextView)findViewById(R.id.set_center_viewS);
		set_foul_view      = (TextView)findViewById(R.id.set_foul_view);
		set_timeout_view   = (TextView)findViewById(R.id.set_timeout_view);
		set_period_view    = (TextView)findViewById(R.id.set_period_view);
		set_bluetooth_view = (TextView)findViewById(R.id.set_bluetooth_view);
		set_bar_view       = (TextView)findViewById(R.id.set_bar_view);
		set_sound_view     = (TextView)findViewById(R.id.set_sound_view);
		set_screen_view    = (TextView)findViewById(R.id.set_screen_view);
		set_mode_view      = (TextView)findViewById(R.id.set_mode_view);
		set_period_view8  = (TextView)findViewById(R.id.set_period_view8);
		set_center_view8  = (TextView)findViewById(R.id.set_center_view8);
		set_penalty_view  = (TextView)findViewById(R.id.set_penalty_view);
		set_font_view     = (TextView)findViewById(R.id.set_font_view);
		set_foul_view5    = (TextView)findViewById(R.id.set_foul_view5);
		set_timeout_view5 = (TextView)findViewById(R.id.set_timeout_view5);
		set_period_view5  = (TextView)findViewById(R.id.set_period_view5);

		set_save           = (Button)findViewById(R.id.set_save);
		set_cancel         = (Button)findViewById(R.id.set_cancel);
		set_timer_list     = (LinearLayout)findViewById(R.id.set_timer_list);
		set_interval_list  = (LinearLayout)findViewById(R.id.set_interval_list);
		set_countup_list   = (LinearLayout)findViewById(R.id.set_countup_list);
		set_clock_list     = (LinearLayout)findViewById(R.id.set_clock_list);
		set_delay_list     = (LinearLayout)findViewById(R.id.set_delay_list);
		set_center_list    = (LinearLayout)findViewById(R.id.set_center_list);
		set_center_listS   = (LinearLayout)findViewById(R.id.set_center_listS);
		set_foul_list      = (ScrollView)findViewById(R.id.set_foul_list);
		set_timeout_list   = (LinearLayout)findViewById(R.id.set_timeout_list);
		set_period_list    = (LinearLayout)findViewById(R.id.set_period_list);
		set_bluetooth_list = (LinearLayout)findViewById(R.id.set_bluetooth_list);
		set_bar_list       = (LinearLayout)findViewById(R.id.set_bar_list);
		set_sound_list     = (LinearLayout)findViewById(R.id.set_sound_list);
		set_screen_list    = (LinearLayout)findViewById(R.id.set_screen_list);
		set_mode_list      = (LinearLayout)findViewById(R.id.set_mode_list);
		set_center_list8  = (LinearLayout)findViewById(R.id.set_center_list8);
		set_period_list8  = (LinearLayout)findViewById(R.id.set_period_list8);
		set_penalty_list  = (LinearLayout)findViewById(R.id.set_penalty_list);
		set_font_list     = (LinearLayout)findViewById(R.id.set_font_list);
		set_foul_list5    = (ScrollView)findViewById(R.id.set_foul_list5);
		set_timeout_list5 = (LinearLayout)findViewById(R.id.set_timeout_list5);
		set_period_list5  = (LinearLayout)findViewById(R.id.set_period_list5);
		set_scroll_view   = (ScrollView)findViewById(R.id.set_scroll_view);
		set_scroll_up      = (TextView)findViewById(R.id.set_scroll_up);
		set_scroll_down    = (TextView)findViewById(R.id.set_scroll_down);

		set_minite = (TextView)findViewById(R.id.set_minite);
		set_second     = (TextView)findViewById(R.id.set_second);
		set_timer1     = (Button)findViewById(R.id.set_timer1);
		set_timer2     = (Button)findViewById(R.id.set_timer2);
		set_timer3     = (Button)findViewById(R.id.set_timer3);
		set_timer4     = (Button)findViewById(R.id.set_timer4);
		set_timer5     = (Button)findViewById(R.id.set_timer5);
		set_timer6     = (Button)findViewById(R.id.set_timer6);
		set_timer7     = (Button)findViewById(R.id.set_timer7);
		set_timer8     = (Button)findViewById(R.id.set_timer8);
		set_timer9     = (Button)findViewById(R.id.set_timer9);
		set_timerC     = (Button)findViewById(R.id.set_timerC);
		set_timer0     = (Button)findViewById(R.id.set_timer0);
		set_timerS     = (Button)findViewById(R.id.set_timerS);

		// set_interval
		set_interval_time       = (TextView)findViewById(R.id.set_interval_time);
		set_half_time       = (TextView)findViewById(R.id.set_half_time);
		set_interval       = (CheckBox)findViewById(R.id.set_interval);
		set_interval_linear = (LinearLayout)findViewById(R.id.set_interval_linear);
		set_half_linear       = (LinearLayout)findViewById(R.id.set_half_linear);
		set_interval_minite = (TextView)findViewById(R.id.set_interval_minite);
		set_interval_second     = (TextView)findViewById(R.id.set_interval_second);
		set_half_minite     = (TextView)findViewById(R.id.set_half_minite);
		set_half_second     = (TextView)findViewById(R.id.set_half_second);
		set_interval_plus   = (Button)findViewById(R.id.set_interval_plus);
		set_interval_minus  = (Button)findViewById(R.id.set_interval_minus);
		set_half_plus   = (Button)findViewById(R.id.set_half_plus);
		set_half_minus  = (Button)findViewById(R.id.set_half_minus);
		set_loop_text       = (TextView)findViewById(R.id.set_loop_text);
		set_loop       = (CheckBox)findViewById(R.id.set_loop);
		set_auto_text       = (TextView)findViewById(R.id.set_auto_text);
		set_auto       = (CheckBox)findViewById(R.id.set_auto);

		// set_countup_view
		set_countup_group  = (RadioGroup)findViewById(R.id.set_countup_group);
		set_count_up    = (RadioButton)findViewById(R.id.set_count_up);
		set_count_down  = (RadioButton)findViewById(R.id.set_count_down);

		// set_clock
		set_clock_linear = (LinearLayout)findViewById(R.id.set_clock_linear);
		set_clock       = (TextView)findViewById(R.id.set_clock);
		set_clock_plus   = (Button)findViewById(R.id.set_clock_plus);
		set_clock_minus  = (Button)findViewById(R.id.set_clock_minus);
		set_clock14       = (CheckBox)findViewById(R.id.set_clock14);

		// set_delay
		set_separate       			= (CheckBox)findViewById(R.id.set_separate);
		set_delay       		   		= (CheckBox)findViewById(R.id.set_delay);
		set_second_linear 			= (LinearLayout)findViewById(R.id.set_second_linear);
		set_second_text     	    = (TextView)findViewById(R.id.set_second_text); 
		set_delay_second           	   = (TextView)findViewById(R.id.set_delay_second);
		set_second_plus  	      	= (Button)findViewById(R.id.set_second_plus);
		set_second_minus 	      	= (Button)findViewById(R.id.set_second_minus);
		// set_center
		set_center       		   = (CheckBox)findViewById(R.id.set_center);
		set_arrow_text			= (TextView)findViewById(R.id.set_arrow_text);
		set_arrow_group  		  = (RadioGroup)findViewById(R.id.set_arrow_group);
		set_arrow_1      	    = (RadioButton)findViewById(R.id.set_arrow_1);
		set_arrow_2      		= (RadioButton)findViewById(R.id.set_arrow_2);
		set_arrow_3      		= (RadioButton)findViewById(R.id.set_arrow_3);

		// set_foul
		set_foul_linear = (LinearLayout)findViewById(R.id.set_foul_linear);
		set_foul       = (TextView)findViewById(R.id.set_foul);
		set_foul_plus   = (Button)findViewById(R.id.set_foul_plus);
		set_foul_minus  = (Button)findViewById(R.id.set_foul_minus);
		set_endless       = (CheckBox)findViewById(R.id.set_endless);

		// set_timeout
		set_timeout_linear = (LinearLayout)findViewById(R.id.set_timeout_linear);
		set_timeout       = (TextView)findViewById(R.id.set_timeout);
		set_timeout_plus   = (Button)findViewById(R.id.set_timeout_plus);
		set_timeout_minus  = (Button)findViewById(R.id.set_timeout_minus);

		// set_period
		set_period_group  = (RadioGroup)findViewById(R.id.set_period_group);
		set_period_2    = (RadioButton)findViewById(R.id.set_period_2);
		set_period_4  = (RadioButton)findViewById(R.id.set_period_4);

		// set_overtime
		set_overtime_linear = (LinearLayout)findViewById(R.id.set_overtime_linear);
		set_overtime_minite       = (TextView)findViewById(R.id.set_overtime_minite);
		set_overtime_second       = (TextView)findViewById(R.id.set_overtime_second);
		set_overtime_plus   = (Button)findViewById(R.id.set_overtime_plus);
		set_overtime_minus  = (Button)findViewById(R.id.set_overtime_minus);

		// set_centerS
		set_centerS       = (CheckBox)findViewById(R.id.set_centerS);
		set_scoreS       = (CheckBox)findViewById(R.id.set_scoreS);

		// set_center8
		set_center8       = (CheckBox)findViewById(R.id.set_center8);
		set_score8       = (CheckBox)findViewById(R.id.set_score8);
		set_score_text8       = (TextView)findViewById(R.id.set_sccore_text8);
		set_goal_text8 = (TextView)findViewById(R.id.set_goal_text8);
		set_goal8       = (CheckBox)findViewById(R.id.set_goal8);
		set_period_group8  = (RadioGroup)findViewById(R.id.set_period_group8);
		set_period8_2    = (RadioButton)findViewById(R.id.set_period8_2);
		set_period8_3  = (RadioButton)findViewById(R.id.set_period8_3);
		set_period8_4  = (RadioButton)findViewById(R.id.set_period8_4);
		// set_overtime
		set_overtime_linear8 = (LinearLayout)findViewById(R.id.set_overtime_linear8);
		set_overtime_minite8       = (TextView)findViewById(R.id.set_overtime_minite8);
		set_overtime_second8       = (TextView)findViewById(R.id.set_overtime_second8);
		set_overtime_plus8   = (Button)findViewById(R.id.set_overtime_plus8);
		set_overtime_minus8  = (Button)findViewById(R.id.set_overtime_minus8);

		set_penalty_timer       = (CheckBox)findViewById(R.id.set_penalty_timer);
		set_penalty_sound       = (CheckBox)findViewById(R.id.set_penalty_sound);

		set_color       = (CheckBox)findViewById(R.id.set_color);
		
		set_english       = (CheckBox)findViewById(R.id.set_english);
		set_zero       = (CheckBox)findViewById(R.id.set_zero);
		set_minor_linear = (LinearLayout)findViewById(R.id.set_minor_linear);
		set_minor_minite       = (TextView)findViewById(R.id.set_minor_minite);
		set_minor_second       = (TextView)findViewById(R.id.set_minor_second);
		set_minor_plus   = (Button)findViewById(R.id.set_minor_plus);
		set_minor_minus  = (Button)findViewById(R.id.set_minor_minus);
		set_back_text       = (TextView)findViewById(R.id.set_back_text);
		set_back       = (CheckBox)findViewById(R.id.set_back);

		set_resetfoul_group  = (RadioGroup)findViewById(R.id.set_resetfoul_group);
		set_resetfoul_1    = (RadioButton)findViewById(R.id.set_resetfoul_1);
		set_resetfoul_2    = (RadioButton)findViewById(R.id.set_resetfoul_2);
		set_resetfoul_0    = (RadioButton)findViewById(R.id.set_resetfoul_0);

		set_resettimeout_group  = (RadioGroup)findViewById(R.id.set_resettimeout_group);
		set_resettimeout_1    = (RadioButton)findViewById(R.id.set_resettimeout_1);
		set_resettimeout_2    = (RadioButton)findViewById(R.id.set_resettimeout_2);
		set_resettimeout_0    = (RadioButton)findViewById(R.id.set_resettimeout_0);

		set_clockscore       = (CheckBox)findViewById(R.id.set_clockscore);
		set_zero_text       = (TextView)findViewById(R.id.set_zero_text);
		set_english_text       = (TextView)findViewById(R.id.set_english_text);

		set_before_list  = (LinearLayout)findViewById(R.id.set_before_list);
		set_before_view       = (TextView)findViewById(R.id.set_before_view);
		set_beforesecond_text       = (TextView)findViewById(R.id.set_beforesecond_text);
		set_beforesecond_linear  = (LinearLayout)findViewById(R.id.set_beforesecond_linear);
		set_before       = (CheckBox)findViewById(R.id.set_before);
		set_beforeminite       = (TextView)findViewById(R.id.set_beforeminite);
		set_beforesecond       = (TextView)findViewById(R.id.set_beforesecond);
		set_beforesecond_plus  = (Button)findViewById(R.id.set_beforesecond_plus);
		set_beforesecond_minus   = (Button)findViewById(R.id.set_beforesecond_minus);

		set_overtime_minite5       = (TextView)findViewById(R.id.set_overtime_minite5);
		set_overtime_second5       = (TextView)findViewById(R.id.set_overtime_second5);
		set_overtime_plus5   = (Button)findViewById(R.id.set_overtime_plus5);
		set_overtime_minus5  = (Button)findViewById(R.id.set_overtime_minus5);

		// set_foul
		set_foul_linear5 = (LinearLayout)findViewById(R.id.set_foul_linear5);
		set_foul5       = (TextView)findViewById(R.id.set_foul5);
		set_foul_plus5   = (Button)findViewById(R.id.set_foul_plus5);
		set_foul_minus5  = (Button)findViewById(R.id.set_foul_minus5);

		// set_timeout
		set_timeout_linear5 = (LinearLayout)findViewById(R.id.set_timeout_linear5);
		set_timeout5       = (TextView)findViewById(R.id.set_timeout5);
		set_timeout_plus5   = (Button)findViewById(R.id.set_timeout_plus5);
		set_timeout_minus5  = (Button)findViewById(R.id.set_timeout_minus5);

		set_fullscreen       = (CheckBox)findViewById(R.id.set_fullscreen);
		set_sound       = (CheckBox)findViewById(R.id.set_sound);
		set_screen       = (CheckBox)findViewById(R.id.set_screen);

		set_bluetooth       = (CheckBox)findViewById(R.id.set_bluetooth);

		// Twenty slots, of which indices 0 to 15 are filled below; 16 to 19 stay null.
		set_mode=new RadioButton[20];
		set_mode_group = (RadioGroup)findViewById(R.id.set_mode_group);
		set_mode[0]  = (RadioButton)findViewById(R.id.set_mode_mode2);
		set_mode[1]  = (RadioButton)findViewById(R.id.set_mode_modeC);
		set_mode[2]  = (RadioButton)findViewById(R.id.set_mode_modeB);
		set_mode[3]  = (RadioButton)findViewById(R.id.set_mode_mode1);
		set_mode[4]  = (RadioButton)findViewById(R.id.set_mode_modeS);
		set_mode[5]  = (RadioButton)findViewById(R.id.set_mode_modeT);
		set_mode[6]  = (RadioButton)findViewById(R.id.set_mode_mode5);
		set_mode[7]  = (RadioButton)findViewById(R.id.set_mode_mode6);
		set_mode[8]  = (RadioButton)findViewById(R.id.set_mode_modeM);
		set_mode[9]  = (RadioButton)findViewById(R.id.set_mode_mode7);
		set_mode[10]  = (RadioButton)findViewById(R.id.set_mode_modeD);
		set_mode[11]  = (RadioButton)findViewById(R.id.set_mode_mode8);
		set_mode[12]  = (RadioButton)findViewById(R.id.set_mode_mode9);
		set_mode[13]  = (RadioButton)findViewById(R.id.set_mode_mod10);
		set_mode[14]  = (RadioButton)findViewById(R.id.set_mode_mod11);
		set_mode[15]  = (RadioButton)findViewById(R.id.set_mode_mod12);

		// EventListener

		set_scroll_up.setOnTouchListener(this);
		set_scroll_down.setOnTouchListener(this);
		set_scroll_up.setOnLongClickListener(this);
		set_scroll_down.setOnLongClickListener(this);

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

		// onLongClick starts a repeat worker for the interval, half and scroll views. For the
		// other views registered here it returns false without starting one.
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

		// Listeners are in place before onStart runs, so its check() and setChecked() calls reach
		// onCheckedChanged; startFlg keeps those calls silent.
		set_countup_group.setOnCheckedChangeListener(this);
		set_arrow_group.setOnCheckedChangeListener(this);
		set_period_group.setOnCheckedChangeListener(this);
		set_mode_group.setOnCheckedChangeListener(this);
		set_period_group8.setOnCheckedChangeListener(this);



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

		// A monospaced digit font keeps every digit the same width, so the two-digit fields hold
		// their size as values change.
		set_minor_minite.setTypeface(DigitimerT.digitalMonoFont);
		set_minor_second.setTypeface(DigitimerT.digitalMonoFont);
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
		set_beforeminite.setTypeface(DigitimerT.digitalMonoFont);
		set_beforesecond.setTypeface(DigitimerT.digitalMonoFont);
		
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

		set_foul5.setTypeface(DigitimerT.digitalMonoFont);
		set_timeout5.setTypeface(DigitimerT.digitalMonoFont);
		set_overtime_minite5.setTypeface(DigitimerT.digitalMonoFont);
		set_overtime_second5.setTypeface(DigitimerT.digitalMonoFont);

		set_minite.setTypeface(DigitimerT.digitalMonoFont);
		set_second.setTypeface(DigitimerT.digitalMonoFont);
		set_interval_minite.setTypeface(DigitimerT.digitalMonoFont);
		set_interval_second.setTypeface(DigitimerT.digitalMonoFont);
		set_half_minite.setTypeface(DigitimerT.digitalMonoFont);
		set_half_second.setTypeface(DigitimerT.digitalMonoFont);
		set_delay_second.setTypeface(DigitimerT.digitalMonoFont);
		set_clock.setTypeface(DigitimerT.digitalMonoFont);
		set_delay_second.setTypeface(DigitimerT.digitalMonoFont);
		set_foul.setTypeface(DigitimerT.digitalMonoFont);
		set_timeout.setTypeface(DigitimerT.digitalMonoFont);
		set_overtime_minite.setTypeface(DigitimerT.digitalMonoFont);
		set_overtime_second.setTypeface(DigitimerT.digitalMonoFont);
		set_overtime_minite8.setTypeface(DigitimerT.digitalMonoFont);
		set_overtime_second8.setTypeface(DigitimerT.digitalMonoFont);

		// While this dialog has focus, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Fixed starting visibility for the headers that are always offered.
		set_timer_view.setVisibility(View.VISIBLE);
		set_countup_view.setVisibility(View.VISIBLE);
		set_interval_view.setVisibility(View.VISIBLE);
		set_font_view.setVisibility(View.VISIBLE);

		// Runs after the set_mode array is filled, so SwitchActivity sees every mode button it is
		// given.
		SwitchActivity sa = new SwitchActivity(digi);
		sa.visibleMode(set_mode_view,set_mode);

		// The half-time row, the arrow choice and the auto, zero and English options are hidden
		// for every mode; their views and some listeners remain wired.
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

	/**
	 * Runs each time the dialog is shown. It resets the editing state and reloads every control
	 * from preferences, so values from an earlier cancelled session do not carry over.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Stays true until the end of this method, so listener calls caused by setChecked and
		// check() below skip DigitimerT.buttonSound.
		startFlg    = true;
		// A fresh session starts with no digits typed and focus on the minute fields.
		cntM       = 0;
		cntS       = 0;
		mActiveFlg  = true;
		sActiveFlg  = false;
		imActiveFlg  = true;
		isActiveFlg  = false;
		hmActiveFlg  = true;
		hsActiveFlg  = false;
		// Dismissal flags start cleared, with dismissCancelFlg true; only the save branch in
		// onTouch sets it to false and may raise the other two.
		DigitimerT.dismissFlg = false;

		// 初期設定
		DigitimerT.dismissTimerFlg = false;
		DigitimerT.dismissCancelFlg = true;
		set_minite.setBackgroundColor(DigitimerT.intBlue);
		set_minite.setTextColor(DigitimerT.intWhite);
		set_second.setBackgroundColor(DigitimerT.intGray);
		set_second.setTextColor(DigitimerT.intBlack);
		// Opens the timer panel first and collapses every other panel.
		activeSet(set_timer_view);

		// interval
		set_interval_minite.setBackgroundColor(DigitimerT.intBlue);
		set_interval_minite.setTextColor(DigitimerT.intWhite);
		set_interval_second.setBackgroundColor(DigitimerT.intGray);
		set_interval_second.setTextColor(DigitimerT.intBlack);

		// time
		strMinite = DigitimerT.sharedPref.getString("pref_minite", "10");
		strSecond = DigitimerT.sharedPref.getString("pref_second", "00");
		// Kept as the baseline that the save branch compares against the field text.
		strStartMinite = strMinite;
		strStartSecond = strSecond;
		set_minite.setText(strMinite);
		set_second.setText(strSecond);
		intervalFlg = DigitimerT.sharedPref.getBoolean("pref_interval_flg", false);
		strMInterval = DigitimerT.sharedPref.getString("pref_interval_minite", "02");
		strSInterval = DigitimerT.sharedPref.getString("pref_interval_second", "00");
		strStartMInterval = strMInterval;
		strStartSInterval = strSInterval;
		intervalLoopFlg = DigitimerT.sharedPref.getBoolean("pref_interval_loop", false);
		// setChecked calls the listener only when the state actually changes, so the visibility
		// below is set here as well.
		set_interval.setChecked(intervalFlg);
		

		// 以下ポップアップの設定値も同様にSharedPrefernceから取得
		
		if(intervalFlg){
			// Same rule as the set_interval case in onCheckedChanged. INVISIBLE keeps the rows'
			// space, so the layout does not shift when interval is toggled.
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
		// Text is set even when the rows are hidden, so turning interval on later shows the saved
		// values.
		set_interval_minite.setText(strMInterval);
		set_interval_second.setText(strSInterval);
		set_loop.setChecked(intervalLoopFlg);

		// contains() accepts a stored value with extra characters and normalizes it to the exact
		// literal "up" or "down". A value with neither leaves strStartCountup as it was and checks
		// no button.
		strCountup = DigitimerT.sharedPref.getString("pref_countup", "down");
		if(strCountup.contains("up")){
			strCountup = "up";
			strStartCountup = "up";
			set_countup_group.check(R.id.set_count_up);
		} else if(strCountup.contains("down")){
			strCountup = "down";
			strStartCountup = "down";
			set_countup_group.check(R.id.set_count_down);
		}

		centerFlg = DigitimerT.sharedPref.getBoolean("pref_center_flg", false);
		set_center.setChecked(centerFlg);

		colorFlg = DigitimerT.sharedPref.getBoolean("pref_color_flg", false);
		set_color.setChecked(colorFlg);

		backFlg = DigitimerT.sharedPref.getBoolean("pref_back_flg", false);
		set_back.setChecked(backFlg);

		bluetoothFlg = DigitimerT.sharedPref.getBoolean("pref_bluetooth", false);
		set_bluetooth.setChecked(bluetoothFlg);

		// Fullscreen, sound and screen lock default to on when no preference exists; the other
		// toggles default to off.
		fullscreenFlg = DigitimerT.sharedPref.getBoolean("pref_screen_full", true);
		set_fullscreen.setChecked(fullscreenFlg);
		
		// The sound setting lives in the static DigitimerT.soundSetFlg rather than a field here,
		// so the checkbox listener updates it as soon as the box changes.
		DigitimerT.soundSetFlg = DigitimerT.sharedPref.getBoolean("pref_sound", true);
		set_sound.setChecked(DigitimerT.soundSetFlg);

		screenFlg = DigitimerT.sharedPref.getBoolean("pref_screen_lock", true);
		set_screen.setChecked(screenFlg);
		
		// Tests stored keys in a fixed order and takes the first match. For example, a stored
		// "mod10" contains none of the earlier keys, so it reaches its own branch. If nothing
		// matches, no button is checked and strStartMode keeps its previous value.
		strMode = DigitimerT.sharedPref.getString("pref_mode", "mode1");
		if(strMode.contains("mode2")){
			strStartMode = "mode2";
			strMode = "mode2";
			set_mode_group.check(R.id.set_mode_mode2);
		} else if(strMode.contains("modeC")){
			strStartMode = "modeC";
			strMode = "modeC";
			set_mode_group.check(R.id.set_mode_modeC);
		} else if(strMode.contains("modeB")){
			strStartMode = "modeB";
			strMode = "modeB";
			set_mode_group.check(R.id.set_mode_modeB);
		} else if(strMode.contains("mode1")){
			strStartMode = "mode1";
			strMode = "mode1";
			set_mode_group.check(R.id.set_mode_mode1);
		} else if(strMode.contains("modeS")){
			strStartMode = "modeS";
			strMode = "modeS";
			set_mode_group.check(R.id.set_mode_modeS);
		} else if(strMode.contains("modeT")){
			strStartMode = "modeT";
			strMode = "modeT";
			set_mode_group.check(R.id.set_mode_modeT);
		} else if(strMode.contains("mode5")){
			strStartMode = "mode5";
			strMode = "mode5";
			set_mode_group.check(R.id.set_mode_mode5);
		} else if(strMode.contains("mode6")){
			strStartMode = "mode6";
			strMode = "mode6";
			set_mode_group.check(R.id.set_mode_mode6);
		} else if(strMode.contains("modeM")){
			strStartMode = "modeM";
			strMode = "modeM";
			set_mode_group.check(R.id.set_mode_modeM);
		} else if(strMode.contains("mode7")){
			strStartMode = "mode7";
			strMode = "mode7";
			set_mode_group.check(R.id.set_mode_mode7);
		} else if(strMode.contains("modeD")){
			strStartMode = "modeD";
			strMode = "modeD";
			set_mode_group.check(R.id.set_mode_modeD);
		} else if(strMode.contains("mode8")){
			strStartMode = "mode8";
			strMode = "mode8";
			set_mode_group.check(R.id.set_mode_mode8);
		} else if(strMode.contains("mode9")){
			strStartMode = "mode9";
			strMode = "mode9";
			set_mode_group.check(R.id.set_mode_mode9);
		} else if(strMode.contains("mod10")){
			strStartMode = "mod10";
			strMode = "mod10";
			set_mode_group.check(R.id.set_mode_mod10);
		} else if(strMode.contains("mod11")){
			strStartMode = "mod11";
			strMode = "mod11";
			set_mode_group.check(R.id.set_mode_mod11);
		} else if(strMode.contains("mod12")){
			strStartMode = "mod12";
			strMode = "mod12";
			set_mode_group.check(R.id.set_mode_mod12);
		}

		// Each showing starts at the top of the settings list.
		set_scroll_view.scrollTo(0, 0);
		// Window fullscreen follows DigitimerT.fullscreenSetFlg, not the fullscreenFlg edited in
		// this dialog.
		resetLayout();
		// From here on, check changes come from the user and play the button sound.
		startFlg = false;
	}

	/**
	 * Copies a checkbox state into its field; nothing is written to preferences until save. Boxes
	 * without a case here still reach the sound call at the end.
	 */
	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		switch (cb.getId()) {
		case R.id.set_interval :
			intervalFlg = isChecked;
			// Uses the same INVISIBLE rule as onStart, so the interval rows keep their space
			// whether shown or not.
			if(intervalFlg){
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
		case R.id.set_loop :
			intervalLoopFlg = isChecked;
			break;
		case R.id.set_center :
			centerFlg = isChecked;
			break;

		case R.id.set_color :
			colorFlg = isChecked;
			break;
		case R.id.set_back :
			backFlg = isChecked;
			break;

		case R.id.set_fullscreen :
			fullscreenFlg = isChecked;
			break;
		case R.id.set_sound :
			DigitimerT.soundSetFlg = isChecked;
			break;
		case R.id.set_screen :
			screenFlg = isChecked;
			break;
		case R.id.set_bluetooth :
			bluetoothFlg = isChecked;
			break;
		}
		// Muted while onStart is filling controls from code.
		if(!startFlg) DigitimerT.buttonSound();

	}

	/**
	 * Handles every registered radio group in one place and recognizes a button by identity, not
	 * by group. Buttons from other groups match no branch and change nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The sound plays before the -1 check, so clearing a group also clicks.
		if(!startFlg) DigitimerT.buttonSound();

		if (checkedId!=-1){ // チェックがない状態は無視する
			// 選択されたラジオボタンを取得
			checkedButton = (RadioButton)findViewById(checkedId);

			// Index to stored-mode mapping; it must agree with the array filled in onCreate and
			// with the key chain in onStart.
			if(checkedButton==set_mode[0]){
				strMode = "mode2";
			} else if(checkedButton==set_mode[1]){
				strMode = "modeC";
			} else if(checkedButton==set_mode[2]){
				strMode = "modeB";
			} else if(checkedButton==set_mode[3]){
				strMode = "mode1";
			} else if(checkedButton==set_mode[4]){
				strMode = "modeS";
			} else if(checkedButton==set_mode[5]){
				strMode = "modeT";
			} else if(checkedButton==set_mode[6]){
				strMode = "mode5";
			} else if(checkedButton==set_mode[7]){
				strMode = "mode6";
			} else if(checkedButton==set_mode[8]){
				strMode = "modeM";
			} else if(checkedButton==set_mode[9]){
				strMode = "mode7";
			} else if(checkedButton==set_mode[10]){
				strMode = "modeD";
			} else if(checkedButton==set_mode[11]){
				strMode = "mode8";
			} else if(checkedButton==set_mode[12]){
				strMode = "mode9";
			} else if(checkedButton==set_mode[13]){
				strMode = "mod10";
			} else if(checkedButton==set_mode[14]){
				strMode = "mod11";
			} else if(checkedButton==set_mode[15]){
				strMode = "mod12";
			} 

			// Count direction is decided in the same pass; a mode button matches none of these.
			if(checkedButton==set_count_up){
				strCountup = "up";
			} else if (checkedButton==set_count_down){
				strCountup = "down";
			}

		}

	}

	/**
	 * Acts on ACTION_DOWN, so feedback comes on press. Returning false lets each view keep its own
	 * handling, which long-click detection and checkbox toggling need.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tapping the minute field moves focus only when the second field is active; tapping
			// the field that already has focus changes nothing.
			if (v == set_minite) {
				DigitimerT.buttonSound();
				if(sActiveFlg) activeMinite();
			} else if (v == set_second) {
				DigitimerT.buttonSound();
				if(mActiveFlg) activeSecond();
			} else if (v == set_timer1) {
				DigitimerT.buttonSound();
				setNum(1);
			} else if (v == set_timer2) {
				DigitimerT.buttonSound();
				setNum(2);
			} else if (v == set_timer3) {
				DigitimerT.buttonSound();
				setNum(3);
			} else if (v == set_timer4) {
				DigitimerT.buttonSound();
				setNum(4);
			} else if (v == set_timer5) {
				DigitimerT.buttonSound();
				setNum(5);
			} else if (v == set_timer6) {
				DigitimerT.buttonSound();
				setNum(6);
			} else if (v == set_timer7) {
				DigitimerT.buttonSound();
				setNum(7);
			} else if (v == set_timer8) {
				DigitimerT.buttonSound();
				setNum(8);
			} else if (v == set_timer9) {
				DigitimerT.buttonSound();
				setNum(9);
			} else if (v == set_timer0) {
				DigitimerT.buttonSound();
				setNum(0);
			} else if (v == set_timerS) {
				// 何もしない
			} else if (v == set_timerC) {
				// Clear key moves focus to the other field without clearing any text.
				DigitimerT.buttonSound();
				if(sActiveFlg) activeMinite();
				else        activeSecond();
			} else if (v == set_interval_minite) {
				DigitimerT.buttonSound();
				// Interval fields follow the same rule: a tap switches only when the other field
				// is active.
				if(isActiveFlg) activeMInterval();
			} else if (v == set_interval_second) {
				DigitimerT.buttonSound();
				if(imActiveFlg) activeSInterval();
			} else if (v == set_half_minite) {
				DigitimerT.buttonSound();
				if(hsActiveFlg) activeMHalf();
			} else if (v == set_half_second) {
				DigitimerT.buttonSound();
				if(hmActiveFlg) activeSHalf();
			} else if (v == set_interval_plus) {
				DigitimerT.buttonSound();
				iPlus();
			} else if (v == set_interval_minus) {
				DigitimerT.buttonSound();
				iMinus();
			} else if (v == set_half_plus) {
				DigitimerT.buttonSound();
				hPlus();
			} else if (v == set_half_minus) {
				DigitimerT.buttonSound();
				hMinus();
			} else if (v == set_timer_view) {
				DigitimerT.buttonSound();
				activeSet(v);
			} else if (v == set_interval_view) {
				DigitimerT.buttonSound();
				activeSet(v);
			} else if (v == set_countup_view) {
				DigitimerT.buttonSound();
				activeSet(v);
			} else if (v == set_center_view) {
				DigitimerT.buttonSound();
				activeSet(v);
			} else if (v == set_font_view) {
				DigitimerT.buttonSound();
				activeSet(v);
			} else if (v == set_bar_view) {
				DigitimerT.buttonSound();
				activeSet(v);
			} else if (v == set_sound_view) {
				DigitimerT.buttonSound();
				activeSet(v);
			} else if (v == set_screen_view) {
				DigitimerT.buttonSound();
				activeSet(v);
			} else if (v == set_bluetooth_view) {
				DigitimerT.buttonSound();
				activeSet(v);
			} else if (v == set_mode_view) {
				DigitimerT.buttonSound();
				activeSet(v);
			} else if (v == set_save) {
				// The times and intervals are compared by value, as setPref saves them, against
				// what was read at open.
				DigitimerT.dismissCancelFlg = false;
				// Mode and direction are compared as String references. The values set in onStart
				// and onCheckedChanged are literals, and equal Java literals share one interned
				// instance, so choosing a different button makes them differ. A mode change sets
				// dismissFlg and skips every later check.
				if(strStartMode!=strMode){
					DigitimerT.dismissFlg = true;
				} else if(strStartCountup!=strCountup){
					DigitimerT.dismissTimerFlg = true;
				} else if(!strStartMinite.equals(set_minite.getText().toString()) && "up".equals(strCountup)){
					DigitimerT.dismissTimerFlg = true;
				} else if(!strStartSecond.equals(set_second.getText().toString()) && "up".equals(strCountup)){
					DigitimerT.dismissTimerFlg = true;
				} else if(!strStartMInterval.equals(set_interval_minite.getText().toString()) && "up".equals(strCountup)){
					DigitimerT.dismissTimerFlg = true;
				} else if(!strStartSInterval.equals(set_interval_second.getText().toString()) && "up".equals(strCountup)){
					DigitimerT.dismissTimerFlg = true;
				}
				// Preferences are committed before dismiss, so anything that reacts to the
				// dismissal reads the new values.
				setPref();
				dismiss();
			} else if (v == set_cancel) {
				// Closes with dismissCancelFlg still true, as onStart left it; field edits are
				// dropped, but soundSetFlg has already been changed.
				dismiss();
			} else if (v == set_scroll_up) {
				DigitimerT.buttonSound();
				scrollUp();
			} else if (v == set_scroll_down) {
				DigitimerT.buttonSound();
				scrollDown();
			} 
			break;
		// Releasing the finger, or a cancelled gesture, clears cntRepeatFlg. Every repeat loop
		// below checks this flag and ends after its current sleep.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			cntRepeatFlg = false;
			break;
		default:
			// ほかの MotionEvent
			break;
		}
		// Not consuming the event lets the view's own processing run, which is what produces
		// onLongClick after a held press.
		return false;
	}

	/**
	 * Starts a worker that repeats a step while cntRepeatFlg stays true; ACTION_UP or
	 * ACTION_CANCEL in onTouch clears it. With the press step in onTouch, a hold gives one step on
	 * press and then steady repeats.
	 */
	@Override   
	public boolean onLongClick(View lv) { 
		// 押下されているかをチェック
		if (lv==set_interval_plus) {
			// The flag is set before the thread starts, so the worker's first loop test already
			// sees true.
			cntRepeatFlg = true;
			cntThread = new Thread(cntIPlus);
			cntThread.start();
		} else if (lv==set_interval_minus) {
			cntRepeatFlg = true;
			cntThread = new Thread(cntIMinus);
			cntThread.start();
		} else if (lv==set_half_plus) {
			cntRepeatFlg = true;
			cntThread = new Thread(cntHPlus);
			cntThread.start();
		} else if (lv==set_half_minus) {
			cntRepeatFlg = true;
			cntThread = new Thread(cntHMinus);
			cntThread.start();

		} else if (lv==set_scroll_up) {
			cntRepeatFlg = true;
			cntThread = new Thread(cntScrollUp);
			cntThread.start();
		} else if (lv==set_scroll_down) {
			cntRepeatFlg = true;
			cntThread = new Thread(cntScrollDwon);
			cntThread.start();
		} 
		// Returning false leaves the long click unconsumed, so the view's usual long-press
		// handling can still run.
		return false; 
	} 

	/**
	 * One tap moves the list 50 px up; the long-press worker instead moves 10 px every 10 ms.
	 */
	public void scrollUp(){
		int y = set_scroll_view.getScrollY();
		set_scroll_view.smoothScrollTo(0,y - 50);
	}

	public void scrollDown(){
		int y = set_scroll_view.getScrollY();
		set_scroll_view.smoothScrollTo(0,y + 50);
	}


	/**
	 * Repeats a 10 px upward scroll about every 10 ms, roughly 1000 px per second, until
	 * cntRepeatFlg drops. The scroll view is touched only inside the posted runnable, which runs
	 * on the handler's thread.
	 */
	public Runnable cntScrollUp = new Runnable() {
		public void run() {
			while (cntRepeatFlg) {
				// The loop sleeps before each post, so the flag is tested once per 10 ms. An
				// interrupt only cuts the sleep short, and one more step may still be posted after
				// the finger lifts.
				try { Thread.sleep(10); }
				catch(InterruptedException e) {}
				// handlerを使って処理をキューイングする
				handler.post(
						new Runnable() {
							public void run() {
								// The position is read when the posted task runs, so each step
								// starts from wherever earlier smooth scrolls have reached.
								int y = set_scroll_view.getScrollY();
								set_scroll_view.smoothScrollTo(0,y - 10);
							} 
						});
			}
		}
	};

	/**
	 * Mirror of cntScrollUp, moving 10 px down per step.
	 */
	public Runnable cntScrollDwon = new Runnable() {
		public void run() {
			while (cntRepeatFlg) {
				try { Thread.sleep(10); }
				catch(InterruptedException e) {}
				// handlerを使って処理をキューイングする
				handler.post(
						new Runnable() {
							public void run() {
								int y = set_scroll_view.getScrollY();
								set_scroll_view.smoothScrollTo(0,y + 10);
							} 
						});
			}
		}
	};

	/**
	 * Posts iPlus with a click about every 100 ms, around ten steps per second. For example,
	 * holding for 2 s on an interval minute of 02 gives about 20 steps and ends near 22.
	 */
	public Runnable cntIPlus = new Runnable() {
		public void run() {
			while (cntRepeatFlg) {
				try { Thread.sleep(100); }
				catch(InterruptedException e) {}
				// handlerを使って処理をキューイングする
				handler.post(
						new Runnable() {
							public void run() {
								DigitimerT.buttonSound();
								iPlus();
							}
						});
			}
		}
	};
	/**
	 * Same loop as cntIPlus, stepping with iMinus.
	 */
	public Runnable cntIMinus = new Runnable() {
		public void run() {
			while (cntRepeatFlg) {
				try { Thread.sleep(100); }
				catch(InterruptedException e) {}
				// handlerを使って処理をキューイングする
				handler.post(
						new Runnable() {
							public void run() {
								DigitimerT.buttonSound();
								iMinus();
							}
						});
			}
		}
	};
	/**
	 * Same loop as cntIPlus, stepping the half fields with hPlus.
	 */
	public Runnable cntHPlus = new Runnable() {
		public void run() {
			while (cntRepeatFlg) {
				try { Thread.sleep(100); }
				catch(InterruptedException e) {}
				// handlerを使って処理をキューイングする
				handler.post(
						new Runnable() {
							public void run() {
								DigitimerT.buttonSound();
								hPlus();
							}
						});
			}
		}
	};

	/**
	 * Same loop as cntIPlus, stepping the half fields with hMinus.
	 */
	public Runnable cntHMinus = new Runnable() {
		public void run() {
			while (cntRepeatFlg) {
				try { Thread.sleep(100); }
				catch(InterruptedException e) {}
				// handlerを使って処理をキューイングする
				handler.post(
						new Runnable() {
							public void run() {
								DigitimerT.buttonSound();
								hMinus();
							}
						});
			}
		}
	};


	// Handlerの準備
	protected Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that constructs this dialog,
		// and the workers post their UI steps to that looper. On any message, it stops the current
		// worker and clears the reference.
		public void handleMessage(Message msg) {
			if(cntThread!=null) {
				cntThread.stop();
				cntThread = null;
			} 
		}
	};

	/**
	 * Gives focus to the interval minute field: blue on white for active, gray on black for
	 * inactive, with the two flags kept opposite.
	 */
	public void activeMInterval(){
		set_interval_minite.setBackgroundColor(DigitimerT.intBlue);
		set_interval_minite.setTextColor(DigitimerT.intWhite);
		imActiveFlg = true;
		set_interval_second.setBackgroundColor(DigitimerT.intGray);
		set_interval_second.setTextColor(DigitimerT.intBlack);
		isActiveFlg = false;
	}

	/**
	 * Gives focus to the interval second field; opposite of activeMInterval.
	 */
	public void activeSInterval(){
		set_interval_second.setBackgroundColor(DigitimerT.intBlue);
		set_interval_second.setTextColor(DigitimerT.intWhite);
		isActiveFlg = true;
		set_interval_minite.setBackgroundColor(DigitimerT.intGray);
		set_interval_minite.setTextColor(DigitimerT.intBlack);
		imActiveFlg = false;
	}

	/**
	 * Gives focus to the half minute field, using the same color and flag pattern as the interval
	 * pair.
	 */
	public void activeMHalf(){
		set_half_minite.setBackgroundColor(DigitimerT.intBlue);
		set_half_minite.setTextColor(DigitimerT.intWhite);
		hmActiveFlg = true;
		set_half_second.setBackgroundColor(DigitimerT.intGray);
		set_half_second.setTextColor(DigitimerT.intBlack);
		hsActiveFlg = false;
	}

	/**
	 * Gives focus to the half second field; opposite of activeMHalf.
	 */
	public void activeSHalf(){
		set_half_second.setBackgroundColor(DigitimerT.intBlue);
		set_half_second.setTextColor(DigitimerT.intWhite);
		hsActiveFlg = true;
		set_half_minite.setBackgroundColor(DigitimerT.intGray);
		set_half_minite.setTextColor(DigitimerT.intBlack);
		hmActiveFlg = false;
	}

	/**
	 * Steps the focused interval field up by one. The current value comes from the field text
	 * rather than a cached int, so typed or stepped text and these steps stay in agreement.
	 */
	public void iPlus(){
		if(imActiveFlg){
			intMInterval = Integer.valueOf(set_interval_minite.getText().toString());
			intMInterval++;
			// Minutes wrap from 99 to 0, and seconds from 59 to 0, without carrying into the
			// minute field.
			if(intMInterval> 99) intMInterval = 0;
			// Zero-pads to two digits, so 5 becomes "05", matching the format onStart loads and
			// setPref saves.
			strMInterval = String.format("%1$02d", intMInterval);
			set_interval_minite.setText(strMInterval);
		} else {
			intSInterval = Integer.valueOf(set_interval_second.getText().toString());
			intSInterval++;
			if(intSInterval> 59) intSInterval = 0;
			strSInterval = String.format("%1$02d", intSInterval);
			set_interval_second.setText(strSInterval);
		}
	}

	/**
	 * Steps the focused interval field down by one, wrapping 00 to 99 for minutes and 00 to 59 for
	 * seconds; for example, 00 minus becomes 99.
	 */
	public void iMinus(){
		if(imActiveFlg){
			intMInterval =Integer.valueOf(set_interval_minite.getText().toString());
			intMInterval--;
			if(intMInterval<0) intMInterval = 99;
			strMInterval = String.format("%1$02d", intMInterval);
			set_interval_minite.setText(strMInterval);
		} else {
			intSInterval = Integer.valueOf(set_interval_second.getText().toString());
			intSInterval--;
			if(intSInterval<0) intSInterval = 59;
			strSInterval = String.format("%1$02d", intSInterval);
			set_interval_second.setText(strSInterval);
		}
	}

	/**
	 * Same stepping and wrap as iPlus, applied to the half fields with hmActiveFlg choosing the
	 * field.
	 */
	public void hPlus(){
		if(hmActiveFlg){
			intMHalf = Integer.valueOf(set_half_minite.getText().toString());
			intMHalf++;
			if(intMHalf> 99) intMHalf = 0;
			strMHalf = String.format("%1$02d", intMHalf);
			set_half_minite.setText(strMHalf);
		} else {
			intSHalf = Integer.valueOf(set_half_second.getText().toString());
			intSHalf++;
			if(intSHalf> 59) intSHalf = 0;
			strSHalf = String.format("%1$02d", intSHalf);
			set_half_second.setText(strSHalf);
		}
	}

	/**
	 * Same stepping and wrap as iMinus, applied to the half fields.
	 */
	public void hMinus(){
		if(hmActiveFlg){
			intMHalf =Integer.valueOf(set_half_minite.getText().toString());
			intMHalf--;
			if(intMHalf<0) intMHalf = 99;
			strMHalf = String.format("%1$02d", intMHalf);
			set_half_minite.setText(strMHalf);
		} else {
			intSHalf = Integer.valueOf(set_half_second.getText().toString());
			intSHalf--;
			if(intSHalf<0) intSHalf = 59;
			strSHalf = String.format("%1$02d", intSHalf);
			set_half_second.setText(strSHalf);
		}
	}

	/**
	 * Gives focus to the main minute field. It does not reset cntM, so a digit count in progress
	 * carries on.
	 */
	public void activeMinite(){
		set_minite.setBackgroundColor(DigitimerT.intBlue);
		set_minite.setTextColor(DigitimerT.intWhite);
		mActiveFlg = true;
		set_second.setBackgroundColor(DigitimerT.intGray);
		set_second.setTextColor(DigitimerT.intBlack);
		sActiveFlg = false;
	}

	/**
	 * Gives focus to the main second field; opposite of activeMinite.
	 */
	public void activeSecond(){
		set_second.setBackgroundColor(DigitimerT.intBlue);
		set_second.setTextColor(DigitimerT.intWhite);
		sActiveFlg = true;
		set_minite.setBackgroundColor(DigitimerT.intGray);
		set_minite.setTextColor(DigitimerT.intBlack);
		mActiveFlg = false;
	}

	/**
	 * Enters digits right to left: the first digit writes "0" plus the digit, and the second
	 * shifts the previous last digit left and moves focus. For example, on minutes, 1 gives "01"
	 * and then 5 gives "15" and focus moves to seconds; on seconds, 7 gives "07" and then 5 gives
	 * "75", clamped to "59", and focus returns to minutes.
	 */
	public void setNum(int num){
		if(mActiveFlg){
			// Input to one field cancels any half-entered count in the other.
			cntS = 0;
			cntM ++;
			strMinite = set_minite.getText().toString();
			if(cntM==1){
				strM1 = "0";
				strM2 = String.valueOf(num);
			} else if(cntM==2){
				// Takes the last character of the current text, which is the digit typed first in
				// this pair.
				strM1 = strMinite.substring(1);
				strM2 = String.valueOf(num);
				cntM = 0;
				activeSecond();
			}
			set_minite.setText(strM1 + strM2);
		} else {
			cntM = 0;
			cntS ++;
			strSecond = set_second.getText().toString();
			if(cntS==1){
				strS1 = "0";
				strS2 = String.valueOf(num);
			} else if(cntS==2){
				strS1 = strSecond.substring(1);
				strS2 = String.valueOf(num);
				// Seconds above 59 are clamped to 59, not wrapped. A first digit alone gives at
				// most "09", so the clamp applies only on the second digit.
				if(Integer.valueOf(strS1+strS2)>59){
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
	 * Accordion control: every header listed here returns to the normal drawable and every panel
	 * listed here is set to GONE, then the chosen header gets the active drawable and its panel is
	 * shown.
	 */
	public void activeSet(View view){
		set_timer_view.setBackgroundDrawable(DigitimerT.drawList);
		set_interval_view.setBackgroundDrawable(DigitimerT.drawList);
		set_countup_view.setBackgroundDrawable(DigitimerT.drawList);
		set_clock_view.setBackgroundDrawable(DigitimerT.drawList);
		set_delay_view.setBackgroundDrawable(DigitimerT.drawList);
		set_center_view.setBackgroundDrawable(DigitimerT.drawList);
		set_font_view.setBackgroundDrawable(DigitimerT.drawList);
		set_foul_view.setBackgroundDrawable(DigitimerT.drawList);
		set_timeout_view.setBackgroundDrawable(DigitimerT.drawList);
		set_period_view.setBackgroundDrawable(DigitimerT.drawList);
		set_bluetooth_view.setBackgroundDrawable(DigitimerT.drawList);
		set_bar_view.setBackgroundDrawable(DigitimerT.drawList);
		set_sound_view.setBackgroundDrawable(DigitimerT.drawList);
		set_screen_view.setBackgroundDrawable(DigitimerT.drawList);
		set_mode_view.setBackgroundDrawable(DigitimerT.drawList);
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
		// A view outside this chain leaves every listed panel collapsed and no header highlighted.
		if(view==set_timer_view){
			set_timer_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_timer_list.setVisibility(View.VISIBLE);
		} else if(view==set_interval_view){
			set_interval_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_interval_list.setVisibility(View.VISIBLE);
		} else if(view==set_countup_view){
			set_countup_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_countup_list.setVisibility(View.VISIBLE);
		} else if(view==set_clock_view){
			set_clock_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_clock_list.setVisibility(View.VISIBLE);
		} else if(view==set_delay_view){
			set_delay_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_delay_list.setVisibility(View.VISIBLE);
		} else if(view==set_center_view){
			set_center_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_center_list.setVisibility(View.VISIBLE);
		} else if(view==set_font_view){
			set_font_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_font_list.setVisibility(View.VISIBLE);
		} else if(view==set_foul_view){
			set_foul_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_foul_list.setVisibility(View.VISIBLE);
		} else if(view==set_timeout_view){
			set_timeout_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_timeout_list.setVisibility(View.VISIBLE);
		} else if(view==set_period_view){
			set_period_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_period_list.setVisibility(View.VISIBLE);
		} else if(view==set_bluetooth_view){
			set_bluetooth_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_bluetooth_list.setVisibility(View.VISIBLE);
		} else if(view==set_bar_view){
			set_bar_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_bar_list.setVisibility(View.VISIBLE);
		} else if(view==set_sound_view){
			set_sound_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_sound_list.setVisibility(View.VISIBLE);
		} else if(view==set_screen_view){
			set_screen_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_screen_list.setVisibility(View.VISIBLE);
		} else if(view==set_mode_view){
			set_mode_view.setBackgroundDrawable(DigitimerT.drawListActive);
			set_mode_list.setVisibility(View.VISIBLE);
		} 
	}

	/**
	 * Writes the edited settings under the same keys onStart reads, so the next showing reloads
	 * them. Times are read from the field text, which always holds the last displayed two-digit
	 * value.
	 */
	public void setPref(){
		SharedPreferences.Editor editor = DigitimerT.sharedPref.edit();

		// Stored as the displayed strings, for example "05", not as numbers.
		editor.putString("pref_minite", set_minite.getText().toString());
		editor.putString("pref_second", set_second.getText().toString());
		editor.putString("pref_countup", strCountup);
		editor.putBoolean("pref_interval_flg",intervalFlg);
		editor.putBoolean("pref_interval_loop",intervalLoopFlg);
		editor.putString("pref_interval_minite", set_interval_minite.getText().toString());
		editor.putString("pref_interval_second", set_interval_second.getText().toString());
		editor.putBoolean("pref_center_flg", centerFlg);
		editor.putBoolean("pref_bluetooth", bluetoothFlg);
		editor.putBoolean("pref_screen_full", fullscreenFlg);
		editor.putBoolean("pref_sound", DigitimerT.soundSetFlg);
		editor.putBoolean("pref_screen_lock", screenFlg);
		editor.putString("pref_mode", strMode);
		editor.putBoolean("pref_color_flg", colorFlg);
		editor.putBoolean("pref_back_flg", backFlg);
		
		// commit() writes synchronously and returns before dismiss runs, so the values are on disk
		// by the time the dialog closes.
		editor.commit();
	}
	
	/**
	 * Copies the app-wide fullscreen state onto this dialog's window, because a Dialog window does
	 * not take that flag from the activity window.
	 */
	public void resetLayout()
	{
		// Called from onStart, so each showing matches the current value of
		// DigitimerT.fullscreenSetFlg.
		if(DigitimerT.fullscreenSetFlg){
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
