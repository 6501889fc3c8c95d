/*
 * Robolectric tests for the main stopwatch screen SWcyAct, driven by the paused main looper, whose
 * clock moves only when idle is called. They cover the START/LAP and STOP/RESET buttons, pause
 * lines, nano mode, continuing a run across relaunches through the "file_Time" preferences, the
 * timer dialog's alarm, lap export, the rating prompt, the counter's shrinking and the two
 * duration formatters. Robolectric gives each test fresh preferences, so each one writes only the
 * keys it needs before launch. Timing checks use assertMatches where redraws can add a few
 * milliseconds.
 */
package net.quarelia.app.swcyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {
	private Application app;

	@Before
	public void setUp() {
		// Gives any source a short track, so the activity's sound players can be created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		app = RuntimeEnvironment.getApplication();
	}

	private SWcyAct launch() {
		return Robolectric.buildActivity(SWcyAct.class).setup().get();
	}

	private static String text(SWcyAct a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(SWcyAct a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Moves the main looper's clock on by ms and runs what falls due, which advances the counter.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Written before launch, since the activity reads these flags at creation.
	 */
	private void clr(String key, boolean value) {
		app.getSharedPreferences("file_clr", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	// Each redraw moves the host's clock on by a frame, so times after the first step are matched
	// to the tens of milliseconds.
	private static void assertMatches(String regex, String actual) {
		// The actual text is the failure message, so a mismatch shows it.
		assertTrue(actual, actual.matches(regex));
	}

	private static void assertButtons(SWcyAct a, String start, String stop) {
		assertEquals(start, text(a, R.id.startButton));
		assertEquals(stop, text(a, R.id.stopButton));
	}

	@Test
	public void startLapStopRestartReset() {
		SWcyAct a = launch();
		// The ad view must be the first child of addlay.
		assertTrue(((android.view.ViewGroup) a.findViewById(R.id.addlay)).getChildAt(0) instanceof AdView);
		assertButtons(a, "START", "STOP");
		click(a, R.id.startButton);
		assertButtons(a, "LAP", "STOP");
		idle(1500);
		// The first step is exact: 1500 ms of looper time shows as 00:00:01:500.
		assertEquals("00:00:01:500", text(a, R.id.Counter));
		click(a, R.id.startButton);
		// A lap line is a three-digit number, the total time, and the split after the dash.
		assertEquals("001 00:00:01:500 - 00:00:01:500\n", text(a, R.id.lapText));
		idle(500);
		click(a, R.id.stopButton);
		assertButtons(a, "RESTART", "RESET");
		// STOP appends a Pause line with the held time, 1.5 s plus 0.5 s.
		assertMatches("001 00:00:01:500 - 00:00:01:500\n   00:00:02:0\\d\\d Pause\n", text(a, R.id.lapText));
		String held = text(a, R.id.Counter);
		idle(3000);
		// The counter does not move while stopped, even across 3 s.
		assertEquals(held, text(a, R.id.Counter));
		click(a, R.id.startButton);
		assertButtons(a, "LAP", "STOP");
		// RESTART appends the time spent paused.
		assertMatches("(?s).*\n  \\[Pause Time\\]  00:00:03:0\\d\\d\n", text(a, R.id.lapText));
		idle(1000);
		click(a, R.id.startButton);
		// The total, 1.5 + 0.5 + 1.0 = 3.0 s, leaves out the 3 s pause, and the split of 1.0 s
		// counts from the restart, not from lap 001.
		assertMatches("(?s).*\n002 00:00:03:0\\d\\d - 00:00:01:0\\d\\d\n", text(a, R.id.lapText));
		click(a, R.id.stopButton);
		// The second STOP is RESET; the zeroed counter uses a space before the milliseconds.
		click(a, R.id.stopButton);
		assertButtons(a, "START", "STOP");
		assertEquals("00:00:00 000", text(a, R.id.Counter));
	}

	@Test
	public void longPressOnStopClosesAndTheRunGoesOn() {
		SWcyAct a = launch();
		click(a, R.id.startButton);
		View stop = a.findViewById(R.id.stopButton);
		long down = SystemClock.uptimeMillis();
		// Touch down and up a second apart form a long press on STOP; idle(0) runs its handling.
		stop.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(1000);
		stop.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		idle(0);
		assertTrue(a.isFinishing());
		assertButtons(a, "LAP", "STOP");
		// The long press closes the screen but leaves the run going, so stopFlg stays false.
		assertFalse(app.getSharedPreferences("file_Time", Context.MODE_PRIVATE).getBoolean("stopFlg", true));
	}

	@Test
	public void pauseLinesOnlyWithPauseChk() {
		clr("pauseChk", false);
		SWcyAct a = launch();
		click(a, R.id.startButton);
		idle(1000);
		click(a, R.id.stopButton);
		idle(1000);
		click(a, R.id.startButton);
		// Without pauseChk, STOP and RESTART add no lines, and with no lap taken the text stays
		// empty.
		assertEquals("", text(a, R.id.lapText));
	}

	@Test
	public void nanosecondMode() {
		clr("nanoChk", true);
		SWcyAct a = launch();
		assertEquals("0000:00:00", text(a, R.id.Counter));
		// In nano mode the time is split into hours:minutes:seconds in Counter and
		// milli:micro:nano in Counter_mmn.
		assertEquals("000 000 000", text(a, R.id.Counter_mmn));
		click(a, R.id.startButton);
		idle(1500);
		click(a, R.id.startButton);
		// A nano lap line puts the total on the first line and the split, indented, on the second.
		assertEquals("001 0000:00:01 500:000:000 -\n    0000:00:01 500:000:000\n", text(a, R.id.lapText));
		assertEquals("500:000:000", text(a, R.id.Counter_mmn));
	}

	@Test
	public void runningRunGoesOnAfterRelaunch() {
		ActivityController<SWcyAct> first = Robolectric.buildActivity(SWcyAct.class).setup();
		click(first.get(), R.id.startButton);
		idle(1000);
		click(first.get(), R.id.startButton);
		// The first screen is destroyed while running, then 2 s pass before the relaunch.
		first.pause().stop().destroy();
		idle(2000);
		SWcyAct a = launch();
		assertButtons(a, "LAP", "STOP");
		assertEquals("001 00:00:01:000 - 00:00:01:000\n", text(a, R.id.lapText));
		// The run resumes from the stored start: 1 s before the close plus 2 s after it.
		assertMatches("00:00:03:0\\d\\d", text(a, R.id.Counter));
		click(a, R.id.startButton);
		// After the relaunch, the next lap's split equals its total.
		assertMatches("001 00:00:01:000 - 00:00:01:000\n002 00:00:03:0\\d\\d - 00:00:03:0\\d\\d\n", text(a, R.id.lapText));
	}

	@Test
	public void stoppedRunShowsItsHeldTimeAfterBack() {
		SWcyAct first = launch();
		click(first, R.id.startButton);
		idle(2500);
		click(first, R.id.stopButton);
		first.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(first.isFinishing());
		idle(4000);
		SWcyAct a = launch();
		assertButtons(a, "RESTART", "RESET");
		// A stopped run shows its held 2.5 s even after 4 s away, and RESTART continues from it:
		// 0.5 s more gives 3.0xx.
		assertEquals("00:00:02:500", text(a, R.id.Counter));
		click(a, R.id.startButton);
		idle(500);
		assertMatches("00:00:03:0\\d\\d", text(a, R.id.Counter));
	}

	@Test
	public void lapNumberKeepsItsLastThreeDigits() {
		app.getSharedPreferences("file_Time", Context.MODE_PRIVATE).edit()
				.putLong("startDate", System.currentTimeMillis()).putBoolean("stopFlg", false).putInt("lapNo", 1234).commit();
		SWcyAct a = launch();
		click(a, R.id.startButton);
		// The stored count 1234 gives a lap label of "234", its last three digits.
		assertTrue(text(a, R.id.lapText).startsWith("234 "));
	}

	@Test
	public void timerPresetSchedulesTheAlarmAndStarts() {
		SWcyAct a = launch();
		click(a, R.id.tmr);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.button5).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("LAP", text(a, R.id.startButton));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Preset button5 sets 300000 ms (5 minutes) on the elapsed-realtime clock, starts the run
		// and targets ReceivedActivity.
		assertEquals(SystemClock.elapsedRealtime() + 300000, alarm.getTriggerAtMs());
		assertEquals(ReceivedActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void timerMinutesAndSeconds() {
		SWcyAct a = launch();
		click(a, R.id.tmr);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView m = (TextView) dialog.findViewById(R.id.count_tv_m);
		TextView s = (TextView) dialog.findViewById(R.id.count_tv_s);
		// Minutes do not go below 0, and 62 taps on the seconds' plus stop at 60.
		dialog.findViewById(R.id.minus_btn_m).performClick();
		assertEquals("0", m.getText().toString());
		for (int i = 0; i < 62; i++) {
			dialog.findViewById(R.id.plus_btn_s).performClick();
		}
		assertEquals("60", s.getText().toString());
		dialog.findViewById(R.id.minus_btn_s).performClick();
		dialog.findViewById(R.id.plus_btn_m).performClick();
		dialog.findViewById(R.id.plus_btn_m).performClick();
		dialog.findViewById(R.id.start_btn).performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// 60 - 1 = 59 s and two taps give 2 min, so the trigger is 179000 ms ahead.
		assertEquals(SystemClock.elapsedRealtime() + 2 * 60000 + 59 * 1000, alarm.getTriggerAtMs());
		assertButtons(a, "LAP", "STOP");
		click(a, R.id.tmr);
		// Cancel leaves the timer dialog closed.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void lapExportCopiesMailsSavesAndDeletes() throws Exception {
		SWcyAct a = launch();
		click(a, R.id.startButton);
		idle(1000);
		click(a, R.id.startButton);
		String laps = text(a, R.id.lapText);
		a.findViewById(R.id.lapText).performLongClick();
		// A long press on the lap text opens the export dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.tv_lapCopy).performClick();
		assertEquals(laps, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		d.findViewById(R.id.tv_lap2Mail).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail body is a title line, a yyyy/MM/dd HH:mm:ss time stamp, a blank line, then the
		// laps.
		assertMatches("TRONICA LAP\n\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\n\n" + laps, mail.getStringExtra(Intent.EXTRA_TEXT));
		d.findViewById(R.id.tv_lap2csv).performClick();
		d.findViewById(R.id.tv_lap2txt).performClick();
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/tronica/ : saved", ShadowToast.getTextOfLatestToast());
		File dir = new File(Environment.getExternalStorageDirectory(), "tronica");
		String[] names = dir.list();
		Arrays.sort(names);
		// Both files are expected in the same second, so they share one yyyyMMdd_HHmmss stem.
		assertEquals(2, names.length);
		String stamp = names[0].substring(0, 15);
		assertMatches("\\d{8}_\\d{6}", stamp);
		assertEquals(Arrays.asList(stamp + ".csv", stamp + ".txt"), Arrays.asList(names));
		assertEquals(laps, new String(java.nio.file.Files.readAllBytes(new File(dir, names[0]).toPath()), "UTF-8"));
		// A name already taken in this second and the next gets a number.
		long now = System.currentTimeMillis();
		// Files are created for this second and the next, so the following export finds its name
		// taken even if the clock moves on, and gets a _1 suffix.
		for (long t = now; t <= now + 1000; t += 1000) {
			new File(dir, new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date(t)) + ".csv").createNewFile();
		}
		d.findViewById(R.id.tv_lap2csv).performClick();
		assertEquals(1, dir.list((folder, name) -> name.endsWith("_1.csv")).length);
		// Delete clears the laps and closes the dialog.
		d.findViewById(R.id.tv_lapDlt).performClick();
		assertFalse(d.isShowing());
		assertEquals("", text(a, R.id.lapText));
	}

	@Test
	public void newestFirstClearsAndPrependsLaps() {
		SWcyAct a = launch();
		click(a, R.id.startButton);
		click(a, R.id.startButton);
		a.findViewById(R.id.lapText).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		CheckBox newestFirst = (CheckBox) d.findViewById(R.id.chk_kojun);
		assertFalse(newestFirst.isChecked());
		newestFirst.performClick();
		assertTrue(app.getSharedPreferences("file_clr", Context.MODE_PRIVATE).getBoolean("lap_kojunChk", false));
		// Checking newest-first clears the shown laps and stores lap_kojunChk.
		assertEquals("", text(a, R.id.lapText));
		d.findViewById(R.id.tv_lapcls).performClick();
		assertFalse(d.isShowing());
		click(a, R.id.startButton);
		click(a, R.id.startButton);
		// Numbering goes on after the clear: the next laps are 002 and 003, the newest on top.
		assertMatches("003 .*\n002 .*\n", text(a, R.id.lapText));
		click(a, R.id.stopButton);
		// The Pause line is also put on top.
		assertMatches("   \\S+ Pause\n003 (?s).*", text(a, R.id.lapText));
	}

	@Test
	public void ratingPromptOnTheTenthLaunchOnly() {
		SharedPreferences launches = PreferenceManager.getDefaultSharedPreferences(app);
		launch();
		// One launch leaves the count at 2, and no prompt shows.
		assertEquals(2, launches.getInt("launchCount", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		launches.edit().putInt("launchCount", 10).commit();
		launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// A count of 10 before launch shows the prompt and sets the count to 999, so later
		// launches skip it.
		assertEquals(999, launches.getInt("launchCount", 0));
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The positive button opens the store page for the app's own package.
		assertEquals("market://details?id=net.quarelia.app.swcyb", store.getDataString());
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(999, launches.getInt("launchCount", 0));
		// Without a store app, the prompt's link tells so.
		launches.edit().putInt("launchCount", 10).commit();
		// With no store app to resolve the intent, the prompt's button shows a toast instead.
		shadowOf(app).checkActivities(true);
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("No store app found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void counterShrinksUntilItFitsItsWidth() {
		TextView counter = (TextView) launch().findViewById(R.id.Counter);
		float layoutSize = 56 * app.getResources().getDisplayMetrics().scaledDensity;
		int width = counter.getWidth() - counter.getPaddingLeft() - counter.getPaddingRight();
		assertTrue(counter.getTextSize() < layoutSize);
		assertTrue(counter.getPaint().measureText("00:00:00 000") <= width);
		// Shrinking in 1 px steps from 56 sp stops within 40 px of the usable width.
		assertTrue(counter.getPaint().measureText("00:00:00 000") > width - 40);
		counter.setText("0");
		// Each shrink starts again from the layout size, so a short text goes back to 56 sp.
		assertEquals(layoutSize, counter.getTextSize(), 0.01);
	}

	@Test
	public void computeDurationPadsEachField() {
		SWcyAct a = launch();
		assertEquals("00:00:00:000", a.computeDuration(0));
		// 3723045 ms is 1 h 2 min 3 s 45 ms, and each field is zero-padded.
		assertEquals("01:02:03:045", a.computeDuration(3723045));
		assertEquals("12:34:56:789", a.computeDuration(45296789));
		// 360000007 ms is 100 h 7 ms: the hours widen past two digits.
		assertEquals("100:00:00:007", a.computeDuration(360000007));
	}

	@Test
	public void computeDurationNanoSplitsIntoTwoLines() {
		SWcyAct a = launch();
		assertEquals(Arrays.asList("0000:00:00", "000:000:000"), Arrays.asList(a.computeDurationNANO(0)));
		// 3723045678901 ns is 1 h 2 min 3 s with 045 ms, 678 µs and 901 ns.
		assertEquals(Arrays.asList("0001:02:03", "045:678:901"), Arrays.asList(a.computeDurationNANO(3723045678901L)));
		assertEquals(Arrays.asList("0012:34:56", "789:012:345"), Arrays.asList(a.computeDurationNANO(45296789012345L)));
		assertEquals("0123:00:00", a.computeDurationNANO(123 * 3600000000000L)[0]);
		// Hours are padded to four digits and widen past them, as in 12345.
		assertEquals("12345:00:00", a.computeDurationNANO(12345 * 3600000000000L)[0]);
		// 1010100 ns is 1 ms, 10 µs and 100 ns.
		assertEquals("001:010:100", a.computeDurationNANO(1010100)[1]);
	}
}
