package com.dradania.gshockplus.util;

/**
 * デバッグ用ログ
 */
public final class Log {

	/** LOGGABLE_TAG */
	private static final String LOGGABLE_TAG = "gshockplus";

	/**
	 * ログTAG
	 */
	public enum Tag {

		/** ユーザーアクション */
		USER("User"),

		/** BLE関連 */
		BLUETOOTH("Bluetooth"),

		/** ファイル・ファイルシステム関連 */
		FILE("File"),

		/** メール関連 */
		MAIL("Mail"),

		/** G'SHOCK Trainer */
		GTS("GTS"),

		/** その他 */
		OTHER("Other");

		private String mTag = null;

		/**
		 * コンストラクタ
		 * @param tag タグ
		 */
		private Tag(String tag) {
			mTag = tag;
		}

		/**
		 * @return tag タグ
		 */
		String getTag() {
			return mTag;
		}
	}

	/**
	 * インスタンス生成禁止
	 */
	private Log() {
	}

	/**
	 * ロギングかどうかをチェック
	 * @param level ログレベル
	 * @return ロギングするかどうか
	 */
	public static boolean isLoggable(int level) {
		// Every Tag is gated by the single "gshockplus" tag, not its own name. isLoggable defaults
		// to INFO, so d() is off unless that tag's level is raised, while w() and e() print.
		return android.util.Log.isLoggable(LOGGABLE_TAG, level);
	}

	/**
	 * ログ出力
	 * @param tag ログタグ
	 * @param msg 出力メッセージ
	 */
	public static void d(Tag tag, String msg) {
		if (isLoggable(android.util.Log.DEBUG)) {
			// Output goes under the Tag's short name, such as "Other", not under the gate tag.
			android.util.Log.d(tag.getTag(), msg);
		}

		if (Tag.GTS == tag) {
		}
	}

	/**
	 * ログ(警告)出力
	 * @param tag ログタグ
	 * @param msg 出力メッセージ
	 */
	public static void w(Tag tag, String msg) {
		if (isLoggable(android.util.Log.WARN)) {
			android.util.Log.w(tag.getTag(), msg);
		}

		if (Tag.GTS == tag) {
		}
	}

	/**
	 * ログ(警告)出力
	 * @param tag ログタグ
	 * @param msg 出力メッセージ
	 * @param tr スロー指定
	 */
	public static void w(Tag tag, String msg, Throwable tr) {
		if (isLoggable(android.util.Log.WARN)) {
			android.util.Log.w(tag.getTag(), msg, tr);
		}

		if (Tag.GTS == tag) {
		}
	}

	/**
	 * ログ(エラー)出力
	 * @param tag ログタグ
	 * @param msg 出力メッセージ
	 */
	public static void e(Tag tag, String msg) {
		if (isLoggable(android.util.Log.ERROR)) {
			android.util.Log.e(tag.getTag(), msg);
		}

		if (Tag.GTS == tag) {
		}
	}

	/**
	 * ログ(エラー)出力
	 * @param tag ログタグ
	 * @param msg 出力メッセージ
	 * @param tr スロー指定
	 */
	public static void e(Tag tag, String msg, Throwable tr) {
		if (isLoggable(android.util.Log.ERROR)) {
			android.util.Log.e(tag.getTag(), msg, tr);
		}

		if (Tag.GTS == tag) {
		}
	}
}
