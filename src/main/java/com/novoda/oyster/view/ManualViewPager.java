/*
 * ViewPager whose swiping can be switched off: while paging is disabled, both touch handling and
 * interception return false, so the pager neither scrolls nor takes touches away from its
 * children. Paging starts enabled from either constructor.
 */
package com.novoda.oyster.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ManualViewPager extends ViewPager {

    private boolean pagerEnabled;

    public ManualViewPager(Context context) {
        super(context);
        initPager();
    }

    public ManualViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        pagerEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagerEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagerEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            // Not intercepting leaves touches with the child views while paging is off.
            return false;
        }
    }

    public void setPagingEnabled(boolean state) {
        pagerEnabled = state;
    }
}
