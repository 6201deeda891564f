/*
 * Shows one lap-time record passed in by intent as a header, a lap graph and a list of laps, in
 * either target-time or fastest-lap mode and as lap or split times. The mode choice is written
 * back to the database, or to DemoModeSetting in demo mode. The lap/split choice goes to
 * preferences, or to the demo setting. The list and graph scroll each other through a 0–1 ratio,
 * and the adapter's ScrollState decides which side is driving. When the list overlaps the bottom
 * menu, a touch listener slides the menu away while scrolling. The edit and all-data screens may
 * return an updated LaptimeInfo, which refreshes every view.
 */
package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.CasioplusAnimationUtils;
import com.dradania.watchplus.view.EdfHorizontalScrollBarView;
import com.dradania.watchplus.view.EdfLaptimeGraphView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ラップタイム表示アクティビティ（ターゲットタイム版）
 */
public final class EdfLogDetailForTargetTimeActivity extends CasioplusActivityBase {
	
	/** ラップ情報のキー（入力）. {@link LaptimeInfo}. */
	public static final String EXTRA_LAPTIME_INFO = "laptime_info";
	
	/** インテント入力 */
	private LaptimeInfo mLaptimeInfo;
	
	/** リスト参照 */
	private ListView mLogListView = null;
	/** リストアダプタ */
	private LogListAdapter mLogListAdapter = null;
	/** リストスクロールタッチリスナー */
	private OnScrollTouchListener mOnScrollTouchListener = null;
	/** グラフ参照 */
	private EdfLaptimeGraphView mLaptimeGraphView;
	/** グラフスクロールバー参照 */
	private EdfHorizontalScrollBarView mLaptimeGraphScrollBarView;
	/** グラフズーム変更参照 */
	private ImageView mChangeZoomImageView;
	
	/** CSV出力有効フラグ */
	private boolean mIsEnableOutputCsv;
	/** CSV出力の参照 */
	private ImageView mOutputCsvView;

    /** 編集ボタンのメニューID */
	private static final int MENU_EDIT = Menu.FIRST;
    /** 編集のリクエストコード */
	private static final int REQUEST_CODE_EDIT = Menu.FIRST;
	
