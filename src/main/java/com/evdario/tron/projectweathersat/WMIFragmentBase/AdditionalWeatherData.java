/*
 * Shows the extra weather values last saved in the shared preferences file: pressure, humidity,
 * wind, visibility and UV. Each value falls back to a placeholder when nothing is stored. All
 * values are read once, when the view is created, so the screen does not change while it is open.
 * The close button pops the fragment off the back stack, and so does any pause.
 */
package com.evdario.tron.projectweathersat.WMIFragmentBase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdario.tron.projectweathersat.R;

public class AdditionalWeatherData extends Fragment {

    // ============================== Class Variables ============================== \\
    private final String PRESSURE_VAL = "P_VAL", HUMIDITY_VAL = "H_VAL", WINDSPEED_VAL = "WSPD_VAL", WINDDIR_VAL = "WDIR_VAL", VISIBILITY_VAL = "VIS_VAL", UV_INDEX_VAL = "UV_IND_VAL", UV_DESC_VAL = "UV_DESC_VAL", PREF_KEY = "WMI_PREFERENCES";
    private ImageView closeButton;
    private LinearLayout additionalWeatherDataLayout;
    private TextView pressureTextViewf, humidityTextViewf, windSpeedAndDirectionTextViewf, visibilityTextViewf, uvIndexTextViewf, uvDescTextViewf;
    /**
     * Opened in onCreateView; the file name matches the one LocationSelector writes to.
     */
    SharedPreferences preferences;

    // ============================== Fragment Events ============================== \\
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_weather_plus, container, false);

        additionalWeatherDataLayout = view.findViewById(R.id.additionalWeatherDataLayout);

        preferences = getContext().getSharedPreferences(PREF_KEY, Activity.MODE_PRIVATE);

        // Text view setup
        humidityTextViewf = view.findViewById(R.id.humidityTextViewf);
        windSpeedAndDirectionTextViewf = view.findViewById(R.id.windSpeedAndDirectionTextViewf);
        pressureTextViewf = view.findViewById(R.id.pressureTextViewf);
        visibilityTextViewf = view.findViewById(R.id.visibilityTextViewf);
        uvIndexTextViewf = view.findViewById(R.id.uvIndexTextViewf);
        uvDescTextViewf = view.findViewById(R.id.uvDescTextViewf);

        // Load the last fetched shared preferences data
        pressureTextViewf.setText(preferences.getString(PRESSURE_VAL, "0000"));
        // The stored humidity must be numeric text, or parseDouble throws and the view is not
        // built. The value is rounded to a whole number: "63.6" shows as 64, and the default "00"
        // shows as 0.
        double hum = Double.parseDouble(preferences.getString(HUMIDITY_VAL, "00"));
        long roundedHum = Math.round(hum);
        humidityTextViewf.setText(Long.valueOf(roundedHum).toString());
        visibilityTextViewf.setText(preferences.getString(VISIBILITY_VAL, "00"));
        uvIndexTextViewf.setText(preferences.getString(UV_INDEX_VAL, "00"));
        uvDescTextViewf.setText(preferences.getString(UV_DESC_VAL, "No Data"));

        // Wind data is setup with both speed and direction in a single space
        int windSpeedInt = Integer.parseInt(preferences.getString(WINDSPEED_VAL, "00"));
        String windDirStr = " (" + preferences.getString(WINDDIR_VAL, "--") + ")";
        String speedAndDirectionString = windSpeedInt + windDirStr;
        windSpeedAndDirectionTextViewf.setText(speedAndDirectionString);

        // Close button setup
        closeButton = view.findViewById(R.id.additionalWeatherDataCloseButton);
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Swaps the close icon on press and release. Returning false lets the click
                // listener still receive the tap.
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        closeButton.setImageResource(R.drawable.ic_close_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        closeButton.setImageResource(R.drawable.ic_close_released);
                        break;
                }
                return false;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the panel by popping the back stack; an empty stack is left alone.
                PopStack();
            }
        });

        return view;
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pausing also removes the panel, so it is not on the stack when the user returns.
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
}
