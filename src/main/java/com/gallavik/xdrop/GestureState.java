package com.gallavik.xdrop;

/**
 * One touch gesture on the video player. type: 0 tap, 1 not decided yet, 2 volume (right half,
 * vertical), 3 brightness (left half, vertical), 4 seek (horizontal). offset is the drag distance
 * in percent of the view's height (vertical) or width (horizontal), up and right positive.
 * The plain values are read when the gesture starts; the start* copies are the base the offset is
 * added to.
 */
public class GestureState {
    public int type = 1;
    public int offset;

    public int volume;
    public int maxVolume;
    public int startVolume;
    public int volumeProgressMax = 100;
    /** Highest volume a gesture may reach, in percent of maxVolume. */
    public int volumePercentLimit = 100;

    public int brightness;
    public int maxBrightness = 255;
    public int startBrightness;

    public int position;
    public int startPosition;
    public int duration;
    public int seekPosition;

    /** Makes the values read at the start of the gesture its base. */
    public void begin() {
        startVolume = volume;
        startBrightness = brightness;
        startPosition = position;
        seekPosition = position;
    }
}
