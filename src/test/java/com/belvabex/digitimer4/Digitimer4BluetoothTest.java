/*
 * Checks the Bluetooth server of the Digitimer4 screen end to end. It covers how the menu, the
 * settings box and the adapter's state turn the server on and off, and how up to seven peers each
 * take a slot and are greeted. It also covers the text protocol: peers send command words or
 * comma-separated fields such as lefna, and the screen answers with comma-prefixed fields that
 * mirror the board. init_status sends the whole board and starts the stream, while reset_mirror
 * resends scores, names and colours.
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
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class Digitimer4BluetoothTest extends AppTest {
	/**
	 * Reads what the screen saved, with false when the key is unset.
	 */
	private static boolean prefBluetooth() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("pref_bluetooth", false);
	}

	@Test
	public void menuTurnsTheServerOnAndOff() throws Exception {
		pref("pref_center_flg", true);
		Digitimer4 digi = open(null);
		// The adapter is enabled only after open, so the server stays off until the menu icon
		// starts it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		menu(R.id.menu_bluetooth_image);
		assertTrue(digi.bluetoothOnFlg);
		assertTrue(prefBluetooth());
		peer(1);
		// A connected peer puts the screen in display mode, and the label then shows over the menu
		// button.
		assertEquals(View.VISIBLE, digi.findViewById(R.id.display_text).getVisibility());
		// The label, not the menu button, opens the menu in this state.
		tap(R.id.display_text);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		press(menu, R.id.menu_bluetooth_image);
		assertFalse(digi.bluetoothOnFlg);
		assertFalse(prefBluetooth());
		// Turning Bluetooth off clears the slot threads and ends display mode.
		assertNull(digi.db.sThread1);
		assertEquals(View.INVISIBLE, digi.findViewById(R.id.display_text).getVisibility());
	}

	@Test
	public void aDisabledAdapterIsAskedForAndTheServerStartsWhenItIsOn() throws Exception {
		pref("pref_bluetooth", true);
		Digitimer4 digi = open(null);
		// With pref_bluetooth on but the adapter off, the screen asks the system to enable the
		// adapter and leaves bluetoothOnFlg false.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(digi).getNextStartedActivityForResult().intent.getAction());
		assertFalse(digi.bluetoothOnFlg);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The broadcast the system sends when the adapter comes on. The screen reacts to it by
		// starting its server and showing message_server1.
		digi.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(digi.bluetoothOnFlg);
		assertEquals(digi.getString(R.string.message_server1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAnAdapterBluetoothIsTurnedOffWithoutCrashing() throws Exception {
		// With no adapter at all, the screen shows message_bluetooth_fail, clears pref_bluetooth
		// and stays open.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		pref("pref_bluetooth", true);
		Digitimer4 digi = open(null);
		assertEquals(digi.getString(R.string.message_bluetooth_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(prefBluetooth());
		assertFalse(digi.bluetoothOnFlg);
		assertFalse(digi.isFinishing());
		// Pressing the Bluetooth icon twice must not turn the setting back on while there is no
		// adapter.
		for (int i = 0; i < 2; i++) {
			menu(R.id.menu_bluetooth_image);
			assertFalse(prefBluetooth());
		}
	}

	@Test
	public void eachPeerGetsItsSlotUntilAllSevenAreTaken() throws Exception {
		Digitimer4 digi = openWithBluetooth(null);
		// Slots fill in order from 1 to 7. After the seventh, the screen shows message_server_full
		// and stays in display mode with the menu button hidden.
		for (int slot = 1; slot <= 7; slot++) peer(slot);
		assertTrue(digi.displayModeFlg);
		assertEquals(View.INVISIBLE, digi.findViewById(R.id.menu_button).getVisibility());
		assertEquals(digi.getString(R.string.message_server_full), ShadowToast.getTextOfLatestToast());
		menu(R.id.menu_disconnect_image);
		// With every slot taken, item 2 of the disconnect list is slot 3. Freeing it lets slot 3
		// listen again and take a new peer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertFalse(digi.db.connectFlg3);
		peer(3);
		assertTrue(digi.db.connectFlg3);
	}

	@Test
	public void peersMirrorTheBoardAfterInitStatus() throws Exception {
		Digitimer4 digi = openWithBluetooth(null);
		BluetoothSocket socket = peer(1);
		// This score change comes before init_status, so it is not streamed, but the board sent
		// afterwards includes it as lefsc 1.
		tap(R.id.left_up);
		send(socket, "init_status");
		assertEquals(",timer10:00,lefsc 1,rigsc 0,lhundgray,rhundgray,lefnaHOME,rignaGUEST,lefcoorange,rigcoorange,perio1st,setceinvicen,timcored",
				receive(socket, "timcored"));
		tap(R.id.right_up);
		// A later change streams that side's hundreds colour and score. replace drops the left
		// side's fields in case they are sent as well.
		assertEquals(",rhundgray,rigsc 1", receive(socket, "rigsc 1").replace(",lhundgray,lefsc 1", ""));
		// reset_mirror resends scores, hundreds colours, names and colours, but not the clock or
		// the period.
		send(socket, "reset_mirror");
		assertEquals(",lefsc 1,rigsc 1,lhundgray,rhundgray,lefnaHOME,rignaGUEST,lefcoorange,rigcoorange",
				receive(socket, "rigcoorange"));
		hangUp(socket);
	}

	@Test
	public void peersControlTheBoardAndAreRefusedTimeEditsWhileRunning() throws Exception {
		Digitimer4 digi = openWithBluetooth(null);
		BluetoothSocket socket = peer(1);
		send(socket, "init_status");
		receive(socket, "timcored");
		send(socket, "left_up");
		receive(socket, "lefsc 1");
		// While the clock is stopped, minite_up adds a minute, so 10:00 becomes 11:00 on the peer
		// and on the screen.
		send(socket, "minite_up");
		receive(socket, "11:00");
		assertEquals("11:00", text(R.id.timer));
		// click_timer starts the clock, and 10:59 arriving shows that it is counting down from
		// 11:00.
		send(socket, "click_timer");
		receive(socket, "10:59");
		// While the clock runs, time edits and next_period are answered with ,blockstarted, and
		// the period stays 1st.
		send(socket, "minite_up");
		assertTrue(receive(socket, ",blockstarted").endsWith(",blockstarted"));
		send(socket, "next_period");
		assertTrue(receive(socket, ",blockstarted").endsWith(",blockstarted"));
		assertEquals("1st", text(R.id.center_period));
		// The clock is stopped first. change_score then swaps the sides, so the left point shows
		// on the right.
		send(socket, "click_timer");
		send(socket, "change_score");
		receive(socket, "rigsc 1");
		assertEquals(" 1", text(R.id.right_score));
		send(socket, "next_period");
		receive(socket, "perio2nd");
		// reset_all brings back the 1st period, zero scores and the 10:00 length.
		send(socket, "reset_all");
		receive(socket, "perio1st");
		assertEquals(" 0", text(R.id.right_score));
		assertEquals("10:00", text(R.id.timer));
	}

	@Test
	public void peerNamesAndColoursAreSetAndEchoed() throws Exception {
		// Reader threads that fail would not fail the test by themselves, so their exceptions are
		// collected here.
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			Digitimer4 digi = openWithBluetooth(null);
			BluetoothSocket socket = peer(1);
			send(socket, "init_status");
			receive(socket, "timcored");
			// The message starts with a token that is not a field. lefna sets the left name and
			// rigco the right colour, and both fields are echoed back.
			send(socket, "x,lefnaLIONS123,rigcored");
			String echo = receive(socket, "rigcored");
			assertTrue(echo, echo.contains(",lefnaLIONS123") && echo.endsWith(",rigcored"));
			// Only the name's 8 characters are compared, in case the view pads the text after
			// them.
			assertEquals("LIONS123", text(R.id.center_left_team).substring(0, 8));
			assertEquals(digi.getResources().getColor(R.color.red), ((android.widget.TextView) digi.findViewById(R.id.right_score)).getCurrentTextColor());
			// Half a second of real time gives the reader threads the chance to fail if they are
			// going to.
			Thread.sleep(500);
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void menuShowsDisplayModeMakesTheDeviceVisibleAndDisconnectsTheChosenPeer() throws Exception {
		Digitimer4 digi = openWithBluetooth(null);
		// Display mode can be switched on from the menu without any peer.
		menu(R.id.menu_display_image);
		assertTrue(digi.displayModeFlg);
		menu(R.id.menu_device_image);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(digi).getNextStartedActivity().getAction());
		// Six peers take slots 1 to 6. Each pass disconnects the first listed peer, so the list
		// shrinks from 6 items to 2 and slots 1 to 5 are freed.
		for (int slot = 1; slot <= 6; slot++) peer(slot);
		for (int slot = 1; slot <= 5; slot++) {
			menu(R.id.menu_disconnect_image);
			org.robolectric.shadows.ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(7 - slot, list.getItems().length);
			list.clickOnItem(0);
			idle();
		}
		assertFalse(digi.db.connectFlg5);
		assertTrue(digi.db.connectFlg6);
		// menu(0) opens the menu without pressing an icon. Disconnect stays enabled while slot 6
		// still has a peer.
		assertTrue(menu(0).findViewById(R.id.menu_disconnect_image).isEnabled());
	}

	@Test
	public void settingsSaveTheBluetoothBox() throws Exception {
		open(null);
		Dialog setting = menu(R.id.menu_setting_image);
		// One click turns the box from off to on.
		setting.findViewById(R.id.set_bluetooth).performClick();
		press(setting, R.id.set_save);
		assertTrue(prefBluetooth());
	}
}
