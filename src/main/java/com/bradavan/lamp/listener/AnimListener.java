package com.bradavan.lamp.listener;

import android.animation.Animator;

/**
 * AnimatorListener whose methods do nothing, so a caller overrides only the one it needs.
 */
public class AnimListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
