/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the superclass and
 * then declines to intercept.
 */
package custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 图片缩放时 ViewPager 会抛出 IllegalArgumentException(pointerIndex out of range), 这里忽略
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the child view, such as an image being
            // zoomed.
            return false;
        }
    }
}
