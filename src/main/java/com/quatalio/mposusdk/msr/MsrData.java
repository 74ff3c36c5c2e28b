package com.quatalio.mposusdk.msr;

/**
 * Tracks read from a magnetic stripe swipe, decoded as text. A track the reply gives no bytes for
 * keeps its empty default, so every getter returns a String, never null, unless a caller set null.
 */
public class MsrData {
    /**
     * Setters keep whatever they are given, null included.
     */
    private String track1 = "";//磁道1
    private String track2 = "";//磁道2
    private String track3 = "";//磁道3

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }
}
