/*
 * Checks what the app does when it starts and what the splash screen does next. The first test
 * reads the started MainService and the scheduled alarm before building the splash, so both come
 * from application start-up. When no session is stored, the splash routes to sign-in; with no
 * active network it shows the offline message and starts nothing. ServiceHelperReceiver, when it
 * receives its intent, starts the service again and schedules its next alarm.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.pelviria.receiver.ServiceHelperReceiver;
import com.pelviria.service.MainService;
import com.pelviria.view.ActivitySignIn;
import com.pelviria.view.ActivitySplash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The launch. */
public class LaunchTest extends AppTest {

    @Test
    public void withoutStoredSessionTheSplashRoutesToSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(MainService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash decides asynchronously, so the test waits for a started activity before
        // checking that it is sign-in.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(ActivitySignIn.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theHelperAlarmRestartsTheServiceAndSetsTheNextAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the started services ensures the service checked below was started by the
        // receiver.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        new ServiceHelperReceiver().onReceive(app, new Intent(app, ServiceHelperReceiver.class));

        assertEquals(MainService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // the repeating alarm of the launch makes way for the next one-shot alarm to the receiver
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(0, next.getIntervalMs());
        // The alarm's PendingIntent targets the receiver itself, so each run schedules the next.
        assertEquals(ServiceHelperReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void offlineTheSplashSaysSoAndSignsNothingIn() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device appear offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Runs the splash's queued main-thread work so the message is set before it is read.
        shadowOf(splash.getMainLooper()).idle();

        assertEquals(app.getString(R.string.no_internet_connection),
                ((TextView) splash.findViewById(R.id.tvMessage)).getText().toString());
        // No activity was started and no Firebase sign-in took place.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(MekaFireBase.getInstance().isAuthenticated());
    }
}
