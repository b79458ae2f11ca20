/*
 * Robolectric tests for the Bluetooth side of DigitimerT: the server listens once Bluetooth is on,
 * shadow peers connect in numbered slots, and the tests check the messages the screen sends and
 * the commands it takes. peer(n) connects slot n, send writes a command line and receive reads
 * until a marker appears. Outgoing status is a run of comma-led fields, each a five-letter tag
 * followed by its value (timer, perio, timco, secon). The adapter's on/off state, display mode,
 * discoverable requests and the disconnect list are checked against db's flags and threads.
 */
package com.belvabex.digitimer4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DigitimerTBluetoothTest extends AppTest {
	/**
	 * Kept as a field so the waitFor conditions can read whichever screen the test opened.
	 */
	DigitimerT digi;
	/** Opens the menu and touches one of its icons; returns the menu. */
	@Test
	public void bluetoothFromSettingAtStartAndFromMenu() throws Exception {
		// With the pref and the adapter both on, opening starts the first server socket and shows
		// message_server1.
		digi = openWithBluetooth("modeT");
		assertTrue(digi.bluetoothOnFlg);
		assertNotNull(digi.db.sThread1.mmServerSocket);
		assertTrue(ShadowToast.showedToast(digi.getString(R.string.message_server1)));
		// The menu's Bluetooth icon flips both bluetoothOnFlg and the stored pref, and the peer
		// after the second flip shows that listening has come back.
		menu(R.id.menu_bluetooth_image);
		assertFalse(digi.bluetoothOnFlg);
		assertFalse(DigitimerT.sharedPref.getBoolean("pref_bluetooth", true));
		menu(R.id.menu_bluetooth_image);
		assertTrue(digi.bluetoothOnFlg);
		assertTrue(DigitimerT.sharedPref.getBoolean("pref_bluetooth", false));
		peer(1);
	}

	@Test
	public void noAdapterTurnsTheSettingOffWithoutACrash() throws Exception {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		pref("pref_bluetooth", true);
		digi = open("modeT");
		// Without an adapter, opening shows the failure toast and sets the pref to false, and the
		// icon cannot set it back.
		assertEquals(digi.getString(R.string.message_bluetooth_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(DigitimerT.sharedPref.getBoolean("pref_bluetooth", true));
		assertFalse(digi.bluetoothOnFlg);
		for (int i = 0; i < 2; i++) {
			menu(R.id.menu_bluetooth_image);
			assertFalse(DigitimerT.sharedPref.getBoolean("pref_bluetooth", true));
		}
		assertEquals("10:00", text(R.id.timer));
	}

	@Test
	public void peersAreAcceptedIntoDisplayModeAndTheNextSlotListens() throws Exception {
		digi = openWithBluetooth("modeT");
		BluetoothSocket first = peer(1);
		assertTrue(digi.db.connectFlg1);
		// An accepted peer puts the screen into display mode: display_text is shown and the menu
		// and edit buttons are hidden.
		assertTrue(digi.displayModeFlg);
		assertEquals(View.VISIBLE, digi.findViewById(R.id.display_text).getVisibility());
		assertEquals(View.INVISIBLE, digi.findViewById(R.id.menu_button).getVisibility());
		assertEquals(View.INVISIBLE, digi.findViewById(R.id.edit_button).getVisibility());
		assertTrue(ShadowToast.showedToast(digi.getString(R.string.message_connect1)));
		peer(2);
		// The earlier peer is told about the new connection, and sThread3 listens for the next
		// slot.
		assertTrue(receive(first, "connect2").endsWith("modeT ads connect2"));
		assertTrue(digi.db.connectFlg2);
		assertNotNull(digi.db.sThread3);
		hangUp(first);
	}

	@Test
	public void initStatusMirrorsTheTimerAndStartsTheStream() throws Exception {
		digi = openWithBluetooth("modeT");
		BluetoothSocket sock = peer(1);
		tap(R.id.timer);
		tap(R.id.timer);
		send(sock, "init_status");
		String status = receive(sock, ",timco");
		// init_status answers with the shown time, the period and the colour, in that order.
		assertTrue(status, status.startsWith(",timer" + text(R.id.timer) + ",perio1st,timcored"));
		tap(R.id.timer);
		// The clock runs for 20 ms of looper time, enough to drop below 10:00, so the stream moves
		// from 10:00 and .000 to " 9:59" with hundredths in the .9 range.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		tap(R.id.timer);
		String stream = receive(sock, ",timer 9:59,secon.99");
		assertTrue(stream, stream.startsWith(",timer10:00,secon.000,timer 9:59,secon.9"));
		send(sock, "next_period");
		stream = receive(sock, ",secon.000");
		// Moving on a period resets the clock to 10:00 and sends period, colour, time and fraction
		// in that order.
		assertTrue(stream, stream.endsWith(",perio2nd,timcored,timer10:00,secon.000"));
		send(sock, "start_interval");
		stream = receive(sock, ",timer 2:00");
		// Starting the interval turns the colour white and loads its 2:00 length.
		assertTrue(stream, stream.startsWith(",timcowhite,timer 2:00"));
	}

	@Test
	public void remoteCommandsControlTheTimerAndAreRefusedWhileRunning() throws Exception {
		digi = openWithBluetooth("modeT");
		BluetoothSocket sock = peer(1);
		send(sock, "init_status");
		receive(sock, ",timco");
		String[][] steps = {{"minite_up", ",timer11:00"}, {"second_up", ",timer11:01"}, {"decimal_up", ",secon.001"},
				{"minite_down", ",timer10:01"}, {"second_down", ",timer10:00,secon.001"}, {"decimal_down", ",secon.000"},
				{"minite_up", ",timer11:00"}, {"reset_timer", ",timer10:00"}, {"next_period", ",perio2nd"},
				{"reset_all", ",perio1st"}, {"start_interval", ",timcowhite"}};
		for (String[] step : steps) {
			send(sock, step[0]);
			String got = receive(sock, step[1]);
			assertTrue(step[0] + " gave " + got, got.contains(step[1]));
		}
		assertTrue(digi.startTimerFlg);
		// Once start_interval has the clock running, every command in this comma-joined line is
		// refused, and each refusal is answered with ",blockstarted".
		send(sock, "minite_up,minite_down,second_up,second_down,decimal_up,decimal_down,reset_timer,reset_all,start_interval,next_period");
		String refused = receive(sock, ",blockstarted");
		// Splitting with limit -1 keeps trailing empties, so the number of pieces minus one is the
		// number of refusals: 10.
		assertEquals(refused, 10, refused.split(",blockstarted", -1).length - 1);
		assertEquals("1st", text(R.id.center_period));
		send(sock, "click_timer");
		// Remote commands are handled without the test's own idling, so the result is polled.
		waitFor(() -> !digi.startTimerFlg);
		send(sock, "click_timer");
		waitFor(() -> digi.startTimerFlg);
		send(sock, "buzzer_button_action_down");
		waitFor(() -> shadowOf(DigitimerT.soundPool).wasResourcePlayed(R.raw.buzzer10));
	}

	@Test
	public void anAdapterThatIsOffIsAskedForAndFollowed() throws Exception {
		pref("pref_bluetooth", true);
		digi = open("modeT");
		// With the adapter off, opening asks the system to enable it and leaves bluetoothOnFlg
		// false until the STATE_ON broadcast arrives.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(digi).getNextStartedActivity().getAction());
		assertFalse(digi.bluetoothOnFlg);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		digi.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		idle();
		assertTrue(digi.bluetoothOnFlg);
		peer(1);
		assertTrue(digi.displayModeFlg);
		// STATE_OFF drops display mode and slot 1, shows the menu button again and toasts
		// message_bluetooth_finish.
		digi.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		idle();
		assertFalse(digi.bluetoothOnFlg);
		assertFalse(digi.displayModeFlg);
		assertFalse(digi.db.connectFlg1);
		assertEquals(View.VISIBLE, digi.findViewById(R.id.menu_button).getVisibility());
		assertEquals(digi.getString(R.string.message_bluetooth_finish), ShadowToast.getTextOfLatestToast());
	}

	/** Chooses item from the disconnect list shown from the menu; returns the list shown. */
	private CharSequence[] disconnect(int item) {
		menu(R.id.menu_disconnect_image);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The labels are read before the click, so the caller gets the list as it was offered.
		CharSequence[] items = list.getItems();
		list.clickOnItem(item);
		idle();
		return items;
	}

	@Test
	public void displayModeDiscoverableDisconnectAndTheSettingsBox() throws Exception {
		digi = openWithBluetooth("modeT");
		// Display mode can also be toggled from the menu without any peer.
		menu(R.id.menu_display_image);
		assertTrue(digi.displayModeFlg);
		assertEquals(View.VISIBLE, digi.findViewById(R.id.display_text).getVisibility());
		menu(R.id.menu_display_image);
		assertFalse(digi.displayModeFlg);
		assertEquals(View.VISIBLE, digi.findViewById(R.id.menu_button).getVisibility());
		menu(R.id.menu_device_image);
		Intent visible = shadowOf(digi).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, visible.getAction());
		// The discoverable request asks for a duration of 300 seconds.
		assertEquals(300, visible.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		Dialog menu = menu(R.id.menu_device_image);
		// While the adapter is discoverable and nothing is connected, the device and disconnect
		// icons are disabled.
		assertFalse(menu.findViewById(R.id.menu_device_image).isEnabled());
		assertFalse(menu.findViewById(R.id.menu_disconnect_image).isEnabled());
		menu.dismiss();
		peer(1);
		assertEquals("[disconnect1]", java.util.Arrays.toString(disconnect(0)));
		assertFalse(digi.db.connectFlg1);
		assertEquals(null, digi.db.connectThread[0]);
		assertEquals(digi.getString(R.string.message_disconnect1), ShadowToast.getTextOfLatestToast());
		menu(R.id.menu_setting_image);
		Dialog set = ShadowDialog.getLatestDialog();
		// Each control gets a touch down and up: opening the Bluetooth section, toggling it and
		// saving turns the pref off.
		for (int id : new int[] {R.id.set_bluetooth_view, R.id.set_bluetooth, R.id.set_save}) {
			touch(set.findViewById(id), MotionEvent.ACTION_DOWN);
			touch(set.findViewById(id), MotionEvent.ACTION_UP);
			idle();
		}
		assertFalse(DigitimerT.sharedPref.getBoolean("pref_bluetooth", true));
	}

	@Test
	public void disconnectActsOnTheSlotItsLabelNames() throws Exception {
		digi = openWithBluetooth("modeT");
		peer(1);
		peer(2);
		disconnect(0);
		// After slot 1 is gone, index 0 of the list is labelled disconnect2 and clears slot 2,
		// which is connectThread[1].
		assertEquals("[disconnect2]", java.util.Arrays.toString(disconnect(0)));
		assertFalse(digi.db.connectFlg2);
		assertEquals(null, digi.db.connectThread[1]);
	}

	@Test
	public void disconnectIconCountsSlotsSixAndSeven() throws Exception {
		digi = openWithBluetooth("modeT");
		for (int n = 1; n <= 6; n++) peer(n);
		// Removing items 4 down to 0 disconnects slots 5 to 1 and leaves only slot 6.
		for (int item = 4; item >= 0; item--) disconnect(item);
		assertFalse(digi.db.connectFlg1 || digi.db.connectFlg5);
		assertTrue(digi.db.connectFlg6);
		// In display mode a tap on display_text opens the menu, and with slot 6 still connected
		// its disconnect icon is enabled.
		tap(R.id.display_text);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.menu_disconnect_image).isEnabled());
	}
}
