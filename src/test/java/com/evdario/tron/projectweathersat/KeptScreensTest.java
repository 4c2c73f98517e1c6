/*
 * Hosts classes that MainActivity's own flow does not reach. The forecast strip adapter runs on a
 * bare activity. LocationSelector, AdditionalWeatherData and MapTutorial are swapped into the home
 * screen's settings panel through host, which idles the looper so their views exist before they
 * are read. ForecastConditionsProvider's mapping from condition text to icon is checked on its
 * own.
 */
package com.evdario.tron.projectweathersat;

import static com.evdario.tron.projectweathersat.AppStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdario.tron.projectweathersat.WMIFragmentBase.AdditionalWeatherData;
import com.evdario.tron.projectweathersat.WMIFragmentBase.MapTutorial;
import com.evdario.tron.projectweathersat.WMIUtilities.ForecastConditionsProvider;
import com.evdario.tron.projectweathersat.WMIUtilities.Models.FiveDayForecast;
import com.evdario.tron.projectweathersat.WMIUtilities.MultiDayForecastAdapter;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Classes from other versions of the app, hosted as a caller would host them. */
@RunWith(RobolectricTestRunner.class)
public class KeptScreensTest {

    @Rule
    public final TestHost host = new TestHost(true);

    private final SharedPreferences preferences = TestHost.preferences();

    @Test
    public void forecastStripShowsTheComingDayParts() {
        // Three day parts: today and tonight, then Thursday as a day part with temp "07".
        String json = "{\"metadata\":{\"language\":\"en-US\"},\"forecasts\":["
                + "{\"day_ind\":\"D\",\"daypart_name\":\"Today\",\"long_daypart_name\":\"Wednesday\",\"phrase_32char\":\"Sunny\",\"temp\":\"31\"},"
                + "{\"day_ind\":\"N\",\"daypart_name\":\"Tonight\",\"long_daypart_name\":\"Wednesday night\",\"phrase_32char\":\"Clear\",\"temp\":\"14\"},"
                + "{\"day_ind\":\"D\",\"daypart_name\":\"Tomorrow\",\"long_daypart_name\":\"Thursday\",\"phrase_32char\":\"Light Rain\",\"temp\":\"07\"}]}";
        // Gson fills FiveDayForecast, and getSingleDayDataArray gives the day parts in JSON order.
        FiveDayForecast forecast = new Gson().fromJson(json, FiveDayForecast.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView strip = new RecyclerView(host);
        // The strip is laid out horizontally at a fixed 1080 by 400, so all three items are
        // created and bound.
        strip.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(new MultiDayForecastAdapter(host, R.layout.forecast_list_item, forecast.getSingleDayDataArray()));
        host.setContentView(strip);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 400);

        assertEquals(3, strip.getChildCount());
        for (int skipped = 0; skipped < 2; skipped++) {
            // The adapter leaves item_one empty for the first two parts.
            assertEquals("", ((TextView) strip.getChildAt(skipped).findViewById(R.id.item_one)).getText().toString());
        }
        View thursday = strip.getChildAt(2);
        // Temperature "07" shows as 7°, Thursday shortens to Thu, and "Light Rain" maps to the
        // drizzle icon.
        assertEquals("7°", ((TextView) thursday.findViewById(R.id.item_one)).getText().toString());
        assertEquals("Thu", ((TextView) thursday.findViewById(R.id.item_two)).getText().toString());
        ImageView icon = thursday.findViewById(R.id.item_three);
        assertEquals(R.drawable.ic_grey_drizzle, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Thursday's holder, recycled for the night part, shows it blank.
        strip.getAdapter().bindViewHolder(strip.getChildViewHolder(thursday), 1);
        // A holder that showed Thursday, once rebound to the night part, must clear its texts and
        // icon rather than keep the old ones.
        assertEquals("", ((TextView) thursday.findViewById(R.id.item_one)).getText().toString());
        assertEquals("", ((TextView) thursday.findViewById(R.id.item_two)).getText().toString());
        assertNull(icon.getDrawable());
    }

    @Test
    public void locationSelectorSuggestsCitiesForTheWholeTypedText() throws Exception {
        MainActivity home = TestHost.<MainActivity>launch().get();
        TestHost.runAsyncTasks();
        // Putting LocationSelector into the settings panel provides the autoCompleteOne box.
        host(home, new LocationSelector());
        AutoCompleteTextView box = home.findViewById(R.id.autoCompleteOne);
        // New Town also starts with "New": only a lookup of the whole text, encoded, leaves New Delhi alone.
        HomeScreenTest.type(box, "New D");
        // A single match for "New D" shows that the whole text, space included, was sent.
        assertEquals(1, box.getAdapter().getCount());
        assertEquals("New Delhi", box.getAdapter().getItem(0));
    }

    @Test
    public void additionalWeatherDataShowsTheCacheAndCloses() throws Exception {
        // Every cached value is stored as a string.
        preferences.edit().putString("P_VAL", "1013.2").putString("H_VAL", "67.6").putString("WSPD_VAL", "11")
                .putString("WDIR_VAL", "NNW").putString("VIS_VAL", "8.0").putString("UV_IND_VAL", "3")
                .putString("UV_DESC_VAL", "Moderate").apply();
        MainActivity home = TestHost.<MainActivity>launch().get();
        host(home, new AdditionalWeatherData());

        assertEquals("1013.2", text(home, R.id.pressureTextViewf));
        // Humidity 67.6 shows as 68, and wind speed and direction are joined as "11 (NNW)".
        assertEquals("68", text(home, R.id.humidityTextViewf));
        assertEquals("11 (NNW)", text(home, R.id.windSpeedAndDirectionTextViewf));
        assertEquals("8.0", text(home, R.id.visibilityTextViewf));
        assertEquals("3", text(home, R.id.uvIndexTextViewf));
        assertEquals("Moderate", text(home, R.id.uvDescTextViewf));

        home.findViewById(R.id.additionalWeatherDataCloseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The close button removes the fragment, leaving the panel empty.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.settingsPopupPanel));
    }

