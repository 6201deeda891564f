/*
 * Edits a saved lap-time log: its title, its laps, and a target time entered as hour, minute,
 * second and fractional-second fields, which are hidden for CASIO_EQB_900 logs. The activity takes
 * a LaptimeInfo from the launching intent and shows it through one adapter that also handles the
 * list's item clicks and scrolls. Title edits and lap deletions change that LaptimeInfo at once,
 * but the target time is read from the fields only when Done is pressed. Done stores the log in
 * demo-mode settings or through the application's DB helper and returns it. Deleting the whole log
 * needs a dialog confirmation and returns RESULT_DELETE.
 */
package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.AlertDialogFragment;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 目標時間付きログの編集を行うアクティビティクラスです。
 */
public final class EdfLogEditForTargetTimeActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback {

	/**
	 * ログ情報を受け渡すためのキーです。
	 */
	public static final String EXTRA_LAPTIME_INFO = "laptime_info";

	/**
	 * 削除ボタン押下による結果を返します。
	 */
	public static final int RESULT_DELETE = 1;

	/**
	 * Dialog id passed to showDialog by the delete button and matched in onClickPositiveButton,
	 * where the positive button deletes the whole log.
	 */
	private static final int DIALOG_NO_DELETE = 1;
	/**
	 * Position 0 is the title and target-time header, so the first lap is at position 1 and lap
	 * index = position - FIRST_LOG_INDEX.
	 */
	private static final int FIRST_LOG_INDEX = 1;

	/**
	 * Must be non-null for the rest of the activity. The title watcher and lap deletion change it
	 * directly, and the Done button saves it.
	 */
	private LaptimeInfo mLaptimeInfo;

	/**
	 * Stays null when onCreate finishes early for a missing extra, which is why onDestroy checks
	 * it.
	 */
	private LogListAdapter mLogListAdapter = null;

	/**
	 * コンストラクタです。
	 */
	public EdfLogEditForTargetTimeActivity() {
		super(ScreenType.LOG_EDIT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the extra there is nothing to edit, so the activity closes before any view or
		// adapter is built.
		mLaptimeInfo = getIntent().getParcelableExtra(EdfLogEditForTargetTimeActivity.EXTRA_LAPTIME_INFO);
		if (null == mLaptimeInfo) {
			finish();
			return;
		}

		// ActionBarの設定
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false); // アイコンをホームに反映しない
		actionBar.setDisplayHomeAsUpEnabled(false); // ナビゲーションアイコン設定しない
		actionBar.setDisplayShowTitleEnabled(false); // タイトルを表示しない
		actionBar.setDisplayShowCustomEnabled(true); // カスタムビューを表示する
		actionBar.setCustomView(R.layout.edf_actionbar_custom_done); // カスタムビューを設定
		// The cancel icon routes to onClickedActionBarMenuIcon, which finishes without saving.
		setActonBarMenuIcon(R.drawable.icn_action_cancel, R.string.cancel);

		setContentView(R.layout.edf_activity_log_edit_for_target_time);

		// The adapter constructor inflates the header from mLaptimeInfo, so it must come after the
		// null check.
		mLogListAdapter = new LogListAdapter();
		ListView listView = (ListView) findViewById(R.id.list_data);
		listView.setAdapter(mLogListAdapter);
		listView.setOnItemClickListener(mLogListAdapter);
		listView.setOnScrollListener(mLogListAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		findViewById(R.id.layout_done).setOnClickListener(mOnClickDoneButtonListener);
		findViewById(R.id.button_delete).setOnClickListener(mOnClickDeleteButtonListener);
	}

	@Override
	protected void onClickedActionBarMenuIcon() {
		// Cancel sets no result, so the caller gets Android's default RESULT_CANCELED.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit, whether Done, cancel or delete, goes through here and plays the slide-down
		// animation.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	@Override
	public void onDestroy() {
		if (null != mLogListAdapter) {
			// Hides the soft keyboard while the focused view still has a window token.
			mLogListAdapter.closeIme();
		}
		super.onDestroy();
	}

	private final View.OnClickListener mOnClickDoneButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 編集のDBへの反映
			mLaptimeInfo.setTargetTime(mLogListAdapter.getTargetTimeFromView());

			if (isDemoMode()) {
				DemoModeSetting.getInstance().setLaptimeInfo(mLaptimeInfo);
			} else {
				CasioplusApplication application = (CasioplusApplication) getApplication();
				application.getDBHelper().updateLaptimeInfo(mLaptimeInfo);
			}

			Intent intent = new Intent();
			// Returns the edited log so the caller can update its display without reading storage
			// again.
			intent.putExtra(EXTRA_LAPTIME_INFO, mLaptimeInfo);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private final View.OnClickListener mOnClickDeleteButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(R.string.delete_log, true, DIALOG_NO_DELETE);
		}
	};

