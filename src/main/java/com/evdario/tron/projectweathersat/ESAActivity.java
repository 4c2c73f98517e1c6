/*
 * Shows one full-screen satellite image at a time, chosen from a fixed set of products by a string
 * key. onCreate sizes the image view from the display metrics, wires the popup button and starts
 * an ESAAsyncDownloader for the default infrared product. StaticImageView maps a key to a view
 * mode, a button label and an image URL, clears the current image, then starts a new download. The
 * downloader reads the public progressBar, loaderText and esaPopupButton fields while it runs and
 * hands its result back through SetStaticImageView.
 */
package com.evdario.tron.projectweathersat;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class ESAActivity extends Activity {
    private ImageView imageView;
    /**
     * Key of the product currently shown; it starts as the infrared product that onCreate
     * downloads and is replaced through SetViewMode each time StaticImageView switches product.
     */
    public String viewMode = "ESAIRLow";
    /**
     * Public so ESAAsyncDownloader can disable esaPopupButton during a download; esaPopupPanel is
     * the container that the popup fragment is placed into.
     */
    public LinearLayout esaPopupPanel, esaPopupButton;
    /**
     * Shown by the ESAAsyncDownloader constructor and hidden again in its onPostExecute, together
     * with loaderText.
     */
    public ProgressBar progressBar;
    public TextView loaderText;

    private ImageView esaPopupButtonImage;
    private TextView esaPopupButtonText;

    private AdView adView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the image can use the full display height read below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_esa);

        // Sizes come from the display in pixels and are held as doubles so the percentage cuts
        // below stay fractional until the final int cast.
        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        final double HEIGHT = metrics.heightPixels;
        final double WIDTH = metrics.widthPixels;

        imageView = findViewById(R.id.esaImageView);
        // Width keeps 98% of the screen: for 1080 px, 1080 - 21.6 = 1058.4, which the cast cuts to
        // 1058.
        imageView.getLayoutParams().width = (int) (Math.floor(WIDTH) - (0.02 * WIDTH));
        // Height keeps 80% of the screen: for 1920 px, 1920 - 384 = 1536.
        imageView.getLayoutParams().height = (int) (Math.floor(HEIGHT) - (0.20 * HEIGHT));

        progressBar = findViewById(R.id.progressBar);
        loaderText = findViewById(R.id.loaderText);

        esaPopupPanel = findViewById(R.id.esaPopupPanel);
        esaPopupButton = findViewById(R.id.esaPopupButton);
        esaPopupButtonImage = findViewById(R.id.esaPopupButtonImage);
        esaPopupButtonText = findViewById(R.id.esaPopupButtonText);

        // Swaps the arrow drawable on press and on release to give touch feedback.
        esaPopupButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:                   // On press
                        esaPopupButtonImage.setImageResource(R.drawable.ic_down_pressed);
                        break;
                    case MotionEvent.ACTION_UP:                     // On release
                        esaPopupButtonImage.setImageResource(R.drawable.ic_down_released);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view still fires the click
                // listener set below.
                return false;
            }
        });
        esaPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is made visible first, because the fragment placed into it would not
                // show inside a hidden container.
                esaPopupPanel.setVisibility(View.VISIBLE);

                ESA_popup esaPopup = new ESA_popup();
                FragmentTransaction  transaction = getFragmentManager().beginTransaction();

                // replace removes any popup already in the panel, so repeated clicks still leave a
                // single popup fragment there.
                transaction.replace(R.id.esaPopupPanel, esaPopup);
                // The back stack entry lets the back button remove the popup instead of closing
                // the activity.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // The label and the first download match the default viewMode, so the button names the
        // product being loaded.
        esaPopupButtonText.setText(R.string.esaIRLow);
        // Creating the downloader hides the image view and disables the popup button until the
        // bitmap arrives.
        new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_IR039_SouthernAsia.jpg");
    }

    /**
     * Switches the displayed product: each branch records the key, updates the button label,
     * clears the old bitmap so it is not shown while loading, and then downloads one image for
     * that key. A key that matches no branch changes nothing.
     */
    public void StaticImageView(String satType) {
        if (satType == "ESAIRLow") {
            SetViewMode("ESAIRLow");
            esaPopupButtonText.setText(R.string.esaIRLow);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_IR039_SouthernAsia.jpg");
        }
        else if (satType == "ESAIRHigh") {
            SetViewMode("ESAIRHigh");
            esaPopupButtonText.setText(R.string.esaIRHigh);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_IR108_SouthernAsia.jpg");
        }
        else if (satType == "ESAVisible") {
            SetViewMode("ESAVisible");
            esaPopupButtonText.setText(R.string.esaVisible);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_VIS006Color_SouthernAsia.jpg");
        }
        else if (satType == "ESANaturalColor") {
            SetViewMode("ESANaturalColor");
            esaPopupButtonText.setText(R.string.esaNaturalColor);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_RGBNatColour_SouthernAsia.jpg");
        }
        else if (satType == "ESAAMV") {
            SetViewMode("ESAAMV");
            esaPopupButtonText.setText(R.string.esaAMV);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_AMV_SouthernAsia.png");
        }
        else if (satType == "ESAMPE") {
            SetViewMode("ESAMPE");
            esaPopupButtonText.setText(R.string.esaMPE);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_MPE_SouthernAsia.png");
        }
        else if (satType == "ESAAirmass") {
            SetViewMode("ESAAirmass");
            esaPopupButtonText.setText(R.string.esaAirmass);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_RGBAirmass_SouthernAsia.jpg");
        }
        else if (satType == "ESAAsh") {
            SetViewMode("ESAAsh");
            esaPopupButtonText.setText(R.string.esaAsh);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_RGBAsh_SouthernAsia.jpg");
        }
        else if (satType == "ESAConvection") {
            SetViewMode("ESAConvection");
            esaPopupButtonText.setText(R.string.esaConvection);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_RGBConvection_SouthernAsia.jpg");
        }
        else if (satType == "ESADust") {
            SetViewMode("ESADust");
            esaPopupButtonText.setText(R.string.esaDust);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_RGBDust_SouthernAsia.jpg");
        }
        else if (satType == "ESAFog") {
            SetViewMode("ESAFog");
            esaPopupButtonText.setText(R.string.esaFog);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_RGBFog_SouthernAsia.jpg");
        }
        else if (satType == "ESASnow") {
            SetViewMode("ESASnow");
            esaPopupButtonText.setText(R.string.esaSnow);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_RGBSolarDay_SouthernAsia.jpg");
        }
        else if (satType == "ESAFire") {
            SetViewMode("ESAFire");
            esaPopupButtonText.setText(R.string.esaFire);
            ResetImageView();
            new ESAAsyncDownloader(ESAActivity.this, imageView).execute("https://eumetview.eumetsat.int/static-images/latestImages/EUMETSAT_MSGIODC_FIR_SouthernAsia.png");
        }
    }

    /**
     * Callback from ESAAsyncDownloader. Only the first bitmap is shown, because each download here
     * passes a single URL. A failed download leaves images[0] null, which shows an empty view.
     */
    public void SetStaticImageView(ImageView imageView, Bitmap[] images) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(images[0]);
    }

    /**
     * Clears both the bitmap and the background so nothing of the previous product stays visible
     * while the next one loads.
     */
    private void ResetImageView(){
        imageView.setImageBitmap(null);
        imageView.setBackground(null);
    }

    public void SetViewMode(String mode) { viewMode = mode; }

    public String GetViewMode() {
        return viewMode;
    }

    /**
     * Builds eight file names numbered 41 to 48 in ascending order. The loop fills from the last
     * slot down, so j=7 gets imageName + "48.jpg" and j=0 gets imageName + "41.jpg".
     */
    public String[] UrlGenerationEngine(String imageName){
        String[] imageURLs = new String[8];
        int i = 48;
        for(int j=imageURLs.length-1; j>=0; j--){
            imageURLs[j] = imageName + String.valueOf(i) + ".jpg";
            i--;
        }
        return imageURLs;
    }
}
