/*
 * Shows a map tutorial panel with an OK button and a "don't show again" button. Both buttons pop
 * the fragment off the back stack, and so does any pause. The second button first saves a true
 * flag under M_T_S_VAL in the shared preferences file. Each button swaps its capsule background on
 * press and release, as visual feedback.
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

import com.evdario.tron.projectweathersat.R;

public class MapTutorial extends Fragment {

    // ============================== Class Variables ============================== \\
    private final String MAP_TUTORIAL_COMPLETE = "M_T_S_VAL", PREF_KEY = "WMI_PREFERENCES";
    public ImageView closeButton;
    public LinearLayout okButton, dontShowAgainButton;
    private LinearLayout mapTutorialLayout;
    public View view;
    /**
     * Opened in onCreateView before the listeners are attached, because the "don't show again"
     * click handler writes through it.
     */
    SharedPreferences preferences;

    // ============================== Fragment Events ============================== \\
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_map_tutorial, container, false);

        mapTutorialLayout = view.findViewById(R.id.mapTutorialLayout);
        dontShowAgainButton = view.findViewById(R.id.dontShowAgainButton);
        okButton = view.findViewById(R.id.okButton);

        preferences = getContext().getSharedPreferences(PREF_KEY, Activity.MODE_PRIVATE);

        // Must run after the buttons are looked up above, since it attaches listeners to those
        // fields.
        SetListenersAndEffects();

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
        // Pausing pops the panel, so it is not on the stack when the user comes back.
        PopStack();
    }

    // ============================== Helpers ============================== \\
    private void PopStack()
    {
        // Pops only the top entry, and only when the back stack has one.
        if(getFragmentManager().getBackStackEntryCount() > 0)
        {
            getFragmentManager().popBackStack();
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    private void SetListenersAndEffects(){

        // Set touch listeners for the buttons to align borders with user touch
        dontShowAgainButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        dontShowAgainButton.setBackgroundResource(R.drawable.capsule_shape_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        dontShowAgainButton.setBackgroundResource(R.drawable.capsule_shape_released);
                        break;
                }
                return false;
            }
        });

        okButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        okButton.setBackgroundResource(R.drawable.capsule_shape_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        okButton.setBackgroundResource(R.drawable.capsule_shape_released);
                        break;
                }
                return false;
            }
        });

        // OK only closes the panel and stores nothing, so whether it shows again depends on the
        // saved flag.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopStack();
            }
        });

        dontShowAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Update shared preferences and pop stack
                SharedPreferences.Editor edit = preferences.edit();
                // Stores true under the tutorial key; nothing in this fragment reads it. apply
                // writes in the background, so the pop below does not wait for it.
                edit.putBoolean(MAP_TUTORIAL_COMPLETE, true);
                edit.apply();

                PopStack();
            }
        });
    }
}
