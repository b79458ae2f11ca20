/*
 * Drives the app under Robolectric the way a user and a Bluetooth peer would. open and land build
 * StartActivity and then whichever screen its next started intent names, and keep that screen in
 * the shared screen field that every other helper reads. The tap, menu and dialog helpers act on
 * that screen's views and then idle the main looper so that posted work runs, while run moves the
 * looper's clock for timers. The Bluetooth helpers reach the screen's server slots by reflection,
 * connect a peer through the shadow server socket and swap text over the shadow socket's streams,
 * polling in real time because that work runs off the main thread. Call open, openWithBluetooth or
 * land before any helper that reads screen.
 */
package com.belvabex.digitimer4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Opens the app as its launcher does, with Robolectric as the host: StartActivity, then the screen it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public abstract class AppTest {
	/**
	 * Controller of the screen under test. Every land replaces it, so helpers always act on the
	 * screen landed last, and it is null until one is opened.
	 */
	protected ActivityController<? extends Activity> screen;
	/**
	 * The intent StartActivity asked for during the last open.
	 */
	protected Intent started;

	/**
	 * Gives every data source media info with a 1000 ms duration and no preparation delay, so the
	 * MediaPlayer instances that screens create can prepare and play under Robolectric.
	 */
	@Before
	public void host() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Booleans are stored as booleans and everything else as its String.valueOf text, so numeric
	 * settings such as minutes arrive as strings.
	 */
	protected static void pref(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else e.putString(key, String.valueOf(value));
		// commit writes synchronously, so a screen built right after this sees the value.
		e.commit();
	}

	/** Starts the app with pref_mode set to mode (left unset when null) and opens the screen it starts, with window focus. */
	protected <T extends Activity> T open(String mode) throws Exception {
		// An empty mode, like null, leaves pref_mode as it is.
		if (mode != null && !mode.isEmpty()) pref("pref_mode", mode);
		// setup takes StartActivity through create, start and resume. The screen it then asks for
		// is only recorded, not launched, so it is taken from the shadow and built here.
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		started = shadowOf(start).getNextStartedActivity();
		return land(started);
	}

	/** Builds the screen an intent starts, gives it window focus and makes it the screen under test. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T land(Intent intent) throws Exception {
		// The class comes from the intent's component name, and the intent is passed along so the
		// screen sees its extras.
		screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		// setup does not report window focus, so focus is sent here for screens that react to it.
		screen.windowFocusChanged(true);
		// Runs what the creation posted before the test inspects the screen.
		idle();
		return (T) screen.get();
	}

	/** Opens the app with Bluetooth on in the settings and an enabled adapter. */
	protected <T extends Activity> T openWithBluetooth(String mode) throws Exception {
		// The adapter is on before the screen is created, so the screen finds Bluetooth available
		// at start instead of asking for it to be enabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		pref("pref_bluetooth", true);
		return open(mode);
	}

	/** Saves the settings with another mode and lands on the screen that the app then starts. */
	protected <T extends Activity> T switchTo(int modeButton) throws Exception {
		Dialog setting = menu(R.id.menu_setting_image);
		setting.findViewById(modeButton).performClick();
		press(setting, R.id.set_save);
		// A save with a new mode finishes the current screen and starts the next one, which
		// becomes the screen under test.
		assertTrue(screen.get().isFinishing());
		return land(shadowOf(screen.get()).getNextStartedActivity());
	}

	protected static void idle() {
		// Runs every task that is already due, without moving the looper's clock.
		ShadowLooper.idleMainLooper();
	}

	/** Lets ms of the main looper's time pass, running what falls due (timers, ticks). */
	protected static void run(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Waits up to 5 s of real time, running the main looper, for work of other threads. */
	protected static void waitFor(BooleanSupplier done) throws Exception {
		// At most 500 rounds of 10 ms, about 5 s. Each round idles the looper so that results
		// other threads posted to the main thread are handled.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Checked again so that a timeout fails the test instead of ending the loop silently.
		assertTrue(done.getAsBoolean());
	}

	protected String text(int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	protected static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now. The point (1,1) lies inside the view, and meta
		// state 0 means no modifier keys.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	/** A tap: down then up. */
	protected void tap(int id) {
		press(screen.get().findViewById(id));
	}

	protected static void press(View view) {
		// Real touch events, not performClick, so views that act in an OnTouchListener respond as
		// they would on a device. Idling afterwards runs what the release posted.
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
		idle();
	}

	/** Long-presses view until repeated holds, cancels the gesture and checks that what shows then stays. */
	protected static void holdThenCancel(View view, BooleanSupplier repeated, Supplier<String> shown) throws Exception {
		touch(view, MotionEvent.ACTION_DOWN);
		// Going 200 ms past the long-press timeout on the looper clock starts the repeat. The
		// repeats then come in real time, so they are polled.
		run(ViewConfiguration.getLongPressTimeout() + 200);
		waitFor(repeated);
		// CANCEL instead of UP covers a gesture that is taken away rather than released.
		touch(view, MotionEvent.ACTION_CANCEL);
		// After 300 ms any repeat already in flight has landed. The value read then must still be
		// the same another 300 ms later, otherwise the repeat has not stopped.
		Thread.sleep(300);
		idle();
		String ended = shown.get();
		Thread.sleep(300);
		idle();
		assertEquals(ended, shown.get());
	}

	/** In the screen's settings, long-presses the interval's plus and cancels the touch: the repeats stop. */
	protected void cancelledIntervalRepeatStops() throws Exception {
		Dialog setting = menu(R.id.menu_setting_image);
		TextView minute = (TextView) setting.findViewById(R.id.set_interval_minite);
		TextView second = (TextView) setting.findViewById(R.id.set_interval_second);
		// The sum of the two fields measures progress, and the repeat counts as running once the
		// sum has grown by 4.
		IntSupplier sum = () -> Integer.parseInt(minute.getText().toString()) + Integer.parseInt(second.getText().toString());
		int before = sum.getAsInt();
		holdThenCancel(setting.findViewById(R.id.set_interval_plus), () -> sum.getAsInt() >= before + 4,
				() -> minute.getText() + ":" + second.getText());
	}

	/** A tap on a view of a dialog. */
	protected static void press(Dialog dialog, int id) {
		press(dialog.findViewById(id));
	}

	/**
	 * Opens the screen's menu (from the display-mode label while that shows) and taps the icon id in
	 * it (none for 0); returns the dialog then on top.
	 */
	protected Dialog menu(int id) {
		View label = screen.get().findViewById(R.id.display_text);
		// While the display-mode label is visible it covers the menu button, so the label is
		// tapped instead.
		tap(label.getVisibility() == View.VISIBLE ? R.id.display_text : R.id.menu_button);
		// The latest dialog is the menu that was just opened. After id is pressed, the latest
		// dialog is whatever that icon opened.
		if (id != 0) press(ShadowDialog.getLatestDialog(), id);
		return ShadowDialog.getLatestDialog();
	}

	protected static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a button of the latest alert dialog. */
	protected static void click(int which) {
		alert().getButton(which).performClick();
		idle();
	}

	/** A peer connects to the app's listening socket; the returned socket is the app's end. */
	protected static BluetoothSocket connect(BluetoothServerSocket server) {
		ShadowBluetoothServerSocket shadow = Shadow.extract(server);
		// deviceConnected hands the server's pending accept a socket to the given device and
		// returns that socket.
		return shadow.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
	}

	/** Waits for slot n of the screen's Bluetooth server to listen, connects a peer and reads its greeting. */
	protected BluetoothSocket peer(int n) throws Exception {
		// db is read by reflection, so any screen class with a db field works. Its sThread fields
		// stay null until that slot listens.
		Object db = screen.get().getClass().getDeclaredField("db").get(screen.get());
		java.lang.reflect.Field slot = db.getClass().getDeclaredField("sThread" + n);
		// A failed read counts as not ready yet.
		waitFor(() -> { try { return slot.get(db) != null; } catch (Exception e) { return false; } });
		Object server = slot.get(db);
		// The thread's mmServerSocket is the socket it accepts on.
		BluetoothSocket socket = connect((BluetoothServerSocket) server.getClass().getDeclaredField("mmServerSocket").get(server));
		// The expected greeting names the mode and the slot. For example, slot 2 on DigitimerS
		// expects "modeS ads connect2".
		String greeting = (screen.get() instanceof Digitimer4 ? "mode4" : screen.get() instanceof DigitimerS ? "modeS" : "modeT")
				+ " ads connect" + n;
		// endsWith requires the greeting to be the last text sent, although other output may come
		// before it.
		assertTrue(receive(socket, greeting).endsWith(greeting));
		return socket;
	}

	/** The peer closes its side of the stream; the app's reader must end without an uncaught exception. */
	protected static void hangUp(BluetoothSocket socket) throws Exception {
		java.util.List<Throwable> crashes = new java.util.ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A temporary default handler collects uncaught exceptions from the app's reader thread,
		// since those would not fail the test by themselves. The previous handler is restored in
		// finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder().close();
			Thread.sleep(300);
			idle();
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The peer sends text to the app. */
	protected static void send(BluetoothSocket socket, String text) throws Exception {
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		// The bytes go to the feeder that the app's input stream reads, and flush makes them
		// available at once.
		shadow.getInputStreamFeeder().write(text.getBytes("UTF-8"));
		shadow.getInputStreamFeeder().flush();
	}

	/** What the app writes to the peer, read while the main looper runs, until it holds expected or 5 s pass. */
	protected static String receive(BluetoothSocket socket, String expected) throws Exception {
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		// The sink holds whatever the app wrote to this peer.
		java.io.InputStream in = shadow.getOutputStreamSink();
		StringBuilder got = new StringBuilder();
		long end = System.currentTimeMillis() + 5000;
		while (!got.toString().contains(expected) && System.currentTimeMillis() < end) {
			// Idling first lets the main looper run whatever makes the app write.
			idle();
			while (in.available() > 0) got.append((char) in.read());
			Thread.sleep(10);
		}
		// Returns everything read, even when expected never came, so callers make their own
		// assertions.
		return got.toString();
	}
}
