// Stand-in for Glide's RequestBuilder (com.bumptech.glide.RequestBuilder): only into(ImageView),
// which sets the image from the URI at once (no cache, no background loading).
package com.bumptech.glide;

import android.net.Uri;
import android.widget.ImageView;

public class RequestBuilder {

    private final Uri mUri;

    RequestBuilder(Uri uri) {
        mUri = uri;
    }

    public void into(ImageView view) {
        view.setImageURI(mUri);
    }
}
