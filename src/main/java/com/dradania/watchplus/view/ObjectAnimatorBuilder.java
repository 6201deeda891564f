/*
 * Collects property animators for one target view, each with its own start delay, duration and
 * easing, and combines them into an AnimatorSet that plays them together, so the delays alone set
 * the timeline. Each add method creates an ObjectAnimator on the target and passes it to
 * addAnimator, which applies the timing and stores it. The fade methods also record the earliest
 * fade, so build() can hide the view up front when that fade is a fade-in. build() clones the
 * stored animators, copies the whole set onto every extra view and plays all copies in parallel.
 */
package com.dradania.watchplus.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * アニメーションの構築をサポートします。
 */
public class ObjectAnimatorBuilder {

    /**
     * Multiplier applied to every start delay and duration in addAnimator and build(); with 1 all
     * times stay in the milliseconds passed in.
     */
    private static final int SPEED = 1;

    /**
     * The view every add method animates; the extra views in mOthers only receive copies of the
     * finished set in build().
     */
    private final View mTarget;
    /**
     * Extra views that run the same timeline; may be null or empty, in which case build() returns
     * the single set.
     */
    private final View[] mOthers;
    private final List<Animator> mAnimatorList;
    /**
     * Smallest start delay seen by any fade-in or fade-out; Long.MAX_VALUE means no fade has been
     * added yet.
     */
    private long mSetAlphaFirstTime = Long.MAX_VALUE;
    /**
     * Whether the fade at mSetAlphaFirstTime is a fade-out, meaning the view is visible at first;
     * the strict comparison in the fade methods keeps the first fade added when two share the same
     * delay.
     */
    private boolean mIsShownAtFirst = true;

    /**
     * 指定した {@link android.view.View} をターゲットとしたアニメーションが構築できます。
     * <p>
     * 同じアニメーションを複数の {@link android.view.View} で行いたい場合などは2番目以降の引数で追加して下さい。
     */
    public ObjectAnimatorBuilder(View target, View... others) {
        mTarget = target;
        mOthers = others;
        mAnimatorList = new ArrayList<>();
    }

