/*
 * Runs the Bluetooth side of the scoreboard activity. It listens for RFCOMM peers on a fixed
 * service UUID, holds up to seven connections in numbered slots, sends scoreboard state to each
 * connected peer and applies the commands they send back. Each slot N pairs a ServerThreadN, which
 * accepts one peer and then closes its listening socket, with connectThread[N-1], which reads from
 * that peer and hands each chunk to bHandler on the thread that built this object. Slot state
 * lives in shared fields: socketFlgN marks a just-accepted socket waiting to be claimed,
 * connectFlgN marks a slot whose peer receives sends, and connectingFlg gates sendAction until
 * some peer asks for init_status. After each new connection startServer opens the next free slot,
 * a failed write frees its slot through destroyConnect, and the adapter's on/off broadcasts drive
 * bluetoothOn and bluetoothOff.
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

/**
 * Built by the activity with itself as owner; the constructor registers for adapter state changes
 * and starts serving at once when the adapter is already on.
 */
public class DigitimerSBluetooth {
  
  //各種変数
  protected boolean errorFlg = false;
  /**
   * Default adapter, or null when the device has none; the constructor returns early then, and
   * methods such as bluetoothOn, changeName and visibleDevice call it without a check, so they
   * need a non-null adapter.
   */
  BluetoothAdapter ba = null;
  /**
   * Owning activity: the Context for toasts, dialogs and receiver registration, and the holder of
   * the scoreboard state and flags this class reads and writes.
   */
  private final DigitimerS digi;
  
  // その他
  protected boolean connectingFlg;
  /**
   * Request code passed with the system enable-Bluetooth request in bluetoothOn.
   */
  protected final int REQUEST_ENABLE_BLUETOOTH = 1;
  
  public DigitimerSBluetooth (DigitimerS scorelarge) {
    digi = scorelarge;
    
    // Sending starts gated off and every slot flag cleared, before any thread can exist.
    connectingFlg = false;
    resetConnectFlg();
    // BluetoothAdapterの取得
    ba = BluetoothAdapter.getDefaultAdapter();
    // With no adapter, Bluetooth is switched off in the saved preference and on the activity, then
    // onDestroy runs; errorFlg is still false there, so its ba.isEnabled() call is skipped by the
    // && short-circuit, and unregistering the never-registered receiver throws
    // IllegalArgumentException, which onDestroy catches.
    if (ba == null) {
      superToast(R.string.message_bluetooth_fail);
      // SharedPreferencesの書き込みの準備
      SharedPreferences.Editor editor = DigitimerS.sharedPref.edit();
      editor.putBoolean("pref_bluetooth", false);
      editor.commit();
      digi.bluetoothFlg = false;
      onDestroy();
      // Returns before the receiver is registered and before any server starts.
      return;
    }
    
    // BluetoothのOn/Offを示すイベントを受け付ける
    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    // The receiver is registered before bluetoothOn, so the STATE_ON broadcast that follows an
    // accepted enable request reaches br, which calls bluetoothOn again and this time starts the
    // first server.
    digi.registerReceiver(br, filter);
    bluetoothOn();
  }
  
  public void superFinish() {
    digi.finish();
  }

  public void bluetoothOn() {
    // While the adapter is off, only the system enable request is launched; the server then starts
    // from the STATE_ON broadcast rather than here.
    if (!ba.isEnabled()) {
      Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      digi.startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
    } else {
      // Adapter already on: open the lowest free listening slot and mark Bluetooth as running on
      // the activity.
      startServer();
      digi.bluetoothOnFlg = true;
    }
  }

  public void bluetoothOff() {
    // Runs on STATE_OFF: leaves display mode, restores the layout, clears every slot flag and
    // closes all connected and listening sockets. The receiver stays registered, so a later
    // STATE_ON starts serving again.
    digi.bluetoothOnFlg = false;
    digi.displayModeFlg = false;
    digi.resetLayout();
    resetConnectFlg();
    cancelConnect();
    cancelServer();
    superToast(R.string.message_bluetooth_finish);
  }
  
  public void superToast(int messageId) {
    // Must run on a thread with a Looper; worker threads here post through progressHandler before
    // calling it.
    Toast.makeText(digi, messageId, Toast.LENGTH_SHORT).show();
  }

  public void startDisplay() {
    // Switches the activity into display mode only once; later calls while it is on leave the
    // layout untouched, so each further connection does not reset it.
    if (!digi.displayModeFlg) {
      digi.displayModeFlg = true;
      digi.resetLayout();
    }
  }

