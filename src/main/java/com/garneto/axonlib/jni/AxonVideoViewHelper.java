/*
 * Finds the first VideoView among the direct children of the container given to init. It pauses
 * that view when the game goes to the background and restarts it on return only if this helper
 * paused it.
 */
package com.garneto.axonlib.jni;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Keeps the front container where a VideoView plays, and pauses it while the game is away.
 */
public class AxonVideoViewHelper
{
    static FrameLayout sContainer;
    /**
     * Set only when enterBackground paused a playing video, so a video that was already paused is
     * not restarted.
     */
    static boolean sSuspended = false;

    public static void init(FrameLayout container)
    {
        sContainer = container;
    }

    static VideoView findVideoView()
    {
        if (sContainer == null)
            return null;
        // Only direct children are searched, and the first VideoView wins.
        for (int i = 0; i < sContainer.getChildCount(); i++)
        {
            View child = sContainer.getChildAt(i);
            if (child instanceof VideoView)
                return (VideoView) child;
        }
        return null;
    }

    public static void enterBackground()
    {
        VideoView videoView = findVideoView();
        if (videoView != null && videoView.isPlaying())
        {
            videoView.pause();
            sSuspended = true;
        }
    }

    public static void enterForeground()
    {
        VideoView videoView = findVideoView();
        if (videoView != null && sSuspended)
        {
            videoView.start();
        }
        // Cleared even when no VideoView is found, so a stale flag cannot restart a later video.
        sSuspended = false;
    }

    public static boolean isSuspended()
    {
        return sSuspended;
    }
}
