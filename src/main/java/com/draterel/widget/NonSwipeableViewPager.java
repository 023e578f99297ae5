package com.draterel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager that ignores all touch, so pages change only from code, and page scrolls take a fixed
 * time.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.replaceScroller();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    // Swaps the pager's internal scroller for one with a fixed scroll duration
    private void replaceScroller() {
        try {
            // The field is looked up by the name "mScroller". If it is absent, the exception is
            // printed and the default scroller stays in place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new NonSwipeableViewPager.FixedScroller(this.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class FixedScroller extends Scroller {
        public FixedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The caller's duration is ignored, so every scroll takes 350 ms.
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }


}
