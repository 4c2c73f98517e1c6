/*
 * Shows a picker that lists eleven satellite image products, each a row with a checkbox image, and
 * passes the chosen product to the hosting JMAActivity. When a row is tapped, onClick reads the
 * activity's current mode and may call BeginTimeLapse with the row's name. MarkCheckBox then
 * redraws the checkboxes from the activity's mode, and the fragment pops itself off the back
 * stack. The activity holds the selected mode; this fragment keeps no copy beyond the last read.
 * It must be hosted by a JMAActivity, because each handler casts getActivity() to that type.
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

/**
 * Serves as the click listener for every product row, so one onClick dispatches on the view id.
 */
public class JMA_popup extends Fragment implements View.OnClickListener {
	
	// User interface
	LinearLayout himaTrueColor,
	himaVisibleGS,
	himaVisibleRGB,
	himaHeavyRains,
	himaInfrared,
	himaShortWaveInfrared,
	himaWaterVapor,
	himaDayMicrophysics,
	himaNightMicrophysics,
	himaDust,
	himaDaySnowFog;
	
	/**
	 * The close button and, per product, the image that shows its checked or unchecked state. The
	 * index in one list matches the row of the same name.
	 */
	ImageView jmaPopupCloseButton, 
	himaTrueColorIV,
	himaVisibleGSIV,
	himaVisibleRGBIV,
	himaHeavyRainsIV,
	himaInfraredIV,
	himaShortWaveInfraredIV,
	himaWaterVaporIV,
	himaDayMicrophysicsIV,
	himaNightMicrophysicsIV,
	himaDustIV,
	himaDaySnowFogIV;
	
	
	/**
	 * Set only inside onClick from the activity's GetViewMode, and read only within that call.
	 */
	private String viewMode;
	
	/**
	 * Empty no-argument constructor, which the framework uses to recreate the fragment.
	 */
	public JMA_popup(){
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
		// The third argument is false, so the inflated layout is returned and not attached here;
		// the framework adds it to the container itself.
		return inflater.inflate(R.layout.fragment_jma_popup, container, false);
		
	}
	
