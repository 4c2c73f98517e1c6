/*
 * A full-screen viewer for satellite images. It sizes one image view to the screen, starts
 * downloading an eight-frame animation on creation, and has a dropdown button that opens
 * ISRO_popup in a panel for choosing other modes. StaticImageView maps a mode name to a label and
 * one or more image URLs, clears the view, and passes the URLs to ISROAsyncDownloader. The
 * downloader then calls back into StartAnimation or SetStaticImageView depending on how many
 * frames arrived. viewMode holds the current mode and is read through GetViewMode.
 */
package com.evdario.tron.projectweathersat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class ISROActivity extends AppCompatActivity {

    private ImageView imageView;
    private AdView adView;
    /**
     * Starts as the animated mode because onCreate begins that download directly, without going
     * through StaticImageView.
     */
    public String viewMode = "InsatAnimated";
    public ProgressBar progressBar;
    public TextView loaderText;
    /**
     * The container the popup fragment is placed in; it is made visible before each popup
     * transaction.
     */
    public LinearLayout isroPopupPanel;
    public LinearLayout isroPopupButton;
    private ImageView isroPopupButtonImage;
    private TextView isroPopupButtonText;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_isro);

        Context mediaContext = getApplicationContext();
        final DisplayMetrics displayMetrics = mediaContext.getResources().getDisplayMetrics();

        double displayHeight = displayMetrics.heightPixels;
        double displayWidth = displayMetrics.widthPixels;
        imageView = findViewById(R.id.isroImageView);

        // Leaves a 2% horizontal and 20% vertical margin. For a 1080 by 1920 screen, the width is
        // 1080 − 21.6 → 1058 px and the height is 1920 − 384 → 1536 px, with the cast dropping the
        // fraction.
        imageView.getLayoutParams().width = (int)(Math.floor(displayWidth) - (displayWidth * 0.02D));
        imageView.getLayoutParams().height = (int)(Math.floor(displayHeight) - (displayHeight * 0.20D));

        progressBar = findViewById(R.id.progressBar);
        loaderText = findViewById(R.id.loaderText);
        isroPopupPanel = findViewById(R.id.isroPopupPanel);
        isroPopupButton = findViewById(R.id.isroPopupButton);
        isroPopupButtonImage = findViewById(R.id.isroPopupButtonImage);
        isroPopupButtonText = findViewById(R.id.isroPopupButtonText);

        isroPopupButtonText.setText(R.string.insatAnimated);
        // Swaps the arrow icon to give press feedback. Returning false lets the click listener
        // below still receive the tap.
        isroPopupButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        isroPopupButtonImage.setImageResource(R.drawable.ic_down_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        isroPopupButtonImage.setImageResource(R.drawable.ic_down_released);
                        break;
                }
                return false;
            }
        });
        isroPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isroPopupPanel.setVisibility(View.VISIBLE);
                ISRO_popup popup = new ISRO_popup();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Using replace together with addToBackStack lets a back press or a popBackStack
                // call remove the popup again.
                transaction.replace(R.id.isroPopupPanel, popup);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        // The same eight-frame request that StaticImageView issues for "InsatAnimated", which
        // matches the default viewMode.
        new ISROAsyncDownloader(this,imageView).execute(UrlGenerationEngine("http://satellite.imd.gov.in/img/animation3d/3Dasiasec_ir1"));
    }

    /**
     * Builds a looping frame animation from the downloaded bitmaps, skipping null slots so that
     * failed frames and unused array slots don't appear. Each frame shows for 300 ms, so eight
     * frames cycle in 2.4 s. The animation is set as the background rather than the image, which
     * is why ResetImageView clears both.
     */
    public void StartAnimation(ImageView imageView, Bitmap[] bitmap){

        imageView.setVisibility(View.VISIBLE);
        AnimationDrawable iRanimation = new AnimationDrawable();
        for(int i = 0;i<bitmap.length;i++){
            if(bitmap[i] != null){
                BitmapDrawable drawable = new BitmapDrawable(getApplicationContext().getResources(), bitmap[i]);
                iRanimation.addFrame(drawable,300);
            }
        }
        iRanimation.setOneShot(false);
        imageView.setBackground(iRanimation);
        iRanimation.start();
    }
    /**
     * Each branch records the mode, updates the button label, clears the old image and starts a
     * new download. Only "InsatAnimated" passes eight frame URLs; the others pass one. A name that
     * matches no branch changes nothing.
     */
    public void StaticImageView(String mode){

        if(mode == "InsatAnimated"){
            SetViewMode(mode);
            isroPopupButtonText.setText(R.string.insatAnimated);
            ResetImageView();
            new ISROAsyncDownloader(this,imageView).
                    execute(UrlGenerationEngine("http://satellite.imd.gov.in/img/animation3d/3Dasiasec_ir1"));
        }
        else if(mode == "Microphysics"){
            SetViewMode(mode);
            isroPopupButtonText.setText(R.string.insatMicrophysics);
            ResetImageView();
            new ISROAsyncDownloader(this,imageView).
                    execute("http://satellite.imd.gov.in/img/3DRasiasec_mp.jpg");
        }
        else if(mode == "InsatCloudMask"){
            SetViewMode(mode);
            isroPopupButtonText.setText(R.string.insatCloudMask);
            ResetImageView();
            new ISROAsyncDownloader(this,imageView).
                    execute("http://satellite.imd.gov.in/img/3DR_cloud-mask.jpg");
        }
        else if(mode == "InsatSmoke"){
            SetViewMode(mode);
            isroPopupButtonText.setText(R.string.insatSmoke);
            ResetImageView();
            new ISROAsyncDownloader(this,imageView).
                    execute("http://satellite.imd.gov.in/img/3DR_smoke.jpg");
        }
        else if(mode == "InsatAerosol"){
            SetViewMode(mode);
            isroPopupButtonText.setText(R.string.insatAerosol);
            ResetImageView();
            new ISROAsyncDownloader(this,imageView).
                    execute("http://satellite.imd.gov.in/img/3DR_aerosol.jpg");
        }
        else if(mode == "InsatFire"){
            SetViewMode(mode);
            isroPopupButtonText.setText(R.string.insatFire);
            ResetImageView();
            new ISROAsyncDownloader(this,imageView).
                    execute("http://satellite.imd.gov.in/img/3DR_fire.jpg");
        }
        else if(mode == "InsatFog"){
            SetViewMode(mode);
            isroPopupButtonText.setText(R.string.insatFog);
            ResetImageView();
            new ISROAsyncDownloader(this,imageView).
                    execute("http://satellite.imd.gov.in/img/3DR_fog.jpg");
        }
        else if(mode == "InsatVisibleWind"){
            SetViewMode(mode);
            isroPopupButtonText.setText(R.string.insatVisibleWind);
            ResetImageView();
            new ISROAsyncDownloader(this,imageView).
                    execute("http://satellite.imd.gov.in/img/3D_viswind.jpg");
        }
        else if(mode == "InsatCloudMotionWind"){
            SetViewMode(mode);
            isroPopupButtonText.setText(R.string.insatCloudMotionWind);
            ResetImageView();
            new ISROAsyncDownloader(this,imageView).
                    execute("http://satellite.imd.gov.in/img/3D_cmv.jpg");
        }
        else if(mode == "InsatHighLevelWind"){
            SetViewMode(mode);
            isroPopupButtonText.setText(R.string.insatHighLevelWind);
            ResetImageView();
            new ISROAsyncDownloader(this,imageView).
                    execute("http://satellite.imd.gov.in/img/3D_hlwind.jpg");
        }
    }

    /**
     * Shows only slot 0. Single-URL downloads fill just that slot, because the downloader stores
     * the bitmap from the i-th URL at index i.
     */
    public void SetStaticImageView(ImageView imageView,Bitmap [] bitmap){

        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap[0]);
    }

    /**
     * Clears both the source bitmap and the background, so neither an earlier still image nor a
     * running animation stays visible while the next download is in progress.
     */
    private void ResetImageView() {
        imageView.setImageBitmap(null);
        imageView.setBackground(null);
    }

    public void SetViewMode(String mode){
        viewMode = mode;
    }

    public String GetViewMode(){
        return viewMode;
    }

    // Builds the eight animation frame URLs, numbered 41 to 48
    public String[] UrlGenerationEngine(String sourceUrl){
        String[] url = new String[8];
        // Counts down from 47 and adds 1 when building each name: i = 7 gets 48, i = 6 gets 47,
        // and so on until i = 0 gets 41. This leaves the frames in ascending order for the
        // animation.
        int index = 47;
        for(int i = url.length - 1; i >= 0; i-- ){
            url[i] = sourceUrl + String.valueOf(index + 1) + ".jpg";
            index--;
        }
        return url;
    }

    @Override
    protected void onDestroy() {
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }
}
