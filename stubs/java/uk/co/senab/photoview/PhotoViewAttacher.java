// Stand-in for PhotoView's PhotoViewAttacher (the served 1.2.4 lacks setIsVertical): the gestures of a PhotoView, tap, double-tap zoom, pan and long press.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * A double tap zooms in twice about the tapped point or back to the view's own scale type. When
 * vertical, only sideways drags pan the zoomed image and the parent keeps the vertical ones.
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float ZOOM = 2f;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private OnViewTapListener onViewTapListener;
    private ImageView.ScaleType baseScaleType;
    private Matrix zoomMatrix;
    private boolean isVertical;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        gestureDetector = new GestureDetector(imageView.getContext(), this);
        imageView.setOnTouchListener(this);
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    /**
     * Back to the unzoomed image, as for a new picture.
     */
    public void reset() {
        if (zoomMatrix != null) {
            zoomMatrix = null;
            imageView.setScaleType(baseScaleType);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (zoomMatrix != null && !isVertical && v.getParent() != null)
            v.getParent().requestDisallowInterceptTouchEvent(true);
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (onViewTapListener != null)
            onViewTapListener.onViewTap(imageView, e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (zoomMatrix != null) {
            reset();
        } else if (imageView.getDrawable() != null) {
            zoomMatrix = new Matrix(imageView.getImageMatrix());
            zoomMatrix.postScale(ZOOM, ZOOM, e.getX(), e.getY());
            baseScaleType = imageView.getScaleType();
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(zoomMatrix);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (zoomMatrix == null)
            return false;
        if (isVertical && Math.abs(distanceY) > Math.abs(distanceX))
            return false;
        zoomMatrix.postTranslate(-distanceX, isVertical ? 0 : -distanceY);
        imageView.setImageMatrix(zoomMatrix);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        imageView.performLongClick();
    }
}
