/*
 * After a drag, slides the window horizontally to the left or right screen edge, whichever its
 * center is nearer, then saves the final position.
 */
package com.ba.floatWin.draggable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;

import com.ba.floatWin.utils.ScreenUtils;

/**
 * 拖动后回弹到边缘: 松手后滑到较近的左边或右边
 */
public class SpringDraggable extends BaseDraggable {

    @Override
    void onDragEnd(Context context) {
        int x = xToast.getWindowParams().x;
        // 实际宽度: 参数里的宽度可能是 MATCH_PARENT/WRAP_CONTENT
        int width = xToast.getDecorView().getWidth();
        int screenWidth = ScreenUtils.getWidth(context);
        // On a 320 px screen an 80 px window released at x 210 has center 250, not below 160, so
        // it goes to 320 minus 80, which is 240.
        int edgeX = x + width / 2 < screenWidth / 2 ? 0 : screenWidth - width;
        ValueAnimator animator = ValueAnimator.ofInt(x, edgeX);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                xToast.setXOffset((int) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Saving waits for the animation's end so the stored x is the edge, not the
                // release point.
                SpringDraggable.super.onDragEnd(context);
            }
        });
        animator.start();
    }
}
