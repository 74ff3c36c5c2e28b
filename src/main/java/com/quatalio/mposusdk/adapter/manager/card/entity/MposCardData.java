package com.quatalio.mposusdk.adapter.manager.card.entity;

/**
 * Result of one card search: how the search ended and, when it ended OK, which reader found the
 * card. Only a magnetic card carries tracks; for IC and RF they are null.
 */
public class MposCardData {

    /**
     * How the search ended. The order is part of the Dart interface, which receives ordinals.
     */
    public enum EReturnType {
        /**
         * The Dart side receives the ordinal, so new constants go at the end to keep earlier
         * values.
         */
        OK,
        TIMEOUT,
        OTHER_ERR,
    }

    /**
     * Reader that found the card. The order is part of the Dart interface, which receives ordinals.
     */
    public enum ECardType {
        /**
         * The Dart side receives the ordinal, so new constants go at the end to keep earlier
         * values.
         */
        MAG,
        IC,
        RF,
    }

    /**
     * There are no setters; every field is fixed once the constructor returns.
     */
    private EReturnType eReturnType;
    private ECardType eCardType;
    private String track1;
    private String track2;
    private String track3;

    /**
     * For a search that found no card (TIMEOUT or OTHER_ERR); card type and tracks stay null.
     */
    public MposCardData(EReturnType eReturnType) {
        this.eReturnType = eReturnType;
    }

    /**
     * Nothing is checked here: the card type and tracks are stored as given, whatever the return
     * type.
     */
    public MposCardData(EReturnType eReturnType, ECardType eCardType, String track1, String track2, String track3) {
        this.eReturnType = eReturnType;
        this.eCardType = eCardType;
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    public ECardType geteCardType() {
        return eCardType;
    }

    public EReturnType geteReturnType() {
        return eReturnType;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }
}