	/**
	 * コンストラクタ
	 */
	public EdfLogDetailForTargetTimeActivity() {
		super(ScreenType.LOG_DETAIL);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // インテント取得
	    Intent intent = getIntent();
	    // Without a LaptimeInfo nothing can be shown, so the activity finishes before
	    // setContentView and skips all view setup below.
	    mLaptimeInfo = intent.getParcelableExtra(EXTRA_LAPTIME_INFO);
	    if (mLaptimeInfo == null) {
	        finish();
	        return;
	    }
		setContentView(R.layout.edf_activity_log_detail_for_target_time);
		
		// アクションバーカスタマイズ
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		// The custom action bar view holds the title, date and time TextViews that
		// LogListAdapter.updateLaptimeInfo fills in.
		actionbar.setCustomView(R.layout.edf_actionbar_custom_target_time);
		
		// CSV出力のセットアップ
		mIsEnableOutputCsv = !isDemoMode();
		
		// The graph and zoom views must be looked up before the adapter is created. Its
		// constructor runs updateLaptimeInfo, which calls setModeDisplayType and setLaptimeInfo on
		// these fields.
		mLaptimeGraphView = (EdfLaptimeGraphView)findViewById(R.id.laptime_graph);
		mLaptimeGraphView.setLaptimeGraphViewListener(mLaptimeGraphViewListener);
		mLaptimeGraphScrollBarView = (EdfHorizontalScrollBarView)findViewById(R.id.scrollbar_laptime_graph);
		mChangeZoomImageView = (ImageView)findViewById(R.id.image_change_zoom);
		
		// リストビュー
		mLogListAdapter = new LogListAdapter();
		mLogListView = (ListView)findViewById(R.id.list_data);
		// The adapter is also the scroll and item-click listener, so list scrolling and taps reach
		// the graph.
		mLogListView.setOnScrollListener(mLogListAdapter);
		mLogListView.setAdapter(mLogListAdapter);
		mLogListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mLogListView.setOnItemClickListener(mLogListAdapter);
		
		// モード選択
		// EQB-900ではターゲットタイム、ベストラップタイムはない
		if (mLaptimeInfo.getDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_900) {
		    findViewById(R.id.button_target_time).setVisibility(View.GONE);
		    findViewById(R.id.button_fastest_lap).setVisibility(View.GONE);
		} else {
		    findViewById(R.id.button_target_time).setOnClickListener(mOnClickListener);
		    findViewById(R.id.button_fastest_lap).setOnClickListener(mOnClickListener);
		}
		
		findViewById(R.id.image_change_zoom).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_split_background).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_split).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_all_data).setOnClickListener(mOnClickListener);
		
		// CSV出力のセットアップ
		mOutputCsvView = (ImageView)findViewById(R.id.image_share);
		if (mIsEnableOutputCsv) {
			// In demo mode the CSV button gets no click listener and stays disabled;
			// OnScrollTouchListener.setButtonEnable disables it again after each deep enable.
			mOutputCsvView.setOnClickListener(mOnClickListener);
			mOutputCsvView.setImageResource(R.drawable.eqb800_sw_btn_csv);
		} else {
			mOutputCsvView.setImageResource(R.drawable.eqb800_sw_btn_csv_demo);
			mOutputCsvView.setEnabled(false);
		}
		
		// 初期化
		setModeDisplayType(mLaptimeInfo.getDisplayType(), false);
		// This writes back the stored lap/split value it just read and refreshes the list.
		// isDisplayTypeLap treats anything but "split", including no stored value, as lap.
		setSplitDisplayType(isDisplayTypeLap() ? "lap" : "split");
		// Matches the zoom icon to the graph's starting isShowAll state.
		updateChangeZoomImage();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    
	    // View bounds are only known after layout, so the overlap is checked on focus gain rather
	    // than in onCreate. The adapter null check covers the early finish in onCreate.
	    if (hasFocus && mLogListAdapter != null) {
			View list = findViewById(R.id.list_data);
			View underMenu = findViewById(R.id.layout_under_menu);
			Log.d(Log.Tag.OTHER, "list-bottom=" + list.getBottom() + ", under-menu-top=" + underMenu.getTop());
			// 下メニューがリストに隠れていない場合はタッチリスナーを外す
			if (list.getBottom() < underMenu.getTop()) {
		        // Example: list bottom 1000 and menu top 1100 means no overlap, so no listener is
		        // set. Setting null also removes a listener set on an earlier focus gain.
		        mOnScrollTouchListener = null;
			} else {
		        // A new listener is built on each focus gain with overlap; its constructor shows
		        // and enables the menu again.
		        mOnScrollTouchListener = new OnScrollTouchListener(underMenu);
			}
			list.setOnTouchListener(mOnScrollTouchListener);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	    // The edit screen and the all-data screen both use this request code, so a result from
	    // either is handled here.
	    case REQUEST_CODE_EDIT:
	        if (resultCode == RESULT_OK && data != null) {
	            LaptimeInfo laptimeInfo = data.getParcelableExtra(EXTRA_LAPTIME_INFO);
	            if (laptimeInfo != null) {
	                // 内容が更新されている可能性があるので、更新する
	                mLaptimeInfo = laptimeInfo;
	                // Refreshes the header, mode, graph and list, and clears the list selection.
	                mLogListAdapter.updateLaptimeInfo();
	            }
	        } else if (resultCode == 1) {
	            // A result code of 1 from the child screen closes this screen as well.
	            finish();
	        }
	        break;
	    }
	}

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // MENU_EDIT is the ID that onOptionsItemSelected matches to open the edit screen.
        MenuItem item = menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.icn_action_edit);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_EDIT:
            startEdfLogEditActivity();
            return true;
            
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * すべて表示ボタンのクリック時処理
     */
    private void showAllData() {
        Intent intent = new Intent(this, EdfLogAllDataForTargetTimeActivity.class);
        intent.putExtra(EXTRA_LAPTIME_INFO, mLaptimeInfo);
        // The current record is passed along, and the result comes back to onActivityResult under
        // REQUEST_CODE_EDIT.
        startActivityForResultUnMultiple(intent, REQUEST_CODE_EDIT);
    }
    
    /**
     * 共有のクリック時処理
     */
    private void share() {
        final ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(this);
        shareIntentBuilder.setChooserTitle(R.string.share);
        shareIntentBuilder.setType("text/plain");
        // The shared content is the record's target-time text, sent as plain text through a
        // chooser.
        shareIntentBuilder.setText(mLaptimeInfo.getSharedTextForTargetTime());
        shareIntentBuilder.startChooser();
    }
    
    private void startEdfLogEditActivity() {
        Intent intent = new Intent(this, EdfLogEditForTargetTimeActivity.class);
        intent.putExtra(EXTRA_LAPTIME_INFO, mLaptimeInfo);
        startActivityForResultUnMultiple(intent, REQUEST_CODE_EDIT);
        // The slide animation is set right after starting the edit screen, so it applies to this
        // transition.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

	/**
	 * ターゲット／ベストモード選択変更
	 * @param displayType 0=ターゲットタイム, 1=ベストラップタイム
	 * @param updateDB DBを更新するか
	 */
	private void setModeDisplayType(int displayType, boolean updateDB) {
		// ターゲットタイムかベストラップタイム
		findViewById(R.id.button_target_time).setSelected(displayType == 0);
		// Any type other than 0 or 1 leaves both buttons unselected, yet the text below still
		// takes the fastest-lap branch.
		findViewById(R.id.button_fastest_lap).setSelected(displayType == 1);
		
		// DB更新
		if (updateDB) {
			// The new type is stored on mLaptimeInfo before saving, so the graph branch below
			// reads it. Callers that pass false always pass getDisplayType(), so the graph and
			// buttons agree.
			mLaptimeInfo.setDisplayType(displayType);
			if (isDemoMode()) {
				DemoModeSetting.getInstance().setLaptimeInfo(mLaptimeInfo);
			} else {
				((CasioplusApplication)getApplication()).getDBHelper().updateLaptimeInfo(mLaptimeInfo);
			}
		}
		
		// ターゲットタイム、フェスレスタイムによってタイムを表示し分け
		if (displayType == 0) {
			((TextView)findViewById(R.id.text_display_type)).setText(R.string.eqb800_34);
			((TextView)findViewById(R.id.text_display_time)).setText(mLaptimeInfo.getTimeSpanned(mLaptimeInfo.getTargetTime()));
		} else {
			((TextView)findViewById(R.id.text_display_type)).setText(R.string.eqb800_35);
			((TextView)findViewById(R.id.text_display_time)).setText(mLaptimeInfo.getTimeSpanned(mLaptimeInfo.getFastestLap()));
		}
		
		
		// グラフの表示種別を切り替え
		if (mLaptimeInfo.getDisplayType() == 1) {
			// Fastest-lap mode always shows the graph. In target-time mode the graph is only shown
			// when the target time is non-zero.
			mLaptimeGraphView.setDisplayType(EdfLaptimeGraphView.DisplayType.FASTEST_LAP);
			// グラフの拡大縮小ボタン表示
			mChangeZoomImageView.setVisibility(View.VISIBLE);
		} else if (mLaptimeInfo.getTargetTime() == 0) {
			// ターゲットタイム0の場合は、グラフを非表示
			mLaptimeGraphView.setDisplayType(EdfLaptimeGraphView.DisplayType.OFF);
			// グラフの拡大縮小ボタン非表示
			mChangeZoomImageView.setVisibility(View.GONE);
		} else {
			mLaptimeGraphView.setDisplayType(EdfLaptimeGraphView.DisplayType.TARGET_TIME);
			// ターゲットタイムの場合は、グラフの拡大縮小ボタン表示
			mChangeZoomImageView.setVisibility(View.VISIBLE);
		}
		
        // The field is still null while LogListAdapter's constructor runs this method; the
        // assignment only happens after the constructor returns.
        if (mLogListAdapter != null) {
            mLogListAdapter.notifyDataSetChanged();
        }
	}
	
	/**
	 * ラップ／スプリット モード選択変更
	 * @param type "lap"/"split"
	 */
	private void setSplitDisplayType(final String type) {

		// 選択状態を変更 splitが選択時はTrueでそれ以外（デフォルト)はlap
		if ("lap".equals(type)) {
			// A type other than "lap" or "split" leaves the toggle state unchanged but is still
			// stored.
			findViewById(R.id.button_split).setSelected(false);
		} else if ("split".equals(type)) {
			findViewById(R.id.button_split).setSelected(true);
		}
		
		// Each row reads the stored value through isDisplayTypeLap while it is drawn, so storing
		// it and notifying the adapter is enough to switch the list.
		if (isDemoMode()) {
			DemoModeSetting.getInstance().setLaptimeDisplayTimeType(type);
		} else {
			// 前回のモードとして記録
			GshockplusPrefs.setLaptimeSelectedDisplayType(this, type);	
		}
		
		// アダプタ更新
		mLogListAdapter.notifyDataSetChanged();
	}
	
    /**
     * グラフズーム・全体表示の更新
     */
    private void updateChangeZoomImage() {
        // The zoom click toggles isShowAll and calls this again, so the icon tracks the graph's
        // state.
        mChangeZoomImageView.setImageResource(mLaptimeGraphView.isShowAll()
                ? R.drawable.eqb800_sw_btn_zoom : R.drawable.eqb800_sw_btn_all);
    }
    
    /**
     * ラップ/スプリット 状態の取得
     * @return true/false [ラップ=true][スプリット=false]
     */
    private boolean isDisplayTypeLap() {
    	// デフォルトはラップ
    	return !"split".equals(isDemoMode() ? DemoModeSetting.getInstance().getLaptimeDisplayTimeType() :
    		GshockplusPrefs.getLaptimeSelectedDisplayType(this));
    }
    
    /**
     * ラップリスト表示用アダプタクラス
     *
     */
    private class LogListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
        /** ラップタイム 全一覧 */
        private final List<LaptimeInfo.Lap> mLapList = new ArrayList<LaptimeInfo.Lap>();
        /** スクロール状態 */
        private ScrollState mScrollState = ScrollState.IDLE;
        /** 選択位置 */
        private int mSelectedPosition = -1;
        /** Extendスクロールリスナー */
        private final ExtendConnectingScrollListener mExtendConnectingScrollListener;
        /** レイアウト */
        private final LayoutInflater mInflater;
        /** 先頭の余分なスペースの高さ */
        private final int mFirstSpaceHeight;
        
        /**
         * コンストラクタ. 本アダプタの初期化処理も兼ねる.
         */
        public LogListAdapter() {
            // Position 0 of the list is a Space spacer of height mFirstSpaceHeight, and laps sit
            // at positions 1..n. updateLaptimeInfo touches activity views, so the adapter can only
            // be built after setContentView.
            mExtendConnectingScrollListener = new ExtendConnectingScrollListener(EdfLogDetailForTargetTimeActivity.this);
            mInflater = LayoutInflater.from(EdfLogDetailForTargetTimeActivity.this);
            mFirstSpaceHeight = getResources().getDimensionPixelSize(R.dimen.edf_logdetail_list_margin_top_on_target_time);
            updateLaptimeInfo();
        }
        
        /**
         * LaptimeInfoの内容を反映する.
         */
        public void updateLaptimeInfo() {

            // ヘッダー情報更新------------------------------------------------
            ((TextView)findViewById(R.id.text_actionbar_title)).setText(mLaptimeInfo.getTitle());
            ((TextView)findViewById(R.id.text_actionbar_date)).setText(mLaptimeInfo.getTimeOnDate());
            ((TextView)findViewById(R.id.text_actionbar_time)).setText(mLaptimeInfo.getTimeOnTimes());
            ((TextView)findViewById(R.id.text_totaltime)).setText(LaptimeInfo.getTimeString(mLaptimeInfo.getTotalTime()));
            ((TextView)findViewById(R.id.text_lap)).setText(String.valueOf(mLaptimeInfo.getLapSize()));
            
            // モード変更
            setModeDisplayType(mLaptimeInfo.getDisplayType(), false);
            
            // グラフビューセット
            mLaptimeGraphView.setLaptimeInfo(mLaptimeInfo);
            
            // The old selected position may no longer match the refreshed laps, so the highlight
            // is cleared.
            mSelectedPosition = -1;
            // ラップデータをアダプタに設定
            mLapList.clear();
            // Laps are copied in index order, so list position p shows lap p-1.
            for (int i = 0; i < mLaptimeInfo.getLapSize(); i++) {
                LaptimeInfo.Lap lap = mLaptimeInfo.getLap(i);
                mLapList.add(lap);
            }
            notifyDataSetChanged();
        }
        
        public boolean isScrolling() {
            // SCROLL_FROM_OTHER counts as scrolling too. OnScrollTouchListener uses this to decide
            // whether to react to finger movement.
            return mScrollState != ScrollState.IDLE;
        }
        
        /**
         * 指定されたスクロール割合になるようにリストビューのスクロールを指定する.
         * @param ratio スクロール割合（0.0～1.0）
         */
        public void setScroll(float ratio) {
            // Turns a ratio into a first position and pixel offset. It assumes the spacer is
            // mFirstSpaceHeight tall and every lap row is as tall as child 1. Example: spacer 40,
            // rows 100, 10 laps, list 1000 gives visibleHeight 990, scrollY 1040 and y = round(50
            // * 0.5) = 25 at ratio 0.5. The loop stops at i=1, py=40, giving index 1 and top 15.
            ListView listView = mLogListView;
            int index = 0;
            int top = 0;
            // At least two children are needed to measure a lap row. Otherwise the list jumps to
            // position 0 with offset 0.
            if (2 <= listView.getChildCount()) {
                int firstSpaceHeight = mFirstSpaceHeight;
                int eachHeight = listView.getChildAt(1).getHeight();
                int listHeight = listView.getHeight();
                int visibleHeight = listHeight - (listHeight / eachHeight);
                int scrollY = firstSpaceHeight + eachHeight * (getCount() - 1);
                int y = Math.round((scrollY - visibleHeight) * ratio);
                int i = 0;
                int py = 0;
                for (; py < y; i++) {
                    if (py == 0) {
                        py += firstSpaceHeight;
                    } else {
                        py += eachHeight;
                    }
                }
                index = i;
                top = py - y;
            }
            // A duration of 0 makes the move immediate, so it keeps pace with the graph drag.
            listView.smoothScrollToPositionFromTop(index, top, 0);
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The connection listener is given every scroll event before the graph sync below.
            mExtendConnectingScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            
            float ratio = 0.0f;
            if (2 <= view.getChildCount()) {
                // 全項目のスクロール有効範囲
                int all = view.getHeight() - (visibleItemCount - 1);
                int firstSpaceHeight = mFirstSpaceHeight;
                int eachHeight = view.getChildAt(1).getHeight();
                int listHeight = eachHeight * (getCount() - 1) + firstSpaceHeight;
                // スクロールの現在の位置（押し出された項目の高さの合計）
                int scrollY = view.getChildAt(0).getTop() * -1; // 押し出されたY

                int r = listHeight - all;
                // スクロール範囲にあまりがある場合だけ計算
                if (r > 0) {
                    if (firstVisibleItem != 0) {
                        // 1件目より下にある場合、スペース(firstSpaceHeight)分の現在位置を足す
                        scrollY += (firstSpaceHeight + eachHeight * (firstVisibleItem - 1));
                    }
                    ratio = (float)scrollY / (float)r;
                }
                // 0-1範囲にあまりを補正
                ratio = Math.min(Math.max(0.0f, ratio), 1.0f);
            }
            // スクロール状態からリストスクロールの場合だけグラフをスクロール
            if (mScrollState == ScrollState.SCROLL_FROM_LIST) {
                // This guard stops scrolls driven by the graph through setScroll from feeding back
                // into the graph.
                mLaptimeGraphView.setScroll(ratio);
            }
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mExtendConnectingScrollListener.onScrollStateChanged(view, scrollState);

            if (scrollState == SCROLL_STATE_IDLE) {
                // リストビューのスクロールが終わった場合は、スクロール状態を停止にする
                mScrollState = ScrollState.IDLE;
            } else {
                // 停止状態からのフリングはリスト以外からのスクロール
                // それ以外はリストからのスクロールにする
                if (mScrollState == ScrollState.IDLE && scrollState == SCROLL_STATE_FLING) {
                    // A touch drag moves from IDLE to touch-scroll first, so its later fling keeps
                    // SCROLL_FROM_LIST and still drives the graph.
                    mScrollState = ScrollState.SCROLL_FROM_OTHER;
                } else {
                    mScrollState = ScrollState.SCROLL_FROM_LIST;
                }
            }
        }
        
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the spacer and is ignored. Tapping position 3 highlights that row and
            // selects graph lap index 2.
            if (0 < position) {
                mSelectedPosition = position;
                notifyDataSetChanged();
                mLaptimeGraphView.setSelectLap(position - 1);
            }
        }
        
        @Override
        public int getCount() {
            // The extra item is the spacer row at position 0.
            return mLapList.size() + 1;
        }
        
        @Override
        public LaptimeInfo.Lap getItem(int position) {
            // The spacer has no lap, so this returns null. getView never calls it for position 0.
            return (position == 0) ? null : mLapList.get(position - 1);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The list mixes two row kinds without declaring view types, so a recycled view may be
            // of either kind; the instanceof checks handle this.
            if (position == 0) {
                // 1件目は上に空白があるのでスペーサーを入れる
                if (convertView instanceof Space) {
                    view = convertView;
                } else {
                    view = new Space(getBaseContext());
                }
                // onScroll and setScroll assume the spacer has exactly this height.
                view.setMinimumHeight(mFirstSpaceHeight);
            } else {
                // A recycled spacer cannot hold a lap row, so a fresh row is inflated instead.
                if (convertView == null || convertView instanceof Space) {
                    view = mInflater.inflate(R.layout.edf_log_lap_list_item_for_target_time, null);
                } else {
                    view = convertView;
                }

                View imageSelect = view.findViewById(R.id.image_select_icn);
                TextView textNumber = (TextView)view.findViewById(R.id.text_number);
                TextView textLap = (TextView)view.findViewById(R.id.text_lap);
                View imageFastestLap = view.findViewById(R.id.image_fastestlap);
                TextView textDiff = (TextView)view.findViewById(R.id.text_diff);
                
                LaptimeInfo.Lap lap = getItem(position);
                // Read for each row, so a lap/split switch only needs notifyDataSetChanged.
                boolean isLap = isDisplayTypeLap();
                long time = lap.getLapTime();
                // Only the main time follows lap/split. The fastest-lap check below always
                // compares the lap time.
                long displayTime = isLap ? time : lap.getSplitTime();
                boolean isHighlight = lap.isHighlight();
                
                // Zero-padded to three digits with US digits, so lap number 7 shows as "007".
                textNumber.setText(String.format(Locale.US, "%03d", lap.getNumberFromIndex()));
                textLap.setText(mLaptimeInfo.getTimeSpanned(displayTime));
                textDiff.setText(lap.getDisplayDiffTime());
                
                // フェスレスを更新 
                if (mLaptimeInfo.getDisplayType() != 0 && (time == mLaptimeInfo.getFastestLap())) {
                    // Shown only outside target-time mode, and on every lap whose time equals the
                    // fastest lap, so ties are all marked.
                    imageFastestLap.setVisibility(View.VISIBLE);
                } else {
                    imageFastestLap.setVisibility(View.GONE);
                }
                
                Context c = getBaseContext();
                // The selection colours override the highlight colours for the number and time
                // text. The background below still follows isHighlight.
                if (position == mSelectedPosition) {
                    // 選択
                    imageSelect.setVisibility(View.VISIBLE);
                    textNumber.setTextColor(ContextCompat.getColor(c, R.color.edf_loglist_graph_yellow));
                    textLap.setTextColor(ContextCompat.getColor(c, R.color.edf_loglist_graph_yellow));
                } else {
                    // 非選択
                    imageSelect.setVisibility(View.GONE);
                    textLap.setTextColor(ContextCompat.getColor(c, R.color.edf_stated_text));
                    if (isHighlight) {
                        textNumber.setTextColor(ContextCompat.getColor(c, R.color.edf_stated_text));
                    } else {
                        textNumber.setTextColor(ContextCompat.getColor(c, R.color.edf_text_sub));
                    }
                }
                // Recycled rows may carry the blue background, so non-highlighted rows reset it
                // explicitly.
                if (isHighlight) {
                    textDiff.setTextColor(ContextCompat.getColor(c, R.color.edf_stated_text));
                    view.setBackgroundColor(ContextCompat.getColor(c, R.color.edf_loglist_graph_blue));
                } else {
                    textDiff.setTextColor(ContextCompat.getColor(c, R.color.edf_text_sub));
                    view.setBackgroundResource(R.drawable.edf_list_item_background);
                }
            }

            return view;
        }
    }
    
    /**
     * リストスクロール状態型
     *
     */
    private enum ScrollState {
        IDLE,               // 停止状態
        SCROLL_FROM_LIST,   // リストからのスクロール状態
        SCROLL_FROM_OTHER;  // リスト以外のスクロール状態
    }
    
    /**
     * リストスクロールタッチリスナークラス
     *
     */
    private final class OnScrollTouchListener implements View.OnTouchListener {
        
        /** 見えているときのトップ */
        private final int mTop;
        /** 見えていないときのトップ */
        private final int mBottom;
        /** サンプリング間隔 */
        private static final float SAMPLING = 5.0f;
        
        /** ビュー */
        private final View mView;
        /** ボタン 表示/非表示 */
        private boolean mVisible;
        /** スクロール開始時ポインタID */
        private int mActivePointerId = -1;
        /** 前回Y */
        private float mBeforeY = 0.0f;
        /** アニメーションコントローラ */
        private final CasioplusAnimationUtils.ViewAnimationController mAnimationController;
        
        /**
         * コンストラクタ
         * 
         * @param view アニメーションさせるView
         */
        public OnScrollTouchListener(View view) {
            // Built after layout in onWindowFocusChanged, so mTop and mBottom are the menu's
            // laid-out bounds. These are the shown and hidden animation targets.
            mAnimationController = new CasioplusAnimationUtils.ViewAnimationController(view, true);
            mTop = view.getTop();
            mBottom = view.getBottom();
            mView = view;
            // Starts from the shown, enabled state, whatever a previous listener left behind.
            mVisible = true;
            
            view.clearAnimation();
            setButtonEnable(true);
            
            setChildVisibility((ViewGroup)view, View.VISIBLE);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The mask removes the pointer-index bits, so multi-touch actions match the cases
            // below.
            switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (mLogListAdapter.isScrolling()) {
                    // 前回Yとの差分で表示／非表示の判定を行う
                    int pos = event.findPointerIndex(mActivePointerId);
                    boolean next;
                    // If the tracked pointer is gone, for example after ACTION_CANCEL set the ID
                    // to -1, the first pointer is adopted. Its Y only sets a baseline and makes no
                    // show/hide decision.
                    if (pos == -1) {
                        pos = 0;
                        mActivePointerId = event.getPointerId(pos);
                        next = false;
                    } else {
                        next = true;
                    }
                    
                    float currY = event.getY(pos);
                    if (next) {
                        float diffY = Math.abs(mBeforeY - currY);
                        // Only moves of more than SAMPLING pixels count, and the baseline only
                        // updates then, so slow drags add up. Example: from 300 to 290 the
                        // difference is 10, and because 290 < 300 the menu is hidden.
                        if (diffY > SAMPLING) {
                            setVisible(currY > mBeforeY);
                            mBeforeY = currY;
                        }
                    } else {
                        mBeforeY = currY;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                mBeforeY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                int newPos = event.getActionIndex();
                // The newest finger becomes the tracked one, so later moves compare against it.
                mActivePointerId = event.getPointerId(newPos);
                mBeforeY = event.getY(newPos);
                break;
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                // 非表示中に下メニュー領域で離した場合は再表示
                int upPos = event.findPointerIndex(mActivePointerId);
                if (upPos == -1) {
                    upPos = 0;
                    mActivePointerId = event.getPointerId(upPos);
                }
                float upY = event.getY(upPos);
                // The menu is shown again only when the list is not scrolling, the menu is hidden,
                // and the release Y lies strictly between the stored top and bottom.
                if (!mLogListAdapter.isScrolling() && mTop < upY && upY < mBottom && !mVisible) {
                    setVisible(true);
                }
                break;
            }
            }
            
            // Returning false leaves the touch to the ListView, so scrolling and item clicks still
            // work.
            return false;
        }
        
        /**
         * ボタンの表示を有効・無効化.
         * 
         * @param visible 有効化の場合はtrue
         */
        public void setVisible(boolean visible) {
            // Repeating the current state is ignored, so a steady drag does not restart the
            // animation.
            if (mVisible == visible) {
                return;
            }
            mVisible = visible;
            
            int endY = visible ? mTop : mBottom;

            mAnimationController.startAnimation(endY, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The menu is enabled at the start of both directions. It is disabled only
                    // when an animation ends while still hidden, so reversing mid-animation leaves
                    // it usable.
                    setButtonEnable(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!mVisible) {
                        setButtonEnable(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        
        /**
         * ボタンの有効・無効化.
         * 
         * @param enabled 有効化の場合はtrue
         */
        private void setButtonEnable(boolean enabled) {
            // Disabling also makes the menu's leaf views GONE, so the hidden menu takes no taps.
            setDeepEnabled((ViewGroup)mView, enabled);
            mView.setClickable(enabled);
            mView.setFocusable(enabled);
            // visibilityも変更する
            setChildVisibility((ViewGroup)mView, enabled ? View.VISIBLE : View.GONE);
            // CSV出力無効時は常に無効のままにする
            if (!mIsEnableOutputCsv) {
                // Applied after the deep enable above, so demo mode never enables the CSV button.
                mOutputCsvView.setEnabled(false);
            }
        }
        
        /**
         * 子View含め可視性のセット.
         * 
         * @param parent 親ViewGroup
         * @param visibility セットする可視性
         */
        private void setChildVisibility(ViewGroup parent, int visibility) {
            // Recurses through nested groups. Only leaf views change visibility; the groups keep
            // theirs.
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = parent.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    setChildVisibility((ViewGroup)childView, visibility);
                } else {
                    childView.setVisibility(visibility);
                }
            }
        }
    }
    
    /** 
     * 各種ボタンのクリックリスナー 
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
            case R.id.button_target_time:
                // ターゲットタイムボタンが押された場合
                if (mLaptimeInfo.getDisplayType() != 0) {
                    // Only a real change of mode saves and redraws; tapping the selected mode does
                    // nothing.
                    setModeDisplayType(0, true);
                    requestExtendConnecting();
                }
                break;
            case R.id.button_fastest_lap:
                // フェスレスタイムボタンが押された場合
                if (mLaptimeInfo.getDisplayType() != 1) {
                    setModeDisplayType(1, true);
                    requestExtendConnecting();
                }
                break;
            case R.id.image_share:
                // 共有
                share();
                break;
            case R.id.image_change_zoom:
                // ズームボタンが押された場合
                mLaptimeGraphView.setShowAll(!mLaptimeGraphView.isShowAll());
                updateChangeZoomImage();
                break;
            case R.id.layout_split_background:
            case R.id.button_split:
                // The split background layout and the button toggle the same way.
                if (isDisplayTypeLap()) {
                	// ラップの場合
            		setSplitDisplayType("split");
                } else {
                	// スプリットの場合
                	setSplitDisplayType("lap");
                }
                break;
            case R.id.button_all_data:
                // すべて表示ボタンが押された場合
                showAllData();
                break;
            default:
                break;
            }
        }
    };
    
    /** 
     * ラップタイムグラフのリスナー 
     */
    private final EdfLaptimeGraphView.IEdfLaptimeGraphViewListener mLaptimeGraphViewListener = new EdfLaptimeGraphView.IEdfLaptimeGraphViewListener() {
        @Override
        public void onUpdateGraph() {
            // INVISIBLE rather than GONE keeps the scrollbar's layout space when the graph cannot
            // scroll.
            findViewById(R.id.scrollbar_laptime_graph)
                    .setVisibility(mLaptimeGraphView.isEnableScroll() ? View.VISIBLE : View.INVISIBLE);
            
            // 目盛り反映
            long[] scales = mLaptimeGraphView.getScaleTimes();
            // With fewer than seven scale values, the tick labels keep their previous text.
            if (scales.length >= 7) {
                setScaleTime(R.id.text_scale_1, scales[0]);
                setScaleTime(R.id.text_scale_2, scales[1]);
                setScaleTime(R.id.text_scale_3, scales[2]);
                setScaleTime(R.id.text_scale_4, scales[3]);
                setScaleTime(R.id.text_scale_5, scales[4]);
                setScaleTime(R.id.text_scale_6, scales[5]);
                setScaleTime(R.id.text_scale_7, scales[6]);
            }
        }
        
        /**
         * 目盛りの反映. 
         * @param id TextViewのID
         * @param time 反映時間
         */
        private void setScaleTime(int id, long time) {
            TextView view = (TextView)findViewById(id);
            // A negative time means no tick: the label is hidden and reset to the zero time
            // string.
            if (time < 0) {
                // 目盛りがないとき
                view.setVisibility(View.INVISIBLE);
                view.setText(LaptimeInfo.getTimeString(0));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(LaptimeInfo.getTimeString(time));
            }
        }
        
        @Override
        public void onScroll(float ratio, boolean scrolling, boolean isTouchScroll) {
            // スクロールバーを動かす
            mLaptimeGraphScrollBarView.setScroll(ratio);
            // Only touch scrolls of the graph drive the list. Scrolls the list starts reach the
            // graph through the adapter's onScroll, so this check avoids a loop between the two.
            if (isTouchScroll) {
                // リストもスクロールさせる
                mLogListAdapter.setScroll(ratio);
                // タッチ時のオプションボタンの表示
                if (mOnScrollTouchListener != null) {
                    // The menu hides while the graph is being dragged and shows again when the
                    // drag stops, but only when the list overlaps the menu and a listener exists.
                    mOnScrollTouchListener.setVisible(!scrolling);
                }
            }
        }
        
    };

}