	/**
	 * Views are bound here and not in onCreateView because they are looked up through the
	 * activity's view tree, which must already contain the fragment's layout. Each id must be
	 * present, since findViewById returns null for a missing view and the next setOnClickListener
	 * or setImageResource call would then throw.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onStart(){
		super.onStart();
		
		// Each row registers this fragment as its listener, which sends all row taps to the switch
		// in onClick.
		himaTrueColor = getActivity().findViewById(R.id.HimaTrueColor);
		himaTrueColor.setOnClickListener(this);
		
		himaVisibleGS = getActivity().findViewById(R.id.HimaVisibleGS);
		himaVisibleGS.setOnClickListener(this);
		
		himaVisibleRGB = getActivity().findViewById(R.id.HimaVisibleRGB);
		himaVisibleRGB.setOnClickListener(this);
		
		himaHeavyRains = getActivity().findViewById(R.id.HimaHeavyRains);
		himaHeavyRains.setOnClickListener(this);
		
		himaInfrared = getActivity().findViewById(R.id.HimaInfrared);
		himaInfrared.setOnClickListener(this);
		
		himaShortWaveInfrared = getActivity().findViewById(R.id.HimaShortWaveInfrared);
		himaShortWaveInfrared.setOnClickListener(this);
		
		himaWaterVapor = getActivity().findViewById(R.id.HimaWaterVapor);
		himaWaterVapor.setOnClickListener(this);
		
		himaDayMicrophysics = getActivity().findViewById(R.id.HimaDayMicrophysics);
		himaDayMicrophysics.setOnClickListener(this);
		
		himaNightMicrophysics = getActivity().findViewById(R.id.HimaNightMicrophysics);
		himaNightMicrophysics.setOnClickListener(this);
		
		himaDust = getActivity().findViewById(R.id.HimaDust);
		himaDust.setOnClickListener(this);
		
		himaDaySnowFog = getActivity().findViewById(R.id.HimaDaySnowFog);
		himaDaySnowFog.setOnClickListener(this);
		
		// Check box
		himaTrueColorIV = getActivity().findViewById(R.id.imageViewHimaTrueColor);
		// The checkbox images must be bound before MarkCheckBox runs below, because it and
		// UncheckAllCheckBox write to every one of them.
		himaVisibleGSIV = getActivity().findViewById(R.id.imageViewHimaVisibleGS);
		himaVisibleRGBIV = getActivity().findViewById(R.id.imageViewHimaVisibleRGB);
		
		himaHeavyRainsIV = getActivity().findViewById(R.id.imageViewHimaHeavyRains);
		
		himaInfraredIV = getActivity().findViewById(R.id.imageViewHimaInfrared);
		himaShortWaveInfraredIV = getActivity().findViewById(R.id.imageViewHimaShortWaveInfrared);
		himaWaterVaporIV = getActivity().findViewById(R.id.imageViewHimaWaterVapor);
		himaDayMicrophysicsIV = getActivity().findViewById(R.id.imageViewHimaDayMicrophysics);
		himaNightMicrophysicsIV = getActivity().findViewById(R.id.imageViewHimaNightMicrophysics);
		
		himaDustIV = getActivity().findViewById(R.id.imageViewHimaDust);
		himaDaySnowFogIV = getActivity().findViewById(R.id.imageViewHimaDaySnowFog);
		
		// Reflect what's happening inside the program.
		MarkCheckBox();
		
		
		
		// The close button gets two listeners: one that swaps its icon while it is pressed, and
		// one that closes the popup.
		jmaPopupCloseButton = getActivity().findViewById(R.id.jmaPopupCloseButton);
		jmaPopupCloseButton.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				// ACTION_DOWN shows the pressed icon and ACTION_UP restores the released one.
				// Other actions, such as ACTION_CANCEL, leave the icon unchanged.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					jmaPopupCloseButton.setImageResource(R.drawable.ic_close_pressed);
					break;
				case MotionEvent.ACTION_UP:
					jmaPopupCloseButton.setImageResource(R.drawable.ic_close_released);
					break;
				}
				
				
				// Returning false leaves the touch unconsumed, so the view still detects the tap
				// and the click listener below runs.
				return false;
			}
			
		});
		jmaPopupCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				// popBackStack is called only when there is an entry, so closing with an empty
				// back stack does nothing.
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();
				}
				
			}
		});
	}

	/**
	 * Handles taps on the product rows, with one case per row id. Every case follows the same
	 * steps: test the stored mode, possibly start that product's time lapse, and then pop the back
	 * stack.
	 */
	@Override
	public void onClick(View v) {
	
		// check view mode
		viewMode = ((JMAActivity)getActivity()).GetViewMode();
				
		// Ids with no case here fall through, and no action is taken.
		switch(v.getId()){
			case R.id.HimaDayMicrophysics:
				
				// If the test passes, BeginTimeLapse receives the same name that MarkCheckBox
				// matches on. MarkCheckBox runs after it so that it reads the mode the activity
				// holds after the call.
				if (viewMode != "HimaDayMicrophysics"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaDayMicrophysics");
					MarkCheckBox();				
				}				
				
				// The popup is closed after every row tap, whether or not a new time lapse began.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				}	
				
				break;
			case R.id.HimaDaySnowFog:
				
				if (viewMode != "HimaDaySnowFog"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaDaySnowFog");
					MarkCheckBox();			
				}
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();
				}	
				
				break;
			case R.id.HimaDust:
				
				if (viewMode != "HimaDust"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaDust");
					MarkCheckBox();			
				}	
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();
				}	
				
