/*
 * Runs a settings screen whose choices are saved to the private "file_clr" preferences. Four
 * checkboxes mirror boolean flags and are all handled by onClick. An expandable list of three
 * groups dispatches child taps in onChildClick: some open dialogs (alarm sound, font, RGB colour
 * picker, size stepper), some toggle flags, and some start other activities. Colour edits pass
 * through the shared field mColor: the list handler seeds it from the target colour, colorDialog
 * changes it with seek bars, and OK copies it into that target's field and preference key. The sp
 * and editor fields are shared by many handlers and reassigned in several of them; a headset-plug
 * receiver and three media players live from onCreate or first use until onDestroy.
 */
package net.quarelia.app.swcyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that onClick below is the single handler for the four checkboxes
 * wired in onCreate.
 */
public class EditAct extends Activity implements OnClickListener{

	/**
	 * Bound in onCreate to the layout; each mirrors a boolean key in file_clr that onCreate
	 * restores and onClick saves.
	 */
	CheckBox chkAlrmLoop, chkNotify, chkNano, chkPause;
	CheckBox chkbox, chkCountDown, chkWidgetSound;

	LayoutInflater inflater;
	View dialogView;

	/**
	 * Codes passed to colorDialog as its where argument; the OK handler switches on them to choose
	 * which colour field and preference key receive mColor.
	 */
	final int CHANGE_LAP = 0;
	final int CHANGE_TXT = 1;
	final int CHANGE_BTN = 2;
	final int ABOUT = 3;
	final int OTHER_APPS = 4;
	final int CHANGE_WIDGET = 5;
	final int CHANGE_WID_TXT = 6;
	final int CHANGE_WID_CLK = 7;
	final int CHANGE_AD = 8;

	/**
	 * Checked in onResume; when true, the alarm dialog held in dialog is dismissed there.
	 */
	static boolean dialogDisFlg = false;
	/**
	 * Holds the most recently shown alarm-sound dialog so onResume can reach it.
	 */
	AlertDialog dialog;

	/**
	 * Shared handle on file_clr and its editor; several handlers reassign both before writing, and
	 * the size stepper's Set button writes through whatever editor is current at that moment.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	private ReceivePlugInOut receiver;
	
	/**
	 * Index of the last chosen alarm pattern, 0 to 3, mirrored into the almSound key.
	 */
	int almsNo;
	/**
	 * Preview players, null until the alarm dialog is first opened and released in onDestroy.
	 */
	MediaPlayer alm1, alm2, alm3;

	/**
	 * Working colour for the picker: seeded from the target colour before colorDialog opens,
	 * edited channel by channel, and copied back only on OK.
	 */
	int mColor = Color.WHITE;
	/**
	 * Defaults used when file_clr has no saved value for the matching key.
	 */
	int mAdColor = Color.BLACK;
	int mLapColor = Color.CYAN;
	int mTxtColor = Color.CYAN;
	int mBtnColor = Color.CYAN;
	int mWidgetColor = Color.CYAN;
	int mWidTxtColor = Color.CYAN;
	int mWidClkColor = Color.CYAN;
	/**
	 * Lap text size last produced by the stepper dialog; it is saved as lap_size only when Set is
	 * pressed.
	 */
	int thickSize = 22;


	/**
	 * Scratch reference to the child strings of the group being built in onCreate.
	 */
	String[] nowArray;


