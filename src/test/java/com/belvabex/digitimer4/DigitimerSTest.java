/*
 * Robolectric tests for the score-and-clock screen DigitimerS, each opened through open("modeS")
 * after any pref(...) calls it needs. Most tests drive the screen with taps, touches and menu
 * icons, then read the shown text, colours and fields such as intRScore, startTimerFlg and
 * intStopTimer. The centre clock only takes part when pref_center_flgS is true, and its adjust
 * buttons work only while the clock is stopped. The score range and wrap, long-press repeat,
 * period and interval loop, settings dialog, menu, notification and wake lock are each checked
 * from the outside.
 */
package com.belvabex.digitimer4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

public class DigitimerSTest extends AppTest {
	@Test
	public void opensFromStartAndSwitchesModeBothWays() throws Exception {
		DigitimerS digi = open("modeS");
		assertEquals("0", text(R.id.left_score).trim());
		assertEquals("0", text(R.id.right_score).trim());
		assertEquals(Digitimer4.class, switchTo(R.id.set_mode_mode1).getClass());
		assertEquals(DigitimerS.class, switchTo(R.id.set_mode_modeS).getClass());
		assertEquals(DigitimerT.class, switchTo(R.id.set_mode_modeT).getClass());
		// After going round the other modes, a fresh DigitimerS again shows a right score of 0.
		DigitimerS back = switchTo(R.id.set_mode_modeS);
		assertEquals("0", back.right_score.getText().toString().trim());
	}

	@Test
	public void scoresWrapThroughTheHundredAndRepeatWhileHeld() throws Exception {
		DigitimerS digi = open("modeS");
		// With the three-digit default the score runs 0 to 199: 99 taps from 0 show "99" with the
		// hundreds digit still gray, meaning unlit.
		for (int i = 0; i < 99; i++) tap(R.id.left_up);
		assertEquals("99", text(R.id.left_score));
		assertEquals(digi.intGray, digi.left_hundred.getCurrentTextColor());
		// The hundredth tap gives 100, shown as "00" with the hundreds digit lit in the left
		// team's colour.
		tap(R.id.left_up);
		assertEquals("00", text(R.id.left_score));
		assertEquals(digi.intLColor, digi.left_hundred.getCurrentTextColor());
		// Stepping down from 0 wraps to 199, shown as "99" with the right hundreds digit lit.
		tap(R.id.right_down);
		assertEquals("99", text(R.id.right_score));
		assertEquals(digi.intRColor, digi.right_hundred.getCurrentTextColor());
		// Stepping up from 199 wraps to 0, padded to " 0" with the hundreds digit gray again.
		tap(R.id.right_up);
		assertEquals(" 0", text(R.id.right_score));
		assertEquals(digi.intGray, digi.right_hundred.getCurrentTextColor());
		// long press: one step on the press, then repeats every 100 ms until release
		View up = digi.findViewById(R.id.right_up);
		touch(up, MotionEvent.ACTION_DOWN);
		// Advances the looper past the hold delay, then polls in real time, because the repeat
		// steps are only seen after real sleeps.
		ShadowLooper.idleMainLooper(600);
		for (int i = 0; i < 100 && digi.intRScore < 4; i++) { Thread.sleep(20); idle(); }
		touch(up, MotionEvent.ACTION_UP);
		// After the release the test waits 250 ms, longer than two 100 ms repeat periods, and then
		// checks that the score no longer moves.
		Thread.sleep(250);
		idle();
		int held = digi.intRScore;
		assertTrue(held >= 4);
		Thread.sleep(250);
		idle();
		assertEquals(held, digi.intRScore);
		// Runs the same hold again through the shared helper, with a stop condition of four more
		// steps and a reader for the shown score.
		holdThenCancel(up, () -> digi.intRScore >= held + 4, () -> text(R.id.right_score));
	}

