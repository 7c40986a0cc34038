/*
 * On boot it sets bootCompleted, starts the service and stores the context; on a time tick it
 * triggers the auto-update check.
 */
package com.lansanix.antvir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastStartup  extends BroadcastReceiver
{

	public static int bootCompleted =0;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (action.equals(Intent.ACTION_BOOT_COMPLETED))
    	{
			// Read and reset by the service's onCreate to clear setting_running after a reboot.
			bootCompleted =1 ;
    	 	context.startService(new Intent(context, BackgroundService.class));
    	 	BackgroundService.appContext = context ;
    	 	try
    	 	{
    	 		Thread.sleep(512) ;
    	 	}
    	 	catch (InterruptedException e)
    	 	{
    	 	}
    	}
		else
		{
			if (action.equals(Intent.ACTION_TIME_TICK))
    		{
    			// Time ticks reach only registered receivers, here the ones onCreate registers
    			// after instance is set.
    			BackgroundService.triggerUpdate();
    		}
		}
	}
}
