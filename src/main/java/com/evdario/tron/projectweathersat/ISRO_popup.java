/*
 * Shows a popup of INSAT-based imagery options inside the activity's popup panel and keeps exactly
 * one option's checkbox icon marked. onStart finds each option row and checkbox icon through the
 * host activity, then marks the box for the mode the activity currently reports. A tap on an
 * unselected row asks the activity to switch to that mode, re-marks the boxes and pops the back
 * stack to close the popup. The close button and onPause pop the back stack the same way, and
 * onPause also hides the activity's panel. Every method here casts the host to ISROActivity, so
 * the fragment only works inside that activity.
 */
package com.evdario.tron.projectweathersat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ISRO_popup extends Fragment implements View.OnClickListener {


    /**
     * Clickable rows, one per imagery mode; onStart registers this fragment as the click listener
     * of each row, so onClick tells them apart by view id.
     */
    LinearLayout microphysics;
    LinearLayout insatAnimated;
    LinearLayout insatCloudMask;
    LinearLayout insatSmoke;
    LinearLayout insatAerosol;
    LinearLayout insatFire;
    LinearLayout insatFog;
    LinearLayout insatVisibleWind;
    LinearLayout insatCloudMotionWind;
    LinearLayout insatHighLevelWind;

    /**
     * Checkbox icons paired with the rows above; MarkCheckBox gives the checked drawable to just
     * one of them, and UncheckAllCheckBox gives the unchecked one to the rest.
     */
    ImageView microphysicsIV;
    ImageView insatAnimatedIV;
    ImageView insatCloudMaskIV;
    ImageView insatSmokeIV;
    ImageView insatAerosolIV;
    ImageView insatFireIV;
    ImageView insatFogIV;
    ImageView insatVisibleWindIV;
    ImageView insatCloudMotionWindIV;
    ImageView insatHighLevelWindIV;
    ImageView isroPopupCloseButton;

    /**
     * Copy of the activity's mode, refreshed at the start of every onClick rather than kept in
     * step between clicks.
     */
    private String viewMode;

    //FRAGMENT STARTS _________________________________________________________________________________________________________________
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_isro_popup, container, false);
    }

    //____________________________________________________________________________________________________________________________________
    //ON START METHOD _____________________________________________________________________________________________________________________
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onStart() {
        super.onStart();
        //SETTING ON CLICK LISTENERS TO ALL THE LINEAR LAYOUTS _______________________________________________________________________
        microphysics = getActivity().findViewById(R.id.Microphysics);
        // The lookups go through the activity, not the fragment's own view; by onStart the
        // inflated layout sits inside the activity's view tree, so these ids resolve there.
        microphysics.setOnClickListener(this);
        insatAnimated = getActivity().findViewById(R.id.InsatAnimated);
        insatAnimated.setOnClickListener(this);
        insatCloudMask = getActivity().findViewById(R.id.InsatCloudMask);
        insatCloudMask.setOnClickListener(this);
        insatSmoke = getActivity().findViewById(R.id.InsatSmoke);
        insatSmoke.setOnClickListener(this);
        insatAerosol = getActivity().findViewById(R.id.InsatAerosol);
        insatAerosol.setOnClickListener(this);
        insatFire = getActivity().findViewById(R.id.InsatFire);
        insatFire.setOnClickListener(this);
        insatFog = getActivity().findViewById(R.id.InsatFog);
        insatFog.setOnClickListener(this);
        insatVisibleWind = getActivity().findViewById(R.id.InsatVisibleWind);
        insatVisibleWind.setOnClickListener(this);
        insatCloudMotionWind = getActivity().findViewById(R.id.InsatCloudMotionWind);
        insatCloudMotionWind.setOnClickListener(this);
        insatHighLevelWind = getActivity().findViewById(R.id.InsatHighLevelWind);
        insatHighLevelWind.setOnClickListener(this);

        //________________________________________________________________________________________________________________________________
        // CHECKBOX IMAGE VIEWS INITIALIZATION _____________________________________________________________________________
        insatAnimatedIV = getActivity().findViewById(R.id.imageViewInsatAnimated);
        microphysicsIV = getActivity().findViewById(R.id.imageViewMicrophysics);
        insatCloudMaskIV = getActivity().findViewById(R.id.imageViewInsatCloudMask);
        insatSmokeIV = getActivity().findViewById(R.id.imageViewInsatSmoke);
        insatAerosolIV = getActivity().findViewById(R.id.imageViewInsatAerosol);
        insatFireIV = getActivity().findViewById(R.id.imageViewInsatFire);
        insatFogIV = getActivity().findViewById(R.id.imageViewInsatFog);
        insatVisibleWindIV = getActivity().findViewById(R.id.imageViewInsatVisibleWind);
        insatCloudMotionWindIV = getActivity().findViewById(R.id.imageViewInsatCloudMotionWind);
        insatHighLevelWindIV = getActivity().findViewById(R.id.imageViewInsatHighLevelWind);


        // Must run after the icon lookups above, because MarkCheckBox and UncheckAllCheckBox write
        // to all ten icon fields.
        MarkCheckBox();

        // ___________________________________________________________________________________________________________________ //
        // UI RELATED EVENTS __________________________________________________________________________________________________ //

        isroPopupCloseButton = getActivity().findViewById(R.id.isroPopupCloseButton);
        // Swaps the close icon between its pressed and released drawables as the finger goes down
        // and up.
        isroPopupCloseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isroPopupCloseButton.setImageResource(R.drawable.ic_close_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        isroPopupCloseButton.setImageResource(R.drawable.ic_close_released);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the click listener below still
                // receives the tap.
                return false;
            }
        });

        isroPopupCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the popup by popping the entry the activity added when it opened it; with
                // an empty back stack nothing happens.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    //____________________________________________________________________________________________________________________________________
    //ON CLICK METHOD ______________________________________________________________________________________________________________________
    @Override
    public void onClick(View view) {

        // Reads the activity's current mode so a tap on the option already shown can be ignored.
        viewMode = ((ISROActivity) getActivity()).GetViewMode();

        switch (view.getId()) {

            case R.id.InsatAnimated:
                // Same pattern in every case: the active option is a no-op that leaves the popup
                // open; any other option switches the activity, refreshes the checkmarks, then
                // closes the popup.
                if (viewMode != "InsatAnimated") {
                    ((ISROActivity) getActivity()).StaticImageView("InsatAnimated");
                    // MarkCheckBox asks the activity for its mode again, so the checkmark shows
                    // whatever mode the activity reports after StaticImageView returns.
                    MarkCheckBox();
                    // Popping the back stack last removes this fragment, which triggers onPause
                    // and hides the panel.
                    PopStack();
                }
                break;

            case R.id.Microphysics:
                if (viewMode != "Microphysics") {
                    ((ISROActivity) getActivity()).StaticImageView("Microphysics");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.InsatCloudMask:
                if (viewMode != "InsatCloudMask") {
                    ((ISROActivity) getActivity()).StaticImageView("InsatCloudMask");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.InsatSmoke:
                if (viewMode != "InsatSmoke") {
                    ((ISROActivity) getActivity()).StaticImageView("InsatSmoke");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.InsatAerosol:
                if (viewMode != "InsatAerosol") {
                    ((ISROActivity) getActivity()).StaticImageView("InsatAerosol");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.InsatFire:
                if (viewMode != "InsatFire") {
                    ((ISROActivity) getActivity()).StaticImageView("InsatFire");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.InsatFog:
                if (viewMode != "InsatFog") {
                    ((ISROActivity) getActivity()).StaticImageView("InsatFog");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.InsatVisibleWind:
                if (viewMode != "InsatVisibleWind") {
                    ((ISROActivity) getActivity()).StaticImageView("InsatVisibleWind");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.InsatCloudMotionWind:
                if (viewMode != "InsatCloudMotionWind") {
                    ((ISROActivity) getActivity()).StaticImageView("InsatCloudMotionWind");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.InsatHighLevelWind:
                // Last case, so no break is needed.
                if (viewMode != "InsatHighLevelWind") {
                    ((ISROActivity) getActivity()).StaticImageView("InsatHighLevelWind");
                    MarkCheckBox();
                    PopStack();
                }
        }
    }
    //_______________________________________________________________________________________________________________________________
    //ON PAUSE METHOD ___________________________________________________________________________________________________________________
    @Override
    public void onPause() {
        // Hides the activity's panel container so no empty panel stays on screen once the fragment
        // leaves.
        super.onPause();
        ((ISROActivity) getActivity()).isroPopupPanel.setVisibility(View.GONE);
        // Also pops the back stack, so pausing, for example by leaving the app, closes the popup
        // rather than showing it again on return.
        PopStack();
    }

    //___________________________________________________________________________________________________________________________
    //METHOD TO SET CHECK MARK OF CHECKBOX _____________________________________________________________________________________
    public void MarkCheckBox() {
        // Clears every box first, so only the mode matched below ends up checked.
        UncheckAllCheckBox();
        String mode = ((ISROActivity) getActivity()).GetViewMode();

        if (mode == "Microphysics") {
            microphysicsIV.setImageResource(R.drawable.ic_checkbox_checked);
        } else if (mode == "InsatAnimated") {
            insatAnimatedIV.setImageResource(R.drawable.ic_checkbox_checked);
        } else if (mode == "InsatCloudMask") {
            insatCloudMaskIV.setImageResource(R.drawable.ic_checkbox_checked);
        } else if (mode == "InsatSmoke") {
            insatSmokeIV.setImageResource(R.drawable.ic_checkbox_checked);
        } else if (mode == "InsatAerosol") {
            insatAerosolIV.setImageResource(R.drawable.ic_checkbox_checked);
        } else if (mode == "InsatFire") {
            insatFireIV.setImageResource(R.drawable.ic_checkbox_checked);
        } else if (mode == "InsatFog") {
            insatFogIV.setImageResource(R.drawable.ic_checkbox_checked);
        } else if (mode == "InsatVisibleWind") {
            insatVisibleWindIV.setImageResource(R.drawable.ic_checkbox_checked);
        } else if (mode == "InsatCloudMotionWind") {
            insatCloudMotionWindIV.setImageResource(R.drawable.ic_checkbox_checked);
        } else if (mode == "InsatHighLevelWind") {
            insatHighLevelWindIV.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            // Any mode not matched above, including null, marks the InsatAnimated box as the
            // default.
            insatAnimatedIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
    }

    //___________________________________________________________________________________________________________________________
    //METHOD FOR UNCHECKING ALL CHECKBOX _______________________________________________________________________________________
    public void UncheckAllCheckBox() {
        // Covers all ten option icons; a new option added to the layout needs a line here and a
        // branch in MarkCheckBox.
        insatAnimatedIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        microphysicsIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        insatCloudMaskIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        insatSmokeIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        insatAerosolIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        insatFireIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        insatFogIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        insatVisibleWindIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        insatCloudMotionWindIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        insatHighLevelWindIV.setImageResource(R.drawable.ic_checkbox_unchecked);
    }

    //____________________________________________________________________________________________________________________________
    //METHOD FOR BACKSTACK MANIPULATION ___________________________________________________________________________________________
    private void PopStack() {
        // Guarded so that calling it when nothing is on the back stack does nothing.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }
}
