/*
 * Simulates a spray can on screen. The can image plays a looping spray sound and switches to its
 * "on" drawable while a finger holds its nozzle area, but only after the shake listener has fired.
 * onCreate sets up the touch handler, both media players and the shake callback, then runs
 * policy(). policy() either loads the ad banner at once or blocks on an accept/cancel dialog whose
 * answer is stored in a local SQLite table. The shared theme preference, read through getThemeId,
 * picks the drawables, and onResume and onPause pair the sensor registration.
 */
package com.jalvolin.spraycan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Main extends Activity {
    private int height = 500;
    private int width = 300;    
    /**
     * Nozzle box corners measured in the 300 x 500 reference image given by width and height; tl
     * and br hold the same box scaled to the view's current size by calculate().
     */
    private Point _tl = new Point(128, 90);   
    private Point _br = new Point(172,134);
    private Point tl  = new Point(0, 0);
    private Point br  = new Point(0, 0);
    private MediaPlayer mpspray;
    private MediaPlayer mpshake;
    private ImageView imgSpray;
    private LinearLayout linearWrapper;
	private SharedPreferences preference;
	private String theme = "simple";
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;    
	/**
	 * Set by the first shake and never cleared in this class, so one shake unlocks spraying for
	 * the activity's lifetime.
	 */
	private boolean shaked = false;
	/**
	 * Tells spray_on whether prepare() must run before start(); spray_off clears it because a
	 * stopped MediaPlayer has to be prepared again before it can start.
	 */
	private boolean prepared = false;
	/**
	 * Mirror of the stored policy acceptance, loaded and updated by policy().
	 */
	private boolean policy = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);                
                
        linearWrapper = (LinearLayout)findViewById(R.id.linearWrapper);        
        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Kept so onResume can tell whether the theme was changed in Options while this activity
        // was paused.
        theme = preference.getString("opt_theme", "simple");
                        
        imgSpray = (ImageView)findViewById(R.id.imgSpray);
        imgSpray.setImageResource(getThemeId(preference.getString("opt_theme", "simple"), false));        
        imgSpray.setOnTouchListener(new View.OnTouchListener(){        	
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				// Recomputed on every touch because the view's size is only known after layout.
				calculate();				
				// Only touches on the nozzle area of the can count, but a release anywhere stops the spray
				if((event.getX() >= tl.x && event.getX() <= br.x) && (event.getY() >= tl.y && event.getY() <= br.y))
				{
					if(shaked)
					{						
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							spray_on();
					    }
					    if(event.getAction() == MotionEvent.ACTION_UP){
							spray_off();
					    }
					}
					else
					{
						// The hint appears only on ACTION_DOWN, so one press gives one toast
						// rather than one per move or release event.
						if(event.getAction() == MotionEvent.ACTION_DOWN)
							Toast.makeText(getApplicationContext(), Words.get("shakebeforeuse"), Toast.LENGTH_SHORT).show();						
					}					
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
					spray_off();
				// Consuming every event, including ACTION_DOWN, keeps the later moves and the
				// ACTION_UP of the same gesture coming to this listener, which is what lets
				// spray_off run on release.
				return true;
			}        	
        });
        
        // create() returns a player that is ready to start; looping is turned on later in
        // spray_on.
        mpspray = MediaPlayer.create(getApplicationContext(), R.raw.spray);
        mpspray.setVolume(1.0f,1.0f);
        mpspray.setOnPreparedListener(new OnPreparedListener() {		
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;				
			}
		});
        
        mpshake = MediaPlayer.create(getApplicationContext(), R.raw.shake);
        mpshake.setVolume(1.0f,1.0f); 
        
        // ShakeListener
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
	    mSensorListener = new ShakeEventListener();	       	       
	    mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
	      @Override
	      public void onShake() {
	    	  shaked = true;
	    	  // The rattle sound starts only when neither sound is playing, so repeated shake
	    	  // callbacks or an active spray do not overlap it.
	    	  if(!mpshake.isPlaying())
	    		 if(!mpspray.isPlaying())
	    			 mpshake.start();
	      }
	    });
	    
	    // Runs last, after every view and player exists, because the accepted path shows a toast
	    // and calls ads() right away.
	    policy();
  }
    
    // Scales the nozzle rectangle from the reference image size to the view size
    public void calculate()
    {
    	// Multiplying before dividing keeps integer precision: with a 600 x 1000 view, tl =
    	// (600*128/300, 1000*90/500) = (256, 180) and br = (600*172/300, 1000*134/500) = (344,
    	// 268).
    	tl.x = imgSpray.getWidth() * _tl.x / width;
    	tl.y = (imgSpray.getHeight()) * _tl.y / height;    	
    	br.x = imgSpray.getWidth() * _br.x / width;
    	br.y = (imgSpray.getHeight()) * _br.y / height;
    }
    
    /**
     * Switches to the "on" drawable of the current theme and starts the spray sound looping until
     * spray_off. Any exception from the player is swallowed, so the image can change even when no
     * sound plays.
     */
    public void spray_on()
    {    	
    	imgSpray.setImageResource(getThemeId(preference.getString("opt_theme", "simple"), true));
 	     try {
 	    	 mpspray.setLooping(true);	   			   		
 	    	 if(!prepared)
 	    		mpspray.prepare();  	    		 
 	    	 
 	    	 mpspray.start();
 	     }
 	     catch (Exception e) {}        		   
    }
    
    /**
     * Stops the sound only if it is playing but always restores the "off" drawable, so a release
     * outside the nozzle leaves the sound untouched and just resets the image.
     */
    public void spray_off()
    {
    	if(mpspray.isPlaying())
			 try {
				 mpspray.stop();	
				 prepared = false;			
			 }
			 catch (Exception e) {}	  	
	   	
    	imgSpray.setImageResource(getThemeId(preference.getString("opt_theme", "simple"), false));
    }
    
    @Override
    protected void onResume() {      
      super.onResume();      
      // Registered here and unregistered in onPause, so the accelerometer is only sampled while
      // the activity is in the foreground.
      mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
      // Check the theme
      if(theme != preference.getString("opt_theme", "simple"))
	  {
    	  // Re-reads the preference and shows the matching "off" drawable for a theme picked in
    	  // Options.
    	  theme = preference.getString("opt_theme", "simple");    	
    	  imgSpray.setImageResource(getThemeId(preference.getString("opt_theme", "simple"), false));
	  }
    }
    
    @Override
    protected void onPause() {
      // After stop() the player is prepared again so a later start() can work; any exception from
      // either call is ignored.
      try {
	     mpspray.stop();
	     mpspray.prepare();	     			 
	  }
	  catch (Exception e) {}
    
      mSensorManager.unregisterListener(mSensorListener);
      super.onPause();
    }
    
    @Override
    protected void onDestroy() {
      // The only place both players are released; they must not be used after this.
      mpspray.release();
      mpshake.release();
      super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        
        menu.findItem(R.id.iconoptions).setTitle(Words.get("options"));
        menu.findItem(R.id.iconinfo).setTitle(Words.get("about"));
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Shown in the About box when the package lookup below fails.
    	String app_ver = "1.0";      
      
    	// Any other item falls through and still returns true.
    	switch(item.getItemId()) {          
	        case R.id.iconinfo:
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);		        
		        try {
			        PackageInfo pInfo = getPackageManager().getPackageInfo(
					        	getPackageName(), 0);
			        app_ver = pInfo.versionName;					   
			    } 
		        catch (Exception e) {}	    
		        
		        builder.setMessage("Spray Can \n\nVersion: "+app_ver+" \n\nDeveloped by Jordan M. T.")
		             .setCancelable(false)
		             .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int id) {}
		             });
		        AlertDialog alert = builder.create();
		        alert.show();            	
	        break;
            case R.id.iconoptions:   
                // Opens the theme picker; the new choice is applied in onResume when the user
                // returns.
                startActivity(new Intent(this, Options.class));	            	
            break;
	    }
    	
    	return true;
    }
    
    /**
     * Maps a theme preference value and the pressed state to a drawable id. The checks run in
     * sequence and -1 marks no match, so an unknown value such as "neon" falls back to the simple
     * drawable of the requested state.
     */
    public int getThemeId(String _theme, boolean on)
    {
    	int themeId = -1;
    	if(on)
    	{
	    	if(_theme.equals("simple"))
	    		themeId = R.drawable.simple_on;	    	
	    	if(_theme.equals("black"))
	    		themeId = R.drawable.black_on;
	    	if(_theme.equals("gold"))
	    		themeId = R.drawable.gold_on;
	    	if(_theme.equals("deodorant"))
	    		themeId = R.drawable.deodorant_on;	    	
	    	if(themeId == -1)
	    		themeId = R.drawable.simple_on;
    	}
    	else
    	{
    		if(_theme.equals("simple"))
    	    	themeId = R.drawable.simple_off;	    	
    	    if(_theme.equals("black"))
    	    	themeId = R.drawable.black_off;
    	    if(_theme.equals("gold"))
    	    	themeId = R.drawable.gold_off;
    	    if(_theme.equals("deodorant"))
    	    	themeId = R.drawable.deodorant_off;	    	
    	    if(themeId == -1)
    	    	themeId = R.drawable.simple_off;
    	}
    	    
    	return themeId;
    }
    
    public void ads()
    {    	
    	// Loads a banner into the layout's adView; called only from policy() once the policy
    	// counts as accepted.
    	AdView adView = (AdView) this.findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder().build();
    	adView.loadAd(adRequest);
    }
    
    /**
     * Reads the stored acceptance from row idconfig '1' of the config table. If it is accepted, a
     * shake hint is shown and ads load right away; otherwise a non-cancelable dialog asks the user
     * to accept or leave.
     */
    public void policy()
    { 
      AlertDialog.Builder builder = new AlertDialog.Builder(this);    			
      
      DBApp dbOpen = new DBApp(this, "sprycan", null, 1);
      // The handle stays open while the dialog is up; each dialog button closes it, and the
      // already-accepted path closes it at once.
      final SQLiteDatabase db = dbOpen.getWritableDatabase();
      
	    Cursor c = db.rawQuery(" SELECT * FROM config WHERE idconfig='1'", null);
	    if (c.moveToFirst()) {	        	    	
	    	// Column 1 of the row holds the flag as text and only the exact string "true" counts;
	    	// with no row the field keeps its current value, false on a fresh start.
	    	if(c.getString(1).equals("true"))
	    		policy = true;
	        else
	        	policy = false;	    	
	    }
	    c.close();
            
	    if(policy) {
		    db.close();
		    Toast.makeText(getApplicationContext(), Words.get("shakebeforeuse"), Toast.LENGTH_LONG).show();	        
		    ads();
	    } else {      
	
		    builder.setTitle("Privacy Policy");
		    
		    TextView txtPolicy = new TextView(this);
		    txtPolicy.setPadding(40, 80, 40, 40);
		    String msgPrivacy = "<p style='text-align:center'>"
		      + "By using this App, you agree the "
		      + "<a href='http://appmaker.example/apps/terms.html'>Terms and Conditions</a>, "+
		      "and the <a href='http://appmaker.example/apps/privacy-sc.html'>Privacy Policy</a>."
		      + "</p>";
		    txtPolicy.setText(Html.fromHtml(msgPrivacy));
		    // Makes the two anchors in the HTML clickable inside the dialog.
		    txtPolicy.setMovementMethod(LinkMovementMethod.getInstance());
		    builder.setView(txtPolicy);		    
		    
		    builder.setPositiveButton("Accept", new DialogInterface.OnClickListener(){    	    		
		    		@Override
		    		public void onClick(DialogInterface dialog, int whichButton){	        	    	    		
		    			policy = true;
		    			dialog.cancel();        		
		    			Toast.makeText(getApplicationContext(), Words.get("shakebeforeuse"), Toast.LENGTH_LONG).show();        		    		
		    			ads();
		    		  	// Update DB
		    			ContentValues values = new ContentValues();
				        values.put("policy", "true");
				        // Persists acceptance so the next launch takes the already-accepted path
				        // and skips the dialog.
				        db.update("config", values,"idconfig='1'", null);	
				        db.close();
		    		}
		    });
		       
		    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
		    	 	@Override
		    	 	public void onClick(DialogInterface dialog, int whichButton) {	    	    		
		    	 		policy = false;		    	     	
		    	     	db.close();
		    	     	// Declining closes the activity, so the can cannot be used without
		    	     	// accepting.
		    	     	finish();
		    	   }
		    });		    		    
	    
		    // Back presses and outside taps cannot dismiss the dialog, which leaves one of the two
		    // buttons as the only way out.
		    builder.setCancelable(false);
	        
		    AlertDialog alert = builder.create();
		    alert.show();    
		 }    	
    }
	
}
