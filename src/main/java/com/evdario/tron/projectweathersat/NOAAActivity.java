/*
 * Full-screen activity that shows one downloaded weather map at a time and lets the user switch
 * maps through a popup fragment. onCreate sizes the image view to the screen, wires the popup
 * button and starts the first download. NOAA_popup later calls StaticImageView with a mode string,
 * which records the mode, relabels the button, clears the old picture and starts a new
 * NOAAAsyncDownloader. That downloader hides the image and locks the popup button while it runs,
 * then hands the result back through SetStaticImageView. viewMode is the shared state that the
 * popup reads for its checkmarks and for its repeat-tap test.
 */
package com.evdario.tron.projectweathersat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class NOAAActivity extends Activity
{
    private ImageView imageView;
    private AdView adView;
    /**
     * Read by NOAA_popup through GetViewMode for its checkmark and for its same-row test. The
     * starting value is the weekly minimum image that onCreate loads.
     */
    public String viewMode = "NOAAWeekMinTemp";
    public ProgressBar progressBar;
    public TextView loaderText;
    public LinearLayout noaaPopupPanel;
    public LinearLayout noaaPopupButton;
    private TextView noaaPopupButtonText;
    private ImageView noaaPopupButtonImage;


    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //main layout
        setContentView(R.layout.activity_noaa);

        // Screen size in pixels, held as doubles so the percentage cuts below are computed in
        // floating point and truncated only by the int casts.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        double heightPixels = metrics.heightPixels;
        double widthPixels = metrics.widthPixels;

        double imageViewWidth = Math.floor(widthPixels);
        double imageViewHeight = Math.floor(heightPixels);

        //Image view
        imageView = findViewById(R.id.noaaImageView);
        // The image keeps 98% of the screen width and 80% of its height. On a 1080 by 1920 screen
        // that is 1080 - 21.6 = 1058.4, cast to 1058, and 1920 - 384 = 1536.
        imageView.getLayoutParams().width = (int) (imageViewWidth - (imageViewWidth * 0.020));
        imageView.getLayoutParams().height = (int) (imageViewHeight - (imageViewHeight * 0.200));

        //Loader
        progressBar = findViewById(R.id.progressBar);
        loaderText = findViewById(R.id.loaderText);

        //Popup window
        noaaPopupPanel = findViewById(R.id.noaaPopupPanel);
        noaaPopupButton = findViewById(R.id.noaaPopupButton);
        noaaPopupButtonText = findViewById(R.id.noaaPopupButtonText);
        noaaPopupButtonImage = findViewById(R.id.noaaPopupButtonImage);

        //Popup button on Touch animation
        noaaPopupButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Swaps the arrow icon between its pressed and released drawables. Returning false
                // leaves the event unconsumed, so the view's own handling still delivers the click
                // to the listener below.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        noaaPopupButtonImage.setImageResource(R.drawable.ic_down_released);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        noaaPopupButtonImage.setImageResource(R.drawable.ic_down_pressed);
                        break;
                }

                return false;
            }
        });

        noaaPopupButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the panel, then puts a fresh NOAA_popup into it. Adding the transaction to
                // the back stack is what lets the popup's close button and row taps remove it
                // again with popBackStack; the panel itself is hidden by the popup's onPause, not
                // here.
                noaaPopupPanel.setVisibility(View.VISIBLE);
                Fragment popupNOAAFragment = new NOAA_popup();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.noaaPopupPanel, popupNOAAFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });

        // The label and the download match the starting viewMode, the weekly minimum image. The
        // downloader's constructor hides the image and disables the popup button until the
        // download finishes.
        noaaPopupButtonText.setText(R.string.noaaWeekMinTemp);
        //Load the default image
        new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/analysis_monitoring/regional_monitoring/wcmin6.png");
    }


    /**
     * Maps a mode string to its button label and image address. Each branch runs the same four
     * steps in order: store the mode so the popup's MarkCheckBox reads the new value, relabel the
     * button, clear the previous picture, then start the download. A string that matches no branch
     * changes nothing.
     */
    public void StaticImageView(String _ViewMode)
    {
        if (_ViewMode == "NOAAWeekMinTemp")
        {
            SetViewMode(_ViewMode);
            noaaPopupButtonText.setText(R.string.noaaWeekMinTemp);
            ResetImageView();
            new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/analysis_monitoring/regional_monitoring/wcmin6.png");
        }
        else if (_ViewMode == "NOAAWeekMaxTemp")
        {
            SetViewMode(_ViewMode);
            noaaPopupButtonText.setText(R.string.noaaWeekMaxTemp);
            ResetImageView();
            new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/analysis_monitoring/regional_monitoring/wcmax6.png");
        }
        else if (_ViewMode == "NOAAWeekMeanTemp")
        {
            SetViewMode(_ViewMode);
            noaaPopupButtonText.setText(R.string.noaaWeekMeanTemp);
            ResetImageView();
            new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/analysis_monitoring/regional_monitoring/wcavg6.png");
        }
        else if (_ViewMode == "NOAAWeekAnomTemp")
        {
            SetViewMode(_ViewMode);
            noaaPopupButtonText.setText(R.string.noaaWeekAnomTemp);
            ResetImageView();
            new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/analysis_monitoring/regional_monitoring/wctan6.png");
        }
        else if (_ViewMode == "NOAA7DayPerTotal")
        {
            SetViewMode(_ViewMode);
            noaaPopupButtonText.setText(R.string.noaa7DayPerTotal);
            ResetImageView();
            new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/JAWF_Monitoring/India/daily/p.7day.figa.gif");
        }
        else if (_ViewMode == "NOAA7DayPerAnom")
        {
            SetViewMode(_ViewMode);
            noaaPopupButtonText.setText(R.string.noaa7DayPerAnom);
            ResetImageView();
            new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/JAWF_Monitoring/India/daily/p.7day.figb.gif");
        }
        else if (_ViewMode == "NOAA15DayPerTotal")
        {
            SetViewMode(_ViewMode);
            noaaPopupButtonText.setText(R.string.noaa15DayPerTotal);
            ResetImageView();
            new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/JAWF_Monitoring/India/daily/p.15day.figa.gif");
        }
        else if (_ViewMode == "NOAA15DayPerAnom")
        {
            SetViewMode(_ViewMode);
            noaaPopupButtonText.setText(R.string.noaa15DayPerAnom);
            ResetImageView();
            new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/JAWF_Monitoring/India/daily/p.15day.figb.gif");
        }
        else if (_ViewMode == "NOAA30DayPerTotal")
        {
            SetViewMode(_ViewMode);
            noaaPopupButtonText.setText(R.string.noaa30DayPerTotal);
            ResetImageView();
            new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/JAWF_Monitoring/India/daily/p.30day.figa.gif");
        }
        else if (_ViewMode == "NOAA30DayPerAnom")
        {
            SetViewMode(_ViewMode);
            noaaPopupButtonText.setText(R.string.noaa30DayPerAnom);
            ResetImageView();
            new NOAAAsyncDownloader(NOAAActivity.this, imageView).execute("https://www.cpc.ncep.noaa.gov/products/JAWF_Monitoring/India/daily/p.30day.figb.gif");
        }
    }

    /**
     * Callback from the downloader's onPostExecute. Only the first slot of the array is shown,
     * since every download started in this class passes a single address.
     */
    public void SetStaticImageView(ImageView _imageView, Bitmap[] _bitmaps)
    {
        _imageView.setVisibility(View.VISIBLE);
        _imageView.setImageBitmap(_bitmaps[0]);
    }

    /**
     * Removes both the previous bitmap and the view's background before the downloader hides the
     * view for the next fetch.
     */
    private void ResetImageView()
    {
        imageView.setImageBitmap(null);
        imageView.setBackground(null);
    }

    /**
     * Called first in each StaticImageView branch, so the popup sees the new mode when it redraws
     * its checkmarks right after.
     */
    public void SetViewMode(String _viewMode)
    {
        viewMode = _viewMode;
    }

    public String GetViewMode()
    {
        return viewMode;
    }

}
