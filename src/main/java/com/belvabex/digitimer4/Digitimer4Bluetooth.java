/*
 * Runs a Bluetooth RFCOMM server with seven numbered slots so that remote devices can drive the
 * Digitimer4 activity and receive its state. The constructor registers an adapter-state receiver
 * and starts the first listener. Each ServerThreadN accepts one client, sets socketFlgN, starts a
 * ConnectedThread in connectThread[N-1] and closes its listener. That thread posts a runnable that
 * claims the slot, greets peers and calls startServer to open the next free slot. It then feeds
 * received text to bHandler, which applies commands and echoes state through sendAction. Listener
 * threads and the main thread share the flag fields, and work is moved onto the main thread
 * through progressHandler.
 */
package com.belvabex.digitimer4;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class Digitimer4Bluetooth {
	private final Digitimer4 digi;
	/**
	 * Null only when the device has no adapter, in which case the constructor returns before any
	 * listener exists.
	 */
	BluetoothAdapter ba = null;
	protected static final String NAME = "Digitimer";
	/**
	 * Every listener registers under this one service name and UUID, so clients must connect with
	 * the same UUID.
	 */
	protected static final UUID MY_UUID = UUID.fromString("12345678-0001-0001-0001-117ee74174e7");
	/**
	 * Request code the activity gets back with the result of the system enable-Bluetooth dialog.
	 */
	protected final int REQUEST_ENABLE_BLUETOOTH = 1;
	/**
	 * connectFlgN is true while slot N-1 has a claimed ConnectedThread, and sendAction and
	 * sendConnetion write only to slots whose flag is set.
	 */
	protected boolean connectFlg1;
	protected boolean connectFlg2;
	protected boolean connectFlg3;
	protected boolean connectFlg4;
	protected boolean connectFlg5;
	protected boolean connectFlg6;
	protected boolean connectFlg7;
	/**
	 * socketFlgN is set by listener N just before it starts a ConnectedThread. That thread's
	 * posted runnable clears it to learn which slot it owns.
	 */
	protected boolean socketFlg1;
	protected boolean socketFlg2;
	protected boolean socketFlg3;
	protected boolean socketFlg4;
	protected boolean socketFlg5;
	protected boolean socketFlg6;
	protected boolean socketFlg7;
	/**
	 * Gates sendAction: cleared whenever a new connection is claimed and set again when a peer
	 * sends init_status.
	 */
	protected boolean connectingFlg;
	/**
	 * Set when a listening socket cannot be opened, and onDestroy then switches the adapter off.
	 */
	protected boolean errorFlg = false;
	protected ServerThread1 sThread1;
	protected ServerThread2 sThread2;
	protected ServerThread3 sThread3;
	protected ServerThread4 sThread4;
	protected ServerThread5 sThread5;
	protected ServerThread6 sThread6;
	protected ServerThread7 sThread7;
	/**
	 * Index i belongs to ServerThread(i+1), connectFlg(i+1) and socketFlg(i+1).
	 */
	protected ConnectedThread[] connectThread = new ConnectedThread[7];
	/**
	 * Built without a Looper argument, so it runs posted runnables on the thread that builds this
	 * object. Toasts and slot claiming are moved there from the socket threads.
	 */
	protected final Handler progressHandler = new Handler();

	public Digitimer4Bluetooth(Digitimer4 c){
		digi = c;
		connectingFlg = false;
		// Flags start cleared, so no slot counts as connected before any listener has accepted.
		resetConnectFlg();
		ba = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter, the preference and the activity flag are switched off so Bluetooth
		// is not offered again, and the partial setup is torn down.
		if(ba == null){
			superToast(R.string.message_bluetooth_fail);
			SharedPreferences.Editor se = Digitimer4.sharedPref.edit();
			se.putBoolean("pref_bluetooth", false);
			se.commit();
			digi.bluetoothFlg = false;
			onDestroy();
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered before bluetoothOn, so that if the user accepts the enable dialog, the
		// STATE_ON broadcast calls bluetoothOn again and starts the server.
		digi.registerReceiver(br, filter);

		bluetoothOn();
	}

	// Follows the adapter being switched on or off
	protected final BroadcastReceiver br= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
				if(state == BluetoothAdapter.STATE_ON){
					bluetoothOn();
				}else if(state == BluetoothAdapter.STATE_OFF){
					bluetoothOff();
				}
			}
		}
	};

	public void superFinish(){
		digi.finish();
	}

	/**
	 * If the adapter is off, this only asks the user to enable it, and listening starts later from
	 * the receiver. If it is on, the lowest free listener slot is started.
	 */
	public void bluetoothOn(){
		if(!ba.isEnabled()){
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			digi.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
		}else{
			startServer();
			digi.bluetoothOnFlg = true;
		}
	}

	/**
	 * Flags are cleared before the sockets are closed, so that sendAction and sendConnetion skip
	 * every slot while the entries of connectThread are being set to null.
	 */
	public void bluetoothOff(){
		digi.bluetoothOnFlg = false;
		digi.displayModeFlg = false;
		digi.resetLayout();
		resetConnectFlg();
		cancelConnect();
		cancelServer();
		superToast(R.string.message_bluetooth_finish);
	}

	public void superToast(int message){
		Toast.makeText(digi, message,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Switches the activity to display mode only on the first connection, so later connections do
	 * not rebuild the layout.
	 */
	public void startDisplay(){
		if(!digi.displayModeFlg){
			digi.displayModeFlg = true;
			digi.resetLayout();
		}
	}

	public void resetConnectFlg(){
		connectFlg1 = false;
		connectFlg2 = false;
		connectFlg3 = false;
		connectFlg4 = false;
		connectFlg5 = false;
		connectFlg6 = false;
		connectFlg7 = false;
		socketFlg1 = false;
		socketFlg2 = false;
		socketFlg3 = false;
		socketFlg4 = false;
		socketFlg5 = false;
		socketFlg6 = false;
		socketFlg7 = false;
	}

	/**
	 * Prefills the current adapter name. An empty entry is rejected with a toast and leaves the
	 * name unchanged.
	 */
	public void changeName(){
		final EditText edit=new EditText(digi);
		edit.setText(ba.getName().toString());
		edit.setInputType(InputType.TYPE_CLASS_TEXT);
		final AlertDialog alertDialog = new AlertDialog.Builder(digi)
		.setTitle(R.string.value_string_device_name)
		.setView(edit)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Digitimer4.buttonSound();
				if(edit.getText().toString().equals("")){
					superToast(R.string.value_string_device_name_ng);
				}else{
					ba.setName(edit.getText().toString());
					superToast(R.string.value_string_device_name_ok);
				}
			}
		}).create();
		// Needs the created dialog, which is why the dialog is built before this listener and
		// shown after it. On focus the cursor moves to the end and the soft keyboard is forced
		// visible.
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					edit.setSelection(edit.getText().length());
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Asks for 300 seconds of discoverability only when the adapter is not already connectable and
	 * discoverable.
	 */
	public void visibleDevice(){
		if(ba.getScanMode()!=BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
			Intent gobluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			gobluetooth.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			digi.startActivity(gobluetooth);
		}
	}

	/**
	 * Closing a listener makes its blocked accept throw, which ends that thread. Setting the
	 * fields to null lets startServer refill from slot 1.
	 */
	public void cancelServer(){
		if(sThread1 != null){
			sThread1.cancel();
			sThread1 = null;
		}
		if(sThread2 != null){
			sThread2.cancel();
			sThread2 = null;
		}
		if(sThread3 != null){
			sThread3.cancel();
			sThread3 = null;
		}
		if(sThread4 != null){
			sThread4.cancel();
			sThread4 = null;
		}
		if(sThread5 != null){
			sThread5.cancel();
			sThread5 = null;
		}
		if(sThread6 != null){
			sThread6.cancel();
			sThread6 = null;
		}
		if(sThread7 != null){
			sThread7.cancel();
			sThread7 = null;
		}
	}

	/**
	 * Closing each socket makes the blocked read in its ConnectedThread fail, which ends that
	 * thread's loop.
	 */
	public void cancelConnect(){
		if(connectThread[0] != null){
			connectThread[0].cancel();
			connectThread[0] = null;
		}
		if(connectThread[1] != null){
			connectThread[1].cancel();
			connectThread[1] = null;
		}
		if(connectThread[2] != null){
			connectThread[2].cancel();
			connectThread[2] = null;
		}
		if(connectThread[3] != null){
			connectThread[3].cancel();
			connectThread[3] = null;
		}
		if(connectThread[4] != null){
			connectThread[4].cancel();
			connectThread[4] = null;
		}
		if(connectThread[5] != null){
			connectThread[5].cancel();
			connectThread[5] = null;
		}
		if(connectThread[6] != null){
			connectThread[6].cancel();
			connectThread[6] = null;
		}
	}

	/**
	 * Listener for slot index 0; ServerThread2 to ServerThread7 repeat it for indexes 1 to 6. The
	 * socket is opened in the constructor on the calling thread, and a failure leaves it null, so
	 * run does nothing.
	 */
	protected class ServerThread1 extends Thread{
		protected final BluetoothServerSocket mmServerSocket;

		public ServerThread1(){
			BluetoothServerSocket tmp = null;
			try{
				tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			}catch(IOException e){
				errorFlg = true;
			}
			mmServerSocket = tmp;
		}

		public void run(){
			BluetoothSocket socket = null;
			if(mmServerSocket != null){
				// Toast shown through progressHandler because run executes on this background
				// thread.
				progressHandler.post(new Runnable(){
					public void run(){
						superToast(R.string.message_server1);
					}
				});
				while(true){
					try{
						// Blocks until a client connects or cancel closes the socket. Any
						// exception ends the loop without touching the slot flags.
						socket = mmServerSocket.accept();
					}catch(Exception e){
						break;
					}
					if(socket != null){
						// Must be set before the ConnectedThread starts, because that thread's
						// posted runnable reads it to pick its slot.
						socketFlg1 = true;
						// A previous connection still held in this slot is closed and replaced.
						if(connectThread[0] != null){
							connectThread[0].cancel();
							connectThread[0] = null;
						}
						connectThread[0] = new ConnectedThread(socket);
						connectThread[0].start();
						// The listener serves one client only. The next listening slot is opened
						// by the new ConnectedThread's runnable through startServer.
						try{mmServerSocket.close();}catch(Exception e){e.printStackTrace();}
						break;
					}
				}
			}
		}

		public void cancel(){
			try{if(mmServerSocket != null) mmServerSocket.close();}catch(IOException e){}
		}
	}

	/**
	 * Same as ServerThread1 for slot index 1, with socketFlg2 and its own toast.
	 */
	protected class ServerThread2 extends Thread{
		protected BluetoothServerSocket mmServerSocket;

		public ServerThread2(){
			BluetoothServerSocket tmp = null;
			try{
				tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			}catch(IOException e){
				errorFlg = true;
			}
			mmServerSocket = tmp;
		}

		public void run(){
			BluetoothSocket socket = null;
			if(mmServerSocket != null){
				progressHandler.post(new Runnable(){
					public void run(){
						superToast(R.string.message_server2);
					}
				});
				while(true){
					try{
						socket = mmServerSocket.accept();
					}catch(Exception e){
						break;
					}
					if(socket != null){
						socketFlg2 = true;
						if(connectThread[1] != null){
							connectThread[1].cancel();
							connectThread[1] = null;
						}
						connectThread[1] = new ConnectedThread(socket);
						connectThread[1].start();
						try{mmServerSocket.close();}catch(Exception e){e.printStackTrace();}
						break;
					}
				}
			}
		}

		public void cancel(){
			try{if(mmServerSocket != null) mmServerSocket.close();}catch(IOException e){}
		}
	}

	/**
	 * Same as ServerThread1 for slot index 2.
	 */
	protected class ServerThread3 extends Thread{
		protected BluetoothServerSocket mmServerSocket;

		public ServerThread3(){
			BluetoothServerSocket tmp = null;
			try{
				tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			}catch(IOException e){
				errorFlg = true;
			}
			mmServerSocket = tmp;
		}

		public void run(){
			BluetoothSocket socket = null;
			if(mmServerSocket != null){
				progressHandler.post(new Runnable(){
					public void run(){
						superToast(R.string.message_server3);
					}
				});
				while(true){
					try{
						socket = mmServerSocket.accept();
					}catch(Exception e){
						break;
					}
					if(socket != null){
						socketFlg3 = true;
						if(connectThread[2] != null){
							connectThread[2].cancel();
							connectThread[2] = null;
						}
						connectThread[2] = new ConnectedThread(socket);
						connectThread[2].start();
						try{mmServerSocket.close();}catch(Exception e){e.printStackTrace();}
						break;
					}
				}
			}
		}

		public void cancel(){
			try{if(mmServerSocket != null) mmServerSocket.close();}catch(IOException e){}
		}
	}

	/**
	 * Same as ServerThread1 for slot index 3.
	 */
	protected class ServerThread4 extends Thread{
		protected BluetoothServerSocket mmServerSocket;

		public ServerThread4(){
			BluetoothServerSocket tmp = null;
			try{
				tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			}catch(IOException e){
				errorFlg = true;
			}
			mmServerSocket = tmp;
		}

		public void run(){
			BluetoothSocket socket = null;
			if(mmServerSocket != null){
				progressHandler.post(new Runnable(){
					public void run(){
						superToast(R.string.message_server4);
					}
				});
				while(true){
					try{
						socket = mmServerSocket.accept();
					}catch(Exception e){
						break;
					}
					if(socket != null){
						socketFlg4 = true;
						if(connectThread[3] != null){
							connectThread[3].cancel();
							connectThread[3] = null;
						}
						connectThread[3] = new ConnectedThread(socket);
						connectThread[3].start();
						try{mmServerSocket.close();}catch(Exception e){e.printStackTrace();}
						break;
					}
				}
			}
		}

		public void cancel(){
			try{if(mmServerSocket != null) mmServerSocket.close();}catch(IOException e){}
		}
	}

	/**
	 * Same as ServerThread1 for slot index 4.
	 */
	protected class ServerThread5 extends Thread{
		protected BluetoothServerSocket mmServerSocket;

		public ServerThread5(){
			BluetoothServerSocket tmp = null;
			try{
				tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			}catch(IOException e){
				errorFlg = true;
			}
			mmServerSocket = tmp;
		}

		public void run(){
			BluetoothSocket socket = null;
			if(mmServerSocket != null){
				progressHandler.post(new Runnable(){
					public void run(){
						superToast(R.string.message_server5);
					}
				});
				while(true){
					try{
						socket = mmServerSocket.accept();
					}catch(Exception e){
						break;
					}
					if(socket != null){
						socketFlg5 = true;
						if(connectThread[4] != null){
							connectThread[4].cancel();
							connectThread[4] = null;
						}
						connectThread[4] = new ConnectedThread(socket);
						connectThread[4].start();
						try{mmServerSocket.close();}catch(Exception e){e.printStackTrace();}
						break;
					}
				}
			}
		}

		public void cancel(){
			try{if(mmServerSocket != null) mmServerSocket.close();}catch(IOException e){}
		}
	}

	/**
	 * Same as ServerThread1 for slot index 5.
	 */
	protected class ServerThread6 extends Thread{
		protected BluetoothServerSocket mmServerSocket;

		public ServerThread6(){
			BluetoothServerSocket tmp = null;
			try{
				tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			}catch(IOException e){
				errorFlg = true;
			}
			mmServerSocket = tmp;
		}

		public void run(){
			BluetoothSocket socket = null;
			if(mmServerSocket != null){
				progressHandler.post(new Runnable(){
					public void run(){
						superToast(R.string.message_server6);
					}
				});
				while(true){
					try{
						socket = mmServerSocket.accept();
					}catch(Exception e){
						break;
					}
					if(socket != null){
						socketFlg6 = true;
						if(connectThread[5] != null){
							connectThread[5].cancel();
							connectThread[5] = null;
						}
						connectThread[5] = new ConnectedThread(socket);
						connectThread[5].start();
						try{mmServerSocket.close();}catch(Exception e){e.printStackTrace();}
						break;
					}
				}
			}
		}

		public void cancel(){
			try{if(mmServerSocket != null) mmServerSocket.close();}catch(IOException e){}
		}
	}

	/**
	 * Same as ServerThread1 for slot index 6.
	 */
	protected class ServerThread7 extends Thread{
		protected BluetoothServerSocket mmServerSocket;

		public ServerThread7(){
			BluetoothServerSocket tmp = null;
			try{
				tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			}catch(IOException e){
				errorFlg = true;
			}
			mmServerSocket = tmp;
		}

		public void run(){
			BluetoothSocket socket = null;
			if(mmServerSocket != null){
				progressHandler.post(new Runnable(){
					public void run(){
						superToast(R.string.message_server7);
					}
				});
				while(true){
					try{
						socket = mmServerSocket.accept();
					}catch(Exception e){
						break;
					}
					if(socket != null){
						socketFlg7 = true;
						if(connectThread[6] != null){
							connectThread[6].cancel();
							connectThread[6] = null;
						}
						connectThread[6] = new ConnectedThread(socket);
						connectThread[6].start();
						try{mmServerSocket.close();}catch(Exception e){e.printStackTrace();}
						break;
					}
				}
			}
		}

		public void cancel(){
			try{if(mmServerSocket != null) mmServerSocket.close();}catch(IOException e){}
		}
	}

	/**
	 * Owns one accepted socket. If fetching a stream fails, that stream stays null.
	 */
	protected class ConnectedThread extends Thread{
		protected final BluetoothSocket mmSocket;
		protected final InputStream inputStream;
		protected final OutputStream outputStream;
		/**
		 * Set when the slot is claimed and read by write to know which slot to release on failure.
		 */
		protected String strConnect;

		public ConnectedThread(BluetoothSocket socket){
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try{
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			}catch(IOException e){}
			inputStream = tmpIn;
			outputStream = tmpOut;
		}

		public void run(){
			// On the main thread, the lowest-numbered set socketFlg is cleared and its slot is
			// claimed for this thread. The greeting goes through sendConnetion to every connected
			// peer. For example, with slots 1 and 2 already connected, a third client sets
			// socketFlg3, so connectFlg3 becomes true and all three peers get "mode4 ads
			// connect3".
			progressHandler.post(new Runnable(){
				public void run(){
					// Pauses sendAction until some peer sends init_status.
					connectingFlg = false;
					if(socketFlg1){
						socketFlg1 = false;
						superToast(R.string.message_connect1);
						connectFlg1 = true;
						sendConnetion("mode4 ads connect1");
						strConnect = "connect1";
					}else if(socketFlg2){
						socketFlg2 = false;
						superToast(R.string.message_connect2);
						connectFlg2 = true;
						sendConnetion("mode4 ads connect2");
						strConnect = "connect2";
					}else if(socketFlg3){
						socketFlg3 = false;
						superToast(R.string.message_connect3);
						connectFlg3 = true;
						sendConnetion("mode4 ads connect3");
						strConnect = "connect3";
					}else if(socketFlg4){
						socketFlg4 = false;
						superToast(R.string.message_connect4);
						connectFlg4 = true;
						sendConnetion("mode4 ads connect4");
						strConnect = "connect4";
					}else if(socketFlg5){
						socketFlg5 = false;
						superToast(R.string.message_connect5);
						connectFlg5 = true;
						sendConnetion("mode4 ads connect5");
						strConnect = "connect5";
					}else if(socketFlg6){
						socketFlg6 = false;
						superToast(R.string.message_connect6);
						connectFlg6 = true;
						sendConnetion("mode4 ads connect6");
						strConnect = "connect6";
					}else if(socketFlg7){
						socketFlg7 = false;
						superToast(R.string.message_connect7);
						connectFlg7 = true;
						sendConnetion("mode4 ads connect7");
						strConnect = "connect7";
					}
					startDisplay();
					// Opens the next free listener, so slots fill in order while clients keep
					// arriving.
					startServer();
				}
			});

			// Forward every received chunk to bHandler until the socket fails
			byte[] buffer = new byte[1024];
			while(true){
				try{
					int bytes = inputStream.read(buffer);
					// -1 means the peer closed its stream, which ends this loop like a read error.
					if(bytes < 0) break;
					// Each read is decoded on its own, so a command split across two reads reaches
					// bHandler as two separate messages.
					String strReceive = new String(buffer,0,bytes,"UTF-8");
					Message msg = Message.obtain();
					msg.obj = strReceive;
					bHandler.sendMessage(msg);
				}catch(IOException e){
					break;
				}
			}
		}

		/**
		 * On a failed write, the slot is released on the main thread: its connect flag is cleared,
		 * a toast is shown and destroyConnect closes the socket and the listener.
		 */
		public void write(byte[] bytes){
			try{
				outputStream.write(bytes);
			}catch(IOException e){
				progressHandler.post(new Runnable(){
					public void run(){
						if(strConnect == "connect1"){
							connectFlg1 = false;
							superToast(R.string.message_disconnect1);
							destroyConnect(0);
						}else if(strConnect == "connect2"){
							connectFlg2 = false;
							superToast(R.string.message_disconnect2);
							destroyConnect(1);
						}else if(strConnect == "connect3"){
							connectFlg3 = false;
							superToast(R.string.message_disconnect3);
							destroyConnect(2);
						}else if(strConnect == "connect4"){
							connectFlg4 = false;
							superToast(R.string.message_disconnect4);
							destroyConnect(3);
						}else if(strConnect == "connect5"){
							connectFlg5 = false;
							superToast(R.string.message_disconnect5);
							destroyConnect(4);
						}else if(strConnect == "connect6"){
							connectFlg6 = false;
							superToast(R.string.message_disconnect6);
							destroyConnect(5);
						}else if(strConnect == "connect7"){
							connectFlg7 = false;
							superToast(R.string.message_disconnect7);
							destroyConnect(6);
						}
					}
				});
			}
		}

		public void cancel(){
			try{mmSocket.close();}catch(IOException e){}
		}
	}

	/**
	 * Starts the lowest-numbered slot whose listener field is null. Slots that are connected keep
	 * a non-null field, so they are skipped. For example, with sThread1 and sThread2 set,
	 * ServerThread3 starts. With all seven set, only the full toast appears.
	 */
	public void startServer(){
		if(sThread1 == null){
			sThread1 = new ServerThread1();
			sThread1.start();
		}else if(sThread2 == null){
			sThread2 = new ServerThread2();
			sThread2.start();
		}else if(sThread3 == null){
			sThread3 = new ServerThread3();
			sThread3.start();
		}else if(sThread4 == null){
			sThread4 = new ServerThread4();
			sThread4.start();
		}else if(sThread5 == null){
			sThread5 = new ServerThread5();
			sThread5.start();
		}else if(sThread6 == null){
			sThread6 = new ServerThread6();
			sThread6.start();
		}else if(sThread7 == null){
			sThread7 = new ServerThread7();
			sThread7.start();
		}else{
			superToast(R.string.message_server_full);
		}
	}

	/**
	 * After freeing slot i, listening restarts only if no slot is left listening, that is when each
	 * other slot is free or connected (as when all seven were taken). Otherwise the open listener's
	 * next connection opens the next slot.
	 */
	public void destroyConnect(int i){
		if(connectThread[i] != null){
			connectThread[i].cancel();
			connectThread[i] = null;
		}
		switch(i){
		case 0:
			if(sThread1 != null){
				sThread1.cancel();
				sThread1 = null;
			}
			break;
		case 1:
			if(sThread2 != null){
				sThread2.cancel();
				sThread2 = null;
			}
			break;
		case 2:
			if(sThread3 != null){
				sThread3.cancel();
				sThread3 = null;
			}
			break;
		case 3:
			if(sThread4 != null){
				sThread4.cancel();
				sThread4 = null;
			}
			break;
		case 4:
			if(sThread5 != null){
				sThread5.cancel();
				sThread5 = null;
			}
			break;
		case 5:
			if(sThread6 != null){
				sThread6.cancel();
				sThread6 = null;
			}
			break;
		case 6:
			if(sThread7 != null){
				sThread7.cancel();
				sThread7 = null;
			}
			break;
		}
		// Example: slots 1 to 3 are connected and slot 4 is listening. If slot 2 fails, sThread2
		// becomes null, but sThread4 is set and connectFlg4 is false, so nothing restarts. When
		// slot 4 later connects, startServer picks slot 2 as the first null field.
		if((sThread1 == null || connectFlg1) && (sThread2 == null || connectFlg2) && (sThread3 == null || connectFlg3) && (sThread4 == null || connectFlg4)
				&& (sThread5 == null || connectFlg5) && (sThread6 == null || connectFlg6) && (sThread7 == null || connectFlg7)){
			startServer();
		}
	}

	// Applies the comma-separated commands received from a remote device
	final Handler bHandler = new Handler(){
		public void handleMessage(Message msg){
			String strReceiveId = (String)msg.obj;
			String[] arryReceiveId = strReceiveId.split(",");
			// Index 0, the text before the first comma, is skipped. For example, ",lefnaHome"
			// splits into "" and "lefnaHome". Only index 1 is read, and substring(5) drops the tag
			// and sets the left team name to "Home".
			for(int i=2; i<=arryReceiveId.length; i++){
				if(arryReceiveId[i-1].contains("lefco")){
					digi.strLColor = arryReceiveId[i-1].substring(5);
					digi.resetColor();
					// The applied value is echoed to all connected peers, but only while
					// connectingFlg is set.
					sendAction(",lefco"+digi.strLColor);
				}else if(arryReceiveId[i-1].contains("rigco")){
					digi.strRColor = arryReceiveId[i-1].substring(5);
					digi.resetColor();
					sendAction(",rigco"+digi.strRColor);
				}else if(arryReceiveId[i-1].contains("lefna")){
					digi.center_left_team.setText(arryReceiveId[i-1].substring(5));
					// Team names longer than 11 characters use the resizeWH2 layout; shorter ones
					// use resizeWH.
					if(digi.center_left_team.getText().length() > 11){
						digi.resizeWH2(digi.center_left_team);
					}else{
						digi.resizeWH(digi.center_left_team);
					}
					sendAction(",lefna"+digi.center_left_team.getText());
				}else if(arryReceiveId[i-1].contains("rigna")){
					digi.center_right_team.setText(arryReceiveId[i-1].substring(5));
					if(digi.center_right_team.getText().length() > 11){
						digi.resizeWH2(digi.center_right_team);
					}else{
						digi.resizeWH(digi.center_right_team);
					}
					sendAction(",rigna"+digi.center_right_team.getText());
				}
			}
			// Each keyword is matched against the whole message, so one message can trigger
			// several actions, and each action runs at most once however often its keyword
			// appears.
			if(strReceiveId.contains("click_timer")){digi.clickTimer();}
			if(strReceiveId.contains("left_up")){digi.lScorePlus();}
			if(strReceiveId.contains("left_down")){digi.lScoreMinus();}
			if(strReceiveId.contains("right_up")){digi.rScorePlus();}
			if(strReceiveId.contains("right_down")){digi.rScoreMinus();}
			if(strReceiveId.contains("minite_up")){digi.mPlus(1);}
			if(strReceiveId.contains("minite_down")){digi.mMinus(1);}
			if(strReceiveId.contains("second_up")){digi.sPlus(1);}
			if(strReceiveId.contains("second_down")){digi.sMinus(1);}
			if(strReceiveId.contains("reset_timer")){digi.resetTimer(1);}
			if(strReceiveId.contains("reset_score")){digi.resetScore();}
			if(strReceiveId.contains("reset_all")){digi.resetAll(1);}
			if(strReceiveId.contains("change_score")){digi.changeScore();}
			if(strReceiveId.contains("buzzer_button_action_down")){digi.buzzerActionDown();}
			if(strReceiveId.contains("buzzer_button_action_up")){digi.buzzerActionUp();}
			if(strReceiveId.contains("start_interval")){digi.startInterval(1);}
			if(strReceiveId.contains("next_period")){digi.nextPeriod(1);}
			if(strReceiveId.contains("reset_mirror")){resetMirror();}
			// Enables sendAction, pushes the full state and gives the activity window focus if it
			// lacks it.
			if(strReceiveId.contains("init_status")){connectingFlg = true;initStatus();if(!digi.onWindowFlg){digi.startWindowFocus();}}
		}
	};

	/**
	 * Sends the scores, hundred markers, team names and colours as comma-prefixed tagged fields. A
	 * hundred marker is sent as the side's colour when its flag is set and as gray otherwise.
	 */
	public void resetMirror(){
		sendAction(",lefsc"+digi.strLScore);
		sendAction(",rigsc"+digi.strRScore);
		if(digi.lHundredFlg){
			sendAction(",lhund"+digi.strLColor);
		}else{
			sendAction(",lhundgray");
		}
		if(digi.rHundredFlg){
			sendAction(",rhund"+digi.strRColor);
		}else{
			sendAction(",rhundgray");
		}
		sendAction(",lefna"+digi.center_left_team.getText());
		sendAction(",rigna"+digi.center_right_team.getText());
		sendAction(",lefco"+digi.strLColor);
		sendAction(",rigco"+digi.strRColor);
	}

	/**
	 * Sends everything resetMirror sends, plus the timer, the period, the centre visibility and
	 * the timer colour: white while an interval runs, red otherwise.
	 */
	public void initStatus(){
		sendAction(",timer"+digi.strTimer);
		sendAction(",lefsc"+digi.strLScore);
		sendAction(",rigsc"+digi.strRScore);
		if(digi.lHundredFlg){
			sendAction(",lhund"+digi.strLColor);
		}else{
			sendAction(",lhundgray");
		}
		if(digi.rHundredFlg){
			sendAction(",rhund"+digi.strRColor);
		}else{
			sendAction(",rhundgray");
		}
		sendAction(",lefna"+digi.center_left_team.getText());
		sendAction(",rigna"+digi.center_right_team.getText());
		sendAction(",lefco"+digi.strLColor);
		sendAction(",rigco"+digi.strRColor);
		sendAction(",perio"+digi.center_period.getText());
		if(digi.centerSetFlg){
			sendAction(",setcevisicen");
		}else{
			sendAction(",setceinvicen");
		}
		if(digi.intervalStartFlg){
			sendAction(",timcowhite");
		}else{
			sendAction(",timcored");
		}
	}

	/**
	 * Writes to every connected slot, but nothing while connectingFlg is false. getBytes uses the
	 * platform default charset.
	 */
	public void sendAction(String strSendId){
		if(connectingFlg){
			if(connectFlg1){
				connectThread[0].write(strSendId.getBytes());
			}
			if(connectFlg2){
				connectThread[1].write(strSendId.getBytes());
			}
			if(connectFlg3){
				connectThread[2].write(strSendId.getBytes());
			}
			if(connectFlg4){
				connectThread[3].write(strSendId.getBytes());
			}
			if(connectFlg5){
				connectThread[4].write(strSendId.getBytes());
			}
			if(connectFlg6){
				connectThread[5].write(strSendId.getBytes());
			}
			if(connectFlg7){
				connectThread[6].write(strSendId.getBytes());
			}
		}
	}

	/**
	 * Same fan-out as sendAction without the connectingFlg gate, so the connect greeting still
	 * reaches peers while sendAction is paused.
	 */
	public void sendConnetion(String strSendId){
		if(connectFlg1){
			connectThread[0].write(strSendId.getBytes());
		}
		if(connectFlg2){
			connectThread[1].write(strSendId.getBytes());
		}
		if(connectFlg3){
			connectThread[2].write(strSendId.getBytes());
		}
		if(connectFlg4){
			connectThread[3].write(strSendId.getBytes());
		}
		if(connectFlg5){
			connectThread[4].write(strSendId.getBytes());
		}
		if(connectFlg6){
			connectThread[5].write(strSendId.getBytes());
		}
		if(connectFlg7){
			connectThread[6].write(strSendId.getBytes());
		}
	}

	/**
	 * Switches the adapter off only after a listener failed to open and only if it is still on.
	 * Unlike onDestroy2, the layout is not reset.
	 */
	public void onDestroy(){
		if(errorFlg){
			if(ba.isEnabled()){
				ba.disable();
				errorFlg = false;
			}
		}
		// Also runs from the constructor before br is registered, when unregisterReceiver throws.
		try{
			digi.unregisterReceiver(br);
		}catch(IllegalArgumentException e){}
		digi.bluetoothOnFlg = false;
		digi.displayModeFlg = false;
		resetConnectFlg();
		cancelConnect();
		cancelServer();
	}

	/**
	 * Unregisters without a catch, so the receiver must still be registered; otherwise
	 * unregisterReceiver throws IllegalArgumentException.
	 */
	public void onDestroy2(){
		if(errorFlg){
			if(ba.isEnabled()){
				ba.disable();
				errorFlg = false;
			}
		}
		digi.unregisterReceiver(br);
		digi.bluetoothOnFlg = false;
		digi.displayModeFlg = false;
		digi.resetLayout();
		resetConnectFlg();
		cancelConnect();
		cancelServer();
	}
}
