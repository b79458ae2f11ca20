/*
 * Robolectric tests for the precision clock screen DigitimerT, opened through open("modeT") after
 * its prefs are set. The timer view shows minutes:seconds, or seconds and tenths under a minute,
 * while the seconds view shows .mmm or two-digit hundredths. Looper time is advanced with run, and
 * the edit button switches between running the clock and adjusting it. The tests also cover
 * count-up clamping, period and interval sequencing, the menu and settings dialogs, the
 * notification and wake lock, and the display prefs.
 */
package com.belvabex.digitimer4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

public class DigitimerTTest extends AppTest {
	/** Saves the settings with another mode and lands on the screen SwitchActivity starts. */
	@Test
	public void opensFromStartAndSwitchesModes() throws Exception {
		DigitimerT digi = open("modeT");
		assertEquals("10:00", text(R.id.timer));
		assertEquals(".000", text(R.id.seconds));
		assertEquals("1st", text(R.id.center_period));
		// Opening shows the 10:00 length, the first period, no edit buttons and no display text.
		assertEquals(View.GONE, digi.findViewById(R.id.center_relative).getVisibility());
		assertEquals(View.INVISIBLE, digi.findViewById(R.id.display_text).getVisibility());
		assertEquals(Digitimer4.class, switchTo(R.id.set_mode_mode1).getClass());
		assertEquals(DigitimerT.class, switchTo(R.id.set_mode_modeT).getClass());
		assertEquals(DigitimerS.class, switchTo(R.id.set_mode_modeS).getClass());
		assertEquals(DigitimerT.class, switchTo(R.id.set_mode_modeT).getClass());
		assertEquals("10:00", text(R.id.timer));
	}

	@Test
	public void clockStartsStopsAndBuzzesAtZero() throws Exception {
		pref("pref_minite", "01");
		pref("pref_second", "02");
		DigitimerT digi = open("modeT");
		// Prefs 01 and 02 give a length of 1:02.
		assertEquals(" 1:02", text(R.id.timer));
		tap(R.id.timer);
		assertTrue(digi.startTimerFlg);
		assertEquals(View.INVISIBLE, digi.findViewById(R.id.edit_button).getVisibility());
		run(1500);
		assertEquals(" 1:00", text(R.id.timer));
		// After 1.5 s, 60.5 s remain, so " 1:00" and about .500; the .4 is allowed because the
		// clock can move a little during the tap.
		assertTrue(text(R.id.seconds).matches("\\.[45]\\d\\d"));
		run(2450);
		// 3.95 s in total leave 58.05 s: under a minute the timer shows "58.0 " and the seconds
		// view switches to two-digit hundredths.
		assertEquals("58.0 ", text(R.id.timer));
		assertTrue(text(R.id.seconds).matches("\\d\\d"));
		tap(R.id.timer);
		assertFalse(digi.startTimerFlg);
		assertEquals(View.VISIBLE, digi.findViewById(R.id.edit_button).getVisibility());
		String stopped = text(R.id.seconds);
		run(1000);
		assertEquals("58.0 ", text(R.id.timer));
		assertEquals(stopped, text(R.id.seconds));
		tap(R.id.timer);
		// 58.1 s is more than the 58.05 s left, so the clock stops at zero with the long buzzer
		// playing.
		run(58100);
		assertEquals(" 0.0 ", text(R.id.timer));
		assertEquals("00", text(R.id.seconds));
		assertFalse(digi.startTimerFlg);
		assertTrue(shadowOf(digi.mpLong).isReallyPlaying());
		// A tap at zero moves on to the next period and loads the length again, without starting.
		tap(R.id.timer);
		assertEquals("2nd", text(R.id.center_period));
		assertEquals(" 1:02", text(R.id.timer));
		assertFalse(digi.startTimerFlg);
	}

	@Test
	public void countUpShowsElapsedTimeAndClampsEdits() throws Exception {
		pref("pref_countup", "up");
		pref("pref_minite", "01");
		DigitimerT digi = open("modeT");
		assertEquals(" 0.0 ", text(R.id.timer));
		assertEquals("00", text(R.id.seconds));
		tap(R.id.timer);
		run(1550);
		tap(R.id.timer);
		// Count-up stopped after 1550 ms shows " 1.5 ", tenths cut.
		assertEquals(" 1.5 ", text(R.id.timer));
		tap(R.id.edit_button);
		tap(R.id.minite_down);
		// minite_down from 1.55 s clamps at 0, and decimal_down at 0 stays at 0.
		assertEquals(" 0.0 ", text(R.id.timer));
		tap(R.id.decimal_down);
		assertEquals("00", text(R.id.seconds));
		tap(R.id.minite_up);
		tap(R.id.minite_up);
		// Count-up edits are capped at the 1:00 length, so the second minite_up changes nothing.
		assertEquals(" 1:00", text(R.id.timer));
		assertEquals(".000", text(R.id.seconds));
	}

