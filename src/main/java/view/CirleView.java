/*
 * Draws a filled, translucent blue disc in a square view: onMeasure shrinks the measured size to
 * the smaller side and stores it in l, and onDraw uses l for both the centre and the radius.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CirleView extends View {

    /**
     * Side of the square chosen in onMeasure; it stays 0 until a measure pass runs, so an earlier
     * draw gives a zero-radius circle.
     */
    int l;

    public CirleView(Context context) {
        super(context);
    }

    public CirleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CirleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取宽与高
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        //防止变形,统一取正方形
        if(width < height){
            l = width;
            setMeasuredDimension(width, width);
        }else{
            l = height;
            setMeasuredDimension(height,height);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.argb(51,51,133,255));
        mPaint.setStyle(Paint.Style.FILL);//填充  实心圆
        // Integer division: with l = 101 the centre and radius are both 50, so the disc spans 0 to
        // 100 inside the 101-pixel square.
        canvas.drawCircle(l/2, l/2, l/2, mPaint);//参数:X,Y,半径,paint
        super.onDraw(canvas);
    }
}
