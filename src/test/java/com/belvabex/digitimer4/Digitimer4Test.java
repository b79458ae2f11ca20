/*
 * Exercises the Digitimer4 scoreboard screen without Bluetooth: the countdown and count-up clock,
 * the time and score buttons, periods and intervals, team names and colours, the menu, the
 * settings dialog, the notification and the back key. Each test writes preferences with pref
 * before open so the screen starts from known settings, then taps and checks the shown text and
 * colours. Time passes through run on the looper clock, while long-press repeats are awaited in
 * real time. The clock text has two forms here: minutes and seconds padded to five characters, and
 * seconds with tenths plus a trailing space once under a minute.
 */
package com.belvabex.digitimer4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class Digitimer4Test extends AppTest {

	/**
	 * Compared with res to check which colour a view took.
	 */
	private int color(int id) {
		return ((TextView) screen.get().findViewById(id)).getCurrentTextColor();
	}

	private int res(int colorId) {
		return screen.get().getResources().getColor(colorId);
	}

	@Test
	public void clockCountsDownStopsBuzzesAndGoesToTheNextPeriod() throws Exception {
		// The length is 1:05, or 65 s.
		pref("pref_minite", "1");
		pref("pref_second", "05");
		Digitimer4 digi = open(null);
		assertEquals(" 1:05", text(R.id.timer));
		tap(R.id.timer);
		run(10250);
		// 65 s minus 10.25 s of running is 54.75 s, which shows as 54.7.
		assertEquals("54.7 ", text(R.id.timer));
		tap(R.id.timer);
		// A second tap paused the clock, so 5 s later it has not moved.
		run(5000);
		assertEquals("54.7 ", text(R.id.timer));
		tap(R.id.timer);
		// 54.8 s is more than the 54.75 s left, so the clock stops at 0.0 and the long buzzer
		// plays.
		run(54800);
		assertEquals(" 0.0 ", text(R.id.timer));
		assertTrue(digi.mpLong.isPlaying());
		// Tapping the clock at zero moves on to the 2nd period and reloads the length.
		tap(R.id.timer);
		assertEquals("2nd", text(R.id.center_period));
		assertEquals(" 1:05", text(R.id.timer));
	}

	@Test
	public void countUpShowsTheElapsedTime() throws Exception {
		pref("pref_countup", "up");
		open(null);
		assertEquals(" 0.0 ", text(R.id.timer));
		tap(R.id.timer);
		// Counting up, 75.5 s shows as 1:15.
		run(75500);
		assertEquals(" 1:15", text(R.id.timer));
	}

	@Test
	public void timeButtonsStepAndWrapAtHundredMinutesAndAreIgnoredWhileRunning() throws Exception {
		pref("pref_minite", "99");
		pref("pref_second", "30");
		open(null);
		// From 99:30, minute up wraps to 0 minutes, so only 30.0 shows, and minute down wraps back
		// to 99.
		tap(R.id.minite_up);
		assertEquals("30.0 ", text(R.id.timer));
		tap(R.id.minite_down);
		assertEquals("99:30", text(R.id.timer));
		tap(R.id.second_up);
		tap(R.id.second_up);
		assertEquals("99:32", text(R.id.timer));
		tap(R.id.second_down);
		assertEquals("99:31", text(R.id.timer));
		// Once the clock runs the buttons do nothing. 99:31 minus 0.5 s shows as 99:30.
		tap(R.id.timer);
		run(500);
		tap(R.id.minite_up);
		tap(R.id.second_down);
		assertEquals("99:30", text(R.id.timer));
	}

	@Test
	public void countUpTimeButtonsClampBetweenZeroAndTheSetLength() throws Exception {
		pref("pref_countup", "up");
		pref("pref_minite", "2");
		open(null);
		// With count-up and a 2-minute length, the down buttons stop at 0.
		tap(R.id.minite_down);
		tap(R.id.second_down);
		assertEquals(" 0.0 ", text(R.id.timer));
		tap(R.id.minite_up);
		tap(R.id.second_up);
		assertEquals(" 1:01", text(R.id.timer));
		// Another minute would give 2:01, but the value is clamped to the 2:00 length.
		tap(R.id.minite_up);
		assertEquals(" 2:00", text(R.id.timer));
	}

	@Test
	public void longPressRepeatsUntilRelease() throws Exception {
		open(null);
		View up = screen.get().findViewById(R.id.left_up);
		touch(up, MotionEvent.ACTION_DOWN);
		// The press passes the long-press timeout on the looper clock. Then up to 40 rounds of 50
		// ms wait in real time for the score to reach 4.
		run(ViewConfiguration.getLongPressTimeout() + 50);
		for (int i = 0; i < 40 && Integer.parseInt(text(R.id.left_score).trim()) < 4; i++) {
			Thread.sleep(50);
			idle();
		}
		touch(up, MotionEvent.ACTION_UP);
		Thread.sleep(300);
		idle();
		// The score read 300 ms after release must stay the same for another 300 ms.
		String released = text(R.id.left_score);
		assertTrue(Integer.parseInt(released.trim()) >= 4);
		Thread.sleep(300);
		idle();
		assertEquals(released, text(R.id.left_score));
	}

	@Test
	public void scoresRollOverThroughTheHundredsDigit() throws Exception {
		open(null);
		tap(R.id.left_up);
		assertEquals(" 1", text(R.id.left_score));
		// Down from 0 gives 99 with the hundreds digit orange, and up from there returns to 0 with
		// it dark gray.
		tap(R.id.left_down);
		tap(R.id.left_down);
		assertEquals("99", text(R.id.left_score));
		assertEquals(res(R.color.orange), color(R.id.left_hundred));
		tap(R.id.left_up);
		assertEquals(" 0", text(R.id.left_score));
		assertEquals(res(R.color.darkgray), color(R.id.left_hundred));
		// 100 taps up from 0 give 00 with the hundreds digit orange, so the tens digit is not
		// blanked.
		for (int i = 0; i < 100; i++) tap(R.id.right_up);
		assertEquals("00", text(R.id.right_score));
		assertEquals(res(R.color.orange), color(R.id.right_hundred));
	}

	@Test
	public void periodDialogGoesOnOrStartsTheIntervalAndIsRefusedWhileRunning() throws Exception {
		pref("pref_center_flg", true);
		open(null);
		String[] names = {"2nd", "3rd", "4th", "5th"};
		// Each positive answer moves on one period, from 1st to 5th.
		for (String name : names) {
			tap(R.id.center_period);
			click(DialogInterface.BUTTON_POSITIVE);
			assertEquals(name, text(R.id.center_period));
		}
		tap(R.id.center_period);
		// The neutral button starts the interval. The clock turns white and counts from 2:00, so
		// 1.5 s later it shows 1:58.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(res(R.color.white), color(R.id.timer));
		run(1500);
		assertEquals(" 1:58", text(R.id.timer));
		tap(R.id.center_period);
		// While the interval runs, both buttons of the period dialog are disabled.
		assertFalse(alert().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		assertFalse(alert().getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
	}

	@Test
	public void intervalFollowsThePeriodAndLoopStartsTheNextOne() throws Exception {
		pref("pref_minite", "00");
		pref("pref_second", "03");
		pref("pref_interval_flg", true);
		pref("pref_interval_minite", "00");
		pref("pref_interval_second", "05");
		open(null);
		tap(R.id.timer);
		// The 3 s period ended at 3 s. The white interval clock shows 5 minus 0.65, which is 4.35,
		// shown as 4.3.
		run(3650);
		assertEquals(res(R.color.white), color(R.id.timer));
		assertEquals(" 4.3 ", text(R.id.timer));
		// The interval has ended: the clock is red at 0.0, the period is still 1st, and without
		// loop nothing more starts.
		run(5000);
		assertEquals(res(R.color.red), color(R.id.timer));
		assertEquals(" 0.0 ", text(R.id.timer));
		assertEquals("1st", text(R.id.center_period));
		run(3000);
		assertEquals(" 0.0 ", text(R.id.timer));

		pref("pref_interval_loop", true);
		// A new open builds a fresh screen that reads the loop setting.
		open(null);
		tap(R.id.timer);
		// 8.65 s is 3 s of period, 5 s of interval and 0.65 s of the 2nd period, which shows 3
		// minus 0.65, or 2.35, as 2.3.
		run(8650);
		assertEquals("2nd", text(R.id.center_period));
		assertEquals(res(R.color.red), color(R.id.timer));
		assertEquals(" 2.3 ", text(R.id.timer));
	}

	@Test
	public void teamNamesAndColoursAreChosenFromTheCentre() throws Exception {
		pref("pref_center_flg", true);
		Digitimer4 digi = open(null);
		tap(R.id.center_left_team);
		// Item 0 asks for a name in an edit box.
		shadowOf(alert()).clickOnItem(0);
		idle();
		EditText edit = (EditText) shadowOf(alert()).getView();
		edit.setText("LIONS");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("LIONS", text(R.id.center_left_team));
		tap(R.id.center_left_team);
		// An empty name falls back to HOME.
		shadowOf(alert()).clickOnItem(0);
		((EditText) shadowOf(alert()).getView()).setText("");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("HOME", text(R.id.center_left_team));

		tap(R.id.center_right_team);
		// Item 1 leads to a colour list whose item 1 sets red on the score, the name and the up
		// button.
		shadowOf(alert()).clickOnItem(1);
		shadowOf(alert()).clickOnItem(1);
		assertEquals(res(R.color.red), color(R.id.right_score));
		assertEquals(res(R.color.red), color(R.id.center_right_team));
		assertEquals(digi.getResources().getDrawable(R.drawable.red_button5).getConstantState(),
				digi.findViewById(R.id.right_up).getBackground().getConstantState());
	}

	@Test
	public void menuResetsSwapsAndRefusesTimerResetsWhileRunning() throws Exception {
		pref("pref_center_flg", true);
		open(null);
		tap(R.id.left_up);
		tap(R.id.minite_up);
		// The swap moves the left point and the names to the other side.
		menu(R.id.menu_change_score_image);
		assertEquals(" 0", text(R.id.left_score));
		assertEquals(" 1", text(R.id.right_score));
		assertEquals("GUEST", text(R.id.center_left_team));
		// Resetting the timer removes the added minute.
		menu(R.id.menu_reset_timer_image);
		assertEquals("10:00", text(R.id.timer));
		tap(R.id.center_period);
		click(DialogInterface.BUTTON_POSITIVE);
		tap(R.id.minite_up);
		// Reset all brings back the 1st period and 10:00 and clears the scores.
		menu(R.id.menu_reset_all_image);
		assertEquals("1st", text(R.id.center_period));
		assertEquals("10:00", text(R.id.timer));
		assertEquals(" 0", text(R.id.left_score));
		tap(R.id.left_up);
		tap(R.id.timer);
		// With the clock running, reset all leaves the menu open with reset-timer disabled, while
		// reset score still works and closes the menu.
		Dialog running = menu(R.id.menu_reset_all_image);
		assertTrue(running.isShowing());
		assertFalse(running.findViewById(R.id.menu_reset_timer_image).isEnabled());
		press(running, R.id.menu_reset_score_image);
		assertEquals(" 0", text(R.id.left_score));
		assertFalse(running.isShowing());
	}

	@Test
	public void menuBuzzerSoundsWhileHeld() throws Exception {
		open(null);
		Dialog menu = menu(0);
		View buzzer = menu.findViewById(R.id.menu_buzzer_image);
		assertTrue(buzzer.isClickable());
		// The buzzer plays from the shared soundPool on touch down and leaves the menu open, and
		// back then closes the menu.
		touch(buzzer, MotionEvent.ACTION_DOWN);
		assertTrue(shadowOf(Digitimer4.soundPool).wasResourcePlayed(R.raw.buzzer10));
		assertTrue(menu.isShowing());
		touch(buzzer, MotionEvent.ACTION_UP);
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.isShowing());
	}

	@Test
	public void menuKeyOpensTheMenu() throws Exception {
		open(null);
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(ShadowDialog.getLatestDialog() instanceof PopupMenu4);
	}

	/** Opens the settings from the menu. */
	private Dialog settings() {
		Dialog setting = menu(R.id.menu_setting_image);
		assertTrue(setting instanceof PopupSetting4 && setting.isShowing());
		return setting;
	}

	@Test
	public void settingsKeypadSaveAppliesAndCancelKeepsTheScreen() throws Exception {
		open(null);
		Dialog setting = settings();
		// Keys fill minutes first, so 1 and 5 give 15. Seconds 7 and 5 would make 75, which shows
		// as 59.
		assertEquals("10", ((TextView) setting.findViewById(R.id.set_minite)).getText().toString());
		press(setting, R.id.set_timer1);
		press(setting, R.id.set_timer5);
		press(setting, R.id.set_timer7);
		press(setting, R.id.set_timer5);
		assertEquals("59", ((TextView) setting.findViewById(R.id.set_second)).getText().toString());
		// Cancel leaves the clock at 10:00.
		press(setting, R.id.set_cancel);
		assertEquals("10:00", text(R.id.timer));

		setting = settings();
		press(setting, R.id.set_timer1);
		press(setting, R.id.set_timer5);
		// A single seconds key 3 gives 03, so the length is 15:03.
		press(setting, R.id.set_timer3);
		setting.findViewById(R.id.set_center).performClick();
		setting.findViewById(R.id.set_screen).performClick();
		setting.findViewById(R.id.set_color).performClick();
		// Saving applies the layout boxes at once, but the new length shows only after the timer
		// is reset. The toggled screen box releases the wake lock.
		press(setting, R.id.set_save);
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.color_text).getVisibility());
		assertFalse(setting.isShowing());
		assertEquals("10:00", text(R.id.timer));
		menu(R.id.menu_reset_timer_image);
		assertEquals("15:03", text(R.id.timer));
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.center_relative).getVisibility());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void settingsRepeatStopsWhenTheTouchIsCancelled() throws Exception {
		open(null);
		cancelledIntervalRepeatStops();
	}

	@Test
	public void countUpSaveAfterOneKeyForTheLengthResetsTheClock() throws Exception {
		pref("pref_countup", "up");
		open(null);
		// After 2 s of counting up and a stop, one key and a save reset the clock to 0.0.
		tap(R.id.timer);
		run(2000);
		tap(R.id.timer);
		Dialog setting = settings();
		press(setting, R.id.set_timer5);
		press(setting, R.id.set_save);
		assertEquals(" 0.0 ", text(R.id.timer));
	}

	@Test
	public void settingsModeChangeRestartsIntoTheChosenMode() throws Exception {
		Digitimer4 digi = open(null);
		Dialog setting = settings();
		setting.findViewById(R.id.set_mode_modeT).performClick();
		// A save with another mode finishes this screen and starts DigitimerT.
		press(setting, R.id.set_save);
		assertTrue(digi.isFinishing());
		Intent next = shadowOf(digi).getNextStartedActivity();
		assertEquals(DigitimerT.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void runningClockPostsAnOngoingNotificationWhileHidden() throws Exception {
		open(null);
		// The wake lock is held from the start.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		tap(R.id.timer);
		run(1500);
		// After 1.5 s of running, a stopped screen posts a notification showing 9:58, updated a
		// second later to 9:57. Restarting the screen removes it.
		screen.pause().stop();
		NotificationManager nm = (NotificationManager) screen.get().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(" 9:58", shadowOf(nm).getNotification(0).extras.getString("android.text"));
		run(1000);
		assertEquals(" 9:57", shadowOf(nm).getNotification(0).extras.getString("android.text"));
		screen.restart();
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void backAsksBeforeClosing() throws Exception {
		Digitimer4 digi = open(null);
		// Back opens a confirmation instead of finishing, and its positive button finishes the
		// screen.
		digi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(digi.isFinishing());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(digi.isFinishing());
	}
}
