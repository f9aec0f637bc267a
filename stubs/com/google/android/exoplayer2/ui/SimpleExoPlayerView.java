/*
 * Stand-in for SimpleExoPlayerView, the old name of ExoPlayer's PlayerView that the served
 * ExoPlayer 2.14.2 no longer has: it is that PlayerView under the name that the code imports.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleExoPlayerView extends PlayerView {

    /**
     * Only this constructor exists, unlike the ExoPlayer view, which can also be built from a
     * Context alone.
     */
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
