/*
 * Checks a first launch with every AsyncTask held, so no reply ever arrives. The home screen must
 * show the values it caches before any lookup, and starting it must enqueue the notification work
 * exactly once.
 */
package com.evdario.tron.projectweathersat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * True holds each AsyncTask until TestHost.runAsyncTasks is called, and this test never calls
     * it.
     */
    @Rule
    public final TestHost host = new TestHost(true);

    @Test
    public void launcherStartsHomeWithCachedDefaultsAndSchedulesNotifications() throws Exception {
        MainActivity home = TestHost.<MainActivity>launch().get();

        assertEquals("NEW DELHI", text(home, R.id.placeTextView));
        assertEquals("0°", text(home, R.id.temperatureTextView));
        assertEquals("0000 hPa", text(home, R.id.pressureTextView));
        assertEquals("0KM/H (--)", text(home, R.id.windSpeedAndDirectionTextView));

        // Unique work is found by its name, so a single entry means the start enqueued it once and
        // did not enqueue it twice.
        List<WorkInfo> work = WorkManager.getInstance().getWorkInfosForUniqueWork("WMI_NOTIFICATION_WORK_MANAGER").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // IsWorkManagerScheduled looks the work up by this tag on the next start.
        assertTrue(work.get(0).getTags().contains("WMI_NOTIFICATION_WORK_MANAGER"));
    }

    /**
     * HomeScreenTest and KeptScreensTest import this statically. An id whose view is not a
     * TextView throws ClassCastException.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
