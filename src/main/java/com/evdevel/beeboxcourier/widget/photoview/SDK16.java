/*
 * Wraps View.postOnAnimation, an API 16 call, to run a Runnable next animation frame.
 */
package com.evdevel.beeboxcourier.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
