/*
 * Covers Bluetooth on the DigitimerS screen, opened with pref_mode set to modeS. It tests starting
 * the server from the saved setting and from the menu, running without an adapter, greeting peers,
 * the mirrored board and the commands peers send. Peers talk through the AppTest helpers: peer
 * waits for a slot to listen and checks its greeting, send feeds text to the app, and receive
 * collects what the app writes until an expected field appears. One message may hold several
 * commands separated by spaces, or only comma fields, and refused commands are answered with
 * ,blockstarted.
 */
package com.belvabex.digitimer4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

public class DigitimerSBluetoothTest extends AppTest {
	@Test
	public void bluetoothFromTheSettingAtStartAndFromTheMenu() throws Exception {
		// The saved setting and an enabled adapter start the server at open, with slot 1
		// listening.
		DigitimerS digi = openWithBluetooth("modeS");
		assertTrue(digi.bluetoothOnFlg);
		DigitimerSBluetooth first = digi.db;
		assertTrue(first.sThread1.isAlive());
		// Turning Bluetooth off clears the old db's slot threads and saves false.
		menu(R.id.menu_bluetooth_image);
		assertFalse(digi.bluetoothOnFlg);
		assertNull(first.sThread1);
		assertFalse(DigitimerS.sharedPref.getBoolean("pref_bluetooth", true));
		// Turning it on again builds a new db rather than reusing the old one.
		menu(R.id.menu_bluetooth_image);
		assertTrue(digi.bluetoothOnFlg);
		assertTrue(digi.db != first && digi.db.sThread1 != null);
		assertTrue(DigitimerS.sharedPref.getBoolean("pref_bluetooth", false));
	}

