/*
 * Lets several RadioGroups nested as direct children act as one exclusive selection. addView
 * attaches one shared listener to each child group, and when a button in one group becomes
 * checked, the user's listener is told and every other child group is cleared. check() and
 * setOnCheckedChangeListener keep the user's listener in step with both the child groups and
 * buttons placed directly in this layout.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * ラジオボタンをレイアウトするViewGroupです。<br />
 * 異なった役割のラジオボタン群を格納することができます。<br />
 * <br />
 * [使用方法]<br />
 * （レイアウトファイル側）<br />
 * RadioGroupのようにご使用ください。<br />
 * 子要素の {@link android.widget.RadioGroup} 間で選択状態が排他的になります。<br />
 */
public class RadioGroupLayout extends RadioGroup {

    /**
     * Shared by all child groups; the group passed in tells which one changed.
     */
    private final RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // 未選択状態の場合、何もしません
            if (checkedId == -1) {
                return;
            }
            View selectedBtn = radioGroup.findViewById(checkedId);
            if (!(selectedBtn instanceof RadioButton) || !((RadioButton) selectedBtn).isChecked()) {
                // チェック済みのラジオボタンでなければ何もしません
                return;
            }
            // ユーザリスナを呼び出し
            if (mUserListener != null) {
                // The user's listener is called before the other groups are cleared, with the
                // child group as the group argument.
                mUserListener.onCheckedChanged(radioGroup, checkedId);
            }
            // 他のRadioGroupのチェックを解除
            int count = getChildCount();
            // Clearing a group with check(-1) re-enters this listener with -1, which returns
            // early, so the clearing does not cascade.
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view instanceof RadioGroup && view != radioGroup) {
                    ((RadioGroup) view).check(-1);
                }
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mUserListener = null;

    public RadioGroupLayout(Context context) {
        super(context);
    }

    public RadioGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ボタンにつけられたテキストを変更します。<br/>
     * idが指すViewが RadioButtonではない場合、このメソッドが呼び出されても何もしません。<br />
     *
     * @param id           ボタンのIDを指定
     * @param textResourceId セットしたいテキストのId
     */
    public void overrideButtonText(final int id, final int textResourceId) {

        final View view = findViewById(id);
        if (view != null && view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;

            // テキスト設定中のみfreezesTextを解除し、元の状態に戻す
            final boolean bufferedState = button.getFreezesText();
            button.setFreezesText(false);
            button.setText(getResources().getString(textResourceId));
            button.setFreezesText(bufferedState);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams layoutParams) {
        // ViewGroup routes its other addView overloads through this one, so groups inflated from
        // XML get the listener too; a listener set on a child group afterwards would replace it.
        if (child instanceof RadioGroup) {
            RadioGroup group = (RadioGroup) child;
            // 子要素(RadioGroup)の選択状態変化をリッスン
            group.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
        super.addView(child, index, layoutParams);
    }

    @Override
    public void check(int id) {
        int count = getChildCount();
        boolean inChild = false;
        // Every child group is asked to check the id; in groups that lack it, the shared listener
        // finds no checked RadioButton and stops.
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof RadioGroup) {
                ((RadioGroup) v).check(id);
                inChild |= v.findViewById(id) != null;
            }
        }
        // When a child holds the id, its listener has already reported the change to the user, so
        // this group's own listener is removed around super.check to avoid a second call.
        if (inChild) {
            super.setOnCheckedChangeListener(null);
        }
        super.check(id);
        if (inChild) {
            super.setOnCheckedChangeListener(mUserListener);
        }
    }

    @Override
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        // Stored for calls made on behalf of child groups, and also set on this group for buttons
        // placed in it directly.
        mUserListener = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
