/*
 * Shows a list of forecast parts as RecyclerView rows, each inflated from the given layout id and
 * sized to one fifth of the screen width. Only daytime parts other than today are filled in, each
 * with its temperature and a degree sign, a three-letter day name and a weather icon.
 * ForecastConditionsProvider picks that icon from the lower-cased phrase. The adapter keeps a
 * reference to the caller's list rather than a copy.
 */
package com.evdario.tron.projectweathersat.WMIUtilities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdario.tron.projectweathersat.R;
import com.evdario.tron.projectweathersat.WMIUtilities.Models.SingleDayData;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiDayForecastAdapter extends RecyclerView.Adapter<MultiDayForecastAdapter.ViewHolder> {
    /**
     * Pixels taken off each fifth of the screen width when an item is sized.
     */
    private static final int adjustmentFactor = 10;
    private Context context;
    private int listItemLayout;
    private ArrayList<SingleDayData> itemList;

    public MultiDayForecastAdapter(Context context, int layoutId, ArrayList<SingleDayData> data) {
        listItemLayout = layoutId;
        itemList = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown and no binding happens.
        return (itemList == null) ? 0 : itemList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(listItemLayout, parent, false);
        ViewHolder myViewHolder = new ViewHolder(view);

        ArrayList<Float> screenDimens = GetDeviceDimensions();
        final float scale = context.getResources().getDisplayMetrics().density;
        // Index 1 holds the width in dp, which is turned back into pixels with a rounding offset.
        // For example, 360 dp at density 3 gives 1080.5, so each item is round(216.1 - 10) = 206
        // px wide.
        float px = screenDimens.get(1) * scale + 0.5f;

        // five items share the screen width
        view.getLayoutParams().width = Math.round((px / 5) - adjustmentFactor);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MultiDayForecastAdapter.ViewHolder holder, int position) {
        // Only daytime parts ("d", any case) other than "today" are filled in. Other positions
        // show blank, also in a holder recycled from a filled one.
        holder.temperatureTextView.setText("");
        holder.dayNameTextView.setText("");
        holder.conditionImageView.setImageDrawable(null);
        if (itemList.get(position).getDay_ind().toLowerCase().equals("d"))
        {
            if (!itemList.get(position).getdaypart_name().toLowerCase().equals("today"))
            {
                // temp must parse as an int or this throws NumberFormatException, and
                // long_daypart_name needs at least three characters; for example "Monday" shows
                // "Mon".
                holder.temperatureTextView.setText(Integer.parseInt(itemList.get(position).gettemp()) + "°");
                holder.dayNameTextView.setText(itemList.get(position).getlong_daypart_name().subSequence(0, 3));
                // A new provider is built for each bind, and the icon id is 0 if no drawable of
                // that name exists.
                holder.conditionImageView.setImageResource(new ForecastConditionsProvider(context).ProvideCondition(itemList.get(position).getphrase_32char().toLowerCase()));
            }
        }
    }

    // ViewHolder is the item class that stores compatible views for the recyclerview in memory
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView temperatureTextView;
        public TextView dayNameTextView;
        public ImageView conditionImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout passed to the adapter must contain these three ids, or the fields stay
            // null and binding throws.
            temperatureTextView = itemView.findViewById(R.id.item_one);
            dayNameTextView = itemView.findViewById(R.id.item_two);
            conditionImageView = itemView.findViewById(R.id.item_three);
        }
    }

    private ArrayList<Float> GetDeviceDimensions() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // Dividing pixels by density gives dp, and the list holds height first and width second.
        final float scale = this.context.getResources().getDisplayMetrics().density;
        float height = displayMetrics.heightPixels / scale; // basic dimensional conversion from pixels to dp
        float width = displayMetrics.widthPixels / scale;

        return new ArrayList<Float>(Arrays.asList(new Float[] {height, width}));
    }
}
