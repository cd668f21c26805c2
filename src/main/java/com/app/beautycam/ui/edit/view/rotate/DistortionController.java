package com.app.beautycam.ui.edit.view.rotate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Turns one-finger drags on the preview into a distortion. The live (last) filter of the view
 * follows the finger from where it went down; when the finger lifts after moving, that filter
 * stays in the list and a fresh neutral one becomes live. Positions are texture coordinates as the
 * effect filters see them: x from 0 at the left to 1 at the right, y from 0 at the bottom to 1 at
 * the top of the picture.
 */
public abstract class DistortionController {

    /**
     * A drag shorter than this, in texture units, counts as a tap and leaves nothing behind.
     */
    private static final float MIN_MOVE = 0.01f;

    private static final long ANIMATION_DURATION = 1500;

    protected final DiatortionView view;

    private ValueAnimator animator;

    private float startX, startY;

    /**
     * False until a drag's first move has been passed to onMove.
     */
    protected boolean isMoved;

    public DistortionController(DiatortionView view) {
        this.view = view;
    }

    /**
     * Replaces the live pair with a fresh neutral filter of this controller's kind, so the next
     * gesture draws with it.
     */
    public void init() {
        view.removeLast();
        view.addFilter(createFilter());
        view.updateFilterGroup();
        view.requestRender();
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return true;
        }
        float x = event.getX() / v.getWidth();
        float y = 1.0f - event.getY() / v.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                canceAnimation();
                startX = x;
                startY = y;
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMoved && Math.hypot(x - startX, y - startY) < MIN_MOVE) {
                    break;
                }
                onMove(startX, startY, x, y);
                isMoved = true;
                view.requestRender();
                break;
            case MotionEvent.ACTION_UP:
                if (isMoved) {
                    view.addFilter(createFilter());
                    view.updateFilterGroup();
                } else {
                    reset();
                }
                view.requestRender();
                isMoved = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                view.requestRender();
                isMoved = false;
                break;
        }
        return true;
    }

    /**
     * Shows what the tool does: a short drag across the middle of the picture is played on the
     * live filter, which is neutral again at the end.
     */
    public void animate() {
        canceAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                if (progress > 0) {
                    onMove(0.35f, 0.5f, 0.35f + 0.3f * progress, 0.5f);
                } else {
                    reset();
                }
                isMoved = progress > 0;
                view.requestRender();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
                view.requestRender();
            }
        });
        animator.start();
    }

    /**
     * Stops a running animate() and leaves the live filter neutral.
     */
    public void canceAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    /**
     * A new neutral filter of this controller's kind.
     */
    protected abstract GPUImageFilter createFilter();

    /**
     * Sets the live filter for a drag from (fromX, fromY) to (toX, toY).
     */
    protected abstract void onMove(float fromX, float fromY, float toX, float toY);

    /**
     * Makes the live filter neutral again.
     */
    protected abstract void reset();
}
