// Stand-in for Glide (com.bumptech.glide.Glide, not served by Maven Central here): only
// with(Fragment), which returns a RequestManager for load(Uri).into(ImageView).
package com.bumptech.glide;

import android.support.v4.app.Fragment;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Fragment fragment) {
        return new RequestManager();
    }
}
