/*
 * Holds one sample: a timestamp, longitude, latitude and its LapTimer source.
 */
package com.gallavik.xdrop;

public final class TimedSample {
    public LapTimer source;
    public long timestamp;
    public double longitude;
    public double latitude;
}
