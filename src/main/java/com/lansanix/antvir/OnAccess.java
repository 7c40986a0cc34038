/*
 * Shows a non-cancelable alert for a threat reported by the background service and passes the
 * user's choice back to it. onCreate copies the package, label, threat name and source path from
 * BackgroundService statics into static fields. It then builds and shows the dialog and calls
 * scheduleForegroundTask. The Uninstall and Ignore buttons and the key listener are helper classes
 * given this activity. finishFromDialog and onActivityResult end the activity through
 * closeWithCode, which clears lastOnAccessPackage and hands a response code to
 * cancelForegroundTask. The dialog and the latest instance live in static fields shared with those
 * helpers.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

public class OnAccess extends Activity {
    public static OnAccess onAccessInstance;
    public static Dialog alertDialog;
    /**
     * A result for this request code closes the activity with response 1.
     */
    static int requestCode = 0x0000018e;
    static String packageName;
    private static String dialogTitle;
    private static String virusName;
    private static String filePath;
    
    /**
     * Reports the response to the service before finishing, so the choice is passed on even though
     * the activity is then torn down.
     */
    void closeWithCode(int response) {
    	respondToThreat(response);
		finish();
    }

    /**
     * With uninstallAction true, the activity closes with response 3. Otherwise only the dialog is
     * dismissed and the activity stays open. Both paths read static fields, so onCreate must have
     * run first.
     */
    public static void finishFromDialog(boolean uninstallAction) {
		if( uninstallAction ) {
			onAccessInstance.closeWithCode(3);
		} else {
			alertDialog.dismiss();
		}
	}

    private void showThreatDialog(int riskInt) {
 	  	String riskHexColor;
 
 	  	// A missing threat name, or one without a dot, shows no dialog. onCreate still sets its
 	  	// layout and schedules the foreground task.
 	  	if( virusName == null || !virusName.contains(".") )
 	  		return;
 	  	
    	// requestWindowFeature has to come before setContentView, which is why onCreate calls this
    	// method before setting its layout.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    	getWindow().setFlags(LayoutParams.FLAG_BLUR_BEHIND, LayoutParams.FLAG_BLUR_BEHIND);
      	AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	  	// Remembers the package being shown; respondToThreat resets it to empty.
   	  	BackgroundService.lastOnAccessPackage = packageName;
		LayoutInflater inflater 	= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View dv = inflater.inflate(R.layout.onaccess, (ViewGroup)findViewById(R.id.layout_onaccess));
		builder.setView(dv);

     	PackageManager manager = getPackageManager();
      	Drawable bitmapicon; 
      	
		try {
			// If the package is gone or its icon cannot be loaded, the platform's default app icon
			// is used instead.
			bitmapicon = manager.getPackageInfo(packageName, 0).applicationInfo.loadIcon(manager);
		} catch (Exception e) {
			bitmapicon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		}

	    // Any drawable is drawn into a 96 x 96 bitmap; on SDK 35 app icons are adaptive, not bitmaps.
	    Bitmap scaled = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
	    bitmapicon.setBounds(0, 0, 96, 96);
	    bitmapicon.draw(new Canvas(scaled));
	    // The source drawable is replaced by a fixed 96 x 96 bitmap, so the dialog icon has one
	    // size whatever the source.
	    bitmapicon = new BitmapDrawable(scaled);
		builder.setIcon(bitmapicon);
 	  	builder.setTitle(dialogTitle);
		
		TextView sPackageName = (TextView)dv.findViewById(R.id.tvPathName);
		TextView sVirusName = (TextView)dv.findViewById(R.id.tvVirusName);
		TextView sRiskName = (TextView)dv.findViewById(R.id.tvGrade);

		sVirusName.setText( virusName );
		sPackageName.setText( "<" + packageName + ">\n"+filePath);
		// The given level is passed through threatLevel together with the name. The result picks
		// both the text colour and the grade label.
		riskInt = BackgroundService.threatLevel(riskInt, virusName);
		riskHexColor = BackgroundService.getRiskColor(riskInt);
		sVirusName.setTextColor(Color.parseColor( riskHexColor ));
		sRiskName.setTextColor(Color.parseColor( riskHexColor ));

		TextView sDescription = (TextView)dv.findViewById(R.id.tvMessage);
		sDescription.setText( getString( R.string.msg_onaccess_msg) );
		String sRiskLevel = getString( R.string.msg_grade_1) + ": ";
		// Levels 2 to 5 append a grade word. Any other level leaves only the prefix and the colon.
		switch( riskInt ) {
			case 2:
				sRiskLevel += getString( R.string.msg_grade_2);
				break;
			case 3:
				sRiskLevel += getString( R.string.msg_grade_3);
				break;
			case 4:
				sRiskLevel += getString( R.string.msg_grade_4);
				break;
			case 5:
				sRiskLevel += getString( R.string.msg_grade_5);
				break;
			default:
				break;
		}
		sRiskName.setText( sRiskLevel );
	   	
	   	
	   	// Not cancelable, so the dialog ends only through its buttons or the key listener.
	   	builder.setCancelable(false);
	   	builder.setPositiveButton( getString(R.string.msg_uninstall), new UninstallClickListener(this));
	   	builder.setNegativeButton( getString(R.string.msg_ignore), new ConfirmClickListener(this));
	   	builder.setOnKeyListener(new BackKeyListener(this));
	   	
	  	// Stamps the service's last check time just as the dialog is shown.
	  	BackgroundService.lastCheckTime = System.currentTimeMillis();
	  	alertDialog = builder.create();
	  	alertDialog.show();
    }

 /**
  * Clears the shown package before passing the response code to the service.
  */
 private static void respondToThreat(int response) {
	  BackgroundService.lastOnAccessPackage = "";
	  BackgroundService.cancelForegroundTask(response);
 }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( OnAccess.requestCode == requestCode ) {
        	closeWithCode(1);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
  	    super.onCreate(savedInstanceState);
  	    onAccessInstance = this;

    	// Reads the threat details the service left in its statics, so these must be set before
    	// this activity starts.
    	packageName = BackgroundService.targetPackage;
    	dialogTitle = BackgroundService.appLabel;
    	virusName = BackgroundService.threatName;
    	filePath = BackgroundService.appSourcePath;
    	showThreatDialog( BackgroundService.detectedLevel );
        setContentView(R.layout.background );

        // Runs after the dialog attempt, including when showThreatDialog returned early.
        BackgroundService.scheduleForegroundTask();

    }
}
