/*
 * Holds the name of one recording from the machine's list, as shown by RecordFragment.
 */
package com.belnolia.cookaraclient.info;

public class RecSongInformation {
    private String recSongName;

    public RecSongInformation(String recSongName) {
        this.recSongName = recSongName;
    }

    public String getRecSongName() {
        return recSongName;
    }
}
