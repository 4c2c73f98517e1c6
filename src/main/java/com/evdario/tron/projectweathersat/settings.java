/*
 * Fragment that shows the saved location and lets the user pick a new city from an autocomplete
 * list filled by HTTP lookups. Each text change may start a GetLocationAsync task. limitCounter
 * counts tasks still in flight, and no new task starts while five are running. Every finished task
 * overwrites jsonString and rebuilds the dropdown through SetJsonText, so the last reply to arrive
 * decides the list. Picking an entry saves it under the location key with a changed-city flag and
 * pops the fragment off the back stack; onDestroy then asks MainActivity to reload weather data.
 */
package com.evdario.tron.projectweathersat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class settings extends Fragment
{
    private LinearLayout settingsLayout;

    private AutoCompleteTextView autoTextView;
    private TextView currentLocationTextView, slowNetworkWarningTextView;

    private ImageView changeCityPopupButton;

    /**
     * Body of the most recent reply, or null when that lookup failed; each finished task
     * overwrites it.
     */
    private String jsonString;
    private CityData cityDataMaster;
    /**
     * Lookups started but not yet finished. It changes only in onPreExecute and onPostExecute,
     * which both run on the main thread, so the updates do not race.
     */
    private int limitCounter;

    /**
     * Same preference file and location key as the notification code, which shows this city name.
     */
    private final String LOCATION_KEY = "MANUALLY_ENTERED_LOCATION";
    private final String PREF_KEY = "WMI_PREFERENCES";
    private final String NEW_CITY_KEY = "IS_NEW_CITY_CHANGED";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        settingsLayout = view.findViewById(R.id.settingsLinearLayout);

        currentLocationTextView = view.findViewById(R.id.currentLocationTextView);
        // The saved city is shown at once, with "New Delhi" when none is stored.
        SharedPreferences sharedPref = getContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        String currentLocationVal = sharedPref.getString(LOCATION_KEY,"New Delhi");
        SetDefaultLocation(currentLocationVal);

        autoTextView = view.findViewById(R.id.autoCompleteOne);
        slowNetworkWarningTextView = view.findViewById(R.id.slowNetworkWarningTextView);

        // A threshold of 1 lets the dropdown appear after a single typed character.
        autoTextView.setThreshold(1);

        // Fire autocomplete lookups, throttled by time and by the number of requests in flight
        autoTextView.addTextChangedListener(new TextWatcher()
        {
            // onTextChanged and afterTextChanged share this, so whichever fires first on a keystroke
            // blocks the other. At most one request for the edited text goes out per edit.
            long lastPress = 0L;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.w("OLE",s.toString());

                // Worked example with keys 200 ms apart: beforeTextChanged skips, as 200 is under
                // 250. This callback sends, as 200 exceeds 50, and resets lastPress.
                // afterTextChanged then skips, as almost no time has passed.
                if ((System.currentTimeMillis()-lastPress) > 50)
                {
                    // Reset even when the cap below blocks sending, so a keystroke made while five
                    // lookups run sends nothing yet still restarts the gap.
                    lastPress = System.currentTimeMillis();

                    if (limitCounter < 5)
                    { new GetLocationAsync().execute("http://autocomplete.wunderground.com/aq?query="+Uri.encode(s.toString())+"&c=IN"); }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // This has the longest gap of the three. After a pause of more than 250 ms this
                // callback sends first, with the text as it was before the edit. It leaves lastPress
                // alone, so onTextChanged then sends the edited text, whose reply comes last.
                if ((System.currentTimeMillis()-lastPress) > 250)
                {
                    if (limitCounter < 5)
                    { new GetLocationAsync().execute("http://autocomplete.wunderground.com/aq?query="+Uri.encode(s.toString())+"&c=IN"); }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if ((System.currentTimeMillis()-lastPress) > 100)
                {
                    lastPress = System.currentTimeMillis();

                    if (limitCounter < 5)
                    { new GetLocationAsync().execute("http://autocomplete.wunderground.com/aq?query="+Uri.encode(s.toString())+"&c=IN"); }
                }
            }
        });

        // Each entry is the name before its first comma, as built in SetJsonText.
        autoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String locationVal = (String)parent.getItemAtPosition(position);

                SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(LOCATION_KEY,locationVal);
                // The changed-city flag is written together with the name in the same apply.
                editor.putBoolean(NEW_CITY_KEY,true);
                SetDefaultLocation(locationVal);

                editor.apply();

                autoTextView.dismissDropDown();
                autoTextView.clearFocus();

                // PopStack closes this fragment right after the choice is saved.
                settingsLayout.requestFocus();
                PopStack();
            }
        });

        changeCityPopupButton = view.findViewById(R.id.changeCityPopupButton);

        // Swaps the pressed and released images; returning false leaves the event unconsumed, so
        // the click listener below still fires.
        changeCityPopupButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        changeCityPopupButton.setImageResource(R.drawable.ic_close_pressed);
                        break;

                    case MotionEvent.ACTION_UP:
                        changeCityPopupButton.setImageResource(R.drawable.ic_close_released);
                        break;
                }
                return false;
            }
        });

        changeCityPopupButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pops only when there is an entry, so a tap with an empty back stack does
                // nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                { getFragmentManager().popBackStack(); }
            }
        });

        return view;
    }

    /**
     * Fetches one autocomplete reply off the main thread; onPreExecute and onPostExecute bracket
     * the work so limitCounter stays accurate.
     */
    private class GetLocationAsync extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Counted before the background work starts, so the cap check on the next keystroke
            // already includes this task.
            limitCounter++;
        }

        @Override
        protected String doInBackground(String... params)
        {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try
            {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();

                // A stalled reply gives up after 10 s, so it holds the lookups queued behind it no longer.
                connection.setConnectTimeout(1500);
                connection.setReadTimeout(10000);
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

                // The finally block still runs after this return.
                return buffer.toString();

            }
            catch (MalformedURLException e)
            { e.printStackTrace(); }

            catch (IOException e)
            { e.printStackTrace(); }

            finally
            {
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

            // Reached only after an exception; onPostExecute then gets null.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // Replies are applied in the order they finish, not the order they were sent.
            jsonString = result;

            SetJsonText();

            // Decremented after SetJsonText, so its check still counts this task: with five in
            // flight, the first reply still shows the warning, then the count drops to 4.
            limitCounter--;
        }
    }

    /**
     * Shows the slow-network warning while the counter is at the cap, then rebuilds the dropdown
     * from jsonString.
     */
    private void SetJsonText()
    {
        if (limitCounter >= 5)
        { slowNetworkWarningTextView.setVisibility(View.VISIBLE); }

        else
        { slowNetworkWarningTextView.setVisibility(View.INVISIBLE); }

        Gson gson = new Gson();
        // A null or empty body parses to null; that and an empty result list both leave the
        // current dropdown as it was.
        cityDataMaster = gson.fromJson(jsonString, CityData.class);

        ArrayList<String> cityNamesList = new ArrayList<>();

        if (cityDataMaster != null && !cityDataMaster.getRESULTS().isEmpty())
        {
            for (LocationDetails details : cityDataMaster.getRESULTS())
            {
                // Keeps the text before the first comma, so "Mumbai, India" becomes "Mumbai"; a
                // name without a comma is kept whole.
                cityNamesList.add(details.getName().split(",")[0]);
            }

            // getActivity is null once the fragment is detached, so a reply arriving after the
            // user left builds no adapter.
            if(getActivity() != null )
            {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item, cityNamesList);

                autoTextView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                autoTextView.setAdapter(adapter);
                autoTextView.showDropDown();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Reloads weather data when the fragment is destroyed, so a newly picked city takes
        // effect; the cast requires the host activity to be MainActivity.
        MainActivity activity = (MainActivity)getActivity();
        activity.LoadWeatherData();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Leaving the screen, for example by sending the app to the background, pops this
        // fragment, so settings do not stay open.
        PopStack();
    }

    private void PopStack()
    {
        if (getFragmentManager().getBackStackEntryCount() > 0)
        { getFragmentManager().popBackStack(); }
    }

    /**
     * Shows the name in capitals, for example "pune" becomes "Current Location - PUNE".
     */
    private void SetDefaultLocation(String value)
    { currentLocationTextView.setText("Current Location - "+value.toUpperCase()); }
}
