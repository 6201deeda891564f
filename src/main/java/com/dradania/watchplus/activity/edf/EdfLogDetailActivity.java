/*
 * Shows one recorded lap log and lets the user re-sort, re-display, share, edit, delete or
 * re-photograph it. The list rows are a title row with the record's photo, a fixed spacer row, and
 * then one row per lap. LogListAdapter copies the laps out of mLaptimeInfo, finds the best and
 * worst lap times, and sorts by lap number or by time. The sort tab and the lap/split display type
 * are saved to preferences and read back while rows are drawn. Edit and photo screens return an
 * updated record that replaces mLaptimeInfo and refreshes the adapter. OnScrollTouchListener hides
 * the display-type bar while the list scrolls and shows it again.
 */
package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.app.ShareCompat;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.AlertDialogFragment;
import com.dradania.watchplus.view.CasioplusAnimationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 記録詳細画面.
 */
public final class EdfLogDetailActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback {

	private static final int MENU_SHARE = 1;
	private static final int MENU_EDIT = 2;
	private static final int MENU_DELETE = 3;

	/**
	 * Adapter positions 0 and 1 are the title row and the spacer row, so adapter position 2 maps
	 * to index 0 of the lap list.
	 */
	private static final int FIRST_LOG_INDEX = 2;

	private static final String UNIT_KPH = "KPH";
	private static final String UNIT_MPH = "MPH";
	
	/**
	 * Passed as the dialog id to showDialog and matched in onClickPositiveButton; the positive
	 * button deletes the record.
	 */
	private static final int DIALOG_NO_DELETE = 1;

	/**
	 * These codes route results in onActivityResult; TAKE_PHOTO and SELECT_PHOTO both lead on to
	 * PHOTO, the crop screen that returns the updated record.
	 */
	private static final int REQUEST_CODE_EDIT = 1;
	private static final int REQUEST_CODE_TAKE_PHOTO = 2;
	private static final int REQUEST_CODE_SELECT_PHOTO = 3;
	private static final int REQUEST_CODE_PHOTO = 4;

	/** カメラ起動時の一時ファイルのUriの保存キー */
	private static final String STATE_TAKE_PHOTO_TEMP_URI = "take_photo_temp_uri";
	
	/** ログ 1ログの時間 タイトルセルのIntentExtra */
	public static final String EXTRA_LAPTIME_INFO = "laptime_info";

	/** ログ 1ログの時間 ログ選択のListAdapter */
	private LogListAdapter mLogListAdapter = null;

	/** カメラ起動時の一時ファイルのUri */
	private Uri mTakePhotoTempUri = null;

	/** ログ 1ログの時間 */
	private LaptimeInfo mLaptimeInfo;

	/**
	 * コンストラクタ.
	 * 
	 */
	public EdfLogDetailActivity() {
		super(ScreenType.LOG_DETAIL);
	}

