package com.zenravel.client.android.mobyk.view.element;

/** An image element view whose image the user can pick (image-picker action). */
public interface IImageElementView extends ElementViewInterface {
    boolean isUserEdited();

    void setUserEdited(boolean userEdited);

    void setSelectedMediaUid(String mediaUid);
}
