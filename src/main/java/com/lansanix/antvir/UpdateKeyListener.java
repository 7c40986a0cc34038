package com.lansanix.antvir;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pritadex.antivirus.ariaJNI;

/**
 * Back-key handling for the update progress dialog.
 */
class UpdateKeyListener implements DialogInterface.OnKeyListener {

	final UpdateTask task;

	UpdateKeyListener(UpdateTask updateTask) {
		task = updateTask;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// A second Back within 2000 ms of the last one exits the process.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (task.home.timestamp + 2000 > System.currentTimeMillis()) {
				System.exit(0);
			}
			Toast.makeText(task.home, task.home.getString(R.string.msg_update_cancel), Toast.LENGTH_SHORT).show();
			task.home.timestamp = System.currentTimeMillis();
			new ariaJNI().StopUpdate();
		}
		// Returning false leaves the event to the dialog.
		return false;
	}
}
