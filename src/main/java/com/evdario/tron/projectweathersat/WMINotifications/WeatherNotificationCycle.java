/*
 * Decides whether the current hour is one of three notification slots (9, 14 or 20) whose flag in
 * WMI_PREFERENCES is still unset; if so, it marks the flag and returns true so the caller shows a
 * notification. The flags stay true until NotificationWorkManager clears them during hour 0, so
 * each slot yields true at most once between resets, however many runs fall in that hour.
 */
package com.evdario.tron.projectweathersat.WMINotifications;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class WeatherNotificationCycle {

    private final String PREF_KEY = "WMI_PREFERENCES";

    private final String MORNING_NOTIFICATION_DISPLAYED = "M_NOTIF";
    private final String AFTERNOON_NOTIFICATION_DISPLAYED = "A_NOTIF";
    private final String EVENING_NOTIFICATION_DISPLAYED = "E_NOTIF";

    public WeatherNotificationCycle() {
    }

    /**
     * Example: runs at 9:05 and 9:20 return true and then false, and a run at 10:00 returns false.
     */
    public boolean RunNotificationCycle(Context appContext) {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        SharedPreferences preferences = appContext.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (currentHour == 9) {
            boolean displayed = preferences.getBoolean(MORNING_NOTIFICATION_DISPLAYED, false);
            if (!displayed) {
                // The flag is stored before the caller shows anything, so the slot is used up even
                // if showing fails. apply writes to disk later, but the in-memory value changes at
                // once, so the next read sees true.
                editor.putBoolean(MORNING_NOTIFICATION_DISPLAYED, true);
                editor.apply();
                return true;
            }
        } else if (currentHour == 14) {
            boolean displayed = preferences.getBoolean(AFTERNOON_NOTIFICATION_DISPLAYED, false);
            if (!displayed) {
                editor.putBoolean(AFTERNOON_NOTIFICATION_DISPLAYED, true);
                editor.apply();
                return true;
            }
        } else if (currentHour == 20) {
            boolean displayed = preferences.getBoolean(EVENING_NOTIFICATION_DISPLAYED, false);
            if (!displayed) {
                editor.putBoolean(EVENING_NOTIFICATION_DISPLAYED, true);
                editor.apply();
                return true;
            }
        }

        // Reached both for hours outside the three slots and for slots already marked as
        // displayed.
        return false;
    }
}
