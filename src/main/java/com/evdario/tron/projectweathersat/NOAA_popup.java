/*
 * Fragment shown inside the activity's popup panel that lists ten map choices, marks the current
 * one and closes itself. onStart looks up each row and checkmark in the activity's view tree,
 * makes this fragment the click listener for the rows, and draws the checkmarks from the
 * activity's viewMode. A row tap asks NOAAActivity.StaticImageView to load that map, redraws the
 * checkmarks and pops the fragment off the back stack; tapping the row already shown does nothing.
 * Removal passes through onPause, which hides the panel that the activity made visible.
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

public class NOAA_popup extends Fragment implements View.OnClickListener
{
    /**
     * Copy of the activity's mode, refreshed at the start of every onClick and read nowhere else.
     */
    private String viewMode;
    /**
     * Each row layout is paired with the ImageView that shows its checkmark; the row names match
     * the mode strings passed to StaticImageView.
     */
    LinearLayout   noaaWeekMinTemp;
    ImageView      noaaWeekMinTempIV;
    LinearLayout   noaaWeekMaxTemp;
    ImageView      noaaWeekMaxTempIV;
    LinearLayout   noaaWeekMeanTemp;
    ImageView      noaaWeekMeanTempIV;
    LinearLayout   noaaWeekAnomTemp;
    ImageView      noaaWeekAnomTempIV;
    LinearLayout   noaa7DayPerTotal;
    ImageView      noaa7DayPerTotalIV;
    LinearLayout   noaa7DayPerAnom;
    ImageView      noaa7DayPerAnomIV;
    LinearLayout   noaa15DayPerTotal;
    ImageView      noaa15DayPerTotalIV;
    LinearLayout   noaa15DayPerAnom;
    ImageView      noaa15DayPerAnomIV;
    LinearLayout   noaa30DayPerTotal;
    ImageView      noaa30DayPerTotalIV;
    LinearLayout   noaa30DayPerAnom;
    ImageView      noaa30DayPerAnomIV;
    ImageView      noaaPopupCloseButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the panel
        // itself.
        return inflater.inflate(R.layout.fragment_noaa_popup, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onStart()
    {
        super.onStart();

            //initialize and attach listeners to linear layouts
        noaaWeekMinTemp = getActivity().findViewById(R.id.NOAAWeekMinTemp);
        // Lookups go through the activity rather than the fragment's own view, which works because
        // by onStart the inflated layout is already attached inside noaaPopupPanel. The ids
        // therefore have to be unique across the whole activity layout.
        noaaWeekMinTemp.setOnClickListener(this);
        noaaWeekMaxTemp = getActivity().findViewById(R.id.NOAAWeekMaxTemp);
        noaaWeekMaxTemp.setOnClickListener(this);
        noaaWeekMeanTemp = getActivity().findViewById(R.id.NOAAWeekMeanTemp);
        noaaWeekMeanTemp.setOnClickListener(this);
        noaaWeekAnomTemp = getActivity().findViewById(R.id.NOAAWeekAnomTemp);
        noaaWeekAnomTemp.setOnClickListener(this);
        noaa7DayPerTotal = getActivity().findViewById(R.id.NOAA7DayPerTotal);
        noaa7DayPerTotal.setOnClickListener(this);
        noaa7DayPerAnom = getActivity().findViewById(R.id.NOAA7DayPerAnom);
        noaa7DayPerAnom.setOnClickListener(this);
        noaa15DayPerTotal = getActivity().findViewById(R.id.NOAA15DayPerTotal);
        noaa15DayPerTotal.setOnClickListener(this);
        noaa15DayPerAnom = getActivity().findViewById(R.id.NOAA15DayPerAnom);
        noaa15DayPerAnom.setOnClickListener(this);
        noaa30DayPerTotal = getActivity().findViewById(R.id.NOAA30DayPerTotal);
        noaa30DayPerTotal.setOnClickListener(this);
        noaa30DayPerAnom = getActivity().findViewById(R.id.NOAA30DayPerAnom);
        noaa30DayPerAnom.setOnClickListener(this);

            //initialize check marks
        noaaWeekMinTempIV = getActivity().findViewById(R.id.imageViewNOAAWeekMinTemp);
        // All ten checkmark views have to be assigned before MarkCheckBox runs below, since it and
        // UncheckAllCheckBox dereference every one of them.
        noaaWeekMaxTempIV = getActivity().findViewById(R.id.imageViewNOAAWeekMaxTemp);
        noaaWeekMeanTempIV = getActivity().findViewById(R.id.imageViewNOAAWeekMeanTemp);
        noaaWeekAnomTempIV = getActivity().findViewById(R.id.imageViewNOAAWeekAnomTemp);
        noaa7DayPerTotalIV = getActivity().findViewById(R.id.imageViewNOAA7DayPerTotal);
        noaa7DayPerAnomIV = getActivity().findViewById(R.id.imageViewNOAA7DayPerAnom);
        noaa15DayPerTotalIV = getActivity().findViewById(R.id.imageViewNOAA15DayPerTotal);
        noaa15DayPerAnomIV = getActivity().findViewById(R.id.imageViewNOAA15DayPerAnom);
        noaa30DayPerTotalIV = getActivity().findViewById(R.id.imageViewNOAA30DayPerTotal);
        noaa30DayPerAnomIV = getActivity().findViewById(R.id.imageViewNOAA30DayPerAnom);

            //Mark the current viewed layout according to active view
        MarkCheckBox();

            //add NOAA popup close button
        noaaPopupCloseButton = getActivity().findViewById(R.id.noaaPopupCloseButton);

        //Close button on Touch animation
        noaaPopupCloseButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Swaps the close icon between its pressed and released drawables; returning false
                // lets the click listener below still fire.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        noaaPopupCloseButton.setImageResource(R.drawable.ic_close_released);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        noaaPopupCloseButton.setImageResource(R.drawable.ic_close_pressed);
                        break;
                }

                return false;
            }
        });

        noaaPopupCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pops the transaction that NOAAActivity added when it opened the popup; removing
                // the fragment then runs onPause, which hides the panel.
                if(getFragmentManager().getBackStackEntryCount()>0)
                {
                    getFragmentManager().popBackStack();
                }

            }
        });
    }


    @Override
    public void onPause()
    {
        // Runs both when the fragment is popped and when the activity itself pauses. In the second
        // case PopStack removes the popup as well as hiding its panel, so it is not left open
        // underneath.
        super.onPause();
        ((NOAAActivity)getActivity()).noaaPopupPanel.setVisibility(View.GONE);
        PopStack();
    }



    @Override
    public void onClick(View v)
    {
        // The current mode is read fresh on each tap. Each case below loads its map only when the
        // tapped row's mode differs, so tapping the row already shown starts no download and
        // leaves the popup open.
        viewMode = ((NOAAActivity)getActivity()).GetViewMode();
        switch (v.getId())
        {
            case R.id.NOAAWeekMinTemp:
                // Order matters: StaticImageView stores the new mode first, so MarkCheckBox reads
                // it and moves the checkmark, and PopStack then closes the popup. The same three
                // steps repeat for every row below.
                if(viewMode != "NOAAWeekMinTemp")
                {
                    ((NOAAActivity)getActivity()).StaticImageView("NOAAWeekMinTemp");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.NOAAWeekMaxTemp:
                if(viewMode != "NOAAWeekMaxTemp")
                {
                    ((NOAAActivity)getActivity()).StaticImageView("NOAAWeekMaxTemp");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.NOAAWeekMeanTemp:
                if(viewMode != "NOAAWeekMeanTemp")
                {
                    ((NOAAActivity)getActivity()).StaticImageView("NOAAWeekMeanTemp");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.NOAAWeekAnomTemp:
                if(viewMode != "NOAAWeekAnomTemp")
                {
                    ((NOAAActivity)getActivity()).StaticImageView("NOAAWeekAnomTemp");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.NOAA7DayPerTotal:
                if(viewMode != "NOAA7DayPerTotal")
                {
                    ((NOAAActivity)getActivity()).StaticImageView("NOAA7DayPerTotal");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.NOAA7DayPerAnom:
                if(viewMode != "NOAA7DayPerAnom")
                {
                    ((NOAAActivity)getActivity()).StaticImageView("NOAA7DayPerAnom");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.NOAA15DayPerTotal:
                if(viewMode != "NOAA15DayPerTotal")
                {
                    ((NOAAActivity)getActivity()).StaticImageView("NOAA15DayPerTotal");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.NOAA15DayPerAnom:
                if(viewMode != "NOAA15DayPerAnom")
                {
                    ((NOAAActivity)getActivity()).StaticImageView("NOAA15DayPerAnom");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.NOAA30DayPerTotal:
                if(viewMode != "NOAA30DayPerTotal")
                {
                    ((NOAAActivity)getActivity()).StaticImageView("NOAA30DayPerTotal");
                    MarkCheckBox();
                    PopStack();
                }
                break;

            case R.id.NOAA30DayPerAnom:
                if(viewMode != "NOAA30DayPerAnom")
                {
                    ((NOAAActivity)getActivity()).StaticImageView("NOAA30DayPerAnom");
                    MarkCheckBox();
                    PopStack();
                }
                break;
        }

    }


    /**
     * Leaves exactly one row checked. A mode not in the list checks the weekly minimum row, which
     * is the image loaded at start.
     */
    public void MarkCheckBox()
    {
        // Clearing all ten first is what keeps a single row checked when the mode changes.
        UncheckAllCheckBox();

        // The mode comes from the activity on each call rather than from the viewMode field, which
        // onClick fills before the tap changes the mode and so holds the old value.
        String currentView = ((NOAAActivity)getActivity()).GetViewMode();
        if(currentView == "NOAAWeekMinTemp")
        {
            noaaWeekMinTempIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else if(currentView == "NOAAWeekMaxTemp")
        {
            noaaWeekMaxTempIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else if(currentView == "NOAAWeekMeanTemp")
        {
            noaaWeekMeanTempIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else if(currentView == "NOAAWeekAnomTemp")
        {
            noaaWeekAnomTempIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else if(currentView == "NOAA7DayPerTotal")
        {
            noaa7DayPerTotalIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else if(currentView == "NOAA7DayPerAnom")
        {
            noaa7DayPerAnomIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else if(currentView == "NOAA15DayPerTotal")
        {
            noaa15DayPerTotalIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else if(currentView == "NOAA15DayPerAnom")
        {
            noaa15DayPerAnomIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else if(currentView == "NOAA30DayPerTotal")
        {
            noaa30DayPerTotalIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else if(currentView == "NOAA30DayPerAnom")
        {
            noaa30DayPerAnomIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else
        {
            noaaWeekMinTempIV.setImageResource(R.drawable.ic_checkbox_checked);
        }
    }


    /**
     * Resets every checkmark to the unchecked drawable. It needs the ten checkmark fields that
     * onStart assigns, so it cannot run before onStart.
     */
    public void UncheckAllCheckBox()
    {
        noaaWeekMinTempIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        noaaWeekMaxTempIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        noaaWeekMeanTempIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        noaaWeekAnomTempIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        noaa7DayPerTotalIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        noaa7DayPerAnomIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        noaa15DayPerTotalIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        noaa15DayPerAnomIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        noaa30DayPerTotalIV.setImageResource(R.drawable.ic_checkbox_unchecked);
        noaa30DayPerAnomIV.setImageResource(R.drawable.ic_checkbox_unchecked);
    }


    private void PopStack()
    {
        // Pops only when the back stack holds an entry; the popup's own transaction is the only
        // entry the shown code adds.
        if(getFragmentManager().getBackStackEntryCount()>0)
        {
            getFragmentManager().popBackStack();
        }
    }
}
