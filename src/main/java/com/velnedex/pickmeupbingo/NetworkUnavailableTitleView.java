/*
 * Title view for the error screen. It takes ERROR_TITLE_ID and centres itself in the parent
 * RelativeLayout, and the image view sits above it while the description sits below it.
 */
package com.velnedex.pickmeupbingo;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The error title is shown when the NetworkStateReceiver considers the network to be
 * unavailable.
 *
 */
public class NetworkUnavailableTitleView extends TextView {

    public NetworkUnavailableTitleView(Context context) {
        super(context);
        init();
    }

    private void init() {

        setText(R.string.network_error_message);
        // At 20 sp, the title is larger than the description's 14 sp.
        setTextSize(20);

        setId(NetworkUnavailableParentView.ERROR_TITLE_ID);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setLayoutParams(titleLayoutParams);
    }

}
