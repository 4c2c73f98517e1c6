/*
 * Downloads images on a background thread while the calling NOAAActivity shows its loader. The
 * constructor runs on the caller's thread, hides the target image and locks the popup button.
 * doInBackground fetches and decodes each URL into bitmapArray, then onPostExecute undoes the
 * locking and passes the array to SetStaticImageView.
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

public class NOAAAsyncDownloader extends AsyncTask<String, Void, Bitmap[]>
{
    /**
     * Last connection opened; kept as a field so onPostExecute can disconnect it.
     */
    HttpURLConnection conn;
    private ImageView imageView;
    private Bitmap[] bitmapArray;
    NOAAActivity childActivity;

    public NOAAAsyncDownloader(NOAAActivity _childActivity, ImageView _imageView)
    {
        imageView = _imageView;
        // Fixed at 11 slots, one per URL given to execute; the callers shown pass one.
        bitmapArray = new Bitmap[11];
        childActivity = _childActivity;

        imageView.setVisibility(View.GONE);

        //show loader
        _childActivity.progressBar.setVisibility(View.VISIBLE);
        _childActivity.loaderText.setVisibility(View.VISIBLE);
        childActivity.noaaPopupButton.setClickable(false);
        childActivity.noaaPopupButton.setEnabled(false);
    }


    @Override
    protected Bitmap[] doInBackground(String... strings)
    {
        for (int ind=0; ind<strings.length; ind++)
        {
            try
            {
                URL url = new URL(strings[ind]);
                conn = (HttpURLConnection) url.openConnection();
                // Limits only the connect phase to five seconds; reading the stream keeps the
                // default timeout.
                conn.setConnectTimeout(5000);
                // A URL whose fetch throws is logged and skipped, leaving its slot null while
                // later URLs still load.
                bitmapArray[ind] = BitmapFactory.decodeStream(conn.getInputStream());
                conn.disconnect();
            }
            catch (Exception e)
            {
                Log.e("DOWNLOAD ASYNC", e.getMessage());
            }
        }
        return bitmapArray;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onPostExecute(Bitmap[] _bitmap)
    {
        super.onPostExecute(_bitmap);
        imageView.setVisibility(View.VISIBLE);
        childActivity.progressBar.setVisibility(View.GONE);
        childActivity.loaderText.setVisibility(View.GONE);
        childActivity.noaaPopupButton.setClickable(true);
        childActivity.noaaPopupButton.setEnabled(true);
        conn.disconnect();
        childActivity.SetStaticImageView(imageView, _bitmap);
    }
}
