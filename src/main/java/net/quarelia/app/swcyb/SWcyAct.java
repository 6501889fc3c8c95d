/*
 * Implements a stopwatch with lap recording, a pause/restart cycle and a countdown-alarm dialog,
 * all in one Activity. The session lives in startDate, stopDate, blapDate, lapNo, lapList and the
 * startFlag/stopFlag pair, and every timestamp uses one unit chosen by nanoFlg: nanoseconds from
 * System.nanoTime or milliseconds from System.currentTimeMillis. Button presses in onClick, and
 * the timer presets through sameStrtBtn, move the session between idle, running and paused, while
 * LoopEngine calls update() about every 10 ms to redraw the counter. Start and stop state is
 * written to the "file_Time" preferences as it changes, and lap text is saved on pause, back or
 * leaving. onCreate and onResume read that state to restore a running or paused session, which
 * they do only in millisecond mode.
 */
package net.quarelia.app.swcyb;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registered as the click listener for the start and stop buttons; every other listener is an
 * anonymous class set up in onCreate.
 */
public class SWcyAct extends Activity implements OnClickListener {

	/**
	 * Registered for headset plug broadcasts in onCreate and unregistered in onDestroy, so it
	 * lives exactly as long as the Activity.
	 */
	private ReceivePlugInOut receiver;
	/**
	 * Timestamp in the nanoFlg unit from which elapsed time is measured; RESTART moves it forward
	 * by the pause length so that now minus startDate leaves out paused time.
	 */
	private long startDate = 0;
	/**
	 * Holds the timestamp of the STOP press while paused, then is reused on RESTART to hold the
	 * pause length (resume time minus stop time), and is zeroed after a lap or reset.
	 */
	private long stopDate = 0;
	/**
	 * Read only while downFlag is true, where the shown value is downDate minus elapsed time,
	 * which makes the display count down.
	 */
	private long downDate = 0;
	/**
	 * Absolute deadline in the nanoFlg unit, set from the timer length when flg_countdown is true;
	 * update() shows countdownDate minus now.
	 */
	private long countdownDate = 0;
	/**
	 * Time of the latest lap press; with blapDate it gives the split, lapDate minus blapDate.
	 */
	private long lapDate;
	/**
	 * Reference point for the next split: the start time, the resume time after RESTART, or the
	 * previous lap time.
	 */
	private long blapDate;
	/**
	 * Number printed on the next lap line; shown as the last three digits of its zero-padded form.
	 */
	private int lapNo = 0;
	/**
	 * Accumulated text of laps and pause entries shown in lapText; entries are appended, or
	 * prepended when lap_kojunChk is true.
	 */
	private String lapList = "";
	private TextView countText;
	private TextView countText_mmn;
	private TextView lapText;
	private ScrollView men;
	/**
	 * Start button state: 1 is idle (START), 2 is paused (RESTART), 3 is running (LAP).
	 */
	private int startFlag = 1;
	/**
	 * True while running, so STOP pauses; false when paused or idle, so the next STOP press
	 * resets.
	 */
	private boolean stopFlag = false;
	private boolean downFlag = false;
	private Button startButton;
	private Button stopButton;
	private RelativeLayout addlay;
	private Button timerButton;
	private Button skinButton;
	private SharedPreferences Pre;
	private InputMethodManager imm;
	Dialog dialog;
	/**
	 * Direction for the repeating minute adjustment driven by timer: -1 counts down, 1 counts up,
	 * any other value does nothing.
	 */
	int plus_minus = 0;
	int plus_minus_s = 0;
	int count = 0;
	/**
	 * Keeps the minute-repeat loop in timer running; a touch release on the plus or minus button
	 * clears it.
	 */
	boolean isRepeat = false;
	int count_s = 0;
	boolean isRepeat_s = false;
	private boolean flg_countdown = false;
	Thread timer_thread;
	/**
	 * Runs on a background thread while a minute button is held: each 50 ms pass posts one
	 * CountDown or CountUp to the main thread through handler, because dialog views may only be
	 * changed on the thread that owns them.
	 */
	private Runnable timer = new Runnable() {
		public void run() {
			while(isRepeat){
				//50ミリ秒休止
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {}
				count++;
				//Handlerを使用しHandler生成元でないスレッドからUIを操作
				handler.post(new Runnable(){
					public void run() {
						if(plus_minus == -1) {
							CountDown();
						} else if(plus_minus == 1) {
							CountUp();
						}
					}
				});
			}
		}
		
	};
	/**
	 * Created during Activity construction on the main thread, so posts from timer run there; the
	 * empty message sent on touch release interrupts the sleeping thread and drops the reference
	 * so a new long press starts a fresh thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(timer_thread != null) {
				timer_thread.interrupt();
				timer_thread = null;
			}
		}
	};
	/**
	 * Seconds counterpart of timer_thread; timer_s, handler_s, plus_minus_s and isRepeat_s mirror
	 * the minute fields and drive the seconds field instead.
	 */
	Thread timer_thread_s;
	private Runnable timer_s = new Runnable() {
		public void run() {
			while(isRepeat_s){
				//50ミリ秒休止
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {}
				count_s++;
				//Handlerを使用しHandler生成元でないスレッドからUIを操作
				handler_s.post(new Runnable(){
					public void run() {
						if(plus_minus_s == -1) {
							CountDown_s();
						} else if(plus_minus_s == 1) {
							CountUp_s();
						}
					}
				});
			}
		}
		
	};
	private Handler handler_s = new Handler() {
		public void handleMessage(Message msg) {
			if(timer_thread_s != null) {
				timer_thread_s.interrupt();
				timer_thread_s = null;
			}
		}
	};
	/**
	 * Chooses the time unit for the whole session: true means nanoseconds and the two-line
	 * display, false means milliseconds and a single line.
	 */
	private boolean nanoFlg;
	private LoopEngine loopEngine = new LoopEngine();
	/**
	 * Timer length in milliseconds read from the dialog, minutes times 60000 plus seconds times
	 * 1000.
	 */
	long timerMillis;
	public MediaPlayer mepAge;
	public MediaPlayer mepMenu;
	public MediaPlayer mepStart;
	public MediaPlayer mepReset;
	public MediaPlayer mepLap;
	public MediaPlayer mepTimer;
	public MediaPlayer mepminus;
	public MediaPlayer mepplus;
	public MediaPlayer mepstartD;
	/**
	 * Sound setting from "file_clr"; when false, none of the MediaPlayer effects are started.
	 */
	boolean otochk;
	AdView adView;
	AdView adViewd;
	RelativeLayout layout;
	/**
	 * Lap order setting: true prepends new entries so the newest is at the top, false appends
	 * them.
	 */
	boolean lap_kojunChk;
	boolean notifyChk;
	/**
	 * When true, STOP writes a Pause entry, RESTART writes the pause length into the lap list, and
	 * STOP also redraws the frozen time.
	 */
	boolean pauseChk;
	boolean alrmLoopChk;
	String mess;
	String ok;
	String nega;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Remove title bar
		   this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		receiver = new ReceivePlugInOut();
		// The filter limits the receiver to headset plug and unplug broadcasts.
		this.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		// "file_clr" holds display and behaviour settings, while "file_Time" below holds the saved
		// session; the two files are kept separate.
		SharedPreferences sp = getSharedPreferences("file_clr", MODE_PRIVATE);
		nanoFlg = sp.getBoolean("nanoChk",false);
		lap_kojunChk=sp.getBoolean("lap_kojunChk",false);
		showPlsRatingDialog();
		
		
		   		