	@Test
	public void twoDigitScoreHidesTheHundreds() throws Exception {
		// With the two-digit setting the range is 0 to 99: the hundreds digits are GONE, 0 steps
		// down to "99" and 99 steps up to " 0".
		pref("pref_score_flgS", true);
		DigitimerS digi = open("modeS");
		assertEquals(View.GONE, digi.left_hundred.getVisibility());
		assertEquals(View.GONE, digi.right_hundred.getVisibility());
		tap(R.id.left_down);
		assertEquals("99", text(R.id.left_score));
		tap(R.id.left_up);
		assertEquals(" 0", text(R.id.left_score));
	}

	@Test
	public void centreClockStartsStopsAndBuzzesAtZero() throws Exception {
		// A 0:03 length is shown as " 3.0 ": under a minute the clock shows seconds and tenths.
		pref("pref_center_flgS", true);
		pref("pref_minite", "00");
		pref("pref_second", "03");
		DigitimerS digi = open("modeS");
		assertEquals(View.VISIBLE, digi.center_relative.getVisibility());
		assertEquals(" 3.0 ", text(R.id.timer));
		tap(R.id.timer);
		ShadowLooper.idleMainLooper(950); // the host's clock may move a few ms during the tap
		// After 950 ms, 3.0 - 0.95 = 2.05 s remain, and the tenths are cut rather than rounded, so
		// " 2.0 ".
		assertEquals(" 2.0 ", text(R.id.timer));
		assertEquals(View.INVISIBLE, digi.minite_up.getVisibility());
		tap(R.id.timer);
		ShadowLooper.idleMainLooper(950); // the host's clock may move a few ms during the tap
		assertEquals(" 2.0 ", text(R.id.timer));
		// A second tap stops the clock, so the next 950 ms leave 2.05 s and the adjust buttons
		// come back.
		assertEquals(View.VISIBLE, digi.minite_up.getVisibility());
		tap(R.id.timer);
		// 2100 ms is more than the 2.05 s left, so the clock reaches zero, stops itself and starts
		// the long buzzer mpLong.
		ShadowLooper.idleMainLooper(2100);
		assertEquals(" 0.0 ", text(R.id.timer));
		assertFalse(digi.startTimerFlg);
		assertTrue(digi.mpLong.isPlaying());
		tap(R.id.timer); // at zero a tap moves on to the next period
		assertEquals("2nd", text(R.id.center_period));
		assertEquals(" 3.0 ", text(R.id.timer));
	}

	@Test
	public void clockAdjustsOnlyWhileStoppedAndWrapsOrClamps() throws Exception {
		pref("pref_center_flgS", true);
		DigitimerS digi = open("modeS");
		// The default length is 10:00, shown as minutes and seconds.
		assertEquals("10:00", text(R.id.timer));
		tap(R.id.second_up);
		assertEquals("10:01", text(R.id.timer));
		for (int i = 0; i < 11; i++) tap(R.id.minite_down);
		// Minutes wrap: ten minite_down taps take 10 to 0 and the eleventh gives 99, keeping the
		// seconds (99:01).
		assertEquals("99:01", text(R.id.timer));
		tap(R.id.minite_up);
		// minite_up from 99 wraps minutes to 0, leaving 1 s, which switches to the sub-minute form
		// " 1.0 ".
		assertEquals(" 1.0 ", text(R.id.timer));
		tap(R.id.second_down);
		tap(R.id.second_down);
		// Seconds borrow across the whole time: 0:01, then 0:00, then below zero wraps to 99:59.
		assertEquals("99:59", text(R.id.timer));
		tap(R.id.timer); // running: the adjustments are refused
		tap(R.id.minite_up);
		tap(R.id.second_down);
		assertEquals("99:59", text(R.id.timer));
		assertTrue(digi.startTimerFlg);
	}

