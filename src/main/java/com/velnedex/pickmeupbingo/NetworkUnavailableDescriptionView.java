/*
 * Text view for the error screen's message. It sets its own id and RelativeLayout placement in
 * init, so it lays out as intended only inside a RelativeLayout that also holds the title view.
 */
package com.velnedex.pickmeupbingo;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The error description is shown when the NetworkStateReceiver considers the network to be
 * unavailable.
 *
 */
public class NetworkUnavailableDescriptionView extends TextView {

    public NetworkUnavailableDescriptionView(Context context) {
        super(context);
        init();
    }

    private void init() {

        setText(R.string.please_check_your_internet_connection);
        setTextSize(14);

        setId(NetworkUnavailableParentView.ERROR_DESCRIPTION_ID);

        RelativeLayout.LayoutParams descriptionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The view sits below ERROR_TITLE_ID, and the retry button anchors below this view's
        // ERROR_DESCRIPTION_ID, so both ids must be set on their views.
        descriptionLayoutParams.addRule(RelativeLayout.BELOW, NetworkUnavailableParentView.ERROR_TITLE_ID);
        descriptionLayoutParams.setMargins(50,20,50,10);
        setLayoutParams(descriptionLayoutParams);
    }

}
