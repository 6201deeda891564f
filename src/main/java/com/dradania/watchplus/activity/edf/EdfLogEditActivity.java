/*
 * Lets the user edit one saved lap-time log: its title, its total length and length unit, and the
 * removal of single laps, then writes the result back. onCreate reads the LaptimeInfo from the
 * launching intent, and one list adapter draws an editable header row followed by one row per lap.
 * Two text watchers copy title and length edits straight into that shared LaptimeInfo as the user
 * types. The adapter also tracks which lap, if any, shows its delete button, and closing the
 * keyboard normalizes the length field. Only the done button persists anything, saving through the
 * application's database helper and returning the edited object as the activity result.
 */
package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;

/**
 * EDF ログ編集画面。
 */
public final class EdfLogEditActivity extends CasioplusActivityBase {

    /**
     * Intent extra key used both to receive the LaptimeInfo to edit and to hand the edited object
     * back in the result intent.
     */
    public static final String EXTRA_LAPTIME_INFO = "laptime_info";

    private final View.OnClickListener mOnClickDoneButtonListener = new View.OnClickListener() {
        /* (非 Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            // 変更点を適用
            CasioplusApplication application = (CasioplusApplication) getApplication();
            // Edits were already applied to mLaptimeInfo in place while the user worked, so this
            // one call persists title, length, unit and lap deletions together.
            application.getDBHelper().updateLaptimeInfo(mLaptimeInfo);
            Intent intent = new Intent();
            // The caller gets the same edited object with RESULT_OK; the cancel icon path in
            // onClickedActionBarMenuIcon finishes without setting any result or saving.
            intent.putExtra(EXTRA_LAPTIME_INFO, mLaptimeInfo);
            setResult(RESULT_OK, intent);
            finish();
        };
    };

    /** ログリスト用アダプタ */
    private LogListAdapter mLogListAdapter = null;
    /** ログ情報 */
    private LaptimeInfo mLaptimeInfo;

    /**
     * Adapter position of the first lap row: position 0 is the header, so lap index equals
     * position minus 1.
     */
    private static final int FIRST_LOG_INDEX = 1;

    /**
     * コンストラクタ。
     */
    public EdfLogEditActivity() {
        super(ScreenType.LOG_EDIT);
    }

    /*
     * (non-Javadoc)
     * @see com.dradania.watchplus.activity.CasioplusActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ログ情報を取得
        Intent intent = this.getIntent();
        mLaptimeInfo = intent.getParcelableExtra(EXTRA_LAPTIME_INFO);
        // Without a log there is nothing to edit, so the screen closes before any view is built;
        // mLogListAdapter then stays null, which onDestroy checks.
        if (null == mLaptimeInfo) {
            finish();
            return;
        }

        // ActionBarのヒント表示を消す
        ActionBar actionBar = getActionBar();
        // Home, up and title are hidden so the action bar shows only the custom done layout and
        // the cancel icon set below.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // カスタムActionBarセット
        actionBar.setCustomView(R.layout.edf_actionbar_custom_done);

        // ActionBarのアイコンを変更
        setActonBarMenuIcon(R.drawable.icn_action_cancel, R.string.cancel);

        // セット活動画面内容
        setContentView(R.layout.edf_activity_log_edit);

        // ログリストセット
        mLogListAdapter = new LogListAdapter();
        ListView dataList = (ListView) findViewById(R.id.list_data);
        dataList.setAdapter(mLogListAdapter);
        // The adapter also acts as item click and scroll listener so that taps and scrolls can
        // close the keyboard and any open delete button.
        dataList.setOnItemClickListener(mLogListAdapter);
        dataList.setOnScrollListener(mLogListAdapter);
        dataList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // ログ編集完了イベント
        findViewById(R.id.layout_done).setOnClickListener(mOnClickDoneButtonListener);
    }

    /*
     * (non-Javadoc)
     * @see com.dradania.watchplus.activity.CasioplusActivityBase#onClickedActionBarMenuIcon()
     */
    @Override
    protected void onClickedActionBarMenuIcon() {
        finish();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        // The slide-down animation is applied here so it runs for done, cancel and the missing-log
        // case alike.
        super.finish();
        // 下へスライドアウト
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // IMEを閉じる
        if (null != mLogListAdapter) {
            // Closing the keyboard also normalizes the length field if it holds focus; the null
            // check covers the early finish in onCreate.
            mLogListAdapter.closeIme();
        }
        super.onDestroy();
    }

    /**
     * 単位を設定。既存のデータは設定された単位で直値になる
     * 
     * @param unit
     */
    private void setUnit(CircuitLoader.Unit unit) {
        // Only the unit label stored on the log changes; the numeric length is not converted, so a
        // length of 10 reads as 10 miles after switching from kilometers.
        mLaptimeInfo.setLengthUnit(unit.toString());
        mLogListAdapter.notifyDataSetChanged();
    }

    /**
     * 単位を取得
     */
    private CircuitLoader.Unit getLengthUnit() {
        // Parses the stored unit string back into the enum that getView compares with KILOMETER to
        // pick the selected button.
        return CircuitLoader.Unit.getUnitFromString(mLaptimeInfo.getLengthUnit());
    }

    /**
     * テキストの変更を監視し、情報へ最新のものを即反映する
     */
    private class TitleTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke overwrites the title on the shared log, so the done button needs no
            // separate read of the field.
            mLaptimeInfo.setTitle(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 処理無し
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 処理無し
        }
    }

