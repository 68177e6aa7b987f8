package com.belnolia.cookaraclient.info;

/**
 * A song language: its LanType and name. Lists of them sort by name.
 */
public class LanguageInfo implements Comparable<LanguageInfo> {
    private int index;
    private String strlanguage;

    public LanguageInfo(int index, String strlanguage) {
        this.index = index;
        this.strlanguage = strlanguage;
    }

    public int getIndex() {
        return index;
    }

    public String getStrlanguage() {
        return strlanguage;
    }

    @Override
    public int compareTo(LanguageInfo other) {
        return strlanguage.compareTo(other.strlanguage);
    }
}
