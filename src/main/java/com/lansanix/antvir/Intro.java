/*
 * Shows the splash screen and checks the native engine version once the delayed startupTask (a
 * SplashRunnable given this activity) has been posted. In checkEngineUpdate, a version below the
 * threshold makes the code copy the bundled assets into the app's aria directory and rewrite
 * several default preferences. If mobile or Wi-Fi is also connected, it then runs an engine
 * update. onCreate must set prefs before copyAssets or checkEngineUpdate can run. stage becomes 99
 * when the check ends or Back is pressed, and Back also sets exitStatus to -1.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pritadex.antivirus.ariaJNI;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Intro extends Activity {
	/**
	 * Copies every top-level asset to /data/data/<package>/aria/<name> through copyStream. A file
	 * that fails to open or write is skipped. If listing the assets fails, nothing is copied and
	 * the update time is not recorded.
	 */
	private void copyAssets() {
	    AssetManager assetManager = getAssets();
		String PackageName = getApplicationContext().getPackageName();
		String path;
		String paths[];
	    try {
	        paths = assetManager.list("");
	    } catch (Exception e) {
	        return;
	    }
	    for(int i=0; i<paths.length; i++) {
			try {
				path = "/data/data/" + PackageName + "/aria/" + paths[i];
				InputStream in = assetManager.open(paths[i]);
				OutputStream out = new FileOutputStream(path);
				copyStream(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (Exception e) {
				continue;
			}
	    }
	    // The time is recorded even if some files failed. OnScanner reads Last_Update_Time to
	    // decide when its daily engine update is due.
	    SharedPreferences.Editor e = prefs.edit();
	    e.putLong("Last_Update_Time", System.currentTimeMillis());
	    e.commit();
	}
	/**
	 * Loops until read returns -1 and writes only the bytes read each pass, so a short last chunk
	 * (300 of 1024 bytes, say) is not padded. Neither stream is closed here.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	final void checkEngineUpdate() {
		ConnectivityManager connManager;
		NetworkInfo mMobile;
		NetworkInfo mWifi;
		String result;
		int	version;

		// The native version query is wrapped in busy markers. clearBusy still runs if GetVersion
		// throws, because the exception is caught first.
		BackgroundService.setBusy(10);
		
		// Fallback used when GetVersion throws. Its first eight characters parse to 20130101,
		// which is below the threshold, so a failed query takes the reinstall path.
		result = "20130101.01";
		try{
			result = new ariaJNI().GetVersion(0);
		}catch (Exception e) {
		}
		BackgroundService.clearBusy();
		
		version = 0;
		try{
			// Only the first eight characters are parsed. A shorter or non-numeric result leaves
			// version at 0, which also triggers the reinstall.
			version = Integer.parseInt(result.substring(0, 8));
		}catch (Exception e) {
		}
		// engine older than the bundled one: reinstall assets and reset defaults
		if( version < 20140805 ) {
			copyAssets();
		    // Resets the update address and product key and sets the listed switches, turning
		    // menu_scanner and adware_flurry on. Setting reads both of those to enable its
		    // dependent checkboxes.
		    SharedPreferences.Editor e = prefs.edit();
		    e.putString("setting_update_address", "update.engine.example");
		    e.putString("setting_product_key", "YOUR_PRODUCT_KEY");
		    e.putBoolean("setting_exit_click", false);
		    e.putBoolean("setting_icon", false);
			e.putBoolean("menu_scanner", true);
		    e.putBoolean("adware_flurry", true);
		    e.commit();
			
			connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// The update is tried only when mobile or Wi-Fi reports connected. A null NetworkInfo
			// counts as not connected.
			if ((mMobile != null && mMobile.isConnected()) ||
				(mWifi != null && mWifi.isConnected())) {
				BackgroundService.setBusy(12);
				ariaJNI ariaObj = new ariaJNI();
				ariaObj.UpdateEngine( Intro.this, "YOUR_PRODUCT_KEY","update.engine.example", 80, 18);
				BackgroundService.clearBusy();
			}
		}
		// Set whether or not the reinstall ran, so 99 marks that the check has finished.
		stage = 99;
	}
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.intro);
	        // Static handle to the running splash. It is set before prefs and never cleared here.
	        introInstance = this;
	        prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        SharedPreferences.Editor e = prefs.edit();
			// Both flags are written true at startup; nothing in this class clears them.
			e.putBoolean("setting_starting", true);
			e.putBoolean("setting_running", true);
	        e.commit();
	        TextView tv = (TextView)findViewById(R.id.tvStatus);
	        if( tv != null ) {
		   		tv.setText(getString(R.string.app_name));
	        }
	        handler = new Handler();     
			// Runs startupTask on this thread's looper 318 ms later, after onCreate has returned.
			handler.postDelayed(startupTask, 318L);
	    }
	
		 @Override 
		 public boolean onKeyDown(int keyCode, KeyEvent event) { 
			 if (event.getAction() == KeyEvent.ACTION_DOWN) {
				 switch (keyCode) { 
				 case KeyEvent.KEYCODE_BACK: 
					// Back records -1 and stage 99 before finishing, and returning true consumes
					// the key.
					exitStatus = -1;
			  		stage = 99;
			    	this.finish(); 
			    	return true; 
				 } 
			 } 
			 return super.onKeyDown(keyCode, event); 
		 } 	
	    
		/**
		 * Progress marker: 0 at creation, 99 after checkEngineUpdate or Back.
		 */
		public int 				stage = 0;
		int 					exitStatus = 0;

	    private SharedPreferences prefs;
	    
		private Handler 	handler;
		Runnable 			startupTask = new SplashRunnable(this);
	    public static Intro introInstance;
}
