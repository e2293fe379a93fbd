/*
 * Dark grey RelativeLayout behind the error screen. It consumes touches while visible and supplies
 * the view ids its children use as layout anchors. generateViewId uses the platform generator on
 * API 21 and above, and a compare-and-set counter below that.
 */
package com.velnedex.pickmeupbingo;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.IdRes;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The parent layout for the network unavailable screen.
 *
 */
public class NetworkUnavailableParentView extends RelativeLayout implements View.OnTouchListener {

    @IdRes
    public static int ERROR_TITLE_ID = generateViewId();

    @IdRes
    public static int ERROR_DESCRIPTION_ID = generateViewId();

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public NetworkUnavailableParentView(Context context) {
        super(context);
        init();
    }

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return View.generateViewId();
        } else {
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // Ids stay between 1 and 0x00FFFFFF. For example, after 0x00FFFFFF is handed out,
                // the stored value wraps to 1.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // If another thread changed the counter in between, the loop retries, so each
                // caller gets a distinct id.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    private void init() {
        setBackgroundColor(Color.DKGRAY);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the screen is visible, returning true consumes touches so they do not reach the
        // views beneath it.
        return this.getVisibility() == View.VISIBLE;
    }
}
