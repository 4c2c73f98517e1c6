/*
 * Public-field holder for one weather observation, including a nested Metric value.
 */
package com.evdario.tron.projectweathersat;

public class Observation
{
    public String sky_cover;
    public String wdir_cardinal;
    public Metric metric;
    public String dow;
    public String phrase_32char;
    public String sunrise;
    public String sunset;
}
