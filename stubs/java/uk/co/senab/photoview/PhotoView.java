// Stand-in for PhotoView (the served 1.2.4 lacks setIsVertical): an ImageView whose gestures a PhotoViewAttacher handles.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setIsVertical(boolean isVertical) {
        attacher.setIsVertical(isVertical);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Called by the ImageView constructor before the attacher exists.
        if (attacher != null)
            attacher.reset();
        super.setImageDrawable(drawable);
    }
}
