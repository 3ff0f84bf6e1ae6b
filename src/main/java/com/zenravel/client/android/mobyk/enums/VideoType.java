package com.zenravel.client.android.mobyk.enums;

/** Video formats of a read-video action ("format"); the numbers are chosen here. */
public enum VideoType {
    MPEG_4(1, "video/mp4");

    private final int id;
    private final String name;

    VideoType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The video type of a format number, or null. */
    public static VideoType getVideoType(int id) {
        for (VideoType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
