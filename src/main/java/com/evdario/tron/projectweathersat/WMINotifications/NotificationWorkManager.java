/*
 * Runs as a WorkManager worker that checks the current hour on each run. At hour 0 it clears the
 * three per-period flags in the WMI_PREFERENCES shared preferences. At any other hour, if a
 * network is connected or connecting, it asks WeatherNotificationCycle whether this hour's slot is
 * due, and if so it shows a notification through NotificationObject. WeatherNotificationCycle sets
 * those flags, so both classes must use the same file name and keys.
 */
package com.evdario.tron.projectweathersat.WMINotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;

public class NotificationWorkManager extends Worker {

    private final String PREF_KEY = "WMI_PREFERENCES";

    /**
     * These keys must match the ones in WeatherNotificationCycle, or the midnight reset clears
     * different flags from the ones the cycle sets.
     */
    private final String MORNING_NOTIFICATION_DISPLAYED = "M_NOTIF";
    private final String AFTERNOON_NOTIFICATION_DISPLAYED = "A_NOTIF";
    private final String EVENING_NOTIFICATION_DISPLAYED = "E_NOTIF";


    public NotificationWorkManager(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @NonNull
    public ListenableWorker.Result doWork() {
        Context appContext = getApplicationContext();

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        SharedPreferences preferences = appContext.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The reset only happens if some run falls within hour 0. If no run lands in that hour,
        // the previous day's flags stay true and that day's slots are skipped.
        if (currentHour == 0){
            // reset the flags for new notification cycle
            editor.putBoolean(MORNING_NOTIFICATION_DISPLAYED, false);
            editor.putBoolean(AFTERNOON_NOTIFICATION_DISPLAYED, false);
            editor.putBoolean(EVENING_NOTIFICATION_DISPLAYED, false);
            editor.apply();
        } else {
            // When offline the cycle is never consulted, so the slot flag stays unset and a later
            // run within the same hour can still show it.
            if (IsConnected()){
                WeatherNotificationCycle cycle = new WeatherNotificationCycle();
                boolean result = cycle.RunNotificationCycle(appContext);

                if (result){
                    NotificationObject notificationObject = new NotificationObject();
                    notificationObject.ShowNotification(appContext);
                }
            }
        }

        // Success is returned in every branch, including offline and not-due runs.
        return ListenableWorker.Result.success();
    }


    private boolean IsConnected(){
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which this treats as
        // disconnected; a network that is still connecting counts as connected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();

    }
}