	@Test
	public void noAdapterTurnsTheSettingOff() throws Exception {
		// Without an adapter the setting is cleared and stays off through both presses.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		pref("pref_bluetooth", true);
		DigitimerS digi = open("modeS");
		assertEquals(digi.getString(R.string.message_bluetooth_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(DigitimerS.sharedPref.getBoolean("pref_bluetooth", true));
		for (int i = 0; i < 2; i++) {
			menu(R.id.menu_bluetooth_image);
			assertFalse(DigitimerS.sharedPref.getBoolean("pref_bluetooth", true));
		}
		assertFalse(digi.bluetoothOnFlg);
		menu(R.id.menu_display_image);
		// The display-mode icon is disabled as well.
		assertFalse(((PopupMenuS) digi.popupMenu).menu_display_image.isEnabled());
	}

	@Test
	public void peersAreGreetedAndTheScreenGoesToDisplayMode() throws Exception {
		DigitimerS digi = openWithBluetooth("modeS");
		BluetoothSocket one = peer(1);
		// One peer sends the screen into display mode, hiding the buttons and the menu button.
		assertEquals(View.VISIBLE, digi.display_text.getVisibility());
		assertEquals(View.INVISIBLE, digi.left_button.getVisibility());
		assertEquals(View.INVISIBLE, digi.menu_button.getVisibility());
		peer(2);
		// The second peer's greeting also reaches the first, and slot 3 starts listening for the
		// next peer.
		assertTrue(receive(one, "modeS ads connect2").contains("modeS ads connect2"));
		assertTrue(digi.db.connectFlg1 && digi.db.connectFlg2);
		assertTrue(digi.db.sThread3.isAlive());
		hangUp(one);
	}

	@Test
	public void initStatusMirrorsTheBoardAndStartsTheStream() throws Exception {
		DigitimerS digi = openWithBluetooth("modeS");
		BluetoothSocket peer = peer(1);
		tap(R.id.left_up); // not streamed before init_status
		send(peer, "init_status");
		String board = receive(peer, ",timco");
		// Compared with Digitimer4, the clock field here reads 0.0, and one more field comes
		// before timcored.
		assertEquals(",timer 0.0 ,lefsc 1,rigsc 0,lhundgray,rhundgray,lefnaHOME,rignaGUEST,lefcoorange,rigcoorange"
				+ ",perio1st,setceinvicen,setscscthr,timcored", board);
		tap(R.id.right_up);
		assertTrue(receive(peer, ",rigsc 1").endsWith(",rhundgray,rigsc 1"));
		send(peer, "reset_mirror");
		assertEquals(",lefsc 1,rigsc 1,lhundgray,rhundgray,lefnaHOME,rignaGUEST,lefcoorange,rigcoorange",
				receive(peer, ",rigcoorange"));
	}

	@Test
	public void peerCommandsActOnTheBoardAndAreRefusedWhileRunning() throws Exception {
		pref("pref_center_flgS", true);
		DigitimerS digi = openWithBluetooth("modeS");
		BluetoothSocket peer = peer(1);
		send(peer, "init_status");
		receive(peer, ",timco");
		send(peer, "left_up");
		send(peer, "right_down");
		// left_up and right_down each stream both sides. The right side goes from 0 down to 99
		// with its hundreds digit orange.
		assertEquals(",lhundgray,lefsc 1,rhundgray,rigsc 0,lhundgray,lefsc 1,rhundorange,rigsc99", receive(peer, ",rigsc99"));
		send(peer, "click_timer");
		receive(peer, ",timer");
		assertTrue(digi.startTimerFlg);
		// While the clock runs, each edit is answered with ,blockstarted and the board stays as it
		// is.
		for (String refused : new String[] {"minite_up", "second_down", "reset_timer", "next_period", "start_interval", "reset_all"})
		{
			send(peer, refused);
			assertTrue(refused, receive(peer, ",blockstarted").endsWith(",blockstarted"));
		}
		assertEquals(" 1", text(R.id.left_score));
		send(peer, "click_timer reset_timer"); // stops, then the reset is allowed
		assertTrue(receive(peer, ",timer10:00").endsWith(",timer10:00"));
		assertFalse(digi.startTimerFlg);
		// Once stopped, minute up and second down step 10:00 to 11:00 and then 10:59, and
		// next_period reloads 10:00 with period 2nd.
		send(peer, "minite_up");
		assertTrue(receive(peer, ",timer11:00").endsWith(",timer11:00"));
		send(peer, "second_down");
		assertTrue(receive(peer, ",timer10:59").endsWith(",timer10:59"));
		send(peer, "next_period");
		assertTrue(receive(peer, ",timer10:00").contains(",perio2nd"));
		// The swap moves the right side's 99 to the left.
		send(peer, "change_score");
		receive(peer, ",rigna");
		assertEquals("99", text(R.id.left_score));
		send(peer, "reset_all");
		receive(peer, ",perio1st");
		assertEquals(" 0", text(R.id.left_score));
		// Two commands in one message: the buzzer plays and the mirror is resent.
		send(peer, "buzzer_button_action_down reset_mirror");
		receive(peer, ",rigco");
		assertTrue(shadowOf(DigitimerS.soundPool).wasResourcePlayed(R.raw.buzzer10));
		// The interval turns the clock white, restarts it at 2:00 and starts it.
		send(peer, "start_interval");
		assertTrue(receive(peer, ",timer 2:00").startsWith(",timcowhite"));
		assertTrue(digi.startTimerFlg);
		// A message that starts with a comma holds only fields: the left name and the right
		// colour, both echoed back.
		send(peer, ",lefnaTigers,rigcored");
		String echo = receive(peer, ",rigcored");
		assertTrue(echo, echo.contains(",lefnaTigers"));
		assertEquals("Tigers", text(R.id.center_left_team));
		assertEquals(digi.intRed, digi.right_score.getCurrentTextColor());
	}

	@Test
	public void displayModeDiscoverableDisconnectAndTheSettingsBox() throws Exception {
		DigitimerS digi = openWithBluetooth("modeS");
		peer(1);
		peer(2);
		// The peers put the screen in display mode, so the icon turns it off and the buttons come
		// back.
		menu(R.id.menu_display_image);
		assertFalse(digi.displayModeFlg);
		assertEquals(View.VISIBLE, digi.left_button.getVisibility());
		menu(R.id.menu_device_image);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(digi).getNextStartedActivity().getAction());
		// After the adapter reports it is discoverable, the device icon is disabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		// The disconnect list replaces the menu, and item 0 is the first connected peer.
		menu(R.id.menu_disconnect_image);
		PopupMenuS menu = (PopupMenuS) digi.popupMenu;
		assertFalse(menu.isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // disconnect1
		idle();
		assertFalse(digi.db.connectFlg1);
		menu(R.id.menu_disconnect_image);
		assertFalse(menu.menu_device_image.isEnabled());
		// only disconnect2 is listed now: choosing it frees slot 2
		assertEquals("disconnect2", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertFalse(digi.db.connectFlg2);
		// connectThread[1] belongs to slot 2.
		assertNull(digi.db.connectThread[1]);
		assertEquals(digi.getString(R.string.message_disconnect2), ShadowToast.getTextOfLatestToast());
		Dialog setting = menu(R.id.menu_setting_image);
		setting.findViewById(R.id.set_bluetooth).performClick();
		// This save reacts to touch down, and the cleared box saves false.
		touch(setting.findViewById(R.id.set_save), MotionEvent.ACTION_DOWN);
		idle();
		assertFalse(DigitimerS.sharedPref.getBoolean("pref_bluetooth", true));
	}

	@Test
	public void disconnectIsOfferedWhileOnlySlotSixHasAPeer() throws Exception {
		DigitimerS digi = openWithBluetooth("modeS");
		BluetoothSocket[] gone = new BluetoothSocket[5];
		for (int n = 1; n <= 5; n++) gone[n - 1] = peer(n);
		// Closing each sink makes the app's later writes to those peers fail.
		for (BluetoothSocket socket : gone) ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink().close();
		peer(6); // greeting the others finds their links dead and frees slots 1 to 5
		idle();
		assertFalse(digi.db.connectFlg1 || digi.db.connectFlg2 || digi.db.connectFlg3 || digi.db.connectFlg4 || digi.db.connectFlg5);
		assertTrue(digi.db.connectFlg6);
		// With only slot 6 connected, disconnect stays enabled and lists that slot alone.
		menu(R.id.menu_disconnect_image);
		assertTrue(((PopupMenuS) digi.popupMenu).menu_disconnect_image.isEnabled());
		assertEquals("disconnect6", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
	}
}
