/*
 * Home tab container that embeds ActivityHome and keeps a history of the views it has shown, so
 * Back can step through them. replaceView pushes a view and shows it. goBack pops to the previous
 * view, or at the root asks for a second Back within two seconds before finishing. onKeyDown uses
 * ActivityMain.scanState and ActivityScanner.getCountSafe to choose between these paths. It shares
 * the static homeInstance and lastBackPressTime with goBack.
 */
package com.lansanix.antvir;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;

public class Tab_Home extends ActivityGroup {
    private ArrayList<View> viewHistory;
    
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        viewHistory = new ArrayList<View>();
        homeInstance = this; 
        
     	Intent mIntent= new Intent(this, ActivityHome.class);
        Window w = getLocalActivityManager().startActivity("ActivityHome", mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        View v = w.getDecorView();
        replaceView(v);
    }  
    
	/**
	 * Returns true when the key was handled and false only when the container is finishing. With
	 * one view or none, or if popping fails, it falls back to the exit prompt. For example, a
	 * second call 1500 ms after the toast finishes the container.
	 */
	public static boolean goBack() {
	  int 	returnValue;
      
	  if( homeInstance.viewHistory.size() < 2 )
			returnValue = 1;
		else {
			returnValue = 2;
			try{
				homeInstance.viewHistory.remove(homeInstance.viewHistory.size()-1);
				homeInstance.setContentView(homeInstance.viewHistory.get(homeInstance.viewHistory.size()-1));
				// Stepping back also resets the scan state to 0.
				ActivityMain.scanState = 0;
			    returnValue = 0;
			}catch (Exception e) {
			}
		}
		
		if( returnValue == 0 ) {
			return true;
		} else {
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000L) {
		    	// The toast uses ActivityHome.instance, so that activity must exist.
		    	Toast.makeText(ActivityHome.instance,ActivityHome.instance.getString(R.string.msg_exit),Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
				return true;
			} else {
				homeInstance.finish();
				return false;
			}
		}
	}
	 
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	if (event.getAction() == KeyEvent.ACTION_DOWN) { 
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: 
    			// When scanState is 0, Back only runs the two-second exit prompt. Otherwise it
    			// leaves the scan view through goBack.
    			if( ActivityMain.scanState == 0 ) {
    				if ((System.currentTimeMillis() - lastBackPressTime) > 2000L) {
    			    	Toast.makeText(this,getString(R.string.msg_exit),Toast.LENGTH_SHORT).show();
    					lastBackPressTime = System.currentTimeMillis();
    				} else {
    	                finish();
    				}
    			} else {
    				// If getCountSafe reports any items, the first press shows a return prompt and
    				// a second press within 2000 ms goes back. With none, it goes back at once.
    				if( ActivityScanner.getCountSafe(  ) > 0 ) {
    	                if ((System.currentTimeMillis() - lastBackPressTime) > 2000L) {
    	                	Toast.makeText(this,getString(R.string.msg_return),Toast.LENGTH_SHORT).show();
    					 	lastBackPressTime = System.currentTimeMillis();
    	                } else {
    	                	ActivityMain.scanState = 0;
    					    // If goBack finished the container, the key is also handed to the
    					    // default handler.
    					    if( goBack() == false )
        		            	return super.onKeyDown(keyCode, event);
    	                }
    	           } else {
    	        	   	ActivityMain.scanState = 0;
    		            if( goBack() == false )
    	                	return super.onKeyDown(keyCode, event);
    	           }
    			}
            	return true;
            }
        }
        return super.onKeyDown(keyCode, event); 
    } 
 
 public void replaceView(View v) { 
	 	// Every view shown through here is pushed, so the first entry is ActivityHome's window.
	 	viewHistory.add(v); 
	    setContentView(v); 
	 } 

 public static Tab_Home homeInstance;
 private static long lastBackPressTime = 0;
}
