/*
 * Runs up to seven Bluetooth RFCOMM listening slots for a DigitimerT activity and relays text
 * commands between connected devices and the timer. startServer opens the lowest free slot. Its
 * ServerThread accepts one client, stores a ConnectedThread in connectThread[slot-1] and closes
 * its listener. The ConnectedThread then posts to progressHandler to mark the slot connected,
 * announce it and call startServer for the next slot. Received bytes reach DigitimerT through
 * bHandler; outgoing text goes to every connected slot through sendAction or sendConnetion, and
 * adapter state broadcasts drive bluetoothOn and bluetoothOff.
 */
package com.belvabex.digitimer4;

import android.annotation.SuppressLint;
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
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DigitimerTBluetooth {
	
	/**
	 * Owning activity; every UI change, preference and timer action goes through it.
	 */
	private final DigitimerT digi;
	
	/**
	 * Set when any slot fails to open its listening socket; onDestroy and onDestroy2 then switch
	 * the adapter off if it is on, clearing the flag only in that case.
	 */
	protected boolean errorFlg=false;
	BluetoothAdapter ba=null;
	
	/**
	 * Request code passed with the enable-Bluetooth request in bluetoothOn.
	 */
	protected final int REQUEST_ENABLE_BLUETOOTH=1;   
	
	protected static final String NAME="Digitimer";  
	/**
	 * All seven slots register this same service name and UUID, so a client connecting with it
	 * reaches whichever slot is listening at the time.
	 */
	protected static final UUID MY_UUID =UUID.fromString("12345678-0001-0001-0001-117ee74174e7");  
	
	/**
	 * Slot N is held in sThreadN; a non-null value means the slot is listening or has accepted its
	 * client, and startServer fills the lowest null one.
	 */
	protected ServerThread1 sThread1;
	protected ServerThread2 sThread2;		
	protected ServerThread3 sThread3;
	protected ServerThread4 sThread4;		
	protected ServerThread5 sThread5;
	protected ServerThread6 sThread6;		
	protected ServerThread7 sThread7;
	
	/**
	 * Index N-1 holds the connection accepted by slot N.
	 */
	protected ConnectedThread connectThread[]=new ConnectedThread[7];
	
	/**
	 * connectFlgN is set on the handler thread once slot N's connection is announced; sendAction
	 * and sendConnetion write only to slots with it set.
	 */
	protected boolean connectFlg1;
	protected boolean connectFlg2;
	protected boolean connectFlg3;	
	protected boolean connectFlg4;
	protected boolean connectFlg5;
	protected boolean connectFlg6;	
	protected boolean connectFlg7;
	
	/**
	 * Gates sendAction: set when a client sends init_status and cleared whenever a new connection
	 * is announced, so status goes out only after a client asks for it.
	 */
	protected boolean connectingFlg;
	
	/**
	 * socketFlgN is set by slot N's server thread right after accept and cleared by the runnable
	 * posted in ConnectedThread.run, which uses it to learn which slot it belongs to.
	 */
	protected boolean socketFlg1;
	protected boolean socketFlg2;
	protected boolean socketFlg3;	
	protected boolean socketFlg4;
	protected boolean socketFlg5;
	protected boolean socketFlg6;	
	protected boolean socketFlg7;

	/**
	 * Built with no looper argument, so it posts to the looper of the thread that constructs this
	 * object; toasts and flag updates from socket threads go through it.
	 */
	protected final Handler progressHandler=new Handler();
		
	/**
	 * Reacts only to adapter state changes: STATE_ON reruns bluetoothOn, which now finds the
	 * adapter enabled and starts listening; STATE_OFF tears everything down. Intermediate states
	 * such as turning on or turning off are ignored.
	 */
	protected final BroadcastReceiver br = new BroadcastReceiver() {	
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action=intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
            if (state==BluetoothAdapter.STATE_ON) {
            	bluetoothOn();
            }else if(state==BluetoothAdapter.STATE_OFF){
            	bluetoothOff();
            }
        }
    }
	};
	
	/**
	 * Registers the state receiver before calling bluetoothOn, so if the adapter is off and the
	 * user enables it, the STATE_ON broadcast starts the first listener.
	 */
	public DigitimerTBluetooth(DigitimerT context) {
		digi=context;
		connectingFlg=false;
		resetConnectFlg();
		
		ba=BluetoothAdapter.getDefaultAdapter();
		// No adapter means no Bluetooth on the device. The preference is turned off and committed
		// at once, cleanup runs and the constructor stops before the adapter is used.
		if(ba==null){
			superToast(R.string.message_bluetooth_fail);
			SharedPreferences.Editor editor=DigitimerT.sharedPref.edit();
			editor.putBoolean("pref_bluetooth", false);
			editor.commit();
			digi.bluetoothFlg = false;
			// errorFlg is still false here, so onDestroy skips the adapter calls, and its catch
			// absorbs the unregisterReceiver failure for the receiver that was never registered.
			onDestroy();		
			return;
		}
		
		IntentFilter filter = new IntentFilter();                
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);  
    digi.registerReceiver(br, filter); 		
		bluetoothOn();
	}
	
	public void superFinish(){
		digi.finish();
	}
	
	/**
	 * When the adapter is off this only asks the user to enable it and starts nothing; listening
	 * begins when the receiver sees STATE_ON and calls this again.
	 */
	public void bluetoothOn(){
		if (!ba.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			digi.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
        } else {
        	startServer();	  
        	digi.bluetoothOnFlg=true;
        }
	}
	
	/**
	 * Clears the mode flags and layout first, then all connection and socket flags, then closes
	 * connections and listeners. Every slot variable ends null, so the next bluetoothOn starts
	 * again from slot 1.
	 */
	public void bluetoothOff(){
		digi.bluetoothOnFlg=false;		
		digi.displayModeFlg=false;
		digi.resetLayout();		
		resetConnectFlg();
        cancelConnect();	
        cancelServer();        
		superToast(R.string.message_bluetooth_finish);
	}
	
	public void superToast(int messageId){
		Toast.makeText(digi,messageId,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Switches to display mode only once; later connections find the flag set and skip the
	 * relayout.
	 */
	public void startDisplay(){
		if(!digi.displayModeFlg){
        	digi.displayModeFlg=true;
        	digi.resetLayout();     
        }
	}
	
	/**
	 * Clears both flag sets for all seven slots but leaves the thread fields, which cancelConnect
	 * and cancelServer handle.
	 */
	public void resetConnectFlg(){
		connectFlg1=false;
		connectFlg2=false;
		connectFlg3=false;		
		connectFlg4=false;
		connectFlg5=false;
		connectFlg6=false;		
		connectFlg7=false;
		
		socketFlg1=false;
		socketFlg2=false;
		socketFlg3=false;		
		socketFlg4=false;
		socketFlg5=false;
		socketFlg6=false;		
		socketFlg7=false;		
	}
	
	/**
	 * Shows a dialog prefilled with the adapter's current name; OK with empty text is rejected
	 * with a toast, and any other text is applied with setName.
	 */
	public void changeName(){
		final EditText editText=new EditText(digi);
		 editText.setText(ba.getName().toString());
		 editText.setInputType(InputType.TYPE_CLASS_TEXT);
		final AlertDialog alertDialog=new AlertDialog.Builder(digi)
		 .setTitle(R.string.value_string_device_name)
		 .setView(editText)
		 .setPositiveButton("OK",new DialogInterface.OnClickListener(){
	     public void onClick(DialogInterface dialog, int which) {
	    	 DigitimerT.buttonSound();
	    	 if(editText.getText().toString().equals("")){
						superToast(R.string.value_string_device_name_ng);
					}else{
						ba.setName(editText.getText().toString());
						superToast(R.string.value_string_device_name_ok);
					}
				}
			}).create();

		// On focus the cursor moves to the end of the text and the soft keyboard is forced visible
		// for the dialog.
		editText.setOnFocusChangeListener(new OnFocusChangeListener(){
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				editText.setSelection(editText.getText().length());
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
		});
		alertDialog.show();
	}
	
	/**
	 * Asks the system for 300 seconds of discoverability unless the adapter is already connectable
	 * and discoverable, so repeated calls do not prompt again while it is.
	 */
	public void visibleDevice(){
		if(ba.getScanMode()!=BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
	  	Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
    	discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
	  	digi.startActivity(discoverableIntent);
		}
	}
	
	/**
	 * Listener for slot 1. The constructor opens the listening socket; on failure it leaves
	 * mmServerSocket null and sets errorFlg, and run then does nothing. run accepts one client,
	 * hands it to connectThread[0] and closes the listener, so sThread1 stays non-null while slot
	 * 1 is in use.
	 */
	protected class ServerThread1 extends Thread {
		protected final BluetoothServerSocket mmServerSocket;
	    public ServerThread1() {
	        BluetoothServerSocket tmp = null;
	        try {
	            tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
	        } catch (IOException e) {
	        	errorFlg=true;
	        }
	        mmServerSocket = tmp;
	    }
	    @Override
	    public void run() {
	        BluetoothSocket socket = null;	
	        if (mmServerSocket!=null) {
	        	// Posted to progressHandler because this accept thread has no looper to make a
	        	// toast on.
	        	progressHandler.post(new Runnable(){
	        		public void run(){
	        			superToast(R.string.message_server1);
	        		}
	        	});      	
	            while (true) {
	                try {
	                    // Blocks until a client connects; closing the listener through cancel
	                    // makes it throw, which ends the thread.
	                    socket = mmServerSocket.accept(); 
	                } catch (Exception e) {
	                    break;
	                }     
	                if (socket!=null){ 
	                	// Set before the ConnectedThread starts, so its posted runnable finds this
	                	// slot's flag.
	                	socketFlg1=true;
	                	// Any previous connection held in this slot is closed before it is
	                	// replaced.
	                	if (connectThread[0]!=null){
	                		connectThread[0].cancel();
	                		connectThread[0]=null;
	                	}
	                	connectThread[0]=new ConnectedThread(socket);
	                	connectThread[0].start();
	                	try{
	                		// Closing the listener stops further accepts on this slot; the next
	                		// client is taken by the slot that startServer opens from
	                		// ConnectedThread.
	                		mmServerSocket.close();
	                	}catch(Exception e){
	                		e.printStackTrace();
	                	}
	                	break;
	                }
	            }
	        }
	    }
	    /**
	     * Closing the listening socket makes a blocked accept throw, ending run.
	     */
	    public void cancel() {
	        try {
	            if(mmServerSocket!=null) mmServerSocket.close();
	        } catch (IOException e) { }
	    }
	}
		
	/**
	 * Same as ServerThread1 for slot 2, using socketFlg2, connectThread[1] and its own toast.
	 */
	protected class ServerThread2 extends Thread {
	  protected BluetoothServerSocket mmServerSocket;	
	  public ServerThread2() {
	      BluetoothServerSocket tmp = null;
	      try {
	          tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
	      } catch (IOException e) {
	      	errorFlg=true;
	      }
	      mmServerSocket = tmp;
	  } 
	  
	  @Override
	  public void run() {
	      BluetoothSocket socket = null;	
	      if (mmServerSocket!=null) {
	      	progressHandler.post(new Runnable(){
	      		public void run(){
	      			superToast(R.string.message_server2);
	      		}
	      	});        	
	          while (true) {
	              try {
	                  socket = mmServerSocket.accept(); 
	              } catch (Exception e) {
	                  break;
	              }     
	              if (socket!=null){
	              	socketFlg2=true;
	              	if (connectThread[1]!=null){
	              		connectThread[1].cancel();
	              		connectThread[1]=null;
	              	}
	              	connectThread[1]=new ConnectedThread(socket);
	              	connectThread[1].start();
	              	try{
	              		mmServerSocket.close();
	              	}catch(Exception e){
	              		e.printStackTrace();
	              	}
	              	break;
	              }
	          }
	      }
	    }		
		  public void cancel() {
		      try {
		          if(mmServerSocket!=null) mmServerSocket.close();
		      } catch (IOException e) { }
		  }
	}
	
	/**
	 * Same as ServerThread1 for slot 3, using socketFlg3, connectThread[2] and its own toast.
	 */
	protected class ServerThread3 extends Thread {
	  protected BluetoothServerSocket mmServerSocket;	
	  public ServerThread3() {
	      BluetoothServerSocket tmp = null;
	      try {
	          tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
	      } catch (IOException e) {
	      	errorFlg=true;
	      }
	      mmServerSocket = tmp;
	  } 
	  
	  @Override
	  public void run() {
	      BluetoothSocket socket = null;	
	      if (mmServerSocket!=null) {
	      	progressHandler.post(new Runnable(){
	      		public void run(){
	      			superToast(R.string.message_server3);
	      		}
	      	});        	
	          while (true) {
	              try {
	                  socket = mmServerSocket.accept(); 
	              } catch (Exception e) {
	                  break;
	              }     
	              if (socket!=null){
	              	socketFlg3=true;
	              	if (connectThread[2]!=null){
	              		connectThread[2].cancel();
	              		connectThread[2]=null;
	              	}
	              	connectThread[2]=new ConnectedThread(socket);
	              	connectThread[2].start();
	              	try{
	              		mmServerSocket.close();
	              	}catch(Exception e){
	              		e.printStackTrace();
	              	}
	              	break;
	              }
	          }
	      }
	    }		
		  public void cancel() {
		      try {
		          if(mmServerSocket!=null) mmServerSocket.close();
		      } catch (IOException e) { }
		  }
	}
	
	/**
	 * Same as ServerThread1 for slot 4, using socketFlg4, connectThread[3] and its own toast.
	 */
	protected class ServerThread4 extends Thread {
		  protected BluetoothServerSocket mmServerSocket;	
		  public ServerThread4() {
		      BluetoothServerSocket tmp = null;
		      try {
		          tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
		      } catch (IOException e) {
		      	errorFlg=true;
		      }
		      mmServerSocket = tmp;
		  } 
		  
		  @Override
		  public void run() {
		      BluetoothSocket socket = null;	
		      if (mmServerSocket!=null) {
		      	progressHandler.post(new Runnable(){
		      		public void run(){
		      			superToast(R.string.message_server4);
		      		}
		      	});        	
		          while (true) {
		              try {
		                  socket = mmServerSocket.accept(); 
		              } catch (Exception e) {
		                  break;
		              }     
		              if (socket!=null){
		              	socketFlg4=true;
		              	if (connectThread[3]!=null){
		              		connectThread[3].cancel();
		              		connectThread[3]=null;
		              	}
		              	connectThread[3]=new ConnectedThread(socket);
		              	connectThread[3].start();
		              	try{
		              		mmServerSocket.close();
		              	}catch(Exception e){
		              		e.printStackTrace();
		              	}
		              	break;
		              }
		          }
		      }
		    }		
			  public void cancel() {
			      try {
			          if(mmServerSocket!=null) mmServerSocket.close();
			      } catch (IOException e) { }
			  }
		}
	
	/**
	 * Same as ServerThread1 for slot 5, using socketFlg5, connectThread[4] and its own toast.
	 */
	protected class ServerThread5 extends Thread {
		  protected BluetoothServerSocket mmServerSocket;	
		  public ServerThread5() {
		      BluetoothServerSocket tmp = null;
		      try {
		          tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
		      } catch (IOException e) {
		      	errorFlg=true;
		      }
		      mmServerSocket = tmp;
		  } 
		  
		  @Override
		  public void run() {
		      BluetoothSocket socket = null;	
		      if (mmServerSocket!=null) {
		      	progressHandler.post(new Runnable(){
		      		public void run(){
		      			superToast(R.string.message_server5);
		      		}
		      	});        	
		          while (true) {
		              try {
		                  socket = mmServerSocket.accept(); 
		              } catch (Exception e) {
		                  break;
		              }     
		              if (socket!=null){
		              	socketFlg5=true;
		              	if (connectThread[4]!=null){
		              		connectThread[4].cancel();
		              		connectThread[4]=null;
		              	}
		              	connectThread[4]=new ConnectedThread(socket);
		              	connectThread[4].start();
		              	try{
		              		mmServerSocket.close();
		              	}catch(Exception e){
		              		e.printStackTrace();
		              	}
		              	break;
		              }
		          }
		      }
		    }		
			  public void cancel() {
			      try {
			          if(mmServerSocket!=null) mmServerSocket.close();
			      } catch (IOException e) { }
			  }
		}
	
	/**
	 * Same as ServerThread1 for slot 6, using socketFlg6, connectThread[5] and its own toast.
	 */
	protected class ServerThread6 extends Thread {
		  protected BluetoothServerSocket mmServerSocket;	
		  public ServerThread6() {
		      BluetoothServerSocket tmp = null;
		      try {
		          tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
		      } catch (IOException e) {
		      	errorFlg=true;
		      }
		      mmServerSocket = tmp;
		  } 
		  
		  @Override
		  public void run() {
		      BluetoothSocket socket = null;	
		      if (mmServerSocket!=null) {
		      	progressHandler.post(new Runnable(){
		      		public void run(){
		      			superToast(R.string.message_server6);
		      		}
		      	});        	
		          while (true) {
		              try {
		                  socket = mmServerSocket.accept(); 
		              } catch (Exception e) {
		                  break;
		              }     
		              if (socket!=null){
		              	socketFlg6=true;
		              	if (connectThread[5]!=null){
		              		connectThread[5].cancel();
		              		connectThread[5]=null;
		              	}
		              	connectThread[5]=new ConnectedThread(socket);
		              	connectThread[5].start();
		              	try{
		              		mmServerSocket.close();
		              	}catch(Exception e){
		              		e.printStackTrace();
		              	}
		              	break;
		              }
		          }
		      }
		    }		
			  public void cancel() {
			      try {
			          if(mmServerSocket!=null) mmServerSocket.close();
			      } catch (IOException e) { }
			  }
		}
	
	/**
	 * Same as ServerThread1 for slot 7, using socketFlg7, connectThread[6] and its own toast.
	 */
	protected class ServerThread7 extends Thread {
		  protected BluetoothServerSocket mmServerSocket;	
		  public ServerThread7() {
		      BluetoothServerSocket tmp = null;
		      try {
		          tmp = ba.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
		      } catch (IOException e) {
		      	errorFlg=true;
		      }
		      mmServerSocket = tmp;
		  } 
		  
		  @Override
		  public void run() {
		      BluetoothSocket socket = null;	
		      if (mmServerSocket!=null) {
		      	progressHandler.post(new Runnable(){
		      		public void run(){
		      			superToast(R.string.message_server7);
		      		}
		      	});        	
		          while (true) {
		              try {
		                  socket = mmServerSocket.accept(); 
		              } catch (Exception e) {
		                  break;
		              }     
		              if (socket!=null){
		              	socketFlg7=true;
		              	if (connectThread[6]!=null){
		              		connectThread[6].cancel();
		              		connectThread[6]=null;
		              	}
		              	connectThread[6]=new ConnectedThread(socket);
		              	connectThread[6].start();
		              	try{
		              		mmServerSocket.close();
		              	}catch(Exception e){
		              		e.printStackTrace();
		              	}
		              	break;
		              }
		          }
		      }
		    }		
			  public void cancel() {
			      try {
			          if(mmServerSocket!=null) mmServerSocket.close();
			      } catch (IOException e) { }
			  }
		}
	
	/**
	 * Owns one accepted socket. run announces the connection on the handler thread, then reads
	 * until the stream ends or fails. write sends bytes and, on failure, tears down its slot.
	 */
	protected class ConnectedThread extends Thread {
		protected final BluetoothSocket mmSocket;
		protected final InputStream inputStream;
		protected final OutputStream outputStream;
		protected String strConnect;
	
	/**
	 * The streams are taken once here and reused by run and write.
	 */
	public ConnectedThread(BluetoothSocket socket) {
		mmSocket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		try{
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		}catch(IOException e){	
		}
		inputStream = tmpIn;
		outputStream = tmpOut;
	}
	
	@Override
    public void run(){
		// The slot is taken to be the lowest-numbered socketFlg still set, and clearing it lets
		// the next connection's runnable find its own. Example: slots 1 and 2 accept before either
		// runnable runs; the first runnable takes slot 1, and the second finds socketFlg1 clear
		// and takes slot 2.
		progressHandler.post(new Runnable(){
      public void run(){
      	// A new connection disables sendAction until some client sends init_status again.
      	connectingFlg=false;	
      	if(socketFlg1==true){
       		socketFlg1=false;	       		
       		superToast(R.string.message_connect1);
        	connectFlg1=true;
        	// sendConnetion writes to every slot with connectFlg set, so the announcement reaches
        	// earlier clients too: when slot 2 connects while slot 1 is still up, both receive
        	// "modeT ads connect2".
        	sendConnetion("modeT ads connect1");
        	// strConnect records the slot for write's failure handling; it stays null until this
        	// runnable runs.
        	strConnect="connect1";
      	}else if(socketFlg2==true){
       		socketFlg2=false;	       		
       		superToast(R.string.message_connect2);
     			connectFlg2=true;
      		sendConnetion("modeT ads connect2");
        	strConnect="connect2";
      	}else if(socketFlg3==true){
       		socketFlg3=false;	       		
       		superToast(R.string.message_connect3);
  				connectFlg3=true;
     			sendConnetion("modeT ads connect3");
     			strConnect="connect3";
      	}else if(socketFlg4==true){
       		socketFlg4=false;	       		
       		superToast(R.string.message_connect4);
     			connectFlg4=true;
     			sendConnetion("modeT ads connect4");
     			strConnect="connect4";
      	}else if(socketFlg5==true){
       		socketFlg5=false;	       		
       		superToast(R.string.message_connect5);
     			connectFlg5=true;
     			sendConnetion("modeT ads connect5");
     			strConnect="connect5";
      	}else if(socketFlg6==true){
       		socketFlg6=false;	       		
       		superToast(R.string.message_connect6);
     			connectFlg6=true;
     			sendConnetion("modeT ads connect6");
     			strConnect="connect6";
      	}else if(socketFlg7==true){
       		socketFlg7=false;	       		
       		superToast(R.string.message_connect7);
     			connectFlg7=true;
     			sendConnetion("modeT ads connect7");
     			strConnect="connect7";
      	}
      	startDisplay();
      	// Opens the next free slot so another client can connect; with all seven in use it only
      	// shows the full toast.
      	startServer();         		
    	}
    });
    
    // Each read becomes its own string, so one read may carry several commands or part of one;
    // bHandler matches by substring.
    byte[] buffer = new byte[1024];
    int bytes;
    while(true) {
      try {
      		bytes=inputStream.read(buffer);
      		// -1 means the peer closed its stream, which ends this loop like a read error.
      		if(bytes<0) break;
      		try {
      			// UTF-8 is a standard charset, so the catch below is not reached.
      			String strReceive=new String(buffer,0,bytes,"UTF-8");
      			Message msg=Message.obtain();
      			msg.obj = strReceive;
      			// Sent to bHandler so that DigitimerT is only touched on that handler's thread.
      			bHandler.sendMessage(msg);
      		} catch (UnsupportedEncodingException e) {
					}
      } catch (IOException e) {
        break;
      }
    }
  }
	   
	  /**
	   * Called from the handler thread by sendAction and sendConnetion. On an IOException the
	   * slot's connectFlg is cleared, and destroyConnect closes the socket and drops the slot's
	   * listener entry.
	   */
	  public void write(byte[] bytes){
	    try {
	      outputStream.write(bytes);
    	} catch (IOException  e){
    		progressHandler.post(new Runnable(){
    			public void run(){
	    			// The == test relies on strConnect holding one of these same literals, each a
	    			// single interned object; if strConnect is still null, nothing is torn down.
	    			if(strConnect=="connect1"){
	          	connectFlg1=false;
	          	superToast(R.string.message_disconnect1);
	          	destroyConnect(0);	    				
	    			}else if(strConnect=="connect2"){
          	connectFlg2=false;
          	superToast(R.string.message_disconnect2);
          	destroyConnect(1);	    				
	    			}else if(strConnect=="connect3"){
          	connectFlg3=false;
          	superToast(R.string.message_disconnect3);
          	destroyConnect(2);	    				
	    			}else if(strConnect=="connect4"){
          	connectFlg4=false;
          	superToast(R.string.message_disconnect4);
          	destroyConnect(3);	    				
	    			}else if(strConnect=="connect5"){
          	connectFlg5=false;
          	superToast(R.string.message_disconnect5);
          	destroyConnect(4);	    				
	    			}else if(strConnect=="connect6"){
          	connectFlg6=false;
          	superToast(R.string.message_disconnect6);
          	destroyConnect(5);	    				
	    			}else if(strConnect=="connect7"){
          	connectFlg7=false;
          	superToast(R.string.message_disconnect7);
          	destroyConnect(6);	    				
	    			}
    			}
    		});
    	}
	  }
	
	  /**
	   * Closing the socket makes a blocked read in run throw, ending the thread.
	   */
	  public void cancel(){
	    try {
	      mmSocket.close();
	    } catch (IOException e) { }
	  }
	}
	
	/**
	 * Each check uses contains and runs independently in this fixed order, so one chunk can
	 * trigger several actions, and a command appearing twice in one chunk fires once. Example:
	 * "reset_allclick_timer" calls clickTimer before resetAll.
	 */
	@SuppressLint("HandlerLeak")
	final Handler bHandler = new Handler() {
		public void handleMessage(Message msg){
			String strReceiveId=(String)msg.obj;
			if(strReceiveId.contains("click_timer")){
					digi.clickTimer();
			}
			if(strReceiveId.contains("minite_up")){
					digi.mPlus(1);
			}
			if(strReceiveId.contains("minite_down")){
					digi.mMinus(1);
			}
			if(strReceiveId.contains("second_up")){
					digi.sPlus(1);
			}
			if(strReceiveId.contains("second_down")){
					digi.sMinus(1);
			}
			if(strReceiveId.contains("decimal_up")){
					digi.dPlus(1);
			}
			if(strReceiveId.contains("decimal_down")){
					digi.dMinus(1);
			}
			if(strReceiveId.contains("reset_timer")){
					digi.resetTimer(1);
			}
			if(strReceiveId.contains("reset_all")){
					digi.resetAll(1);
			}
			if(strReceiveId.contains("buzzer_button_action_down")){
				digi.buzzerActionDown();
			}
			if(strReceiveId.contains("buzzer_button_action_up")){
				digi.buzzerActionUp();
			}
			
			if(strReceiveId.contains("start_interval")){
					digi.startInterval(1);
			}
			if(strReceiveId.contains("next_period")){
					digi.nextPeriod(1);
			}
			if(strReceiveId.contains("reset_mirror")){
					resetMirror();
			}
			// A client's init_status enables sendAction, sends the current status to every
			// connected slot, and brings the window into focus if it is not already.
			if(strReceiveId.contains("init_status")){
				connectingFlg=true;
				initStatus();
				if(!digi.onWindowFlg){
					digi.startWindowFocus();
				}
			}
		}
	};
	
	public void resetMirror(){
	}
	
	/**
	 * Sends the timer text, the period label text and one of two markers chosen by
	 * intervalStartFlg; nothing goes out unless connectingFlg is set.
	 */
	public void initStatus(){
		sendAction(",timer"+digi.strTimer);
		sendAction(",perio"+DigitimerT.center_period.getText());
		if(digi.intervalStartFlg){
			sendAction(",timcowhite");
		}else{
			sendAction(",timcored");
		}
	}
	
	/**
	 * Broadcasts to every connected slot, but only after init_status has set connectingFlg; the
	 * bytes use the platform default charset.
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
	 * Same broadcast as sendAction without the connectingFlg check, used for connection
	 * announcements sent before any init_status.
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
	 * Closes the connection at index no and drops the matching listener entry. Example: slots 1 to
	 * 3 are connected and slot 4 is listening. A failure on slot 2 nulls sThread2, but sThread4 is
	 * non-null with connectFlg4 false, so no listener starts and slot 4 keeps listening. If all
	 * seven were connected, startServer reopens the freed slot, since it is the lowest null one.
	 */
	public void destroyConnect(int no){
		// no must be 0 to 6; any other value throws at this array access.
		if(connectThread[no]!=null){
			connectThread[no].cancel();
			connectThread[no]=null;
		}
		switch( no ){
			case 0:
				if(sThread1!=null){
					sThread1.cancel();
					sThread1=null;
				}
				break;
			case 1:
				if(sThread2!=null){
					sThread2.cancel();
					sThread2=null;
				}	
				break;	
			case 2:		
				if(sThread3!=null){
					sThread3.cancel();
					sThread3=null;
				}		
				break;
			case 3:		
				if(sThread4!=null){
					sThread4.cancel();
					sThread4=null;
				}		
				break;	
			case 4:	
				if(sThread5!=null){
					sThread5.cancel();
					sThread5=null;
				}		
				break;
			case 5:		
				if(sThread6!=null){
					sThread6.cancel();
					sThread6=null;
				}
				break;
			case 6:		
				if(sThread7!=null){
					sThread7.cancel();
					sThread7=null;
				}
				break;
		}
		// A new listener is started here only when no slot is left listening: each server slot is
		// empty or holds its connection, as when all seven were taken.
		if(sThread1==null||connectFlg1){
			if(sThread2==null||connectFlg2){
				if(sThread3==null||connectFlg3){
					if(sThread4==null||connectFlg4){
						if(sThread5==null||connectFlg5){
							if(sThread6==null||connectFlg6){
								if(sThread7==null||connectFlg7){
		        		startServer();
								}
							}
						}
					}
				}
			}
		}			
	}
	   
    /**
     * Starts one listener in the lowest empty slot per call; a slot whose client has disconnected
     * stays occupied until destroyConnect or cancelServer nulls it.
     */
    public void startServer(){
    	if(sThread1==null){
        	sThread1=new ServerThread1();
        	sThread1.start();
        }else if(sThread2==null){
        	sThread2=new ServerThread2();
        	sThread2.start();	        			
        }else if(sThread3==null){
        	sThread3=new ServerThread3();
        	sThread3.start();	        			
        }else if(sThread4==null){
        	sThread4=new ServerThread4();
        	sThread4.start();	        			
        }else if(sThread5==null){
        	sThread5=new ServerThread5();
        	sThread5.start();	        			
        }else if(sThread6==null){
        	sThread6=new ServerThread6();
        	sThread6.start();	        			
        }else if(sThread7==null){
        	sThread7=new ServerThread7();
        	sThread7.start();	        			
        }else{
    		superToast(R.string.message_server_full);
    	}
    }
    
    /**
     * Closes each connected socket, ending its read loop, and empties the array; the flags are
     * left to resetConnectFlg.
     */
    public void cancelConnect(){
    	if(connectThread[0]!=null){
    		connectThread[0].cancel();
    		connectThread[0]=null;
    	}
    	if(connectThread[1]!=null){
    		connectThread[1].cancel();
    		connectThread[1]=null;
    	}	        	
    	if(connectThread[2]!=null){
    		connectThread[2].cancel();
    		connectThread[2]=null;
    	}
    	if(connectThread[3]!=null){
    		connectThread[3].cancel();
    		connectThread[3]=null;
    	}	    	
    	if(connectThread[4]!=null){
    		connectThread[4].cancel();
    		connectThread[4]=null;
    	}
    	if(connectThread[5]!=null){
    		connectThread[5].cancel();
    		connectThread[5]=null;
    	}	    	
    	if(connectThread[6]!=null){
    		connectThread[6].cancel();
    		connectThread[6]=null;
    	}	
    }
    
    /**
     * Closes each listener, ending any blocked accept, and nulls all seven slots so that
     * startServer begins again at slot 1.
     */
    public void cancelServer(){
    	if(sThread1!=null){
    		sThread1.cancel();
    		sThread1=null;
    	}
    	if(sThread2!=null){
    		sThread2.cancel();
    		sThread2=null;
    	}	        	
    	if(sThread3!=null){
    		sThread3.cancel();
    		sThread3=null;
    	}
    	if(sThread4!=null){
    		sThread4.cancel();
    		sThread4=null;
    	}	    	
    	if(sThread5!=null){
    		sThread5.cancel();
    		sThread5=null;
    	}
    	if(sThread6!=null){
    		sThread6.cancel();
    		sThread6=null;
    	}	    	
    	if(sThread7!=null){
    		sThread7.cancel();
    		sThread7=null;
    	}	
    }
	
	/**
	 * Teardown for when the owner is destroyed: switches the adapter off after a listen failure,
	 * unregisters the receiver, clears flags, then closes connections and listeners.
	 */
	public void onDestroy(){
    if(errorFlg){
    	if(ba.isEnabled()){
    		ba.disable();
    		errorFlg=false;
    	}
    }
    // The catch covers a receiver that was never registered, as on the constructor's no-adapter
    // path, or one already unregistered.
    try {
      digi.unregisterReceiver(br);
    } catch (IllegalArgumentException e) {
    }
    digi.bluetoothOnFlg=false;
    digi.displayModeFlg=false;
    resetConnectFlg();    
    cancelConnect();
  	cancelServer();  	
	}
	
	/**
	 * Same teardown as onDestroy, but it also resets the layout. unregisterReceiver is not guarded
	 * here, so the receiver must still be registered; otherwise IllegalArgumentException
	 * propagates.
	 */
	public void onDestroy2(){
    if(errorFlg){
    	if(ba.isEnabled()){
    		ba.disable();
    		errorFlg=false;
    	}
    }
    digi.unregisterReceiver(br);
    digi.bluetoothOnFlg=false;
    digi.displayModeFlg=false;
    digi.resetLayout();
    resetConnectFlg();    
    cancelConnect();
  	cancelServer();  	
	}
}
