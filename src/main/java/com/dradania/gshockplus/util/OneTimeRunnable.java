/*
 * Runs a task at most once: run and cancel share one atomic flag, and getAndSet lets only the
 * first run that finds it unset call runTask.
 */
package com.dradania.gshockplus.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 1回だけ処理を実行するRunnable
 */
public abstract class OneTimeRunnable implements Runnable {

	/** 処理の実行状態 */
	private final AtomicBoolean mClose = new AtomicBoolean(false);

	/**
	 * 処理をキャンセルする
	 */
	public void cancel() {
		mClose.set(true);
	}

	@Override
	public final void run() {
		// すでに実行済みか、処理をキャンセルした場合は何もしない
		if (mClose.getAndSet(true)) {
			return;
		}
		runTask();
	}

	/**
	 * 実際に実行する処理
	 */
	public abstract void runTask();
}
