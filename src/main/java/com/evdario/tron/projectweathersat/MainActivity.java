/*
 * Shows current weather for a stored city, first from values cached in shared preferences and then
 * from a network fetch. LoadWeatherData takes one of two paths. If the city flag is set,
 * GetLocationDetailsAsync fetches coordinates, and SetJsonText stores them and starts
 * GetWeatherDataAsync. If it is not set, the stored coordinates go straight to
 * GetWeatherDataAsync. Each task passes its response body through a shared field to a UI-thread
 * method, and ProcessWeatherData fills the text views and rewrites the cache that onCreate reads.
 * Buttons open other screens or a settings fragment only while a network is present, and a
 * periodic notification job is scheduled when none is pending.
 */
package com.evdario.tron.projectweathersat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.evdario.tron.projectweathersat.WMINotifications.NotificationWorkManager;
import com.google.common.util.concurrent.ListenableFuture;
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener, so onClick dispatches on the view id of each button registered
 * in onCreate.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * fragmentSettings is the container that is made visible before the settings fragment is
     * placed into it; it is not given a click listener.
     */
    private LinearLayout isroButton, jmaButton, noaaButton, esaButton, settingsPopupButton , fragmentSettings;
    private TextView temperatureTextView, placeTextView, skyCoverTextView, feelsLikeTextView, tempHighTextView, tempLowTextView,
            sunsetTextView, sunriseTextView, pressureTextView, humidityTextView, windSpeedAndDirectionTextView;

    /**
     * Raw response bodies, set by the tasks' onPostExecute and read right after by the parsing
     * methods; each is null when its request failed.
     */
    private String weatherDataJsonResult;
    private String latLonJsonResult;
    private Intent intent;

    /**
     * All keys live in the one preferences file named by PREF_KEY, which onCreate and
     * LoadWeatherData read and which SetJsonText and ProcessWeatherData write.
     */
    private final String LOCATION_KEY = "MANUALLY_ENTERED_LOCATION";
    private final String LAT_KEY = "LOCATION_LAT";
    private final String LON_KEY = "LOCATION_LON";
    private final String PREF_KEY = "WMI_PREFERENCES";
    /**
     * A true or absent value means the coordinates must be looked up again for the stored city
     * name; SetJsonText sets it to false.
     */
    private final String NEW_CITY_KEY = "IS_NEW_CITY_CHANGED";

    /**
     * Cache keys. Every value is stored as a string, and onCreate parses the numeric ones back
     * with Double.parseDouble or Integer.parseInt.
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

    private String locationName;
    private double locationLat, locationLon;

    private CityData cityDataList;

    private PeriodicWorkRequest.Builder notificationWorkerBuild;
    private PeriodicWorkRequest workRequest;

    /**
     * Used both as the tag and as the unique work name, so the tag lookup and the KEEP policy
     * refer to the same job.
     */
    final String WORKER_TAG = "WMI_NOTIFICATION_WORK_MANAGER";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        isroButton = findViewById(R.id.isroButton);
        isroButton.setOnClickListener(this);

        jmaButton = findViewById(R.id.jmaButton);
        jmaButton.setOnClickListener(this);

        noaaButton = findViewById(R.id.noaaButton);
        noaaButton.setOnClickListener(this);

        esaButton = findViewById(R.id.esaButton);
        esaButton.setOnClickListener(this);

        settingsPopupButton = findViewById(R.id.settingsPopupButton);
        settingsPopupButton.setOnClickListener(this);

        fragmentSettings = findViewById(R.id.settingsPopupPanel);

        temperatureTextView = findViewById(R.id.temperatureTextView);
        placeTextView = findViewById(R.id.placeTextView);
        skyCoverTextView = findViewById(R.id.skyCoverTextView);
        feelsLikeTextView = findViewById(R.id.feelsLikeTextView);
        tempLowTextView = findViewById(R.id.tempLowTextView);
        tempHighTextView = findViewById(R.id.tempHighTextView);
        sunsetTextView = findViewById(R.id.sunsetTextView);
        sunriseTextView = findViewById(R.id.sunriseTextView);
        pressureTextView = findViewById(R.id.pressureTextView);
        humidityTextView = findViewById(R.id.humidityTextView);
        windSpeedAndDirectionTextView = findViewById(R.id.windSpeedAndDirectionTextView);

        //Init the Shared Preference Storage to retrieve data
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

        //Loading the cached values to be displayed
        String temperatureVal = String.valueOf((int) Math.round(Double.parseDouble(sharedPreferences.getString(TEMPERATURE_VAL, "00"))))+ "°";
        // The "00" defaults parse to 0, so a first launch shows 0°. A cached "23.6" rounds to 24
        // and shows 24°.
        temperatureTextView.setText(temperatureVal);

        String feelsLikeVal = "Feels Like "+ String.valueOf((int) Math.round(Double.parseDouble(sharedPreferences.getString(FEELSLIKE_VAL, "00")))) + "°";
        feelsLikeTextView.setText(feelsLikeVal);

        String skyCoverVal = sharedPreferences.getString(SKYCOVER_VAL, "Unknown");
        skyCoverTextView.setText(skyCoverVal);

        String tempMinVal = String.valueOf((int) Math.round(Double.parseDouble(sharedPreferences.getString(TEMPMIN_VAL, "00")))) + "°";
        tempLowTextView.setText(tempMinVal);

        String tempMaxVal = String.valueOf((int) Math.round(Double.parseDouble(sharedPreferences.getString(TEMPMAX_VAL, "00")))) + "°";
        tempHighTextView.setText(tempMaxVal);

        String sunsetVal = sharedPreferences.getString(SUNSET_VAL, "00:00");
        sunsetTextView.setText(sunsetVal);

        String sunriseVal = sharedPreferences.getString(SUNRISE_VAL, "00:00");
        sunriseTextView.setText(sunriseVal);

        String pressureVal = sharedPreferences.getString(PRESSURE_VAL, "0000") + " hPa";
        pressureTextView.setText(pressureVal);

        String humidityVal = String.valueOf((int) Math.round(Double.parseDouble(sharedPreferences.getString(HUMIDITY_VAL, "00")))) + "%";
        humidityTextView.setText(humidityVal);

        // Wind speed is parsed with Integer.parseInt, so it depends on ProcessWeatherData caching
        // the already rounded int; a cached "12" with "NE" shows 12KM/H (NE).
        String windSpeedVal = String.valueOf(Integer.parseInt(sharedPreferences.getString(WINDSPEED_VAL, "00"))) + "KM/H" + " ("+ sharedPreferences.getString(WINDDIR_VAL, "--") +")";
        windSpeedAndDirectionTextView.setText(windSpeedVal);

        // The cached values are on screen until this fetch finishes and replaces them. onResume
        // also calls LoadWeatherData right after creation, so two fetches can be in flight.
        LoadWeatherData();

        // Scheduling is skipped when the last job found with this tag is running or enqueued; the
        // check waits on the WorkManager future before returning.
        if(!IsWorkManagerScheduled(WORKER_TAG)){
            StartWorkManager();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Every button, the settings one included, only shows this toast when there is no active
        // or connecting network.
        if(!IsConnected())
        {
            Toast.makeText(MainActivity.this, "No Active Internet Found.", Toast.LENGTH_SHORT).show();
        }

        else
        {
            switch (view.getId())
            {
                case R.id.isroButton:
                    intent = new Intent(this, ISROActivity.class);
                    startActivity(intent);
                    break;

                case R.id.jmaButton:
                    intent = new Intent(this, JMAActivity.class);
                    startActivity(intent);
                    break;

                case R.id.noaaButton:
                    intent = new Intent(this, NOAAActivity.class);
                    startActivity(intent);
                    break;

                case R.id.esaButton:
                    intent = new Intent(this, ESAActivity.class);
                    startActivity(intent);
                    break;

                case R.id.settingsPopupButton:
                    // The panel is shown first, then the fragment replaces whatever it holds.
                    // Adding the transaction to the back stack lets Back remove the fragment
                    // again.
                    fragmentSettings.setVisibility(View.VISIBLE);
                    settings settingsFragment = new settings();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.settingsPopupPanel, settingsFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes on every return to the screen, so a city name or flag written to preferences
        // while the screen was hidden is picked up here.
        LoadWeatherData();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    private boolean IsConnected()
    {
        ConnectivityManager cm =(ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // A connecting network counts as connected; a null active network means there is none.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    private void SetJsonText()
    {
        // Gson returns null for a null body from a failed request, and the check below treats that
        // the same as an empty result list.
        cityDataList = new Gson().fromJson(latLonJsonResult, CityData.class);

        if (cityDataList != null && !cityDataList.getRESULTS().isEmpty())
        {
            // Only the first result's coordinates are used.
            locationLat = cityDataList.getRESULTS().get(0).getLat();
            locationLon = cityDataList.getRESULTS().get(0).getLon();

            //Init the Shared Preference Storage to store data
            SharedPreferences sharedPreferences = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

            //Update the lat and lon in shared pref
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(LAT_KEY, String.valueOf(locationLat));
            edit.putString(LON_KEY, String.valueOf(locationLon));
            // Clearing the flag makes later LoadWeatherData calls skip the lookup and use these
            // stored coordinates instead.
            edit.putBoolean(NEW_CITY_KEY, false);
            edit.apply();

            GetWeatherDataAsync getWeatherDataAsync = new GetWeatherDataAsync();

            String apiKey = "YOUR_WEATHER_API_KEY";

            // The coordinates are concatenated in Java's double text form, so 28.61 becomes
            // "28.61". units=m asks for metric values, which the °, hPa and KM/H labels assume.
            getWeatherDataAsync.execute("https://api.weather.com/v1/geocode/" + locationLat + "/" + locationLon +
                    "/observations/current.json?apiKey=" + apiKey + "&units=m&language=en-US");
        }
        else
        {
            Log.i("LOCATION_DATA_ERROR", "Failed to load location lat and lon details from server");
        }
    }

    private void ProcessWeatherData()
    {
        // Runs on the UI thread from onPostExecute, so the view updates below are allowed here.
        WeatherData weatherData = new Gson().fromJson(weatherDataJsonResult, WeatherData.class);

        double currentTemperature, feelsLike, temperatureHigh, temperatureLow, pressure, humidity;
        int windSpeed;
        String windDirCardinal, sunset, sunrise, conditions;

        // On a null response or a missing observation the screen keeps what it shows and the cache
        // is left as it was.
        if (weatherData == null)
        {
            Log.i("WEATHER_DATA_ERROR", "Weather data object is null");
            return;
        }

        if (weatherData.observation == null)
        {
            Log.i("OBSERVATION_DATA_ERROR", "Observation data object is null");
            return;
        }

        currentTemperature = weatherData.observation.metric.temp;
        conditions = weatherData.observation.phrase_32char;
        feelsLike = weatherData.observation.metric.feels_like;
        temperatureHigh = weatherData.observation.metric.temp_max_24hour;
        temperatureLow = weatherData.observation.metric.temp_min_24hour;

        sunset = ExtractTime(weatherData.observation.sunset);
        sunrise = ExtractTime(weatherData.observation.sunrise);

        pressure = weatherData.observation.metric.altimeter;
        humidity = weatherData.observation.metric.rh;

        // Rounded before it is shown and cached, so 11.6 becomes 12. The cached "12" is then
        // readable by Integer.parseInt in onCreate.
        windSpeed = (int) Math.round(weatherData.observation.metric.wspd);
        windDirCardinal = weatherData.observation.wdir_cardinal;

        temperatureTextView.setText(String.valueOf((int)Math.round(currentTemperature)) + "°");
        feelsLikeTextView.setText("Feels Like " + String.valueOf((int)Math.round(feelsLike)) + "°");
        skyCoverTextView.setText(conditions);
        tempLowTextView.setText(String.valueOf((int)Math.round(temperatureLow)) + "°");
        tempHighTextView.setText(String.valueOf((int)Math.round(temperatureHigh)) + "°");
        sunsetTextView.setText(sunset);
        sunriseTextView.setText(sunrise);
        // Pressure is shown unrounded, for example 1012.5 hPa, while temperatures and humidity are
        // rounded.
        pressureTextView.setText(String.valueOf(pressure) + " hPa");
        humidityTextView.setText(String.valueOf((int)Math.round(humidity)) + "%");
        windSpeedAndDirectionTextView.setText(String.valueOf(windSpeed) + " KM/H (" + windDirCardinal + ")");

        //Init the Shared Preference Storage to cache the data
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Unrounded doubles are cached and onCreate rounds them when it displays them. For
        // example, 23.6 is stored and shows as 24°.
        edit.putString(TEMPERATURE_VAL, String.valueOf(currentTemperature));
        edit.putString(FEELSLIKE_VAL, String.valueOf(feelsLike));
        edit.putString(SKYCOVER_VAL, String.valueOf(conditions));
        edit.putString(TEMPMAX_VAL, String.valueOf(temperatureHigh));
        edit.putString(TEMPMIN_VAL, String.valueOf(temperatureLow));
        edit.putString(SUNRISE_VAL, String.valueOf(sunrise));
        edit.putString(SUNSET_VAL, String.valueOf(sunset));
        edit.putString(PRESSURE_VAL, String.valueOf(pressure));
        edit.putString(HUMIDITY_VAL, String.valueOf(humidity));
        edit.putString(WINDSPEED_VAL, String.valueOf(windSpeed));
        edit.putString(WINDDIR_VAL, String.valueOf(windDirCardinal));
        // apply writes in the background, so the cache may not be on disk yet when this method
        // returns.
        edit.apply();
    }

    /**
     * Reduces an ISO-like timestamp to hour and minute. Example: "2019-03-05T06:05:00+0530"
     * becomes "2019-03-05 06:05:00", then "6:05". The text is cut at its '+' or '-' offset (the
     * last '-'). An unparseable date returns "NaN".
     */
    private String ExtractTime(String weatherDataTimeVal)
    {
        SimpleDateFormat incoming = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        weatherDataTimeVal = weatherDataTimeVal.replaceAll("T", " ");
        weatherDataTimeVal = weatherDataTimeVal.substring(0, Math.max(weatherDataTimeVal.indexOf("+"), weatherDataTimeVal.lastIndexOf("-")));
        Date time;

        try
        {
            // Parsing and formatting both use the device's default time zone, so the dropped
            // offset does not shift the time and the source's local clock time is kept.
            time = incoming.parse(weatherDataTimeVal);
            // H is the 24-hour field without padding, so an evening time such as 18:07 stays
            // 18:07.
            SimpleDateFormat pst = new SimpleDateFormat("H:mm");
            return pst.format(time);
        }

        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return "NaN";
    }

    /**
     * Public entry point called from onCreate and onResume. It only starts a task, and the screen
     * changes later when that task's onPostExecute runs.
     */
    public void LoadWeatherData()
    {
        //Init the Shared Preference Storage to retrieve Location data
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

        //Get the currently set location and display on the main screen
        locationName = sharedPreferences.getString(LOCATION_KEY, "New Delhi");
        // The name is shown in upper case but stays lower-cased for the query below.
        placeTextView.setText(locationName.toUpperCase());

        //Check if the user entered a new location or not
        if(sharedPreferences.getBoolean(NEW_CITY_KEY, true))
        {
            // The flag defaults to true, so a first launch always looks up coordinates for the
            // default city name.
            GetLocationDetailsAsync getLocationDetailsAsync = new GetLocationDetailsAsync();

            // Encoded so that a multi-word city, or one with reserved or non-ASCII characters, stays
            // one query value; spaces become %20.
            String parsedCity = Uri.encode(locationName.toLowerCase());

            // The response body is parsed as CityData in SetJsonText once the task finishes.
            getLocationDetailsAsync.execute("http://autocomplete.wunderground.com/aq?query=" + parsedCity + "&c=IN");
        }
        else
        {
            // These defaults apply only when the flag is false but no coordinates were ever
            // stored.
            String latVal = sharedPreferences.getString(LAT_KEY, "28.61");
            String lonVal = sharedPreferences.getString(LON_KEY, "77.20");

            GetWeatherDataAsync getWeatherDataAsync = new GetWeatherDataAsync();

            String apiKey = "YOUR_WEATHER_API_KEY";

            getWeatherDataAsync.execute("https://api.weather.com/v1/geocode/" + latVal + "/" + lonVal +
                    "/observations/current.json?apiKey=" + apiKey + "&units=m&language=en-US");
        }
    }

    private void StartWorkManager()
    {
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
        notificationWorkerBuild = new PeriodicWorkRequest.Builder(NotificationWorkManager.class, 15, TimeUnit.MINUTES).addTag(WORKER_TAG);
        workRequest = notificationWorkerBuild.build();
        // KEEP leaves an existing job with this unique name untouched, so a repeated call does not
        // restart its schedule.
        WorkManager.getInstance().enqueueUniquePeriodicWork(WORKER_TAG, ExistingPeriodicWorkPolicy.KEEP, workRequest);
    }

    private boolean IsWorkManagerScheduled(String tag)
    {
        boolean isRunning = false;
        ListenableFuture<List<WorkInfo>> statuses = WorkManager.getInstance().getWorkInfosByTag(tag);

        try
        {
            // get() blocks until WorkManager has answered the tag query.
            List<WorkInfo> workInfoList = statuses.get();

            for (WorkInfo workInfo : workInfoList)
            {
                WorkInfo.State state = workInfo.getState();
                // Each pass overwrites isRunning, so only the state of the last WorkInfo in the
                // list decides the result, and an empty list gives false. The non-short-circuit |
                // gives the same value as || here.
                isRunning = state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED;
            }
            return isRunning;
        }

        catch (ExecutionException e)
        {
            e.printStackTrace();
            return false;
        }

        catch (InterruptedException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches the location lookup body off the UI thread and passes it to SetJsonText. As an inner
     * class it writes the activity's fields directly.
     */
    private class GetLocationDetailsAsync extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try
            {
                // params[0] is the full request URL; any further arguments are ignored.
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // No timeout is set here, unlike the weather task's 3000 ms connect timeout.
                urlConnection.connect();

                InputStream stream = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line;

                while ((line = reader.readLine()) != null)
                {
                    // Lines are joined with '\n' so the JSON text stays whole; the stream is
                    // decoded with the platform default charset.
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }

                return buffer.toString();
            }

            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }

            catch (IOException e)
            {
                e.printStackTrace();
            }

            finally
            {
                // finally also runs after the return above, so the connection and reader are
                // closed on both success and failure.
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }

                try
                {
                    if (reader != null)
                    {
                        reader.close();
                    }
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // Reached only after an exception; the null result reaches onPostExecute and counts as
            // a failed lookup.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so SetJsonText can start the next task and
            // touch preferences here.
            latLonJsonResult = result;
            SetJsonText();
        }
    }

    /**
     * Uses the same read loop as the lookup task but with a connect timeout, and passes its body
     * to ProcessWeatherData.
     */
    public class GetWeatherDataAsync extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try
            {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Only connecting is limited to 3000 ms; reading the body has no timeout set.
                urlConnection.setConnectTimeout(3000);
                urlConnection.connect();

                InputStream stream = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line;

                while ((line = reader.readLine()) != null)
                {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }

                return buffer.toString();
            }

            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }

            catch (IOException e)
            {
                e.printStackTrace();
            }

            finally
            {
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }

                try
                {
                    if (reader != null)
                    {
                        reader.close();
                    }
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // A null result parses to a null WeatherData, which ProcessWeatherData logs and then
            // returns from.
            weatherDataJsonResult = result;
            ProcessWeatherData();
        }
    }
}
