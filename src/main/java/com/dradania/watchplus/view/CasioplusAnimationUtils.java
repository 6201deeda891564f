/*
 * Vertical slide animations built on TranslateAnimation, each 300 ms long and holding its end
 * position through fillAfter. The two static helpers slide a view in from, or out to, one view
 * height below its layout position. ViewAnimationController moves a target view, and companion
 * views, between top positions in parent coordinates. It tracks the apparent top itself because a
 * TranslateAnimation leaves getTop unchanged. A new move that starts mid-flight begins from the
 * interpolated current position.
 */
package com.dradania.watchplus.view;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class CasioplusAnimationUtils {
    /**
     * Duration in milliseconds, also used as the divisor when interpolating position in
     * getCurrentTop.
     */
    public static final int ANIMATION_DURATION = 300;

    private CasioplusAnimationUtils() {
    }

    public static void startAnimationSlideInFromBottom(final View aTarget) {
        // Moves from one full height below down to offset 0. Before layout, getHeight is 0, and
        // the view does not visibly move.
        final TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.ABSOLUTE,
                aTarget.getHeight(),
                Animation.RELATIVE_TO_SELF,
                0.0f
        );
        anim.setDuration(ANIMATION_DURATION);
        // fillAfter keeps the view drawn at the end offset while its layout position stays
        // unchanged.
        anim.setFillAfter(true);
        aTarget.startAnimation(anim);
    }

    public static void startAnimationSlideOutToBottom(final View aTarget) {
        // Moves from offset 0 to one full height below, leaving the view drawn there.
        final TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.ABSOLUTE,
                aTarget.getHeight()
        );
        anim.setDuration(ANIMATION_DURATION);
        anim.setFillAfter(true);
        aTarget.startAnimation(anim);
    }

    public static class ViewAnimationController implements Animation.AnimationListener {
        private final View mTarget;
        private final View[] mOtherViews;
        /**
         * Sets where a target that is not visible is assumed to rest: at its bottom edge when
         * true, one height above its top when false.
         */
        private final boolean mBottom;
        /**
         * Integer.MIN_VALUE means the resting top is not known yet; getCurrentTop fills it in
         * lazily.
         */
        private int mCurrentTop = Integer.MIN_VALUE;
        private int mToTop = Integer.MIN_VALUE;
        private boolean mIsAnimating = false;
        private Animation.AnimationListener mAnimationListener;
        /**
         * Reset in onAnimationStart, so interpolation uses the time the animation actually began.
         */
        private long mAnimationStartTime = 0;
        private Animation mCurrentAnimation;

        public ViewAnimationController(View aTarget, boolean aBottom, View... aOtherViews) {
            mTarget = aTarget;
            mBottom = aBottom;
            // A caller passing an explicit null varargs array gets an empty array, so the loop
            // below needs no null check.
            mOtherViews = (aOtherViews == null) ? new View[0] : aOtherViews;
        }

        public void startAnimation(int aToTop) {
            startAnimation(aToTop, null);
        }

        public void startAnimation(int aToTop, Animation.AnimationListener aListener) {
            int from = getCurrentTop();
            // Skips only when already resting at the target; a call during an animation restarts
            // it even when the target is the same.
            if ((from == aToTop) && (mIsAnimating == false))
                return;

            // Offsets are relative to the layout top, since the animation moves from there.
            // Example: layout top 100, from 300, to 0 animates dy from 200 to -100.
            int target = mTarget.getTop();
            mCurrentTop = from;
            mToTop = aToTop;
            mAnimationListener = aListener;
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.ABSOLUTE,
                    (from - target),
                    Animation.ABSOLUTE,
                    (aToTop - target)
            );
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(ANIMATION_DURATION);
            anim.setFillAfter(true);
            anim.setAnimationListener(this);
            mCurrentAnimation = anim;

            mTarget.clearAnimation();
            mTarget.startAnimation(anim);

            // The same animation object drives each companion view, which moves by the same
            // offsets relative to its own layout position.
            for (View view : mOtherViews) {
                view.clearAnimation();
                view.startAnimation(anim);
            }

            mAnimationStartTime = SystemClock.elapsedRealtime();
            mIsAnimating = true;
        }

        private int getCurrentTop() {
            if (mCurrentTop == Integer.MIN_VALUE) {
                if (mTarget.getVisibility() == View.VISIBLE) {
                    mCurrentTop = mTarget.getTop();
                } else {
                    if (mBottom) {
                        mCurrentTop = mTarget.getBottom();
                    } else {
                        mCurrentTop = mTarget.getTop() - mTarget.getHeight();
                    }
                }
            }

            // Linear interpolation with elapsed time clamped to 0–300. Example: from 300 to 0
            // after 150 ms gives 300 + (-300)*150/300 = 150. Past 300 ms but before
            // onAnimationEnd, it returns the target.
            if (mIsAnimating == false) return mCurrentTop;

            long elapsed = SystemClock.elapsedRealtime() - mAnimationStartTime;
            int current = (int) Math.max(0, Math.min(ANIMATION_DURATION, elapsed));
            return mCurrentTop + (mToTop - mCurrentTop) * current / ANIMATION_DURATION;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mAnimationStartTime = SystemClock.elapsedRealtime();
            if (mAnimationListener != null) {
                mAnimationListener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // An end event from an animation that a newer one replaced leaves the state alone; the
            // listener is still told.
            if (mCurrentAnimation == animation) {
                mIsAnimating = false;
                mCurrentTop = mToTop;
            }
            if (mAnimationListener != null) {
                mAnimationListener.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (mAnimationListener != null) {
                mAnimationListener.onAnimationRepeat(animation);
            }
        }
    }
}
