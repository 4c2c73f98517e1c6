/*
 * Plain holder for a weather condition's image resource id, description text and color code.
 */
package com.evdario.tron.projectweathersat.WMINotifications;

public class Condition
{
    public int resourceId;
    public String description;
    public String colorCode;
}
