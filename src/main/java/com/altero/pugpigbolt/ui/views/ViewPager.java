package com.altero.pugpigbolt.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose paging by touch can be switched off, and which reports the pages changed by a
 * user's swipe. Swiping left moves forward (to a higher position), swiping right moves back.
 * Page changes made in code, with setCurrentItem, are not reported.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public interface SwipeListener {
        void onPageSwipeLeft(int previousPosition, int newPosition);
        void onPageSwipeRight(int previousPosition, int newPosition);
    }

    private boolean scrollingEnabled = true;
    private SwipeListener swipeListener = null;
    private boolean isDragging = false;
    private int previousPosition = 0;

    public ViewPager(Context context) {
        super(context);
        init();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    isDragging = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                final int previous = previousPosition;
                previousPosition = position;
                if (!isDragging || swipeListener == null || position == previous) {
                    return;
                }
                if (position > previous) {
                    swipeListener.onPageSwipeLeft(previous, position);
                } else {
                    swipeListener.onPageSwipeRight(previous, position);
                }
            }
        });
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
