/*
 * Draws a pill-shaped badge with centred text. onDraw paints a circle of radius half the height at
 * each end, fills the rectangle between the two circle centres with a path, then draws the text on
 * top in the text colour. The colour and size setters only store values, while setText also calls
 * postInvalidate, so new text is redrawn without the caller invalidating the view.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角矩形红点 仿ios上样式 并可设置内容
 *
 */
public class IOSRedPoint extends View {

    /**
     * Drawn as-is on each onDraw; the empty default gives a badge with no label.
     */
    private String text = "";

    /**
     * 红点背景色 默认红色
     */
    private int ponitColor = Color.RED;

    /**
     * 红点文字颜色 默认白色
     */
    private int pointTextColor = Color.WHITE;
    /**
     * 红点文字大小
     * <p>默认为15px</p>
     */
    private float pointTextSize = 15;


    /**
     * This Paint is reused across draws, and onDraw sets its colour, style, anti-aliasing and text
     * settings again every time.
     */
    private Paint paint = new Paint();

    public IOSRedPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IOSRedPoint(Context context) {
        this(context, null);
    }

    public IOSRedPoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        int centre = height / 2;
        paint.setColor(ponitColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(centre);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, centre, paint);
        // With a 60x20 view, centre is 10, so the end circles sit at x=10 and x=50 and the path
        // fills x from 10 to 50 between them.
        canvas.drawCircle(width - centre, centre, centre, paint);
        Path path = new Path();
        path.moveTo(centre, 0);
        path.lineTo(width - centre, 0);
        path.lineTo(width - centre, height);
        path.lineTo(centre, height);
        canvas.drawPath(path, paint);
        // The text is centred on the pill in its own colour and size.
        paint.setColor(pointTextColor);
        paint.setTextSize(pointTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of ascent plus descent centres the glyphs vertically; ascent is
        // negative, so with ascent -14 and descent 4 the baseline lands at centre + 5.
        canvas.drawText(text, width / 2f, centre - (paint.ascent() + paint.descent()) / 2, paint);

    }

    public int getPonitColor() {
        return ponitColor;
    }

    public void setPonitColor(int ponitColor) {
        this.ponitColor = ponitColor;
    }

    public String getText() {
        return text;
    }

    /**
     * postInvalidate schedules a redraw from any thread, so the text can be changed off the UI
     * thread.
     */
    public synchronized void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public float getPointTextSize() {
        return pointTextSize;
    }

    public void setPointTextSize(float pointTextSize) {
        this.pointTextSize = pointTextSize;
    }

    public int getPointTextColor() {
        return pointTextColor;
    }

    /**
     * Like the other colour and size setters, this only stores the value; it shows on the next
     * redraw, such as the one setText triggers.
     */
    public void setPointTextColor(int pointTextColor) {
        this.pointTextColor = pointTextColor;
    }
}
