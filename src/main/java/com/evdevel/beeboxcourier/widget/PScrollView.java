/*
 * Forwards vertical drags to a ScrollListener, which usually resizes a header above the content.
 * On each move the finger offset is divided by 1.8 and passed to updateHeaderHeight. An upward
 * drag while the header still has height is consumed here, so the header collapses before the
 * content scrolls. At the top, the drag also goes to the ScrollView. Any action other than down or
 * move calls resetHeight.
 */
package com.evdevel.beeboxcourier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * PScrollView  自定义的ScrollView， 用于接管事件和监听事件
 *
 */
public class PScrollView extends ScrollView{

    public interface ScrollListener{
        /**获取当前View 高度**/
        int getHeight();

        /**当前View动态更新高度**/
        void updateHeaderHeight(float delta);

        /**手势弹起， View恢复自然高度 **/
        void resetHeight();

        /**判断ScrollView 是否位于顶部 **/
        boolean isTop();

    }

    /**
     * -1 marks that no pointer position has been recorded since the last gesture ended.
     */
    private float mLastY = -1;
    private final static float OFFSET_RADIO = 1.8f; // 偏移比率
    private ScrollListener listener;

    public PScrollView(Context context) {
        super(context);
        initWithContext(context);
    }

    public PScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public PScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context){

    }

    /**
     * 接管Touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // 首次载入后访问， y坐标置为手势坐标
        if (mLastY == -1) {
            // Covers a gesture whose first event seen here is not ACTION_DOWN, so the first move
            // gives a delta of zero instead of a jump.
            mLastY = ev.getRawY();
        }


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: // shou zhi按下
                // 记录当前坐标
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: // shou zhi移动

                // 计算偏移量
                final float deltaY = ev.getRawY() - mLastY;
                // Updated before the listener check, so each delta covers only the last move.
                mLastY = ev.getRawY();

                if (listener == null) {
                    break;
                }

                // 将偏移量传递进去， 改变View高度
                if ((listener.getHeight() > 0)
                        && (deltaY < 0)) {
                        // Returning true consumes the move, so the ScrollView does not scroll. A
                        // delta of -36 px shrinks the header by 20.
                        listener.updateHeaderHeight(deltaY / OFFSET_RADIO);
                        return true;
                } else if (getScrollY() <= 0 || listener.isTop()) {
                  // Downward pulls at the top grow the header by the same damped amount.
                  listener.updateHeaderHeight(deltaY / OFFSET_RADIO);

                    return (deltaY < 0 ? super.onTouchEvent(ev) : super.onTouchEvent(ev));

                }


                break;
            // Handles ACTION_UP, ACTION_CANCEL and any other action alike.
            default:
                // 手势结束，通知监听者恢复高度
                if (null != listener) {
                    listener.resetHeight();
                }
                mLastY = -1; // 重置mLastY， 下次访问后能够获得正确的初始Y轴坐标
                break;
        }

        return super.onTouchEvent(ev);
    }


    public void setOnScrollListener(ScrollListener l){
        this.listener = l;
    }



}