	@Override
	public void onClickPositiveButton(int id) {
		switch (id) {
		case DIALOG_NO_DELETE:
			// ログの削除
			if (isDemoMode()) {
				// In demo mode a delete clears the single stored demo log instead of removing one
				// database row.
				DemoModeSetting.getInstance().setLaptimeInfo(null);
			} else {
				CasioplusApplication application = (CasioplusApplication) getApplication();
				application.getDBHelper().deleteLaptimeInfo(mLaptimeInfo);
			}
			setResult(RESULT_DELETE);
			finish();
			break;

		default:
			break;
		}
	}


	/**
	 * ログ情報を表示するためのリストビューに対するアダプタ
	 */
	private class LogListAdapter extends BaseAdapter
			implements AdapterView.OnItemClickListener, android.widget.AbsListView.OnScrollListener {

		/**
		 * The lap whose row shows the delete button in place of the icon. It is matched with
		 * equals while binding, and setting a new lap replaces the old one, so at most one row
		 * shows the button.
		 */
		private LaptimeInfo.Lap mLapForDelete = null;
		/**
		 * The header row. It is rebuilt on every getView(0) and tagged so lap rows never reuse it.
		 */
		private View mTitleAndTargetTimeView = null;

		private final ExtendConnectingScrollListener mExtendConnectingScrollListener;
		private final LayoutInflater mInflater;
		private final TitleTextWatcher mTitleTextWatcher;
		private final ExtendConnectingTextWatcher mExtendConnectingTextWatcher;

		/**
		 * コンストラクタです。
		 */
		public LogListAdapter() {
			// The watchers must exist before initTitleAndTargetTimeView runs, because that method
			// attaches them.
			mTitleTextWatcher = new TitleTextWatcher();
			mExtendConnectingTextWatcher = new ExtendConnectingTextWatcher();
			mExtendConnectingScrollListener = new ExtendConnectingScrollListener(EdfLogEditForTargetTimeActivity.this);
			mInflater = LayoutInflater.from(EdfLogEditForTargetTimeActivity.this);
			initTitleAndTargetTimeView();
		}

		/**
		 * リスト最初の要素に表示するタイトル・目標時間部分のViewの初期化
		 */
		private void initTitleAndTargetTimeView() {
			// 作り直す前のViewがあれば入力中の目標時間を引き継ぐ
			View oldView = mTitleAndTargetTimeView;
			mTitleAndTargetTimeView = mInflater.inflate(
					R.layout.edf_log_edit_data_list_item_for_target_time, null);

			EditText editTitle = (EditText) mTitleAndTargetTimeView.findViewById(R.id.edittext_title);
			// The text is set before the watchers are added, so the initial fill does not call
			// requestExtendConnecting.
			editTitle.setText(mLaptimeInfo.getTitle());
			editTitle.addTextChangedListener(mTitleTextWatcher);
			editTitle.addTextChangedListener(mExtendConnectingTextWatcher);

			mTitleAndTargetTimeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the header acts like clicking position 0: it hides any open lap
					// delete button.
					onItemClick(null, v, 0, getItemId(0));
				}
			});

			boolean hideTargetTimeSetting = false;
			if (mLaptimeInfo.getDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_900) {
				hideTargetTimeSetting = true;
			}
			if (hideTargetTimeSetting) {
				mTitleAndTargetTimeView.findViewById(R.id.layout_edit_target_time).setVisibility(View.GONE);
				mTitleAndTargetTimeView
						.findViewById(R.id.layout_edit_target_time_space).setVisibility(View.GONE);
			} else {
				EditText editHour = (EditText) mTitleAndTargetTimeView.findViewById(R.id.edittext_hour);
				// RangedFilter bounds the hour to 0–23. Minutes and seconds below use 0–59.
				editHour.setFilters(new InputFilter[] {
					new RangedFilter(EdfLogEditForTargetTimeActivity.this, editHour, 0.0F,
							23.0F, 0, true) });

				EditText editMinute = (EditText) mTitleAndTargetTimeView.findViewById(R.id.edittext_minute);
				editMinute.setFilters(new InputFilter[] {
					new RangedFilter(EdfLogEditForTargetTimeActivity.this, editMinute, 0.0F,
							59.0F, 0, true) });

				EditText editSecond = (EditText) mTitleAndTargetTimeView.findViewById(R.id.edittext_second);
				editSecond.setFilters(new InputFilter[] {
					new RangedFilter(EdfLogEditForTargetTimeActivity.this, editSecond, 0.0F,
							59.0F, 0, true) });

				EditText editMillis = (EditText) mTitleAndTargetTimeView.findViewById(R.id.edittext_millis);
				// Takes the fractional-second digits. getTargetTimeFromView scales entries shorter
				// than three digits.
				editMillis.setFilters(new InputFilter[] {
					new RangedFilterForDecimal(EdfLogEditForTargetTimeActivity.this, editMillis, 3) });

				// On the first build the fields come from the saved target time. On a rebuild the
				// text is copied from the old header, so typing that has not been saved survives
				// getView(0).
				if (null == oldView) {
					int targetTime = mLaptimeInfo.getTargetTime();

					int hour, minute, second, millis;
					// Example: targetTime 3723456 gives toHours 1, toMinutes 62 % 60 = 2,
					// toSeconds 3723 % 60 = 3 and millis 456, shown as 01, 02, 03, 456. Hours wrap
					// modulo 24.
					hour = (int) TimeUnit.MILLISECONDS.toHours(targetTime) % 24;
					editHour.setText(String.format(Locale.ENGLISH, "%02d", hour));

					minute = (int) TimeUnit.MILLISECONDS.toMinutes(targetTime) % 60;
					editMinute.setText(String.format(Locale.ENGLISH, "%02d", minute));

					second = (int) TimeUnit.MILLISECONDS.toSeconds(targetTime) % 60;
					editSecond.setText(String.format(Locale.ENGLISH, "%02d", second));

					millis = (int) TimeUnit.MILLISECONDS.toMillis(targetTime) % 1000;
					editMillis.setText(String.format(Locale.ENGLISH, "%03d", millis));
				} else {
					editHour.setText(
							((EditText) oldView.findViewById(R.id.edittext_hour)).getText());
					editMinute.setText(
							((EditText) oldView.findViewById(R.id.edittext_minute)).getText());
					editSecond.setText(
							((EditText) oldView.findViewById(R.id.edittext_second)).getText());
					editMillis.setText(
							((EditText) oldView.findViewById(R.id.edittext_millis)).getText());
				}

				// The watchers are attached after filling the fields, so only user edits call
				// requestExtendConnecting.
				editHour.addTextChangedListener(mExtendConnectingTextWatcher);
				editMinute.addTextChangedListener(mExtendConnectingTextWatcher);
				editSecond.addTextChangedListener(mExtendConnectingTextWatcher);
				editMillis.addTextChangedListener(mExtendConnectingTextWatcher);
			}
		}

		/**
		 * タイトル・目標時間部分のViewから目標時間を取得します。
		 * @return 目標時間（ミリ秒）
		 */
		public int getTargetTimeFromView() {
			// Reads the current header views. After a rebuild these hold the text copied from the
			// previous header.
			EditText hour = (EditText) mTitleAndTargetTimeView.findViewById(R.id.edittext_hour);
			EditText minute = (EditText) mTitleAndTargetTimeView.findViewById(R.id.edittext_minute);
			EditText second = (EditText) mTitleAndTargetTimeView.findViewById(R.id.edittext_second);
			EditText millis = (EditText) mTitleAndTargetTimeView.findViewById(R.id.edittext_millis);

			int totalMillis = 0;
			String hourText = hour.getText().toString();
			String minuteText = minute.getText().toString();
			String secondText = second.getText().toString();
			String millisText = millis.getText().toString();
			try {
				// An empty field adds nothing, so blank fields count as zero.
				if (! TextUtils.isEmpty(hourText)) {
					totalMillis += TimeUnit.HOURS.toMillis(Integer.parseInt(hourText));
				}
				if (! TextUtils.isEmpty(minuteText)) {
					totalMillis += TimeUnit.MINUTES.toMillis(Integer.parseInt(minuteText));
				}
				if (! TextUtils.isEmpty(secondText)) {
					totalMillis += TimeUnit.SECONDS.toMillis(Integer.parseInt(secondText));
				}
				if (! TextUtils.isEmpty(millisText)) {
					int m = (int) TimeUnit.MILLISECONDS.toMillis(Integer.parseInt(millisText));
					// The digits are read as a fraction of a second: "5" becomes 500, "05" parses
					// to 5 and one multiplication gives 50, and "456" stays 456.
					for (int i = 3; i > millisText.length(); i--) {
						m *= 10;
					}
					totalMillis += m;
				}
			} catch (NumberFormatException e) {
				// One field that cannot be parsed resets the whole total to 0, not just that part.
				totalMillis = 0;
			}

			return totalMillis;
		}

		/**
		 * タイトルを変更したときにログ情報のタイトルを更新します。
		 */
		private class TitleTextWatcher implements TextWatcher {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The title in mLaptimeInfo changes on every keystroke, not only on Done.
				mLaptimeInfo.setTitle(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		}

		/**
		 * Any edit in the header fields calls the base activity's requestExtendConnecting.
		 */
		private class ExtendConnectingTextWatcher implements TextWatcher {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				requestExtendConnecting();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		}

		private int getLapIndexFromPosition(int position) {
			// Example: position 1 maps to lap index 0, and position 0 (the header) maps to -1.
			return position - FIRST_LOG_INDEX;
		}

		private boolean isSpacePosition(int position) {
			// The last position is always the bottom spacer row.
			return (position == getCount() - 1) ? true : false;
		}

		/**
		 * Laps plus header plus spacer. For example, 5 laps give 7 rows: the header at 0, laps at
		 * 1–5 and the spacer at 6.
		 */
		@Override
		public int getCount() {
			// 先頭のタイトル・目標時間部分と最後の余白の分を追加。

			return mLaptimeInfo.getLapSize() + FIRST_LOG_INDEX + 1;
		}

		@Override
		public LaptimeInfo.Lap getItem(int position) {
			// Returns null for the header and the spacer. Only the positions between them map to
			// laps.
			return (getLapIndexFromPosition(position) < 0 || isSpacePosition(position))
					? null
					: mLaptimeInfo.getLap(getLapIndexFromPosition(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The header ignores convertView and is rebuilt each time, with entered time values
			// kept by initTitleAndTargetTimeView.
			if (position == 0) {
				// 最初のスペースにはタイトル・目標時間部分のViewを返す
				initTitleAndTargetTimeView();
				// A non-null tag marks the header view. The lap branch below refuses to reuse any
				// tagged view.
				mTitleAndTargetTimeView.setTag(new Object());
				// 再利用しないようにtagを設定
				return mTitleAndTargetTimeView;
			}

			View row = null;

			if (isSpacePosition(position)) {
				// 最後のスペース部分
				row = convertView;
				// A recycled view may be a lap row, so a spacer is created when the type does not
				// match.
				if (! (row instanceof Space)) {
					row = new Space(getBaseContext());
				}
				row.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.edf_logedit_content_margin));

			} else {
				// A new lap row is inflated when there is nothing to recycle, or when the recycled
				// view is the spacer or the tagged header.
				if (convertView == null ||
						convertView instanceof Space ||
						null != convertView.getTag()) {
					row = mInflater.inflate(R.layout.edf_log_edit_lap_list_item_for_target_time, null);
				} else {
					row = convertView;
				}
				TextView number = (TextView) row.findViewById(R.id.text_number);
				TextView lap = (TextView) row.findViewById(R.id.text_lap);

				View deleteIconLayout = row.findViewById(R.id.layout_delete_icon);
				View deleteButton = row.findViewById(R.id.button_delete);

				// Never null here, because the header and spacer positions were handled above.
				final LaptimeInfo.Lap lapObject = getItem(position);
				long lapTime = lapObject.getLapTime();

				// Uses the default locale, unlike the header, which formats with Locale.ENGLISH.
				number.setText(String.format("%03d", lapObject.getNumberFromIndex()));
				lap.setText(LaptimeInfo.getTimeSpanned(lapTime));

				// The row chosen for deletion swaps its delete icon for the confirm delete button.
				if (lapObject.equals(mLapForDelete)) {
					// 削除ボタン表示
					deleteIconLayout.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestExtendConnecting();
							// The index comes from the position this row was bound at.
							// notifyDataSetChanged then rebinds every row, so the remaining
							// positions are correct again.
							mLaptimeInfo.deleteLap(getLapIndexFromPosition(position));
							mLapForDelete = null;
							closeIme();
							notifyDataSetChanged();
						}
					});
				} else {
					// 削除アイコン表示
					deleteIconLayout.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
					deleteIconLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The first tap only chooses the lap. The rebind then shows its delete
							// button and hides the button on any other row.
							mLapForDelete = lapObject;
							closeIme();
							notifyDataSetChanged();
						}
					});
				}
			}

			return row;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 削除ボタンがある画面をクリックした場合は削除ボタンを非表示にします。
			if (mLapForDelete != null) {
				// A list item click, or a tap on the header, dismisses an open delete button
				// without deleting anything.
				closeLapDeleteButton();
				closeIme();
			}
		}

		/**
		 * ラップ削除ボタンの表示を非表示にします。
		 */
		private void closeLapDeleteButton() {
			if (mLapForDelete != null) {
				mLapForDelete = null;
				notifyDataSetChanged();
			}
		}

		/**
		 * ソフトキーボードが出ていれば消す。
		 */
		public void closeIme() {
			// The keyboard is hidden only if some view has focus, because a window token is
			// needed.
			View focus = EdfLogEditForTargetTimeActivity.this.getCurrentFocus();
			if (null != focus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.d(Log.Tag.OTHER, "onScrollStateChanged s=" + scrollState);

			// 接続の延長
			mExtendConnectingScrollListener.onScrollStateChanged(view, scrollState);

			// The scroll state is forwarded before the keyboard is closed for any scroll that is
			// not idle.
			if (scrollState != SCROLL_STATE_IDLE) {
				// スクロール中はソフトキーボードを閉じる
				closeIme();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Scroll positions are forwarded unchanged to the shared listener.
			mExtendConnectingScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