	/*
	 * @see
	 * android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restored because the activity can be recreated while the camera app is in front;
			// without it the TAKE_PHOTO branch in onActivityResult, which needs a non-null temp
			// Uri, would be skipped.
			mTakePhotoTempUri = savedInstanceState.getParcelable(STATE_TAKE_PHOTO_TEMP_URI);
		}

		mLaptimeInfo = getIntent().<LaptimeInfo> getParcelableExtra(EXTRA_LAPTIME_INFO);

		// Finishing before setContentView leaves mLogListAdapter null, which is why onDestroy and
		// onWindowFocusChanged check it for null.
		if (mLaptimeInfo == null) {
			finish();
			return;
		}

		setContentView(R.layout.edf_activity_log_detail);

		// List
		mLogListAdapter = new LogListAdapter();

		final ListView logListView = (ListView) findViewById(R.id.list_data);
		logListView.setOnScrollListener(mLogListAdapter);
		logListView.setAdapter(mLogListAdapter);
		logListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.edf_actionbar_custom_two_tabs);

		// These tab views belong to the custom action bar view set just above, so they can only be
		// found after that call.
		findViewById(R.id.layout_tab1).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_tab2).setOnClickListener(mOnClickListener);

		((TextView) findViewById(R.id.text_tab1)).setText(R.string.sort_lap);
		((TextView) findViewById(R.id.text_tab2)).setText(R.string.sort_time);

		// Display type
		findViewById(R.id.button_lap).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_split).setOnClickListener(mOnClickListener);

		// Both calls push state into mLogListAdapter, so they must run after the adapter exists;
		// they restore the saved sort and display type.
		setSort(getSort());
		setDisplayType(isDisplayTypeLap() ? "lap" : "split");
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps a pending camera capture's MediaStore Uri across recreation.
        outState.putParcelable(STATE_TAKE_PHOTO_TEMP_URI, mTakePhotoTempUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLogListAdapter != null) {
            // Frees the decoded title photo held by the adapter.
            mLogListAdapter.clearBitmap();
        }
    }

    /*
	 * @see
	 * android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && mLogListAdapter != null) {
			// The title row is sized from the list width and the aspect dimens; for example, width
			// 1080 with x 16 and y 9 gives 1080*9/16 = 607.5, which rounds to 608.
			final int width = findViewById(R.id.list_data).getWidth();
			final Resources resources = getResources();
			final float x = resources.getDimension(R.dimen.edf_loglist_aspect_x);
			final float y = resources.getDimension(R.dimen.edf_loglist_aspect_y);
			final int height = Math.round(width * y / x);
			mLogListAdapter.setLogListSize(width, height);

			final View list = findViewById(R.id.list_data);
			final View display = findViewById(R.id.layout_display_type);
			Log.d(Log.Tag.OTHER, "list-bottom=" + list.getBottom() + ", disp-top=" + display.getTop());
			// If the list ends above the display-type bar, the bar never covers list content, so
			// no hide/show handling is attached. Otherwise a new listener captures the bar's
			// current top and bottom each time focus returns.
			if (list.getBottom() < display.getTop()) {
				list.setOnTouchListener(null);
			} else {
				list.setOnTouchListener(new OnScrollTouchListener(display));
			}
		}
	}

	/*
	 * @see
	 * com.dradania.watchplus.activity.CasioplusActivityBase#onActivityResult(int,
	 * int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The edit and crop screens both return the updated record under EXTRA_LAPTIME_INFO;
		// updateLaptimeInfo rebuilds the laps and drops the cached photo so the new one is
		// decoded.
		if ((requestCode == REQUEST_CODE_EDIT) && (resultCode == RESULT_OK) && (data != null)) {
			final LaptimeInfo info = data.<LaptimeInfo> getParcelableExtra(EXTRA_LAPTIME_INFO);
			if (info != null) {
				mLaptimeInfo = info;
				mLogListAdapter.updateLaptimeInfo();
			}
		} else if ((requestCode == REQUEST_CODE_PHOTO) && (resultCode == RESULT_OK) && (data != null)) {
			final LaptimeInfo info = data.<LaptimeInfo> getParcelableExtra(EXTRA_LAPTIME_INFO);
			if (info != null) {
				mLaptimeInfo = info;
				mLogListAdapter.updateLaptimeInfo();
			}
		} else if ((requestCode == REQUEST_CODE_TAKE_PHOTO) && (mTakePhotoTempUri != null)) {
			if (resultCode == RESULT_OK) {
				startEdfLogPhotoActivity(mTakePhotoTempUri);
			} else {
				deleteTakePhotoTemp();
			}
			mTakePhotoTempUri = null;
		} else if ((requestCode == REQUEST_CODE_SELECT_PHOTO) && (resultCode == RESULT_OK) && (data != null)) {
			// The picked image's Uri goes straight to the crop screen.
			final Uri uri = data.getData();
			if (uri != null) {
				startEdfLogPhotoActivity(uri);
			}
		}
	}

	/*
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuItem tmpMenuItem = null;

		// All three items are always shown as action-bar icons.
		tmpMenuItem = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.share);
		tmpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		tmpMenuItem.setIcon(R.drawable.icn_share);

		tmpMenuItem = menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit);
		tmpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		tmpMenuItem.setIcon(R.drawable.icn_action_edit);

		tmpMenuItem = menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
		tmpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		tmpMenuItem.setIcon(R.drawable.icn_delete);

		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * @see
	 * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case MENU_SHARE:
			share();
			return true;
		case MENU_EDIT:
			startEdfLogEditActivity();
			return true;
		case MENU_DELETE:
			// Only asks for confirmation; the deletion happens in onClickPositiveButton.
			showDialog(R.string.delete_log, true, DIALOG_NO_DELETE);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClickPositiveButton(int dialogId) {
		switch (dialogId) {
		case DIALOG_NO_DELETE:
			// 記録データの削除
			final CasioplusApplication application = (CasioplusApplication) getApplication();
			// Removes the record through the application's DB helper, then closes the screen
			// without setting a result.
			application.getDBHelper().deleteLaptimeInfo(mLaptimeInfo);
			finish();
			break;
		}
		
	}

	/**
	 * ログ 1ログの時間 共有.
	 * 
	 */
	private void share() {
		final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
		builder.setChooserTitle(R.string.share);
		builder.setType("text/plain");
		// The shared plain text comes from LaptimeInfo.getSharedText.
		builder.setText(mLaptimeInfo.getSharedText());
		builder.startChooser();
	}