	@Test
	public void settingsRepeatStopsWhenTheTouchIsCancelled() throws Exception {
		open("modeT");
		// The shared check for the settings dialog's repeat runs on this screen.
		cancelledIntervalRepeatStops();
	}

	@Test
	public void countUpSaveAfterOneKeyForTheLengthResetsTheClock() throws Exception {
		pref("pref_countup", "up");
		open("modeT");
		tap(R.id.timer);
		run(2000);
		tap(R.id.timer);
		Dialog set = menu(R.id.menu_setting_image);
		// A single key 5 then save, in count-up mode, sets the 2 s of elapsed time back to zero.
		press(set, R.id.set_timer5);
		press(set, R.id.set_save);
		assertEquals(" 0.0 ", text(R.id.timer));
	}

	@Test
	public void setTimeWhileStoppedStepsAndRepeats() throws Exception {
		DigitimerT digi = open("modeT");
		tap(R.id.edit_button);
		tap(R.id.minite_up);
		assertEquals("11:00", text(R.id.timer));
		tap(R.id.second_up);
		tap(R.id.decimal_up);
		assertEquals("11:01", text(R.id.timer));
		// Each step changes only its own unit: minute, second or millisecond.
		assertEquals(".001", text(R.id.seconds));
		tap(R.id.minite_down);
		tap(R.id.second_down);
		tap(R.id.decimal_down);
		assertEquals("10:00", text(R.id.timer));
		assertEquals(".000", text(R.id.seconds));
		View up = digi.findViewById(R.id.decimal_up);
		touch(up, MotionEvent.ACTION_DOWN);
		// The hold delay passes in looper time, then the repeat is polled in real time until the
		// fraction reaches .005.
		run(1000);
		// The fraction text has a fixed width (".00x"), so string order matches number order.
		for (int i = 0; i < 200 && text(R.id.seconds).compareTo(".005") < 0; i++) {
			Thread.sleep(10);
			idle();
		}
		touch(up, MotionEvent.ACTION_UP);
		Thread.sleep(100);
		idle();
		String held = text(R.id.seconds);
		// After the release, a further 100 ms must leave the value where it was.
		assertTrue(held, held.compareTo(".005") >= 0);
		Thread.sleep(100);
		idle();
		assertEquals(held, text(R.id.seconds));
	}

	@Test
	public void millisecondStepWrapsAtHundredMinutes() throws Exception {
		open("modeT");
		tap(R.id.edit_button);
		for (int i = 0; i < 10; i++) tap(R.id.minite_down);
		// Ten minite_down taps take 10:00 to 0.
		assertEquals(" 0.0 ", text(R.id.timer));
		tap(R.id.decimal_down);
		// A millisecond below zero wraps to the largest value, 99:59.999; one more up wraps back
		// to 0.
		assertEquals("99:59", text(R.id.timer));
		assertEquals(".999", text(R.id.seconds));
		tap(R.id.decimal_up);
		assertEquals(" 0.0 ", text(R.id.timer));
		assertEquals("00", text(R.id.seconds));
	}

