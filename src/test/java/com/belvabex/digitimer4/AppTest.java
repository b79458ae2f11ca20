package com.belvabex.digitimer4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Opens the app as its launcher does, with Robolectric as the host: StartActivity, then the screen it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public abstract class AppTest {
	protected ActivityController<? extends Activity> screen;
	protected Intent started;

	@Before
	public void host() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	protected static void pref(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else e.putString(key, String.valueOf(value));
		e.commit();
	}

	/** Starts the app with pref_mode set to mode (left unset when null) and opens the screen it starts, with window focus. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(String mode) throws Exception {
		if (mode != null && !mode.isEmpty()) pref("pref_mode", mode);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		started = shadowOf(start).getNextStartedActivity();
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
		screen = Robolectric.buildActivity(type, started).setup();
		screen.windowFocusChanged(true);
		idle();
		return (T) screen.get();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected String text(int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	protected static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	/** A tap: down then up. */
	protected void tap(int id) {
		View view = screen.get().findViewById(id);
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
		idle();
	}

	/** A peer connects to the app's listening socket; the returned socket is the app's end. */
	protected static BluetoothSocket connect(BluetoothServerSocket server) {
		ShadowBluetoothServerSocket shadow = Shadow.extract(server);
		return shadow.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
	}

	/** The peer sends text to the app. */
	protected static void send(BluetoothSocket socket, String text) throws Exception {
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		shadow.getInputStreamFeeder().write(text.getBytes("UTF-8"));
		shadow.getInputStreamFeeder().flush();
	}

	/** What the app writes to the peer, read while the main looper runs, until it holds expected or 5 s pass. */
	protected static String receive(BluetoothSocket socket, String expected) throws Exception {
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		java.io.InputStream in = shadow.getOutputStreamSink();
		StringBuilder got = new StringBuilder();
		long end = System.currentTimeMillis() + 5000;
		while (!got.toString().contains(expected) && System.currentTimeMillis() < end) {
			idle();
			while (in.available() > 0) got.append((char) in.read());
			Thread.sleep(10);
		}
		return got.toString();
	}
}
