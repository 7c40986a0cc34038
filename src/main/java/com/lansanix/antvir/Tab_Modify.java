/*
 * Modify tab container: starts ActivityModify inside its local activity manager and shows that
 * activity's window as its own view. A first Back press, not a repeat, returns to the main tab
 * through ActivityMain.showMainTab and is consumed. The static modifyInstance points to the most
 * recently created container.
 */
package com.lansanix.antvir;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public class Tab_Modify extends ActivityGroup {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        modifyInstance = this;
         Intent mIntent = new Intent(this, ActivityModify.class);
         Window w = getLocalActivityManager().startActivity("ActivityModify", mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
         View v = w.getDecorView();
         replaceView(v);
    }
    
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
  		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
  			 	ActivityMain.showMainTab();
    		 return true;
		 } 
		 return super.onKeyDown(keyCode, event); 
	 } 
	 
	 public void replaceView(View v) { 
	     setContentView(v);
	 } 
     
 public static Tab_Modify modifyInstance;
}
