/*
 * Wraps a RESULTS list of LocationDetails; the shown constructor never assigns it, so getRESULTS
 * returns null unless it gets filled.
 */
package com.evdario.tron.projectweathersat;

import java.util.ArrayList;

    public class CityData {
        private ArrayList<LocationDetails> RESULTS;

    public CityData()
    {

    }

    public ArrayList<LocationDetails> getRESULTS() {
        return RESULTS;
    }

    }
