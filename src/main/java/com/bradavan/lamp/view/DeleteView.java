/*
 * Swipe-to-delete row: drags are handed to a ViewDragHelper that moves tvUser left to uncover
 * ivDelete. While dragging, tvUser is pinned between its home position and minus the icon's width.
 * On release it snaps open or back, depending on which side of half that width it sits.
 * computeScroll drives the slide and, once settled, enables the icon only while tvUser is shifted
 * left.
 */
package com.bradavan.lamp.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.lamp.R;

public class DeleteView extends RelativeLayout {
    ViewDragHelper viewDragHelper;
    TextView tvUser;
    FrameLayout rl;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private ImageView ivDelete;

    public DeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors inflate the layout and create viewDragHelper here, so a DeleteView
        // declared in a layout works as one made in code.
        inflate(context, R.layout.lateral_spreads_delete, this);
        tvUser = findViewById(R.id.tv_user);
        rl = findViewById(R.id.rl);
        ivDelete = findViewById(R.id.iv_delete);
        ivDelete.setEnabled(false);
        // The helper is bound to rl, so the views it captures are children of rl; tryCaptureView
        // accepts every child.
        viewDragHelper = ViewDragHelper.create(rl, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View view, int i) {
                return true;
            }


            //水平方向拖动，必须加这个方法
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return left;
            }

            //记录屏幕走的位置
            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Pins the row rather than clamping it: a rightward drag is laid back at 0, and a
                // leftward drag past the icon width is laid at -width. With width 120 and left
                // -150, tvUser sits at -120.
                int width = ivDelete.getWidth();
                tvUser.getLeft();
                if (left > 0) {
                    tvUser.layout(0, 0, tvUser.getWidth(), tvUser.getHeight());
                }
                ;

                if (left < 0 && Math.abs(left) > width) {
                    tvUser.layout(-width, 0, tvUser.getWidth() - width, tvUser.getHeight());
                }
                ;
            }

            //当手指离开屏幕
            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // With an icon 120 wide, halfwidth is 60. Released at -80, the row slides to -120
                // (open); released at -40, it slides back to the left recorded in onMeasure. At
                // exactly 120, neither branch runs and the row stays open.
                int width = ivDelete.getWidth();
                int halfwidth = width / 2;
                int left = Math.abs(releasedChild.getLeft());
                if (left < width && left > halfwidth) {
                    viewDragHelper.smoothSlideViewTo(tvUser, -width, 0);
                    invalidate();
                }

                if (left <= halfwidth && left > 0) {
                    viewDragHelper.smoothSlideViewTo(tvUser, DeleteView.this.left, 0);
                    invalidate();
                }

                // Checked at release, before any slide finishes, so computeScroll repeats the
                // check once settling ends.
                if (tvUser.getLeft() < 0) {
                    ivDelete.setEnabled(true);
                } else {
                    ivDelete.setEnabled(false);
                }
            }

            ;
        });
    }

    public DeleteView(Context context) {
        this(context, null);
    }

    /**
     * 这个方法， 是对DeleteView这个布局的测量。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //记录tvUser初始化时的位置参数
        left = tvUser.getLeft();
        top = tvUser.getTop();
        right = tvUser.getRight();
        bottom = tvUser.getBottom();
    }

    /**
     * @param event 处理你的触摸事件
     * @return 返回true：自己处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture, so the later move and up events keep arriving here
        // for the helper.
        viewDragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * 处理手指离开屏幕后的事件
     */
    @Override
    public void computeScroll() {
        // continueSettling advances the slide one step; invalidate schedules another frame, and so
        // another computeScroll call, until it reports done.
        if (viewDragHelper.continueSettling(true)) {
            invalidate();
        } else {
            if (tvUser.getLeft() < 0) {
                ivDelete.setEnabled(true);
            } else {
                ivDelete.setEnabled(false);
            }
        }
    }

    public void smoothClose() {
        viewDragHelper.smoothSlideViewTo(tvUser, 0, 0);
        invalidate();
    }
}
