/*
 * Robolectric tests for the settings screen EditAct and the screens it leads to: check boxes, the
 * colour and size dialogs, the alarm sound choice through SDMusicList, and the link rows.
 * Everything is checked through the "file_clr" preferences and the intents, dialogs and toasts the
 * screens leave behind. row reaches a settings entry by collapsing the list's three groups and
 * opening one. Tracks is registered under the media authority so the track list reads two fixed
 * rows. The media info provider set in setUp lets any player open any source.
 */
package net.quarelia.app.swcyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private SharedPreferences clr;

	/** The device's media store, holding two tracks. */
	public static class Tracks extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, and MatrixCursor fills columns by
			// position, so a projection of other than four columns makes addRow throw.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Ids are strings; "8" is Song B, the id that later tests look up through track("8").
			cursor.addRow(new Object[] {"Album", "Artist", "Song A", "7"});
			cursor.addRow(new Object[] {"Album", "Artist", "Song B", "8"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		app = RuntimeEnvironment.getApplication();
		clr = app.getSharedPreferences("file_clr", Context.MODE_PRIVATE);
	}

	/**
	 * Each call builds a new EditAct, which reads the saved preferences again.
	 */
	private static EditAct edit() {
		return Robolectric.buildActivity(EditAct.class).setup().get();
	}

	/** Taps a row of the settings list, as its group open alone shows it. */
	private static void row(EditAct e, int group, int child) {
		// With all three groups collapsed and one opened, the groups before it take one row each,
		// and its own header one more. For example, row(e, 2, 0) clicks flat position 3 and row(e,
		// 0, 1) position 2.
		ExpandableListView list = (ExpandableListView) e.findViewById(R.id.expandableListView1);
		for (int g = 0; g < 3; g++) {
			list.collapseGroup(g);
		}
		list.expandGroup(group);
		list.performItemClick(null, group + 1 + child, 0);
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Runs the work that dialogs post to the main looper, so it is done before the preferences are
	 * read.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkBoxesWriteTheirPrefs() {
		SharedPreferences time = app.getSharedPreferences("file_Time", Context.MODE_PRIVATE);
		// A running session is stored so that the nano box's reset of it can be seen.
		time.edit().putInt("lapNo", 3).putLong("startDate", 5000).putBoolean("stopFlg", false).commit();
		EditAct e = edit();
		CheckBox loop = (CheckBox) e.findViewById(R.id.checkboxAlrmLoop);
		CheckBox notify = (CheckBox) e.findViewById(R.id.chkNotify);
		CheckBox nano = (CheckBox) e.findViewById(R.id.checkboxNano);
		CheckBox pause = (CheckBox) e.findViewById(R.id.checkboxPause);
		assertFalse(loop.isChecked() || notify.isChecked() || nano.isChecked());
		// Pause lines default to on, unlike the other three boxes.
		assertTrue(pause.isChecked());

		loop.performClick();
		assertTrue(clr.getBoolean("alrmLoopChk", false));
		pause.performClick();
		assertFalse(clr.getBoolean("pauseChk", true));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notify.performClick();
		assertTrue(clr.getBoolean("notifyChk", false));
		// Notification id 111 is posted when notify is checked and cancelled when it is cleared.
		assertNotNull(shadowOf(notifications).getNotification(111));
		notify.performClick();
		assertFalse(clr.getBoolean("notifyChk", true));
		assertNull(shadowOf(notifications).getNotification(111));
		nano.performClick();
		assertTrue(clr.getBoolean("nanoChk", false));
		// Switching to nano mode clears the stored session: lap count and start time are 0 and the
		// run is marked stopped.
		assertEquals(0, time.getInt("lapNo", -1));
		assertEquals(0, time.getLong("startDate", -1));
		assertTrue(time.getBoolean("stopFlg", false));

		EditAct again = edit();
		assertTrue(((CheckBox) again.findViewById(R.id.checkboxAlrmLoop)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkboxPause)).isChecked());
	}

	@Test
	public void lookAndSoundRowsAreAppliedByTheMainScreen() {
		EditAct e = edit();
		row(e, 0, 1);
		// Item 1 of the font dialog is stored as fontStl 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, clr.getInt("fontStl", -1));

		row(e, 0, 5);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) picker.findViewById(R.id.colorPickerSeekBarR)).setProgress(0x80);
		// The bar value is shown as two hex digits, 0x80 as "Red(80)".
		assertEquals("Red(80)", ((TextView) picker.findViewById(R.id.colorPickerTextR)).getText().toString());
		picker.findViewById(R.id.colorPickerViewer).performClick();
		// Tapping the preview opens no further dialog.
		assertEquals(picker, ShadowAlertDialog.getLatestAlertDialog());
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Only the red byte changes from the text colour's starting white: 0xFFFFFFFF becomes
		// 0xFF80FFFF.
		assertEquals(0xFF80FFFF, clr.getInt("txt", 0));

		row(e, 0, 4);
		Dialog size = ShadowDialog.getLatestDialog();
		size.findViewById(R.id.plsBtn).performClick();
		size.findViewById(R.id.plsBtn).performClick();
		// Two taps on plus take the size from 22 to 24; Set stores it and closes the dialog.
		assertEquals("24", ((TextView) size.findViewById(R.id.tv)).getText().toString());
		size.findViewById(R.id.setBtn).performClick();
		assertFalse(size.isShowing());
		assertEquals(24, clr.getInt("lap_size", 0));

		// Each tap on this row toggles otochk: off with a toast, on, then off again, which is how
		// the main screen is launched.
		row(e, 0, 7);
		assertFalse(clr.getBoolean("otochk", true));
		assertEquals("Sound OFF", ShadowToast.getTextOfLatestToast());
		row(e, 0, 7);
		assertTrue(clr.getBoolean("otochk", false));
		row(e, 0, 7);
		row(e, 1, 2);
		assertFalse(clr.getBoolean("widgetSoundChk", true));

		SWcyAct a = Robolectric.buildActivity(SWcyAct.class).setup().get();
		float density = app.getResources().getDisplayMetrics().density;
		// lap_size is applied in dp, so it is scaled by density, not scaledDensity.
		assertEquals(24 * density, ((TextView) a.findViewById(R.id.lapText)).getTextSize(), 0.01);
		assertEquals(0xFF80FFFF, ((TextView) a.findViewById(R.id.Counter)).getCurrentTextColor());
		// With sound off, the players exist but stay PREPARED instead of being started, both at
		// launch and on START.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(a.mepAge).getState());
		a.findViewById(R.id.startButton).performClick();
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(a.mepStart).getState());
	}

	@Test
	public void pickerBarsReplaceOnlyTheirOwnByte() {
		EditAct e = edit();
		row(e, 0, 3);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The lap colour picker opens with red 00 and blue FF.
		assertEquals("Red(00)", ((TextView) picker.findViewById(R.id.colorPickerTextR)).getText().toString());
		assertEquals(0xFF, ((SeekBar) picker.findViewById(R.id.colorPickerSeekBarB)).getProgress());
		((SeekBar) picker.findViewById(R.id.colorPickerSeekBarG)).setProgress(0x12);
		((SeekBar) picker.findViewById(R.id.colorPickerSeekBarB)).setProgress(0x34);
		assertEquals("Green(12)", ((TextView) picker.findViewById(R.id.colorPickerTextG)).getText().toString());
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Green 0x12 and blue 0x34 replace only their own bytes, giving 0xFF001234; the text
		// colour key stays untouched.
		assertEquals(0xFF001234, clr.getInt("lap", 0));
		assertFalse(clr.contains("txt"));

		// The next picker starts from the saved colour; leaving it without OK saves nothing.
		row(e, 0, 3);
		picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0x12, ((SeekBar) picker.findViewById(R.id.colorPickerSeekBarG)).getProgress());
		((SeekBar) picker.findViewById(R.id.colorPickerSeekBarR)).setProgress(0xFF);
		// Dismissing without OK keeps the stored colour even though the red bar moved.
		picker.dismiss();
		assertEquals(0xFF001234, clr.getInt("lap", 0));
	}

	@Test
	public void lapSizeStepsFromTheShownNumberWithoutBounds() {
		EditAct e = edit();
		TextView tv = new TextView(e);
		tv.setText("0");
		// The step is taken from the shown text "0", not from the first argument, and with no
		// lower bound: minus gives -1, and plus from "-1" gives 0 despite the 99.
		assertEquals(-1, e.plsminPush(22, tv, false));
		assertEquals("-1", tv.getText().toString());
		assertEquals(0, e.plsminPush(99, tv, true));
	}

	@Test
	public void alarmSoundFromPatternsOrTheDevice() {
		// Registers Tracks under the media authority, so the device-track list reads its two rows.
		Robolectric.setupContentProvider(Tracks.class, "media");
		ActivityController<EditAct> settings = Robolectric.buildActivity(EditAct.class).setup();
		EditAct e = settings.get();
		row(e, 0, 0);
		AlertDialog sounds = ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 reads "SD- SD card" until a track name has been saved.
		assertEquals("SD- SD card", shadowOf(sounds).getItems()[3].toString());
		shadowOf(sounds).clickOnItem(1);
		assertEquals(1, clr.getInt("almSound", -1));
		MediaPlayer pattern = e.alm2;
		// Choosing a pattern plays it as a preview in alm2; opening the dialog again reuses that
		// player.
		assertTrue(pattern.isPlaying());
		row(e, 0, 0);
		assertSame(pattern, e.alm2);
		sounds = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sounds).clickOnItem(3);
		assertEquals(3, clr.getInt("almSound", -1));
		// Choosing item 3 stores almSound 3 and opens SDMusicList; the intent is kept to build
		// that screen later.
		Intent picker = nextStarted();
		assertEquals(SDMusicList.class.getName(), picker.getComponent().getClassName());
		settings.pause().stop().destroy();
		// Destroying the settings screen releases the preview player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(pattern).getState());

		// Like a device's, the players made from here on throw when used in the wrong state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		SDMusicList list = Robolectric.buildActivity(SDMusicList.class, picker).setup().get();
		ListView tracks = (ListView) list.findViewById(R.id.listview);
		assertEquals(2, tracks.getCount());
		assertEquals("Song B", tracks.getItemAtPosition(1));
		// Row 1 is Song B, so the tap plays id 8.
		tracks.performItemClick(null, 1, 1);
		assertTrue(list.mp.isPlaying());
		assertEquals(track("8"), shadowOf(list.mp).getDataSource());
		// After a track has played to its end, the next one tapped plays; one that can't be opened is told.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		tracks.performItemClick(null, 0, 0);
		assertTrue(list.mp.isPlaying());
		assertEquals(track("7"), shadowOf(list.mp).getDataSource());
		// The IOException makes opening id 8 fail, which must leave nothing playing and show a
		// toast naming the song.
		ShadowMediaPlayer.addException(track("8"), new IOException());
		tracks.performItemClick(null, 1, 1);
		assertFalse(list.mp.isPlaying());
		assertEquals("Song B cannot be played", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.btnSoundSet).performClick();
		assertTrue(list.isFinishing());
		// Set stores the last tapped row's id and title and returns to EditAct.
		assertEquals("8", clr.getString("mediaId", null));
		assertEquals("Song B", clr.getString("itemName", null));
		assertEquals(EditAct.class.getName(), nextStarted().getComponent().getClassName());

		row(edit(), 0, 0);
		// The saved title replaces "SD card" in item 3.
		assertEquals("SD- Song B", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[3].toString());
	}

	private DataSource track(String id) {
		// The same content URI form that ALRMStopDialog builds from mediaId.
		return DataSource.toDataSource(app, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
	}

	@Test
	public void linksAndNavigation() {
		AbtAct about = Robolectric.buildActivity(AbtAct.class).setup().get();
		about.findViewById(R.id.policy).performClick();
		Intent policy = nextStarted();
		// The policy link opens as a view intent for its web page.
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals("http://app.example/policy.html", policy.getDataString());

		OtherApps others = Robolectric.buildActivity(OtherApps.class).setup().get();
		others.findViewById(R.id.ran1).performClick();
		assertEquals("market://search?q=pub:ExamplePublisher", nextStarted().getDataString());

		SWcyAct main = Robolectric.buildActivity(SWcyAct.class).setup().get();
		main.findViewById(R.id.skin).performClick();
		// The skin button replaces the main screen with settings.
		assertTrue(main.isFinishing());
		assertEquals(EditAct.class.getName(), nextStarted().getComponent().getClassName());

		EditAct e = edit();
		// In group 2, row 0 opens the store search, row 1 AbtAct and row 2 OtherApps.
		row(e, 2, 0);
		Intent developer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, developer.getAction());
		assertEquals("market://search?q=pub:ExampleDeveloper", developer.getDataString());
		row(e, 2, 1);
		assertEquals(AbtAct.class.getName(), nextStarted().getComponent().getClassName());
		row(e, 2, 2);
		assertEquals(OtherApps.class.getName(), nextStarted().getComponent().getClassName());
		// Without a store app, the store links tell so.
		shadowOf(app).checkActivities(true);
		others.findViewById(R.id.ran1).performClick();
		assertEquals("No store app found", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		row(e, 2, 0);
		assertEquals("No store app found", ShadowToast.getTextOfLatestToast());
		// Back on the settings screen finishes it and opens SWcyAct.
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(e.isFinishing());
		assertEquals(SWcyAct.class.getName(), nextStarted().getComponent().getClassName());
	}
}
