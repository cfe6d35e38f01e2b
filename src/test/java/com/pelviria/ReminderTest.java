/*
 * Checks the notification that MainService posts when the app has not been opened for two days.
 * startServiceAfter stores a last opening that lies a given span in the past, runs the service's
 * create and destroy, and returns the notifications. The test calls it at one minute under and one
 * minute over two days, under a fixed time zone that the finally block restores.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.pelviria.service.MainService;
import com.pelviria.util.PreferencesUtil;
import com.pelviria.view.ActivitySplash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

/** The we-miss-you reminder. */
public class ReminderTest extends AppTest {

    private static final long MINUTE = 60 * 1000L, TWO_DAYS = 2 * 24 * 60 * MINUTE;

    /** Starts the service that long after the splash's last opening. */
    private List<Notification> startServiceAfter(long away) {
        Context app = RuntimeEnvironment.getApplication();
        // setLastOpenApp stamps an opening, and the next statement rewrites the stored value as
        // that stamp minus away (for example two days less one minute). commit writes it before
        // the service is built.
        PreferencesUtil.setLastOpenApp();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("com.pelviria.lastopen", PreferencesUtil.getLastOpenApp() - away).commit();
        // Only creating and destroying the service is needed for its check on the last opening to
        // run.
        Robolectric.buildService(MainService.class).create().destroy();
        return notifications();
    }

    @Test
    public void postedAfterTwoDaysAwayAndNotBeforeAndOpensTheSplash() {
        TimeZone zone = TimeZone.getDefault();
        // where the seeded users live: the time zone must not shift the two days
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        try {
            // One minute short of two days, nothing is posted.
            assertEquals(0, startServiceAfter(TWO_DAYS - MINUTE).size());

            // One minute past two days, exactly one notification is posted.
            List<Notification> posted = startServiceAfter(TWO_DAYS + MINUTE);
            assertEquals(1, posted.size());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.we_miss_you_title),
                    posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            Intent click = shadowOf(posted.get(0).contentIntent).getSavedIntent();
            assertEquals(ActivitySplash.class.getName(), click.getComponent().getClassName());
            // The click must tell the splash that it was opened from this reminder.
            assertTrue(click.getBooleanExtra("from_we_miss_you", false));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