    @Test
    public void mapTutorialOkClosesAndDontShowAgainStoresTheFlag() throws Exception {
        MainActivity home = TestHost.<MainActivity>launch().get();
        host(home, new MapTutorial());
        // OK closes the tutorial without writing M_T_S_VAL.
        home.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.settingsPopupPanel));
        assertFalse(preferences.contains("M_T_S_VAL"));

        host(home, new MapTutorial());
        // Don't show again closes it and stores M_T_S_VAL as true.
        home.findViewById(R.id.dontShowAgainButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.settingsPopupPanel));
        assertTrue(preferences.getBoolean("M_T_S_VAL", false));
    }

    @Test
    public void forecastIconsTakeTheFirstMatchingBranch() {
        ForecastConditionsProvider provider = new ForecastConditionsProvider(RuntimeEnvironment.getApplication());
        // Order matters because the first matching branch wins. "thunderstorm with heavy rain"
        // gives thunder rather than rain, "rain and snow" gives rain rather than snow, and "mostly
        // sunny and cloudy" gives sun.
        assertEquals(R.drawable.ic_grey_thunder, provider.ProvideCondition("thunderstorm with heavy rain"));
        assertEquals(R.drawable.ic_grey_drizzle, provider.ProvideCondition("heavy rain and drizzle"));
        assertEquals(R.drawable.ic_grey_drizzle, provider.ProvideCondition("light rain"));
        assertEquals(R.drawable.ic_grey_rain, provider.ProvideCondition("rain and snow"));
        assertEquals(R.drawable.ic_grey_snow, provider.ProvideCondition("snow shower"));
        assertEquals(R.drawable.ic_grey_snow_light, provider.ProvideCondition("light snow"));
        assertEquals(R.drawable.ic_grey_foggy, provider.ProvideCondition("ice fog"));
        assertEquals(R.drawable.ic_grey_sun, provider.ProvideCondition("mostly sunny and cloudy"));
        assertEquals(R.drawable.ic_grey_cloudy_partly, provider.ProvideCondition("partly cloudy"));
        assertEquals(R.drawable.ic_grey_cloudy, provider.ProvideCondition("overcast"));
        assertEquals(R.drawable.ic_grey_haze, provider.ProvideCondition("smoke"));
        assertEquals(R.drawable.ic_grey_wind, provider.ProvideCondition("blowing dust and wind"));
        assertEquals(R.drawable.ic_grey_shower, provider.ProvideCondition("showers"));
        // Text that matches no branch, here the empty string, gets the sun icon.
        assertEquals(R.drawable.ic_grey_sun, provider.ProvideCondition(""));
    }

    private static void host(MainActivity home, Fragment fragment) {
        // The fragment replaces whatever the settings panel holds and goes on the back stack. The
        // commit only takes effect once the looper is idled.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.settingsPopupPanel, fragment).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
