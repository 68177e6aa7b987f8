/*
 * A bean for one reserved song with a getter and setter for each of its four text fields; each
 * field is null until it is set.
 */
package com.belnolia.cookaraclient.info;

/**
 * One reserved song: the random number is the stamp given to AddOrder.
 */
public class SongInformation {
    private String songName;
    private String songIndex;
    /**
     * Per the class comment, this holds the stamp given to AddOrder, kept as text.
     */
    private String numIndex;
    private String userID;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongIndex() {
        return songIndex;
    }

    public void setSongIndex(String songIndex) {
        this.songIndex = songIndex;
    }

    public String getNumIndex() {
        return numIndex;
    }

    public void setNumIndex(String numIndex) {
        this.numIndex = numIndex;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
