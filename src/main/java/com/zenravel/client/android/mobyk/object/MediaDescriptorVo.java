package com.zenravel.client.android.mobyk.object;

/** A media: its id and the url it is loaded from. */
public class MediaDescriptorVo {
    private String id;
    private String url;

    public MediaDescriptorVo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