	@Test
	public void editModeShowsButtonsAndBlocksTheTimerTouch() throws Exception {
		DigitimerT digi = open("modeT");
		View buttons = digi.findViewById(R.id.center_relative);
		tap(R.id.edit_button);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		// In edit mode the button shows exit_button and a timer tap does not start the clock.
		assertEquals(R.drawable.exit_button, shadowOf(digi.edit_button.getDrawable()).getCreatedFromResId());
		tap(R.id.timer);
		assertFalse(digi.startTimerFlg);
		tap(R.id.edit_button);
		assertEquals(View.GONE, buttons.getVisibility());
		assertEquals(R.drawable.edit_button, shadowOf(digi.edit_button.getDrawable()).getCreatedFromResId());
		tap(R.id.timer);
		assertTrue(digi.startTimerFlg);
		tap(R.id.timer);
		tap(R.id.edit_button);
		// Back in edit mode only leaves edit mode: no close dialog and no finish.
		digi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.GONE, buttons.getVisibility());
		assertFalse(digi.isFinishing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void periodDialogIntervalAndLoop() throws Exception {
		pref("pref_minite", "00");
		pref("pref_second", "02");
		pref("pref_interval_flg", true);
		pref("pref_interval_minite", "00");
		pref("pref_interval_second", "01");
		pref("pref_interval_loop", true);
		DigitimerT digi = open("modeT");
		// The period colour, red, is taken before any interval so it can be compared later.
		int red = digi.timer.getCurrentTextColor();
		tap(R.id.center_period);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2nd", text(R.id.center_period));
		tap(R.id.center_period);
		click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(digi.startTimerFlg);
		// The neutral button starts the 1 s interval straight away; a few ms in, " 0.9 " shows in
		// white.
		assertEquals(" 0.9 ", text(R.id.timer));
		assertEquals(digi.getResources().getColor(R.color.white), digi.timer.getCurrentTextColor());
		tap(R.id.center_period);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// After 1.1 s the interval is over: the period goes up, the colour goes back and the loop
		// keeps the clock running.
		run(1100);
		assertEquals("3rd", text(R.id.center_period));
		assertEquals(red, digi.timer.getCurrentTextColor());
		assertTrue(digi.startTimerFlg);
		// Another 2.05 s runs out the 2 s period and starts the white interval again.
		run(2050);
		assertTrue(digi.startTimerFlg);
		assertEquals(digi.getResources().getColor(R.color.white), digi.timer.getCurrentTextColor());
		run(1050);
		assertEquals("4th", text(R.id.center_period));
		assertTrue(digi.startTimerFlg);
	}

	@Test
	public void intervalWithoutLoopWaitsAtZero() throws Exception {
		pref("pref_minite", "00");
		pref("pref_second", "02");
		pref("pref_interval_flg", true);
		pref("pref_interval_second", "01");
		pref("pref_interval_minite", "00");
		DigitimerT digi = open("modeT");
		tap(R.id.timer);
		// Without the loop, 3.1 s covers the 2 s period and the 1 s interval, then the clock waits
		// at zero, still in the first period.
		run(3100);
		assertFalse(digi.startTimerFlg);
		assertEquals(" 0.0 ", text(R.id.timer));
		assertEquals("1st", text(R.id.center_period));
		// The next tap moves on to the second period and loads its 2.0 length.
		tap(R.id.timer);
		assertEquals("2nd", text(R.id.center_period));
		assertEquals(" 2.0 ", text(R.id.timer));
	}

	@Test
	public void menuResetsBuzzesAndOpensSettings() throws Exception {
		DigitimerT digi = open("modeT");
		tap(R.id.center_period);
		click(DialogInterface.BUTTON_POSITIVE);
		tap(R.id.edit_button);
		tap(R.id.minite_up);
		tap(R.id.edit_button);
		// Reset-timer closes the menu and sets 11:00 back to 10:00, but keeps the period.
		assertFalse(menu(R.id.menu_reset_timer_image).isShowing());
		assertEquals("10:00", text(R.id.timer));
		assertEquals("2nd", text(R.id.center_period));
		tap(R.id.timer);
		Dialog menu = menu(R.id.menu_reset_all_image);
		// While running, reset-all is disabled and the menu stays open, so the period is
		// unchanged.
		assertFalse(menu.findViewById(R.id.menu_reset_all_image).isEnabled());
		assertTrue(menu.isShowing());
		assertEquals("2nd", text(R.id.center_period));
		menu.dismiss();
		tap(R.id.timer);
		// Once stopped, reset-all closes the menu and resets both the period and the time.
		assertFalse(menu(R.id.menu_reset_all_image).isShowing());
		assertEquals("1st", text(R.id.center_period));
		assertEquals("10:00", text(R.id.timer));
		assertTrue(menu(R.id.menu_buzzer_image).isShowing());
		assertTrue(shadowOf(DigitimerT.soundPool).wasResourcePlayed(R.raw.buzzer10));
		// The buzzer plays with loop -1, which in SoundPool repeats until it is stopped, and the
		// menu stays open.
		assertEquals(-1, shadowOf(DigitimerT.soundPool).getResourcePlaybacks(R.raw.buzzer10).get(0).loop);
		menu(R.id.menu_setting_image);
		// The settings icon opens PopupSettingT and closes popupMenu.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PopupSettingT);
		assertTrue(digi.popupSetting.isShowing());
		assertFalse(digi.popupMenu.isShowing());
	}

	@Test
	public void settingsSaveAppliesCancelAndBackChangeNothing() throws Exception {
		DigitimerT digi = open("modeT");
		Dialog set = menu(R.id.menu_setting_image);
		// The keys 0, 5, 3, 0 enter the length as MMSS, which is 05 and 30.
		for (int id : new int[] {R.id.set_timer0, R.id.set_timer5, R.id.set_timer3, R.id.set_timer0}) press(set, id);
		press(set, R.id.set_font_view);
		press(set, R.id.set_color);
		press(set, R.id.set_bar_view);
		press(set, R.id.set_fullscreen);
		press(set, R.id.set_save);
		assertFalse(set.isShowing());
		assertEquals(0, digi.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals("05", DigitimerT.sharedPref.getString("pref_minite", ""));
		assertEquals("30", DigitimerT.sharedPref.getString("pref_second", ""));
		assertEquals(View.VISIBLE, digi.findViewById(R.id.color_text).getVisibility());
		assertEquals(R.drawable.edit2_button, shadowOf(digi.edit_button.getDrawable()).getCreatedFromResId());
		// A count-down clock keeps 10:00 after the save, and the new 5:30 length shows only after
		// reset-timer.
		assertEquals("10:00", text(R.id.timer));
		menu(R.id.menu_reset_timer_image);
		assertEquals(" 5:30", text(R.id.timer));
		set = menu(R.id.menu_setting_image);
		press(set, R.id.set_timer1);
		press(set, R.id.set_font_view);
		press(set, R.id.set_color);
		press(set, R.id.set_cancel);
		assertFalse(set.isShowing());
		set = menu(R.id.menu_setting_image);
		// After Cancel, the dialog opens again with the saved 05, not the changed key.
		assertEquals("05", ((TextView) set.findViewById(R.id.set_minite)).getText().toString());
		press(set, R.id.set_timer1);
		press(set, R.id.set_font_view);
		press(set, R.id.set_color);
		set.onBackPressed();
		idle();
		assertFalse(set.isShowing());
		// Back drops the same changes: the pref and the colour text stay as saved.
		assertEquals("05", DigitimerT.sharedPref.getString("pref_minite", ""));
		assertTrue(DigitimerT.sharedPref.getBoolean("pref_color_flg", false));
		assertEquals(View.VISIBLE, digi.findViewById(R.id.color_text).getVisibility());
		assertEquals(" 5:30", text(R.id.timer));
		set = menu(R.id.menu_setting_image);
		press(set, R.id.set_countup_view);
		press(set, R.id.set_count_up);
		press(set, R.id.set_save);
		// Switching to count-up and saving resets the clock to zero at once.
		assertEquals(" 0.0 ", text(R.id.timer));
	}

	@Test
	public void backgroundNotifiesAndBackAsksBeforeClosing() throws Exception {
		DigitimerT digi = open("modeT");
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The defaults hold a wake lock and set the fullscreen flag.
		assertTrue((digi.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ShadowNotificationManager nm = shadowOf((NotificationManager) digi.getSystemService(Context.NOTIFICATION_SERVICE));
		tap(R.id.timer);
		screen.pause().stop();
		assertFalse(lock.isHeld());
		Notification n = nm.getNotification(0);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		run(2000);
		// In the background, the notification's text follows the running clock: 2 s after 10:00 it
		// starts with " 9:5".
		assertEquals(text(R.id.timer), shadowOf(nm.getNotification(0)).getContentText());
		assertTrue(text(R.id.timer).startsWith(" 9:5"));
		screen.restart().start().resume();
		// Resuming removes the notification and takes the lock again.
		assertEquals(null, nm.getNotification(0));
		assertTrue(lock.isHeld());
		digi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(digi.isFinishing());
		// Back asks first, and the screen finishes only on the positive answer.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(digi.isFinishing());
	}

	@Test
	public void settingsTurnOffWakeLockAndFullScreenAndChooseColours() throws Exception {
		// With the lock and fullscreen prefs off and the colour and back prefs on, opening holds
		// no lock, leaves fullscreen off, shows the colour text, makes timerBack white and uses
		// the menu_button2 icon.
		pref("pref_screen_lock", false);
		pref("pref_screen_full", false);
		pref("pref_color_flg", true);
		pref("pref_back_flg", true);
		DigitimerT digi = open("modeT");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, digi.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(View.VISIBLE, digi.findViewById(R.id.color_text).getVisibility());
		assertEquals(digi.getResources().getColor(R.color.white), digi.timerBack.getCurrentTextColor());
		assertEquals(R.drawable.menu_button2, shadowOf(digi.menu_button.getDrawable()).getCreatedFromResId());
	}
}
