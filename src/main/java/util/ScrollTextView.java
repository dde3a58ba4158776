/*
 * A single-line text view that scrolls its text right to left in an endless loop, using a linear
 * Scroller. It stays invisible until startScrolling runs, which must happen after layout because
 * distances come from getWidth. When a pass ends, computeScroll calls resetScroll, which restarts
 * from just past the right edge.
 */
package util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class ScrollTextView extends MyCustomTextView {

    /** 滚动时长 */
    private int rndDuration = 24000;
    /**
     * Start offset of the next pass: 0 for the first, then minus the view width after each reset.
     */
    private int scrollX = 0;
    private boolean canStart = true;

    private Scroller scroller;

    /**
     * 构造器
     */
    public ScrollTextView(Context context) {
        this(context, null);
        setSingleLine();
        setEllipsize(null);
        setVisibility(View.INVISIBLE);
    }

    /**
     * 构造器
     */
    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(View.INVISIBLE);
    }

    /**
     * 构造器
     */
    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(View.INVISIBLE);
    }

    /**
     * 计算控件的宽度
     */
    private int measureTextWidth() {
        TextPaint paint = this.getPaint();
        String text = this.getText().toString();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Full travel is text width plus view width, enough to move the text from off the right
        // edge to off the left edge.
        return bounds.width() + getWidth();
    }

    /**
     * 重置滚动条
     */
    public void resetScroll() {
        scrollX = -1 * this.getWidth();
        canStart = true;
        startScrolling();
    }

    /**
     * 开始滚动
     */
    public void startScrolling() {
        if (canStart) {
            this.setHorizontallyScrolling(true);
            scroller = new Scroller(this.getContext(), new LinearInterpolator());
            this.setScroller(scroller);

            int mXPaddingDistance = measureTextWidth();
            int mXMoveingDistance = mXPaddingDistance - (this.getWidth() + scrollX);
            // Duration scales with the distance so speed stays fixed, e.g. width 400 and text 800:
            // the first pass from 0 moves 800 in 24000 × 800 / 1200 = 16000 ms, and later passes
            // move 1200 in 24000 ms.
            int duration = new Double(rndDuration * mXMoveingDistance * 1.00000 / mXPaddingDistance).intValue();
            this.setVisibility(View.VISIBLE);
            scroller.startScroll(scrollX, 0, mXMoveingDistance, 0, duration);
            this.invalidate();
            canStart = false;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // canStart false means a pass was running, so finishing it starts the next.
        if (scroller != null && scroller.isFinished() && !canStart) {
            // 滚动结束
            resetScroll();
        }
    }

    public int getRndDuration() {
        return rndDuration;
    }

    public void setRndDuration(int rndDuration) {
        this.rndDuration = rndDuration;
    }
}
