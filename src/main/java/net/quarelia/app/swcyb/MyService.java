/*
 * Runs a home-screen stopwatch widget: each tap on the widget sends ACTION_BTNCLICK back to this
 * service, and onStart advances a small state machine, then pushes rebuilt RemoteViews to every
 * MyAppWidget instance. Colours and the sound switch are reread from the file_clr preferences on
 * every call. startFlag and stopFlag carry the state between calls: start, first stop, second
 * stop, then reset back to start. The state lives only in this service instance's fields.
 */
package net.quarelia.app.swcyb;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;

public class MyService extends Service {
	private static final String	ACTION_BTNCLICK	= "net.quarelia.app.swcyb.MyService.ACTION_BTNCLICK";
	/**
	 * widgetC tints the widget icon and widTxtC colours the chronometer text.
	 */
	int widgetC;
	int widTxtC;
	int widClkC;
	boolean soundChk;
	MediaPlayer mepStart;
	MediaPlayer mepStop;
	MediaPlayer mepReset;
	/**
	 * startDate and stopDate hold System.currentTimeMillis() values taken at the start tap and the
	 * first stop tap.
	 */
	private long	startDate	= 0;
	private long	stopDate	= 0;
	private long	downDate	= 0;
	/**
	 * startFlag 1 means idle and 3 means running; once it is 3, stopFlag picks the step: 1
	 * running, 2 after the first stop, 3 after the second.
	 */
	private int	startFlag	= 1;
	private int     stopFlag    = 0;
	private boolean downFlag    = false;
	private SimpleDateFormat	sdf;
	private SimpleDateFormat	sdf2;
	
	@Override
	public void onStart(Intent intent, int startId) {
		SharedPreferences	sp = getSharedPreferences("file_clr", MODE_PRIVATE);
		soundChk	= sp.getBoolean("widgetSoundChk", true);
		widgetC		= sp.getInt("widgetC", Color.CYAN);
		widTxtC		= sp.getInt("widTxtC", Color.CYAN);
		widClkC		= sp.getInt("widClkC", Color.CYAN);
		// Players are made once, the first time sound is on, and kept until onDestroy. Every start()
		// call checks the same flag.
		if(soundChk && mepStart == null){
			mepStart	= MediaPlayer.create(this, R.raw.buzzme);
			mepStop		= MediaPlayer.create(this, R.raw.pic);
			mepReset	= MediaPlayer.create(this, R.raw.data);
		}
		
		ComponentName thisWidget = new ComponentName(this, MyAppWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		
		// The views are rebuilt from nothing on every call, so each update begins with a blank
		// chronometer and the default icon, which a tap branch may then overwrite.
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.wmain);
		views.setTextViewText(R.id.chronometer1, "   ");
		views.setTextColor(R.id.chronometer1, widTxtC);
		
		Bitmap	iconDef		= BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.widget_nl_e2); 
		Bitmap	bitmapDef	= Bitmap.createBitmap(iconDef.getWidth(), iconDef.getHeight(), iconDef.getConfig());
		// LightingColorFilter multiplies each pixel by widgetC and adds nothing, so white areas of
		// the icon take the chosen colour and black stays black.
		LightingColorFilter	filterDef	= new LightingColorFilter(widgetC, 0x000000);
		Canvas	canvasDef	= new Canvas(bitmapDef);
		Paint	pDef		= new Paint();
		pDef.setColorFilter(filterDef);
		canvasDef.drawBitmap(iconDef, 0, 0, pDef);
		views.setImageViewBitmap(R.id.IV, bitmapDef);
		
