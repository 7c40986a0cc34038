/*
 * Runs a scan requested through a comma-separated command extra and builds a text report of coded
 * blocks. onCreate parses up to five fields into target, scan type, mode, update server and
 * message, then starts OnScannerTask with this activity. runScan blocks while it checks for root,
 * makes sure the engine is present and recent, and waits for the background service. It then scans
 * packages, checks the firmware and scans objects. Each block is a code line, a tag line, optional
 * engine output and a blank line. In mode 1 the report stops after a root or firmware block.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.pritadex.antivirus.ariaJNI;

import java.io.IOException;

public class OnScanner extends Activity {
    public static OnScanner 		scannerInstance;
    private SharedPreferences 		prefs;
    private String 					scanTarget = "";
    private String 					updateServer = "";
    String							progressMessage = "";
    int								mode = 0;
    private int 					scanType = 0;
    Intent 							intent;

    final String runScan() {
        long			dueTime;
		String          result;
        String 			sResult= "";

		if( isRooted() ) {
			// Example block: "-1\n<rooted>\n\n".
			sResult += -1 + "\n" + "<rooted>" + "\n" + "\n";
			if( mode == 1 )
				return sResult;
		}

       	result = new ariaJNI().GetVersion(0);
    	// A result starting with * means there is no usable engine. One update is tried, and a
    	// second * ends the report with code -2 after any root block.
    	if( result.charAt(0) == '*' ) {
    	    result = new ariaJNI().UpdateEngine( this, scanTarget, updateServer, 80, 38);
    	    if( result.charAt(0) == '*' ) {
				return sResult + -2 + "\n" + "<update fail>" + "\n" + "\n";
    	    }
    	} else {
    		// Otherwise the engine is refreshed once Last_Update_Time is more than 24 hours old; a
    		// stored 0, for example, is always due. The time is saved only when the update result
    		// does not start with *.
    		dueTime = prefs.getLong("Last_Update_Time", 0);
    		dueTime += 24*60*60*1000;
			if( dueTime < System.currentTimeMillis() ) {
				ConnectivityManager connManager;
		        NetworkInfo mMobile;
		        NetworkInfo mWifi;
				connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((mMobile != null && mMobile.isConnected()) || (mWifi != null && mWifi.isConnected()) ) {
					result = new ariaJNI().UpdateEngine( this, scanTarget,updateServer, 80, 0);
	   				if( result.charAt(0) != '*' ) {
	   					SharedPreferences.Editor e = prefs.edit();
	   					e.putLong("Last_Update_Time", System.currentTimeMillis());
	   					e.commit();
	   				}
				}
			}
		}

		// wait until the background service is up
		for(;;) {
			// Polls every 256 ms until BackgroundService.instance exists, with no time limit.
			// Interrupts are swallowed and the loop goes on.
			if( BackgroundService.instance != null )
				break;
			try {
	            Thread.sleep(256);
			} catch (InterruptedException e) {
				continue;
			}
		}

		BackgroundService.instance.runPackageScan(0, 101);
    	String ret = new ariaJNI().RootingCheck(0);
    	// An empty rooting-check result adds nothing. A result starting with * gives -3; any other
    	// text gives -4 followed by that text.
    	if(ret.length()>0) {
    		if( ret.charAt(0) == '*' )
    			sResult += -3 + "\n" + "<system check fail>" + "\n" + "\n";
    		else {
    			sResult += -4 + "\n" + "<firmware changed>" + "\n";
    			sResult += ret;
    			sResult += "\n" + "\n";
    		}
    		if( mode == 1 )
    			return sResult;
    	}
    	
        ariaJNI ariaObj = new ariaJNI();
		ariaObj.Certification(scanTarget);
        ret = ariaObj.ScanObjects( 1, scanType);
        // A result beginning "0," or "*" counts as clean and gives +1. Anything else gives -6
        // followed by the engine output.
        if( (ret.charAt(0) == '0' && ret.charAt(1) == ',') || ret.charAt(0) == '*'  ) {
    		sResult += "+1" + "\n" + "<not found virus>" + "\n" + "\n";
        } else {
        	sResult += -6 + "\n" + "<detected virus>" + "\n";
    		sResult += ret;
    		sResult += "\n" + "\n";
        }
        return sResult;
    }
    
    /**
     * Counts as rooted when starting su throws no IOException. The started process is not waited
     * for.
     */
    private static boolean isRooted() {
    	boolean 	bRet = false;
        
        try {
        	Runtime.getRuntime().exec("su -c");
           	bRet = true;
        } catch (IOException e) {
        }
        return bRet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
  	    super.onCreate(savedInstanceState);
  	    scannerInstance = this;
  	    intent = getIntent();
  	    String command = intent.getStringExtra("command");
    	// A command shorter than eight characters leaves the activity without a scan, and prefs
    	// stays unset.
    	if( command.length() < 8 ) {
  	    	return;
    	}
  	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String[] fields = command.split(",");
		updateServer = prefs.getString("setting_update_address", "203.0.113.10");
		scanTarget = "";
		// The cases fall through, so five fields set every value and fewer set only the leading
		// ones. For example, "t,2,1" gives target t, scanType 2 and mode 1, with the saved server.
		// More than five fields set nothing but the server default. A non-numeric type or mode
		// throws.
		switch( fields.length ) {
			case 5:
				progressMessage = fields[4];
			case 4:
				updateServer = fields[3];
			case 3:
				mode = Integer.parseInt(fields[2]);
			case 2:
				scanType = Integer.parseInt(fields[1]);
			case 1:
				scanTarget = fields[0];
				break;
			default:
				break;
		}
        new OnScannerTask(this).execute(new String[0]);
    }
}
