/*
 * Tiles rotated watermark text over a RelativeLayout's background. init enables drawing and reads
 * text, colour, size and rotation from the WaterMark styleable attributes, or falls back to fixed
 * defaults. onMeasure caches the measured size, and onDraw measures the text and repeats it on a
 * grid whose cell is the text's width, rotating the canvas around each copy's start point.
 * Children appear above the watermark because a view's own onDraw runs before its children are
 * drawn.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lidroid.xutils.util.LogUtils;

import menhoo.com.i8officelibrary.R;

/**
 * 水印布局
 *
 */
public class WaterMarkLayout extends RelativeLayout {


    /**
     * 水印内容
     */
    private String WaterMarkText = "i8Office";
    /**
     * 水印颜色
     */
    private int WaterMarkTextColor;
    /**
     * 水印字体大小
     */
    private float WaterMarkTextSize;
    /**
     * 水印长度（在draw中根据内容获取）
     */
    private int WaterMarkTextWidth;
    /**
     * 水印旋转角度
     */
    private int WaterMarkTextRotate;

    /**
     * 容器宽
     */
    private int width;
    /**
     * 容器高
     */
    private int height;


    /**
     * 画笔
     */
    private Paint paint;

    public WaterMarkLayout(Context context) {
        super(context);
        init(context, null);
    }

    public WaterMarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public WaterMarkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }

    public WaterMarkLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Runs from every constructor after super; without attributes the defaults are set directly,
     * while attributes missing from XML fall back to the getter defaults, whose colour differs:
     * alpha 0xCC instead of 51.
     */
    private void init(Context context, AttributeSet attrs) {
        LogUtils.e("init Start");
        //允许重写onDraw方法
        setWillNotDraw(false);

        paint = new Paint();
        if (attrs == null) {
            LogUtils.e("attrs == null");
            WaterMarkText = "i8Office";
            WaterMarkTextColor = Color.argb(51, 0, 0, 0);
            WaterMarkTextSize = 20;
            WaterMarkTextRotate = 45;
        } else {
            LogUtils.e("attrs != null");
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.WaterMark);
            //读取水印属性，未设置内容时保留默认内容
            String text = mTypedArray.getString(R.styleable.WaterMark_waterMarkText);
            if (text != null) {
                WaterMarkText = text;
            }
            WaterMarkTextColor = mTypedArray.getColor(R.styleable.WaterMark_waterMarkTextColor, 0xCC000000);
            // getDimension converts the XML dimension to pixels; the fallback 20 is already in
            // pixels.
            WaterMarkTextSize = mTypedArray.getDimension(R.styleable.WaterMark_waterMarkTextSize, 20);
            WaterMarkTextRotate = mTypedArray.getInteger(R.styleable.WaterMark_waterMarkRotate, 45);
            // Returns the TypedArray to the pool; it must not be read after this.
            mTypedArray.recycle();
        }
        LogUtils.e("WaterMarkText:" + WaterMarkText);
        LogUtils.e("WaterMarkTextColor:" + WaterMarkTextColor);
        LogUtils.e("WaterMarkTextSize:" + WaterMarkTextSize);
        LogUtils.e("WaterMarkTextRotate:" + WaterMarkTextRotate);
        LogUtils.e("init End");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for onDraw; both stay 0 until the first measure, which yields a single grid cell
        // at most.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        setMeasuredDimension(width, height);
        LogUtils.e(width + " w|h " + height);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.e("onDraw start");

        paint.setColor(WaterMarkTextColor);
        paint.setTextSize(WaterMarkTextSize);

        // Measured on every draw because the text or size may have changed since the last one.
        WaterMarkTextWidth = getStringWidth(WaterMarkText);
        // Empty text measures 0; this guard avoids dividing by zero below and then draws nothing.
        if (WaterMarkTextWidth > 0) {
            // The text width is the cell size in both directions, and the loops include the bound
            // so one extra column covers the remainder: width 500 with text width 120 gives row =
            // 4, so copies start at x 20, 140, 260, 380 and 500 when the text size is 20.
            int row = width / WaterMarkTextWidth;
            for (int x = 0; x <= row; x++) {
                // Depends only on height, so it is the same for every column.
                int column = height / WaterMarkTextWidth;
                for (int y = 0; y <= column; y++) {
                    paintWaterNark(canvas, x, y);
                }
            }
        }
        super.onDraw(canvas);
        LogUtils.e("onDraw end");
    }

    /**
     * Each copy's baseline start is (text size + width*x, width + width*y); rotating about that
     * same point tilts the text around its start, and save/restore keeps one copy's rotation from
     * adding to the next.
     */
    private void paintWaterNark(Canvas canvas, int x, int y) {
        canvas.save();
        canvas.rotate(WaterMarkTextRotate, WaterMarkTextSize
                        + WaterMarkTextWidth * x,
                WaterMarkTextWidth + WaterMarkTextWidth
                        * y);
        canvas.drawText(WaterMarkText,
                WaterMarkTextSize + WaterMarkTextWidth * x,
                WaterMarkTextWidth + WaterMarkTextWidth * y, paint);
        canvas.restore();
    }

    /**
     * Truncates the float measurement, so text narrower than one pixel gives 0 and suppresses
     * drawing.
     */
    private int getStringWidth(String string) {
        return (int) paint.measureText(string);
    }

    public String getWaterMarkText() {
        return WaterMarkText;
    }

    public void setWaterMarkText(String waterMarkText) {
        WaterMarkText = waterMarkText;
        invalidate();
    }

    public int getWaterMarkTextColor() {
        return WaterMarkTextColor;
    }

    /**
     * Unlike setWaterMarkText, this and the size and rotation setters do not invalidate; the
     * change shows on the next redraw.
     */
    public void setWaterMarkTextColor(int waterMarkTextColor) {
        WaterMarkTextColor = waterMarkTextColor;
    }

    public float getWaterMarkTextSize() {
        return WaterMarkTextSize;
    }

    public void setWaterMarkTextSize(float waterMarkTextSize) {
        WaterMarkTextSize = waterMarkTextSize;
    }

    public int getWaterMarkTextRotate() {
        return WaterMarkTextRotate;
    }

    public void setWaterMarkTextRotate(int waterMarkTextRotate) {
        WaterMarkTextRotate = waterMarkTextRotate;
    }
}