	       	// Create a new ad.
    		   layout = (RelativeLayout)findViewById(R.id.addlay);
    		   // The banner is created in code and added to the addlay container from the layout,
    		   // then loaded with a default AdRequest.
    		   adView = new AdView(this);
    		   adView.setAdUnitId("YOUR_AD_UNIT_ID");
    	       adView.setAdSize(AdSize.BANNER);
    	       layout.addView(adView);

    	    // 広告を読み込みます。
    	    AdRequest adRequest = new AdRequest.Builder().build();
    	   	adView.loadAd(adRequest);
    		 	

		
		ImageView strtIV = (ImageView)findViewById(R.id.iVStart);
		ImageView stopIV =  (ImageView)findViewById(R.id.iVStop);
		ImageView menIV =  (ImageView)findViewById(R.id.iVmen);
		ImageView adIV =  (ImageView)findViewById(R.id.iVad);
		ImageView ad_gaiIV =  (ImageView)findViewById(R.id.adFrame);
		// These casts need the layout to declare Counter and Counter_mmn as AutoshrinkTextView, or
		// findViewById's result fails the cast.
		countText = (AutoshrinkTextView)findViewById(R.id.Counter); 
		countText_mmn = (AutoshrinkTextView)findViewById(R.id.Counter_mmn); 
		lapText = (TextView)findViewById(R.id.lapText); 
		men = (ScrollView)findViewById(R.id.scrollView1);
		addlay = (RelativeLayout)findViewById(R.id.addlay);
		stopButton = (Button)findViewById(R.id.stopButton);
		startButton = (Button)findViewById(R.id.startButton);
		skinButton = (Button)findViewById(R.id.skin);
		timerButton = (Button)findViewById(R.id.tmr);
		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		// The nanosecond display splits time into hours:minutes:seconds on countText and
		// sub-second digits on countText_mmn; the millisecond display uses countText alone and
		// hides countText_mmn further down.
		if(nanoFlg){
			countText.setText("0000:00:00");
			countText_mmn.setText("000 000 000");
		}
		else{
			countText.setText("00:00:00 000");
		}

		Pre = getSharedPreferences("file_Time", MODE_PRIVATE);
		// Restoring is skipped entirely in nanosecond mode, so a nanosecond session starts from a
		// blank display after the Activity is recreated.
		if(!nanoFlg){
		
		
		long sPre = Pre.getLong("startDate",0);
		String lapTxt = Pre.getString("lapTxt","");
		boolean stpFlg = Pre.getBoolean("stopFlg",false);
		boolean minusFlg=false;
		if(nanoFlg){
			long  kakuninSec=System.nanoTime();
			if((kakuninSec - sPre)<0){minusFlg=true;}
		}
		
		
		// A stored startDate of 0 means no session, because reset and the countdown end both write
		// 0 under "startDate".
		if(sPre!=0 && minusFlg==false){
			// The session was running when saved: it resumes from the original startDate, so time
			// spent away from the screen is counted, and blapDate is set back to startDate so the
			// next split is measured from the start.
			if(stpFlg==false){
				startDate = sPre;
				downFlag = false;
				loopEngine.start();
				lapNo=Pre.getInt("lapNo",0);
				blapDate = startDate;
				startButton.setText("LAP");
				startFlag = 3;
				stopFlag =true;
				stopButton.setText("STOP");
				lapList=lapTxt;
				
				lapText.setText(lapList);
			}else{
				startDate = sPre;
				stopDate=Pre.getLong("pushStopDate",0);
				lapNo=Pre.getInt("lapNo",0);
				lapList=lapTxt;
				if(nanoFlg){
					System.out.println("stop\u7e3a\ufffd\u7e3a\u4ee3\u2190\u7e3a\u962a\u203b\u7e67\u5177\uff7c\ufffd");
					countText.setText(computeDurationNANO(Pre.getLong("stopDate",0))[0]);
				countText_mmn.setText(computeDurationNANO(Pre.getLong("stopDate",0))[1]);
				}
				else{
				countText.setText(computeDuration(Pre.getLong("stopDate",0)));
				}
				lapText.setText(lapList);
				stopButton.setText("RESET");
				startButton.setText("RESTART");
				startFlag = 2;
				stopFlag =false;		
			}
		}
		}
		
		
		
		/*カラー用*/
		//色をとってくる
		int adColor = sp.getInt("adColor", Color.BLACK);
		// Default colours and sizes apply on first run, before the edit screen has written any
		// settings.
		int lapColor =  sp.getInt("lap", Color.CYAN);
		int txtColor =  sp.getInt("txt", Color.CYAN);
		int btnColor =  sp.getInt("btn", Color.CYAN);
		int lapSize =  sp.getInt("lap_size", 22);
		int txtFont =  sp.getInt("fontStl",2);
		otochk = sp.getBoolean("otochk",true);
		alrmLoopChk = sp.getBoolean("alrmLoopChk",true);
		notifyChk = sp.getBoolean("notifyChk",false);
		pauseChk = sp.getBoolean("pauseChk",true);
		
		//続きからの通知
		if(notifyChk){sendNotification();}
		
