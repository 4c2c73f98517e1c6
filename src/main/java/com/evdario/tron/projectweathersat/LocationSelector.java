/*
 * Lets the user pick a city for the weather screen. The current city label is read from shared
 * preferences, and each text edit starts background HTTP lookups to an autocomplete service. Each
 * JSON reply is parsed with Gson, and the names fill the dropdown. Choosing a name saves it with a
 * changed-city flag and pops this fragment off the back stack. limitCounter is shared by the
 * watcher and every GetLocationAsync: it counts pending lookups, blocks new ones at 5 and shows
 * the slow-network warning. When the fragment is destroyed, MainActivity is asked to reload
 * weather data.
 */
package com.evdario.tron.projectweathersat;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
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

public class LocationSelector extends Fragment {

    // ============================== Class Variables ============================== \\
    private final String LOCATION_KEY = "MANUALLY_ENTERED_LOCATION", PREF_KEY = "WMI_PREFERENCES", NEW_CITY_KEY = "IS_NEW_CITY_CHANGED";
    private LinearLayout settingsLayout;
    private AutoCompleteTextView autoTextView;
    /**
     * Raw text of the latest reply. onPostExecute sets it just before SetJsonText reads it, and it
     * is null when that request failed.
     */
    private String jsonString;
    /**
     * The latest reply parsed by SetJsonText. It is replaced on every reply, including with null.
     */
    private CityData cityDataMaster;
    private TextView currentLocationTextView, slowNetworkWarningTextView;
    private ImageView changeCityPopupButton;
    /**
     * Number of GetLocationAsync tasks started but not yet finished. It is changed only in
     * onPreExecute and onPostExecute, which both run on the main thread.
     */
    private int limitCounter;


    // ============================== Fragment Events ============================== \\
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        settingsLayout = view.findViewById(R.id.settingsLinearLayout);

        currentLocationTextView = view.findViewById(R.id.currentLocationTextView);

        SharedPreferences prefs = getContext().getSharedPreferences(PREF_KEY, Activity.MODE_PRIVATE);
        // Falls back to "New Delhi" until a city has been chosen once.
        String defaultText = prefs.getString(LOCATION_KEY, "New Delhi");
        SetDefaultLocation(defaultText);

        autoTextView = view.findViewById(R.id.autoCompleteOne);
        slowNetworkWarningTextView = view.findViewById(R.id.slowNetworkWarningTextView);

        // With a threshold of 1, the dropdown may open after a single typed character.
        autoTextView.setThreshold(1);

