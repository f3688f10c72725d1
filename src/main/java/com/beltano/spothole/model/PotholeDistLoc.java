/*
 * Pairs a whole-number distance with a pothole location.
 */
package com.beltano.spothole.model;

import android.location.Location;

public class PotholeDistLoc {
    public int potholeDistance;


    public PotholeDistLoc(double dist, Location pot) {
        // The cast drops the fraction, so 0.97 becomes 0.
        potholeDistance = (int) dist;
        potholeLocation = new PotLocation(pot);
    }


    public PotLocation potholeLocation;
}
