// Stand-in for Glide's RequestManager (com.bumptech.glide.RequestManager): only load(Uri).
package com.bumptech.glide;

import android.net.Uri;

public class RequestManager {

    RequestManager() {
    }

    public RequestBuilder load(Uri uri) {
        return new RequestBuilder(uri);
    }
}
