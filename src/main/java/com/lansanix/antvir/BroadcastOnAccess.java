/*
 * Handles package added, replaced and removed broadcasts: it marks the stored package lists as out
 * of date, logs the event through the engine and queues added or replaced packages for an
 * on-access scan. If the service is not running, it starts it only when the engine reports a
 * version without a leading '*'. In that case the package is saved under OnAccessPackage in
 * preferences for the new service's onCreate to queue, because the service's static state is not
 * ready yet.
 */
package com.lansanix.antvir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pritadex.antivirus.ariaJNI;

public class BroadcastOnAccess extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
        // For package broadcasts the scheme-specific part of the data URI is the package name.
        String data = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        
        int serviceStarting =0;
        
    	// The service is started only if the engine answers its version without a leading '*'.
    	// serviceStarting marks that case.
    	if (BackgroundService.instance == null)
    	{
    		String res = "*" ;
    		try
    		{
	        	ariaJNI engine = new ariaJNI() ;
	        	res = engine.GetVersion(0) ;
    		}
    		catch (Exception e)
    		{
    		}
    		if (res != null && res.charAt(0) != '*')
    		{
    			serviceStarting =1;
	    	 	context.startService(new Intent(context, BackgroundService.class));
    		}
    	}
    	
    	BackgroundService.scanCounter =0;
    	
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED) ||
        	action.equals(Intent.ACTION_PACKAGE_REPLACED) ||
        	action.equals(Intent.ACTION_PACKAGE_ADDED))
        {
        	// A change to this app's own package only resets packageChanged; other packages set
        	// both dirty flags so the next scans rebuild.
        	if (data.equals(BackgroundService.packageName))
        	{
        		BackgroundService.packageChanged = 0;
        	}
        	else
	    	{
	        	SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
	        	SharedPreferences.Editor edit = share.edit();
	        	edit.putInt("package_changed_0", 1);
	        	edit.putInt("package_changed_1", 1);
	        	edit.commit();
	        	
	        	BackgroundService.packageEvent = 2;
		       	BackgroundService.packageChanged = 1;
	    	}
	        
	        if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
	        {
	        	if (BackgroundService.lastOnAccessPackage.equals(data))
	        	{
	        		OnAccess.finishFromDialog(true);
	        	}
	        	ariaJNI engine = new ariaJNI() ;
	    		engine.SetLogs("Removed","Package: " + data, 0);
	        }
	        else
	        {
	        	if (action.equals(Intent.ACTION_PACKAGE_ADDED))
	        	{
	        		ariaJNI engine = new ariaJNI() ;
	        		engine.SetLogs("Added","Package: " + data, 0);
	        	}
	    		if (BackgroundService.appContext == null)
	    		{
	    			BackgroundService.appContext = context;
	    		}
	        	if (serviceStarting != 0)
	        	{
	        		// Service is just starting: keep the package for it to scan once created
		        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		        	String temp = prefs.getString("OnAccessPackage","");
		        	if (temp.length() == 0)
		        	{
		        		temp = data ;
		        	}
		        	else
		        	{
	    				// With stored "a.b" and data "c.d", ",a.b," lacks ",c.d," so the result is
	    				// "a.b,c.d"; a package already present sets temp to "" and nothing is
	    				// written.
	    				if (! ("," + temp + ",").contains("," + data + ","))
	    				{
	        				temp = temp + "," + data ;
	    				}
		        		else
		        		{
		        			temp="" ;
		        		}
		        	}
	    			if (temp.length() > 0)
	    			{
	    				SharedPreferences.Editor edit = prefs.edit() ;
	    				edit.putString("OnAccessPackage", temp );
	    				edit.commit() ;
	    			}
	        	}
	        	else
	        	{
	        		BackgroundService.queueOnAccessScan(data, 0);
	        	}
	        }
        }
	}
}