	@Test
	public void countUpShowsElapsedTimeAndClampsItsAdjustments() throws Exception {
		pref("pref_center_flgS", true);
		// In count-up mode the clock shows elapsed time, starting from " 0.0 ".
		pref("pref_countup", "up");
		open("modeS");
		assertEquals(" 0.0 ", text(R.id.timer));
		tap(R.id.timer);
		ShadowLooper.idleMainLooper(2000);
		assertEquals(" 2.0 ", text(R.id.timer));
		tap(R.id.timer);
		tap(R.id.minite_up);
		// With the clock stopped at 2 s, minite_up adds a minute and gives 1:02.
		assertEquals(" 1:02", text(R.id.timer));
		tap(R.id.minite_down);
		tap(R.id.minite_down);
		// Count-up edits clamp instead of wrapping: 1:02, then 0:02, then a second minite_down
		// stops at 0.
		assertEquals(" 0.0 ", text(R.id.timer));
		tap(R.id.second_up);
		assertEquals(" 1.0 ", text(R.id.timer));
	}

	@Test
	public void settingsRepeatStopsWhenTheTouchIsCancelled() throws Exception {
		open("modeS");
		// The shared check for the settings dialog's repeat runs on this screen.
		cancelledIntervalRepeatStops();
	}

	@Test
	public void countUpSaveAfterOneKeyForTheLengthResetsTheClock() throws Exception {
		pref("pref_center_flgS", true);
		pref("pref_countup", "up");
		open("modeS");
		tap(R.id.timer);
		ShadowLooper.idleMainLooper(2000);
		tap(R.id.timer);
		Dialog setting = menu(R.id.menu_setting_image);
		// A single key 5 is typed as the length before saving; in count-up mode saving sets the
		// elapsed 2.0 back to " 0.0 ".
		touch(setting.findViewById(R.id.set_timer5), MotionEvent.ACTION_DOWN);
		touch(setting.findViewById(R.id.set_save), MotionEvent.ACTION_DOWN);
		idle();
		assertEquals(" 0.0 ", text(R.id.timer));
	}

	@Test
	public void centrePanelOffLeavesTheClockAlone() throws Exception {
		// The centre panel is off by default: the timer tap, the adjust buttons, the reset-timer
		// icon and the period dialog's interval button all do nothing.
		DigitimerS digi = open("modeS");
		assertEquals(View.GONE, digi.center_relative.getVisibility());
		tap(R.id.timer);
		tap(R.id.minite_up);
		tap(R.id.second_down);
		assertFalse(digi.startTimerFlg);
		assertEquals(" 0.0 ", text(R.id.timer));
		assertFalse(((PopupMenuS) menu(R.id.menu_reset_timer_image)).menu_reset_timer_image.isEnabled());
		tap(R.id.center_period);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
	}

	@Test
	public void periodDialogAndAutomaticIntervalLoop() throws Exception {
		// Period 0:02, interval 0:01 with loop on, so a running clock alternates period and
		// interval without stopping.
		pref("pref_center_flgS", true);
		pref("pref_minite", "00");
		pref("pref_second", "02");
		pref("pref_interval_flg", true);
		pref("pref_interval_minite", "00");
		pref("pref_interval_second", "01");
		pref("pref_interval_loop", true);
		DigitimerS digi = open("modeS");
		tap(R.id.center_period);
		// The period dialog's positive button moves on one period without starting the clock.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2nd", text(R.id.center_period));
		tap(R.id.timer);
		ShadowLooper.idleMainLooper(2000);
		assertTrue(digi.startTimerFlg); // the interval runs on its own, in white
		assertEquals(digi.intWhite, digi.timer.getCurrentTextColor());
		// intStopTimer holds the current length in milliseconds: at most 1000 here means the 1 s
		// interval, more than 1000 means the 2 s period.
		assertTrue(digi.intStopTimer <= 1000);
		ShadowLooper.idleMainLooper(1000);
		// When the interval ends the period count goes up, the colour goes back to red and,
		// because of the loop, the clock keeps running.
		assertEquals("3rd", text(R.id.center_period)); // and loops into the next period
		assertEquals(digi.intRed, digi.timer.getCurrentTextColor());
		assertTrue(digi.intStopTimer > 1000);
		assertTrue(digi.startTimerFlg);
		tap(R.id.center_period); // refused while running
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(R.id.timer);
		// With the clock stopped, the dialog's neutral button starts the interval at once.
		tap(R.id.center_period);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(digi.startTimerFlg);
		assertEquals(digi.intWhite, digi.timer.getCurrentTextColor());
		assertTrue(digi.intStopTimer <= 1000); // the interval's length, not the period's
	}

