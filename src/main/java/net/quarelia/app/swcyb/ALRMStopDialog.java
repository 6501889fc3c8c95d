package net.quarelia.app.swcyb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

/**
 * Opened by ReceivedActivity when the timer's alarm fires. Plays the alarm sound chosen in the
 * settings until STOP is pressed.
 */
public class ALRMStopDialog extends Activity {
	MediaPlayer mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alrm_stop);

		// almSound 0 to 2 are EditAct's patterns, 3 the device track saved by SDMusicList.
		SharedPreferences sp = getSharedPreferences("file_clr", MODE_PRIVATE);
		int almSound = sp.getInt("almSound", 0);
		String mediaId = sp.getString("mediaId", null);
		if (almSound == 3 && mediaId != null) {
			mp = MediaPlayer.create(this, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId));
		}
		if (mp == null) {
			int[] patterns = {R.raw.alert2, R.raw.tronica2, R.raw.alarm};
			mp = MediaPlayer.create(this, patterns[almSound < 3 ? almSound : 0]);
		}
		mp.setLooping(sp.getBoolean("alrmLoopChk", false));
		mp.start();

		Button stop = (Button) findViewById(R.id.stopBtn);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back closes the screen as STOP does, so the sound ends with it either way.
		mp.stop();
		mp.release();
	}
}
