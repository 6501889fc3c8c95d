/*
 * Opens ALRMStopDialog on every broadcast received; NEW_TASK is set because a receiver's context
 * has no activity task to join.
 */
package net.quarelia.app.swcyb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceivedActivity extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Alarm Intent
		Intent	intent2	= new Intent(context, ALRMStopDialog.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent2);
	}
}
