/*
 * Dialog button handler that does nothing when clicked.
 */
package com.lansanix.antvir;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// no-op
	}
}
