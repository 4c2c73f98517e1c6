/*
 * Plays the latest sequence of Himawari satellite images for a chosen product as a looping frame
 * animation. Each product mode maps to a URL prefix; UrlBuildingEngine appends eleven HHMM
 * timestamps, stepping back ten minutes at a time from the current UTC time, and hands the URLs to
 * JMAAsyncDownloader. That task disables the popup button and shows the loader while it runs, then
 * calls StartAnimation with the downloaded bitmaps. JMA_popup is opened into jmaPopupPanel and
 * reads the current mode through GetViewMode. onCreate loads the default mode, HimaHeavyRains,
 * immediately.
 */
package com.evdario.tron.projectweathersat;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.TimeZone;

public class JMAActivity extends AppCompatActivity {


    private ImageView imageView;
    /**
     * Public so JMAAsyncDownloader can show and hide the loader and lock the popup button during a
     * download.
     */
    public ProgressBar progressBar;
    public TextView loaderText;
    public LinearLayout jmaPopupButton;
    private ImageView jmaPopupButtonImage;
    private TextView jmaPopupButtonText;
    public LinearLayout jmaPopupPanel;
    /**
     * Default mode loaded by onCreate; BeginTimeLapse only acts on the mode strings it lists, so
     * this must be one of them.
     */
    private String viewMode = "HimaHeavyRains";
    private AdView adView;
    /**
     * Current UTC hour and minute, overwritten on each UrlBuildingEngine call; minutes is left
     * stepped back to a ten-minute mark.
     */
    public int hours, minutes;

