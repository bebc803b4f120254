/*
 * Animates this layout's height by reusing a Scroller's vertical value as the height in pixels.
 * scroll starts the animation and computeScroll copies each new value into the layout params on
 * every frame until the Scroller finishes. The layout params are cast to
 * LinearLayout.LayoutParams, so the view must sit inside a LinearLayout.
 */
package com.evdevel.beeboxcourier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 持有一个Scroller， 并且派生自LinearLayout 的View， 用来控制自身高度的伸展与收缩
 *
 */
public class HoldScrollLayout extends LinearLayout {

    private Scroller mScroller; // 持有一个Scroller对象
    
    public HoldScrollLayout(Context context) {
        super(context);

        // 创建实例，第二个参数设置动画效果
        mScroller = new Scroller(context, new DecelerateInterpolator());
    }
    public HoldScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 创建实例，第二个参数设置动画效果
        mScroller = new Scroller(context, new DecelerateInterpolator());
    }

    @Override
    public void computeScroll() {
        // Scroller 的方法，用于判断动画是否完成.
        // 动画完成返回false， 否则true
        if (mScroller.computeScrollOffset()) {
            // Setting the params again requests a new layout, so each frame shows the new height.
            LayoutParams lp = (LayoutParams) getLayoutParams();
            lp.height = mScroller.getCurrY();
            setLayoutParams(lp);
            postInvalidate();
        }
        super.computeScroll();
    }


    /**
     * @param start 开始点
     * @param destHeight 高度偏移量
     */
    public void scroll( int start, int destHeight){
        // X stays at 0, and Y runs from start to start plus destHeight over 400 ms; scroll(200,
        // -200) shrinks the view from 200 px to 0.
        mScroller.startScroll(0, start,  0, destHeight, 400);
        invalidate();
    }

}
