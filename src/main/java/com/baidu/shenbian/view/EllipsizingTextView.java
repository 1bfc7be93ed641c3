/*
 * Declares a TextView that sets end truncation in both constructors, so text cut off by the line
 * limit ends in an ellipsis without any XML attribute.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 超过最大行数（setMaxLines）时在末行结尾显示省略号的TextView，多行时同样有效。
 */
public class EllipsizingTextView extends TextView {

    public EllipsizingTextView(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
