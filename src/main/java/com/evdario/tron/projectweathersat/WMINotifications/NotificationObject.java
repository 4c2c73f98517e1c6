/*
 * Fetches the current observation for a stored latitude and longitude and posts it as a custom
 * notification. ShowNotification sets the shared context and builds the request URL. It then calls
 * GetWeatherDataSync, which blocks until the HTTP request ends, keeps the body in
 * weatherDataJsonResult and hands off to ProcessWeatherDataToCache. That method parses the body
 * with Gson and writes each reading as a string into the WMI_PREFERENCES store. ShowNotification
 * then reads temperature and sky cover back from that store, so a failed fetch shows whatever was
 * cached before, and fills a RemoteViews layout that is posted under one fixed id.
 */
package com.evdario.tron.projectweathersat.WMINotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.evdario.tron.projectweathersat.MainActivity;
import com.evdario.tron.projectweathersat.R;
import com.evdario.tron.projectweathersat.WeatherData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificationObject
{
    /**
     * Channel id and visible name for the channel created on Android O and later; the builder
     * below is given the same id, which ties the notification to that channel.
     */
    private final String NOTIFICATION_CHANNEL = "WMI_N_15071992";
    private final String NOTIFICATION_NAME = "WMI_WEATHER_NOTIFICATIONS";
    /**
     * Every call posts under this one id, so a new notification replaces the previous one instead
     * of adding another.
     */
    private final int UNIQUE_NOTIFICATION_ID = 2991;

    /**
     * The settings fragment uses the same file name and location key, and writes the chosen city
     * name there.
     */
    private final String PREF_KEY = "WMI_PREFERENCES";
    private final String LOCATION_KEY = "MANUALLY_ENTERED_LOCATION";
    private final String LAT_KEY = "LOCATION_LAT";
    private final String LON_KEY = "LOCATION_LON";

    /**
     * Keys for the cached readings that ProcessWeatherDataToCache writes; within this class only
     * T_VAL and SC_VAL are read back.
     */
    private final String TEMPERATURE_VAL = "T_VAL";
    private final String SKYCOVER_VAL = "SC_VAL";
    private final String FEELSLIKE_VAL = "FL_VAL";
    private final String TEMPMAX_VAL = "TMAX_VAL";
    private final String TEMPMIN_VAL = "TMIN_VAL";
    private final String SUNSET_VAL = "SS_VAL";
    private final String SUNRISE_VAL = "SR_VAL";
    private final String PRESSURE_VAL = "P_VAL";
    private final String HUMIDITY_VAL = "H_VAL";
    private final String WINDSPEED_VAL = "WSPD_VAL";
    private final String WINDDIR_VAL = "WDIR_VAL";

    private RemoteViews remoteViews;
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Body of the last fully read response; GetWeatherDataSync replaces it only when reading
     * succeeds, so on a fresh object it stays null after a failure.
     */
    private String weatherDataJsonResult;

    public void ShowNotification(Context c)
    {
        // Stored in the field first because getManager and ProcessWeatherDataToCache both read it.
        context = c;

        remoteViews = new RemoteViews(c.getPackageName(), R.layout.notification_layout);

        // Time of this refresh in 24-hour hours and minutes, for example 14:05, shown as the
        // update time.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String currentTime = simpleDateFormat.format(date);

        SharedPreferences sharedPref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        // Fallback coordinates when none are saved; they are read as strings and spliced into the
        // URL path unchanged.
        String latVal = sharedPref.getString(LAT_KEY,"28.61");
        String lonVal = sharedPref.getString(LON_KEY,"77.20");

        String weatherURL = "https://api.weather.com/v1/geocode/"+latVal+"/"+lonVal+"/observations/current.json?apiKey=YOUR_API_KEY&units=m&language=en-US";

        // Blocks until the request finishes or fails, and refreshes the cached values before they
        // are read below.
        GetWeatherDataSync(weatherURL);

        // The default "00" parses to 0.0 when nothing is cached. Rounding example: a cached "23.6"
        // becomes 24 and then the text "24°".
        double val = Double.parseDouble(sharedPref.getString(TEMPERATURE_VAL,"00"));
        int t = (int) Math.round(val);

        String temp = String.valueOf(t)+"\u00B0";
        // Sky cover defaults to "NaN" when nothing is cached, and it is lowercased before being
        // passed to the provider.
        String skyCover = String.valueOf(sharedPref.getString(SKYCOVER_VAL,"NaN"));
        String defaultCity = sharedPref.getString(LOCATION_KEY,"New Delhi");

        remoteViews.setTextViewText(R.id.textView, temp);
        remoteViews.setTextViewText(R.id.updatedTimeTextView, currentTime);
        remoteViews.setTextViewText(R.id.defaultCityTextView,defaultCity);

        WeatherConditionsProvider conditionsProvider = new WeatherConditionsProvider(c);
        // The condition is chosen from the lowercased phrase together with the rounded
        // temperature.
        Condition condition = conditionsProvider.ProvideCondition(skyCover.toLowerCase(),t);

        remoteViews.setTextViewText(R.id.weatherDescriptionTextView,condition.description);

        // A resource id of 1 is treated as no image, so the layout keeps its own default picture.
        if (condition.resourceId != 1)
        { remoteViews.setImageViewResource(R.id.notificationImageView,condition.resourceId); }

        Intent openActivity = new Intent(c.getApplicationContext(), MainActivity.class);
        // Tapping the notification opens MainActivity; request code 0 and no flags are used.
        PendingIntent pendingIntent = PendingIntent.getActivity(c.getApplicationContext(), 0, openActivity, 0);

        // Channels exist only from API 26; there the channel must be registered before a
        // notification that names it is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_NAME,NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            getManager().createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c.getApplicationContext(), NOTIFICATION_CHANNEL);

        // On API 26 and later the channel's importance governs how the notification is shown, and
        // the priority set here applies on older versions.
        notificationBuilder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_cloud)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setCustomContentView(remoteViews)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) c.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(UNIQUE_NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Creates the notification service handle on first use and reuses it afterwards; context must
     * already be set, which ShowNotification does before calling this.
     */
    private NotificationManager getManager()
    {
        if(notificationManager == null)
        { notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); }

        return notificationManager;
    }

    /**
     * Reads the whole response line by line, adding a newline after each, so Gson gets the body
     * with only its line endings normalized. Only a connect timeout of 3 s is set. Failures are
     * printed and swallowed.
     */
    private void GetWeatherDataSync(String weatherURL)
    {
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try
        {
            URL url = new URL(weatherURL);
            connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(3000);
            connection.connect();

            InputStream stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuffer buffer = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null)
            {
                buffer.append(line + "\n");
                Log.d("Response: ", "> " + line);
            }

            // Reached only when every line was read, so a failure leaves the previous body in
            // place.
            weatherDataJsonResult = buffer.toString();
        }

        catch (MalformedURLException e)
        { e.printStackTrace(); }

        catch (IOException e)
        { e.printStackTrace(); }

        finally
        {
            // Runs on success and failure alike, releasing the connection and the reader.
            if (connection != null)
            { connection.disconnect(); }

            if (reader != null)
            {
                try
                { reader.close(); }

                catch (IOException e)
                { e.printStackTrace(); }
            }
        }

        // Runs even after a failed request; the null checks in the next method cover a missing
        // body.
        ProcessWeatherDataToCache();
    }

    /**
     * Parses the stored body and writes every reading into preferences only when both the parsed
     * object and its observation exist; otherwise it logs and leaves the cache untouched.
     */
    private void ProcessWeatherDataToCache()
    {
        Gson gsonObject = new Gson();

        // Gson returns null for a null or empty body, which the first branch below catches.
        WeatherData weatherData = gsonObject.fromJson(weatherDataJsonResult,WeatherData.class);

        if (weatherData == null)
        { Log.i("WEATHER_DATA_ERROR", "Weather data object is null"); }

        else if (weatherData.observation == null)
        { Log.i("OBSERVATION_DATA__ERROR", "Observation data object is null"); }

        else
        {
            final double temperature = weatherData.observation.metric.temp;
            final String skyCover = weatherData.observation.phrase_32char;
            final double feelsLike = weatherData.observation.metric.feels_like;
            final double tempMax = weatherData.observation.metric.temp_max_24hour;
            final double tempMin = weatherData.observation.metric.temp_min_24hour;

            // Sunrise and sunset become short clock times, or "NaN" when their text cannot be
            // parsed.
            String sunSetTime = ExtractTime(weatherData.observation.sunset);
            String sunRiseTime = ExtractTime(weatherData.observation.sunrise);

            final double altimeter = weatherData.observation.metric.altimeter;
            final double rh = weatherData.observation.metric.rh;
            // Wind speed is rounded to a whole number before caching, for example 12.5 becomes 13.
            final int windSpeed = (int)Math.round(weatherData.observation.metric.wspd);
            String windDir = weatherData.observation.wdir_cardinal;

            SharedPreferences sharedPref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            // Doubles are stored as their String.valueOf text, for example 23.0 becomes "23.0",
            // which Double.parseDouble in ShowNotification reads back.
            editor.putString(TEMPERATURE_VAL, String.valueOf(temperature));
            editor.putString(FEELSLIKE_VAL,String.valueOf(feelsLike));

            // A null phrase is stored as the text "null".
            editor.putString(SKYCOVER_VAL,String.valueOf(skyCover));

            editor.putString(TEMPMAX_VAL,String.valueOf(tempMax));
            editor.putString(TEMPMIN_VAL,String.valueOf(tempMin));

            editor.putString(SUNRISE_VAL,String.valueOf(sunRiseTime));
            editor.putString(SUNSET_VAL,String.valueOf(sunSetTime));

            editor.putString(PRESSURE_VAL,String.valueOf(altimeter));
            editor.putString(HUMIDITY_VAL,String.valueOf(rh));

            editor.putString(WINDSPEED_VAL,String.valueOf(windSpeed));
            editor.putString(WINDDIR_VAL,String.valueOf(windDir));

            // apply updates the in-memory preferences at once and writes to disk later, so
            // ShowNotification sees the new values as soon as this returns.
            editor.apply();
        }
    }

    /**
     * Turns a timestamp of the form yyyy-MM-ddTHH:mm:ss followed by a "+" or "-" offset into a short
     * clock time; one at 05:23 gives "5:23". Returns "NaN" if parsing fails.
     */
    private String ExtractTime(String timeValue)
    {
        // Returned unchanged if parsing fails.
        String time = "NaN";

        try
        {
            // Drop the timezone offset and the ISO "T" separator before parsing
            String s = timeValue.replaceAll("T", " ");
            // The index is taken on the original string. It is still valid for s because replacing
            // "T" with " " keeps the length. A "-" offset (west of UTC) is the last "-".
            int indexValue = Math.max(timeValue.indexOf("+"), timeValue.lastIndexOf("-"));

            // Worked example: a value ending in "T05:23:00+05:30" is cut just before the "+",
            // leaving the date and "05:23:00". With no sign after the time, the last "-" lies
            // inside the date, the cut text lacks a time and parsing fails, giving "NaN".
            String newString = s.substring(0,indexValue);

            // Both formats use the device's default time zone, so the clock time in the string
            // passes through unchanged rather than being converted.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = inputFormat.parse(newString);

            // The single H gives no leading zero, so 05 becomes 5 while 17 stays 17.
            SimpleDateFormat outputFormat = new SimpleDateFormat("H:mm");
            time = outputFormat.format(date);
        }

        catch (ParseException e)
        { e.printStackTrace(); }

        return time;
    }
}
