/*
 * Draws a row of filled circles, one per count, and colours the one at the index with the
 * highlight colour and the rest with the default colour. The setters only store values and do not
 * call invalidate, so changes appear at the next redraw.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotView extends View {

    private int mCountDot = 4; // 个数
    private int mIndexDot = 0; // 初始化在第几个
    private float mRadius = 7; // 半径
    private int mLeftMargin = 25;// 边距

    private int mDefaultColor = Color.GRAY;
    private int mIndexColor = Color.RED;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 背景颜色
    public void setmDefaultColor(int mDefaultColor) {
        this.mDefaultColor = mDefaultColor;
    }

    // 原点背景颜色
    public void setmIndexColor(int mIndexColor) {
        this.mIndexColor = mIndexColor;
    }

    // 几个
    public void setMaxCount(int max) {
        this.mCountDot = max;
    }

    // 从第几个开始
    public void setIndex(int index) {
        this.mIndexDot = index;
    }

    // 原点半径
    public void setRadius(float radius) {
        this.mRadius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint mPaint = new Paint();
        int left = 0;
        // An index outside 0..count-1 leaves every dot in the default colour.
        for (int i = 0; i < mCountDot; i++) {
            if (i == mIndexDot) {
                mPaint.setColor(mIndexColor);
            } else {
                mPaint.setColor(mDefaultColor);
            }
            mPaint.setAntiAlias(true);
            // Centres step by the margin from the left edge, so the default 4 dots sit at x = 25,
            // 50, 75 and 100, all at y = 10.
            left = left + mLeftMargin;
            canvas.drawCircle(left, 10, mRadius, mPaint);
        }
    }

}