    /**
     * テキストの変更を監視し、情報へ最新のものを即反映する
     */
    private class LengthTextWatcher implements TextWatcher, TextView.OnEditorActionListener {
        /** 桁数制御フィルター */
        private RangedFilter mRangedFilter = null;
        /** 編集前の有効値 */
        private String mBeforeEnableString = null;

        /** 桁数制御フィルターを設定 */
        public void setRangedFilter(RangedFilter filter) {
            // Called on each header bind, because getView builds a new filter for the current
            // length field every time.
            mRangedFilter = filter;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.d(Log.Tag.USER, "LengthTextWatcher#onEditorAction");

            // Only the IME done action triggers normalization; returning false lets the default
            // handling for the action run as well.
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    // 入力を完了して通知
                    nomarizeInputText(v);
                    break;
                default:
                    break;
            }
            // false：他でもイベントを受け取る
            return false;
        }

        /** 有効値に対して正規化する */
        public void nomarizeInputText(View v) {
            // Called from onEditorAction and from closeIme with the focused view; anything that is
            // not an EditText is ignored.
            if (!(v instanceof EditText)) {
                return;
            }

            // 入力未完了時は補正を行う
            EditText edit = (EditText) v;
            String s = edit.getText().toString();
            // Text that fails to parse leaves length at 0, and a value the filter rejects is also
            // reset to 0, so both end up stored and shown as zero.
            float length = 0;
            try {
                length = GshockplusUtil.toFloatFrom(s);
                if (null != mRangedFilter) {
                    // 有効値内に補正
                    if (!mRangedFilter.isEnableValue(length)) {
                        length = 0;
                    }
                }
            } catch (NumberFormatException e) {
                // 空白を未入力として登録
            }
            // The value is turned into thousandths and back into display text to get its canonical
            // form, e.g. input 1.5 becomes toDisplayDistance(1500); the field is rewritten only
            // when that text differs from what was typed.
            String setText = LaptimeInfo.toDisplayDistance(Math.round(length * 1000));
            Log.d(Log.Tag.USER, "LengthTextWatcher#nomarizeInputText text=" + s + ", setText=" + setText);
            // 前の状態から変更されていれば入力補正して通知
            if (!s.equals(setText)) {
                // setText fires onTextChanged again, which stores the normalized length on the
                // log; the cursor is then moved to the end of the new text.
                edit.setText(setText);
                edit.setSelection(setText.length());
            }
            // 表示更新
            mLogListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(Log.Tag.USER, "LengthTextWatcher#onTextChanged s=" + s);

            // Until the header row has been bound there is no filter, and length edits are not
            // copied to the log.
            if (null == mRangedFilter) {
                return;
            }

            try {

                // When the text cannot be parsed the catch skips the update, so the log keeps its
                // last stored length.
                float kmValue = GshockplusUtil.toFloatFrom(s.toString());
                // An out-of-range value is replaced by the last valid text captured in
                // beforeTextChanged, or 0 if none; e.g. if the field held 42 and a keystroke makes
                // it invalid, 42 is shown again and 42000 is stored.
                if (!mRangedFilter.isEnableValue(kmValue)) {
                    // 一つ前の有効値に戻す
                    kmValue = 0;
                    if (null != mBeforeEnableString) {
                        try {
                            kmValue = GshockplusUtil.toFloatFrom(mBeforeEnableString);
                        } catch (NumberFormatException e) {
                            // mBeforeEnableStringは必ず有効なので、ここでの判定は不要
                        }
                    }
                    String setText = LaptimeInfo.toDisplayDistance(Math.round(kmValue * 1000));
                    // 暫定入力設定
                    View focusEdit = getCurrentFocus();
                    // The replacement text is written only when the focused view is the length
                    // field; otherwise only the stored length falls back to the previous valid
                    // value.
                    if (null != focusEdit && focusEdit.getId() == R.id.edittext_length) {
                        EditText focusEditBox = (EditText) focusEdit;
                        focusEditBox.setText(setText);
                        focusEditBox.setSelection(setText.length());
                    }
                }
                // Length is stored in thousandths of the unit, e.g. 2.345 becomes 2345.
                mLaptimeInfo.setLength(Math.round(kmValue * 1000));
            } catch (NumberFormatException e) {
                // 処理無し
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(Log.Tag.USER, "LengthTextWatcher#beforeTextChanged s=" + s);

            // 入力前の値を保持
            String input = s.toString();
            try {
                float kmValue = GshockplusUtil.toFloatFrom(input);
                // Keeps only text that both parses and passes the filter, giving onTextChanged a
                // value to fall back to.
                if (mRangedFilter.isEnableValue(kmValue)) {
                    mBeforeEnableString = input;
                }
            } catch (NumberFormatException e) {
                // 処理無し
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 処理無し
        }
    }

    /**
     * Log編集のアダプター
     */
    private class LogListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener,
            AbsListView.OnScrollListener {

        /** 削除ボタン表示用のラップ */
        private LaptimeInfo.Lap mLapForDelete = null;
        /** タイトル用Watcher */
        private final TitleTextWatcher mTitleTextWatcher = new TitleTextWatcher();
        /** 距離用Watcher */
        private final LengthTextWatcher mLengthTextWatcher = new LengthTextWatcher();
        /** インフレータ */
        private final LayoutInflater mInflater = LayoutInflater.from(EdfLogEditActivity.this);

        public LogListAdapter() {
            // 処理無し
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // ヘッダを入れて+1
            return mLaptimeInfo.getLapSize() + 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row, header included, counts as enabled only while some lap shows its delete
            // button, so list item clicks reach onItemClick only then and close that button.
            return !(null == mLapForDelete);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public LaptimeInfo.Lap getItem(int position) {
            // Position 0 maps to index -1, so the header yields null; position 3 maps to lap index
            // 2.
            if (getLapIndexFromPosition(position) < 0) {
                return null;
            }
            return mLaptimeInfo.getLap(getLapIndexFromPosition(position));
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // Headerの場合

                // ID保存の無い場合には新しく登録
                if (null == convertView || convertView.getId() != R.layout.edf_log_edit_data_list_item) {
                    // A convertView is reused only when its id equals the layout resource id;
                    // otherwise a fresh row is inflated.
                    convertView = mInflater.inflate(R.layout.edf_log_edit_data_list_item, null);
                }

                EditText titleEdit = (EditText) convertView.findViewById(R.id.edittext_title);
                EditText lengthEdit = (EditText) convertView.findViewById(R.id.edittext_length);
                View kmButton = convertView.findViewById(R.id.button_kilometer);
                View mileButton = convertView.findViewById(R.id.button_mile);
                TextView unitText = (TextView) convertView.findViewById(R.id.text_unit);

                // タイトル設定
                titleEdit.setText(mLaptimeInfo.getTitle());
                // Removing before adding keeps a reused header row from holding the same watcher
                // twice; on a reused row the old watcher is still attached during setText and just
                // rewrites the same title.
                titleEdit.removeTextChangedListener(mTitleTextWatcher);
                titleEdit.addTextChangedListener(mTitleTextWatcher);

                // 長さ設定
                lengthEdit.setText(LaptimeInfo.toDisplayDistance(mLaptimeInfo.getLength()));
                // 桁数制限を適用
                RangedFilter filter = new RangedFilter(EdfLogEditActivity.this, lengthEdit);
                // The same filter instance is given to the field and to the length watcher so both
                // apply one range check.
                lengthEdit.setFilters(new InputFilter[] { filter });
                // watcher設定
                mLengthTextWatcher.setRangedFilter(filter);
                // As with the title, on a reused row the watcher is already attached when the
                // length text is restored, so that setText passes through onTextChanged and the
                // filter.
                lengthEdit.removeTextChangedListener(mLengthTextWatcher);
                lengthEdit.addTextChangedListener(mLengthTextWatcher);
                lengthEdit.setOnEditorActionListener(mLengthTextWatcher);

                // 長さの単位設定
                kmButton.setOnClickListener(this);
                mileButton.setOnClickListener(this);
                // ラジオボタンの代わりに選択状態を手動で行う
                boolean isKilometer = (CircuitLoader.Unit.KILOMETER == getLengthUnit());
                kmButton.setSelected(isKilometer);
                mileButton.setSelected(!isKilometer);
                unitText.setText(isKilometer ? R.string.unit_kilometer : R.string.unit_mile);

                // While a delete button is open, tapping the header goes through onItemClick to
                // close it; otherwise the header's click listener is cleared.
                if (isEnabled(position)) {
                    // 削除ボタンを閉じる場合もあるので、そのための対応
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(null, v, position, getItemId(position));
                        }
                    });
                } else {
                    // リストの閉じる動作を無効化
                    convertView.setOnClickListener(null);
                }
            } else {
                // ラップログの場合

                // ID保存の無い場合には新しく登録
                if (null == convertView || convertView.getId() != R.layout.edf_log_edit_lap_list_item) {
                    convertView = mInflater.inflate(R.layout.edf_log_edit_lap_list_item, null);
                }

                TextView numText = (TextView) convertView.findViewById(R.id.text_number);
                TextView lapText = (TextView) convertView.findViewById(R.id.text_lap);
                TextView lphText = (TextView) convertView.findViewById(R.id.text_kph);
                View deleteImg = convertView.findViewById(R.id.layout_delete_icon);
                View deleteBtn = convertView.findViewById(R.id.button_delete);
                // データ取得
                final LaptimeInfo.Lap lap = getItem(position);
                final long lapTime = lap.getLapTime();
                final int lengthPerHour = lap.getLengthPerHour();
                // 数値をセット
                numText.setText(String.format("%03d", lap.getNumberFromIndex()));
                lapText.setText(LaptimeInfo.getTimeSpanned(lapTime));
                // A negative speed marks a lap without a speed value, shown as dashes followed by
                // the per-hour unit.
                if (lengthPerHour < 0) {
                    // 時速表示が無い時は"---(km/h)"に
                    lphText.setText("---" + EdfLogDetailActivity.getUnitPerHour(mLaptimeInfo));
                } else {
                    lphText.setText(LaptimeInfo.toDisplayDistance(lengthPerHour)
                            + EdfLogDetailActivity.getUnitPerHour(mLaptimeInfo));
                }

                // Only the lap chosen for deletion, matched with Lap.equals, shows the delete
                // button; every other lap shows the icon that selects it.
                if (lap.equals(mLapForDelete)) {
                    // 表示ラップが選択ラップの場合には削除ボタンを表示
                    deleteImg.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.VISIBLE);
                    // The lap index is derived from this row's position when clicked; clearing the
                    // selection and redrawing afterwards returns every row to its icon state.
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ラップを削除し、
                            mLaptimeInfo.deleteLap(getLapIndexFromPosition(position));
                            // 削除ボタン状態を戻す
                            mLapForDelete = null;
                            // IME閉じる
                            closeIme();
                            // 表示更新
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    deleteImg.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.GONE);
                    // Tapping the icon makes this lap the one with a delete button; any lap chosen
                    // before reverts, since only one reference is held.
                    deleteImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 削除ボタン状態を更新
                            mLapForDelete = lap;
                            // IME閉じる
                            closeIme();
                            // 表示更新
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            return convertView;
        }

        /*
         * (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View view) {
            // 長さの単位選択
            int id = view.getId();
            // Only the two unit buttons change the unit; other ids fall through to the closing
            // steps below.
            switch (id) {
                case R.id.button_kilometer:
                    setUnit(CircuitLoader.Unit.KILOMETER);
                    break;
                case R.id.button_mile:
                    setUnit(CircuitLoader.Unit.MILE);
                    break;
                default:
                    break;
            }
            // Any unit tap also dismisses an open delete button and the keyboard, normalizing the
            // length if that field had focus.
            closeLapDeleteButton();
            closeIme();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View,
         * int, long)
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reached only while isEnabled is true, that is while a delete button is open, or
            // through the header's own click listener.
            closeLapDeleteButton();
            closeIme();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Log.d(Log.Tag.OTHER, "onScrollStateChanged s=" + scrollState);

            // The keyboard closes as soon as the list begins any scroll, touch or fling; reaching
            // idle does nothing.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // スクロールが止まった時
                // no processing.
            } else {
                // スクロール初動でキーボードを閉じる
                closeIme();
            }
        }

        /*
         * (non-Javadoc)
         * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 無視
        }

        /**
         * ラップ削除状態を閉じる
         */
        private void closeLapDeleteButton() {
            // The list is redrawn only when a delete button was actually open, avoiding a needless
            // refresh.
            if (null != mLapForDelete) {
                mLapForDelete = null;
                notifyDataSetChanged();
            }
        }

        /**
         * キーボードを閉じる
         */
        public void closeIme() {
            // フォーカス取得
            View view = getCurrentFocus();
            // With no focused view there is no keyboard target and no length normalization.
            if (null != view) {
                // 開いているキーボードを閉じる
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Normalizing here makes leaving the length field by scroll, tap, unit change or
                // deletion commit the canonical value, just as the IME done action does.
                if (view.getId() == R.id.edittext_length) {
                    // 距離が編集対象の場合は正規化をおこなう
                    mLengthTextWatcher.nomarizeInputText(view);
                }
            }
        }

        /**
         * ポジションからラップ配列インデックスを取得 ラップ以外が表示されている場合にはマイナスインデックスを返す
         * 
         * @param position アダプタのインデックス
         * @return 配列のインデックス（マイナスは無効値）
         */
        private int getLapIndexFromPosition(int position) {
            // Negative only for the header row; getItem checks for that before reading a lap.
            return position - FIRST_LOG_INDEX;
        }
    }
}
