package com.dradania.gshockplus.util;

/**
 * SNSアカウント連携の変化を検知するObserver
 */
public class SnsAccountObserver {

	/** 監視対象のテーブル名 */
	private final String mTableName;

	/**
	 * コンストラクタ
	 * @param tableName 監視対象のテーブル名
	 */
	public SnsAccountObserver(String tableName) {
		// The table name is fixed per instance; onAccountChanged does nothing unless a subclass
		// overrides it.
		mTableName = tableName;
	}

	/**
	 * @return 監視対象のテーブル名
	 */
	public String getTableName() {
		return mTableName;
	}

	/**
	 * SNSアカウント連携が変更した場合の処理
	 */
	public void onAccountChanged() {
	}
}
