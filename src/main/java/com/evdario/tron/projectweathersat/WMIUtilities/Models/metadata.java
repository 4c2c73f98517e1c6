package com.evdario.tron.projectweathersat.WMIUtilities.Models;

/**
 * The forecast's metadata block; nothing reads it.
 */
public class metadata {
}
