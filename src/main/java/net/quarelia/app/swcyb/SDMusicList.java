/*
 * Lists every audio title in the external media store and plays a tapped track through a single
 * MediaPlayer. The tapped track's id and title stay in mediaId and itemName until finishMove
 * writes them to the file_clr preferences, frees the player and sets EditAct.dialogDisFlg. The
 * settings button, Back and onPause all call finishMove, and the first two then open EditAct.
 * musics holds ids in the same order as the adapter's titles, so one list position indexes both.
 */
package net.quarelia.app.swcyb;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class SDMusicList extends Activity {
	private ArrayList<String> musics;
	SharedPreferences.Editor	editor;
	SharedPreferences	sp;
	MediaPlayer mp;
	boolean mpSwitch = true;
	private String mediaId;
	private String itemName;

	private ReceivePlugInOut	receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This must come before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.answer_list);

		receiver	= new ReceivePlugInOut();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_list_item_1);

		musics = new ArrayList<String>();
		mp = new MediaPlayer();
		
		sp					= getSharedPreferences("file_clr", MODE_PRIVATE);
		editor				= sp.edit();

		ContentResolver cr = getApplicationContext().getContentResolver();
		// With no selection and no sort order, the query returns every audio row in the provider's
		// default order.
		Cursor cursor = cr.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media._ID }, null, null, null);
		// No audio on the device leaves the list empty
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String title = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE));

				adapter.add(title);
				String id = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media._ID));
				musics.add(id);

			} while (cursor.moveToNext());
		}
		// The cursor is closed even when moveToFirst found no rows.
		if (cursor != null) {
			cursor.close();
		}

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, 
					View view, 
					int position, 
					long id) {
				// A playing player is released and replaced, and any other is reset, so
				// setDataSource goes to an idle one.
				if(mp.isPlaying()) {
					mp.stop();
					mp.release();
					mp = new MediaPlayer();
				}
				mp.reset();
				mediaId = musics.get(position);
				itemName = (String) parent.getItemAtPosition(position);
				Toast.makeText(getApplicationContext(), itemName+" clicked", Toast.LENGTH_SHORT).show();


				try {
					// The track URI is the external audio URI with the row id appended, for
					// example id 42 gives that URI followed by /42.
					mp.setDataSource(
							getApplicationContext(), 
							Uri.withAppendedPath(
									MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
									mediaId));
				} catch (IllegalArgumentException e) {
					// A failed setDataSource is only logged; the player stays idle, so prepare
					// below throws and the user gets the toast.
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Only a prepared track starts; any other is told to the user.
				try {
					mp.prepare();
					mp.start();
				} catch (IllegalStateException | IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), itemName+" cannot be played", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		final Button btnSet	= (Button)findViewById(R.id.btnSoundSet);
		btnSet.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// finishMove runs before EditAct starts, so the choice is saved and the player
				// freed first.
				finishMove();
				final Intent intent = new Intent(SDMusicList.this, EditAct.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		// On key down, Back does what the settings button does, and the event is still passed on
		// afterwards.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction()==KeyEvent.ACTION_DOWN){
			finishMove();
			final Intent intent = new Intent(SDMusicList.this, EditAct.class);
			startActivity(intent);
		}
		return super.dispatchKeyEvent(e);
	}

	/**
	 * Saves the choice only after a track was tapped. It stops the player if it is playing and
	 * releases it, and always sets EditAct.dialogDisFlg.
	 */
	void finishMove(){
		// finish() only schedules the close, so the saving and releasing below still run.
		finish();
		if(mediaId != null && itemName != null){
			editor.putString("mediaId", mediaId); editor.commit();
			editor.putString("itemName", itemName); editor.commit();
			Toast.makeText(getApplicationContext(), "Set "+itemName, Toast.LENGTH_LONG).show();
		}
		// mp is set to null after release, so a second call skips the player; for example, the
		// button runs finishMove and then the pause caused by starting EditAct runs it again.
		if(mp != null){
			if(mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}
		EditAct.dialogDisFlg	= true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Because of this call, leaving the screen in any way saves the choice, frees the player
		// and finishes the activity.
		finishMove();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
	}
}
