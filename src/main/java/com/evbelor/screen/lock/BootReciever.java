/*
 * On any broadcast it receives, starts DoubleTapService only if SharedPrefsClass reports the tap
 * service as enabled; otherwise the broadcast is ignored.
 */
package com.evbelor.screen.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (SharedPrefsClass.getTapServiceStatus(context)) {
			Intent tapIntent = new Intent(context, DoubleTapService.class);
			context.startService(tapIntent);
		}

	}
}
