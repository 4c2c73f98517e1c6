/*
 * Drives MainActivity through its launcher entry with every AsyncTask held, so each assertion
 * before TestHost.runAsyncTasks sees the cached screen and each one after it sees the answered
 * one. Preferences written between launches decide which lookups the next start makes. The tests
 * cover the first city lookup, starts that reuse stored coordinates, a city picked in the settings
 * panel, lookups with no match, and home buttons tapped while offline.
 */
package com.evdario.tron.projectweathersat;

import static com.evdario.tron.projectweathersat.AppStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public final TestHost host = new TestHost(true);

    /**
     * The app reads and writes this same WMI_PREFERENCES store, so the tests can both inspect what
     * it saved and steer its next start.
     */
    private final SharedPreferences preferences = TestHost.preferences();

    @Test
    public void firstStartLooksUpTheCityAndShowsItsWeather_nextStartShowsTheCacheAndUsesStoredCoordinates() throws Exception {
        ActivityController<MainActivity> first = TestHost.launch();
        // The activity exists before any reply. Running the held tasks here lets the city lookup
        // answer first and then the weather request that uses its coordinates.
        TestHost.runAsyncTasks();
        MainActivity home = first.get();

        // The coordinates are stored as strings. IS_NEW_CITY_CHANGED turning false shows that the
        // looked-up city has been taken up.
        assertEquals("28.61", preferences.getString("LOCATION_LAT", null));
        assertEquals("77.21", preferences.getString("LOCATION_LON", null));
        assertFalse(preferences.getBoolean("IS_NEW_CITY_CHANGED", true));
        assertEquals("NEW DELHI", text(home, R.id.placeTextView));
        assertEquals("17°", text(home, R.id.temperatureTextView));
        assertEquals("Feels Like 17°", text(home, R.id.feelsLikeTextView));
        assertEquals("Haze", text(home, R.id.skyCoverTextView));
        assertEquals("24°", text(home, R.id.tempHighTextView));
        assertEquals("8°", text(home, R.id.tempLowTextView));
        assertEquals("7:06", text(home, R.id.sunriseTextView));
        assertEquals("17:29", text(home, R.id.sunsetTextView));
        assertEquals("1018.3 hPa", text(home, R.id.pressureTextView));
        assertEquals("62%", text(home, R.id.humidityTextView));
        assertEquals("7 KM/H (NW)", text(home, R.id.windSpeedAndDirectionTextView));
        // T_VAL keeps the raw reading 17.4, while the screen shows 17°.
        assertEquals("17.4", preferences.getString("T_VAL", null));
        // The first activity is torn down so that only the preferences carry over into the next
        // launch.
        first.pause().stop().destroy();

        // Pune's coordinates under the stored city's name: only a start that skips the lookup shows Pune's weather.
        preferences.edit().putString("LOCATION_LAT", "18.52").putString("LOCATION_LON", "73.86").apply();
        // Before any task runs, the screen shows the values the first start cached. The cached
        // wind text has no space ("7KM/H"), while a live reply gives "7 KM/H".
        home = TestHost.<MainActivity>launch().get();
        assertEquals("17°", text(home, R.id.temperatureTextView));
        assertEquals("7KM/H (NW)", text(home, R.id.windSpeedAndDirectionTextView));
        // Once the held requests answer, the weather is Pune's and LOCATION_LAT still reads 18.52,
        // so no city lookup replaced the written coordinates.
        TestHost.runAsyncTasks();
        assertEquals("Sunny", text(home, R.id.skyCoverTextView));
        assertEquals("26°", text(home, R.id.temperatureTextView));
        assertEquals("18.52", preferences.getString("LOCATION_LAT", null));

        // A place west of UTC: its sunrise and sunset carry a '-' offset.
        preferences.edit().putString("LOCATION_LAT", "40.78").putString("LOCATION_LON", "-73.97").apply();
        home = TestHost.<MainActivity>launch().get();
        TestHost.runAsyncTasks();
        // The sunrise and sunset times show the hour without a leading zero, as in 7:16.
        assertEquals("7:16", text(home, R.id.sunriseTextView));
        assertEquals("16:31", text(home, R.id.sunsetTextView));
    }

    @Test
    public void changingTheCityInSettingsShowsTheNewCityAndItsWeather() throws Exception {
        MainActivity home = TestHost.<MainActivity>launch().get();
        TestHost.runAsyncTasks();
        AutoCompleteTextView box = openSettings(home);
        // The settings panel shows the current city from the cache.
        assertEquals("Current Location - NEW DELHI", text(home, R.id.currentLocationTextView));

        // Typing "Pun" gives two suggestions, with Punalur second. Adding "e" narrows them to one,
        // Pune, because each key's lookup answers before the next key.
        type(box, "Pun");
        assertEquals(2, box.getAdapter().getCount());
        assertEquals("Punalur", box.getAdapter().getItem(1));
        type(box, "e");
        assertEquals(1, box.getAdapter().getCount());
        assertEquals("Pune", box.getAdapter().getItem(0));
        // Completing the only suggestion stores it as MANUALLY_ENTERED_LOCATION and sets
        // IS_NEW_CITY_CHANGED to true.
        box.setListSelection(0);
        box.performCompletion();

        assertEquals("Pune", preferences.getString("MANUALLY_ENTERED_LOCATION", null));
        assertTrue(preferences.getBoolean("IS_NEW_CITY_CHANGED", false));
        // Idling the main looper lets the removal of the panel fragment commit.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.settingsPopupPanel));
        // The lookup for Pune runs only now. It writes 18.52 and puts the name on screen in
        // capitals.
        TestHost.runAsyncTasks();
        assertEquals("PUNE", text(home, R.id.placeTextView));
        assertEquals("Sunny", text(home, R.id.skyCoverTextView));
        assertEquals("26°", text(home, R.id.temperatureTextView));
        assertEquals("18.52", preferences.getString("LOCATION_LAT", null));
    }

    @Test
    public void lookupsWithNoMatchChangeNothingShown() throws Exception {
        // A city name that the lookup finds no match for.
        preferences.edit().putString("MANUALLY_ENTERED_LOCATION", "Atlantis").apply();
        MainActivity home = TestHost.<MainActivity>launch().get();
        TestHost.runAsyncTasks();
        // The name still shows in capitals from the stored text, but the temperature stays at the
        // default 0°. LOCATION_LAT is never written, and IS_NEW_CITY_CHANGED stays true.
        assertEquals("ATLANTIS", text(home, R.id.placeTextView));
        assertEquals("0°", text(home, R.id.temperatureTextView));
        assertFalse(preferences.contains("LOCATION_LAT"));
        assertTrue(preferences.getBoolean("IS_NEW_CITY_CHANGED", true));

        AutoCompleteTextView box = openSettings(home);
        type(box, "Pux");
        ListAdapter suggestions = box.getAdapter();
        // After "Pux" matches nothing, one more unmatched key must leave the adapter as it was,
        // whatever it was (possibly none).
        type(box, "x");
        assertEquals(suggestions, box.getAdapter());
    }

    @Test
    public void offlineEveryHomeButtonOnlyShowsTheToast() throws Exception {
        MainActivity home = TestHost.<MainActivity>launch().get();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Each of the five buttons gets a fresh toast record, so each assertion sees that button's
        // own toast.
        for (int button : new int[] {R.id.isroButton, R.id.jmaButton, R.id.noaaButton, R.id.esaButton, R.id.settingsPopupButton}) {
            ShadowToast.reset();
            home.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("No Active Internet Found.", ShadowToast.getTextOfLatestToast());
        }
        // No screen was started and the settings panel stays hidden, so the toast was the only
        // effect.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.GONE, home.findViewById(R.id.settingsPopupPanel).getVisibility());
    }

    private static AutoCompleteTextView openSettings(MainActivity home) {
        home.findViewById(R.id.settingsPopupButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel must hold a settings fragment; its search box is returned.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.settingsPopupPanel) instanceof settings);
        return home.findViewById(R.id.autoCompleteOne);
    }

    /** Types key by key with a pause, as a person does, and lets each key's lookups answer. */
    static void type(AutoCompleteTextView box, String keys) throws InterruptedException {
        // Appending one character at a time fires the box's text change once per key. Running the
        // held tasks after each key lets that key's lookup answer before the next one.
        for (char key : keys.toCharArray()) {
            Thread.sleep(300);
            box.append(String.valueOf(key));
            TestHost.runAsyncTasks();
        }
    }
}