        autoTextView.addTextChangedListener(new TextWatcher()
        {
            // Time the last lookup of the edited text started. onTextChanged and afterTextChanged
            // share it, so one edit, which fires both, usually starts one such lookup.
            long lastPress = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.w("OLE", s.toString());
                if (System.currentTimeMillis() - lastPress > 50)
                {
                    lastPress = System.currentTimeMillis();
                    // While five lookups are still pending, further edits start none, until
                    // replies bring the count back down.
                    if(limitCounter < 5)
                    {
                        new GetLocationAsync().execute("http://autocomplete.wunderground.com/aq?query=" + Uri.encode(s.toString()) + "&c=IN");
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // This callback sees the text before the edit, so a lookup from here queries the
                // previous contents. It leaves lastPress alone, so onTextChanged still looks up the
                // edited text, and that reply, coming last, fills the dropdown.
                if (System.currentTimeMillis() - lastPress > 250)
                {
                    if(limitCounter < 5)
                    {
                        new GetLocationAsync().execute("http://autocomplete.wunderground.com/aq?query=" + Uri.encode(s.toString()) + "&c=IN");
                    }
                }
            }
            public void afterTextChanged(Editable s)
            {
                // Uses the same lastPress with a wider 100 ms gap. Right after onTextChanged has
                // set it, the gap is near zero and this lookup is skipped.
                if (System.currentTimeMillis() - lastPress > 100)
                {
                    lastPress = System.currentTimeMillis();
                    if(limitCounter < 5)
                    {
                        new GetLocationAsync().execute("http://autocomplete.wunderground.com/aq?query=" + Uri.encode(s.toString()) + "&c=IN");
                    }
                }
            }
        });

        autoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The items are the short names built in SetJsonText, so only the part before the
                // first comma is saved.
                String selection = (String)parent.getItemAtPosition(position);

                // Close keyboard after item select
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's shown state; it is open while the user
                // types, so this closes it.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                // Update shared preferences and pop stack
                SharedPreferences prefs = getContext().getSharedPreferences(PREF_KEY, Activity.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(LOCATION_KEY, selection);
                // Flags the change in the same preferences file. This fragment never reads the
                // flag back.
                edit.putBoolean(NEW_CITY_KEY, true);
                SetDefaultLocation(selection);
                // apply writes in the background. The label was already updated from the
                // selection, so it does not wait for the write.
                edit.apply();

                //Remove Focus
                autoTextView.dismissDropDown();
                autoTextView.clearFocus();
                // Gives focus to the layout so the text box loses it and its dropdown does not
                // reopen.
                settingsLayout.requestFocus();

                PopStack();
            }
        });

        changeCityPopupButton = view.findViewById(R.id.changeCityPopupButton);
        changeCityPopupButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Only swaps the icon on press and release. Returning false leaves the event
                // unconsumed, so the click listener below still fires.
                switch (motionEvent.getAction()){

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

        changeCityPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The count check keeps popBackStack from being called on an empty stack.
                if(getFragmentManager().getBackStackEntryCount() > 0){
                    getFragmentManager().popBackStack();
                }
            }
        });

        return view;
    }
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            // If the host activity is not a MainActivity, the cast throws; the catch below logs
            // that, and the reload is skipped.
            MainActivity activityMain = (MainActivity) getActivity();
            if(activityMain != null)
            {
                activityMain.LoadWeatherData();
            }
        }
        catch(Exception ex)
        {
            Log.d("MAIN_ACTIVITY_NOT_FOUND","Activity is null or not found : " + ex.getMessage());
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();

        // Any pause, such as leaving the app, also pops the fragment, so it does not stay on the
        // stack in the background.
        PopStack();
    }


    // ============================== Helpers ============================== \\
    private void PopStack()
    {
        if(getFragmentManager().getBackStackEntryCount() > 0)
        {
            getFragmentManager().popBackStack();
        }
    }

    private void SetDefaultLocation(String defaultText)
    {
        currentLocationTextView.setText("Current Location - " + defaultText.toUpperCase());
    }


    private void SetJsonText()
    {
        // Runs before onPostExecute decrements the counter, so the count still includes the
        // finishing task. For example, with 5 pending, the warning shows and the count then drops
        // to 4.
        if(limitCounter >= 5){
            slowNetworkWarningTextView.setVisibility(View.VISIBLE);
        }
        else{
            slowNetworkWarningTextView.setVisibility(View.INVISIBLE);
        }

        // Gson returns null for a null string, so a failed request gives a null cityDataMaster,
        // and the dropdown keeps its old contents.
        cityDataMaster = new Gson().fromJson(jsonString, CityData.class);

        ArrayList<String> cityNamesList = new ArrayList<String>();

        if(cityDataMaster != null && !cityDataMaster.getRESULTS().isEmpty()){
            for(LocationDetails details : cityDataMaster.getRESULTS())
            {
                String cityName = details.getName();
                // Keeps the text before the first comma, so "Pune, India" becomes "Pune". A name
                // with no comma is kept whole.
                cityName = cityName.split(",")[0];
                cityNamesList.add(cityName);
            }

            // Once the fragment is detached, getActivity is null and there is no context for the
            // adapter, so the reply is dropped.
            if(getActivity() != null)
            {
                // Every reply builds a new adapter, so the last reply to arrive decides the list,
                // whatever order the requests were sent in.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_item, cityNamesList);
                autoTextView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                autoTextView.setAdapter(adapter);
                autoTextView.showDropDown();
            }
        }
    }


    // ============================== AsyncTask ============================== \\
    private class GetLocationAsync extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // onPreExecute runs on the main thread before the background work, so the count rises
            // as soon as execute is called.
            limitCounter++;
        }

        @Override
        protected String doInBackground(String... params)
        {
            String returnVal = null;
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try
            {
                URL url = new URL(params[0]);

                // Create the request to wunderground, and open the connection
                urlConnection = (HttpURLConnection) url.openConnection();

                // Connecting gives up after 1.5 s and a stalled reply after 10 s. The IOException
                // path then returns null.
                urlConnection.setConnectTimeout(1500);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();

                // Read the input stream into a String
                InputStream inputStream = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                StringBuffer buffer = new StringBuffer();
                // Rebuilds the body line by line, ending each line with "\n".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }

                returnVal = buffer.toString();
            }
            catch (MalformedURLException m)
            {
                m.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Frees the connection and the reader whether the read succeeded or failed; a
                // failing close is only logged.
                if(urlConnection != null)
                {
                    urlConnection.disconnect();
                }
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Null when the URL was malformed or any I/O step failed; onPostExecute passes that on
            // to SetJsonText.
            return returnVal;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            jsonString = result;
            SetJsonText();

            // Each task decrements exactly once, after its reply is shown, which matches the
            // increment in onPreExecute.
            limitCounter--;

        }
    }

}