	/**
	 * Prepares the window, receiver, saved colours and checkbox states, then builds the expandable
	 * list and its child-click dispatch.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Window features must be requested before setContentView, otherwise Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit);

		receiver = new ReceivePlugInOut();
		// Paired with unregisterReceiver in onDestroy; without that call the registration would
		// outlive the activity.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		// Every setting on this screen is kept in file_clr, apart from the timing reset done in
		// onClick for the nano checkbox.
		sp = getSharedPreferences("file_clr", MODE_PRIVATE);
		editor = sp.edit();
		// Each colour picker starts from its saved colour.
		mAdColor = sp.getInt("adColor", mAdColor);
		mLapColor = sp.getInt("lap", mLapColor);
		mTxtColor = sp.getInt("txt", mTxtColor);
		mBtnColor = sp.getInt("btn", mBtnColor);
		mWidgetColor = sp.getInt("widgetC", mWidgetColor);
		mWidTxtColor = sp.getInt("widTxtC", mWidTxtColor);
		mWidClkColor = sp.getInt("widClkC", mWidClkColor);

		chkAlrmLoop = (CheckBox) findViewById(R.id.checkboxAlrmLoop);
		chkNotify = (CheckBox) findViewById(R.id.chkNotify);
		chkNano = (CheckBox) findViewById(R.id.checkboxNano);
		chkPause = (CheckBox) findViewById(R.id.checkboxPause);

		//イベントリスナーの設定
		chkAlrmLoop.setOnClickListener(this);
		chkNotify.setOnClickListener(this);
		chkNano.setOnClickListener(this);
		chkPause.setOnClickListener(this);

		//初期化処理
		boolean alrmLoopChk = sp.getBoolean("alrmLoopChk", false);
		chkAlrmLoop.setChecked(alrmLoopChk);
		boolean notifyChk = sp.getBoolean("notifyChk", false);
		chkNotify.setChecked(notifyChk);
		boolean nanoChk = sp.getBoolean("nanoChk", false);
		chkNano.setChecked(nanoChk);
		// pauseChk defaults to true, unlike the other three flags, which default to false.
		boolean pauseChk = sp.getBoolean("pauseChk", true);
		chkPause.setChecked(pauseChk);

		//elist
		Resources res = getResources();
		// The order of these groups fixes the groupPosition values 0, 1 and 2 that onChildClick
		// tests.
		String[] categoryList = {res.getString(R.string.main_skin_cstm), res.getString(R.string.widget_setting), res.getString(R.string.rcmnd_string)};
		// The order of these entries fixes childPosition 0 to 7 in group 0; for example the fifth
		// entry, index 4, opens the size stepper.
		String[] mainList = {res.getString(R.string.alerm),
				res.getString(R.string.font),
				res.getString(R.string.ad_color),
				res.getString(R.string.CHlap),
				res.getString(R.string.CHlap_txt),
				res.getString(R.string.CHtxt),
				res.getString(R.string.CHbtn),
				res.getString(R.string.CHoto)
		};

		// Indices 0 to 2 here match the group 1 cases (widget colour, widget text colour, widget
		// sound), and rcmndList matches the group 2 cases.
		String[] widgetList = {res.getString(R.string.widget_skin), res.getString(R.string.widget_txtC),res.getString(R.string.widget_sound)};
		String[] rcmndList = {res.getString(R.string.dev), res.getString(R.string.abt), res.getString(R.string.other_apps)};


		// parentList holds one map per group keyed by "title"; allChildList holds, per group, one
		// map per child keyed by "TITLE"; the adapter binds those keys to its text views.
		List<Map<String, String>> parentList = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> allChildList = new ArrayList<List<Map<String, String>>>();

		// カテゴリの設定
		for (int chGroup = 0; chGroup < categoryList.length; chGroup++) {
			Map<String, String> parentData = new HashMap<String, String>();
			parentData.put("title", categoryList[chGroup]);
			parentList.add(parentData);
		}

		// アイテムの設定
		for (int chGroup = 0; chGroup < categoryList.length; chGroup++) {
			List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
			// Picks the child array for this group; these branches must stay in step with
			// categoryList or nowArray keeps the previous group's items.
			if(chGroup ==0){
				nowArray = mainList;
			}else if(chGroup ==1){
				nowArray = widgetList;
			}else if(chGroup ==2){
				nowArray = rcmndList;
			}
			for (int chPosition = 0; chPosition < nowArray.length; chPosition++) {
				Map<String, String> childData = new HashMap<String, String>();
				childData.put("TITLE", nowArray[chPosition]);
				childList.add(childData);
			}
			allChildList.add(childList);
		}

		// The key arrays and view-id arrays pair up by position, so "title" fills TextView_parent
		// and "TITLE" fills TextView01.
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
				this,
				parentList,
				R.layout.expandable_parent,
				new String[] { "title" },
				new int[] { R.id.TextView_parent },
				allChildList,
				R.layout.expandable_child,
				new String[] { "TITLE" },
				new int[] { R.id.TextView01 }
				);

		ExpandableListView lv = (ExpandableListView)findViewById(R.id.expandableListView1);
		lv.setGroupIndicator(getResources().getDrawable(R.drawable.expndbl_indicator));
		lv.setAdapter(adapter);

		lv.setOnChildClickListener(new OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Each group is checked in its own if block; groupPosition can match only one of
				// them.
				if(groupPosition == 0){
					switch (childPosition) {
					case 0: //alrm
						// The fourth item's label shows the saved itemName, or "SD card" when none
						// has been stored.
						String SDsoundName = sp.getString("itemName", "SD card");
						final CharSequence[] items = {"Pattern1", "Pattern2", "Pattern3", "SD- " + SDsoundName};
						// The first opening of this dialog creates the three players, which are kept
						// until onDestroy. A selection plays that pattern once from its current position.
						if(alm1 == null){
							alm1 = MediaPlayer.create(getApplicationContext(), R.raw.alert2);
							alm2 = MediaPlayer.create(getApplicationContext(), R.raw.tronica2);
							alm3 = MediaPlayer.create(getApplicationContext(),R.raw.alarm);
						}

						dialog = new AlertDialog.Builder(EditAct.this)
						.setTitle("Set alarm sound")
						.setSingleChoiceItems(items, sp.getInt("almSound", 0), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								switch(item){
								case 0:
									alm1.start();
									almsNo = 0;
									editor.putInt("almSound", almsNo);
									editor.commit();
									break;
								case 1:
									alm2.start();
									almsNo = 1;
									editor.putInt("almSound", almsNo);
									editor.commit();
									break;
								case 2:
									alm3.start();
									almsNo = 2;
									editor.putInt("almSound", almsNo);
									editor.commit();
									break;
								case 3:
									// Choosing the SD entry saves index 3 and opens SDMusicList by
									// explicit class name; no preview is played for it.
									almsNo = 3;
									editor.putInt("almSound", almsNo);
									editor.commit();
									Intent intent = new Intent();
									intent.setClassName("net.quarelia.app.swcyb", "net.quarelia.app.swcyb.SDMusicList");
									startActivity(intent);
									break;
								}
							}
						})
						.setPositiveButton("SET", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
						.show();

						break;
					case 1: //font
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditAct.this);
						final CharSequence[] colors = {"Simple", "Degital", "Cyber"};

						alertDialogBuilder.setTitle("Font Setting");
						// Tapping an item saves its index (Simple 0, Degital 1, Cyber 2) as
						// fontStl; a plain item list closes itself after the tap.
						alertDialogBuilder.setItems(colors, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								switch(which){
								case 0:
									editor.putInt("fontStl", 0);
									editor.commit();
									break;
								case 1:
									editor.putInt("fontStl", 1);
									editor.commit();
									break;
								case 2:
									editor.putInt("fontStl", 2);
									editor.commit();
									break;
								}
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						break;

					case 2: //ad
						// Seeding mColor with the target's current colour makes the picker's bars
						// and preview start from it.
						mColor = mAdColor;
						colorDialog(CHANGE_AD);
						break;
					case 3: //lap
						mColor = mLapColor;
						colorDialog(CHANGE_LAP);
						break;
					case 4: //lap_size
						showDialog_plmin();
						break;
					case 5: //txt
						mColor = mTxtColor;
						colorDialog(CHANGE_TXT);
						break;
					case 6: //btn
						mColor = mBtnColor;
						colorDialog(CHANGE_BTN);
						break;
					case 7: //oto
						// Toggles otochk; a missing value counts as true, so the first tap ever
						// stores false and shows the OFF toast.
						sp = getSharedPreferences("file_clr", MODE_PRIVATE);
						editor = sp.edit();
						if(!sp.getBoolean("otochk", true)){
							editor.putBoolean("otochk", true);
							editor.commit();
							String ONs = getResources().getString(R.string.CHoto) + " ON";
							Toast.makeText(EditAct.this, ONs, Toast.LENGTH_SHORT).show();
						}else{
							editor.putBoolean("otochk", false);
							editor.commit();
							String OFFs = getResources().getString(R.string.CHoto) + " OFF";
							Toast.makeText(EditAct.this, OFFs, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
				if(groupPosition == 1){
					switch (childPosition) {
					case 0: //widget
						mColor = mWidgetColor;
						colorDialog(CHANGE_WIDGET);
						break;
					case 1: //widgte text
						mColor = mWidTxtColor;
						colorDialog(CHANGE_WID_TXT);
						break;
					case 2: //sound
						sp = getSharedPreferences("file_clr", MODE_PRIVATE);
						editor = sp.edit();
						// Same toggle pattern as otochk: with no stored widgetSoundChk, the first
						// tap saves false and reports OFF.
						if(!sp.getBoolean("widgetSoundChk", true)){
							editor.putBoolean("widgetSoundChk", true);
							editor.commit();
							String ONw = getResources().getString(R.string.widget_sound) + " ON";
							Toast.makeText(EditAct.this, ONw, Toast.LENGTH_SHORT).show();
						}else{
							editor.putBoolean("widgetSoundChk", false);
							editor.commit();
							String OFFw = getResources().getString(R.string.widget_sound) + " OFF";
							Toast.makeText(EditAct.this, OFFw, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
				if(groupPosition == 2){
					switch (childPosition) {
					case 0://developer site
						// Opens a store search through a market URI; when no installed app can
						// handle it, the catch shows no_store instead of letting the activity
						// crash.
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:ExampleDeveloper"));
						try {
							startActivity(i);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(EditAct.this, R.string.no_store, Toast.LENGTH_SHORT).show();
						}
						break;
					case 1://abt
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), AbtAct.class);
						startActivity(intent);
						break;
					case 2://other apps
						Intent others = new Intent();
						others.setClass(getApplicationContext(), OtherApps.class);
						startActivity(others);
						break;
					}
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});//onChildClickListener
	}//onCreate

	//共通クリックメソッド
	public void onClick(View v) {
		// Each branch saves the box's new state to file_clr; the setChecked call re-applies the
		// state the box already shows.
		switch (v.getId()) {

		case R.id.chkNotify: // 常駐フラグ
			sp = getSharedPreferences("file_clr", MODE_PRIVATE);
			editor = sp.edit();
			// 状態を見て通知を表示・解除
			if (chkNotify.isChecked()) {
				editor.putBoolean("notifyChk", true);
				editor.commit();
				chkNotify.setChecked(true);

			//実際の処理
			sendNotification();

			} else {
				editor.putBoolean("notifyChk", false);
				editor.commit();
				chkNotify.setChecked(false);

				//実際の処理
				cancelNotification();
			}

			break;

		case R.id.checkboxPause: // 継続フラグ
			sp = getSharedPreferences("file_clr", MODE_PRIVATE);
			editor = sp.edit();
			if (chkPause.isChecked()) {
				editor.putBoolean("pauseChk", true);
				editor.commit();
				chkPause.setChecked(true);
			} else {
				editor.putBoolean("pauseChk", false);
				editor.commit();
				chkPause.setChecked(false);
			}

			break;

		case R.id.checkboxAlrmLoop: // アラームループフラグ
			sp = getSharedPreferences("file_clr", MODE_PRIVATE);
			editor = sp.edit();
			if (chkAlrmLoop.isChecked()) {
				editor.putBoolean("alrmLoopChk", true);
				editor.commit();
				chkAlrmLoop.setChecked(true);
			} else {
				editor.putBoolean("alrmLoopChk", false);
				editor.commit();
				chkAlrmLoop.setChecked(false);
			}
			break;

		case R.id.checkboxNano: // ナノ秒(nanoChk)フラグ変更イベント処理
			sp = getSharedPreferences("file_clr",
					MODE_PRIVATE);
			editor = sp.edit();
			//resetのためのインスタンス
			SharedPreferences Pre 
			= getSharedPreferences("file_Time",Context.MODE_PRIVATE);
			SharedPreferences.Editor editSP = Pre.edit();
			// Any change of the nano setting, on or off, first resets file_Time: lapNo and
			// startDate become 0 and stopFlg becomes true.
			editSP.putInt("lapNo", 0);
			editSP.putLong("startDate", 0);
			editSP.putBoolean("stopFlg", true);
			editSP.commit();
			if (chkNano.isChecked()) {
				editor.putBoolean("nanoChk", true);
				editor.commit();
				chkNano.setChecked(true);
			} else {
				editor.putBoolean("nanoChk", false);
				editor.commit();
				chkNano.setChecked(false);
			}
			break;
		}
	}//OnClick


	/**
	 * Builds the RGB picker from dialog_picker. OK stores mColor under the key chosen by where;
	 * closing the dialog any other way leaves mColor edited but no field or preference updated.
	 */
	private void colorDialog(final int where){
		final String rString = getResources().getString(R.string.color_picker_red);
		final String gString = getResources().getString(R.string.color_picker_green);
		final String bString = getResources().getString(R.string.color_picker_blue);

		//UIを取得しリスナを定義
		inflater = LayoutInflater.from(this);
		dialogView = inflater.inflate(R.layout.dialog_picker, null);

		final TextView textR = (TextView)dialogView.findViewById(R.id.colorPickerTextR);
		// Each label shows its channel as two hex digits; for example, mColor 0xFF3366CC gives red
		// (33), green (66) and blue (CC).
		textR.setText(String.format("%s(%02X)", rString, (mColor & 0xff0000) >> 16));

		final TextView textG = (TextView)dialogView.findViewById(R.id.colorPickerTextG);
		textG.setText(String.format("%s(%02X)", gString, (mColor & 0x00ff00) >> 8));

		final TextView textB = (TextView)dialogView.findViewById(R.id.colorPickerTextB);
		textB.setText( String.format("%s(%02X)", bString, mColor & 0x0000ff));

		final TextView viewer = (TextView)dialogView.findViewById(R.id.colorPickerViewer);
		viewer.setBackgroundColor(mColor);
		// Tapping the preview redraws it from the current mColor.
		viewer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//色の表示

				viewer.setBackgroundColor(mColor);
			}
		});

		final SeekBar seekBarR = (SeekBar)dialogView.findViewById(R.id.colorPickerSeekBarR);
		// Progress is set before the listener is attached, so this initial value fires no
		// callback.
		seekBarR.setProgress((mColor & 0xff0000) >> 16);
		seekBarR.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// All three callbacks apply the same update, so the label and preview follow the bar
			// while it is dragged as well as when it is released.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				textR.setText(String.format("%s(%02X)", rString, value));
				// The mask clears bits 16 to 23 and ORs in the new red byte, keeping alpha, green
				// and blue; 0xFF3366CC with value 0x80 becomes 0xFF8066CC.
				mColor = (mColor & 0xff00ffff) | (value << 16);
				viewer.setBackgroundColor(mColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				textR.setText(String.format("%s(%02X)", rString, value));
				mColor = (mColor & 0xff00ffff) | (value << 16);
				viewer.setBackgroundColor(mColor);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = seekBar.getProgress();
				textR.setText(String.format("%s(%02X)", rString, value));
				mColor = (mColor & 0xff00ffff) | (value << 16);
				viewer.setBackgroundColor(mColor);
			}
		});

		final SeekBar seekBarG = (SeekBar)dialogView.findViewById(R.id.colorPickerSeekBarG);
		seekBarG.setProgress((mColor & 0x00ff00) >> 8);
		seekBarG.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				textG.setText(String.format("%s(%02X)", gString, value));
				// The mask clears bits 8 to 15 for green; 0xFF3366CC with value 0x10 becomes
				// 0xFF3310CC.
				mColor = (mColor & 0xffff00ff) | (value << 8);
				viewer.setBackgroundColor(mColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				textG.setText(String.format("%s(%02X)", gString, value));
				mColor = (mColor & 0xffff00ff) | (value << 8);
				viewer.setBackgroundColor(mColor);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = seekBar.getProgress();
				textG.setText(String.format("%s(%02X)", gString, value));
				mColor = (mColor & 0xffff00ff) | (value << 8);
				viewer.setBackgroundColor(mColor);
			}
		});

		final SeekBar seekBarB = (SeekBar)dialogView.findViewById(R.id.colorPickerSeekBarB);
		seekBarB.setProgress(mColor & 0x0000ff);
		seekBarB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				textB.setText(String.format("%s(%02X)", bString, value));
				// The mask clears the low byte for blue; 0xFF3366CC with value 0x00 becomes
				// 0xFF336600.
				mColor = (mColor & 0xffffff00) | value;
				viewer.setBackgroundColor(mColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				textB.setText(String.format("%s(%02X)", bString, value));
				mColor = (mColor & 0xffffff00) | value;
				viewer.setBackgroundColor(mColor);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = seekBar.getProgress();
				textB.setText(String.format("%s(%02X)", bString, value));
				mColor = (mColor & 0xffffff00) | value;
				viewer.setBackgroundColor(mColor);
			}
		});

		//ダイアログの設定
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(dialogView);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int idx) {
				
				//選択した色を保存
				SharedPreferences sp = getSharedPreferences("file_clr", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				// where selects both the in-memory field and the preference key; onCreate reads
				// the same keys back the next time the screen is created.
				switch(where){
				case CHANGE_LAP:
					mLapColor = mColor;
					editor.putInt("lap", mLapColor);
					editor.commit();
					break;
				case CHANGE_TXT:
					mTxtColor= mColor;
					editor.putInt("txt", mTxtColor);
					editor.commit();
					break;
				case CHANGE_BTN:
					mBtnColor= mColor;
					editor.putInt("btn", mBtnColor);
					editor.commit();
					break;
				case CHANGE_WIDGET:
					mWidgetColor= mColor;
					editor.putInt("widgetC", mWidgetColor);
					editor.commit();
					break;

				case CHANGE_WID_TXT:
					mWidTxtColor= mColor;
					editor.putInt("widTxtC", mWidTxtColor);
					editor.commit();
					break;

				case CHANGE_WID_CLK:
					mWidClkColor= mColor;
					editor.putInt("widClkC", mWidClkColor);
					editor.commit();
					break;

				case CHANGE_AD:
					mAdColor = mColor;
					editor.putInt("adColor", mAdColor);
					editor.commit();
					break;
				}

			}
		});

		alert.show();
	}

	//ノチィフィ起動	
	private void sendNotification() {

		Intent intent = new Intent(this, SWcyAct.class);
		// Tapping the notification opens SWcyAct; FLAG_UPDATE_CURRENT reuses the PendingIntent for
		// request code 0 and refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The notification carries only a ticker, icon and title; it is posted under id 111,
		// replacing any earlier one with that id.
		Notification notification = new NotificationCompat.Builder(
				getApplicationContext()).setContentIntent(contentIntent)
				.setTicker("TRONICA") // 通知バーに表示される文字
				.setSmallIcon(R.drawable.icon) // 通知アイコン
				.setContentTitle("TRONICA") // タイトル
				.build();

		// NotificationManagerを取得
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 上記で作成している通知を表示
		manager.notify(111, notification);
	}// sendNotification

	//取り消し	
	private void cancelNotification(){
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// cancel removes the id 111 notification, and cancelAll then clears every other
		// notification this app has posted.
		notificationManager.cancel(111);
		notificationManager.cancelAll();
	}//cancelNotification


	//バックキーのスレッドへの対応
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down half of Back acts: it finishes this screen and starts SWcyAct. The
		// event still goes to super, so default Back handling also runs.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if(event.getAction()== KeyEvent.ACTION_DOWN) {
				finish();
				Intent intent = new Intent();
				intent.setClass(this, SWcyAct.class);
				startActivity(intent);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	//ホームキー その他のスレッドへの対応
	protected void onPause(){
		super.onPause();
		// Any pause finishes the screen, including leaving via Home or opening SDMusicList, AbtAct
		// or OtherApps from the list.
		finish();
	}

	protected void onResume(){
		super.onResume();
		// Dismisses the stored alarm dialog only when the static flag is set and a dialog has been
		// shown.
		if(dialogDisFlg){
			if(dialog!=null){
				dialog.dismiss();
			}
		}
	}

	protected void onDestroy(){
		super.onDestroy();
		// Releases the registration made in onCreate.
		unregisterReceiver(receiver);
		// The three players are always created together, so checking alm1 alone covers all of
		// them.
		if(alm1 != null){
			alm1.release();
			alm2.release();
			alm3.release();
		}
	}

	/**
	 * Shows a full-width dialog whose plus and minus buttons step the number in tv and whose Set
	 * button saves thickSize as lap_size.
	 */
	void showDialog_plmin() {

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int dialogWidth = metrics.widthPixels;// 画面サイズ

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_plmin);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Sets the dialog width to the full screen width in pixels.
		lp.width = dialogWidth; 
		dialog.getWindow().setAttributes(lp);

		final TextView tv = (TextView) dialog.findViewById(R.id.tv);

		Button pls = (Button) dialog.findViewById(R.id.plsBtn);
		pls.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// plsminPush returns the stepped value, which becomes the new thickSize.
				thickSize = plsminPush(thickSize, tv, true);
			}
		});
		Button min = (Button) dialog.findViewById(R.id.minBtn);
		min.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				thickSize = plsminPush(thickSize, tv, false);
			}
		});
		Button set = (Button) dialog.findViewById(R.id.setBtn);
		set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {// setボタンが押されたらセットして終わる
				// Writes through the shared editor field, which points at file_clr whichever
				// handler last reassigned it.
				editor.putInt("lap_size", thickSize);
				editor.commit();

				dialog.dismiss();
			}
		});
		dialog.show();// 最後に表示
	}//showDialog_plmin

	/**
	 * The result comes only from tv's text: it adds or subtracts one, writes the number back and
	 * returns it. Text 22 with plsnaratrue true becomes 23; non-numeric text makes parseInt throw
	 * NumberFormatException.
	 */
	int plsminPush(int counter, TextView tv, boolean plsnaratrue) {
		if (plsnaratrue)
			counter = Integer.parseInt(tv.getText().toString()) + 1;
		else
			counter = Integer.parseInt(tv.getText().toString()) - 1;
		tv.setText(Integer.toString(counter));
		return counter;
	}

}//EditAct
