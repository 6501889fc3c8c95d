/*
 * Robolectric tests for the alarm path, the home-screen widget and headset tracking, driven
 * through the "file_clr" preferences that the app's screens share. setUp gives any media source a
 * short track, so players can be created and started without real audio. The alarm tests follow
 * ReceivedActivity's broadcast to the stop screen and its player. The widget tests place a widget
 * through the WidgetHost shadow, then hand each click's service start back to one MyService
 * controller, so the service's players and state carry across clicks. placeWidget must run before
 * clickWidget, because it sets the widgets and widgetId fields that clickWidget reads.
 */
package net.quarelia.app.swcyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Native graphics make the widget bitmaps hold real pixels for assertImage, and the Config
 * installs WidgetHost for every AppWidgetManager these tests obtain.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AlarmWidgetTest.WidgetHost.class)
public class AlarmWidgetTest {
	private Application app;
	private SharedPreferences clr;
	/**
	 * Set by placeWidget and read by clickWidget and the widget tests; null in tests that place no
	 * widget.
	 */
	private ShadowAppWidgetManager widgets;
	private int widgetId;

	/** The home screen's part: an update for the provider goes to each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		/**
		 * Sends an update addressed to a provider on to the id-array overload for that provider's
		 * ids, so the views returned by getViewFor show what the service drew.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Before
	public void setUp() {
		// MediaInfo(200, 0) is a 200 ms track with no preparation delay, returned for any data
		// source, so MediaPlayer.create works for raw resources and content URIs alike.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		app = RuntimeEnvironment.getApplication();
		clr = app.getSharedPreferences("file_clr", Context.MODE_PRIVATE);
	}

	@Test
	public void alarmOpensTheStopScreenWhichPlaysTheChosenPattern() {
		// almSound 1 is the second of ALRMStopDialog's patterns, tronica2, and the loop box is
		// set, so the player must loop.
		clr.edit().putInt("almSound", 1).putBoolean("alrmLoopChk", true).commit();
		// onReceive is called directly with an empty intent; only the activity it starts is
		// checked.
		new ReceivedActivity().onReceive(app, new Intent());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ALRMStopDialog.class.getName(), opened.getComponent().getClassName());
		// A start from a receiver's context has no task of its own, so the stop screen needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The stop screen is built from the very intent that was started, as the alarm would open
		// it.
		ActivityController<ALRMStopDialog> alarm = Robolectric.buildActivity(ALRMStopDialog.class, opened).setup();
		MediaPlayer sound = alarm.get().mp;
		assertTrue(sound.isPlaying());
		assertTrue(sound.isLooping());
		assertEquals(DataSource.toDataSource("android.resource://net.quarelia.app.swcyb/" + R.raw.tronica2),
				shadowOf(sound).getDataSource());
		// STOP only finishes the screen; the player reaches END once the controller runs destroy,
		// where onDestroy stops and releases it.
		alarm.get().findViewById(R.id.stopBtn).performClick();
		assertTrue(alarm.get().isFinishing());
		alarm.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
	}

	@Test
	public void alarmPlaysTheDeviceTrackOnceUnlessLoopIsSet() {
		// almSound 3 with a mediaId takes the device-track branch, and the unset loop flag reads
		// as false, so the track plays once.
		clr.edit().putInt("almSound", 3).putString("mediaId", "8").commit();
		MediaPlayer sound = Robolectric.buildActivity(ALRMStopDialog.class).setup().get().mp;
		assertTrue(sound.isPlaying());
		assertFalse(sound.isLooping());
		assertEquals(DataSource.toDataSource(app, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "8")),
				shadowOf(sound).getDataSource());
	}

	/** The widget's image has the drawable's shape, tinted by the widget colour (red here). */
	private void assertImage(View widget, int drawable) {
		// Reads the bitmap shown in IV; it must be at least as large as the drawable's art, or
		// getPixel throws.
		Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.IV)).getDrawable()).getBitmap();
		Bitmap art = BitmapFactory.decodeResource(app.getResources(), drawable);
		for (int x = 0; x < art.getWidth(); x++) {
			for (int y = 0; y < art.getHeight(); y++) {
				int pixel = shown.getPixel(x, y);
				// Equal transparency at each pixel means the same shape, and a zero green channel
				// fits a red tint, since Color.RED has no green.
				assertEquals(Color.alpha(art.getPixel(x, y)) > 0, Color.alpha(pixel) > 0);
				assertEquals(0, Color.green(pixel));
			}
		}
	}

	/** Places a red widget, whose update starts MyService, and runs that start. */
	private ServiceController<MyService> placeWidget() {
		// The colour is written before the widget exists, so the service's first drawing already
		// uses it.
		clr.edit().putInt("widgetC", Color.RED).commit();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget runs MyAppWidget.onUpdate, whose startService is the intent read on
		// the next line.
		widgetId = widgets.createWidget(MyAppWidget.class, R.layout.wmain);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), update.getComponent().getClassName());
		// The first start gets startId 1; clickWidget callers use ids from 2 on so each start is
		// distinct.
		return Robolectric.buildService(MyService.class, update).create().startCommand(0, 1);
	}

	/** Taps the widget and hands the service the start that the tap sends; returns the redrawn widget. */
	private View clickWidget(ServiceController<MyService> service, int startId) {
		// Clicking LL fires the widget's pending intent; idling the main looper lets that start be
		// queued before it is read.
		widgets.getViewFor(widgetId).findViewById(R.id.LL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tap's intent goes to the same controller rather than a new service, so players and
		// click state survive between taps.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, startId);
		return widgets.getViewFor(widgetId);
	}

	@Test
	public void widgetClicksCycleStartStopHeldIdle() {
		ServiceController<MyService> service = placeWidget();
		assertImage(widgets.getViewFor(widgetId), R.drawable.widget_nl_e2);
		MediaPlayer sound = service.get().mepStart;

		// Images expected after each of the four taps: running, then the next two states, then
		// back to the idle image the widget was placed with.
		int[] images = {R.drawable.widget_nl_e_2, R.drawable.motoko_, R.drawable.motoko_123, R.drawable.widget_nl_e2};
		// The chronometer sizes are given in sp, so they are scaled to pixels with scaledDensity.
		float scaled = app.getResources().getDisplayMetrics().scaledDensity;
		for (int step = 0; step < images.length; step++) {
			// step + 2 follows the placing start's id 1; for example, the first tap uses id 2.
			View widget = clickWidget(service, step + 2);
			assertImage(widget, images[step]);
			Chronometer chronometer = (Chronometer) widget.findViewById(R.id.chronometer1);
			assertEquals("%s 000", chronometer.getFormat());
			if (step == 0) {
				assertTrue(service.get().mepStart.isPlaying());
			} else if (step == 2) {
				assertEquals(22 * scaled, chronometer.getTextSize(), 0.01);
			} else if (step == 3) {
				assertEquals("   ", chronometer.getText().toString());
				assertEquals(15 * scaled, chronometer.getTextSize(), 0.01);
			}
		}
		// The service keeps its players across clicks and releases them when it ends.
		assertSame(sound, service.get().mepStart);
		// Destroying the service must release the player it kept across the taps.
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
	}

	@Test
	public void widgetSoundOffPlaysNothing() {
		// With widget sound off, a tap still changes the image, but no start player is made.
		clr.edit().putBoolean("widgetSoundChk", false).commit();
		ServiceController<MyService> service = placeWidget();
		assertImage(clickWidget(service, 2), R.drawable.widget_nl_e_2);
		assertNull(service.get().mepStart);
	}

	@Test
	public void headsetStateIsStoredOnlyWhenItChanges() {
		// A headset that was taken out while the app was closed.
		clr.edit().putBoolean("headsetConnected", true).commit();
		// The set-up activity is what handles the plug broadcasts; the stored true is compared
		// with the first unplug.
		Robolectric.buildActivity(SWcyAct.class).setup();
		plug(0);
		assertFalse(clr.getBoolean("headsetConnected", true));
		// Removing the key between two equal plugs shows what the comparison uses: with any fixed
		// default, one of the two removals would have led to a write, so it must use the last
		// state received.
		clr.edit().remove("headsetConnected").commit();
		plug(0);
		assertFalse(clr.contains("headsetConnected"));
		plug(1);
		assertTrue(clr.getBoolean("headsetConnected", false));
		clr.edit().remove("headsetConnected").commit();
		plug(1);
		assertFalse(clr.contains("headsetConnected"));
		plug(0);
		assertFalse(clr.getBoolean("headsetConnected", true));
	}

	private void plug(int state) {
		// The plug broadcast carries only "state" (0 out, 1 in); idling delivers it before the
		// preferences are read.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
