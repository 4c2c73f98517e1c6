package com.evdario.tron.projectweathersat.WMIUtilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdario.tron.projectweathersat.R;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Maps forecast phrases to drawable ids, looked up by name through reflection on R.drawable.
 * Sunrise and sunset times are read from the "WMI_PREFERENCES" shared preferences.
 */
public class ForecastConditionsProvider {
    private Context context;
    private final String PREF_KEY = "WMI_PREFERENCES";
    private final String SUNSET_VAL = "SS_VAL";
    private final String SUNRISE_VAL = "SR_VAL";

    public ForecastConditionsProvider(Context context) {
        this.context = context;
    }

    // ProvideCondition function returns the image resource id that corresponds to the given weather conditions
    // In the case of missing data, function defaults to returning an image representing clear skies
    public int ProvideCondition(String conditions) {

        int resource;

        // The first matching keyword wins, so branch order matters: "rain and thunder" gets the
        // thunder icon and "rain and snow" the rain icon. contains() is case-sensitive, so callers
        // pass lowercase text. A null argument throws NullPointerException here.
        if (conditions.contains("thunderstorm") || conditions.contains("thunder") || conditions.contains("lightning")) // weather condition is severe
        {
            resource = GetResourceId("ic_grey_thunder"); // return image showing lightning bolt / storm clouds
        }
        else if (conditions.contains("drizzle")) // weather condition is mild
        {
            resource = GetResourceId("ic_grey_drizzle"); // return image representing drizzle
        }
        else if (conditions.contains("rain")) // weather condition is quite severe
        {
            // Only "light rain" switches to the drizzle icon; heavy and plain rain share one
            // image.
            if (conditions.contains("heavy")) {
                resource = GetResourceId("ic_grey_rain"); // return image representing large amounts of rain
            } else if (conditions.contains("light")) {
                resource = GetResourceId("ic_grey_drizzle"); // return image representing light rain
            } else {
                resource = GetResourceId("ic_grey_rain"); // return image representing rain
            }
        }
        else if (conditions.contains("snow")) // weather condition is quite severe
        {
            // "snow shower" takes the heavy snow icon, because snow is tested before the general
            // "shower" branch.
            if (conditions.contains("heavy") || conditions.contains("shower"))
            {
                resource = GetResourceId("ic_grey_snow"); // return image showing large amount of snow
            }
            else {
                resource = GetResourceId("ic_grey_snow_light"); // return image showing light amount of snow
            }
        }
        else if (conditions.contains("fog")) // weather condition is severe
        {
            resource = GetResourceId("ic_grey_foggy"); // return image showing foggy conditions
        }
        else if (conditions.contains("hail")) // weather condition is severe
        {
            resource = GetResourceId("ic_grey_hail"); // return image showing hail
        }
        else if (conditions.contains("sunny")) {
            resource = GetResourceId("ic_grey_sun"); // return image of bright sunshine
        }
        else if (conditions.contains("clear")) {
            resource = GetResourceId("ic_grey_sun"); // return image of clear skies
        }
        else if (conditions.contains("cloud") | conditions.contains("overcast")) // weather is cloudy
        {
            if (conditions.contains("partly")) {
                resource = GetResourceId("ic_grey_cloudy_partly"); // return image of partly cloudy skies
            }
            else {
                resource = GetResourceId("ic_grey_cloudy"); // return image of cloudy conditions
            }
        }
        else if (conditions.contains("ice")) {
            resource = GetResourceId("ic_grey_ice"); // return image of ice-like conditions
        }
        else if (conditions.contains("fair")) {
            resource = GetResourceId("ic_grey_fair"); // return image of fair conditions
        }
        else if (conditions.contains("haze") | conditions.contains("mist") | conditions.contains("smoke")) // weather is partially obscured and hazy
        {
            resource = GetResourceId("ic_grey_haze");
        }
        else if (conditions.contains("wind")) {
            resource = GetResourceId("ic_grey_wind"); // return image with blowing wind
        }
        else if (conditions.contains("sand") | conditions.contains("dust") | conditions.contains("ash")) {
            resource = GetResourceId("ic_grey_dust"); // return image of dusty conditions
        }
        else if (conditions.contains("shower")) {
            resource = GetResourceId("ic_grey_shower"); // return image of showers
        }
        else {
            // Any phrase matching no keyword, including an empty one, falls back to the sun icon.
            resource = GetResourceId("ic_grey_sun"); // default option
        }

        return resource;
    }

    // GetResourceId returns the id of the resource that corresponds to the resource name, if found
    private int GetResourceId(String resourceName) {
        // Stays 0 when no drawable has this name; 0 is not a valid resource id.
        int id = 0;
        try {
            Class res = R.drawable.class;
            Field field = res.getField(resourceName);
            // R.drawable fields are static, so no instance is needed.
            id = field.getInt(null);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return id;
    }

    // IsDay function determines whether or not it is currently daytime, based on the given sunrise/sunset hours
    private boolean IsDay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        String SS_string = sharedPreferences.getString(SUNSET_VAL, "00:00").replaceAll("\\s+", "");
        String SR_string = sharedPreferences.getString(SUNRISE_VAL, "00:00").replaceAll("\\s+", "");

        // check to see if current time is between sunrise and sunset
        // sunrise/sunset times are represented as an array so that elements can be compared directly
        int[] sunset = GetTimeVariables(SS_string);
        int[] sunrise = GetTimeVariables(SR_string);
        Calendar c = Calendar.getInstance();
        int curHour = c.get(Calendar.HOUR_OF_DAY); // current hour from given calendar
        int curMinute = c.get(Calendar.MINUTE); // current minutes from given calendar

        if (curHour < sunset[0] && curHour > sunrise[0]) {
            return true;
        }
        else if (curHour == sunset[0]) // corner case: sunset hour is equal to current hour
        {
            return curMinute <= sunset[1]; // valid only if current minutes <= sunset minutes
        }
        else if (curHour == sunrise[0]) // corner case: sunrise hour is equal to current hour
        {
            return curMinute >= sunrise[1]; // valid only if current minute >= sunrise minutes
        }
        return false;
    }

    // GetTimeVariables function returns 2 element int array corresponding to the hour/minute combination of the time argument
    private int[] GetTimeVariables(String timeParam) {
        String[] timeStringArray = timeParam.split(":"); // split string on : character
        int[] timeInts = {
                Integer.parseInt(timeStringArray[0].trim()),
                Integer.parseInt(timeStringArray[1].trim())
        };
        return timeInts;
    }

    // IsAboveMinOptimalTemperature returns true if temperature argument is above the minimum optimal temperature bound; returns false otherwise
    private boolean IsAboveMinOptimalTemperature(int temperature)
    {
        // Strict bound: 12 itself is not above the minimum.
        return temperature > 12;
    }

    // IsBelowMaxOptimalTemperature returns true if temperature argument is below the maximum optimal temperature bound; returns false otherwise
    private boolean IsBelowMaxOptimalTemperature(int temperature)
    {
        // Strict bound: 32 itself is not below the maximum.
        return temperature < 32;
    }

}
