package com.dradania.gshockplus.util;

/**
 * 結果取得を受け渡すコールバック
 */
public interface IOnResultCallback {

	/**
	 * 戻り値取得
	 * @param result 正常時は真
	 */
	public void onResult(boolean result);
}