				break;
			case R.id.HimaHeavyRains:
				if (viewMode != "HimaHeavyRains"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaHeavyRains");
					MarkCheckBox();			
				}
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();
				}	
				
				break;
			case R.id.HimaInfrared:
				
				if (viewMode != "HimaInfrared"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaInfrared");
					MarkCheckBox();			
				}
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();
				}	
				
				break;
			case R.id.HimaNightMicrophysics:
				
				if (viewMode != "HimaNightMicrophysics"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaNightMicrophysics");
					MarkCheckBox();						
				}
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();
				}
				
				break;
			case R.id.HimaShortWaveInfrared:
				
				if (viewMode != "HimaShortWaveInfrared"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaShortWaveInfrared");
					MarkCheckBox();					
				}	
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();				
				}
				
				break;
			case R.id.HimaTrueColor:
				
				if (viewMode != "HimaTrueColor"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaTrueColor");
					MarkCheckBox();						
				}	
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();
				}
				
				break;
			case R.id.HimaVisibleGS:
				
				if (viewMode != "HimaVisibleGS"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaVisibleGS");
					MarkCheckBox();					
				}	
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();
				}
				
				break;	
			case R.id.HimaVisibleRGB:
				
				if (viewMode != "HimaVisibleRGB"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaVisibleRGB");
					MarkCheckBox();					
				}	
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();
				}
				
				break;	
				
			case R.id.HimaWaterVapor:
				
				if (viewMode != "HimaWaterVapor"){
					((JMAActivity)getActivity()).BeginTimeLapse("HimaWaterVapor");
					MarkCheckBox();						
				}	
				
				if (getFragmentManager().getBackStackEntryCount() > 0) {							
					getFragmentManager().popBackStack();
				}
								
				break;
		}
		
	}
	
	/**
	 * Leaving the screen also closes the popup, so it is not found still open when the user
	 * returns.
	 */
	@Override
	public void onPause(){
		super.onPause();
		
		// hide this JMA_popup
		((JMAActivity)getActivity()).jmaPopupPanel.setVisibility(View.GONE);
		
		// Close JMA_popup completely
		if (getFragmentManager().getBackStackEntryCount() > 0) {							
			// This pop is guarded by the entry count, like the one in the close button, so
			// repeated closes do nothing once the stack is empty.
			getFragmentManager().popBackStack();
		}
		
	}
	
	/**
	 * This function will mark the selected check box.
	 */ 
	public void MarkCheckBox(){
		
		// Clearing every checkbox first means at most one image ends up checked when the chain
		// below sets its mark.
		UncheckAllCheckBox();
		
		// The mode is read from the activity and not from viewMode, so this method is correct when
		// called from onStart before any tap.
		String mode = ((JMAActivity)getActivity()).GetViewMode();
		
		// Tests the mode against each product name in turn and checks the first match. Any other
		// value, including null, falls to the final else and marks HimaHeavyRains. For example, a
		// mode of "HimaDust" checks only himaDustIV, while an unknown name checks
		// himaHeavyRainsIV.
		if (mode == "HimaTrueColor") himaTrueColorIV.setImageResource(R.drawable.ic_checkbox_checked);
		else if (mode == "HimaVisibleGS") himaVisibleGSIV.setImageResource(R.drawable.ic_checkbox_checked);
		else if (mode == "HimaVisibleRGB") himaVisibleRGBIV.setImageResource(R.drawable.ic_checkbox_checked);
		else if (mode == "HimaHeavyRains") himaHeavyRainsIV.setImageResource(R.drawable.ic_checkbox_checked);
		else if (mode == "HimaInfrared") himaInfraredIV.setImageResource(R.drawable.ic_checkbox_checked);
		else if (mode == "HimaShortWaveInfrared") himaShortWaveInfraredIV.setImageResource(R.drawable.ic_checkbox_checked);
		else if (mode == "HimaWaterVapor") himaWaterVaporIV.setImageResource(R.drawable.ic_checkbox_checked);
		else if (mode == "HimaDayMicrophysics") himaDayMicrophysicsIV.setImageResource(R.drawable.ic_checkbox_checked);
		else if (mode == "HimaNightMicrophysics") himaNightMicrophysicsIV.setImageResource(R.drawable.ic_checkbox_checked);
		else if (mode == "HimaDust") himaDustIV.setImageResource(R.drawable.ic_checkbox_checked);
		else if (mode == "HimaDaySnowFog") himaDaySnowFogIV.setImageResource(R.drawable.ic_checkbox_checked);
		else himaHeavyRainsIV.setImageResource(R.drawable.ic_checkbox_checked);
		
		
	}
	
	/**
	 * Uncheck all check boxes.
	 */ 
	public void UncheckAllCheckBox(){
		// Resets all eleven checkbox images; each must already be bound by onStart, or this call
		// throws.
		himaHeavyRainsIV.setImageResource(R.drawable.ic_checkbox_unchecked);
		himaVisibleGSIV.setImageResource(R.drawable.ic_checkbox_unchecked);
		himaVisibleRGBIV.setImageResource(R.drawable.ic_checkbox_unchecked);
		himaTrueColorIV.setImageResource(R.drawable.ic_checkbox_unchecked);
		himaInfraredIV.setImageResource(R.drawable.ic_checkbox_unchecked);
		himaShortWaveInfraredIV.setImageResource(R.drawable.ic_checkbox_unchecked);
		himaWaterVaporIV.setImageResource(R.drawable.ic_checkbox_unchecked);
		himaDayMicrophysicsIV.setImageResource(R.drawable.ic_checkbox_unchecked);
		himaNightMicrophysicsIV.setImageResource(R.drawable.ic_checkbox_unchecked);
		himaDustIV.setImageResource(R.drawable.ic_checkbox_unchecked);
		himaDaySnowFogIV.setImageResource(R.drawable.ic_checkbox_unchecked);
	}
}
