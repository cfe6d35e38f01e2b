/*
 * On each broadcast it receives, starts MainService unless the system's running-services list
 * already holds it. Then, on KitKat (API 19) and above, it hands the context to
 * AlarmManagerUtil.startServiceHelperManual.
 */
package com.pelviria.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelviria.service.MainService;
import com.pelviria.util.AlarmManagerUtil;

import java.util.List;

public class ServiceHelperReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!this.isServiceRunning(context)) {
			context.startService(new Intent(context, MainService.class));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AlarmManagerUtil.startServiceHelperManual(context);
		}
	}

	/**
	 * Compares the canonical class name of MainService against every running service the
	 * ActivityManager reports. Integer.MAX_VALUE asks for the list with no length cap.
	 */
	private boolean isServiceRunning(Context context) {
		String MY_SERVICE = MainService.class.getCanonicalName();

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services) {
			if (service.service.getClassName().equals(MY_SERVICE)) {
				return true;
			}
		}

		return false;
	}
}
