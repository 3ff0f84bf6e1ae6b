package com.zenravel.core.ui.view.module.gallery;

/**
 * Gives a GalleryGridView its layout and media field, and hears its selections and its requests
 * for more entities.
 */
public interface GalleryDataSource {

	int getNumberOfColumns();

	int getMediaFieldId();

	int getThumbnailWidth();

	int getThumbnailHeight();

	float getRatio();

	void selectMobyt(String uid, int position);

	void callNextMobyts();
}
