/*
 * Image view that loads and starts the animated network error drawable and centres itself above
 * the title view in a 100 by 100 pixel box.
 */
package com.velnedex.pickmeupbingo;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The ImageView used to show the animated network error image while we search for connectivity.
 *
 */
public class NetworkUnavailableImageView extends ImageView {

    public NetworkUnavailableImageView(Context context) {
        super(context);
        init();
    }

    private void init() {

        try {

            // The cast below needs this resource to be an AnimationDrawable. If loading it throws
            // OutOfMemoryError, the catch leaves the view without the image and without the layout
            // params below.
            setImageDrawable(getResources().getDrawable(R.drawable.network_error_animated));
            ((AnimationDrawable) getDrawable()).start();

            RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(100, 100);
            imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            imageViewLayoutParams.addRule(RelativeLayout.ABOVE, NetworkUnavailableParentView.ERROR_TITLE_ID);
            imageViewLayoutParams.setMargins(50,50,50,10);
            setLayoutParams(imageViewLayoutParams);
        } catch(OutOfMemoryError e){}

    }

}
