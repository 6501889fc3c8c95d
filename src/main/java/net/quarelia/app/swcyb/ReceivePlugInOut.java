package net.quarelia.app.swcyb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Writes headset state as "headsetConnected" into "file_clr".
 */
public class ReceivePlugInOut extends BroadcastReceiver {
	private boolean		headsetConnected	= false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences	sp		= context.getSharedPreferences("file_clr", Context.MODE_PRIVATE);
		SharedPreferences.Editor	editor	= sp.edit();
		if(intent.hasExtra("state")){
			// Only changes against the stored state are saved, so a first broadcast with state 0
			// writes nothing unless a connected headset is stored.
			headsetConnected	= sp.getBoolean("headsetConnected", headsetConnected);
			if (headsetConnected && intent.getIntExtra("state", 0) == 0){
				headsetConnected	= false;
				editor.putBoolean("headsetConnected", headsetConnected); editor.commit();
				System.out.println("plug_out");
			}else if (!headsetConnected && intent.getIntExtra("state", 0) == 1){
				headsetConnected	= true;
				editor.putBoolean("headsetConnected", headsetConnected); editor.commit();
				System.out.println("plug_in\ufffdI");
			}
		}
	}

}
