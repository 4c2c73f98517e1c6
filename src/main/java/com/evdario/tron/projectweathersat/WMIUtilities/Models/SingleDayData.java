/*
 * Stores one forecast part as seven strings, set once in the constructor and read back through
 * getters, with no setters. Nothing is parsed or checked here, so callers such as the adapter
 * parse temp and compare day_ind themselves.
 */
package com.evdario.tron.projectweathersat.WMIUtilities.Models;

public class SingleDayData {

    private String hi;
    private String wc;
    private String day_ind;
    private String long_daypart_name;
    private String daypart_name;
    private String phrase_32char;
    private String temp;

    /**
     * Stores each argument as given, nulls included.
     */
    public SingleDayData (String hi, String wc, String day_ind, String long_daypart_name, String daypart_name, String phrase_32char, String temp)
    {
        this.hi = hi;
        this.wc = wc;
        this.day_ind = day_ind;
        this.long_daypart_name = long_daypart_name;
        this.daypart_name = daypart_name;
        this.phrase_32char = phrase_32char;
        this.temp = temp;
    }

    public String gethi()
    {
        return hi;
    }

    public String getwc()
    {
        return wc;
    }

    public String getDay_ind()
    {
        return day_ind;
    }

    public String getlong_daypart_name()
    {
        return long_daypart_name;
    }

    public String getdaypart_name()
    {
        return daypart_name;
    }

    public String getphrase_32char()
    {
        return phrase_32char;
    }

    public String gettemp()
    {
        return temp;
    }

}