	@Test
	public void teamNamesAndColoursFromTheCentre() throws Exception {
		pref("pref_center_flgS", true);
		DigitimerS digi = open("modeS");
		tap(R.id.center_left_team);
		// Item 0 of the team list opens a name dialog whose view is the EditText.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Tigers");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Tigers", text(R.id.center_left_team));
		tap(R.id.center_left_team);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// An empty name brings back the default "HOME".
		assertEquals("HOME", text(R.id.center_left_team));
		tap(R.id.center_right_team);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		EditText edit = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		edit.setText("Bears");
		// The Enter key in the name field commits the name just like the positive button.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals("Bears", text(R.id.center_right_team));
		tap(R.id.center_right_team);
		// Item 1 opens the colour list, and its item 1 paints the right score and team red; the
		// left score then shows orange.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(digi.intRed, digi.right_score.getCurrentTextColor());
		assertEquals(digi.intRed, digi.center_right_team.getCurrentTextColor());
		assertEquals(digi.intOrange, digi.left_score.getCurrentTextColor());
	}

	@Test
	public void menuResetsSwapsBuzzesAndOpensSettings() throws Exception {
		pref("pref_center_flgS", true);
		DigitimerS digi = open("modeS");
		tap(R.id.left_up);
		tap(R.id.left_up);
		// Sets left to 2 and right to 199 (down from 0), and the clock to 10:01, before the swap.
		tap(R.id.right_down);
		tap(R.id.second_up);
		digi.center_left_team.setText("Tigers");
		menu(R.id.menu_change_score_image);
		// The swap moves 199 to the left, shown as "99" with a lit hundreds digit, and 2 to the
		// right; the team names swap as well, so the left side gets "GUEST".
		assertEquals("99", text(R.id.left_score));
		assertEquals(digi.intLColor, digi.left_hundred.getCurrentTextColor());
		assertEquals(" 2", text(R.id.right_score));
		assertEquals("GUEST", text(R.id.center_left_team));
		assertEquals("Tigers", text(R.id.center_right_team));
		menu(R.id.menu_reset_timer_image);
		assertEquals("10:00", text(R.id.timer));
		menu(R.id.menu_reset_score_image);
		assertEquals(" 0", text(R.id.left_score));
		assertEquals(digi.intGray, digi.left_hundred.getCurrentTextColor());
		tap(R.id.center_period);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(R.id.left_up);
		tap(R.id.second_up);
		// Reset-all puts back the first period, the zero scores and the 10:00 length at once.
		menu(R.id.menu_reset_all_image);
		assertEquals("1st", text(R.id.center_period));
		assertEquals(" 0", text(R.id.left_score));
		assertEquals("10:00", text(R.id.timer));
		// the buzzer sounds while held; the menu stays open for the release
		Dialog menu = menu(R.id.menu_display_image); // display needs Bluetooth: disabled, menu stays
		View buzzer = menu.findViewById(R.id.menu_buzzer_image);
		touch(buzzer, MotionEvent.ACTION_DOWN);
		// The buzzer starts on ACTION_DOWN, and after the release the menu stays open.
		assertTrue(shadowOf(DigitimerS.soundPool).wasResourcePlayed(R.raw.buzzer10));
		touch(buzzer, MotionEvent.ACTION_UP);
		assertTrue(menu.isShowing());
		// Touching the settings icon closes the menu and opens popupSetting.
		touch(menu.findViewById(R.id.menu_setting_image), MotionEvent.ACTION_DOWN);
		idle();
		assertFalse(menu.isShowing());
		assertTrue(digi.popupSetting.isShowing());
		digi.popupSetting.dismiss();
		idle();
		tap(R.id.timer); // running: both resets are off
		PopupMenuS running = (PopupMenuS) menu(R.id.menu_reset_all_image);
		assertTrue(running.isShowing());
		// While the clock runs the menu still opens, but with reset-timer and reset-all disabled.
		assertFalse(running.menu_reset_timer_image.isEnabled());
		assertFalse(running.menu_reset_all_image.isEnabled());
	}

