/*
 * Holds the forecast parts that Gson reads from the JSON key "forecasts" and hands them out
 * through one getter.
 */
package com.evdario.tron.projectweathersat.WMIUtilities.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FiveDayForecast {
    @SerializedName("forecasts")
    ArrayList<SingleDayData> forecasts;
    metadata metadata;

    public FiveDayForecast()
    {
        // Keeps the list non-null when the JSON has no "forecasts" key.
        forecasts = new ArrayList<SingleDayData>();
    }

    public ArrayList<SingleDayData> getSingleDayDataArray()
    {
        return forecasts;
    }
}
