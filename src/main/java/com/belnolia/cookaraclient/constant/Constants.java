package com.belnolia.cookaraclient.constant;

public class Constants {
    /**
     * Last play state the library reported: "Playing", "Pause" or "Stopped".
     */
    public static String MUK_PLAT_STATUS = "Stopped";
    public static int MUK_PLAYSONGINDEX = 0;
    public static String MUK_SONGNAME = "";
    public static int MUK_CURRENT_PLAY_TIME = 0;
    public static boolean FirstPlaying = false;
    /**
     * 1 once SongFragment finds a KJBCode column in TableSong.
     */
    public static int ProductKJB = 0;
    // floating menu, in px: space between two items, and the extra lift of them all
    public static final int GAPS = 20;
    public static final int GAP = 10;

    /**
     * Unix time in seconds, the stamp of an order.
     */
    public static int getCurrentSecond() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
