package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception of the same name (served only as AARs).
 */
public class GooglePlayServicesRepairableException extends Exception {
}
