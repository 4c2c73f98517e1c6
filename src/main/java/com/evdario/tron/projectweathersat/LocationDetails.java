package com.evdario.tron.projectweathersat;

/**
 * One city-lookup result, filled by Gson from the keys name, lat and lon.
 */
public class LocationDetails {
    private String name;
    private double lat;
    private double lon;

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
