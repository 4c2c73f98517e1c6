/*
 * Shows a selectable list of thirteen image modes for the hosting ESAActivity, with a checkbox
 * icon on each row and a close button. onStart looks up every row and icon in the activity's view
 * tree, registers this fragment as the click handler for the rows, then checks the row that
 * matches the activity's current mode. Tapping a row whose mode differs from the activity's
 * current one asks the activity to switch through StaticImageView, refreshes the checkmarks and
 * pops the back stack to dismiss the popup. Pausing hides the activity's popup panel and also pops
 * the back stack.
 */
package com.evdario.tron.projectweathersat;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ESA_popup extends Fragment implements View.OnClickListener {

    /**
     * Clickable rows, one per mode; each row's id has the same name as the mode string sent to the
     * activity, for example R.id.ESAFog for "ESAFog".
     */
    LinearLayout esaIRLow,esaIRHigh,esaVisible,esaNaturalColor,esaAMV,esaMPE,esaAirmass,esaAsh,esaConvection,esaDust,esaFog,esaSnow,esaFire;
    /**
     * Checkbox icons, each paired with the row of the same name without the IV suffix; they switch
     * between ic_checkbox_checked and ic_checkbox_unchecked.
     */
    ImageView esaIRLowIV,esaIRHighIV,esaVisibleIV,esaNaturalColorIV,esaAMVIV,esaMPEIV,esaAirmassIV,esaAshIV,esaConvectionIV,esaDustIV,esaFogIV,esaSnowIV,esaFireIV;
    ImageView esaPopupCloseButton;
    /**
     * Holds the activity's mode as read at the start of each onClick, for comparison against the
     * tapped row's mode.
     */
    private String viewMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.fragment_esa_popup, container, false);
    }


    /**
     * Wires the views on every start rather than in onCreateView. The lookups go through
     * getActivity().findViewById, so they search the whole activity tree, which by onStart holds
     * this fragment's inflated layout.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onStart() {
        super.onStart();

        esaIRLow = getActivity().findViewById(R.id.ESAIRLow);
        esaIRLow.setOnClickListener(this);
        esaIRHigh = getActivity().findViewById(R.id.ESAIRHigh);
        esaIRHigh.setOnClickListener(this);
        esaVisible = getActivity().findViewById(R.id.ESAVisible);
        esaVisible.setOnClickListener(this);
        esaNaturalColor = getActivity().findViewById(R.id.ESANaturalColor);
        esaNaturalColor.setOnClickListener(this);
        esaAMV = getActivity().findViewById(R.id.ESAAMV);
        esaAMV.setOnClickListener(this);
        esaMPE = getActivity().findViewById(R.id.ESAMPE);
        esaMPE.setOnClickListener(this);
        esaAirmass = getActivity().findViewById(R.id.ESAAirmass);
        esaAirmass.setOnClickListener(this);
        esaAsh = getActivity().findViewById(R.id.ESAAsh);
        esaAsh.setOnClickListener(this);
        esaConvection = getActivity().findViewById(R.id.ESAConvection);
        esaConvection.setOnClickListener(this);
        esaDust = getActivity().findViewById(R.id.ESADust);
        esaDust.setOnClickListener(this);
        esaFog = getActivity().findViewById(R.id.ESAFog);
        esaFog.setOnClickListener(this);
        esaSnow = getActivity().findViewById(R.id.ESASnow);
        esaSnow.setOnClickListener(this);
        esaFire = getActivity().findViewById(R.id.ESAFire);
        esaFire.setOnClickListener(this);

        esaIRHighIV = getActivity().findViewById(R.id.imageViewESAIRHigh);
        esaIRLowIV = getActivity().findViewById(R.id.imageViewESAIRLow);
        esaVisibleIV = getActivity().findViewById(R.id.imageViewESAVisible);
        esaNaturalColorIV = getActivity().findViewById(R.id.imageViewESANaturalColor);
        esaAMVIV = getActivity().findViewById(R.id.imageViewESAAMV);
        esaMPEIV = getActivity().findViewById(R.id.imageViewESAMPE);
        esaAirmassIV = getActivity().findViewById(R.id.imageViewESAAirmass);
        esaAshIV = getActivity().findViewById(R.id.imageViewESAAsh);
        esaConvectionIV = getActivity().findViewById(R.id.imageViewESAConvection);
        esaDustIV = getActivity().findViewById(R.id.imageViewESADust);
        esaFogIV = getActivity().findViewById(R.id.imageViewESAFog);
        esaSnowIV = getActivity().findViewById(R.id.imageViewESASnow);
        esaFireIV = getActivity().findViewById(R.id.imageViewESAFire);

        // Must run after every icon field above is assigned, because MarkCheckBox and
        // UncheckAllCheckBox use every icon and row.
        MarkCheckBox();

        esaPopupCloseButton = getActivity().findViewById(R.id.esaPopupCloseButton);
        // Swaps the close icon between its pressed and released images. Returning false leaves the
        // touch event unconsumed, so the click listener below still fires.
        esaPopupCloseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        esaPopupCloseButton.setImageResource(R.drawable.ic_close_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        esaPopupCloseButton.setImageResource(R.drawable.ic_close_released);
                        break;
                }
                return false;
            }
        });
        esaPopupCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the transaction that showed this popup, but only when the back stack holds
                // an entry.
                if(getFragmentManager().getBackStackEntryCount() > 0){
                    getFragmentManager().popBackStack();
                }
            }
        });
    }


    /**
     * Handles the taps on all thirteen rows. When the tapped mode differs from the activity's
     * current mode, the case asks the activity to switch, refreshes the checkmarks from whatever
     * mode the activity then reports, and closes the popup. Tapping the row of the mode already
     * shown leaves the popup open and changes nothing.
     */
    @Override
    public void onClick(View view) {

        // Read once before the switch, so every case compares against the mode that was in force
        // when the tap arrived.
        viewMode = ((ESAActivity) getActivity()).GetViewMode();
        switch (view.getId()){
            case R.id.ESAAMV:
                if(viewMode != "ESAAMV"){
                    ((ESAActivity)getActivity()).StaticImageView("ESAAMV");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESAAirmass:
                if(viewMode != "ESAAirmass"){
                    ((ESAActivity)getActivity()).StaticImageView("ESAAirmass");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESAAsh:
                if(viewMode != "ESAAsh"){
                    ((ESAActivity)getActivity()).StaticImageView("ESAAsh");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESAConvection:
                if(viewMode != "ESAConvection") {
                    ((ESAActivity)getActivity()).StaticImageView("ESAConvection");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESADust:
                if(viewMode != "ESADust"){
                    ((ESAActivity)getActivity()).StaticImageView("ESADust");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESAFire:
                if(viewMode != "ESAFire"){
                    ((ESAActivity)getActivity()).StaticImageView("ESAFire");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESAFog:
                if(viewMode!= "ESAFog"){
                    ((ESAActivity)getActivity()).StaticImageView("ESAFog");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESAIRHigh:
                if(viewMode != "ESAIRHigh"){
                    ((ESAActivity)getActivity()).StaticImageView("ESAIRHigh");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESAIRLow:
                if(viewMode != "ESAIRLow"){
                    ((ESAActivity)getActivity()).StaticImageView("ESAIRLow");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESAMPE:
                if(viewMode != "ESAMPE"){
                    ((ESAActivity)getActivity()).StaticImageView("ESAMPE");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESANaturalColor:
                if(viewMode != "ESANaturalColor"){
                    ((ESAActivity)getActivity()).StaticImageView("ESANaturalColor");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESASnow:
                if(viewMode != "ESASnow"){
                    ((ESAActivity)getActivity()).StaticImageView("ESASnow");
                    MarkCheckBox();
                    PopStack();
                }
                break;
            case R.id.ESAVisible:
                if(viewMode !=  "ESAVisible"){
                    ((ESAActivity)getActivity()).StaticImageView("ESAVisible");
                    MarkCheckBox();
                    PopStack();
                }
                break;
        }
    }

    /**
     * Hides the activity panel that hosts this fragment and pops the back stack, so leaving the
     * screen also dismisses the popup.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((ESAActivity)getActivity()).esaPopupPanel.setVisibility(View.GONE);
        PopStack();
    }


    /**
     * Clears every row first, then checks the icon and takes touch focus for the row whose name
     * matches the activity's mode. The branches form a single else-if chain, so at most one row is
     * checked. A mode that matches no branch leaves all rows unchecked.
     */
    public void MarkCheckBox(){
        UncheckAllCheckBox();
        String mode = ((ESAActivity)getActivity()).GetViewMode();
        if(mode == "ESAIRLow"){
            esaIRLowIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaIRLow.requestFocusFromTouch();
        }
        else if(mode == "ESAIRHigh"){
            esaIRHighIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaIRHigh.requestFocusFromTouch();
        }
        else if (mode == "ESAVisible"){
            esaVisibleIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaVisible.requestFocusFromTouch();
        }
        else if (mode == "ESANaturalColor"){
            esaNaturalColorIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaNaturalColor.requestFocusFromTouch();
        }
        else if (mode == "ESAAMV"){
            esaAMVIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaAMV.requestFocusFromTouch();
        }
        else if (mode == "ESAMPE"){
            esaMPEIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaMPE.requestFocusFromTouch();
        }
        else if (mode == "ESAAirmass"){
            esaAirmassIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaAirmass.requestFocusFromTouch();
        }
        else if (mode == "ESAAsh"){
            esaAshIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaAsh.requestFocusFromTouch();
        }
        else if (mode == "ESAConvection"){
            esaConvectionIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaConvection.requestFocusFromTouch();
        }
        else if (mode == "ESADust"){
            esaDustIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaDust.requestFocusFromTouch();
        }
        else if (mode == "ESAFog"){
            esaFogIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaFog.requestFocusFromTouch();
        }
        else if (mode == "ESASnow"){
            esaSnowIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaSnow.requestFocusFromTouch();
        }
        else if (mode == "ESAFire"){
            esaFireIV.setImageResource(R.drawable.ic_checkbox_checked);
            esaFire.requestFocusFromTouch();
        }
    }

    /**
     * Resets all thirteen icons to unchecked and removes focus from every row, so MarkCheckBox can
     * then mark just the current row.
     */
    public void UncheckAllCheckBox(){
        esaIRHighIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaIRLowIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaVisibleIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaNaturalColorIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaAMVIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaMPEIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaAirmassIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaAshIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaConvectionIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaDustIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaFogIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaSnowIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        esaFireIV.setImageResource(R.drawable.ic_checkbox_unchecked);

        // Focus is cleared as well, because MarkCheckBox highlights the chosen row with
        // requestFocusFromTouch.
        esaIRHigh.clearFocus();
        esaIRLow.clearFocus();
        esaVisible.clearFocus();
        esaNaturalColor.clearFocus();
        esaAMV.clearFocus();
        esaMPE.clearFocus();
        esaAirmass.clearFocus();
        esaAsh.clearFocus();
        esaConvection.clearFocus();
        esaDust.clearFocus();
        esaFog.clearFocus();
        esaSnow.clearFocus();
        esaFire.clearFocus();
    }

    /**
     * The shared dismissal step for row taps and onPause. The count check skips the pop when this
     * fragment manager's back stack is empty.
     */
    private void PopStack(){
        if(getFragmentManager().getBackStackEntryCount() > 0){
            getFragmentManager().popBackStack();
        }
    }
}
