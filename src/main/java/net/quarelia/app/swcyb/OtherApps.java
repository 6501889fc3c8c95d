/*
 * Shows a screen with one button that opens a publisher search in a store app, or shows a toast if
 * no app can handle the link. The screen finishes on Back or on any pause. While it exists, it
 * registers ReceivePlugInOut for headset plug broadcasts, which records the connection state in
 * the file_clr preferences.
 */
package net.quarelia.app.swcyb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class OtherApps extends Activity implements View.OnClickListener{
	Button button;
	
	private ReceivePlugInOut	receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rcm);
		
		receiver	= new ReceivePlugInOut();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		
		Button ran1 = (Button) findViewById(R.id.ran1);
        ran1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ran1:
				// Needs an app that handles market: links. Without one, a toast says so.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")); 
				try {
			        startActivity(i);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.no_store, Toast.LENGTH_SHORT).show();
				}
				break;
		}

	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent e){
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction()==KeyEvent.ACTION_DOWN){
            finish();
        }
        return super.dispatchKeyEvent(e);
    }
    

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}
	
}
