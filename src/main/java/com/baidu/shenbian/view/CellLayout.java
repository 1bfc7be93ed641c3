/*
 * Declares a FrameLayout subclass with only the two standard constructors, so it stacks its
 * children and can be inflated from XML exactly like its parent.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * CircleWorkspace 中的一页（或一屏头部的一格）：子View按FrameLayout方式叠放，
 * 页面内容由布局文件给出。
 */
public class CellLayout extends FrameLayout {

    public CellLayout(Context context) {
        super(context);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
