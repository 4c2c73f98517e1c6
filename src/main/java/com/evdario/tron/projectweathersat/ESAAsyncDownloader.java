/*
 * Downloads one bitmap per URL on a background thread and returns them to ESAActivity for display.
 * The constructor runs on the calling thread and puts the activity into its loading state: it
 * hides the image, shows the progress views and disables the popup button. onPostExecute undoes
 * each of these on the UI thread and then calls SetStaticImageView. Results keep the order of the
 * URLs passed to execute.
 */
package com.evdario.tron.projectweathersat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

public class ESAAsyncDownloader  extends AsyncTask<String, Void, Bitmap[]> {
    private ImageView imageView;
    private Bitmap[] bitmapArray;
    /**
     * Holds the latest connection so that onPostExecute can disconnect it.
     */
    HttpURLConnection conn;
    ESAActivity childActivity;

    public ESAAsyncDownloader(ESAActivity childActivity, ImageView imageView){
        this.imageView = imageView;
        // Fixed at eleven slots indexed by argument position, so one execute call can pass at most
        // eleven URLs.
        this.bitmapArray = new Bitmap[11];
        this.childActivity = childActivity;

        imageView.setVisibility(View.GONE);
        childActivity.progressBar.setVisibility(View.VISIBLE);
        childActivity.loaderText.setVisibility(View.VISIBLE);

        childActivity.esaPopupButton.setClickable(false);
        childActivity.esaPopupButton.setEnabled(false);
    }

    protected Bitmap[] doInBackground(String... args){
        for(int i=0;i<args.length;i++) {
            try {
                conn = (HttpURLConnection) new URL(args[i]).openConnection();
                // Only the connect phase is bounded, at five seconds; no timeout is set here for
                // reading the stream.
                conn.setConnectTimeout(5000);
                bitmapArray[i] = BitmapFactory.decodeStream(conn.getInputStream());
                conn.disconnect();
            }catch(Exception e){
                // A failed URL is logged and its slot stays null, so the remaining URLs still
                // download.
                Log.e("DOWNLOAD ASYNC", e.getMessage());
            }
        }
        return bitmapArray;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onPostExecute(Bitmap[] bitmap){
        super.onPostExecute(bitmap);
        imageView.setVisibility(View.VISIBLE);
        childActivity.progressBar.setVisibility(View.GONE);
        childActivity.loaderText.setVisibility(View.GONE);

        childActivity.esaPopupButton.setClickable(true);
        childActivity.esaPopupButton.setEnabled(true);

        conn.disconnect();
        childActivity.SetStaticImageView(imageView, bitmap);
    }
}
