/*
 * Carries one song row between the song database, the favourites and the menu actions. Its song
 * index, kept as text, is what the order, play and top calls send to the machine.
 */
package com.belnolia.cookaraclient.info;

public class SongInfo {
    private String songIndex;
    private String singerName;
    private String songName;
    /**
     * 1 when read from the favourites, 0 from the song database.
     */
    int favo;
    /**
     * The file type and subtype are read as ints from TableSong's FileType and SubFileType
     * columns.
     */
    private int fileType;
    private int subFileType;

    public SongInfo(String songIndex, String singerName, String songName, int favo, int fileType, int subFileType) {
        this.songIndex = songIndex;
        this.singerName = singerName;
        this.songName = songName;
        this.favo = favo;
        this.fileType = fileType;
        this.subFileType = subFileType;
    }

    public String getSongIndex() {
        return songIndex;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSongName() {
        return songName;
    }

    public int getFileType() {
        return fileType;
    }

    public int getSubFileType() {
        return subFileType;
    }
}
