/*
 * Downloads a set of image URLs on a background thread and passes the bitmaps to JMAActivity's
 * frame animation. The constructor, run on the calling thread, hides the image and shows the
 * activity's loader and disables its popup button; onPostExecute reverses this and starts the
 * animation.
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

public class JMAAsyncDownloader extends AsyncTask <String, Void, Bitmap[]> {

    JMAActivity childActivity;
    HttpURLConnection conn;
    private Bitmap[] bitmapArray;
    private ImageView imageView;

    //CONSTRUCTOR RECEIVING CHILD VIEW OBJECTS _____________________________________________________________________________________________________
    public JMAAsyncDownloader (JMAActivity childObject, ImageView childImageView) {
        imageView = childImageView;
        // Eleven slots; slot i holds the image for URL i, so the newest-first order of the URLs is
        // kept.
        bitmapArray = new Bitmap[11];
        childActivity = childObject;
        imageView.setVisibility(View.GONE);
        childObject.progressBar.setVisibility(View.VISIBLE);
        childObject.loaderText.setVisibility(View.VISIBLE);
        childObject.jmaPopupButton.setClickable(false);
        childObject.jmaPopupButton.setEnabled(false);
    }

    @Override
    protected Bitmap[] doInBackground(String... strings) {

        //DOWNLOADING _____________________________________________________________________________________________
        for (int i = 0; i < strings.length; i++) {
            // A failed download is logged and leaves its slot null, which StartAnimation skips.
            try{
                URL url = new URL(strings[i]);
                conn = (HttpURLConnection) url.openConnection();
                // Only the connect time is bounded; reading the stream has no timeout set here.
                conn.setConnectTimeout(5000);
                bitmapArray[i] = BitmapFactory.decodeStream(conn.getInputStream());
                conn.disconnect();
            }
            catch (Exception e) {
                Log.e("DOWNLOAD ASYNC", e.getMessage());
            }
        }
        return bitmapArray;
    }


    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        super.onPostExecute(bitmaps);

        //CALLING THE ANIMATOR METHOD FROM THE PARENT ACTIVITY _______________________________________________________

        imageView.setVisibility(View.VISIBLE);
        // Restores the loader, text and popup button that the constructor changed, even when some
        // or all downloads failed.
        childActivity.progressBar.setVisibility(View.GONE);
        childActivity.loaderText.setVisibility(View.GONE);
        childActivity.jmaPopupButton.setClickable(true);
        childActivity.jmaPopupButton.setEnabled(true);

        conn.disconnect();
        // Hands the full array, nulls included, to the activity, which builds the animation from
        // the non-null frames.
        if (bitmaps.length > 1) {childActivity.StartAnimation(imageView, bitmaps);}
    }
}
