/*
 * Wrapper holding a single Observation in a public field.
 */
package com.evdario.tron.projectweathersat;

public class WeatherData
{
    public Observation observation;
}
