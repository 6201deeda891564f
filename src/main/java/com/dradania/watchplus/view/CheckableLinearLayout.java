/*
 * Makes a LinearLayout checkable: a checked flag adds state_checked to the layout's drawable state
 * and is pushed down to Checkable descendants. Every change goes through setChecked, which toggle
 * calls, and performClick also calls in checkbox mode; it refreshes the drawable state before
 * updating the children.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * チェック状態を持つLinearLayout。<br>
 * The checked state is passed to the drawable states of the layout and its children
 * (state_checked). As a radio row the owner checks and unchecks it; in checkbox mode a click
 * toggles it.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked = false;
    private boolean mCheckboxMode = false;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        // Unchanged values return early, so repeating the current state neither redraws nor
        // resyncs children that were changed directly.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            setChildrenChecked(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * チェックボックスとして動作させるかを設定する。
     *
     * @param checkboxMode true: クリックでチェック状態を反転する
     */
    public void setCheckboxMode(boolean checkboxMode) {
        mCheckboxMode = checkboxMode;
        // Only ever turns clickability on, so leaving checkbox mode keeps the view clickable.
        setClickable(checkboxMode || isClickable());
    }

    @Override
    public boolean performClick() {
        if (mCheckboxMode) {
            // Toggled before super.performClick so that a click listener already sees the new
            // state.
            toggle();
        }
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, which mergeDrawableStates writes into the
        // array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private static void setChildrenChecked(View view, boolean checked) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // The first Checkable on each branch takes the state and its own subtree is not
                // visited; other views are searched recursively.
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(checked);
                } else {
                    setChildrenChecked(child, checked);
                }
            }
        }
    }
}
