/*
 * Holds one entry of a sound list: its title, file name and checked flag. Entries sort by title,
 * and the entry whose title equals the default sound title always comes first.
 */
package com.dradania.gshockplus.application;

public final class SoundListInfo implements Comparable<SoundListInfo> {
    private final String mTitle;
    private final String mFileName;
    private boolean mChecked = false;
    /**
     * Each entry carries its own default title, and compareTo uses the one held by the receiver.
     */
    private final String mDefaultSoundTitle;

    public static final  int DEFAULT_SOUND_POSITION = 0;

    public SoundListInfo(String aTitle, String aFileName, String aDefaultSoundTitle) {
        mTitle = aTitle;
        mFileName = aFileName;
        mDefaultSoundTitle = aDefaultSoundTitle;
    }

    public String getTitle() {
        return mTitle;
    }
    public String getFileName() {
        return mFileName;
    }
    public void setChecked(boolean aChecked) {
        mChecked = aChecked;
    }
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public int compareTo(SoundListInfo another) {
        String title = getTitle();
        String anotherTitle = another.getTitle();
        if(title == null) {
            return -1;
        }
        if(anotherTitle == null) {
            return 1;
        }
        if(title.equals(mDefaultSoundTitle)) {
            // 「App定義値」は必ず先頭にする
            return -1;
        }
        if(anotherTitle.equals(mDefaultSoundTitle)) {
            // 「App定義値」は必ず先頭にする
            return 1;
        }
        return title.compareTo(anotherTitle);
    }
}
