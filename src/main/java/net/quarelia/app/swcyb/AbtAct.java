/*
 * Shows the about screen, whose policy button opens a web page in whichever app handles VIEW
 * intents. The screen finishes itself on Back or on any pause.
 */
package net.quarelia.app.swcyb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class AbtAct extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.abt);
		
		Button policy = (Button) findViewById(R.id.policy);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://app.example/policy.html");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent e){
        // finish() runs on the key-down half of Back, and the event still goes on to the
        // superclass.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction()==KeyEvent.ACTION_DOWN){
            finish();
        }
        return super.dispatchKeyEvent(e);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Opening the policy page pauses this activity, so it ends then too; coming back shows the
		// screen beneath it.
		finish();
	}

}