	@Test
	public void settingsSaveAppliesCancelAndBackChangeNothing() throws Exception {
		DigitimerS digi = open("modeS");
		tap(R.id.left_down); // 199: the two-digit setting clears the hundred
		Dialog setting = menu(R.id.menu_setting_image);
		// Each click toggles a setting in the dialog: the centre panel on and the two-digit score.
		setting.findViewById(R.id.set_centerS).performClick();
		setting.findViewById(R.id.set_scoreS).performClick();
		// The keys 0, 5, 3, 0 enter the length as MMSS, which is 05:30.
		for (int key : new int[] {R.id.set_timer0, R.id.set_timer5, R.id.set_timer3, R.id.set_timer0})
			touch(setting.findViewById(key), MotionEvent.ACTION_DOWN);
		touch(setting.findViewById(R.id.set_save), MotionEvent.ACTION_DOWN);
		idle();
		assertFalse(setting.isShowing());
		assertEquals(View.VISIBLE, digi.center_relative.getVisibility());
		// Saving applies at once: the centre is shown and the new 5:30 length is on the clock.
		assertEquals(" 5:30", text(R.id.timer));
		assertEquals(View.GONE, digi.left_hundred.getVisibility());
		tap(R.id.left_up);
		assertEquals("00", text(R.id.left_score));
		setting = menu(R.id.menu_setting_image);
		setting.findViewById(R.id.set_centerS).performClick();
		// The centre toggle is made again but dropped by Cancel; the same is checked for Back
		// next.
		touch(setting.findViewById(R.id.set_cancel), MotionEvent.ACTION_DOWN);
		idle();
		setting = menu(R.id.menu_setting_image);
		setting.findViewById(R.id.set_centerS).performClick();
		setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(setting.isShowing());
		assertEquals(View.VISIBLE, digi.center_relative.getVisibility());
		// After Cancel and Back, both the stored pref and the shown state keep the saved values.
		assertTrue(DigitimerS.sharedPref.getBoolean("pref_center_flgS", false));
		assertEquals(" 5:30", text(R.id.timer));
	}

	@Test
	public void hiddenWhileRunningNotifiesAndBackAsksBeforeClosing() throws Exception {
		pref("pref_center_flgS", true);
		DigitimerS digi = open("modeS");
		// A wake lock is held while the screen is in front.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		tap(R.id.timer);
		screen.pause().stop();
		// Once the screen is stopped with the clock running, notification 0 shows the time as an
		// ongoing event: 10:00 - 0.95 s gives " 9:59".
		ShadowLooper.idleMainLooper(950);
		Notification shown = shadowOf(digi.nm).getNotification(0);
		assertEquals(" 9:59", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		screen.restart().start().resume();
		// Coming back removes the notification and takes the wake lock again.
		assertEquals(0, shadowOf(digi.nm).size());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		digi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(digi.isFinishing());
		// Back first asks, and the activity finishes only after the positive answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(digi.isFinishing());
	}

	@Test
	public void hidingTheCentreWhileRunningPausesTheClock() throws Exception {
		pref("pref_center_flgS", true);
		DigitimerS digi = open("modeS");
		tap(R.id.timer);
		Dialog setting = menu(R.id.menu_setting_image);
		setting.findViewById(R.id.set_centerS).performClick();
		// Saving with the centre turned off while running stops the clock and hides the panel.
		touch(setting.findViewById(R.id.set_save), MotionEvent.ACTION_DOWN);
		idle();
		assertEquals(View.GONE, digi.center_relative.getVisibility());
		assertFalse(digi.startTimerFlg);
		String paused = text(R.id.timer);
		ShadowLooper.idleMainLooper(1000);
		// The shown time stays frozen, and with the centre hidden a timer tap no longer starts it.
		assertEquals(paused, text(R.id.timer));
		tap(R.id.timer);
		assertFalse(digi.startTimerFlg);
	}
}