    /**
     * 設定したアニメーションをセットしたAnimatorを構築します。
     */
    public Animator build() {
        // 最初の動きがフェードインの場合、最初は不可視になっていて欲しい(最初からじわじわ見えてくるのではなく)
        // なので、透明にするAnimatorを最前に追加してからセットします
        // 逆に最初の動きがフェードアウトの場合は不要です
        List<Animator> animators = new ArrayList<>(mAnimatorList.size() + 1);
        // Clones are played, so the stored animators are never started or retargeted and build()
        // can be called again for a fresh set.
        for (Animator added : mAnimatorList) {
            animators.add(added.clone());
        }
        // Example: a fade-in added with delay 300 sets mSetAlphaFirstTime to 300 and
        // mIsShownAtFirst to false, so alpha is forced to 0 at time 0 and the view stays hidden
        // for those 300 ms; with delay 0 the fade itself starts at once, so no extra step is
        // added. With no fades the flag stays true and nothing is added.
        if (0 < mSetAlphaFirstTime && mIsShownAtFirst == false) {
            // A single-value float animator takes its start value from the target when it starts
            // and ends at 0, so with zero duration it just sets alpha to 0.
            Animator setAlpha = ObjectAnimator.ofFloat(mTarget, "alpha", 0.0f);
            setAlpha.setStartDelay(0 * SPEED);
            setAlpha.setDuration(0 * SPEED);
            // Inserted at index 0; the order inside playTogether does not set timing, the zero
            // delay does.
            animators.add(0, setAlpha);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        if (mOthers == null || mOthers.length == 0) {
            // 複数ターゲット指定のアニメーションがないので、そのまま返す
            return animatorSet;
        } else {
            // 他の複数ターゲットに対しても同じアニメーションを実行するためにAnimatorSetを構築していく
            List<Animator> animatorList = new ArrayList<>(mOthers.length + 1);
            // 一発目は自分自身
            animatorList.add(animatorSet);
            for (View other : mOthers) {
                // Each clone keeps the delays, durations and interpolators of the set. Its child
                // animators are moved onto the other view (color animators through a new adapter),
                // so every view runs the same timeline in parallel.
                AnimatorSet clone = animatorSet.clone();
                // The children of the cloned set are copies, so retargeting them leaves the
                // original set on mTarget.
                for (Animator child : clone.getChildAnimations()) {
                    // A color animator targets a ColorChangeAdapter rather than a view, so it gets
                    // a new adapter wrapping the other view with the same property name instead of
                    // the view itself.
                    if (child instanceof ObjectAnimator && ((ObjectAnimator) child).getTarget() instanceof ColorChangeAdapter) {
                        ColorChangeAdapter adapter = (ColorChangeAdapter) ((ObjectAnimator) child).getTarget();
                        child.setTarget(new ColorChangeAdapter(other, adapter.mPropertyName));
                    } else {
                        child.setTarget(other);
                    }
                }
                animatorList.add(clone);
            }
            // The outer set starts the original and every copy at the same moment; each keeps its
            // own internal delays.
            AnimatorSet animatorSetMulti = new AnimatorSet();
            animatorSetMulti.playTogether(animatorList);
            return animatorSetMulti;
        }
    }

    /**
     * アニメーションを繰り返すためのリスナを取得します。
     *
     * @return アニメーション繰り返し用のリスナ
     */
    public static Animator.AnimatorListener getRepeatAnimatorListener() {
        // The returned listener restarts the animator it is attached to each time it ends, until
        // it is cancelled. The cancel flag lives in this listener instance, so animators sharing
        // one listener also share the flag.
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {

            private boolean mIsCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared on every start or restart, so starting again after a cancel loops again.
                mIsCanceled = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // 1ms後にアニメータを再開始してループさせる。キャンセル済みの場合はループ開始しない
                Handler handler = new Handler();
                // Handler() binds to the looper of the thread that delivers onAnimationEnd; the
                // restart is deferred by 1 ms instead of calling start() from inside the end
                // callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Animator.cancel() reports onAnimationCancel before onAnimationEnd, so by
                        // the time this runs the flag blocks the restart.
                        if (!mIsCanceled) {
                            animation.start();
                        }
                    }
                }, 1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCanceled = true;
            }
        };

        return listener;
    }

    /**
     * アニメーションをスタートさせます。
     */
    public void start() {
        // build() is called on every start(); each call works on fresh copies of the animator list,
        // which itself stays unchanged.
        build().start();
    }

    /**
     * Exposes int properties alpha, red, green and blue so ObjectAnimator can animate a color
     * channel by channel, finding the setX/getX methods by property name through reflection. It
     * wraps either a TextView's text color or, with the name "background", a view's background
     * color.
     */
    private static class ColorChangeAdapter {
        private Object mTarget = null;
        /**
         * Only "background" has an effect, and only for targets that are not TextViews; build()
         * copies this name when retargeting.
         */
        private String mPropertyName = null;

        /**
         * 新しい {@link ColorChangeAdapter} を作成します。
         *
         * @param target 色を変更、取得したい{@link TextView}もしくは色を設定したい{@link View}
         */
        public ColorChangeAdapter(Object target) {
            mTarget = target;
        }

        /**
         * 新しい {@link ColorChangeAdapter} を作成します。
         *
         * @param target       色を変更、取得したい{@link TextView}もしくは色を設定したい{@link View}
         * @param propertyName "background"を指定できます
         */
        public ColorChangeAdapter(Object target, String propertyName) {
            mTarget = target;
            mPropertyName = propertyName;
        }

        /**
         * Each setter reads the whole current color, replaces one channel and writes the color
         * back, so the four channel updates of one ObjectAnimator combine; for example 0x80FF0000
         * with setGreen(255) becomes 0x80FFFF00.
         */
        public void setAlpha(int alpha) {
            int color = getCurrentColor();
            color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
            setColor(color);
        }

        public void setRed(int red) {
            int color = getCurrentColor();
            color = Color.argb(Color.alpha(color), red, Color.green(color), Color.blue(color));
            setColor(color);
        }

        public void setGreen(int green) {
            int color = getCurrentColor();
            color = Color.argb(Color.alpha(color), Color.red(color), green, Color.blue(color));
            setColor(color);
        }

        public void setBlue(int blue) {
            int color = getCurrentColor();
            color = Color.argb(Color.alpha(color), Color.red(color), Color.green(color), blue);
            setColor(color);
        }

        /**
         * The getters let ObjectAnimator read a starting value when a channel is given only an end
         * value.
         */
        public int getAlpha() {
            return Color.alpha(getCurrentColor());
        }

        public int getRed() {
            return Color.red(getCurrentColor());
        }

        public int getGreen() {
            return Color.green(getCurrentColor());
        }

        public int getBlue() {
            return Color.blue(getCurrentColor());
        }

        /**
         * Returns 0 when the target is neither a TextView nor a view named with "background" whose
         * background is a ColorDrawable.
         */
        private int getCurrentColor() {
            int color = 0;
            // The TextView check comes first, so a TextView target always animates its text color
            // even when the property name is "background".
            if (mTarget instanceof TextView) {
                color = ((TextView) mTarget).getCurrentTextColor();
            } else if ("background".equals(mPropertyName)) {
                Drawable drawable = ((View) mTarget).getBackground();
                if (drawable instanceof ColorDrawable) {
                    color = ((ColorDrawable) drawable).getColor();
                }
            }
            return color;
        }

        /**
         * Mirrors getCurrentColor; for a target that matches neither branch the color is dropped.
         */
        private void setColor(int color) {
            if (mTarget instanceof TextView) {
                ((TextView) mTarget).setTextColor(color);
            } else if ("background".equals(mPropertyName)) {
                ((View) mTarget).setBackgroundColor(color);
            }
        }
    }

    /**
     * イージングを表す列挙型
     */
    public enum Easing {
        LINEAR {
            @Override
            Interpolator getInterpolator() {
                return new LinearInterpolator();
            }
        },
        EASE_IN {
            @Override
            Interpolator getInterpolator() {
                return new AccelerateInterpolator();
            }
        },
        EASE_OUT {
            Interpolator getInterpolator() {
                return new DecelerateInterpolator();
            }
        },
        EASE_IN_OUT {
            Interpolator getInterpolator() {
                return new AccelerateDecelerateInterpolator();
            }
        };

        /**
         * Each constant returns a new interpolator on every call, so animators never share an
         * instance.
         */
        abstract Interpolator getInterpolator();
    }

    /**
     * アニメーションの設定を初期値に戻し、View を見える状態にします。
     *
     * @param target 対象となる View
     * @param others その他の View, 複数指定可能
     */
    public static void clearAnimator(View target, View... others) {
        // With zero delays and durations every reset applies as soon as the set starts: alpha 0 to
        // 1, both translations to 0, scale 1 and rotation 0, on the target and on each extra view.
        ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(target, others);
        // The fade is added first with delay 0, so addAnimator adds no position holder and build()
        // adds no hiding step, leaving the view visible.
        builder.addCutInAnimation(0);
        builder.addTranslateXAnimation(0, 0, null, 0);
        builder.addTranslateYAnimation(0, 0, null, 0);
        builder.addScaleAnimation(0, 0, null, 1.0F, 1.0F);
        builder.addRotationAnimation(0, 0, null, 0, 0);
        builder.build().start();
    }

    /**
     * アニメーションの設定(回転を除く)を初期値に戻し、View を見える状態にします。
     *
     * @param target 対象となる View
     * @param others その他の View, 複数指定可能
     */
    public static void clearAnimatorWithoutRotation(View target, View... others) {
        // Same reset as clearAnimator, except that rotation keeps its current value.
        ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(target, others);
        builder.addCutInAnimation(0);
        builder.addTranslateXAnimation(0, 0, null, 0);
        builder.addTranslateYAnimation(0, 0, null, 0);
        builder.addScaleAnimation(0, 0, null, 1.0F, 1.0F);
        builder.build().start();
    }

    /**
     * 透明から通常へアニメーション追加、つまりフェードインのアニメーション追加をカットインのように追加します。<br />
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     */
    public void addCutInAnimation(long startDelay) {
        // Zero duration and no easing make alpha jump to 1 at startDelay; the fade tracking in
        // addFadeInAnimation still applies, so when this is the earliest fade the view stays
        // hidden until then.
        addFadeInAnimation(startDelay, 0, null);
    }

    /**
     * 通常から透明へアニメーション追加、つまりフェードアウトのアニメーション追加をカットアウトのように追加します。<br />
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     */
    public void addCutOutAnimation(long startDelay) {
        // Alpha jumps to 0 at startDelay; as the earliest fade it marks the view as shown at
        // first.
        addFadeOutAnimation(startDelay, 0, null);
    }

    /**
     * 透明から通常へアニメーション追加、つまりフェードインのアニメーションを追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     */
    public void addFadeInAnimation(long startDelay, long duration, Easing easing) {
        // Records this fade as the earliest one only when its delay is strictly smaller than that
        // of every fade seen so far.
        if (startDelay < mSetAlphaFirstTime) {
            mSetAlphaFirstTime = startDelay;
            mIsShownAtFirst = false;
        }
        // The explicit start value 0 makes the view start from transparent even when it is already
        // visible.
        Animator animator = ObjectAnimator.ofFloat(mTarget, "alpha", 0.0f, 1.0f);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * 通常から透明へアニメーション追加、つまりフェードアウトのアニメーションを追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     */
    public void addFadeOutAnimation(long startDelay, long duration, Easing easing) {
        // Same bookkeeping as addFadeInAnimation, but marks the view as visible before its first
        // fade.
        if (startDelay < mSetAlphaFirstTime) {
            mSetAlphaFirstTime = startDelay;
            mIsShownAtFirst = true;
        }
        Animator animator = ObjectAnimator.ofFloat(mTarget, "alpha", 1.0f, 0.0f);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * x軸方向への移動を追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param targetX    移動させる距離(この距離は現在の原点からの相対値なのでアニメーションの開始位置<=>終了位置ではないことに注意)
     */
    public void addTranslateXAnimation(long startDelay, long duration, Easing easing, float targetX) {
        // Always starts from translationX 0; for example targetX 50 moves from 0 to 50 whatever
        // the current offset is.
        Animator animator = ObjectAnimator.ofFloat(mTarget, "translationX", 0.0f, targetX);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * x軸方向への移動を追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param startX     移動させる開始位置
     * @param endX       移動させる終了位置
     */
    public void addTranslateXAnimation(long startDelay, long duration, Easing easing, float startX, float endX) {
        // Both ends are explicit, so the current translationX is ignored.
        Animator animator = ObjectAnimator.ofFloat(mTarget, "translationX", startX, endX);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * y軸方向への移動を追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param targetY    移動させる距離(この距離は現在の原点からの相対値なのでアニメーションの開始位置<=>終了位置ではないことに注意)
     */
    public void addTranslateYAnimation(long startDelay, long duration, Easing easing, float targetY) {
        // Like the X variant, this always starts from translationY 0.
        Animator animator = ObjectAnimator.ofFloat(mTarget, "translationY", 0.0f, targetY);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * y軸方向への移動を追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param startY     移動させる開始位置
     * @param endY       移動させる終了位置
     */
    public void addTranslateYAnimation(long startDelay, long duration, Easing easing, float startY, float endY) {
        Animator animator = ObjectAnimator.ofFloat(mTarget, "translationY", startY, endY);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * スケールの変化を追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param startScale スケール値の開始位置
     * @param endScale   スケール値の終了位置
     */
    public void addScaleAnimation(long startDelay, long duration, Easing easing, float startScale, float endScale) {
        // One animator drives scaleX and scaleY through the same values, so the view scales
        // uniformly.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", startScale, endScale);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", startScale, endScale);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(mTarget, scaleX, scaleY);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * 角度の変化を追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param startAngle 角度の開始位置
     * @param endAngle   角度の終了位置
     */
    public void addRotationAnimation(long startDelay, long duration, Easing easing, float startAngle, float endAngle) {
        Animator animator = ObjectAnimator.ofFloat(mTarget, "rotation", startAngle, endAngle);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * 対象となるViewのY軸方向の画像オフセット("imageOffsetY")を変更します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param startOffset オフセットの初期位置。
     * @param endOffset オフセットの最終位置。
     */
    public void addImageOffsetYAnimation(long startDelay, long duration, Easing easing, float startOffset, float endOffset) {
        // ObjectAnimator looks up a setImageOffsetY(float) method on the target by reflection, so
        // this only works for views that provide it.
        Animator animator = ObjectAnimator.ofFloat(mTarget, "imageOffsetY", startOffset, endOffset);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * 対象となるViewの"clippedRate"プロパティを変更します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param startRate 開始時の値。
     * @param endRate 終了時の値。
     */
    public void addClippedRateAnimation(long startDelay, long duration, Easing easing, float startRate, float endRate) {
        // Likewise needs a setClippedRate(float) method on the target view.
        Animator animator = ObjectAnimator.ofFloat(mTarget, "clippedRate", startRate, endRate);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * 色の変化を追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param color      色
     */
    public void addChangeColorAnimation(long startDelay, long duration, Easing easing, int color) {
        // Each channel holder has only an end value, so when the animator starts it reads each
        // channel's start from the adapter's getters.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofInt("alpha", Color.alpha(color));
        PropertyValuesHolder red = PropertyValuesHolder.ofInt("red", Color.red(color));
        PropertyValuesHolder green = PropertyValuesHolder.ofInt("green", Color.green(color));
        PropertyValuesHolder blue = PropertyValuesHolder.ofInt("blue", Color.blue(color));
        // Without a property name the adapter only changes a TextView's text color.
        Object target = new ColorChangeAdapter(mTarget);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(target, alpha, red, green, blue);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * 色の変化を追加します。
     *
     * @param startDelay      アニメーションを開始させるまでの時間(ms)
     * @param duration        アニメーションの時間(ms)
     * @param easing          イージング({@link Easing}参照)
     * @param startColor      開始時の色
     * @param newColor        終了時の色
     */
    public void addChangeColorAnimation(long startDelay, long duration, Easing easing, int startColor, int newColor) {
        // Both ends are given for each channel, so the start values do not come from the getters;
        // each channel is interpolated as a separate int.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofInt("alpha", Color.alpha(startColor), Color.alpha(newColor));
        PropertyValuesHolder red = PropertyValuesHolder.ofInt("red", Color.red(startColor), Color.red(newColor));
        PropertyValuesHolder green = PropertyValuesHolder.ofInt("green", Color.green(startColor), Color.green(newColor));
        PropertyValuesHolder blue = PropertyValuesHolder.ofInt("blue", Color.blue(startColor), Color.blue(newColor));
        Object target = new ColorChangeAdapter(mTarget);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(target, alpha, red, green, blue);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * 色の変化を追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param propertyName "background"を指定して下さい
     * @param color      変更したい色
     */
    public void addChangeColorAnimation(long startDelay, long duration, Easing easing, String propertyName, int color) {
        // Same single-value form as the overload without a name; pass "background" for targets
        // that are not TextViews.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofInt("alpha", Color.alpha(color));
        PropertyValuesHolder red = PropertyValuesHolder.ofInt("red", Color.red(color));
        PropertyValuesHolder green = PropertyValuesHolder.ofInt("green", Color.green(color));
        PropertyValuesHolder blue = PropertyValuesHolder.ofInt("blue", Color.blue(color));
        Object target = new ColorChangeAdapter(mTarget, propertyName);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(target, alpha, red, green, blue);
        addAnimator(animator, startDelay, duration, easing);
    }


    /**
     * 色の変化を追加します。
     *
     * @param startDelay アニメーションを開始させるまでの時間(ms)
     * @param duration   アニメーションの時間(ms)
     * @param easing     イージング({@link Easing}参照)
     * @param propertyName "background"を指定して下さい
     * @param startColor      開始時の色
     * @param newColor        終了時の色
     */
    public void addChangeColorAnimation(long startDelay, long duration, Easing easing, String propertyName, int startColor, int newColor) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofInt("alpha", Color.alpha(startColor), Color.alpha(newColor));
        PropertyValuesHolder red = PropertyValuesHolder.ofInt("red", Color.red(startColor), Color.red(newColor));
        PropertyValuesHolder green = PropertyValuesHolder.ofInt("green", Color.green(startColor), Color.green(newColor));
        PropertyValuesHolder blue = PropertyValuesHolder.ofInt("blue", Color.blue(startColor), Color.blue(newColor));
        Object target = new ColorChangeAdapter(mTarget, propertyName);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(target, alpha, red, green, blue);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * 浮動小数点数を含むプロパティを追加します。
     *
     * @param startDelay  アニメーションを開始させるまでの時間(ms)
     * @param duration    アニメーションの時間(ms)
     * @param easing      イージング({@link Easing}参照)
     * @param propertyName プロパティ名
     * @param startValue  開始時の値
     * @param endValue    終了時の値
     */
    public void addFloatAnimation(long startDelay, long duration, Easing easing, String propertyName, float startValue, float endValue) {
        // The setter for propertyName is looked up on mTarget by reflection, as for the named
        // properties above.
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(propertyName, startValue, endValue);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(mTarget, holder);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * Int値を含むプロパティを追加します。
     *
     * @param startDelay  アニメーションを開始させるまでの時間(ms)
     * @param duration    アニメーションの時間(ms)
     * @param easing      イージング({@link Easing}参照)
     * @param propertyName プロパティ名
     * @param startValue  開始時の値
     * @param endValue    終了時の値
     */
    public void addIntAnimation(long startDelay, long duration, Easing easing, String propertyName, int startValue, int endValue) {
        // Int counterpart of addFloatAnimation; the values are interpolated as plain integers.
        PropertyValuesHolder holder = PropertyValuesHolder.ofInt(propertyName, startValue, endValue);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(mTarget, holder);
        addAnimator(animator, startDelay, duration, easing);
    }

    /**
     * Shared tail of every add method: applies timing and easing and appends to mAnimatorList,
     * whose order has no effect on timing because build() plays all of them together.
     */
    private void addAnimator(Animator animator, long startDelay, long duration, Easing easing) {
        // When the first animator starts late, a zero-length translationY animator with delay 0
        // goes in first; the nested call has delay 0, so it cannot recurse again, and afterwards
        // the list is no longer empty.
        if (0 == mAnimatorList.size() && 0 < startDelay) {
            // 最初のアニメーションが遅延開始する場合、現在のY位置を保持するアニメーションを先に追加
            addTranslateYAnimation(0, 0, Easing.LINEAR, mTarget.getTranslationY());
        }
        animator.setStartDelay(startDelay * SPEED);
        animator.setDuration(duration * SPEED);
        // A null easing leaves the animator's default interpolator in place.
        if (easing != null) {
            animator.setInterpolator(easing.getInterpolator());
        }
        mAnimatorList.add(animator);
    }
}
