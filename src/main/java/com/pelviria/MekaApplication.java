/*
 * Does process-wide setup when the application is created. It stores the application context for
 * static access and starts MainService unless the activity manager already lists it as running. It
 * then initializes the Facebook SDK and Fresco and schedules the helper alarm. MultiDex is
 * installed earlier, in attachBaseContext.
 */
package com.pelviria;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelviria.service.MainService;
import com.pelviria.util.AlarmManagerUtil;

import java.util.List;

public class MekaApplication extends Application {

    private static Context context;


    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, because singletons such as MekaAnalytics and MekaFireBase code
        // read it through getContext.
        context = getApplicationContext();

        if (!isServiceRunning(this))
            startMainService(); // Kiem tra va duy tri service

        FacebookSdk.sdkInitialize(this);

        Fresco.initialize(this); // Khoi tao Fresco

        AlarmManagerUtil.startServiceHelperAlarm(this); // Dat alarm ho tro service

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes from secondary dex files can be
        // loaded before any setup touches them.
        MultiDex.install(this);
    }

    // Kiem tra service da chay hay chua
    private boolean isServiceRunning(Context mContext) {
        // The match uses the canonical class name, which equals the component class name reported
        // for a top-level service class.
        final String MY_SERVICE = MainService.class.getCanonicalName();
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so a count limit cannot hide
        // MainService.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service.getClassName().equals(MY_SERVICE)) {
                return true;
            }
        }
        return false;
    }

    // Khoi dong main service
    private void startMainService() {
        Intent intent = new Intent(MekaApplication.this, MainService.class);
        startService(intent);
    }

    public static Context getContext() {
        // Returns null until onCreate has run.
        return context;
    }
}
