/*
 * Robolectric tests of the weather notification path and of the condition texts. They store a
 * city, coordinates and slot flags in the shared preferences and fix the local hour by changing
 * the default time zone rather than the clock. They then run the notification work in one of two
 * ways: through the JobScheduler job that launching the home screen leaves behind, or by enqueuing
 * the worker directly. They check the notification that is posted and the values cached back into
 * the preferences. Every wait goes through idleUntil, which drives the main looper and gives
 * WorkManager's background threads time until a condition holds.
 */
package com.evdario.tron.projectweathersat.WMINotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.evdario.tron.projectweathersat.R;
import com.evdario.tron.projectweathersat.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Rule
    public final TestHost host = new TestHost(false);

    /**
     * Read when the test instance is built, before any test changes the zone; JUnit builds one
     * instance per test, so tearDown always restores the zone in force before that test.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences preferences;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = TestHost.preferences();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void jobThatTheHomeScreenSchedulesPostsOneWeatherNotificationAtASlotHourForTheStoredCity() throws Exception {
        preferences.edit().putString("MANUALLY_ENTERED_LOCATION", "Pune")
                .putString("LOCATION_LAT", "18.52").putString("LOCATION_LON", "73.86").apply();
        setLocalHour(14);
        // The time is read before launch and again after the job, so the shown HH:mm still passes
        // if the minute ticks over while the job runs.
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        TestHost.launch();

        JobInfo job = scheduledJob();
        ServiceInfo service = app.getPackageManager().getServiceInfo(job.getService(), 0);
        // The job's service must be guarded by the permission that JobScheduler requires of a job
        // service.
        assertEquals("android.permission.BIND_JOB_SERVICE", service.permission);
        runJob(job);

        Notification notification = shadowOf(notifications).getNotification(2991);
        assertEquals("WMI_N_15071992", notification.getChannelId());
        FrameLayout shown = new FrameLayout(app);
        // contentView is a RemoteViews; applying it inflates the custom layout into real views
        // whose text and image can then be read.
        View custom = notification.contentView.apply(app, shown);
        assertEquals("26°", text(custom, R.id.textView));
        String time = text(custom, R.id.updatedTimeTextView);
        assertTrue(time, time.equals(before) || time.equals(new SimpleDateFormat("HH:mm").format(new Date())));
        assertEquals("Pune", text(custom, R.id.defaultCityTextView));
        assertEquals("It is sunny outside, stay hydrated!", text(custom, R.id.weatherDescriptionTextView));
        ImageView icon = custom.findViewById(R.id.notificationImageView);
        assertEquals(R.drawable.nwi_sunny, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The view shows the rounded 26° while T_VAL keeps the unrounded value.
        assertEquals("26.2", preferences.getString("T_VAL", null));

        notifications.cancelAll();
        // A second run within the same hour still succeeds but posts nothing.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
        assertNull(shadowOf(notifications).getNotification(2991));

        // A place west of UTC: its sunrise and sunset carry a '-' offset.
        preferences.edit().putBoolean("A_NOTIF", false).putString("LOCATION_LAT", "40.78").putString("LOCATION_LON", "-73.97").apply();
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
        // Sunrise and sunset are stored as H:mm, with no leading zero on the hour.
        assertEquals("7:16", preferences.getString("SR_VAL", null));
        assertEquals("16:31", preferences.getString("SS_VAL", null));
    }

    @Test
    public void hourZeroResetsTheSlots_otherHoursAndNoNetworkPostNothing() throws Exception {
        preferences.edit().putBoolean("M_NOTIF", true).putBoolean("A_NOTIF", true).putBoolean("E_NOTIF", true).apply();
        setLocalHour(0);
        // A run at hour 0 clears all three slot flags.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
        assertFalse(preferences.getBoolean("M_NOTIF", true));
        assertFalse(preferences.getBoolean("A_NOTIF", true));
        assertFalse(preferences.getBoolean("E_NOTIF", true));

        setLocalHour(11);
        // Hour 11 is not a slot hour: the run succeeds and posts nothing.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());

        setLocalHour(9);
        // With no active network, the hour-9 run still succeeds, but it posts nothing and leaves
        // M_NOTIF false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());

        assertEquals(0, shadowOf(notifications).size());
        assertFalse(preferences.getBoolean("M_NOTIF", false));
    }

    @Test
    public void conditionsTakeTheFirstMatchingBranch() {
        // Several inputs hold words that more than one branch looks for; "thunderstorm with light
        // rain" also contains "rain". The expected text shows which branch comes first.
        assertEquals("Thunder accompanied by rain to be experienced", condition("thunderstorm with light rain", 20, 12));
        assertEquals("Drizzle of rain in your area", condition("light drizzle and rain", 20, 12));
        assertEquals("A mix of rain with snow to be experienced in your area", condition("heavy rain and snow", 20, 12));
        assertEquals("Torrential amounts of rainfall to be experienced in your area", condition("heavy rain", 20, 12));
        assertEquals("Heavy snow in your area, stay indoors and warm", condition("snow showers", 20, 12));
        assertEquals("The skies are partly cloudy", condition("partly cloudy", 20, 12));
        assertEquals("It is an overcast sky with a moody setting", condition("mostly cloudy", 20, 12));
        assertEquals("It is hazy outside with dry particulates in the atmosphere", condition("mist", 20, 12));
        // A sky that matches no branch gets the fallback text.
        assertEquals("un-recognized weather", condition("tornado", 20, 12));
    }

    @Test
    public void dayAndNightFollowTheCachedSunriseAndSunsetHours() {
        // Local time is half past each hour. With sunrise 6:05, 5:30 is night and 6:30 is day.
        // With sunset 17:29, 18:30 still counts as day and 19:30 is night.
        assertEquals("Clear skies with a starry night", condition("clear", 20, 5));
        assertEquals("Clear skies with lots of sunshine", condition("clear", 20, 6));
        assertEquals("Clear skies with lots of sunshine", condition("clear", 20, 18));
        assertEquals("Clear skies with a starry night", condition("clear", 20, 19));
    }

    @Test
    public void sunnyAndFairNightsChangeAbove25Degrees() {
        // The sunny and fair-night texts switch only above 25: 26 gives one text and 25 the other.
        // At hour 12, fair takes the daytime text at either temperature.
        assertEquals("It is sunny outside, stay hydrated!", condition("sunny", 26, 12));
        assertEquals("Lots of pleasant sunshine, soak in some vitamin D", condition("sunny", 25, 12));
        assertEquals("Fair weather for a good night stroll", condition("fair", 26, 22));
        assertEquals("A fair weather for a beautiful night!", condition("fair", 25, 22));
        assertEquals("Suitable weather for a outdoor activities", condition("fair", 26, 12));
    }

    /** With sunrise and sunset cached as 6:05 and 17:29. */
    private String condition(String sky, int temperature, int hour) {
        // The cached times are fixed on every call, so day and night do not depend on what an
        // earlier run stored.
        preferences.edit().putString("SR_VAL", "6:05").putString("SS_VAL", "17:29").apply();
        setLocalHour(hour);
        return new WeatherConditionsProvider(app).ProvideCondition(sky, temperature).description;
    }

    /** The device's zone is set so that local time is half past the hour: what Calendar reads. */
    private static void setLocalHour(int hour) {
        long now = System.currentTimeMillis();
        // Epoch milliseconds start at a UTC midnight, so this is the UTC time of day.
        long sinceMidnight = now % 86400000L;
        // The gap from the UTC time of day to hour:30 is wrapped into [-12 h, +12 h), which fits
        // an int. Example: at 10:00 UTC (36,000,000) with hour 14, the target is 52,200,000,
        // giving an offset of 16,200,000, or UTC+4:30. With hour 0, it gives -34,200,000, or
        // UTC-9:30. Half past leaves 30 minutes either way before the hour changes mid-test.
        long offset = Math.floorMod(hour * 3600000L + 1800000L - sinceMidnight + 43200000L, 86400000L) - 43200000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "slot"));
    }

    /** The job that WorkManager put into the JobScheduler, once it is there. */
    private JobInfo scheduledJob() throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        idleUntil(() -> !scheduler.getAllPendingJobs().isEmpty());
        // Takes the first pending job, which assumes the launch scheduled only this one.
        return scheduler.getAllPendingJobs().get(0);
    }

    /** Runs the job as JobScheduler does: starts its service with the job's id and extras, until the service finishes it. */
    private static void runJob(JobInfo job) throws Exception {
        SystemJobService service = Robolectric.buildService(SystemJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // getIsJobFinished turns true once the service calls jobFinished. idleUntil returns
        // quietly on timeout, so the assert that follows is what fails a job that never finishes.
        idleUntil(() -> shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    /** Enqueues NotificationWorkManager and lets WorkManager run it, as the periodic work is run. */
    private static WorkInfo.State runWorker() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(NotificationWorkManager.class);
        WorkManager.getInstance().enqueue(request);
        idleUntil(() -> {
            WorkInfo info = WorkManager.getInstance().getWorkInfoById(request.getId()).get();
            // The info may be null before the enqueue is recorded; isFinished is true for
            // SUCCEEDED, FAILED and CANCELLED.
            return info != null && info.getState().isFinished();
        });
        // The state is returned even after a timeout, so unfinished work fails the caller's
        // assertEquals instead of throwing here.
        return WorkManager.getInstance().getWorkInfoById(request.getId()).get().getState();
    }

    /** Lets the main looper and the background threads run until the condition holds, for 20 s at most. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            // Idling runs every task queued on the main looper. The sleep lets executor threads
            // progress, and the do-while makes at least one pass before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (!condition.call() && System.currentTimeMillis() < end);
    }

    private static String text(View view, int id) {
        // Throws if the id is absent from the view or is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
