/*
 * Draws a vertical index strip of 27 labels, # then A to Z, and turns touches on it into listener
 * callbacks. A touch's y position maps to a label index, which is stored in current so onDraw can
 * highlight that row. The listener hears start on press, letterChanged each time the touched label
 * changes, and end on release or cancel. setCurrent lets outside code move the highlight without
 * calling the listener.
 */
package custom.kyletterfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排字母索引条 # A-Z
 */
public class KyLetterfilter extends View {
    /**
     * Order matters: index 0 is #, and both the drawn rows and the touch mapping follow these
     * positions.
     */
    private static final String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private OnLetterfilterListener onLetterfilterListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted label, or -1 for none; onDraw compares each row against it.
     */
    private int current = -1;

    public KyLetterfilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLetterfilterListener(OnLetterfilterListener onLetterfilterListener) {
        this.onLetterfilterListener = onLetterfilterListener;
    }

    /**
     * 高亮当前字母
     */
    public void setCurrent(String letter) {
        // An unknown letter or null leaves index at -1, which clears the highlight.
        int index = -1;
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equals(letter)) {
                index = i;
            }
        }
        // Redraws only when the highlight actually moves.
        if (index != current) {
            current = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal slice: a 540 px tall view gives 20 px per row, so the text size
        // is min(16, 0.8 × width).
        float itemHeight = (float) getHeight() / letters.length;
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == current ? Color.parseColor("#3F8EF7") : Color.parseColor("#666666"));
            // The baseline sits 20% of a row above the row's bottom edge; with 20 px rows, row 0
            // draws at y = 16.
            canvas.drawText(letters[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a row. For example, y = 250 on a 540 px view gives 250 / 540 × 27 = 12.5,
        // truncated to 12, which is L; the clamp keeps touches above or below the view on # or Z.
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(letters.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(Color.parseColor("#22000000"));
                if (onLetterfilterListener != null) {
                    onLetterfilterListener.start();
                }
                // No break follows, so DOWN falls into the MOVE case; resetting current to -1
                // makes that case report the first letter even if it was already highlighted.
                current = -1;
            case MotionEvent.ACTION_MOVE:
                if (index != current) {
                    current = index;
                    invalidate();
                    if (onLetterfilterListener != null) {
                        onLetterfilterListener.letterChanged(letters[index]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                if (onLetterfilterListener != null) {
                    onLetterfilterListener.end();
                }
                break;
        }
        // Consuming every event, DOWN included, keeps the later MOVE and UP events coming to this
        // view.
        return true;
    }
}
