/*
 * Downloads one or more images off the UI thread and hands them to ISROActivity for display. The
 * constructor runs on the calling thread: it hides the image, shows the progress bar and loading
 * text, and disables the popup button. doInBackground fetches each URL in order into a nine-slot
 * array, logging and skipping any failure. onPostExecute re-enables the button and then chooses
 * the animation, a still image or an error message according to how many bitmaps arrived.
 */
package com.evdario.tron.projectweathersat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

public class ISROAsyncDownloader extends AsyncTask<String,Void,Bitmap[]> {

    private ImageView imageView;
    private Bitmap [] bitmapArray;
    ISROActivity childActivity;
    HttpURLConnection conn;

    public ISROAsyncDownloader(ISROActivity isroActivity,ImageView imageView){
        this.imageView = imageView;
        // Nine slots hold either the eight animation frames or a single still image; slots that
        // are never filled stay null.
        bitmapArray = new Bitmap[9];
        this.childActivity = isroActivity;
        imageView.setVisibility(View.GONE);
        isroActivity.progressBar.setVisibility(View.VISIBLE);
        isroActivity.loaderText.setVisibility(View.VISIBLE);
        isroActivity.isroPopupButton.setClickable(false);
        isroActivity.isroPopupButton.setEnabled(false);
        isroActivity.loaderText.setText(R.string.loadingText);
    }

    @Override
    protected Bitmap[] doInBackground(String... params) {

        for(int i = 0; i < params.length; i++) {
            try{
                URL imageUrl = new URL(params[i]);
                conn = (HttpURLConnection) imageUrl.openConnection();
                // Uses a 5 s connect timeout. A failure leaves slot i null and the loop moves on
                // to the next URL.
                conn.setConnectTimeout(5000);
                bitmapArray[i] = (BitmapFactory
                        .decodeStream(conn.getInputStream()));
                conn.disconnect();
            } catch(Exception e){
                Log.e("DOWNLOAD ASYNC", e.getMessage());
            }
        }
        return bitmapArray;
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmap) {
        super.onPostExecute(bitmap);

        childActivity.progressBar.setVisibility(View.GONE);
        childActivity.isroPopupButton.setClickable(true);
        childActivity.isroPopupButton.setEnabled(true);
        conn.disconnect();
        // Counts the non-null slots: two or more start the animation, exactly one shows a still
        // image, and zero shows the timeout message.
        int bufferSize = 0;
        for(int i = 0;i<bitmap.length;i++){
            if (bitmap[i] != null) {
                bufferSize++;
            }
        }
        if(bufferSize > 1){
            imageView.setVisibility(View.VISIBLE);
            childActivity.loaderText.setVisibility(View.INVISIBLE);
            childActivity.StartAnimation(imageView,bitmap);
        }
        else if(bufferSize == 1){
            imageView.setVisibility(View.VISIBLE);
            childActivity.loaderText.setVisibility(View.INVISIBLE);
            childActivity.SetStaticImageView(imageView,bitmap);
        }
        else {
            imageView.setVisibility(View.GONE);
            childActivity.loaderText.setVisibility(View.VISIBLE);
            childActivity.loaderText.setText(R.string.instaTimeoutError);
        }
        Log.i("TOTAL BUFFERED", String.valueOf(bufferSize));
        Log.i("LENGTH OF ARRAY",String.valueOf(bitmap.length));
    }
}
