/*
 * Reuses ViewPager's horizontal paging logic for vertical movement through two parts that work
 * together: a page transformer that places pages above and below each other instead of side by
 * side, and touch handlers that swap an event's axes before the pager sees it.
 */
package com.melderio.example.teacher.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl;
import es.voghdev.pdfviewpager.library.util.FileUtil;

/**
 * A ViewPager that turns its pages with vertical swipes, for PDF pages. Built with a URL, it first
 * downloads the file into the cache folder under its own name and reports to the listener.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalViewPager(Context context, String url, DownloadFile.Listener listener) {
        this(context);
        // Two URLs that end in the same file name share one cache path, so a later download
        // overwrites the earlier file.
        String destination = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(url)).getAbsolutePath();
        new DownloadFileUrlConnectionImpl(context, new Handler(Looper.getMainLooper()), listener).download(url, destination);
    }

    private void init() {
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancel the horizontal slide and move the page vertically instead.
                page.setTranslationX(page.getWidth() * -position);
                // Example: a page at position 1 moves by -width in x and by +height in y, so it
                // waits directly below the current page.
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** Swaps x and y, so that a vertical swipe reads as the horizontal one the pager expects. */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // The axes are rescaled as they are swapped: for a 1080x1920 view, a touch at (540, 480)
        // becomes (270, 960), so dragging up reads as dragging left and turns to the next page.
        event.setLocation((event.getY() / height) * width, (event.getX() / width) * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // The event object is changed in place; swapping a second time restores its first
        // coordinates for the child views that receive it when nothing is intercepted.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
