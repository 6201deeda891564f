/*
 * Asks the Activity to keep the connection open whenever a list switches between idle and
 * scrolling, which counts a scroll as user activity.
 */
package com.dradania.watchplus.activity.edf;

import android.widget.AbsListView;

import com.dradania.watchplus.activity.CasioplusActivityBase;

/** 接続継続を行うListViewのscrollListener実装 */
public class ExtendConnectingScrollListener implements AbsListView.OnScrollListener {

	private CasioplusActivityBase mActivity;

	/**
	 * コンストラクタです。
	 * @param activity 接続継続delegate元
	 */
	public ExtendConnectingScrollListener(CasioplusActivityBase activity) {
		mActivity = activity;
	}

	// スクロールがアイドル状態にあるか
	private boolean mIsIdle = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// アイドル状態とスクロール状態の切り替わりで接続継続を要求する。
		if ((mIsIdle) && (scrollState != SCROLL_STATE_IDLE)) {
			mActivity.requestExtendConnecting();
		} else if ((!mIsIdle) && (scrollState == SCROLL_STATE_IDLE)) {
			mActivity.requestExtendConnecting();
		}
		// Remembers the current state for the next transition check.
		mIsIdle = (scrollState == SCROLL_STATE_IDLE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
