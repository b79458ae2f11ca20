/*
 * Starts one of three timer activities from a mode string, and makes a set of views visible.
 */
package com.belvabex.digitimer4;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class SwitchActivity {
	Context context;
	Intent intent;
	
	public SwitchActivity(Context context){
		this.context = context;
	}
	
	public void resetActivity(String mode){
		// The substrings are tested in the order mode1, modeS, modeT, and the first match wins.
		// Any other string opens Digitimer4.
		if (mode.contains("mode1")) {
			intent = new Intent(this.context, Digitimer4.class);
			intent.setAction(Intent.ACTION_VIEW);
			this.context.startActivity(intent);
		} else if (mode.contains("modeS")) {
			intent = new Intent(this.context, DigitimerS.class);
			intent.setAction(Intent.ACTION_VIEW);
			this.context.startActivity(intent);
		} else if (mode.contains("modeT")) {
			intent = new Intent(this.context, DigitimerT.class);
			intent.setAction(Intent.ACTION_VIEW);
			this.context.startActivity(intent);
		}else{
			intent = new Intent(this.context, Digitimer4.class);
			intent.setAction(Intent.ACTION_VIEW);
			this.context.startActivity(intent);
		}
		
	}
	
	/**
	 * Shows myLayout and layout entries 3 to 5. The array needs at least six elements, or indexing
	 * throws.
	 */
	public void visibleMode(View myLayout, View[] layout){
		myLayout.setVisibility(View.VISIBLE);
		layout[3].setVisibility(View.VISIBLE);
		layout[4].setVisibility(View.VISIBLE);
		layout[5].setVisibility(View.VISIBLE);
	}
}
