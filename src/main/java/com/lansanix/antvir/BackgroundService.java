/*
 * Runs in the background as an Android service, keeping shared state in static fields that
 * receivers, timer tasks and other classes read and write, and reaching the native engine through
 * ariaJNI for package scans, updates and logs. onCreate must run before the static helpers because
 * it sets instance, prefs, activityManager and notificationManager, which they use directly. Each
 * engine call is wrapped in setBusy/clearBusy, which lets one task at a time hold the engine and
 * records a flag number for it. Packages waiting for an on-access scan are kept as a
 * comma-terminated list in pendingPaths and handed to a PendingScanTask timer. Foreground and root
 * checks also run on timers that are started once and kept in static fields.
 */
package com.lansanix.antvir;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.pritadex.antivirus.ariaJNI;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundService extends Service {
	
	public static String packageName ;
	public static String appLabel ;
	public static String appSourcePath ;
	public static Context appContext;
	static String lastForegroundPackage ;
	static int idleCounter = 0;
	static String lastRootCheckPackage = null;
	
	public static SharedPreferences prefs ;
	static String products_name = null;

	private static ActivityManager activityManager ;
	
	public static int serviceStarted =0;
	public static int packageChanged =0;

	public static int notificationId =1;
	private static NotificationManager notificationManager;

	public static int scanInProgress =0;
	public static int packageEvent = 1 ;
	public static int pendingAction =0;
	private static long serviceStartTime= 0;	
	public static BackgroundService instance;
	static Handler mainHandler = new Handler(Looper.getMainLooper()); 

    static boolean onAccessEnabled = false ;
    static boolean executeEnabled = false;
    static String lastWatchedPackage ="";
    private static TimerTask foregroundTask =null ;
    private static Timer foregroundTimer ;
    static int watchCounter = 0;
    static int busyWaitCycles = 0;
    private static Thread monitorThread =null;
    static Timer scanTimer ;
    static TimerTask onAccessTask = null ;
    public static int scanCounter =0;
    public static volatile int busyStatus =0;
    public static int detectedLevel =3 ;

	public static String threatName ;
	public static String ignoredPackage ="";
	public static String pendingPaths="" ;
	public static String lastOnAccessPackage ="";
    public static String targetPackage ="";
    
    /**
     * Each action gets its own BroadcastStartup receiver in onCreate, stored at the same index in
     * receivers.
     */
    private String[] intentActions =
		{
    		Intent.ACTION_USER_PRESENT ,
    		Intent.ACTION_SCREEN_OFF ,
    		Intent.ACTION_SCREEN_ON ,
    		Intent.ACTION_POWER_CONNECTED ,
    		Intent.ACTION_POWER_DISCONNECTED ,
    		Intent.ACTION_TIME_TICK ,
    		Intent.ACTION_REBOOT ,
    		Intent.ACTION_SHUTDOWN ,
    		Intent.ACTION_MEDIA_SCANNER_STARTED ,
    		Intent.ACTION_MEDIA_SCANNER_FINISHED ,
    		Intent.ACTION_MEDIA_MOUNTED ,
    		Intent.ACTION_MEDIA_UNMOUNTED
		};
    /**
     * Sized from intentActions so onDestroy can unregister each receiver by the same index.
     */
    private BroadcastReceiver[] receivers = new BroadcastReceiver[intentActions.length] ;
	
    private boolean menuPermission ;
	
	/**
	 * Maps a count to a level: below 10 gives 3, 10 to 99 gives 2, exactly 100 gives 4, above 100
	 * gives 5; for example 50 gives 2 and 250 gives 5.
	 */
	public static int threatLevel(int count, String name)
	{
		if (count < 10)
		{
			return 3 ;
		}
		if (count < 100)
		{
			return 2 ;
		}
		if (count == 100)
		{
			return 4 ;
		}
		return 5;
	}
	
	/**
	 * 0 means not probed yet; checkRootStatus stores 1, 2, -1 or -2 here and reuses it until
	 * called with force.
	 */
	public static int rootStatus=0 ;
	
	/**
	 * Probes only when forced or never probed: a null or empty probe result gives 1, a leading '*'
	 * gives 2, exactly "/su" gives -2 and anything else -1. With probeSu as shown, the outcomes
	 * are 1 when exec throws and -2 otherwise. Any negative status calls scheduleRootCheck on
	 * every call, which itself starts its timer only once.
	 */
	public static int checkRootStatus(boolean force)
	{
		String result ;

		if (force || rootStatus == 0)
		{
			result = probeSu();
			if (result != null && result.length() >= 1)
			{
				if (result.charAt(0) == '*')
				{
					rootStatus = 2 ;
				}
				else
				{
					if (result.equals("/su"))
					{
						rootStatus = -2 ;
					}
					else
					{
						rootStatus = -1 ;
					}
				}
			}
			else
			{
				rootStatus = 1;
			}
		}
		if (rootStatus < 0)
		{
			scheduleRootCheck();
		}
		return rootStatus ;
	}
	
    /**
     * Resources need a Context, so before onCreate has set instance the grey fallback is returned.
     * Levels 1 to 5 map to color resources and anything else to color_default; for example
     * threatLevel(150, ...) gives 5, which maps to color_lowrisk.
     */
    public static String getRiskColor(int risk)
    {
    	String result = "#cccccc" ;
    	
    	if (instance == null)
    	{
    		return result ;
    	}
    	
    	switch(risk)
    	{
    	case 1:
    		result = instance.getString(R.string.color_system) ;
    		break ;
    	case 2:
    		result = instance.getString(R.string.color_modify) ;
    		break ;
    	case 3:
    		result = instance.getString(R.string.color_virus) ;
    		break ;
    	case 4:
    		result = instance.getString(R.string.color_highrisk) ;
    		break ;
    	case 5:
    		result = instance.getString(R.string.color_lowrisk) ;
    		break ;
    	default:
    		result = instance.getString(R.string.color_default) ;
    		break ;
    	}
    	return result ;
    }
    
    /**
     * Called on every time tick from BroadcastStartup; it relies on instance having been set by
     * onCreate.
     */
    public static void triggerUpdate()
    {
        instance.checkAutoUpdate();
    }

	/**
	 * The app's own package is never queued. Priority 0 queues even when on-access is off and puts
	 * the entry first; other priorities append. Duplicates are found by wrapping with commas: with
	 * pendingPaths "a.b,c.d," and target "c.d", ",a.b,c.d," contains ",c.d," so nothing is added.
	 * A target equal to lastOnAccessPackage is also skipped. The 256 ms scan timer is started only
	 * while onAccessTask is null.
	 */
	public static void queueOnAccessScan(String target, int priority)
	{
		if (! target.equals(packageName))
		{
			onAccessEnabled = prefs.getBoolean("setting_OnAccess", true) ;
			if (priority == 0 || onAccessEnabled)
			{
				String entry = target + "," ;
				if (! ("," + pendingPaths).contains("," + entry))
				{
					if (! lastOnAccessPackage.equals(target))
					{
						if (priority == 0)
						{
							pendingPaths = entry + pendingPaths ;
						}
						else
						{
							pendingPaths += entry ;
						}
					}
				}
				if (onAccessTask == null)
				{
		            onAccessTask = new PendingScanTask();
		            scanTimer = new Timer();
		            scanTimer.schedule(onAccessTask, 0, 256) ; 
				}
			}
		}
	}
	
    /**
     * Takes no lock; busyStatus is volatile so a thread polling in setBusy sees the release.
     */
    public static void clearBusy()
    {
        busyStatus =0;
    }
	
    // Waits until the engine is free, then claims it for the given task.
    public static synchronized void setBusy(int flag)
    {
    	// Being synchronized, only one caller polls here at a time while others wait on the class
    	// lock; the poll is every 128 ms and interrupts are ignored, so this can block
    	// indefinitely if clearBusy is never called.
    	while (busyStatus != 0)
    	{
    		try{Thread.sleep(128);}catch(InterruptedException e){};
    	}
        busyStatus =flag;
    }
	
	/**
	 * Sends one record per installed app to the engine. Mode 1 adds permission lines; mode 0 does
	 * not; a negative mode forces a mode 0 build. Each mode has a dirty flag in prefs,
	 * package_changed_0 or package_changed_1, which defaults to 1 and is cleared at the end. Mode
	 * 1 also rebuilds when menu_permission differs from the cached value.
	 */
	private void scanInstalledPackages(int mode, int flags)
	{
		int chk =0 ;
		PackageManager packageManager;
		List<ApplicationInfo> installedApplications;

		String name ="package_changed_0" ;
		
		if (mode == 1)
		{
			name ="package_changed_1" ;
		}
		
		chk = prefs.getInt(name, 1) ;
		boolean perm =false ;
		
		if (mode == 1)
		{
			perm = prefs.getBoolean("menu_permission", false);
			if (menuPermission != perm)
			{
				menuPermission = perm ;
				name ="package_changed_1" ;
				chk = 1;
			}
		}
		
		// A negative mode skips the dirty-flag check; since mode was not 1, name is still
		// package_changed_0, so that flag is the one cleared afterwards.
		if (mode < 0)	
		{
			mode = 0 ;
		}
		else
		{
			if (chk == 0)
			{
				return ;
			}
		}
		
		try
		{
			packageManager = getPackageManager() ;
			if (packageManager == null)
			{
				return ;
			}
		
			installedApplications = getPackageManager().getInstalledApplications(0);
			if (installedApplications == null)
			{
				return ;
			}
		}
		catch (Exception e)
		{
			return ;
		}
		// The engine receives a stream: "open", then one record per app, then "close", all with
		// the same mode.
		ariaJNI engine = new ariaJNI() ;
		engine.PackageBuild(mode, "open") ;
	
		for (int p=0; p < installedApplications.size(); p++)
		{
			String record;
			String pkg = installedApplications.get(p).packageName ;
			
			int system =0;
			// In mode 1 system apps are left out unless menu_permission is on.
			if((installedApplications.get(p).flags & ApplicationInfo.FLAG_SYSTEM) != 0)
			{
				if (mode == 1)
				{
					if (! perm)
					{
						continue ;
					}
				}
				system=1;
			}
			// Record format: <package=name,sourceDir,system,installer
			record = "<package=" + pkg + "," ;

			record += installedApplications.get(p).sourceDir.toString() + "," ;
			if (system != 0)
			{
				record += "1,";
			}
			else
			{
				record += "0,";
			}
			try
			{
				// If the installer is null, string concatenation writes the text "null" into the
				// record.
				String installer = packageManager.getInstallerPackageName(pkg) ;
				record += installer ;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			record += "\n";
            if (mode == 1)
            {
				try
				{
	            	// Requested permissions are written one per line after the header line.
	            	String perms[] = packageManager.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
	            	if (perms != null)
			    	{
				    	for (int ix=0; ix <perms.length;ix++)
				    	{
				    		record += perms[ix] + "\n";
				    	}
			    	}
				    PackageInfo info =  packageManager.getPackageInfo(pkg, PackageManager.GET_RECEIVERS);
			    	if (info != null && info.receivers != null)
			    	{
			    		// The loop ends at the first receiver that declares no permission, so only
			    		// the leading run of receivers that declare one is written; services below
			    		// are handled the same way.
			    		for (int ix=0; ix <info.receivers.length; ix++)
			    		{
			    			if (info.receivers[ix].permission == null || info.receivers[ix].permission.length() <= 0)
			    			{
			    				break ;
			    			}
			    			String permission = info.receivers[ix].permission;
			    			if (permission != null && permission.length() > 0)
			    			{
			    				record += permission +"\n";
			    			}
			    		}
			    	}
				    info =  packageManager.getPackageInfo(pkg, PackageManager.GET_SERVICES);
			    	if (info != null && info.services!= null)
			    	{
			    		for (int ix=0; ix <info.services.length; ix++)
			    		{
			    			if (info.services[ix].permission == null || info.services[ix].permission.length() <= 0)
			    			{
			    				break ;
			    			}
			    			String permission = info.services[ix].permission;
			    			if (permission != null && permission.length() > 0)
			    			{
			    				record += permission +"\n";
			    			}
			    		}
			    	}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// Closes the record; the engine gets it together with the mode.
			record += "></p>\n";
			engine.PackageBuild(mode, record) ;
		}
		engine.PackageBuild(mode, "close") ;
	
		// Clearing the flag makes later calls with this mode return early until BroadcastOnAccess
		// or onCreate sets it back to 1.
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(name, 0) ;
		edit.commit();
	}
	
	/**
	 * Mode 1 refreshes the status icon: with setting_icon off every notification is cancelled;
	 * otherwise the icon shows on-access as on (1) or off (0). Other modes carry a scan result:
	 * when on-access is on and the string is non-empty, does not start with "0," and does not
	 * start with '*', a detection notification (-1) is shown and the device vibrates, and the
	 * final status call is skipped. For example, "0,..." only refreshes the status icon. Any
	 * exception is swallowed.
	 */
	public static void updateNotification(int mode, String scanString)
	{
		try
		{
			int onAccess = 1;
			if (mode == 1)
			{
				boolean flag = prefs.getBoolean("setting_icon", true);
				if (! flag)
				{
	    			notificationManager.cancelAll();
					return ;
				}
			}
			if (mode == 1)
			{
				boolean p = prefs.getBoolean("setting_OnAccess", true);
				if (! p)
				{
					onAccess = 0 ;
				}
			}
			else
			{
				boolean p = prefs.getBoolean("setting_OnAccess", true);
				if (p)
				{
					if (scanString.length() != 0 && (scanString.charAt(0) != '0' || scanString.charAt(1) != ','))
					{
						if (scanString.charAt(0) != '*')
						{
							onAccess = -1 ;
							instance.showNotification(onAccess, scanString);
							vibrate(false);
						}
					}
				}
				else
				{
					onAccess = 0 ;
				}
			}
			if (onAccess >= 0)
			{        	
	        	instance.showNotification(onAccess, scanString);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Vibrates for 128 ms when forced or when setting_Vibrate is on; failures, such as instance
	 * not yet set, are ignored.
	 */
	public static void vibrate(boolean force)
	{
		if (force || prefs.getBoolean("setting_Vibrate", false))
		{
	        Vibrator vib = null;
	        try
	        {
	        	vib = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
	            vib.vibrate(128);
	        }
	        catch (Exception e)
	        {
	        }
		}
	}
	
    /**
     * Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. With
     * fromDialog it starts from appContext and vibrates; otherwise it starts from the context of
     * the current OnAccess instance.
     */
    static void openOnAccessActivity(boolean fromDialog)
    {
        try
        {
            Intent dialogIntent = new Intent(appContext, OnAccess.class);

            if (dialogIntent != null)
            {
            	if (fromDialog)
            	{
            		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			appContext.startActivity(dialogIntent) ;
                	vibrate(false);
            	}
            	else
            	{
            		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		OnAccess.onAccessInstance.getApplicationContext().startActivity(dialogIntent) ;
            	}
            }
        }
        catch (Exception e)
        {
        }
    }
    
	/**
	 * Both the task and its Timer are cancelled and the task reference is cleared, so
	 * scheduleForegroundTask can start a new one.
	 */
	public static void cancelForegroundTask(int dummy)
	{
		busyWaitCycles=0;
        if (foregroundTask != null)
        {
        	foregroundTask.cancel() ;
        	foregroundTimer.cancel() ;
        	foregroundTask = null ;
        }
	}
    
    /**
     * monitorThread is static, so at most one MonitorLoop thread is started per process.
     */
    private void startMonitorThread(int force)
    {
        if (monitorThread == null)
        {
        	monitorThread = new Thread(new MonitorLoop(this));
        	monitorThread.start();
        }
    }

    /**
     * Returns "" when getRunningTasks throws or returns null, "su.user.locked" when the list came
     * back but its top entry could not be read (for example an empty list), and otherwise the
     * package of the top activity.
     */
    public static String getForegroundPackage()
    {

    	String name = "";
    	
    	List <ActivityManager.RunningTaskInfo> tasks = null ;
    	
    	try
    	{
    		tasks = activityManager.getRunningTasks(1);
    	}
    	catch (Exception e)
    	{
    	}

    	if (tasks != null)
    	{
    		name = "su.user.locked" ;
    	
		    try
		    {
			    ActivityManager.RunningTaskInfo topTask = tasks.get(0);
			    name = topTask.topActivity.getPackageName();
		    }
		    catch(Exception e)
		    {

		    }
    	}
 
    	return name ;
	   
    }

    /**
     * Starts the 256 ms foreground poll only if none is running.
     */
    public static void scheduleForegroundTask()
    {
        if (foregroundTask == null)
        {
            foregroundTask = new ForegroundAppTask();
            foregroundTimer = new Timer();
            foregroundTimer.schedule(foregroundTask, 0, 256) ; 
        }
    }

	/**
	 * Time in ms when the next update is due, computed by readUpdateCycle; reset to 0 while auto
	 * update is off.
	 */
	public static long lastUpdateTime=0;
	public static long lastCheckTime=0;
	
    /**
     * Runs on each time tick. readUpdateCycle must come first because it sets lastUpdateTime. The
     * update runs when (lastUpdateTime − now − 59000)/1000 truncates below zero, that is when at
     * most about 58 s remain, and only while setting_running is false. For example, with a 24 h
     * cycle last stored at T, it runs on the first tick at or after T + 86,342,000 ms.
     */
    private void checkAutoUpdate()
    {
		int mPeriod ;

		if (prefs.getBoolean("setting_atuo_update", true))
		{
	    	boolean running = prefs.getBoolean("setting_running", false) ;	
	    	
			Long tsLong = System.currentTimeMillis();
	    	
	    	mPeriod = readUpdateCycle();
	 	
	    	int timeInterval = (int) ((lastUpdateTime - tsLong - 59000) / 1000);
			
	    	if (timeInterval < 0 && running == false)
			{
		    	boolean status = false;
		    	
		    	ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
 
		    	NetworkInfo mobiledata =connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    	NetworkInfo wiffidata =connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        if ((mobiledata != null && mobiledata.isConnected()) ||
		        	(wiffidata != null && wiffidata.isConnected())  )
		    	{

		        	String url = prefs.getString("setting_update_address", "") ;
		        	String productId = prefs.getString("setting_product_key","") ;

		        	// Blocks until no other task holds the engine; clearBusy below releases it.
		        	setBusy(2) ;
		        	
			    	ariaJNI engine = new ariaJNI();
					String res = engine.UpdateEngine(this, productId, url, 80, 59) ;
					
					clearBusy() ;
			    	
			    	// A non-empty result without a leading '*' counts as success; anything else,
			    	// including no network, takes the retry path below.
			    	if (res.length() > 0 && res.charAt(0) != '*')
			    	{
			    		status = true ;
			    	}
		        }

	    		// On failure, move the stored time so a retry happens in about 20 minutes
	    		if (status == false)
	    		{
	    			// Worked with a 24 h cycle: the stored time becomes now − (23·3600 +
	    			// 1200)·1000, and readUpdateCycle adds 24 h, so the next update is due at now
	    			// + 2,400,000 ms.
	    			tsLong = tsLong - ((mPeriod - 1) * 3600 + 1200) * 1000 ;
	    		}
	    		
		        SharedPreferences.Editor edit = prefs.edit() ;
		        edit.putLong("Last_Update_Time", tsLong) ;
		        edit.commit() ;
			}
		}
		else
		{
			// Clearing it when auto update is off means no stale due time is kept.
			lastUpdateTime =0  ;
		}
		
    }

	/**
	 * Returns 1 for this app's own package, -1 when the engine reports a detection, 0 when clean
	 * or when the path is 8 characters or shorter, and -3 on errors. The label and path come from
	 * PackageManager; for a package that is not installed, the label is the package name and the
	 * engine supplies the path under busy flag 51.
	 */
	static int scanTargetPackage()
	{
		int result = 1 ;

		if (! targetPackage.equals(instance.getApplicationContext().getPackageName()))
		{
			PackageManager packageManager ;
			
			packageManager = instance.getPackageManager();
		
			try
			{
				PackageInfo p = packageManager.getPackageInfo(targetPackage, 0);
				appLabel = p.applicationInfo.loadLabel(packageManager).toString();
				appSourcePath = p.applicationInfo.sourceDir ;
			}
			catch(Exception e)
			{
				try
				{
					appLabel = targetPackage ;
					setBusy(51) ;
			    	ariaJNI engine = new ariaJNI() ;
			    	appSourcePath = engine.GetPackagePathName(targetPackage) ;
					clearBusy() ;
				}
				catch (Exception ee)
				{
					clearBusy() ;
					return -3 ;
				}
			}
			try
			{
				if (appSourcePath.length() > 8)
				{
					int flags = 1 ;
					
					// The finally block resets this and releases the engine even if ScanPackage
					// throws; the exception then reaches the outer catch and gives -3.
					BackgroundService.scanInProgress = 1 ;

					// Reads the app's default preferences, the same store onCreate loads into
					// prefs. flags becomes 0 with menu_scanner off, 1 with it on and adware_flurry
					// off, and 2 with both on.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
	            	boolean menuScanner = prefs.getBoolean("menu_scanner", false) ;
					if (menuScanner)
	            	{
	            		menuScanner = prefs.getBoolean("adware_flurry", false) ;
	            		if (menuScanner)
	            		{
	            			flags = 2 ;
	            		}	            		
	            	}
					else
					{
						flags = 0 ;
					}

					setBusy(5);
			    	ariaJNI engine = new ariaJNI() ;
			    	String status ;
			    	try
			    	{
			    		status = engine.ScanPackage(appSourcePath, flags) ;
			    	}
			    	finally
			    	{
			    		clearBusy() ;
			    		scanInProgress = 0 ;
			    	}

			    	if (status.length() > 0 && status.charAt(0) != '*')
			    	{
		        		result = -1 ;
			    	}
			    	else
			    	{
		        		result = 0 ;
			    	}
			    	// The status has the form "name,level". The level is read only when the name
			    	// contains a dot; otherwise it is 1.
			    	threatName = status.split(",")[0] ;
			    	
			    	if (threatName.contains("."))
			    	{
			    		try
			    		{
			    			detectedLevel = Integer.parseInt(status.split(",")[1]) ;
			    		}
			    		catch (Exception e)
			    		{
    					    detectedLevel = 1 ;
			    		}
			    	}
					else
					{
					    detectedLevel = 1 ;
					}
				}
				else
				{
					result = 0 ;
				}
			}
			catch(Exception e)
			{
				result = -3 ;
			}
		}
		return result ;
	}
	
    /**
     * Holds this service; scheduleRefresh posts it once, 512 ms later, on the main thread.
     */
    private Runnable refreshTask = new ForegroundWatcher(this) ;
    
	final void scheduleRefresh()
	{
		mainHandler.postDelayed(refreshTask, 512) ;
	}

	/**
	 * Besides returning the cycle in hours, this sets lastUpdateTime to the stored
	 * Last_Update_Time plus the cycle. A value that cannot be parsed or lies outside 1 to 168
	 * becomes 24; for example "6" adds 21,600,000 ms.
	 */
	private int readUpdateCycle()
	{
   	 	int mPeriod = 24 ;
   	 	
   	 	lastUpdateTime = prefs.getLong("Last_Update_Time", 0) ;
			
   	 	String period_str =prefs.getString("setting_update_cycle","24") ;
		try
		{
			mPeriod = Integer.parseInt(period_str) ;
		}
		catch(Exception e)
		{
		}
		if (mPeriod < 1 || mPeriod > 24*7)
		{
			mPeriod = 24 ;
		}
		lastUpdateTime += (long)(mPeriod *3600 *1000) ;
		
		return mPeriod ;
	}
	
	/**
	 * Returns "/su" when exec returns a process and "" when it throws IOException.
	 */
	private static String probeSu()
	{
		String result="";
    	
		Runtime runtime = Runtime.getRuntime();
        try
        {
      	Process localSu = runtime.exec("su -c");
      	if (localSu != null)
      	{
	      	result = "/su" ;
      	}
        }
        catch (IOException localIOException)
        {
        	result = "";
        }
    	
    	return result ;
    	
	}
	
	private static Timer rootCheckTimer;
	
    private static TimerTask rootCheckTask = null ;

    /**
     * Polls every 999 ms; started once while rootCheckTask is null.
     */
    private static void scheduleRootCheck()
    {
        if (rootCheckTask == null)
        {
        	rootCheckTask = new RootProcessChecker();
        	rootCheckTimer = new Timer();
        	rootCheckTimer.schedule(rootCheckTask, 0, 999) ; 
        }
    }
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}
    
    /**
     * Holds busy flag 3 for the whole package build.
     */
    public void runPackageScan(int mode, int flags)
    {
    	setBusy(3);
    	instance.scanInstalledPackages(mode, flags);
    	clearBusy();
    }

	@Override
    public void onCreate()
    {
 		super.onCreate();

	    // Set first because the static helpers reach the service through instance.
	    instance = this ;

	    activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    
		packageName = getApplicationContext().getPackageName();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		menuPermission = prefs.getBoolean("menu_permission", false) ;

	  	serviceStartTime = System.currentTimeMillis();
	  	serviceStarted=1;
	  	
	  	onAccessEnabled = prefs.getBoolean("setting_OnAccess", true) ;
	  	executeEnabled = prefs.getBoolean("setting_Execute", false) ;
	  	
	  	appContext = getApplicationContext() ;
	  	
	    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    
	    // After a boot, setting_running is cleared because checkAutoUpdate skips updates while it
	    // is true.
	    if (BroadcastStartup.bootCompleted == 1)
	    {
    		BroadcastStartup.bootCompleted =0 ;
    		
 	    	SharedPreferences.Editor edit = prefs.edit() ;
 	    	edit.putBoolean("setting_running", false) ;
 	    	edit.commit() ;
	    }
	    
	    // The root probe and the two dirty flags are set only when at least 10 s have passed since
	    // the last onDestroy; for example, exiting at T and starting at T+5 s gives diff 5 and
	    // skips them.
	    long lastExitTime = prefs.getLong("last_exit_time", 0) ;
	    long diff = (serviceStartTime - lastExitTime ) / 1000;
	    
	    if (diff > 9)
		{
			checkRootStatus(true) ;
	 		SharedPreferences.Editor edit = prefs.edit();
			edit.putLong("BackgroundService", serviceStartTime) ;
			edit.putInt("package_changed_0", 1) ;
	 		edit.putInt("package_changed_1", 1) ;
	 		edit.commit();
	    }
	    
	    startMonitorThread(1) ;
	    	    	   	    
	    // Media broadcasts carry file URIs, so their filters also need the "file" scheme or they
	    // would not match.
	    for (int i=0; i<intentActions.length; i++)
	    {
	    	receivers[i] = new BroadcastStartup();
	    	IntentFilter intentFilter = new IntentFilter(intentActions[i]);
	    	
	    	if (intentActions[i].equals(Intent.ACTION_MEDIA_SCANNER_STARTED) ||
	    			intentActions[i].equals(Intent.ACTION_MEDIA_SCANNER_FINISHED) ||
	    			intentActions[i].equals(Intent.ACTION_MEDIA_MOUNTED) ||
	    			intentActions[i].equals(Intent.ACTION_MEDIA_UNMOUNTED))
	    	{
	    		intentFilter.addDataScheme("file");
	    	}
	    	
	    	registerReceiver(receivers[i], intentFilter);
	    }
	    // A package saved by BroadcastOnAccess while the service was starting is queued now with
	    // priority 0, and the key is cleared.
	    String temp = prefs.getString("OnAccessPackage","") ;
	    if (temp.length() > 0)
	    {
		    SharedPreferences.Editor edit = prefs.edit() ;
		    edit.putString("OnAccessPackage", "" );
			edit.commit() ;
	    	queueOnAccessScan(temp, 0);
	    }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
    	// Asks the system to restart the service and redeliver the last intent if it is killed.
    	return Service.START_REDELIVER_INTENT;
    }
	
	/**
	 * Any existing notifications are cancelled first, and both kinds use notificationId, so each
	 * one replaces the last. A negative onAccess shows detections and logs them; otherwise a
	 * status notification is shown when setting_icon is on.
	 */
	protected void showNotification(int onAccess, String text)
	{
    	String contextText =null;
		
        notificationManager.cancelAll();
       	String title = getString(R.string.onaccess_detected);
       	long when = System.currentTimeMillis();
       	
		Context context = getApplicationContext();
		
		if (onAccess < 0)
		{
			// Each line but the last is a tab-separated detection; the last line starts with the count
			String tokens[] = text.split("\n");

			setBusy(4);

	        ariaJNI engine = new ariaJNI() ;

	        int i;
	        for (i=0; i < tokens.length -1; i++)
	        {
        		// Lines of 8 characters or fewer, or with fewer than three tab fields, are skipped.
        		if (tokens[i].length() > 8 && tokens[i].split("\t").length > 2)
        		{
        			// Example: "aaaa\tbbbb\tcccc" is logged as "cccc: bbbb".
        			String logEntry = tokens[i].split("\t")[2] + ": " + tokens[i].split("\t")[1];
        			engine.SetLogs("Detected", logEntry, 0);
        		}
	        }
	        
	        // After the loop, i points at the last line; a single-line text skips the loop and
	        // takes its count from that line.
	        String detectedCount=tokens[i].split(",")[0];
			
	        contextText = String.format(getString(R.string.scan_virus_result), detectedCount) ;
			if (detectedCount.equals("1")) {
				engine.SetLogs("Scan", "On access scan. " + detectedCount + " virus deleted", 0);
			} else {
				engine.SetLogs("Scan", "On access scan. " + detectedCount + " viruses deleted", 0);
			}
	        clearBusy() ;
			
            Intent mainIntent = new Intent(this, ActivityMain.class);
            mainIntent.putExtra("command_line", "OnAccess");
            Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.main_virus).setTicker(contextText).setWhen(when)
                    .setContentTitle(title).setContentText(contextText).setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build();

            // FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user.
            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;

            
            notificationManager.notify(notificationId, notification);
		}
		else
		{
			boolean showIcon = prefs.getBoolean("setting_icon", true) ;
			if (showIcon)
			{
				int iconLevel ;
				if (onAccess == 0)
				{
					contextText = getString(R.string.txOnAccessOff);
					iconLevel = R.drawable.main_virus_off ;					
				}
				else
				{
					contextText = getString(R.string.txOnAccess);
					iconLevel = R.drawable.main_virus ;
				}
		       
	            Intent mainIntent = new Intent(this, ActivityMain.class);
	            mainIntent.putExtra("command_line", "Main");
		       	Notification notification = new Notification.Builder(context).setSmallIcon(iconLevel).setTicker(contextText).setWhen(when)
		       	        .setContentTitle(title).setContentText(contextText).setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build();

		       	notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;
		       		       
		       		       
		        notificationManager.notify(notificationId, notification);
			}
		}
	}
	
	/**
	 * Unregisters receivers, stops the foreground timer and stores last_exit_time, which onCreate
	 * compares against; it then starts the service again.
	 */
	@Override
    public void onDestroy()
    {
		if (mainHandler != null)
		{
			mainHandler.removeMessages(0) ;
		}
	    for (int i=0; i<intentActions.length; i++)
	    {
	    	if (receivers[i] != null)
	    	{
	    		unregisterReceiver(receivers[i]);
	    	}
	    }
	    cancelForegroundTask(0);
 		SharedPreferences.Editor edit = prefs.edit(); 					
		edit.putLong("last_exit_time", System.currentTimeMillis()) ;
		edit.commit() ;
		startService(new Intent(this, BackgroundService.class));
    	super.onDestroy();
    }
}