	/**
	 * 写真編集ダイアログ表示.
	 * 
	 */
	private void showChangePhotoDialog() {
		// The array order must match the switch below: index 0 takes a photo and index 1 picks
		// one.
		final String[] items = { getString(R.string.take_photo), getString(R.string.select_photo) };
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				case 0:
					startTakePhotoActivity();
					break;
				case 1:
					startSelectPhotoActivity();
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * 記録編集画面へ遷移.
	 * 
	 */
	private void startEdfLogEditActivity() {
		final Intent intent = new Intent(this, EdfLogEditActivity.class);
		// The current record goes along, and the edited record comes back under the same extra
		// key.
		intent.putExtra(EXTRA_LAPTIME_INFO, mLaptimeInfo);
		startActivityForResultUnMultiple(intent, REQUEST_CODE_EDIT);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}

	/**
	 * カメラ撮影画面へ遷移.
	 * 
	 */
	private void startTakePhotoActivity() {
		final Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// createTakePhotoTemp also stores the Uri in mTakePhotoTempUri, which onActivityResult
		// needs to continue the flow.
		final Uri uri = createTakePhotoTemp();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResultUnMultiple(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * 写真選択画面へ遷移.
	 * 
	 */
	private void startSelectPhotoActivity() {
		final Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Opens any app that can supply an image; its data Uri is handled in the SELECT_PHOTO
		// branch.
		startActivityForResultUnMultiple(intent, REQUEST_CODE_SELECT_PHOTO);
	}

	/**
	 * 写真切りとりに遷移.
	 * 
	 * @param uri
	 *            写真
	 */
	private void startEdfLogPhotoActivity(final Uri uri) {
		final Intent intent = new Intent(this, EdfLogPhotoActivity.class);
		intent.putExtra(EXTRA_LAPTIME_INFO, mLaptimeInfo);
		// Passes the image Uri under the "uri" key, alongside the record.
		intent.putExtra("uri", uri);
		startActivityForResultUnMultiple(intent, REQUEST_CODE_PHOTO);
	}

	/**
	 * 一時ファイル作成.
	 * 
	 * @return 一時ファイルUri
	 */
	private Uri createTakePhotoTemp() {
		// The title is the corrected current time in milliseconds plus ".jpg", so each capture
		// gets a distinct name.
		final String fileName = TimeCorrectInfo.getInstance().currentTimeMillis() + ".jpg";
		final ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserts a new MediaStore image entry for the camera to fill in. The Uri is kept so it
		// can be forwarded or deleted later.
		mTakePhotoTempUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		return mTakePhotoTempUri;
	}

	/**
	 * 一時ファイル削除.
	 * 
	 */
	private void deleteTakePhotoTemp() {
		if (mTakePhotoTempUri != null) {
			getContentResolver().delete(mTakePhotoTempUri, null, null);
			mTakePhotoTempUri = null;
		}
	}

	/**
	 * ソートタブを取得する.
	 * 
	 * @return タブ名
	 */
	private String getSort() {
		final String selectedTab = GshockplusPrefs.getLaptimeSelectedTab(this);
		// When no tab has been saved yet, the screen falls back to "lap".
		return selectedTab != null ? selectedTab : "lap";
	}

	/**
	 * ソートタブを選択する.
	 * 
	 * @param sort
	 *            "lap", "time"
	 */
	private void setSort(final String sort) {
		// Any value other than "lap" or "time" leaves the tab highlight unchanged, but it is still
		// saved and passed to updateSort, which also ignores it.
		if ("lap".equals(sort)) {
			findViewById(R.id.layout_tab1).setSelected(true);
			findViewById(R.id.layout_tab2).setSelected(false);
		} else if ("time".equals(sort)) {
			findViewById(R.id.layout_tab1).setSelected(false);
			findViewById(R.id.layout_tab2).setSelected(true);
		}
		GshockplusPrefs.setLaptimeSelectedTab(this, sort);

		mLogListAdapter.updateSort(sort);
	}

	/**
	 * Lengthの単位を取得.
	 * 
	 * @return Lengthの単位
	 */
	private CircuitLoader.Unit getLengthUnit() {
		// Converts the record's stored unit string into the enum whose name is used in the length
		// label.
		return CircuitLoader.Unit.getUnitFromString(mLaptimeInfo.getLengthUnit());
	}
	
	/**
	 * [km]or[mile]単位の時間をを取得する.
	 * @param laptimeInfo ログ 1ログの時間
	 * @return 時間単位([KPH]or[MPH])
	 */
	public static String getUnitPerHour(LaptimeInfo laptimeInfo) {
		final String lengthUnitStr = laptimeInfo.getLengthUnit();
		// Only an exact MILE string gives MPH; any other value, including null, gives KPH.
		if (CircuitLoader.Unit.MILE.toString().equals(lengthUnitStr)) {
			return UNIT_MPH;
		} else {
			return UNIT_KPH;
		}
	}

	/**
	 * 表示タイプの選択.
	 * 
	 * @param type
	 *            "lap", "split"
	 */
	private void setDisplayType(final String type) {
		if ("lap".equals(type)) {
			findViewById(R.id.button_lap).setSelected(true);
			findViewById(R.id.button_split).setSelected(false);
		} else if ("split".equals(type)) {
			findViewById(R.id.button_lap).setSelected(false);
			findViewById(R.id.button_split).setSelected(true);
		}
		// Saved so that isDisplayTypeLap, called from getView, sees the new type;
		// notifyDataSetChanged then redraws the rows with lap or split times.
		GshockplusPrefs.setLaptimeSelectedDisplayType(this, type);

		mLogListAdapter.notifyDataSetChanged();
	}

	/**
	 * @return true ラップタイムを表示.
	 */
	private boolean isDisplayTypeLap() {
		final String displayType = GshockplusPrefs.getLaptimeSelectedDisplayType(this);
		// Anything other than "split", including a missing value, means lap display.
		if ("split".equals(displayType)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * ログ 1ログの時間 詳細画面のListAdapter.
	 */
	private class LogListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

		/** Listのサイズ */
		private AbsListView.LayoutParams mLogListLayoutParams = null;

		/** リスト集合 */
		private final List<LaptimeInfo.Lap> mLapList = new ArrayList<LaptimeInfo.Lap>();

		/** 一番高速のラップ */
		private long mBestTime = -1;
		/** 一番低速のラップ */
		private long mWorstTime = -1;

		/** Listがスクロールしている */
		private boolean mIsScrolling = false;

		private final LayoutInflater mInflater;
		/**
		 * A fixed-height Space returned as the row at position 1; its top edge drives the overlay
		 * position in onScroll.
		 */
		private final View mSecondView;
		/**
		 * A view outside the list that holds the length and total time; onScroll moves it
		 * vertically.
		 */
		private final View mLengthTotaltime;

		/**
		 * The record photo is decoded once and reused for every title-row bind until clearBitmap.
		 */
		private Bitmap mTitleBitmap = null;

		/**
		 * コンストラクタ.
		 */
		public LogListAdapter() {
			mInflater = LayoutInflater.from(EdfLogDetailActivity.this);

			final int height = getResources().getDimensionPixelSize(R.dimen.edf_logdetail_second_item_height);
			mSecondView = new Space(EdfLogDetailActivity.this);
			mSecondView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

			mLengthTotaltime = findViewById(R.id.layout_length_totaltime);

			// Fills the lap list and the header texts right away, so the list has rows before the
			// first layout.
			updateLaptimeInfo();
		}

        public void clearBitmap() {
            if (mTitleBitmap != null) {
                // Recycling frees the pixel memory; nulling the field makes getTitleBitmap decode
                // again on next use.
                mTitleBitmap.recycle();
                mTitleBitmap = null;
            }
        }

		/**
		 * 記録の画像サイズをリストサイズと同じにする.
		 * 
		 * @param width
		 *            リストの幅
		 * @param height
		 *            リストの高さ
		 */
		public void setLogListSize(final int width, final int height) {
			Log.d(Log.Tag.OTHER, "setLogListSize w=" + width + ", h=" + height);

			// These params are applied to the title row; until they are set, the title row shows
			// no photo.
			mLogListLayoutParams = new AbsListView.LayoutParams(width, height);

			notifyDataSetChanged();
		}

		/**
		 * ログ 1ログの時間 情報の設定.
		 */
		public void updateLaptimeInfo() {
			// The divider is hidden when the record has no laps.
			findViewById(R.id.divider).setVisibility(mLaptimeInfo.getLapSize() == 0 ? View.GONE : View.VISIBLE);

			final long length = mLaptimeInfo.getLength();
			final String distance = LaptimeInfo.toDisplayDistance(length);
			final String tmpLength = distance + getLengthUnit().toString();
			((TextView) findViewById(R.id.text_length)).setText(tmpLength);

			final long totalTime = mLaptimeInfo.getTotalTime();
			((TextView) findViewById(R.id.text_totaltime)).setText(LaptimeInfo.getTimeSpanned(totalTime));

			mLapList.clear();
			// The best time starts at a large sentinel and the worst at -1, so the first lap sets
			// both.
			mBestTime = Integer.MAX_VALUE;
			mWorstTime = -1;
			for (int i = 0; i < mLaptimeInfo.getLapSize(); ++i) {
				final LaptimeInfo.Lap lap = mLaptimeInfo.getLap(i);
				mLapList.add(lap);

				final long lapTime = lap.getLapTime();
				if (lapTime < mBestTime) {
					mBestTime = lapTime;
				}
				if (mWorstTime < lapTime) {
					mWorstTime = lapTime;
				}
			}
			// When every lap has the same time, including a single lap, the worst time is reset so
			// only the best marker shows. For example, laps 60000 and 60000 give best = worst =
			// 60000, so worst becomes -1. With no laps, best stays at the sentinel and worst at
			// -1.
			if (mBestTime == mWorstTime) {
				mWorstTime = -1;
			}

			// Reapplies the saved order to the rebuilt list. The cached photo is dropped because
			// the record's photo may have changed.
			updateSort(getSort());

			clearBitmap();
			notifyDataSetChanged();
		}

		/**
		 * リストのソート.
		 * 
		 * @param sort
		 *            "lap", "time"
		 */
		public void updateSort(final String sort) {
			if ("lap".equals(sort)) {
				Collections.sort(mLapList, new Comparator<LaptimeInfo.Lap>() {
					@Override
					public int compare(final LaptimeInfo.Lap lhs, final LaptimeInfo.Lap rhs) {
						// Orders laps by lap number, ascending.
						return lhs.getNumberFromIndex() - rhs.getNumberFromIndex();
					}
				});
			} else if ("time".equals(sort)) {
				Collections.sort(mLapList, new Comparator<LaptimeInfo.Lap>() {
					@Override
					public int compare(final LaptimeInfo.Lap lhs, final LaptimeInfo.Lap rhs) {
						// Orders laps by lap time, breaking ties by lap number. The long
						// difference is reduced to -1 or 1 rather than cast; for example, 61000 vs
						// 60500 gives 500, so the result is 1.
						final long sub = lhs.getLapTime() - rhs.getLapTime();
						if (sub == 0) {
							return lhs.getNumberFromIndex() - rhs.getNumberFromIndex();
						} else {
							return sub < 0 ? -1 : 1;
						}
					}
				});
			}
			notifyDataSetChanged();
		}

		/**
		 * @return true リストがスクロールしている.
		 */
		public boolean isScrolling() {
			return mIsScrolling;
		}

		/**
		 * 指定した時間が一番高速か.
		 * 
		 * @param lapTime
		 *            時間
		 * @return true 一番高速
		 */
		private boolean isBestLap(final long lapTime) {
			// Every lap whose time equals the best time is marked, so ties all get the marker.
			return mBestTime == lapTime;
		}

		/**
		 * 指定した時間が一番低速か.
		 * 
		 * @param lapTime
		 *            時間
		 * @return true 一番低速
		 */
		private boolean isWorstLap(final long lapTime) {
			return mWorstTime == lapTime;
		}

		/**
		 * Returns the cache whatever photoId is passed, so a changed photo needs clearBitmap
		 * first, as updateLaptimeInfo does. When the DB has no bytes for the id, it logs and
		 * returns null.
		 */
		private Bitmap getTitleBitmap(long photoId) {
			if (mTitleBitmap != null) {
				return mTitleBitmap;
			}
			final CasioplusApplication application = (CasioplusApplication) getApplication();
			final byte[] data = application.getDBHelper().getPhoto(photoId);
			if (data == null) {
				Log.d(Log.Tag.OTHER, "getTitleBitmap is no data. id=" + photoId);
				return null;
			}
			mTitleBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			Log.d(Log.Tag.OTHER, "getTitleBitmap id=" + photoId
					+ ", w=" + mTitleBitmap.getWidth()
					+ ", h=" + mTitleBitmap.getHeight());
			return mTitleBitmap;
		}

		/*
		 * @see
		 * android.widget.AbsListView.OnScrollListener#onScroll(android.widget
		 * .AbsListView, int, int, int)
		 */
		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			// While the title row is first visible, the overlay follows the spacer's top so it
			// scrolls with the list. Once the title row is gone, the overlay is pinned at y 0.
			final int scrollY = (firstVisibleItem == 0) ? mSecondView.getTop() : 0;
			mLengthTotaltime.setY(scrollY);
		}

		/*
		 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(
		 * android.widget.AbsListView, int)
		 */
		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			// 0 is the idle state; touch scrolling and flinging both count as scrolling for
			// OnScrollTouchListener.
			mIsScrolling = scrollState != 0;
		}

		/*
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Laps plus the two fixed rows; for example, 5 laps give 7 rows.
			return mLapList.size() + FIRST_LOG_INDEX;
		}

		/*
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public LaptimeInfo.Lap getItem(final int position) {
			// The title and spacer rows carry no lap.
			if (position < FIRST_LOG_INDEX) {
				return null;
			}
			return mLapList.get(position - FIRST_LOG_INDEX);
		}

		/*
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(final int position) {
			return position;
		}

		/*
		 * @see
		 * android.widget.Adapter#getView(int,
		 * android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View v = null;
			if (position == 0) {
				if ((convertView != null) && (convertView.getId() == R.layout.edf_log_title_list_item)) {
					v = convertView;
				} else {
					v = mInflater.inflate(R.layout.edf_log_title_list_item, null);
				}

				if (mLogListLayoutParams != null) {
					v.setLayoutParams(mLogListLayoutParams);
				}

				final TextView textTitle = (TextView) v.findViewById(R.id.text_title);
				final TextView textTime = (TextView) v.findViewById(R.id.text_time);
				final ImageView imageGradient = (ImageView) v.findViewById(R.id.image_gradient);
				final ImageView imageBg = (ImageView) v.findViewById(R.id.image_background);
				textTitle.setText(mLaptimeInfo.getTitle());
				textTime.setText(mLaptimeInfo.getTime());

				final long photoId = mLaptimeInfo.getPhotoId();
				// The photo shows only when the record has a photo id of 0 or more and the row
				// size is known. If a photo exists but the size is not known yet, the placeholder
				// is set but invisible. With a negative id, the placeholder is visible.
				if ((photoId >= 0) && (mLogListLayoutParams != null)) {
					imageGradient.setVisibility(View.VISIBLE);
					imageBg.setVisibility(View.VISIBLE);
					imageBg.setImageBitmap(getTitleBitmap(photoId));
				} else {
					imageGradient.setVisibility(View.GONE);
					final int visibility = ((photoId >= 0) && (mLogListLayoutParams == null)) ? View.INVISIBLE
							: View.VISIBLE;
					imageBg.setVisibility(visibility);
					imageBg.setImageResource(R.drawable.edf_bg_datalog_cell_placeholder);
				}

				// In the title row the next arrow is hidden and the camera button opens the photo
				// dialog through the shared click listener.
				v.findViewById(R.id.image_next).setVisibility(View.GONE);
				final View camera = v.findViewById(R.id.image_camera);
				camera.setVisibility(View.VISIBLE);
				camera.setOnClickListener(mOnClickListener);
			} else if (position == 1) {
				// The same Space instance is returned every time, so its top stays meaningful for
				// onScroll.
				v = mSecondView;
			} else {
				if ((convertView != null) && (convertView.getId() == R.layout.edf_log_lap_list_item)) {
					v = convertView;
				} else {
					v = mInflater.inflate(R.layout.edf_log_lap_list_item, null);
				}

				final TextView textNumber = (TextView) v.findViewById(R.id.text_number);
				final TextView textLap = (TextView) v.findViewById(R.id.text_lap);
				final TextView textKph = (TextView) v.findViewById(R.id.text_kph);
				final ImageView imageMarker = (ImageView) v.findViewById(R.id.image_marker);
				final ImageView imageIcon = (ImageView) v.findViewById(R.id.image_icon);

				final LaptimeInfo.Lap current = getItem(position);
				final boolean lap = isDisplayTypeLap();
				// Lap mode shows each lap's own time, and split mode shows the split time.
				final long time = lap ? current.getLapTime() : current.getSplitTime();
				final int speed = current.getLengthPerHour();
				// The lap number is zero-padded to three digits; for example, 7 becomes "007".
				textNumber.setText(String.format("%03d", current.getNumberFromIndex()));
				textLap.setText(LaptimeInfo.getTimeSpanned(time));
				// A negative speed is shown as "---" followed by KPH or MPH.
				if (speed < 0) {
					textKph.setText("---" + getUnitPerHour(mLaptimeInfo));
				} else {
					String kph = LaptimeInfo.toDisplayDistance(speed);
					kph += getUnitPerHour(mLaptimeInfo);
					textKph.setText(kph);
				}

				// Markers appear only in lap mode because mBestTime and mWorstTime come from lap
				// times. The best check wins if both match.
				if (lap && isBestLap(time)) {
					imageMarker.setVisibility(View.VISIBLE);
					imageMarker.setImageResource(R.drawable.edf_datalog_best_marker);
					imageIcon.setVisibility(View.VISIBLE);
					imageIcon.setImageResource(R.drawable.edf_datalog_best);
				} else if (lap && isWorstLap(time)) {
					imageMarker.setVisibility(View.VISIBLE);
					imageMarker.setImageResource(R.drawable.edf_datalog_worst_marker);
					imageIcon.setVisibility(View.VISIBLE);
					imageIcon.setImageResource(R.drawable.edf_datalog_worst);
				} else {
					imageMarker.setVisibility(View.GONE);
					imageIcon.setVisibility(View.GONE);
				}
			}
			return v;
		}
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// One listener serves the title-row camera button, both sort tabs and both
			// display-type buttons, dispatching by view id.
			switch (v.getId()) {
			case R.id.image_camera:
				showChangePhotoDialog();
				break;
			case R.id.layout_tab1:
				setSort("lap");
				break;
			case R.id.layout_tab2:
				setSort("time");
				break;
			case R.id.button_lap:
				setDisplayType("lap");
				break;
			case R.id.button_split:
				setDisplayType("split");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * タッチイベントの処理と表示タイプの表示状況を管理する. 表示タイプの表示/非表示状態は、リストのタッチ処理に合わせて変化する.
	 * 
	 */
	private final class OnScrollTouchListener implements View.OnTouchListener {

		/** 感度 */
		private static final float SAMPLING = 5.0f;

		/** アニメーションコントローラー */
		private final CasioplusAnimationUtils.ViewAnimationController mAnimationController;
		/** 表示状態位置 */
		private final int mTop;
		/** 非表示状態位置 */
		private final int mBottom;
		/** ボタン(ラップ) */
		private final View mButtonLap;
		/** ボタン(スプリット) */
		private final View mButtonSplit;

		/** 表示タイプの表示/非表示状態 true 表示 */
		private boolean mVisible;
		/** マルチタッチ用 ポインターID */
		private int mActivePointerId = -1;
		/** マルチタッチ用 直前までのタッチ位置 */
		private float mBeforeY = 0.0f;

		/**
		 * コンストラクタ.
		 * 
		 * @param display
		 *            表示タイプ
		 */
		public OnScrollTouchListener(final View display) {
			mAnimationController = new CasioplusAnimationUtils.ViewAnimationController(display, true);
			// The bar's layout top and bottom are captured once, as the shown position and the
			// hidden target. The release check also compares touch y against them.
			mTop = display.getTop();
			mBottom = display.getBottom();
			mButtonLap = display.findViewById(R.id.button_lap);
			mButtonSplit = display.findViewById(R.id.button_split);

			// Each new listener starts with the bar shown, any running animation cleared, and the
			// buttons enabled.
			mVisible = true;
			display.clearAnimation();
			setButtonEnable(true);
		}

		/*
		 * @see
		 * android.view.View.OnTouchListener#onTouch(android.view.View,
		 * android.view.MotionEvent)
		 */
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// are matched for any pointer.
			final int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// タッチ開始
				mActivePointerId = event.getPointerId(0);
				mBeforeY = event.getY();
				// Every branch returns false, so the list still receives the touch and scrolls
				// normally.
				return false;
			}
			case MotionEvent.ACTION_MOVE: {
				// 動作
				if (mLogListAdapter.isScrolling()) {
					// Movement is tracked only while the adapter reports the list as scrolling.
					int pointerIndex = event.findPointerIndex(mActivePointerId);
					boolean isInvalid = true;
					// If the tracked pointer is gone, the first pointer is adopted and its y
					// becomes the new baseline without toggling the bar.
					if (pointerIndex == -1) {
						// 再設定
						mActivePointerId = event.getPointerId(0);
						pointerIndex = 0;
						isInvalid = false;
					}

					final float y = event.getY(pointerIndex);

					if (isInvalid) {
						// The bar toggles only after more than 5 px of travel: moving down shows
						// it and moving up hides it. For example, a baseline of 100 and y of 108
						// differ by 8, so the bar is shown and the baseline becomes 108. Smaller
						// moves keep the old baseline, so they add up.
						if (SAMPLING < Math.abs(mBeforeY - y)) {
							setVisible(y > mBeforeY);
							mBeforeY = y;
						}
						return false;
					}

					mBeforeY = y;
				}
				return false;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				// タッチ終了
				int pointerIndex = event.findPointerIndex(mActivePointerId);
				if (pointerIndex == -1) {
					mActivePointerId = event.getPointerId(0);
					pointerIndex = 0;
				}
				final float y = event.getY(pointerIndex);
				// On release, a hidden bar is shown again if the list is idle and the touch y lies
				// strictly between the captured top and bottom.
				if (!mLogListAdapter.isScrolling() && (mTop < y) && (y < mBottom) && !mVisible) {
					// リストがスクロールしていなくて、表示タイプの範囲内にある場合、表示
					setVisible(true);
				}
				return false;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				// マルチタッチ
				final int pointerIndex = event.getActionIndex();
				mActivePointerId = event.getPointerId(pointerIndex);
				mBeforeY = event.getY(pointerIndex);
				return false;
			}
			case MotionEvent.ACTION_CANCEL: {
				// タッチ取消
				mActivePointerId = -1;
				return false;
			}
			default:
				return false;
			}
		}

		/**
		 * 表示タイプの表示/非表示の切替.
		 * 
		 * @param visible
		 *            表示
		 */
		private void setVisible(final boolean visible) {
			// Skipping an unchanged state avoids restarting the animation on every move.
			if (mVisible == visible) {
				return;
			}

			mVisible = visible;
			// アニメーション
			mAnimationController.startAnimation(mVisible ? mTop : mBottom);
			// ボタンの有効/無効
			setButtonEnable(mVisible);
		}

		/**
		 * ボタンの有効/無効.
		 * 
		 * @param enabled
		 *            true 有効.
		 */
		private void setButtonEnable(final boolean enabled) {
			// While the bar is hidden, its buttons stop taking clicks and focus.
			mButtonLap.setClickable(enabled);
			mButtonLap.setFocusable(enabled);
			mButtonSplit.setClickable(enabled);
			mButtonSplit.setFocusable(enabled);
		}
	};
}