		//反映させる
		ad_gaiIV.setColorFilter(new LightingColorFilter(adColor, 0));
		menIV.setColorFilter(new LightingColorFilter(lapColor, 0));
		adIV.setColorFilter(new LightingColorFilter(lapColor, 0));
		strtIV.setColorFilter(new LightingColorFilter(btnColor, 0));
		stopIV.setColorFilter(new LightingColorFilter(btnColor, 0));
		lapText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,lapSize);
		skinButton.setTextColor(txtColor);
		timerButton.setTextColor(txtColor);
		countText.setTextColor(txtColor);
		if(nanoFlg){countText_mmn.setTextColor(txtColor);}else{countText_mmn.setVisibility(View.GONE);}
		// Font index 0 uses the system default and 1 and 2 load bundled asset fonts; any other
		// value leaves the layout's font unchanged.
		switch (txtFont) {
		case 0:
			countText.setTypeface(Typeface.DEFAULT);
			countText_mmn.setTypeface(Typeface.DEFAULT);
			lapText.setTypeface(Typeface.DEFAULT);
			break;
		case 1:
			countText.setTypeface(Typeface.createFromAsset(getAssets(),"YournameS7Business.ttf"));
			countText_mmn.setTypeface(Typeface.createFromAsset(getAssets(),"YournameS7Business.ttf"));
			lapText.setTypeface(Typeface.createFromAsset(getAssets(),"YournameS7Business.ttf"));
			break;
		case 2:
			countText.setTypeface(Typeface.createFromAsset(getAssets(),"a22F0nt.ttf"));
			countText_mmn.setTypeface(Typeface.createFromAsset(getAssets(),"a22F0nt.ttf"));
			lapText.setTypeface(Typeface.createFromAsset(getAssets(),"a22F0nt.ttf"));
			break;
		default:
			break;
		}
		
		// Returning false leaves the long press unconsumed, so the view still runs its normal
		// touch handling after opening the export dialog.
		lapText.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				showLapTxtExportDialog();
				return false;
			}
			
		});

		imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		// One MediaPlayer per effect so each can start on its own; start() on a player that has
		// already finished plays it again from the beginning.
		mepTimer = MediaPlayer.create(this, R.raw.effect9);
		mepMenu = MediaPlayer.create(this, R.raw.tone);
		mepStart = MediaPlayer.create(this, R.raw.sfx4);
		mepReset = MediaPlayer.create(this, R.raw.effect);
		mepLap = MediaPlayer.create(this, R.raw.sfx8);
		mepAge = MediaPlayer.create(this, R.raw.digital);
		mepplus = MediaPlayer.create(this, R.raw.rollover);
		mepminus = MediaPlayer.create(this, R.raw.rollover);
		mepstartD = MediaPlayer.create(this, R.raw.sfx4);

		
		if(otochk){mepAge.start();}
		
		/*ボタン*/
		skinButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				if(otochk){mepMenu.start();}
				loopEngine.stop();
				
				Pre=getSharedPreferences("file_Time", MODE_PRIVATE);
				SharedPreferences.Editor editSP = Pre.edit();
				editSP.putInt("lapNo", lapNo);
				editSP.putString("lapTxt",lapText.getText().toString());
				editSP.commit();
				
				finish();
				Intent intent = new Intent();
				// The target Activity is named by package and class string, so renaming EditAct
				// also requires changing this text.
				intent.setClassName("net.quarelia.app.swcyb", "net.quarelia.app.swcyb.EditAct");
				startActivity(intent);
				}
		});
		
		// dialog is assigned later in onCreate, but a click can only arrive after onCreate has
		// returned, so it is set by then.
		timerButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				dialog.show();
				if(otochk){mepTimer.start();}
				}
		});
		
		// A long press on STOP saves lap state and closes the screen, while the saved start time
		// lets the session continue on the next launch.
		stopButton.setOnLongClickListener(new OnLongClickListener (){
			public boolean onLongClick(View view){
				loopEngine.stop();
				
				Pre=getSharedPreferences("file_Time", MODE_PRIVATE);
				SharedPreferences.Editor editSP = Pre.edit();
				editSP.putInt("lapNo", lapNo);
				editSP.putString("lapTxt",lapText.getText().toString());
				editSP.commit();

				
				finish();
				// Consumed, so releasing the press does not also click STOP.
				return true;
			}
		});
		

		//ダイアログ作成（タイマースタート時に出るダイアログ）
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle("TIMER");				
		dialog.getWindow().setLayout( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		// widthPixels is the current screen width in pixels, so the dialog fills the width even
		// after the earlier MATCH_PARENT call.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The dialog spans the full screen width and is anchored at the bottom.
		int dialogWidth = metrics.widthPixels;
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = dialogWidth;
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);
		

		//5分
		Button b5 = (Button)dialog.findViewById(R.id.button5);
		b5.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Every preset follows the same steps: schedule a wake-up broadcast to
				// ReceivedActivity on the elapsed-realtime clock, which keeps counting during
				// sleep, then press the start button logically through sameStrtBtn. Here the delay
				// is 300000 ms, which is 5 × 60 × 1000, or 5 minutes.
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				// Request code 0 and an equal intent give back the same PendingIntent, and
				// AlarmManager.set replaces any alarm already set with it, so a new preset or
				// custom timer replaces the earlier alarm.
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //ミリ秒秒のタイマを起動する
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 300000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 5min",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(300000l);
		        dialog.dismiss();
			}
		});
		
		//10分
		Button b10 = (Button)dialog.findViewById(R.id.button10);
		b10.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Same flow as the 5-minute preset with 600000 ms, which is 10 minutes.
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //ミリ秒秒のタイマを起動する
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 600000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 10min",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(600000l);
		        dialog.dismiss();
			}
		});

		
		//15分
		Button b15 = (Button)dialog.findViewById(R.id.button15);
		b15.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// 900000 ms is 15 minutes, 1200000 is 20, 1800000 is 30, 2700000 is 45, and
				// 3600000 is one hour, as in the presets that follow.
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //タイマを起動する
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 900000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 15min",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(900000l);
		        dialog.dismiss();
			}
		});
		
		//20分
		Button b20 = (Button)dialog.findViewById(R.id.button20);
		b20.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //タイマを起動する
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1200000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 20min",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(1200000l);
		        dialog.dismiss();
			}
		});
		


		//30分
		Button b30 = (Button)dialog.findViewById(R.id.button30);
		b30.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //タイマを起動する
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1800000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 30min",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(1800000l);
		        dialog.dismiss();
			}
		});
		
		
		//45分
		Button b45 = (Button)dialog.findViewById(R.id.button45);
		b45.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //タイマを起動する
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2700000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 45min",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(2700000l);
		        dialog.dismiss();
			}
		});
		
		//1時間
		Button b1h = (Button)dialog.findViewById(R.id.button60);
		b1h.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //タイマを起動する
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 3600000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 1h",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(3600000l);
		        dialog.dismiss();
			}
		});
		
		//1時間半
		Button b15h = (Button)dialog.findViewById(R.id.button90);
		b15h.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// 5400000 ms is 90 minutes and 7200000 ms, in the next preset, is two hours.
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //タイマを起動する
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5400000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 1.5h",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(5400000l);
		        dialog.dismiss();
			}
		});
		
		
		//2時間
		Button b2h = (Button)dialog.findViewById(R.id.button120);
		b2h.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //タイマを起動する
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 7200000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 2h",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(7200000l);
		        dialog.dismiss();
			}
		});
		
		//3時間
		Button b3h = (Button)dialog.findViewById(R.id.button180);
		b3h.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        // The alarm fires 10800000 ms, which is 3 × 3600000 or three hours, after the
		        // current elapsed realtime.
		        long current = SystemClock.elapsedRealtime();
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, current + 10800000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 3h",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(7200000l);
		        dialog.dismiss();
			}
		});
		
		//4時間
		Button b4h = (Button)dialog.findViewById(R.id.button240);
		b4h.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        long current = SystemClock.elapsedRealtime();
		        // 14400000 ms is four hours after now.
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, current + 14400000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 4h",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(7200000l);
		        dialog.dismiss();
			}
		});
		
		//5時間
		Button b5h = (Button)dialog.findViewById(R.id.button300);
		b5h.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// 18000000 ms is five hours, passed to both the alarm and sameStrtBtn.
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //タイマを起動する
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 18000000, pi);
		        Toast ts1 = Toast.makeText(SWcyAct.this,"Set 5h",Toast.LENGTH_LONG);
		        ts1.show();
		    	sameStrtBtn(18000000l);
		        dialog.dismiss();
			}
		});

		
        //STARTボタン　タイマスタート
		Button start_btn = (Button)dialog.findViewById(R.id.start_btn);
		// The custom timer always starts a fresh session, whatever the stopwatch state was, unlike
		// the presets, which go through the start button's state machine.
		start_btn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(otochk){mepstartD.start();}
				 //テキストボックスを取得
		        TextView count_tv = (TextView)dialog.findViewById(R.id.count_tv_m);
		        TextView count_tv_s = (TextView)dialog.findViewById(R.id.count_tv_s);
				long s;
				 // The start instant is captured before the fields are parsed, so startDate
				 // matches the moment of the press.
				 if(nanoFlg){s=System.nanoTime();}else{s=System.currentTimeMillis();}				
				//キーボード閉じるぜ
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				//テキストボックスに入力された値を数値に変換
				CharSequence text = count_tv.getText();
				CharSequence text_s = count_tv_s.getText();
				// Empty or non-numeric text makes parseInt throw NumberFormatException. For
				// example, fields "2" and "15" give 2*60000 + 15*1000 = 135000 ms; the largest
				// accepted values, 60 and 60, give 3660000, well within int.
				timerMillis = Integer.parseInt(text.toString())*60000+Integer.parseInt(text_s.toString())*1000;
				
				Intent i = new Intent(getApplicationContext(), ReceivedActivity.class);				
				PendingIntent pi = PendingIntent.getBroadcast(SWcyAct.this, 0, i, 0);
		        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        //タイマを起動する
		        long current = SystemClock.elapsedRealtime();
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, current+timerMillis, pi);
		        dialog.dismiss();
		        
		        startDate=s;
		        if(flg_countdown){
		        if(nanoFlg){
		           // Converts the millisecond timer length to nanoseconds (× 1,000,000) so it can
		           // be added to a nanoTime start.
		           countdownDate=startDate+(timerMillis*1000000);
		        }
		        else{
		        	 countdownDate=startDate+timerMillis;
		        }
		        }
		        downFlag=false;
		        Pre = getSharedPreferences("file_Time", MODE_PRIVATE);
		        SharedPreferences.Editor editSP = Pre.edit();
		        // lapNo is saved before being reset to 1 below, so the stored value holds the
		        // previous session's count until the next save.
		        editSP.putInt("lapNo", lapNo);
		        editSP.putLong("startDate", startDate);
		        editSP.putBoolean("stopFlg",false);
		        editSP.commit();
				loopEngine.start();
				lapNo=1;
				blapDate = startDate;
				startButton.setText("LAP");
				startFlag = 3;
				stopFlag =true;
				stopButton.setText("STOP");
				Toast ts1 = Toast.makeText(SWcyAct.this,"Timer Set",Toast.LENGTH_LONG);
		        ts1.show();
		        
			}
		});

        //キャンセルボタン ダイアログ消す
		Button cancel_btn = (Button)dialog.findViewById(R.id.cancel);
		cancel_btn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
		        dialog.dismiss();
			}
		});

        //マイナスボタン 押したら1引かれる
		Button minus_btn = (Button)dialog.findViewById(R.id.minus_btn_m);
		// One tap lowers the minute field by one, clamped at zero inside CountDown.
		minus_btn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(otochk){mepminus.start();}
		        CountDown();
			}
		});
        
		  //マイナスボタン 長押しで連続カウントダウン
		minus_btn.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
		        // Returning false leaves the long press unconsumed, so the view still delivers its
		        // ordinary click on release and adds one more step after the repeat stops.
		        plus_minus = -1;
		        isRepeat = true;
		        timer_thread = new Thread(timer);
		        timer_thread.start();
				return false;
			}
			
		});
    	//マイナスボタン 長押しで連続カウントダウンの停止
		minus_btn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 int action = event.getAction();
	              switch(action){
	              case MotionEvent.ACTION_UP:{
	                    isRepeat = false;
	                    handler.sendEmptyMessage(0);
	                    break;
	              }
	              }
	              return false;
			}
			
		});
		

        //マイナスボタン_s 押したら1引かれる
		Button minus_btn_s = (Button)dialog.findViewById(R.id.minus_btn_s);
		// Seconds-field versions of the same tap, long-press and release handlers.
		minus_btn_s.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(otochk){mepminus.start();}
		        CountDown_s();
			}
		});
        
		  //マイナスボタン 長押しで連続カウントダウン
		minus_btn_s.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
		        plus_minus_s = -1;
		        isRepeat_s = true;
		        timer_thread_s = new Thread(timer_s);
		        timer_thread_s.start();
				return false;
			}
			
		});
    	//マイナスボタン 長押しで連続カウントダウンの停止
		minus_btn_s.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 int action = event.getAction();
	              switch(action){
	              case MotionEvent.ACTION_UP:{
	                    isRepeat_s = false;
	                    handler_s.sendEmptyMessage(0);
	                    break;
	              }
	              }
	              return false;
			}
			
		});
		
        //プラスボタン  押したら1足される
		Button plus_btn = (Button)dialog.findViewById(R.id.plus_btn_m);
		// Plus counterparts: a tap adds one, a long press repeats the increment every 50 ms, and
		// release stops it.
		plus_btn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				CountUp();
				if(otochk){mepplus.start();}
			}
		});

    	  //プラスボタン 長押しで連続カウントアップ
		plus_btn.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
		        plus_minus = 1;
		        isRepeat = true;
		        timer_thread = new Thread(timer);
		        timer_thread.start();
				return false;
			}
			
		});
		  //プラスボタン 長押しで連続カウントアップの停止
		plus_btn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 int action = event.getAction();
	              switch(action){
	              case MotionEvent.ACTION_UP:{
	                    isRepeat = false;
	                    handler.sendEmptyMessage(0);
	                    break;
	              }
	              }
	              return false;
			}
			
		});
		
        //プラスボタン  押したら1足される
		Button plus_btn_s = (Button)dialog.findViewById(R.id.plus_btn_s);
		plus_btn_s.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(otochk){mepplus.start();}
				CountUp_s();
			}
		});

    	  //プラスボタン 長押しで連続カウントアップ
		plus_btn_s.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
		        plus_minus_s = 1;
		        isRepeat_s = true;
		        timer_thread_s = new Thread(timer_s);
		        timer_thread_s.start();
				return false;
			}
			
		});
		  //プラスボタン 長押しで連続カウントアップの停止
		plus_btn_s.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 int action = event.getAction();
	              switch(action){
	              case MotionEvent.ACTION_UP:{
	                    isRepeat_s = false;
	                    handler_s.sendEmptyMessage(0);
	                    break;
	              }
	              }
	              return false;
			}
			
		});
		
	}

	  //マイナスボタン（マスター声から）
		private void CountDown() {
	        //テキストボックスを取得
	        TextView count_tv = (TextView)dialog.findViewById(R.id.count_tv_m);
	        //テキストボックスの値を数値に変換
	        int num = Integer.parseInt(count_tv.getText().toString().trim());
	        //１引いてマイナスになるようなら0に固定
	         if(--num < 0) {num = 0;}
	         // Example: "0" becomes -1 and is clamped to 0, while "12" becomes 11; text that is
	         // not a whole number makes parseInt throw before anything is written.
	         count_tv.setText(Integer.toString(num));
		}
		
	  //マイナスボタン（スレーブ声から）
		private void CountDown_s() {
	        //テキストボックスを取得
	        TextView count_tv_s = (TextView)dialog.findViewById(R.id.count_tv_s);
	        //テキストボックスの値を数値に変換
	        int nums = Integer.parseInt(count_tv_s.getText().toString().trim());
	        //１引いてマイナスになるようなら0に固定
	         if(--nums < 0) {nums = 0;}
	         // Same clamp at zero for the seconds field.
	         count_tv_s.setText(Integer.toString(nums));
		}
	
	  //プラスボタン（マスター声から）
		private void CountUp() {
			//テキストボックスを取得
	        TextView count_tv = (TextView)dialog.findViewById(R.id.count_tv_m);
	        //テキストボックスの値を数値に変換
	        int num = Integer.parseInt(count_tv.getText().toString().trim());
	        //1を足して60オーバーなら60に固定
	         if(++num > 60) {num = 60;}
	         // Example: "59" becomes 60 and "60" becomes 61 and is clamped back to 60, so the
	         // field never goes above 60.
	         count_tv.setText(Integer.toString(num));
		}
		
		  //プラスボタン_s　押したら1足される
		private void CountUp_s() {
	        //テキストボックスを取得
	        TextView count_tv_s = (TextView)dialog.findViewById(R.id.count_tv_s);
	        //テキストボックスの値を数値に変換
	        int nums = Integer.parseInt(count_tv_s.getText().toString().trim());
	        //1を足して60オーバーなら60に固定
	         if(++nums > 60) {nums = 60;}
	         // Same ceiling of 60 for the seconds field, so a timer can be as long as 60 minutes
	         // plus 60 seconds.
	         count_tv_s.setText(Integer.toString(nums));
		}

	
	public void onClick(View v) {

		// One timestamp is taken before any branch, so every calculation in this press uses the
		// same instant.
		long s;
		if(nanoFlg){
			s=System.nanoTime();
			System.out.println("startNano:"+s);
		}
		else{
			s=System.currentTimeMillis();		
			System.out.println("startMili:"+s);
		}
		
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		switch(v.getId()) {
		case R.id.startButton:
			
			// Idle to running: the start time and a cleared stop flag are saved first so that a
			// restore can resume, then the display loop starts and the first lap will be numbered
			// 1.
			if(startFlag == 1) {
				startDate = s;
				downFlag=false;
				Pre = getSharedPreferences("file_Time", MODE_PRIVATE);
				SharedPreferences.Editor editSP = Pre.edit();
				editSP.putInt("lapNo", lapNo);
				editSP.putLong("startDate", startDate);
				editSP.putBoolean("stopFlg",false);
				editSP.commit();
				loopEngine.start();
				lapNo=1;
				blapDate = startDate;
				startButton.setText("LAP");
				startFlag = 3;
				stopFlag =true;
				stopButton.setText("STOP");
				if(otochk){mepStart.start();}
				
			}


			
			
			else if(startFlag == 2) {
				Pre = getSharedPreferences("file_Time", MODE_PRIVATE);
				SharedPreferences.Editor editSP = Pre.edit();
				editSP.putBoolean("stopFlg",false);
				editSP.commit();
				blapDate = s;
				stopDate=blapDate-stopDate;
				if(downFlag){System.out.println("PAuse1");}
				else{System.out.println("PAuse2");}
				
				if(nanoFlg){
					
				
					
					if(pauseChk){
					if(lap_kojunChk==false){
						lapList =lapList+"       [Pause Time]  \n"+"   " +computeDurationNANO(stopDate)[0]+" " +computeDurationNANO(stopDate)[1]+"\n";
					}
					else{
						lapList ="       [Pause Time]  \n"+"   " +computeDurationNANO(stopDate)[0]+" " +computeDurationNANO(stopDate)[1]+"\n"+lapList;
					}
						
				
					}
					
				}
				else{
					if(pauseChk){
					if(lap_kojunChk==false){
						lapList =lapList+"  [Pause Time]  " +computeDuration(stopDate)+"\n";
					}
					else{
						lapList = "  [Pause Time]  " +computeDuration(stopDate)+"\n"+lapList;
					}
					}
				}
				lapText.setText(lapList  );
				startDate = startDate+stopDate;
				loopEngine.start();
				startButton.setText("LAP");
				startFlag = 3;
				stopFlag =true;
				stopButton.setText("STOP");


			
			} else  {

				Pre = getSharedPreferences("file_Time", MODE_PRIVATE);
				SharedPreferences.Editor editSP = Pre.edit();
				editSP.putBoolean("stopFlg",false);
				editSP.commit();
				lapDate = s;
				startButton.setText("LAP");
				stopButton.setText("STOP");
				String n = "000" + lapNo;
				// Keeps the last three characters: lapNo 7 gives "0007" and then "007", while 1234
				// gives "0001234" and then "234".
				n = n.substring(n.length() - 3, n.length());
				if(downFlag){s=downDate -(lapDate-startDate);}
				else{s=lapDate-startDate;}
				
				
				
				if(nanoFlg){
					
				
					
					if(lap_kojunChk==false){
						// The nanosecond lap takes two lines: number and total on the first, the
						// split on an indented second line.
						lapList =lapList+n+" "+computeDurationNANO(s)[0]+" " +computeDurationNANO(s)[1] + " -\n" +"    "+computeDurationNANO(lapDate-blapDate)[0]+" "+computeDurationNANO(lapDate-blapDate)[1]+"\n";
					}
					else{
						lapList =n+" "+computeDurationNANO(s)[0]+" " +computeDurationNANO(s)[1] + " -\n" +"    "+computeDurationNANO(lapDate-blapDate)[0]+" "+computeDurationNANO(lapDate-blapDate)[1]+"\n"+lapList;
					}
					
				}
				else{
					if(lap_kojunChk==false){
						// Example millisecond line: "007 00:01:05:250 - 00:00:20:100".
						lapList =lapList+n+" "+computeDuration(s) + " - " +computeDuration(lapDate-blapDate)+"\n";
					}
					else{
						lapList =n+ " "+computeDuration(s) + "" +  " - " +computeDuration(lapDate-blapDate)+"\n"+lapList;
					}
					
				}
				
				lapText.setText(lapList);
				
			
			
				// The current lap becomes the reference for the next split.
				blapDate = lapDate;
				stopDate = 0;
				stopFlag=true;
				lapNo++;
				if(otochk){mepLap.start();}
			}
			break;
		// The stop flag is saved before the branch, so a restore treats the session as paused, or
		// as empty after a reset, which also writes a zero start.
		case R.id.stopButton:
			loopEngine.stop();
			Pre = getSharedPreferences("file_Time", MODE_PRIVATE);
			SharedPreferences.Editor editSP = Pre.edit();
			editSP.putBoolean("stopFlg",true);
			editSP.commit();
			if(stopFlag){
				// pushStopDate stores the raw stop timestamp needed for the pause length, while
				// the "stopDate" key below stores the elapsed value to redisplay after a restore.
				stopDate = s;
				editSP.putLong("pushStopDate",s);
				
				if(downFlag){
					s = downDate -(s-startDate);
System.out.println("\ufffd\u5168TOP:"+s);
				}else{
					s=s-startDate;
				}
				
				editSP.putLong("stopDate",s);
				// editSP was already committed once; this second commit writes the stop timestamp
				// and elapsed value added since.
				editSP.commit();
				if(nanoFlg){
					
				
				
					if(pauseChk){
					if(lap_kojunChk==false){
						lapList =lapList+" "+computeDurationNANO(s)[0]+" " +computeDurationNANO(s)[1]+" Pause"+"\n" ;
					}
					else{
						lapList =" "+computeDurationNANO(s)[0]+" " +computeDurationNANO(s)[1]+" Pause"+"\n" +lapList;
					}
					countText.setText(computeDurationNANO(s)[0]);
						countText_mmn.setText(computeDurationNANO(s)[1]);
					}
					
				}
				else{
					if(pauseChk){
					if(lap_kojunChk==false){
						lapList =lapList+"   "+computeDuration(s)+" Pause"+"\n";
					}
					else{
						lapList = "   "+computeDuration(s)+" Pause"+"\n"+lapList;
					}
					// With pauseChk off, the counter keeps the last value update() drew before the
					// loop stopped.
					countText.setText(computeDuration(s));
					}
				}
				
				lapText.setText(lapList);
				stopButton.setText("RESET");
				startButton.setText("RESTART");
				startFlag = 2;
				stopFlag =false;
			} else {
				
				if(otochk){mepReset.start();}
				
				if(nanoFlg){countText.setText("0000:00:00");countText_mmn.setText("000 000 000");}
				else{countText.setText("00:00:00 000");}

				lapText.setText(lapList);
				startButton.setText("START");
				stopButton.setText("STOP");
				startFlag = 1;
				stopFlag =false;
				stopDate=0;
				startDate = s;
				// stopDate is 0 here, so the saved start becomes 0, which onCreate and onResume
				// read as no session.
				editSP.putLong("startDate", stopDate);
				editSP.commit();
			}
			break;
		}
	}
	
	/**
	 * Repeats the start button's state machine for the timer presets without sounds; msec only
	 * sets countdownDate when flg_countdown is true. In the paused and running branches, unlike
	 * onClick, the stop flag is not saved.
	 */
	public void sameStrtBtn(long msec){


		long s;
		if(nanoFlg){
			s=System.nanoTime();
		}
		else{
			s=System.currentTimeMillis();
		}
		
		
		
		//startボタンと全く同じやつ
		if(startFlag == 1) {
			startDate = s;
			if(flg_countdown){
				System.out.println("a22:>>>kiteru");
					if(nanoFlg){countdownDate=startDate+(1000000*msec);}else{countdownDate=startDate+msec;}
					
			}
			downFlag=false;
			Pre = getSharedPreferences("file_Time", MODE_PRIVATE);
			SharedPreferences.Editor editSP = Pre.edit();
			editSP.putLong("startDate", startDate);
			editSP.putBoolean("stopFlg",false);
			editSP.commit();
			loopEngine.start();
			lapNo=1;
			blapDate = startDate;
			startButton.setText("LAP");
			startFlag = 3;
			stopFlag =true;
			stopButton.setText("STOP ");
		}

		
		
		
		else if(startFlag == 2) {
			blapDate = s;
			stopDate=blapDate-stopDate;
			
			if(pauseChk){
			if(nanoFlg){
				
				if(lap_kojunChk==false){
					lapList =lapList+"       [Pause Time]  \n"+"   " +computeDurationNANO(stopDate)[0]+" " +computeDurationNANO(stopDate)[1]+"\n";
				}
				else{
					lapList ="       [Pause Time]  \n"+"   " +computeDurationNANO(stopDate)[0]+" " +computeDurationNANO(stopDate)[1]+"\n" +lapList;
				}
					
			
				
				
			}
			else{
				if(lap_kojunChk==false){
					lapList =lapList+"  [Pause Time]  " +computeDuration(stopDate)+"\n";
				}
				else{
					lapList = "  [Pause Time]  " +computeDuration(stopDate)+"\n"+lapList;
				}
			}
			
			}
			lapText.setText(lapList  );
			startDate = startDate+stopDate;
			loopEngine.start();
			startButton.setText("LAP");
			startFlag = 3;
			stopFlag =true;
			stopButton.setText("STOP ");
		} else  {
			lapDate = s;
			startButton.setText("LAP");
			stopButton.setText("STOP ");
			String n = "000" + lapNo;
			n = n.substring(n.length() - 3, n.length());
			if(downFlag){s=downDate -(lapDate-startDate);}
			else{s=lapDate-startDate;}
			
			
			
			if(nanoFlg){
				
			
				
				if(lap_kojunChk==false){
					lapList =lapList+n+" "+computeDurationNANO(s)[0]+" " +computeDurationNANO(s)[1] + " -\n" +"    "+computeDurationNANO(lapDate-blapDate)[0]+" "+computeDurationNANO(lapDate-blapDate)[1]+"\n";
				}
				else{
					lapList =n+" "+computeDurationNANO(s)[0]+" " +computeDurationNANO(s)[1] + " -\n" +"    "+computeDurationNANO(lapDate-blapDate)[0]+" "+computeDurationNANO(lapDate-blapDate)[1]+"\n" +lapList;
				}
				
			}
			else{
				if(lap_kojunChk==false){
					lapList =lapList+n+" "+computeDuration(s) + " - " +computeDuration(lapDate-blapDate) +"\n";
				}
				else{
					lapList =n+ " "+computeDuration(s) + "" +  " - " +computeDuration(lapDate-blapDate)+"\n" +lapList;
				}
				
			}
			
			lapText.setText(lapList);
			
		
		
			blapDate = lapDate;
			stopDate = 0;
			stopFlag=true;
			lapNo++;
		}
		
	}
	
	/**
	 * Called by LoopEngine about every 10 ms; it works out the value to show, which is remaining
	 * downDate time, time to countdownDate, or plain elapsed time, and then draws it in the
	 * current format.
	 */
	public void update() {
		long s;
		
		
		if(downFlag){
			
			if(nanoFlg){
		        s =downDate -(System.nanoTime()-startDate);
			}
			else{
				s =downDate -(System.currentTimeMillis()-startDate);
			}
	        
	        
			// When the downDate countdown passes zero, the loop stops and the buttons return to
			// idle; s is set to 0 so the final draw shows zero instead of a negative time.
			if(s<0){
				loopEngine.stop();
				
				
				
				startButton.setText("START");
				stopButton.setText("STOP");
				startFlag = 1;
				stopFlag =false;
				stopDate=0;
				s=0;
			}
		}
		else if(flg_countdown){
			long time;
			if(nanoFlg){time=System.nanoTime();}else{time=System.currentTimeMillis();};
			s=countdownDate-time;
			System.out.println("a22:>>>"+s);
		}
		else{
			if(nanoFlg){
				s= System.nanoTime()-startDate;
			}
			else{
				s= System.currentTimeMillis()-startDate;
			}
			
		}
		
		
		// Only a negative value reaches the reset branch: time past countdownDate, or elapsed time
		// that went negative.
		if(s>=0){
			
			if(nanoFlg){
				countText.setText(computeDurationNANO(s)[0]);
				countText_mmn.setText(computeDurationNANO(s)[1]);
			}
			else{
				countText.setText(computeDuration(s));
			}
		
		}else{

			// Ends the countdown mode and saves a stopped state with a zero start, the same stored
			// result as a manual reset.
			flg_countdown=false;
			SharedPreferences.Editor editor = Pre.edit();
			editor.putBoolean("stopFlg",true);
			loopEngine.stop();
			if(nanoFlg){countText.setText("0000:00:00");countText_mmn.setText("000 000 000");}
			else{countText.setText("00:00:00 000");}

			lapText.setText(lapList);
			startButton.setText("START");
			stopButton.setText("STOP");
			startFlag = 1;
			stopFlag =false;
			stopDate=0;
			startDate = s;
			editor.putLong("startDate",stopDate);
			editor.commit();
		}
	}
	
	
	
	private void sendNotification()
	{
	    // Tapping the notification reopens this Activity; FLAG_UPDATE_CURRENT refreshes an
	    // existing PendingIntent in place of creating a second one.
	    Intent intent = new Intent(this,SWcyAct.class);
	 
	    PendingIntent contentIntent = PendingIntent.getActivity(
	            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	 
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
	    builder.setContentIntent(contentIntent);
	    builder.setTicker("TRONICA");
	    builder.setSmallIcon(R.drawable.icon);
	    builder.setContentTitle("TRONICA");
	 
	    NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    Notification notification = builder.build();
	    // The fixed id 111 makes each call replace the previous notification, so at most one is
	    // shown.
	    manager.notify(111, notification);
	}

	 void showPlsRatingDialog(){
		 
		 SharedPreferences sp_ = PreferenceManager.getDefaultSharedPreferences(this);
		 SharedPreferences.Editor editor = sp_.edit();
		 
		 // Locale.equals matches only the exact Japanese language and Japan country locale; every
		 // other locale gets the English text.
		 if(Locale.JAPAN.equals(Locale.getDefault())){
				mess="このアプリを気に入って頂けたら、ご評価をいただけるとうれしいです。";
				ok="ストアで評価する";
				nega="今後表示しない";
			}
			else{
				mess="I am glad when you are good rating this app.";
				ok="Rating";
				nega="Don't ask me again";
			}
		 
			// The launch counter starts at 1 and goes up by one per onCreate until it reads 10;
			// that call shows the dialog and writes 999, which stops both counting and showing.
			// Example: reads of 1 to 9 write 2 to 10, and the tenth call shows the prompt.
			int launchCounter = sp_.getInt("launchCount", 1);
			
			if (launchCounter != 999){
				//10回目の起動で一度だけ表示する
				if (launchCounter < 10){
					editor.putInt("launchCount", launchCounter + 1);
					editor.commit();
				} else if (launchCounter == 10){
					
					new AlertDialog.Builder(this)
			        .setMessage(mess)
			        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
			            
			        	public void onClick(DialogInterface dialog, int which)
			            {

			        		// A market URI opens the store listing; without an app that handles
			        		// it, startActivity throws ActivityNotFoundException, which is caught
			        		// here and reported with a toast.
			        		Uri uri  = Uri.parse("market://details?id=net.quarelia.app.swcyb");
			        		Intent intent  = new Intent(Intent.ACTION_VIEW, uri) ;
			        		try {
			         	     startActivity(intent);
			        		} catch (ActivityNotFoundException e) {
			        			Toast.makeText(SWcyAct.this, R.string.no_store, Toast.LENGTH_SHORT).show();
			        		}
			                   
			            }
			         })
			       
			        .setNegativeButton(nega, null)
			        .show();
					editor.putInt("launchCount", 999);
					editor.commit();
				}
			}
	 }
	
	
	
	/**
	 * Back is handled on key down: lap state is saved and the Activity finishes. Returning false
	 * without calling super keeps the default back handling from also running for that event;
	 * every other key goes to super.
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
		boolean ret=false;
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {
				Pre=getSharedPreferences("file_Time", MODE_PRIVATE);
				SharedPreferences.Editor editSP = Pre.edit();
				editSP.putString("lapTxt",lapText.getText().toString());
				editSP.putInt("lapNo",lapNo);
				editSP.commit();
				
				
				finish();
				loopEngine.stop();
		} else {
			ret = super.dispatchKeyEvent(e);
		}
		return ret;
	}
	
	/**
	 * Stopping the loop stops redraws while hidden; only lap text and count are written here
	 * because the start time and stop flag are saved whenever they change.
	 */
	@Override
	protected void onPause(){
		if (adView != null) { adView.pause(); }//広告
		super.onPause();
		loopEngine.stop();
		Pre=getSharedPreferences("file_Time", MODE_PRIVATE);
		SharedPreferences.Editor editSP = Pre.edit();
		editSP.putString("lapTxt",lapText.getText().toString());
		editSP.putInt("lapNo",lapNo);
		editSP.commit();
		
		
	}
	
	/**
	 * onResume also runs right after onCreate, so on launch this repeats onCreate's restore; after
	 * a pause it restarts the loop that onPause stopped.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		if (adView != null) { adView.resume(); }//広告
		Pre=getSharedPreferences("file_Time", MODE_PRIVATE);
		if(!nanoFlg){
		
		
		long sPre = Pre.getLong("startDate",0);
		String lapTxt = Pre.getString("lapTxt","");
		boolean stpFlg = Pre.getBoolean("stopFlg",false);
		boolean minusFlg=false;
		if(nanoFlg){
			long  kakuninSec=System.nanoTime();
			if((kakuninSec - sPre)<0){minusFlg=true;}
		}
		
		
		if(sPre!=0 && minusFlg==false){
			if(stpFlg==false){
				startDate = sPre;
				downFlag = false;
				loopEngine.start();
				lapNo=Pre.getInt("lapNo",0);
				blapDate = startDate;
				startButton.setText("LAP");
				startFlag = 3;
				stopFlag =true;
				stopButton.setText("STOP");
				lapList=lapTxt;
				
				lapText.setText(lapList);
			}else{
				startDate = sPre;
				stopDate=Pre.getLong("pushStopDate",0);
				lapNo=Pre.getInt("lapNo",0);
				lapList=lapTxt;
				if(nanoFlg){
					System.out.println("stop\u7e3a\ufffd\u7e3a\u4ee3\u2190\u7e3a\u962a\u203b\u7e67\u5177\uff7c\ufffd");
					countText.setText(computeDurationNANO(Pre.getLong("stopDate",0))[0]);
				countText_mmn.setText(computeDurationNANO(Pre.getLong("stopDate",0))[1]);
				}
				else{
				countText.setText(computeDuration(Pre.getLong("stopDate",0)));
				}
				lapText.setText(lapList);
				stopButton.setText("RESET");
				startButton.setText("RESTART");
				startFlag = 2;
				stopFlag =false;		
			}
		}
		}
	}
	
	/**
	 * Unregisters the receiver registered in onCreate; a second unregister of the same receiver
	 * would throw IllegalArgumentException.
	 */
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	    unregisterReceiver(receiver);
	}


	    /**
	     * Formats milliseconds as HH:MM:SS:mmm. Example: 3723045 gives h=1, m=2, s=3, msec=45, so
	     * "01:02:03:045". Hours of 100 or more print every digit, and each field comes from
	     * subtracting the larger units already taken.
	     */
	    String computeDuration(long ms) {
		long h = ms / 3600000;
		long m = (ms - 3600000 * h) / 60000;
		long s = (ms - 3600000 * h - 60000 * m) / 1000;
		long msec = ms - 3600000 * h - 60000 * m - 1000 * s;
		String hh;
		// Each branch ladder pads with zeros to a fixed width: two digits for h, m and s here,
		// three for milliseconds below.
		if (h == 0) {
			hh = "00";
		} else if (h < 10) {
			hh = "0" + Long.toString(h);
		} else {
			hh = Long.toString(h);
		}
		String mm;
		if (m == 0) {
			mm = "00";
		} else if (m < 10) {
			mm = "0" + Long.toString(m);
		} else {
			mm = Long.toString(m);
		}
		String ss;
		if (s == 0) {
			ss = "00";
		} else if (s < 10) {
			ss = "0" + Long.toString(s);
		} else {
			ss = Long.toString(s);
		}
		String mS;
		if (msec == 0) {
			mS = "000";
		} else if (msec < 10) {
			mS = "00" + Long.toString(msec);
		} else if (msec < 100) {
			mS = "0" + Long.toString(msec);
		} else {
			mS = Long.toString(msec);
		}

		String ans = hh + ":" + mm  + ":" + ss+":"+mS;
		return ans;
	}
	/**
	 * Splits nanoseconds into two strings: [0] is hours:minutes:seconds with four-digit hours, and
	 * [1] is milli:micro:nano. Example: 3723045006789 gives h=1, m=2, s=3, ms=45, µs=6, ns=789, so
	 * "0001:02:03" and "045:006:789".
	 */
	String[] computeDurationNANO(long n) {
		String sepNano[]=new String[2];
		long h = n / 3600000000000L;
		long m = (n - 3600000000000L * h) / 60000000000L;
		long s = (n - 3600000000000L * h - 60000000000L * m) / 1000000000L;
		long ms=(n - 3600000000000L * h - 60000000000L * m - 1000000000L * s) / 1000000L;
		long mi=(n - 3600000000000L * h - 60000000000L * m - 1000000000L * s -1000000L * ms) / 1000L;
		long ni=n- 3600000000000L * h - 60000000000L * m - 1000000000L * s -1000000L * ms -1000L *mi;
		String hh;
		if (h == 0) {
			hh = "0000";
		} else if (h < 10) {
			hh = "000" + Long.toString(h);
		} else if(h < 100){
			hh="00" + Long.toString(h);
		}else if(h < 1000){
		hh="0"+ Long.toString(h);
		}else{
			hh=Long.toString(h);
		} 
		String mm;
		if (m == 0) {
			mm = "00";
		} else if (m < 10) {
			mm = "0" + Long.toString(m);
		} else {
			mm = Long.toString(m);
		}
		String ss;
		if (s == 0) {
			ss = "00";
		} else if (s < 10) {
			ss = "0" + Long.toString(s);
		} else {
			ss = Long.toString(s);
		}
		String mS;
		if (ms == 0) {
			mS = "000";
		} else if (ms < 10) {
			mS = "00" + Long.toString(ms);
		} else if (ms < 100) {
			mS = "0" + Long.toString(ms);
		} else {
			mS = Long.toString(ms);
		}
		String mimi;
		//μ
		if (mi == 0) {
			mimi = "000";
		} else if (mi < 10) {
			mimi = "00" + Long.toString(mi);
		} else if (mi < 100) {
			mimi = "0" + Long.toString(mi);
		} else {
			mimi = Long.toString(mi);
		}
		String nn;
		//n
		
		if (ni == 0) {
			nn = "000";
		} else if (ni < 10) {
			nn= "00" + Long.toString(ni);
		} else if (ni < 100) {
			nn = "0" + Long.toString(ni);
		} else {
			nn = Long.toString(ni);
		}
		sepNano[0] = hh + ":" + mm  + ":" + ss;
		sepNano[1] = mS + ":" + mimi  + ":" + nn;
		return sepNano;
	}
	
	/**
	 * A Handler bound to the main thread that reschedules itself every 10 ms while isUpdate is
	 * true. start() calls handleMessage directly so the first update happens at once, and stop()
	 * only clears the flag, so the next pending tick finds it false and does not reschedule.
	 */
	class LoopEngine extends Handler {
		private boolean isUpdate;
		
		public void start() {
			isUpdate = true;
			handleMessage(new Message());
		}
		
		public void stop() {
			isUpdate = false;
		}
		
	    public void handleMessage(Message msg) {
	        // Clearing pending ticks first keeps only one in the queue, so calling start() again,
	        // as onCreate and onResume both do, does not double the update rate.
	        removeMessages(0); 
	        if(isUpdate) {
	            update();
	            sendMessageDelayed(obtainMessage(0), 10);
	        }
	    }
	}
	
	/**
	 * LAPtxt is captured when the dialog opens, so copy, share and save use the text as it was at
	 * that moment even if laps are added later.
	 */
	void showLapTxtExportDialog(){
		 
		 SharedPreferences sp = getSharedPreferences("file_clr", MODE_PRIVATE);
		 final SharedPreferences.Editor editor = sp.edit();
		 
		 final Dialog dialogLapEx = new Dialog(this);
		 dialogLapEx.setTitle(R.string.lap_ex);
		 dialogLapEx.setContentView(R.layout.dialog_ex_lap);
		 CheckBox chkb_kojun= (CheckBox)dialogLapEx.findViewById(R.id.chk_kojun);
		 TextView tv_lapCopy =(TextView)dialogLapEx.findViewById(R.id.tv_lapCopy);
		 TextView tv_lap2Mail =(TextView)dialogLapEx.findViewById(R.id.tv_lap2Mail);
		 TextView tv_lap2csv =(TextView)dialogLapEx.findViewById(R.id.tv_lap2csv);
		 TextView tv_lap2txt =(TextView)dialogLapEx.findViewById(R.id.tv_lap2txt);
		 TextView tv_lapDlt =(TextView)dialogLapEx.findViewById(R.id.tv_lapDlt);
		 TextView tv_lapCLS =(TextView)dialogLapEx.findViewById(R.id.tv_lapcls);
		 final String LAPtxt = lapText.getText().toString();
		
		 
		 chkb_kojun.setChecked(sp.getBoolean("lap_kojunChk",false));
		 chkb_kojun.setOnClickListener(new OnClickListener(){
	     	 public void onClick(View view){
	     		 
	     		CheckBox checkBox = (CheckBox)view;
	     		boolean checked = checkBox.isChecked();
	     		
	     		// Changing the order saves the setting and clears the list, because existing text
	     		// was built in the other order and mixing the two would interleave it.
	     		if(checked){
					editor.putBoolean("lap_kojunChk",true);
					lap_kojunChk=true;
				}else{
					editor.putBoolean("lap_kojunChk",false);
					lap_kojunChk=false;
				}
	     		
				editor.commit();
				lapText.setText("");
				lapList="";
	    	 }
		});

		
		 tv_lapCopy.setOnClickListener(new OnClickListener(){
	     	 public void onClick(View view){
	     		// Uses the older android.text.ClipboardManager, which copies plain text only.
	     		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	             cm.setText(LAPtxt);
				 Toast.makeText(SWcyAct.this, R.string.lap_ex_mess_copy, Toast.LENGTH_SHORT).show();
	    	 }
		});
		 tv_lap2Mail.setOnClickListener(new OnClickListener(){
	     	 public void onClick(View view){
				Intent intent = new Intent();
				
	    		Date date = new Date();
		 		SimpleDateFormat sdf
		 		= new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
		 		String nowTime = sdf.format(date);
				// Sends the laps as plain text with a header line and the current local time
				// through ACTION_SEND, letting the system pick a receiving app.
				intent.setAction(Intent.ACTION_SEND);
	 		 	intent.setType( "text/plain" );
				intent.putExtra(Intent.EXTRA_TEXT, "TRONICA LAP\n"+nowTime+"\n\n"+LAPtxt);
				startActivity(intent);
	    	 }
		});
		//save 2lapCSV
		 tv_lap2csv.setOnClickListener(new OnClickListener(){
    	 public void onClick(View view){
    		 save2LAP(LAPtxt,"csv");
    	 }
		});
		 //save2LAPTXT
		 tv_lap2txt.setOnClickListener(new OnClickListener(){
    	 public void onClick(View view){
    		 save2LAP(LAPtxt,"txt");
    	 }  
		});
		 tv_lapCLS.setOnClickListener(new OnClickListener(){
    	 public void onClick(View view){
    		 dialogLapEx.dismiss();
    	 }
		});
		 tv_lapDlt.setOnClickListener(new OnClickListener(){
    	 public void onClick(View view){

    		 // Clearing both lapText and lapList is needed because lapList is the source that
    		 // later laps are added to.
    		 SWcyAct.this.lapText.setText("");
    			lapList="";
    			dialogLapEx.dismiss();
    	 }
		});
		 dialogLapEx.show();
		 
	}
	
	
	/**
	 * Writes the lap text as UTF-8 to a timestamped file in a folder under external storage; "csv"
	 * and "txt" change only the extension, not the content.
	 */
	void save2LAP(String LAPtxt,String fileType){
		 String filePath =Environment.getExternalStorageDirectory().getPath()+"/tronica/";
		 File file = new File(filePath);
		 try{
		 if (!file.exists()) {
	            // mkdir creates only the last folder, which is enough because the external storage
	            // root already exists; a SecurityException here is swallowed, and the write below
	            // then fails into the IOException branch.
	            file.mkdir();
	        	}
		 }catch(SecurityException e){
			    }

		 Date date = new Date();
		 SimpleDateFormat sdf1 
		 		= new SimpleDateFormat( "yyyyMMdd_HHmmss" );
		 String fileName =sdf1.format( date ) + "."+fileType;
		
		
		 String AttachName=file.getAbsolutePath()+"/";
		 AttachName=AttachName+fileName;
		
		 File saveFile=new File(AttachName);
		 //同名ファイルがあれば連番を付ける
		 int suffix=1;
         // Name clashes within the same second get a counter: name.ext, then name_1.ext,
         // name_2.ext, and so on, until an unused name is found.
         while(saveFile.exists()){
        	 AttachName=file.getAbsolutePath()+"/"+sdf1.format( date )+"_"+suffix+"."+fileType;
        	 saveFile=new File(AttachName);
        	 suffix++;
        	}
	
         System.out.println(AttachName);
		//文字コードをUTF8に指定
		FileOutputStream fos;
		try {
            // Opened in append mode, but the loop above has picked a file that does not exist yet,
            // so the content lands in a new file.
            fos= new FileOutputStream( saveFile, true);
            OutputStreamWriter osw= new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw= new BufferedWriter(osw);
            bw.write(LAPtxt);
            bw.flush();
            bw.close();
            // The success toast shows the folder path followed by a saved message; a failure goes
            // to the catch branch and shows the failure string.
            Toast.makeText(getBaseContext(),  
                    filePath+ getResources().getString(R.string.lap_ex_save) ,
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
        	System.out.println(e);
            e.printStackTrace();
            Toast.makeText(getBaseContext(),  
                    		 R.string.lap_ex_save_fail ,
                    Toast.LENGTH_LONG).show();
        }
		
		
		
	}
	
}
