/* Plain stand-in for android-youtube-player core (not served by the registries used here): only the members this app calls; it plays nothing. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout holding a YouTubePlayer that plays nothing. With automatic initialization (the
 * default) the player becomes ready (posted to the main thread) once a listener is added or the
 * view is attached; every listener's onReady(player) is then called, as are callbacks queued with
 * getYouTubePlayerWhenReady. The built-in controls are plain views made in code; the full-screen
 * button (content description "Enter full screen" / "Exit full screen") toggles full screen and
 * tells the full-screen listeners. As a lifecycle observer it pauses on ON_STOP and releases on
 * ON_DESTROY.
 */
public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final YouTubePlayer player = new YouTubePlayer();
    private final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();
    private final List<YouTubePlayerCallback> pendingCallbacks = new ArrayList<>();
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();

    private final LinearLayout controls;
    private final TextView titleView;
    private final TextView youTubeButton;
    private final ImageButton fullScreenButton;
    private final ProgressBar bufferingProgress;
    private final PlayerUiController uiController;

    private boolean automaticInitialization = true;
    private boolean initializing;
    private boolean ready;
    private boolean released;
    private boolean fullScreen;
    private boolean showBufferingProgress = true;
    private boolean uiVisible = true;
    private boolean titleVisible = true;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View surface = new View(context);
        surface.setBackgroundColor(Color.BLACK);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        bufferingProgress = new ProgressBar(context);
        addView(bufferingProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        youTubeButton = new TextView(context);
        youTubeButton.setText("YouTube");
        youTubeButton.setTextColor(Color.WHITE);
        controls.addView(youTubeButton);
        fullScreenButton = new ImageButton(context);
        fullScreenButton.setContentDescription("Enter full screen");
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        controls.addView(fullScreenButton);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        uiController = new PlayerUiController() {
            @Override
            public PlayerUiController showUi(boolean show) {
                uiVisible = show;
                controls.setVisibility(show ? VISIBLE : GONE);
                titleView.setVisibility(uiVisible && titleVisible ? VISIBLE : GONE);
                return this;
            }

            @Override
            public PlayerUiController showVideoTitle(boolean show) {
                titleVisible = show;
                titleView.setVisibility(uiVisible && titleVisible ? VISIBLE : GONE);
                return this;
            }

            @Override
            public PlayerUiController showYouTubeButton(boolean show) {
                youTubeButton.setVisibility(show ? VISIBLE : GONE);
                return this;
            }

            @Override
            public PlayerUiController showFullscreenButton(boolean show) {
                fullScreenButton.setVisibility(show ? VISIBLE : GONE);
                return this;
            }

            @Override
            public PlayerUiController showBufferingProgress(boolean show) {
                showBufferingProgress = show;
                updateProgress();
                return this;
            }
        };
        updateProgress();
    }

    public PlayerUiController getPlayerUiController() {
        return uiController;
    }

    /**
     * With this set to false, nothing here ever makes the player ready, because there is no public
     * initialize method like the one the real view offers for manual start.
     */
    public void setEnableAutomaticInitialization(boolean enable) {
        automaticInitialization = enable;
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        if (listener == null || fullScreenListeners.contains(listener)) return false;
        return fullScreenListeners.add(listener);
    }

    public boolean addYouTubePlayerListener(final AbstractYouTubePlayerListener listener) {
        if (listener == null || released || listeners.contains(listener)) return false;
        listeners.add(listener);
        if (ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) listener.onReady(player);
                }
            });
        } else if (automaticInitialization) {
            initialize();
        }
        return true;
    }

    /** Runs the callback with the player now if it is ready, otherwise once it becomes ready. */
    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        if (callback == null || released) return;
        if (ready) {
            callback.onYouTubePlayer(player);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    public void release() {
        released = true;
        player.pause();
        listeners.clear();
        pendingCallbacks.clear();
        fullScreenListeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (automaticInitialization) initialize();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onLifecycleStop() {
        player.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onLifecycleDestroy() {
        release();
    }

    private void initialize() {
        if (initializing || ready || released) return;
        initializing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                ready = true;
                initializing = false;
                updateProgress();
                for (AbstractYouTubePlayerListener l : new ArrayList<>(listeners)) l.onReady(player);
                List<YouTubePlayerCallback> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (YouTubePlayerCallback c : callbacks) c.onYouTubePlayer(player);
            }
        });
    }

    /**
     * Only the flag, the button description and the listeners change; the real view also resizes
     * itself to fill its parent.
     */
    private void toggleFullScreen() {
        fullScreen = !fullScreen;
        fullScreenButton.setContentDescription(fullScreen ? "Exit full screen" : "Enter full screen");
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) {
            if (fullScreen) l.onYouTubePlayerEnterFullScreen();
            else l.onYouTubePlayerExitFullScreen();
        }
    }

    private void updateProgress() {
        bufferingProgress.setVisibility(showBufferingProgress && !ready ? VISIBLE : GONE);
    }
}
