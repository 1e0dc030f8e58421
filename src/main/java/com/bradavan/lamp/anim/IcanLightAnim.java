/*
 * Moves a power toggle's layout between two states by sliding three views vertically and scaling
 * an icon. startAnimOn and startAnimOff are mirror images: each slides the views by the same
 * amounts in opposite directions. The two flag fields make the calls alternate, so repeating the
 * same direction does nothing.
 */
package com.bradavan.lamp.anim;

import android.animation.ObjectAnimator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IcanLightAnim {

    //动画1
    LinearLayout llOnOff;
    RelativeLayout rlRg;
    LinearLayout llText;
    ImageView ivOnOff;
    TextView tvOff;
    TextView tvOn;

    /**
     * Act as a pair of guards, and only one is ever 1 after a call that runs. A call is skipped
     * while its own flag is 1, and running it resets the other flag. Both start at 0, so the first
     * call in either direction runs.
     */
    int onAnimating = 0;
    int offAnimating = 0;

    /**
     * 构造函数
     *
     */
    public IcanLightAnim(LinearLayout llOnOff, RelativeLayout rlRg, LinearLayout llText, ImageView ivOnOff, TextView tvOff, TextView tvOn) {
        this.llOnOff = llOnOff;
        this.rlRg = rlRg;
        this.llText = llText;
        this.ivOnOff = ivOnOff;
        this.tvOff = tvOff;
        this.tvOn = tvOn;
    }

    /**
     * 开启动画
     */
    public ObjectAnimator startAnimOn() {

        ObjectAnimator anim = null;

        // A repeated on-call returns null without moving the views, so the callers must allow for
        // a null result.
        if (onAnimating != 0){
            return anim;
        }else {
           onAnimating = 1;
           offAnimating = 0;
        }

        // Slides the toggle up by half its own height. For example, Y 400 with height 200 animates
        // to 300.
        anim = ObjectAnimator.ofFloat(llOnOff, "Y", new float[]{llOnOff.getY(), llOnOff.getY() - llOnOff.getHeight() / 2});
        anim.setDuration(500);
        anim.start();

        // The group moves by the toggle's full height, not its own, so it shifts twice as far as
        // the toggle.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(rlRg, "Y", new float[]{rlRg.getY(), rlRg.getY() - llOnOff.getHeight()});
        anim1.setDuration(500);
        anim1.start();

        // The text block rises by twice its own height.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(llText, "Y", new float[]{llText.getY(), llText.getY() - llText.getHeight()*2});
        anim2.setDuration(500);
        anim2.start();

        // Shrinks the icon from 1.5x to normal about its centre. setFillAfter keeps the final
        // scale once the animation ends.
        ScaleAnimation mScaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        mScaleAnimation.setDuration(500);
        mScaleAnimation.setFillAfter(true);
        ivOnOff.startAnimation(mScaleAnimation);

        // Only the toggle's animator is returned; the other two are started and not kept.
        return anim;
    }

    public ObjectAnimator startAnimOff() {

        ObjectAnimator anim = null;
        if (offAnimating != 0){
            return anim;
        }else {
            offAnimating = 1;
            onAnimating = 0;
        }

        int time = 500;

        // Reverses startAnimOn's offsets, so one on-call followed by one off-call puts the views
        // back where they started.
        anim = ObjectAnimator.ofFloat(llOnOff, "Y", new float[]{llOnOff.getY(), llOnOff.getY() + llOnOff.getHeight() / 2});
        anim.setDuration(time);
        anim.start();

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(rlRg, "Y", new float[]{rlRg.getY(), rlRg.getY() + llOnOff.getHeight()});
        anim1.setDuration(time);
        anim1.start();

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(llText, "Y", new float[]{llText.getY(), llText.getY() + llText.getHeight()*2});
        anim2.setDuration(time);
        anim2.start();

        // The icon grows from normal to 1.5x, the opposite of the on-direction.
        ScaleAnimation mScaleAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        mScaleAnimation.setDuration(time);
        mScaleAnimation.setFillAfter(true);
        ivOnOff.startAnimation(mScaleAnimation);

        return anim;
    }
}
