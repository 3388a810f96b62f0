/*
 * Device admin receiver whose component LockScreen, DoubleTapService and MyService pass to
 * isAdminActive; onReceive is overridden to do nothing with incoming broadcasts.
 */
package com.evbelor.screen.lock;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
