/*
 * Shows a single tutorial page. create stores the page index in the fragment's arguments, and
 * onCreateView reads it back to choose the image and texts for that index. It then fills the
 * help_step1 layout and loads the image with Glide. Because the index is kept in the arguments,
 * the framework can rebuild the fragment and still show the same page.
 */
package com.telnodex.mykey.activity.tutorial.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnodex.mykey.R;
import com.bumptech.glide.Glide;

/**
 * Fragment d'un slider d'instructions au sujet de la fonctionnalité de clé mobile
 */
public class HelpKeyMobile extends Fragment {

    public static final String ARG_POSITION = "position";


    public static Fragment create(int position) {
        Fragment f = new HelpKeyMobile();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is set only by create, so instances must be built through create.
        int pos = getArguments().getInt(ARG_POSITION);

        int layout = 0;
        int image = 0;
        String title = "";
        String message = "";
        // Only index 0 has a title. Indexes 1 and 2 keep the empty title and differ only in their
        // image and message.
        switch (pos) {
            case 0:
                layout = R.layout.help_step1;
                image = R.drawable.onbo_1;
                title = getString(R.string.title_help_1);
                message = getString(R.string.message_help_1);
                break;
            case 1:
                layout = R.layout.help_step1;
                image = R.drawable.onbo_2;
                message = getString(R.string.message_help_2);
                break;
            case 2:
                layout = R.layout.help_step1;
                image = R.drawable.onbo_3;
                message = getString(R.string.message_help_3);
                break;
        }


        final ViewGroup rootView = (ViewGroup) inflater.inflate(layout, container, false);

        // Builds an android.resource URI from the package name and the drawable's numeric id, so
        // Glide can load the resource like any other URI.
        Uri path = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + image);

        AppCompatTextView labelTitle = rootView.findViewById(R.id.hmso_title);
        labelTitle.setText(title);

        AppCompatTextView labelMessage = rootView.findViewById(R.id.hmso_message);
        labelMessage.setText(message);

        // When there is no title, the message is anchored below the image instead of below the
        // empty title. On pages 1 and 2 it therefore sits directly under the image.
        if (title.isEmpty()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelMessage.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.hmso_image);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelMessage.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.hmso_title);
        }

        ImageView imageView = rootView.findViewById(R.id.hmso_image);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(path).into(imageView);

        return rootView;
    }


}