  public void resetConnectFlg() {
    // Clears both flag sets for all seven slots; the threads and sockets themselves are closed
    // separately by cancelConnect and cancelServer.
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
   * デバイス名変更
   */
  public void changeName() {
    // Prefilled with the adapter's current name and final so the listeners below can reach it.
    final EditText editText = new EditText(digi);
    editText.setText(ba.getName().toString());
    editText.setInputType(InputType.TYPE_CLASS_TEXT);

    // Built with create() instead of show() so alertDialog exists before the focus listener below
    // refers to it; only an OK button is set.
    final AlertDialog alertDialog = new AlertDialog.Builder(digi)
        .setTitle(R.string.value_string_device_name)
        .setView(editText)
        .setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                DigitimerS.buttonSound();
                // An empty entry is rejected with a toast and the adapter name stays as it was;
                // any other text goes to setName as typed.
                if (editText.getText().toString().equals("")) {
                  // 表示
                  superToast(R.string.value_string_device_name_ng);
                } else {
                // 変更した名前を設定
                  ba.setName(editText.getText().toString());
                  superToast(R.string.value_string_device_name_ok);
                }
              }
            }).create();
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
          // On focus the cursor moves to the end of the prefilled name and the dialog window asks
          // for the soft keyboard to stay visible.
          if (hasFocus) {
            // カーソルをテキストの末尾に置く
              editText.setSelection(editText.getText().length());
              // （オプション）フォーカスを得たら、キーボードを表示する。
              alertDialog.getWindow().setSoftInputMode(
                  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
          }
      }
    });
    // AlertDialogを表示
    alertDialog.show();
  } // changeName()

  /**
   * デバイス自身の可視化を設定.
   */
  public void visibleDevice() {
    // デバイスが可視化されていないなら
    if (ba.getScanMode() !=
        BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
      // デバイスの可視化(300秒)
      Intent intent = new Intent(
          BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
      // Asks for discoverability for 300 seconds; the request is skipped while the adapter is
      // already connectable and discoverable, so calling again does not prompt again.
      intent.putExtra(
          BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
          300);
      // Started without a request code, so this class does not learn whether the user accepted.
      digi.startActivity(intent);
    }
  }

  /**
   * One listening thread per slot, numbered 1 to 7. A slot's field stays non-null after its thread
   * has accepted a peer and closed its socket, which keeps startServer from reopening that slot
   * until destroyConnect or cancelServer sets it back to null.
   */
  protected ServerThread1 sThread1;
  protected ServerThread2 sThread2;
  protected ServerThread3 sThread3;
  protected ServerThread4 sThread4;
  protected ServerThread5 sThread5;
  protected ServerThread6 sThread6;
  protected ServerThread7 sThread7;
  
  public void cancelServer() {
    // Closing each server socket makes a blocked accept() throw, so that thread returns; the
    // fields are nulled so startServer can reuse every slot.
    if (sThread1 != null) {
      sThread1.cancel();
      sThread1 = null;
    }
    if (sThread2 != null) {
      sThread2.cancel();
      sThread2 = null;
    }
    if (sThread3 != null) {
      sThread3.cancel();
      sThread3 = null;
    }
    if (sThread4 != null) {
      sThread4.cancel();
      sThread4 = null;
    }
    if (sThread5 != null) {
      sThread5.cancel();
      sThread5 = null;
    }
    if (sThread6 != null) {
      sThread6.cancel();
      sThread6 = null;
    }
    if (sThread7 != null) {
      sThread7.cancel();
      sThread7 = null;
    }
  }

  public void cancelConnect() {
    // Closing each connected socket ends that peer's reader; index i serves slot i+1, the slot of
    // connectFlg(i+1).
    if (connectThread[0] != null) {
      connectThread[0].cancel();
      connectThread[0] = null;
    }
    if (connectThread[1] != null) {
      connectThread[1].cancel();
      connectThread[1] = null;
    }
    if (connectThread[2] != null) {
      connectThread[2].cancel();
      connectThread[2] = null;
    }
    if (connectThread[3] != null) {
      connectThread[3].cancel();
      connectThread[3] = null;
    }
    if (connectThread[4] != null) {
      connectThread[4].cancel();
      connectThread[4] = null;
    }
    if (connectThread[5] != null) {
      connectThread[5].cancel();
      connectThread[5] = null;
    }
    if (connectThread[6] != null) {
      connectThread[6].cancel();
      connectThread[6] = null;
    }
  }
  
  /**
   * Connected peer threads by zero-based index, so connectThread[0] belongs to sThread1 and
   * connectFlg1.
   */
  protected ConnectedThread connectThread[] = new ConnectedThread[7];
  /**
   * connectFlgN is true while slot N's peer receives every send; it is set on the handler's thread
   * when the connection is announced and cleared when a write fails or all slots are reset.
   */
  protected boolean connectFlg1;
  protected boolean connectFlg2;
  protected boolean connectFlg3;
  protected boolean connectFlg4;
  protected boolean connectFlg5;
  protected boolean connectFlg6;
  protected boolean connectFlg7;
  /**
   * socketFlgN is set by ServerThreadN right after accept and cleared when a ConnectedThread
   * claims it, marking an accepted socket whose slot number is not yet recorded.
   */
  protected boolean socketFlg1;
  protected boolean socketFlg2;
  protected boolean socketFlg3;
  protected boolean socketFlg4;
  protected boolean socketFlg5;
  protected boolean socketFlg6;
  protected boolean socketFlg7;
  
  /**
   * 今立ち上がっていない一番若い番号のサーバーを立ち上げる.
   */
  public void startServer() {
    // つながっていない一番若い番号の機器と接続
    if (sThread1 == null) {
      // Picks the lowest slot whose thread field is null. Starting from none, the first call opens
      // slot 1; when a peer connects there its ConnectedThread calls this again and slot 2 opens,
      // and so on. Once slots 1 to 7 are all set, a call only shows the server-full toast.
      sThread1 = new ServerThread1();
      sThread1.start();
    } else if (sThread2 == null) {
      sThread2 = new ServerThread2();
      sThread2.start();
    } else if (sThread3 == null) {
      sThread3 = new ServerThread3();
      sThread3.start();
    } else if (sThread4 == null) {
      sThread4 = new ServerThread4();
      sThread4.start();
    } else if (sThread5 == null) {
      sThread5 = new ServerThread5();
      sThread5.start();
    } else if (sThread6 == null) {
      sThread6 = new ServerThread6();
      sThread6.start();
    } else if (sThread7 == null) {
      sThread7 = new ServerThread7();
      sThread7.start();
    } else {
      superToast(R.string.message_server_full);
    }
  }
  
  public void destroyConnect(int no) {
    // Frees one slot by zero-based index: no = 2 closes connectThread[2] and sThread3, so a later
    // startServer can choose slot 3 again.
    if (connectThread[no] != null) {
      connectThread[no].cancel();
      connectThread[no] = null;
    }
    switch(no) {
      case 0:
        if (sThread1 != null) {
          sThread1.cancel();
          sThread1 = null;
        }
        break;
      case 1:
        if (sThread2 != null) {
          sThread2.cancel();
          sThread2 = null;
        }
        break;
      case 2:
        if (sThread3 != null) {
          sThread3.cancel();
          sThread3 = null;
        }
        break;
      case 3:
        if (sThread4 != null) {
          sThread4.cancel();
          sThread4 = null;
        }
        break;
      case 4:
        if (sThread5 != null) {
          sThread5.cancel();
          sThread5 = null;
        }
        break;
      case 5:
        if (sThread6 != null) {
          sThread6.cancel();
          sThread6 = null;
        }
        break;
      case 6:
        if (sThread7 != null) {
          sThread7.cancel();
          sThread7 = null;
        }
        break;
    }
    // A new listener is opened here only when no slot is left listening: each slot's server is
    // gone or holds its connection, as when all seven were taken. Otherwise the listener already
    // opened for another slot stays in use.
    if ((sThread1 == null || connectFlg1) &&
        (sThread2 == null || connectFlg2) &&
        (sThread3 == null || connectFlg3) &&
        (sThread4 == null || connectFlg4) &&
        (sThread5 == null || connectFlg5) &&
        (sThread6 == null || connectFlg6) &&
        (sThread7 == null || connectFlg7)
        ) {
      // Example: peers on slots 1 to 3 and slot 4 listening; slot 2 fails, but sThread4 is
      // non-null with connectFlg4 false, so nothing starts. When slot 4 then connects, its
      // ConnectedThread's startServer picks the lowest null field, slot 2. With all seven
      // connected, a failure in slot 3 passes every check and slot 3 reopens at once.
      startServer();
    }
  }

  /**
   * Built with no Looper argument, so posted work runs on the thread that constructed this object;
   * server and connected threads post toasts and flag changes through it.
   */
  protected final Handler progressHandler = new Handler();
  // UUIDを設定
  protected static final UUID MY_UUID = UUID.fromString("12345678-0001-0001-0001-117ee74174e7");
  /**
   * Service name advertised with MY_UUID whenever a slot listens; a peer reaches whichever slot is
   * open through the same UUID.
   */
  protected static final String NAME = "Scorelarge";

  public void resetMirror() {
    // Resends scores, hundred markers, team names and colors, but not the timer, period and mode
    // values that initStatus adds. Each message is a comma, a five-character tag and a value, the
    // same form bHandler parses from peers; nothing goes out unless connectingFlg is set.
    sendAction(",lefsc"+ digi.strLScore);
    sendAction(",rigsc" + digi.strRScore);
    // A lit hundred marker carries the side's color as its value; an unlit one carries the fixed
    // value gray.
    if (digi.lHundredFlg) {
      sendAction(",lhund" + digi.strLColor);
    } else {
      sendAction(",lhundgray");
    }
    if (digi.rHundredFlg) {
      sendAction(",rhund" + digi.strRColor);
    } else {
      sendAction(",rhundgray");
    }
    sendAction(",lefna" + digi.center_left_team.getText());
    sendAction(",rigna" + digi.center_right_team.getText());
    sendAction(",lefco" + digi.strLColor);
    sendAction(",rigco" + digi.strRColor);
  }
  
  public void initStatus() {
    // Full state sent after a peer's init_status: the timer text first, then everything
    // resetMirror sends, then the period, center visibility, two- or three-score mode and the
    // timer color.
    sendAction(",timer" + digi.strTimer);
    sendAction(",lefsc"+ digi.strLScore);
    sendAction(",rigsc" + digi.strRScore);
    if (digi.lHundredFlg) {
      sendAction(",lhund" + digi.strLColor);
    } else {
      sendAction(",lhundgray");
    }
    if (digi.rHundredFlg) {
      sendAction(",rhund" + digi.strRColor);
    } else {
      sendAction(",rhundgray");
    }
    sendAction(",lefna" + digi.center_left_team.getText());
    sendAction(",rigna" + digi.center_right_team.getText());
    sendAction(",lefco" + digi.strLColor);
    sendAction(",rigco" + digi.strRColor);
    sendAction(",perio" + digi.center_period.getText());
    if (digi.centerSetFlg) {
      sendAction(",setcevisicen");
    } else {
      sendAction(",setceinvicen");
    }
    if (digi.scoreTwoSetFlg) {
      sendAction(",setscsctwo");
    } else {
      sendAction(",setscscthr");
    }
    if (digi.intervalStartFlg) {
      sendAction(",timcowhite");
    } else {
      sendAction(",timcored");
    }
  }

  /**
   * Androidからの操作
   * @param strSendId
   */
  public void sendAction(String strSendId) {
    // Broadcasts only while connectingFlg is set; it is cleared whenever a new peer is announced
    // and set again by an incoming init_status, so between those moments no state change reaches
    // any peer.
    if (connectingFlg) {
      // Each connected slot gets its own getBytes() result in the platform default charset,
      // written on the caller's thread; a failing write schedules that slot's cleanup instead of
      // throwing.
      if (connectFlg1) connectThread[0].write(strSendId.getBytes());
      if (connectFlg2) connectThread[1].write(strSendId.getBytes());
      if (connectFlg3) connectThread[2].write(strSendId.getBytes());
      if (connectFlg4) connectThread[3].write(strSendId.getBytes());
      if (connectFlg5) connectThread[4].write(strSendId.getBytes());
      if (connectFlg6) connectThread[5].write(strSendId.getBytes());
      if (connectFlg7) connectThread[6].write(strSendId.getBytes());
    }
  }
  
  /**
   * 接続時のみ送信
   * @param strSendId
   */
  public void sendConnetion(String strSendId) {
    // Same fan-out as sendAction without the connectingFlg check; ConnectedThread uses it to
    // announce a new connection while sending is still gated.
    if (connectFlg1) connectThread[0].write(strSendId.getBytes());
    if (connectFlg2) connectThread[1].write(strSendId.getBytes());
    if (connectFlg3) connectThread[2].write(strSendId.getBytes());
    if (connectFlg4) connectThread[3].write(strSendId.getBytes());
    if (connectFlg5) connectThread[4].write(strSendId.getBytes());
    if (connectFlg6) connectThread[5].write(strSendId.getBytes());
    if (connectFlg7) connectThread[6].write(strSendId.getBytes());
  }

  /**
   * Bluetooth関連の終了処理
   */
  public void onDestroy() {
    // errorFlg is set when a slot failed to open its listening socket; in that case the adapter is
    // turned off if it is on, and the flag is reset.
    if(errorFlg && ba.isEnabled()) {
      ba.disable();
      errorFlg = false;
    }
    try {
      // The receiver may never have been registered, as when the constructor found no adapter, so
      // the exception is caught.
      digi.unregisterReceiver(br);
    } catch (IllegalArgumentException e) {
      // 未登録の場合は何もしない
    }
    // Unlike bluetoothOff and onDestroy2, the layout is not reset here.
    digi.bluetoothOnFlg = false;
    digi.displayModeFlg = false;
    resetConnectFlg();
    cancelConnect();
    cancelServer();
  }
  
  /**
   * Bluetooth関連の終了処理（レイアウトも戻す）
   */
  public void onDestroy2() {
    if(errorFlg && ba.isEnabled()) {
      ba.disable();
      errorFlg = false;
    }
    // Unregistered without a catch, so this must only run after the constructor registered br.
    digi.unregisterReceiver(br);
    digi.bluetoothOnFlg = false;
    digi.displayModeFlg = false;
    // Restoring the layout after leaving display mode is what sets this apart from onDestroy,
    // besides the uncaught unregister.
    digi.resetLayout();
    resetConnectFlg();
    cancelConnect();
    cancelServer();
  }
  
  // BluetoothのOn/Offを示すイベントを受け付ける
  protected final BroadcastReceiver br = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        // The new adapter state comes from the EXTRA_STATE extra; intermediate states such as
        // turning on or turning off match neither branch and are ignored.
        final int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
        if (state == BluetoothAdapter.STATE_ON) {
          bluetoothOn();
        } else if (state == BluetoothAdapter.STATE_OFF) {
          bluetoothOff();
        }
      }
    }
  };

  /**
   * 受信データをハンドル
   */
  final Handler bHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Each message holds the text of one read from a single peer socket, so one chunk may carry
      // several commands.
      String strReceiveId = (String)msg.obj;
      String[] arryReceiveId = strReceiveId.split(",");
      // Walks split elements 1 to length-1, skipping element 0, the text before the first comma.
      // Example: ",lefcoblue,rignaHome" splits into "", "lefcoblue" and "rignaHome"; i = 2 handles
      // "lefcoblue" and i = 3 handles "rignaHome".
      for (int i=2;i<=(arryReceiveId.length);i++) {
        String strTarget = arryReceiveId[i-1];
        if (strTarget.contains("lefco")) { //左の色
          // substring(5) drops the first five characters, so the tag must start the segment:
          // "lefcoblue" sets the left color to "blue". The value is then echoed to every peer so
          // all mirrors agree.
          digi.strLColor = strTarget.substring(5);
          digi.resetColor();
          sendAction(",lefco" + digi.strLColor);
        } else if (strTarget.contains("rigco")) { //右の色
          digi.strRColor = strTarget.substring(5);
          digi.resetColor();
          sendAction(",rigco" + digi.strRColor);
        } else if (strTarget.contains("lefna")) { //チーム名左
          digi.center_left_team.setText(strTarget.substring(5));
          // Names longer than 11 characters use the second sizing routine; the echo reads the text
          // back from the view after it is set.
          if (digi.center_left_team.getText().length() > 11) {
            digi.resizeWH2(digi.center_left_team);
          } else {
            digi.resizeWH(digi.center_left_team);
          }
          sendAction(",lefna" + digi.center_left_team.getText());
        } else if (strTarget.contains("rigna")) { //チーム名右
          digi.center_right_team.setText(strTarget.substring(5));
          if (digi.center_right_team.getText().length() > 11) {
            digi.resizeWH2(digi.center_right_team);
          } else {
            digi.resizeWH(digi.center_right_team);
          }
          sendAction(",rigna" + digi.center_right_team.getText());
        }
      }
      // Commands from here on are matched anywhere in the whole chunk, team-name segments
      // included, not per segment; each fires at most once per chunk even if it appears twice, and
      // they run in this fixed order whatever their order in the text.
      if (strReceiveId.contains("click_timer")) { //タイマクリック
        digi.clickTimer();
      }
      if (strReceiveId.contains("left_up")) { //左スコア＋１
        digi.lScorePlus();
      }
      if (strReceiveId.contains("left_down")) { //左スコア－１
        digi.lScoreMinus();
      }
      if (strReceiveId.contains("right_up")) { //右スコア＋１
        digi.rScorePlus();
      }
      if (strReceiveId.contains("right_down")) { //右スコア－１
        digi.rScoreMinus();
      }
      if (strReceiveId.contains("minite_up")) { //分＋１
        digi.mPlus(1);
      }
      if (strReceiveId.contains("minite_down")) { //分－１
        digi.mMinus(1);
      }
      if (strReceiveId.contains("second_up")) { //秒＋１
        digi.sPlus(1);
      }
      if (strReceiveId.contains("second_down")) { //秒－１
        digi.sMinus(1);
      }
      if (strReceiveId.contains("reset_timer")) { //タイマリセット
        digi.resetTimer(1);
      }
      if (strReceiveId.contains("reset_score")) { //スコアリセット
        digi.resetScore();
      }
      if (strReceiveId.contains("reset_all")) { //全リセット
        digi.resetAll(1);
      }
      if (strReceiveId.contains("change_score")) { //スコアの切り替え
        digi.changeScore();
      }
      if (strReceiveId.contains("buzzer_button_action_down")) { //ブザー作動
        digi.buzzerActionDown();
      }
      if (strReceiveId.contains("buzzer_button_action_up")) { //ブザー終了
        digi.buzzerActionUp();
      }
      if (strReceiveId.contains("start_interval")) { //インターバルスタート
        digi.startInterval(1);
      }
      if (strReceiveId.contains("next_period")) { //次のピリオド表示
        digi.nextPeriod(1);
      }
      if (strReceiveId.contains("reset_mirror")) { //ミラーライン同期
        resetMirror();
      }
      if (strReceiveId.contains("init_status")) { //初期状態に
        // Sending is re-enabled before initStatus, since sendAction drops everything while
        // connectingFlg is false.
        connectingFlg = true;
        initStatus();
        //オンフォーカスでなければ再度オンフォーカスにする
        if(!digi.onWindowFlg){
          // Window focus is requested again only when the activity reports that it lacks it.
          digi.startWindowFocus();
        }
      }
    }
  };

  /**
   * サーバ側のオープンソケットスレッド1.
   */
  protected class ServerThread1 extends Thread {
    /**
     * Listening socket for slot 1, or null when listen failed; it closes after one accept, so the
     * slot serves one peer.
     */
    protected final BluetoothServerSocket mmServerSocket;

    public ServerThread1() {
      // 仮のBluetoothServerSocketを用意する
      BluetoothServerSocket tmp = null;
      // Listening starts in the constructor, on the caller's thread; a failure sets errorFlg, run
      // then does nothing, and sThread1 stays non-null, so startServer treats the slot as taken.
      try {
        // BluetoothServerSocketを取得する
        tmp = ba.listenUsingRfcommWithServiceRecord(
            NAME, MY_UUID);
      } catch (IOException e) {
        errorFlg = true;
      }
      mmServerSocket = tmp;
    }

    public void run() {
      BluetoothSocket socket = null;

      // BluetoothServerSocketは接続を受け付けられなかったら例外を起こす
      if (mmServerSocket != null) {
        // The toast must run on the handler's thread, so this worker thread posts it.
        progressHandler.post(new Runnable() {
          @Override
          public void run() {
              superToast(R.string.message_server1);
          }
        });
        
        // 接続受け付け待機( 接続を受け付けるか例外が起きるまで待機されます )
        while (socket == null) {
          try {
            // accept() blocks until a peer connects; cancel() closing the socket makes it throw,
            // which ends the thread without touching any flag.
            socket = mmServerSocket.accept();
          } catch (Exception e) {
            return;
          }
        }

        // 接続された場合
        if (socket != null) {
          // Set before the ConnectedThread starts, because its posted startup code takes the
          // lowest set socketFlg as the slot it announces.
          socketFlg1 = true;

          // An earlier reader in this index is closed first so only one peer socket per slot stays
          // open.
          if (connectThread[0] != null) {
            connectThread[0].cancel();
            connectThread[0] = null;
          }
          connectThread[0] = new ConnectedThread(socket);
          connectThread[0].start();

          // 1つの接続だけを受け付ける
          try {
            // The listening socket closes after the first peer, but sThread1 stays non-null,
            // marking slot 1 as taken for startServer and destroyConnect.
            mmServerSocket.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    /**
     * サーバソケットをクローズする.
     */
    public void cancel() {
      // Only the listening socket is closed; the peer socket belongs to connectThread[0] and is
      // closed by its own cancel.
      try {
        if (mmServerSocket != null) mmServerSocket.close();
      } catch (IOException e) {}
    }
  }
  
  /**
   * サーバ側のオープンソケットスレッド2.
   */
  protected class ServerThread2 extends Thread {
    /**
     * Same lifecycle as ServerThread1, for slot 2: listen failure sets errorFlg, and an accepted
     * peer sets socketFlg2 and fills connectThread[1].
     */
    protected BluetoothServerSocket mmServerSocket;

    public ServerThread2() {
      // 仮のBluetoothServerSocketを用意する
      BluetoothServerSocket tmp = null;
      try {
        // BluetoothServerSocketを取得する
        tmp = ba.listenUsingRfcommWithServiceRecord(
            NAME, MY_UUID);
      } catch (IOException e) {
        errorFlg = true;
      }
      mmServerSocket = tmp;
    }

    public void run() {
      BluetoothSocket socket = null;

      // BluetoothServerSocketは接続を受け付けられなかったら例外を起こす
      if (mmServerSocket != null) {
        progressHandler.post(new Runnable() {
          @Override
          public void run() {
              superToast(R.string.message_server2);
          }
        });
        
        // 接続受け付け待機( 接続を受け付けるか例外が起きるまで待機されます )
        while (socket == null) {
          try {
            socket = mmServerSocket.accept();
          } catch (Exception e) {
            return;
          }
        }

        // 接続された場合
        if (socket != null) {
          // Set before the reader starts so its startup code can claim slot 2.
          socketFlg2 = true;

          if (connectThread[1] != null) {
            connectThread[1].cancel();
            connectThread[1] = null;
          }
          connectThread[1] = new ConnectedThread(socket);
          connectThread[1].start();

          // 1つの接続だけを受け付ける
          try {
            mmServerSocket.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    /**
     * サーバソケットをクローズする.
     */
    public void cancel() {
      try {
        if (mmServerSocket != null) mmServerSocket.close();
      } catch (IOException e) {}
    }
  }

  /**
   * サーバ側のオープンソケットスレッド3.
   */
  protected class ServerThread3 extends Thread {
    /**
     * Same lifecycle as ServerThread1, for slot 3, filling connectThread[2] and setting
     * socketFlg3.
     */
    protected BluetoothServerSocket mmServerSocket;

    public ServerThread3() {
      // 仮のBluetoothServerSocketを用意する
      BluetoothServerSocket tmp = null;
      try {
        // BluetoothServerSocketを取得する
        tmp = ba.listenUsingRfcommWithServiceRecord(
            NAME, MY_UUID);
      } catch (IOException e) {
        errorFlg = true;
      }
      mmServerSocket = tmp;
    }

    public void run() {
      BluetoothSocket socket = null;

      // BluetoothServerSocketは接続を受け付けられなかったら例外を起こす
      if (mmServerSocket != null) {
        progressHandler.post(new Runnable() {
          @Override
          public void run() {
              superToast(R.string.message_server3);
          }
        });
        
        // 接続受け付け待機( 接続を受け付けるか例外が起きるまで待機されます )
        while (socket == null) {
          try {
            socket = mmServerSocket.accept();
          } catch (Exception e) {
            return;
          }
        }

        // 接続された場合
        if (socket != null) {
          socketFlg3 = true;

          if (connectThread[2] != null) {
            connectThread[2].cancel();
            connectThread[2] = null;
          }
          connectThread[2] = new ConnectedThread(socket);
          connectThread[2].start();

          // 1つの接続だけを受け付ける
           try {
            // Closing here leaves sThread3 non-null, which keeps slot 3 marked as taken.
            mmServerSocket.close();
          } catch (Exception e) {
            e.printStackTrace();
          } 
        }
      }
    }

    /**
     * サーバソケットをクローズする.
     */
    public void cancel() {
      try {
        if (mmServerSocket != null) mmServerSocket.close();
      } catch (IOException e) {}
    }
  }
  
  /**
   * サーバ側のオープンソケットスレッド4.
   */
  protected class ServerThread4 extends Thread {
    /**
     * Same lifecycle as ServerThread1, for slot 4, filling connectThread[3] and setting
     * socketFlg4.
     */
    protected BluetoothServerSocket mmServerSocket;

    public ServerThread4() {
      // 仮のBluetoothServerSocketを用意する
      BluetoothServerSocket tmp = null;
      try {
        // BluetoothServerSocketを取得する
        tmp = ba.listenUsingRfcommWithServiceRecord(
            NAME, MY_UUID);
      } catch (IOException e) {
        errorFlg = true;
      }
      mmServerSocket = tmp;
    }

    public void run() {
      BluetoothSocket socket = null;

      // BluetoothServerSocketは接続を受け付けられなかったら例外を起こす
      if (mmServerSocket != null) {
        progressHandler.post(new Runnable() {
          @Override
          public void run() {
              superToast(R.string.message_server4);
          }
        });
        
        // 接続受け付け待機( 接続を受け付けるか例外が起きるまで待機されます )
        while (socket == null) {
          try {
            socket = mmServerSocket.accept();
          } catch (Exception e) {
            return;
          }
        }

        // 接続された場合
        if (socket != null) {
          socketFlg4 = true;

          if (connectThread[3] != null) {
            connectThread[3].cancel();
            connectThread[3] = null;
          }
          connectThread[3] = new ConnectedThread(socket);
          connectThread[3].start();

          // 1つの接続だけを受け付ける
          try {
            mmServerSocket.close();
          } catch (Exception e) {
            e.printStackTrace();
          } 
        }
      }
    }

    /**
     * サーバソケットをクローズする.
     */
    public void cancel() {
      try {
        if (mmServerSocket != null) mmServerSocket.close();
      } catch (IOException e) {}
    }
  }
  
  /**
   * サーバ側のオープンソケットスレッド5.
   */
  protected class ServerThread5 extends Thread {
    /**
     * Same lifecycle as ServerThread1, for slot 5, filling connectThread[4] and setting
     * socketFlg5.
     */
    protected BluetoothServerSocket mmServerSocket;

    public ServerThread5() {
      // 仮のBluetoothServerSocketを用意する
      BluetoothServerSocket tmp = null;
      try {
        // BluetoothServerSocketを取得する
        tmp = ba.listenUsingRfcommWithServiceRecord(
            NAME, MY_UUID);
      } catch (IOException e) {
        errorFlg = true;
      }
      mmServerSocket = tmp;
    }

    public void run() {
      BluetoothSocket socket = null;

      // BluetoothServerSocketは接続を受け付けられなかったら例外を起こす
      if (mmServerSocket != null) {
        progressHandler.post(new Runnable() {
          @Override
          public void run() {
              superToast(R.string.message_server5);
          }
        });
        
        // 接続受け付け待機( 接続を受け付けるか例外が起きるまで待機されます )
        while (socket == null) {
          try {
            socket = mmServerSocket.accept();
          } catch (Exception e) {
            return;
          }
        }

        // 接続された場合
        if (socket != null) {
          socketFlg5 = true;

          if (connectThread[4] != null) {
            connectThread[4].cancel();
            connectThread[4] = null;
          }
          connectThread[4] = new ConnectedThread(socket);
          connectThread[4].start();

          // 1つの接続だけを受け付ける
          try {
            mmServerSocket.close();
          } catch (Exception e) {
            e.printStackTrace();
          } 
        }
      }
    }

    /**
     * サーバソケットをクローズする.
     */
    public void cancel() {
      try {
        if (mmServerSocket != null) mmServerSocket.close();
      } catch (IOException e) {}
    }
  }
  
  /**
   * サーバ側のオープンソケットスレッド6.
   */
  protected class ServerThread6 extends Thread {
    /**
     * Same lifecycle as ServerThread1, for slot 6, filling connectThread[5] and setting
     * socketFlg6.
     */
    protected BluetoothServerSocket mmServerSocket;

    public ServerThread6() {
      // 仮のBluetoothServerSocketを用意する
      BluetoothServerSocket tmp = null;
      try {
        // BluetoothServerSocketを取得する
        tmp = ba.listenUsingRfcommWithServiceRecord(
            NAME, MY_UUID);
      } catch (IOException e) {
        errorFlg = true;
      }
      mmServerSocket = tmp;
    }

    public void run() {
      BluetoothSocket socket = null;

      // BluetoothServerSocketは接続を受け付けられなかったら例外を起こす
      if (mmServerSocket != null) {
        progressHandler.post(new Runnable() {
          @Override
          public void run() {
              superToast(R.string.message_server6);
          }
        });
        
        // 接続受け付け待機( 接続を受け付けるか例外が起きるまで待機されます )
        while (socket == null) {
          try {
            socket = mmServerSocket.accept();
          } catch (Exception e) {
            return;
          }
        }

        // 接続された場合
        if (socket != null) {
          socketFlg6 = true;

          if (connectThread[5] != null) {
            connectThread[5].cancel();
            connectThread[5] = null;
          }
          connectThread[5] = new ConnectedThread(socket);
          connectThread[5].start();

          // 1つの接続だけを受け付ける
          try {
            mmServerSocket.close();
          } catch (Exception e) {
            e.printStackTrace();
          } 
        }
      }
    }

    /**
     * サーバソケットをクローズする.
     */
    public void cancel() {
      try {
        if (mmServerSocket != null) mmServerSocket.close();
      } catch (IOException e) {}
    }
  }
  
  /**
   * サーバ側のオープンソケットスレッド7.
   */
  protected class ServerThread7 extends Thread {
    /**
     * Same lifecycle as ServerThread1, for slot 7, the last slot; once it is taken, startServer
     * shows the server-full toast.
     */
    protected BluetoothServerSocket mmServerSocket;

    public ServerThread7() {
      // 仮のBluetoothServerSocketを用意する
      BluetoothServerSocket tmp = null;
      try {
        // BluetoothServerSocketを取得する
        tmp = ba.listenUsingRfcommWithServiceRecord(
            NAME, MY_UUID);
      } catch (IOException e) {
        errorFlg = true;
      }
      mmServerSocket = tmp;
    }

    public void run() {
      BluetoothSocket socket = null;

      // BluetoothServerSocketは接続を受け付けられなかったら例外を起こす
      if (mmServerSocket != null) {
        progressHandler.post(new Runnable() {
          @Override
          public void run() {
              superToast(R.string.message_server7);
          }
        });
        
        // 接続受け付け待機( 接続を受け付けるか例外が起きるまで待機されます )
        while (socket == null) {
          try {
            socket = mmServerSocket.accept();
          } catch (Exception e) {
            return;
          }
        }

        // 接続された場合
        if (socket != null) {
          socketFlg7 = true;

          if (connectThread[6] != null) {
            connectThread[6].cancel();
            connectThread[6] = null;
          }
          connectThread[6] = new ConnectedThread(socket);
          connectThread[6].start();

          // 1つの接続だけを受け付ける
          try {
            mmServerSocket.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    /**
     * サーバソケットをクローズする.
     */
    public void cancel() {
      try {
        if (mmServerSocket != null) mmServerSocket.close();
      } catch (IOException e) {}
    }
  }
  
  /**
   * 通信関係.
   */
  protected class ConnectedThread extends Thread {
    /**
     * Socket handed over by a server thread; this object closes it in cancel.
     */
    protected final BluetoothSocket mmSocket;
    protected final InputStream inputStream;
    protected final OutputStream outputStream;
    /**
     * Holds one of connect1 to connect7 once the startup code on the handler's thread has run, and
     * is null until then; write uses it to find which slot to free.
     */
    protected String strConnect;

    public ConnectedThread(BluetoothSocket socket) {
      mmSocket = socket;
      InputStream tmpIn = null;
      OutputStream tmpOut = null;

      // BluetoothSocketの入出力ストリームを取得
      try {
        // If either stream cannot be obtained, the exception is swallowed and that field stays
        // null.
        tmpIn = socket.getInputStream();
        tmpOut = socket.getOutputStream();
      } catch (IOException e) {
      }

      inputStream = tmpIn;
      outputStream = tmpOut;
    }

    public void run() {
      // At most 1024 bytes per read, so a longer burst from the peer reaches bHandler as several
      // chunks.
      byte[] buffer = new byte[1024];
      int bytes;
      
      // 接続時の処理をUIスレッドで行う
      progressHandler.post(new Runnable() {
        @Override
        public void run() {
            // Runs on the handler's thread after this thread starts. It clears connectingFlg,
            // pausing broadcasts until a peer sends init_status, then claims the lowest set
            // socketFlg. Example: with socketFlg3 set it shows the third connect toast, sets
            // connectFlg3, sends "modeS ads connect3" to every connected peer, the new one
            // included, and records connect3.
            connectingFlg = false;
            if (socketFlg1) {
              socketFlg1 = false;
              superToast(R.string.message_connect1);
              connectFlg1 = true;
              sendConnetion("modeS ads connect1");
              strConnect = "connect1";
            } else if (socketFlg2) {
              socketFlg2 = false;
              superToast(R.string.message_connect2);
              connectFlg2 = true;
              sendConnetion("modeS ads connect2");
              strConnect = "connect2";
            } else if (socketFlg3) {
              socketFlg3 = false;
              superToast(R.string.message_connect3);
              connectFlg3 = true;
              sendConnetion("modeS ads connect3");
              strConnect = "connect3";
            } else if (socketFlg4) {
              socketFlg4 = false;
              superToast(R.string.message_connect4);
              connectFlg4 = true;
              sendConnetion("modeS ads connect4");
              strConnect = "connect4";
            } else if (socketFlg5) {
              socketFlg5 = false;
              superToast(R.string.message_connect5);
              connectFlg5 = true;
              sendConnetion("modeS ads connect5");
              strConnect = "connect5";
            } else if (socketFlg6) {
              socketFlg6 = false;
              superToast(R.string.message_connect6);
              connectFlg6 = true;
              sendConnetion("modeS ads connect6");
              strConnect = "connect6";
            } else if (socketFlg7) {
              socketFlg7 = false;
              superToast(R.string.message_connect7);
              connectFlg7 = true;
              sendConnetion("modeS ads connect7");
              strConnect = "connect7"; 
            }
            
            // The first connection switches the activity into display mode; then the next free
            // listening slot opens so another peer can join.
            startDisplay();
            startServer();
        }
      });
      
      // InputStreamの読み込み
      while (true) {
        try {
          bytes = inputStream.read(buffer);
          // -1 means the peer closed its stream, which ends this loop like a read error.
          if (bytes < 0) break;
          // Only the bytes actually read are decoded, as UTF-8; the String is built here because
          // the buffer is reused on the next read.
          String strReceive = new String(buffer, 0, bytes, "UTF-8");
          
          // 受信処理部
          Message msg = Message.obtain();
          msg.obj = strReceive;
          // Handed to bHandler so parsing and every change to the activity happen on the handler's
          // thread, not on this reader.
          bHandler.sendMessage(msg);
        } catch (IOException e) {
          // A read error, such as the socket being closed by cancel, ends the reader; the slot's
          // flags stay as they are until a later write to this peer fails or all slots are reset.
          break;
        }
      }
    }

    /*
     * Write to the connected OutStream.
     * @param bytes  The bytes to write
     */
    public void write(byte[] bytes) {
      // Runs on whichever thread called sendAction or sendConnetion.
      try {
        //BluetoothSocketのgetOutputStreamメソッドで
        //取得したOutPutStreamを使用してストリームを送信する
        outputStream.write(bytes);
      } catch (IOException e) {
        // A failed write frees this slot on the handler's thread: the matching connectFlg is
        // cleared first so later sends skip it, then the disconnect toast shows and destroyConnect
        // closes the socket and may reopen a listener.
        progressHandler.post(new Runnable() {
          @Override
          public void run() {
            // While strConnect is still null, no branch matches and the failure frees nothing.
            if (strConnect == "connect1") {
              connectFlg1 = false;
              superToast(R.string.message_disconnect1);
              destroyConnect(0);
            } else if (strConnect == "connect2") {
              connectFlg2 = false;
              superToast(R.string.message_disconnect2);
              destroyConnect(1);
            } else if (strConnect == "connect3") {
              connectFlg3 = false;
              superToast(R.string.message_disconnect3);
              destroyConnect(2);
            } else if (strConnect == "connect4") {
              connectFlg4 = false;
              superToast(R.string.message_disconnect4);
              destroyConnect(3);
            } else if (strConnect == "connect5") {
              connectFlg5 = false;
              superToast(R.string.message_disconnect5);
              destroyConnect(4);
            } else if (strConnect == "connect6") {
              connectFlg6 = false;
              superToast(R.string.message_disconnect6);
              destroyConnect(5);
            } else if (strConnect == "connect7") {
              connectFlg7 = false;
              superToast(R.string.message_disconnect7);
              destroyConnect(6);
            }
          }
        });
      }
    }

    /* Shutdown the connection */
    public void cancel() {
      try {
        // Closing the socket also aborts a blocked read in run, which then leaves its loop.
        mmSocket.close();
      } catch (IOException e) {}
    }
  }
}