		sdf = new SimpleDateFormat("mm:ss 000");
		sdf2 = new SimpleDateFormat("mm:ss SSS");
		if(intent != null){
			if(ACTION_BTNCLICK.equals(intent.getAction())){
				long	s	= System.currentTimeMillis();
				System.out.println("app:>>>click");
				if(startFlag == 1){// start
					if(soundChk){mepStart.start();}
					
					Bitmap	icon	= BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.widget_nl_e_2); 
					Bitmap	bitmap	= Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
					LightingColorFilter	filter1	= new LightingColorFilter(widgetC, 0x000000);
					Canvas canvas = new Canvas(bitmap);
			        Paint p = new Paint();
			        p.setColorFilter(filter1);
			        canvas.drawBitmap(icon, 0, 0, p);
					views.setImageViewBitmap(R.id.IV, bitmap);
					
					// The base is the current elapsed time, so the count starts at 00:00, with the
					// literal " 000" after each value.
					views.setChronometer(R.id.chronometer1, SystemClock.elapsedRealtime(), "%s 000", true);
					startDate = s;
					stopFlag	= 1;
					startFlag = 3;
				}else{//起動スタート後
					if(stopFlag	== 1){//stop開始
						if(soundChk){mepStop.start();}
						
						stopDate = s;
						// Elapsed run time; for example, a start at 10,000 ms and a tap at 75,250
						// ms give 65,250 ms.
						long	nowDate	= stopDate-startDate;
						views.setChronometer(R.id.chronometer1, nowDate, sdf2.format(nowDate), false);
						views.setChronometer(R.id.chronometer1, SystemClock.elapsedRealtime(), "%s 000",false);
						
						Bitmap	icon	= BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.motoko_); 
						Bitmap	bitmap	= Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
						LightingColorFilter	filter1	= new LightingColorFilter(widgetC, 0x000000);
						Canvas canvas = new Canvas(bitmap);
				        Paint p = new Paint();
				        p.setColorFilter(filter1);
				        canvas.drawBitmap(icon, 0, 0, p);
						views.setImageViewBitmap(R.id.IV, bitmap);
						
						stopFlag = 2;
					}else if(stopFlag == 2){
						if(soundChk){mepStop.start();}
						// mem is the time since the first stop, and subtracting it leaves stopDate
						// minus startDate again: start 10,000, first stop 75,250 and this tap
						// 90,000 give mem 14,750 and nn 65,250.
						long	mem	= s-stopDate;
						long	nn	= s-startDate-mem;
						views.setChronometer(R.id.chronometer1, nn, sdf2.format(nn), false);
						views.setChronometer(R.id.chronometer1, SystemClock.elapsedRealtime(), "%s 000",false);
						
						// The text grows to 22 here and goes back to 15 on reset.
						views.setFloat(R.id.chronometer1,"setTextSize",22);

						Bitmap	icon	= BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.motoko_123); 
						Bitmap	bitmap	= Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
						LightingColorFilter	filter1	= new LightingColorFilter(widgetC, 0x000000);
						Canvas canvas = new Canvas(bitmap);
				        Paint p = new Paint();
				        p.setColorFilter(filter1);
				        canvas.drawBitmap(icon, 0, 0, p);
						views.setImageViewBitmap(R.id.IV, bitmap);
						
						stopFlag	= 3;
					}else if(stopFlag	== 3){
						//stop解除
						if(soundChk){mepReset.start();}
						views.setTextViewText(R.id.chronometer1, "   ");
						views.setFloat(R.id.chronometer1,"setTextSize",15);

						Bitmap	icon	= BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.widget_nl_e2); 
						Bitmap	bitmap	= Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
						LightingColorFilter	filter1	= new LightingColorFilter(widgetC, 0x000000);
						Canvas canvas = new Canvas(bitmap);
				        Paint p = new Paint();
				        p.setColorFilter(filter1);
				        canvas.drawBitmap(icon, 0, 0, p);
						views.setImageViewBitmap(R.id.IV, bitmap);

						// Clearing both flags sends the next tap into the start branch; startDate
						// can stay because start overwrites it.
						stopDate	= 0;
						startFlag = 1;
						stopFlag = 0;						
					}
				}
			}
		}
		
		// Every click target gets the same PendingIntent, which restarts this service with
		// ACTION_BTNCLICK, so any tap re-enters onStart through the tap branch.
		Intent		active		= new Intent(this, MyService.class);
		active.setAction(ACTION_BTNCLICK);
		PendingIntent	actionPI	= PendingIntent.getService(this, 0, active, 0);
		views.setOnClickPendingIntent(R.id.chronometer1, actionPI);
		views.setOnClickPendingIntent(R.id.LL, actionPI);
		views.setOnClickPendingIntent(R.id.analogClock1, actionPI);
		
		// Updating by ComponentName applies these views to all placed instances of the widget.
		manager.updateAppWidget(thisWidget, views);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the widget reaches the service only through
		// start intents.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checking mepStart alone is enough because all three players are created together.
		if(mepStart != null){
			mepStart.release();
			mepStop.release();
			mepReset.release();
		}
	}
	
}
