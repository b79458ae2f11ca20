/*
 * Shows a full-width dialog with no title, whose ten image buttons act on the DigitimerS activity
 * passed to the constructor. onCreate binds the buttons and routes all their touches to onTouch.
 * onStart refreshes enabled states and icons from the activity's timer, centerSetFlg, Bluetooth,
 * display and connection flags each time the dialog appears. Most presses call one activity method
 * and then close through finishPopup. The buzzer instead reports press and release so that it
 * sounds only while held, and Back also closes through finishPopup.
 */
package com.belvabex.digitimer4;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class PopupMenuS extends Dialog implements View.OnTouchListener {
	/**
	 * The owning activity. Every button reads its flags or calls its methods, and it also serves
	 * as the Dialog's context.
	 */
	final DigitimerS digi;
	ImageView menu_reset_timer_image;
	ImageView menu_reset_score_image;
	ImageView menu_reset_all_image;
	ImageView menu_change_score_image;
	ImageView menu_buzzer_image;
	ImageView menu_bluetooth_image;
	ImageView menu_device_image;
	ImageView menu_disconnect_image;
	ImageView menu_display_image;
	ImageView menu_setting_image;
	
	public PopupMenuS(DigitimerS context) {
		super(context);
		this.digi = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_digitimers);
		// The menu is full width and only as tall as its icons.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Black at alpha 200 of 255, about 78% opaque. changeEnabled reuses the same value to dim
		// disabled buttons.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(200,0,0,0)));
		
		// Each id must be present in menu_digitimers. Otherwise the field stays null and the
		// setOnTouchListener calls below throw.
		menu_reset_timer_image = (ImageView)findViewById(R.id.menu_reset_timer_image);
		menu_reset_score_image = (ImageView)findViewById(R.id.menu_reset_score_image);
		menu_reset_all_image = (ImageView)findViewById(R.id.menu_reset_all_image);
		menu_change_score_image = (ImageView)findViewById(R.id.menu_change_score_image);
		menu_buzzer_image = (ImageView)findViewById(R.id.menu_buzzer_image);
		menu_bluetooth_image = (ImageView)findViewById(R.id.menu_bluetooth_image);
		menu_device_image = (ImageView)findViewById(R.id.menu_device_image);
		menu_disconnect_image = (ImageView)findViewById(R.id.menu_disconnect_image);
		menu_display_image = (ImageView)findViewById(R.id.menu_display_image);
		menu_setting_image = (ImageView)findViewById(R.id.menu_setting_image);
		// All ten buttons share this one listener, and onTouch compares the touched view against
		// each field.
		menu_reset_timer_image.setOnTouchListener(this);
		menu_reset_score_image.setOnTouchListener(this);
		menu_reset_all_image.setOnTouchListener(this);
		menu_change_score_image.setOnTouchListener(this);
		menu_buzzer_image.setOnTouchListener(this);
		menu_bluetooth_image.setOnTouchListener(this);
		menu_device_image.setOnTouchListener(this);
		menu_disconnect_image.setOnTouchListener(this);
		menu_display_image.setOnTouchListener(this);
		menu_setting_image.setOnTouchListener(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// A running timer disables both reset buttons. Disabled views do not deliver touches to
		// their OnTouchListener, so those branches in onTouch cannot run.
		if(digi.startTimerFlg){
			changeEnabled(menu_reset_timer_image, false);
			changeEnabled(menu_reset_all_image, false);
		}else{
			// With the timer stopped, reset-timer is enabled only while centerSetFlg is set, and
			// reset-all is enabled either way. For example, stopped with centerSetFlg false gives
			// reset-timer greyed out and reset-all active.
			if(digi.centerSetFlg) changeEnabled(menu_reset_timer_image, true);
			else changeEnabled(menu_reset_timer_image, false);
			changeEnabled(menu_reset_all_image, true);
		}
		// With Bluetooth on, display, disconnect and device all start enabled. The two checks
		// below may then disable disconnect or device.
		if(digi.bluetoothOnFlg){
			menu_bluetooth_image.setImageResource(R.drawable.ic_bluetooth_on);
			changeEnabled(menu_display_image, true);
			changeEnabled(menu_disconnect_image, true);
			changeEnabled(menu_device_image, true);
			if(digi.displayModeFlg) menu_display_image.setImageResource(R.drawable.ic_display_active);
			else menu_display_image.setImageResource(R.drawable.ic_display);
			// Disconnect was enabled above. It is disabled again when none of the seven connection
			// flags is set.
			if(digi.db.connectFlg1 || digi.db.connectFlg2 || digi.db.connectFlg3 || digi.db.connectFlg4 || digi.db.connectFlg5
					|| digi.db.connectFlg6 || digi.db.connectFlg7){
				menu_disconnect_image.setImageResource(R.drawable.ic_disconnect_on);
			}else{
				menu_disconnect_image.setImageResource(R.drawable.ic_disconnect_off);
				changeEnabled(menu_disconnect_image, false);
			}
			// If digi.db.ba reports SCAN_MODE_CONNECTABLE_DISCOVERABLE, the device button shows
			// its on icon and is disabled. Otherwise it keeps the enabled state set above, with
			// the off icon.
			if(digi.db.ba.getScanMode()==BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
				menu_device_image.setImageResource(R.drawable.ic_device_on);
				changeEnabled(menu_device_image, false);
			}else menu_device_image.setImageResource(R.drawable.ic_device_off);
		}else{
			// With Bluetooth off, the three link buttons are disabled and their icons are left
			// unchanged.
			menu_bluetooth_image.setImageResource(R.drawable.ic_bluetooth_off);
			changeEnabled(menu_display_image, false);
			changeEnabled(menu_disconnect_image, false);
			changeEnabled(menu_device_image, false);
		}
	}
	
	/**
	 * Couples the enabled state with the look: disabled means the alpha-200 black overlay, and
	 * enabled means a fully transparent filter that removes it.
	 */
	public void changeEnabled(ImageView menu_button, boolean flg){
		menu_button.setEnabled(flg);
		if(flg) menu_button.setColorFilter(Color.argb(0,0,0,0));
		else menu_button.setColorFilter(Color.argb(200,0,0,0));
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Actions run on ACTION_DOWN. Only the buzzer also reacts to ACTION_UP or ACTION_CANCEL, so it
		// sounds only while held.
		switch(event.getAction() ){
		case MotionEvent.ACTION_DOWN:
			if(v==menu_reset_timer_image){
				digi.resetTimer(0);
				finishPopup();
			}else if(v==menu_reset_score_image){
				digi.resetScore();
				finishPopup();
			}else if(v==menu_reset_all_image){
				digi.resetAll(0);
				finishPopup();
			}else if(v==menu_change_score_image){
				digi.changeScore();
				finishPopup();
			}else if(v==menu_buzzer_image){
				// The buzzer does not close the menu, so the matching ACTION_UP or ACTION_CANCEL
				// can still call buzzerActionUp.
				digi.buzzerActionDown();
			}else if(v==menu_bluetooth_image){
				// Toggles the flag, lets resetBluetooth apply it, and persists it under
				// pref_bluetooth. commit finishes writing before the menu closes.
				digi.bluetoothFlg = digi.bluetoothFlg ? false : true;
				digi.resetBluetooth();
				SharedPreferences.Editor editor = DigitimerS.sharedPref.edit();
				editor.putBoolean("pref_bluetooth", digi.bluetoothFlg);
				editor.commit();
				finishPopup();
			}else if(v==menu_device_image){
				digi.db.visibleDevice();
				finishPopup();
			}else if(v==menu_disconnect_image){
				digi.clickDisconnect();
				finishPopup();
			}else if(v==menu_display_image){
				digi.displayModeFlg = digi.displayModeFlg ? false : true;
				digi.resetLayout();
				finishPopup();
			}else if(v==menu_setting_image){
				// Opens the settings dialog before dismissing this menu.
				digi.popupSetting.show();
				finishPopup();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if(v==menu_buzzer_image){
				digi.buzzerActionUp();
			}
		}
		// false leaves the event to the view's own touch handling after this listener.
		return false;
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of Back is intercepted: it closes the menu with the button sound and
        // counts as handled. Every other event, including the Back press, goes to the default
        // dispatch.
        boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_UP ) {
        	if(event.getKeyCode()== KeyEvent.KEYCODE_BACK){
        		finishPopup();
        	}else{  
        		handled = super.dispatchKeyEvent(event);
        	}
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
	
	/**
	 * The single exit path for this dialog, so the button sound plays before dismiss.
	 */
	public void finishPopup(){
		DigitimerS.buttonSound();
		this.dismiss();
	}
}
