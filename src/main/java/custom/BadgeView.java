/*
 * A small text label laid over a target view. The constructor puts a FrameLayout in the target's
 * place in its parent, at the same index and with the same layout params. It then adds the target
 * to fill that FrameLayout and the badge on top of it. show applies the chosen corner and margins
 * as FrameLayout gravity and makes the badge visible; hide only sets it to GONE.
 */
package custom;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: 把目标 View 包进一个 FrameLayout, 角标叠在其上<br>
 * 位置: 1 左上, 2 右上, 3 左下, 4 右下, 5 居中
 */
public class BadgeView extends TextView {
    /**
     * Any value other than 1, 3, 4 or 5 is drawn top-right, the same as 2.
     */
    private int badgePosition = 2;
    private int horizontalMargin = 0;
    private int verticalMargin = 0;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        // Without a target inside a ViewGroup the badge is attached nowhere, and show skips
        // positioning because its layout params aren't FrameLayout params.
        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            // The target is removed before the container takes its slot, so the index and params
            // carry over; the target then gets new params that fill the container.
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, lp);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added last so it draws above the target.
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.horizontalMargin = horizontal;
        this.verticalMargin = vertical;
    }

    public void show() {
        // Position and margins take effect only here, so calling the setters alone doesn't move a
        // badge that is already shown.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            switch (badgePosition) {
                case 1:
                    lp.gravity = Gravity.LEFT | Gravity.TOP;
                    break;
                case 3:
                    lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
                case 4:
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    break;
                case 5:
                    lp.gravity = Gravity.CENTER;
                    break;
                default:
                    lp.gravity = Gravity.RIGHT | Gravity.TOP;
                    break;
            }
            // The same horizontal margin goes on left and right and the vertical one on top and
            // bottom, so only the sides facing the chosen corner move the badge.
            lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            setLayoutParams(lp);
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