    //ON CREATE METHOD ______________________________________________________________________________________________________________________________
    @SuppressLint ("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is laid out full screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_jma);

        //ADJUSTING IMAGE VIEW SIZE ACCORDING TO THE SIZE OF THE DEVICE SCREEN
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        double screenHeight = metrics.heightPixels;
        double screenWidth = metrics.widthPixels;
        imageView = findViewById(R.id.jmaImageView);
        // Sizes the image to 98% of screen width and 80% of height; on a 1080x1920 screen that
        // gives 1058 by 1536 pixels.
        imageView.getLayoutParams().width = (int) (Math.floor(screenWidth) - (0.02 * screenWidth));
        imageView.getLayoutParams().height = (int) (Math.floor(screenHeight) - (0.20 * screenHeight));

        progressBar = findViewById(R.id.progressBar);
        loaderText = findViewById(R.id.loaderText);
        jmaPopupPanel = findViewById(R.id.jmaPopupPanel);
        jmaPopupButton = findViewById(R.id.jmaPopupButton);
        jmaPopupButtonImage = findViewById(R.id.jmaPopupButtonImage);
        jmaPopupButtonText = findViewById(R.id.jmaPopupButtonText);
        // Initial label matching the default mode in viewMode.
        jmaPopupButtonText.setText(R.string.himaHeavyRains);

        //UI EVENT LISTENERS ______________________________________________________________________________________________________________________________________________________________________________________________________________

        jmaPopupButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Swaps the arrow icon on press and release; returning false lets the click
                // listener still fire.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        jmaPopupButtonImage.setImageResource(R.drawable.ic_down_pressed);
                        break;

                    case MotionEvent.ACTION_UP:
                        jmaPopupButtonImage.setImageResource(R.drawable.ic_down_released);
                        break;
                }
                return false;
            }
        });

        //METHOD SHOWING THE JMA_POPUP FRAGMENT ____________________________________________________________________________________________________________
        jmaPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is made visible before the fragment is placed in it; JMA_popup is
                // expected to hide it again.
                jmaPopupPanel.setVisibility(View.VISIBLE);
                JMA_popup jmaFragment = new JMA_popup();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.jmaPopupPanel, jmaFragment);
                // Putting the transaction on the back stack lets a back press or a popBackStack
                // call remove the popup.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Starts the first download right away with the default mode.
        BeginTimeLapse(GetViewMode());
    }

    //________________________________________________________________________________________________________________________________________________
    //METHODS FOR VIEW MODE MANIPULATION _____________________________________________________________________________________________________
    public void SetViewMode (String mode) {viewMode = mode;    }
    public String GetViewMode() {return viewMode;    }
    //________________________________________________________________________________________________________________________________________________


    //METHODS FOR ACTIVITY UI MANIPULATION ________________________________________________________________________________________________
    public void StartAnimation (ImageView animatedImageView, Bitmap[] array) {

        //START ANIMATION IN THE IMAGE VIEW

        animatedImageView.setVisibility(View.VISIBLE);

        //FRAME ANIMATION OBJECT
        AnimationDrawable animationFrame = new AnimationDrawable();

        // Walks the array from the end because index 0 holds the newest image, so the animation
        // plays oldest to newest; null slots from failed downloads are skipped.
        for (int i=array.length-1; i>=0; i--) {
            if (array[i]!=null) {
                Drawable drawable_image = new BitmapDrawable(getApplicationContext().getResources(), array[i]);
                // Each frame shows for 300 ms, so a full set of 11 frames loops every 3.3 seconds.
                animationFrame.addFrame(drawable_image, 300);
            }
        }
        // The animation loops until the background is replaced or cleared.
        animationFrame.setOneShot(false);

        //SETTING BACKGROUND TO IMAGE VIEW
        animatedImageView.setBackground(animationFrame);
        //START ANIMATION
        animationFrame.start();
    }

    private void ResetImageView() {
        // Clears both the bitmap and the background, since StartAnimation places the previous
        // animation in the background.
        imageView.setImageBitmap(null);
        imageView.setBackground(null);
    }

    //METHODS FOR TIME LAPSE DOWNLOAD ______________________________________________________________________________________________________________
    public void BeginTimeLapse (String mode) {

        // Each branch records the mode, updates the button label, clears the old animation and
        // starts a download with that product's URL prefix; an unmatched mode changes nothing.
        if (mode=="HimaHeavyRains") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaHeavyRains);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_hrp_");
        }
        else if (mode=="HimaVisibleGS") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaVisibleGS);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_b03_");
        }
        else if (mode=="HimaVisibleRGB") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaVisibleRGB);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_dnc_");
        }
        else if (mode=="HimaTrueColor") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaTrueColor);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_trm_");
        }
        else if (mode=="HimaInfrared") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaInfrared);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_b13_");
        }
        else if (mode=="HimaShortWaveInfrared") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaShortWaveInfrared);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_b07_");
        }
        else if (mode=="HimaWaterVapor") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaWaterVapor);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_b08_");
        }
        else if (mode=="HimaDayMicrophysics") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaDayMicrophysics);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_dms_");
        }
        else if (mode=="HimaNightMicrophysics") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaNightMicrophysics);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_ngt_");
        }
        else if (mode=="HimaDust") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaDust);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_dst_");
        }
        else if (mode=="HimaDaySnowFog") {
            SetViewMode(mode);
            jmaPopupButtonText.setText(R.string.himaDaySnowFog);
            ResetImageView();
            UrlBuildingEngine("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_dsl_");
        }
    }

    //_________________________________________________________________________________________________________________________________________
    //METHOD FOR JMA URL BUILDING _____________________________________________________________________________________
    private void UrlBuildingEngine (String urlPrefix) {

        // UTC is used because the timestamps appended to the URLs are read in UTC.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);

        //STEP BACK TO THE PREVIOUS TEN-MINUTE MARK
        do {
            // Moves minutes down to the previous ten-minute mark, e.g. 37 becomes 30 and 30
            // becomes 20, while 0 stays 0.
            if(minutes == 0) {
                break;
            }
            minutes--;

        } while (minutes % 10 != 0);

        // Eleven URLs, matching the eleven bitmap slots in JMAAsyncDownloader.
        String[] urlArray = new String[11];

        try {
            int hr = hours;
            int mn = minutes;

            // The first frame is set 20 minutes before the stepped mark: 12:30 gives 12:10, 12:00
            // gives 11:40, 12:10 gives 11:50, and 00:00 wraps to 23:40.
            if (mn == 0) {
                if(hr == 0 && mn==0) {
                    hr = 23;
                    mn = 40;
                }
                else {
                    hr--;
                    mn = 40;
                }
            }
            else if (mn == 10) {
                if(hr == 0) {
                    hr = 23;
                    mn = 50;
                }
                else {
                    hr--;
                    mn = 50;
                }
            }

            //GENERATE 20 MIN PREVIOUS TIME
            else {
                mn -= 20;
                if (mn<0) {
                    hr--;
                    mn = Math.abs(mn);
                }
            }

            // Fills the array from newest to oldest in ten-minute steps; starting at 12:10 it
            // yields 1210, 1200, 1150 and on down to 1030 at index 10.
            for (int i = 0; i < urlArray.length; i++) {
                urlArray[i] = urlPrefix + String.format("%02d", hr) + String.format("%02d", mn) + ".jpg";
                Log.i("LOOP GENERATED MINUTES ", String.format("%02d", mn));
                Log.i("LOOP GENERATED HOURS ", String.format("%02d", hr));
                Log.i("LOOP GENERATED URL", urlArray[i]);

                // At 00:00 the next step wraps to 23:50; the URL carries only hour and minute, so
                // no date change is needed.
                if (hr==0 && mn==0) {
                    hr = 23;
                    mn = 50;
                }
                else if (hr!=0 && mn==0) {
                    hr = hr - 1;
                    mn = 50;
                }
                else {
                    mn = mn - 10;
                }
            }

            //EXECUTE THE DOWNLOADER ASYNC TASK FOR THE CURRENT VIEW MODE
            Log.i("GENERATED SAMPLE URL", urlArray[0]);
            // The constructor of the task hides the image and shows the loader before execute
            // starts the downloads on a background thread.
            new JMAAsyncDownloader(this, imageView).execute(urlArray);

        } catch (Exception e) {e.printStackTrace();}
    }

}
