/*
 * Maps a free-text weather description and a temperature to a Condition holding a message, a
 * drawable resource id and a color code. The substring checks run in a fixed order and the first
 * match wins, so a description naming several phenomena takes the earliest branch. Many branches
 * choose a day or night drawable through IsDay, which compares the current hour with the sunrise
 * and sunset times stored in WMI_PREFERENCES. Drawables are looked up by name through reflection
 * on R.drawable, and every branch passes the same color code.
 */
package com.evdario.tron.projectweathersat.WMINotifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdario.tron.projectweathersat.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class WeatherConditionsProvider {

    /**
     * Kept only so IsDay can open the shared preferences.
     */
    private Context context;

    private final String PREF_KEY = "WMI_PREFERENCES";

    /**
     * These keys hold the stored sunset and sunrise times, read in IsDay; only the text before the
     * first colon is used as the hour.
     */
    private final String SUNSET_VAL = "SS_VAL";
    private final String SUNRISE_VAL = "SR_VAL";

    public WeatherConditionsProvider(Context context) {
        this.context = context;
    }

    /**
     * Matching uses case-sensitive contains, so "Rain" does not match "rain", and a null
     * description throws NullPointerException on the first check. Order decides the result:
     * "thunderstorm with light rain" takes the thunder branch, and "light rain and snow" takes the
     * rain branch's snow case.
     */
    public Condition ProvideCondition(String weatherDescription, int temperature) {
        if (weatherDescription.contains("thunderstorm") ||
                weatherDescription.contains("thunder") ||
                weatherDescription.contains("lightning")) {
            // Inside the thunder group, rain is checked before snow and hail, so "thunder with
            // rain and snow" gets the rain message.
            if (weatherDescription.contains("rain")) {
                if (IsDay(context)) {
                    return SetCondition("Thunder accompanied by rain to be experienced",
                            GetResourceId("nwi_thunderstorm_rain_day"), "#44a5ff");
                } else {
                    return SetCondition("Thunder accompanied by rain to be experienced",
                            GetResourceId("nwi_thunderstorm_rain_night"), "#44a5ff");
                }
            } else if (weatherDescription.contains("snow")) {
                return SetCondition("Thunder accompanied by snow to be experienced",
                        GetResourceId("nwi_thunderstorm_snow"), "#44a5ff");
            } else if (weatherDescription.contains("hail")) {
                return SetCondition("Thunder accompanied by hail to be experienced",
                        GetResourceId("nwi_thunderstorm_hail"), "#44a5ff");
            } else {
                if (IsDay(context)) {
                    return SetCondition("Thunder storm activity in your area", GetResourceId("nwi_thunderstorm_day"),
                            "#44a5ff");
                } else {
                    return SetCondition("Thunder storm activity in your area", GetResourceId("nwi_thunderstorm_night"),
                            "#44a5ff");
                }
            }
        } else if (weatherDescription.contains("drizzle")) {
            // Drizzle is checked before rain, so "light intensity drizzle rain" gets the drizzle
            // message, not a rain one.
            if (IsDay(context)) {
                return SetCondition("Drizzle of rain in your area", GetResourceId("nwi_drizzle_day"),
                        "#44a5ff");
            } else {
                return SetCondition("Drizzle of rain in your area", GetResourceId("nwi_drizzle_night"),
                        "#44a5ff");
            }
        } else if (weatherDescription.contains("rain")) {
            // Snow is checked before heavy and light, so "heavy rain and snow" is reported as a
            // mix, not as heavy rain.
            if (weatherDescription.contains("snow")) {
                if (IsDay(context)) {
                    return SetCondition("A mix of rain with snow to be experienced in your area", GetResourceId("nwi_rain_and_snow_day"),
                            "#44a5ff");
                } else {
                    return SetCondition("A mix of rain with snow to be experienced in your area", GetResourceId("nwi_rain_and_snow_night"),
                            "#44a5ff");
                }
            } else if (weatherDescription.contains("heavy")) {
                // Heavy is checked before light, and heavy rain has a single drawable with no day
                // or night variant.
                return SetCondition("Torrential amounts of rainfall to be experienced in your area", GetResourceId("nwi_rain_heavy"),
                        "#44a5ff");
            } else if (weatherDescription.contains("light")) {
                if (IsDay(context)) {
                    return SetCondition("Light drizzle to be experienced with dampened atmosphere", GetResourceId("nwi_rain_light_day"),
                            "#44a5ff");
                } else {
                    return SetCondition("Light drizzle to be experienced with dampened atmosphere", GetResourceId("nwi_rain_light_night"),
                            "#44a5ff");
                }
            } else {
                if (IsDay(context)) {
                    return SetCondition("It is raining outside carrying an umbrella or a jacket would be wise", GetResourceId("nwi_rain_day"),
                            "#44a5ff");
                } else {
                    return SetCondition("Rainy night, stay dry and warm as temperature takes a dip", GetResourceId("nwi_rain_night"),
                            "#44a5ff");
                }
            }
        } else if (weatherDescription.contains("snow")) {
            // A snow shower counts as heavy snow here, so "light shower snow" gets the heavy
            // message.
            if (weatherDescription.contains("heavy") || weatherDescription.contains("shower")) {
                return SetCondition("Heavy snow in your area, stay indoors and warm", GetResourceId("nwi_snow_heavy"),
                        "#44a5ff");
            } else {
                if (IsDay(context)) {
                    return SetCondition("Snowfall outside, cold to set in slowly", GetResourceId("nwi_snow_day"),
                            "#44a5ff");
                } else {
                    return SetCondition("Its Snow time, temperature to take a dip gradually", GetResourceId("nwi_snow_night"),
                            "#44a5ff");
                }
            }
        } else if (weatherDescription.contains("fog")) {
            // Fog is only reached when none of thunder, drizzle, rain or snow appear in the
            // description.
            if (IsDay(context)) {
                return SetCondition("Fog filled atmosphere, visibility to be limited", GetResourceId("nwi_fog_day"),
                        "#44a5ff");
            } else {
                return SetCondition("Fog filled night with minimal visibility", GetResourceId("nwi_fog_night"),
                        "#44a5ff");
            }
        } else if (weatherDescription.contains("hail")) {
            if (weatherDescription.contains("heavy") || weatherDescription.contains("shower")) {
                return SetCondition("Watch out for heavy showers of hailstones", GetResourceId("nwi_hail_heavy"),
                        "#44a5ff");
            } else {
                if (IsDay(context)) {
                    return SetCondition("Small pellets of ice or hail to hit the ground", GetResourceId("nwi_hail_day"),
                            "#44a5ff");
                } else {
                    return SetCondition("Small pellets of ice or hail to hit the ground", GetResourceId("nwi_hail_night"),
                            "#44a5ff");
                }
            }
        } else if (weatherDescription.contains("sunny")) {
            // Sunny picks its message by temperature, not by time of day: 26 gives the hydration
            // message, while 25 gives the pleasant-sunshine one.
            if (IsAboveOptimalTemperature(temperature)) {
                return SetCondition("It is sunny outside, stay hydrated!", GetResourceId("nwi_sunny"),
                        "#44a5ff");
            } else {
                return SetCondition("Lots of pleasant sunshine, soak in some vitamin D", GetResourceId("nwi_sunny"),
                        "#44a5ff");
            }
        } else if (weatherDescription.contains("clear")) {
            if (IsDay(context)) {
                return SetCondition("Clear skies with lots of sunshine", GetResourceId("nwi_clear_day"),
                        "#44a5ff");
            } else {
                return SetCondition("Clear skies with a starry night", GetResourceId("nwi_clear_night"),
                        "#44a5ff");
            }
        } else if (weatherDescription.contains("cloud") || weatherDescription.contains("overcast")) {
            // Any "cloud" or "overcast" description without "partly", such as "scattered clouds",
            // falls to the single overcast drawable.
            if (weatherDescription.contains("partly")) {
                if (IsDay(context)) {
                    return SetCondition("The skies are partly cloudy", GetResourceId("nwi_cloudy_day"),
                            "#44a5ff");
                } else {
                    return SetCondition("Partially cloudy sky to be observed", GetResourceId("nwi_cloudy_night"),
                            "#44a5ff");
                }
            } else {
                return SetCondition("It is an overcast sky with a moody setting", GetResourceId("nwi_cloudy"),
                        "#44a5ff");
            }
        } else if (weatherDescription.contains("ice")) {
            // Descriptions such as "freezing rain" contain "rain" and are caught earlier, so this
            // branch only sees ice wording without rain, snow or the other earlier terms.
            if (IsDay(context)) {
                return SetCondition("Freezing rain and chilling weather to be experienced", GetResourceId("nwi_ice_day"),
                        "#44a5ff");
            } else {
                return SetCondition("Freezing rain and chilling weather to be experienced", GetResourceId("nwi_ice_night"),
                        "#44a5ff");
            }
        } else if (weatherDescription.contains("fair")) {
            // By day the temperature is ignored. At night it only switches between two messages,
            // and both use the same night drawable.
            if (IsDay(context)) {
                return SetCondition("Suitable weather for a outdoor activities", GetResourceId("nwi_fair_day"),
                        "#44a5ff");
            } else {
                if (IsAboveOptimalTemperature(temperature)) {
                    return SetCondition("Fair weather for a good night stroll", GetResourceId("nwi_fair_night"),
                            "#44a5ff");
                } else {
                    return SetCondition("A fair weather for a beautiful night!", GetResourceId("nwi_fair_night"),
                            "#44a5ff");
                }
            }
        } else if (weatherDescription.contains("haze") || weatherDescription.contains("mist")) {
            // Mist shares the haze message and drawable.
            return SetCondition("It is hazy outside with dry particulates in the atmosphere", GetResourceId("nwi_haze"),
                    "#44a5ff");
        } else if (weatherDescription.contains("smoke")) {
            return SetCondition("Warning! toxic air quality, wear a mask", GetResourceId("nwi_smoke_warning"),
                    "#44a5ff");
        } else if (weatherDescription.contains("wind")) {
            // Wind is checked before sand and dust, so "sand whirls in wind" gets the wind
            // message.
            return SetCondition("High speed wind gusts in your area", GetResourceId("nwi_wind"),
                    "#44a5ff");
        } else if (weatherDescription.contains("sand") || weatherDescription.contains("dust") ||
                weatherDescription.contains("ash")) {
            return SetCondition("Dust particles in the air, protect yourself from dust", GetResourceId("nwi_sand"),
                    "#44a5ff");
        } else {
            // Reached for any description that none of the earlier substrings match.
            return SetCondition("un-recognized weather", GetResourceId("nwi_unknown"),
                    "#44a5ff");
        }
    }

    /**
     * Reads the public static int field of the generated R.drawable class with the given name;
     * getInt(null) works because the field is static. If the name is absent or cannot be read, it
     * prints the stack trace and returns 1, and that 1 is passed on as the resource id.
     */
    private int GetResourceId(String name) {
        try {
            Field idField = R.drawable.class.getField(name);
            return idField.getInt(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Builds a new Condition for each call by assigning its fields directly, so callers never
     * share an instance.
     */
    private Condition SetCondition(String description, int resourceID, String colorCode) {
        Condition condition = new Condition();
        condition.description = description;
        condition.resourceId = resourceID;
        condition.colorCode = colorCode;

        return condition;
    }

    /**
     * Example: sunrise "06:12" and sunset "18:45" give hours 6 and 18, so hours 6 through 19 count
     * as day. When the values are missing, both default to "00:00", so only hours 0 and 1 count as
     * day.
     */
    private boolean IsDay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

        // replaceAll strips every whitespace character, including any inside the value, so " 6 :
        // 12" becomes "6:12".
        String sunset = preferences.getString(SUNSET_VAL, "00:00").replaceAll("\\s+", "");
        String sunrise = preferences.getString(SUNRISE_VAL, "00:00").replaceAll("\\s+", "");

        int sunsetHour = GetHourOfDay(sunset);
        int sunriseHour = GetHourOfDay(sunrise);

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // One hour past the sunset hour is still day, because the upper bound is sunsetHour + 1
        // inclusive.
        return ((currentHour >= sunriseHour && currentHour <= sunsetHour + 1));

    }

    /**
     * Parses only the part before the first colon, or the whole string if there is no colon.
     * Non-numeric text throws NumberFormatException.
     */
    private int GetHourOfDay(String time) {
        String[] sunsetArr = time.split(":");
        return Integer.parseInt(sunsetArr[0].trim());
    }

    private boolean IsAboveOptimalTemperature(int temperature) {
        // temperatures above 25 count as above optimal
        return temperature > 25;
    }
}
