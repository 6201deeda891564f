/*
 * Runs the world-time setting screen, which works in one of two modes chosen from the connected
 * device type: a raw byte array passed in the intent, or hometime (HT) and world-time (WT)
 * DSTCityInfo values read from prefixed intent extras. onCreate reads the input, and on the first
 * window focus a copy is handed to the fragment. The fragment later calls onWriteBasicValue,
 * onWriteDWSValue or onWriteReplaceHTWT, which save the city history, return before and after
 * values as prefixed result extras, and finish. A headless SearchMenuFragment owns the action-bar
 * SearchView, whose open and close events attach and detach the city list; the back key and
 * options items both go through onBack.
 */
package com.dradania.watchplus.activity.edf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;

import java.util.Arrays;
import java.util.List;

/**
 * 世界時間の設定画面です。
 * <p>
 * 店頭デモ機能時はデモ用の設定に、それ以外は接続中の時計のペアリング情報に都市の履歴を保存します。
 */
public class EdfWorldTimeActivity extends CasioplusActivityBase {

	/**
	 * Prefixes passed to DSTCityInfo.createFrom to read the caller's HT and WT input extras.
	 */
	public static final String EXTRA_HT_DST_CITY_INFO_PREFIX = "ht_";
	public static final String EXTRA_WT_DST_CITY_INFO_PREFIX = "wt_";
	/**
	 * Result prefixes pair each before value, which is the value read at start, with the after
	 * value that was written, so the caller can compare the two.
	 */
	public static final String RESULT_BEFORE_HT_DST_CITY_INFO_PREFIX = "result_before_ht_";
	public static final String RESULT_AFTER_HT_DST_CITY_INFO_PREFIX = "result_after_ht_";
	public static final String RESULT_BEFORE_WT_DST_CITY_INFO_PREFIX = "result_before_wt_";
	public static final String RESULT_AFTER_WT_DST_CITY_INFO_PREFIX = "result_after_wt_";

	/** BASIC-Value直接処理(EQB-500向け)時に入力用インテントに付与されるIDです。 */
	public static final String EXTRA_BASIC_VALUE = "extra_basic_value";

	/** BASIC-Value直接処理(EQB-500向け)時に出力用インテントに付与されるIDです。変更前値です。 */
	public static final String RESULT_BEFORE_BASIC_VALUE = "result_before_basic_value";

	/** BASIC-Value直接処理(EQB-500向け)時に出力用インテントに付与されるIDです。変更後値です。 */
	public static final String RESULT_AFTER_BASIC_VALUE = "result_after_basic_value";

	/**
	 * 世界時間の画面種別で初期化します。
	 * <p>
	 * 
	 * @see com.dradania.watchplus.activity.CasioplusActivityBase#CasioplusActivityBase(ScreenType)
	 */
	public EdfWorldTimeActivity() {
		super(ScreenType.WORLD_TIME);
	}
	
	/**
	 * Looked up from the inflated layout, so it is null until setContentView in onCreate; finish()
	 * checks for this.
	 */
	private EdfWorldTimeFragment mWorldTimeFragment;
	/**
	 * Created once and reused across every attach and detach, and also registered as the
	 * SearchView's query text listener.
	 */
	private EdfCityListFragment mCityListFragment;

	// SearchViewの開閉制御などはSearchMenuFragmentで行います。
	private SearchMenuFragment mSearchMenuFragment = null;
	/**
	 * Window focus changes many times over the Activity's life; this flag makes the fragment be
	 * filled from the input only once.
	 */
	private boolean mIsFirstWindowFocusChanged = true;

	// インテントで渡されたBASIC-Valueを記録します。
	private byte[] mBasicValue = null;

	// 時計処理比較用
	// EQB500のコネクトパターンの場合は使用しない
	private DSTCityInfo mHTDSTCityInfo = null;
	/**
	 * Kept unchanged as the "before" values for the result, and used as both sides of the HT/WT
	 * swap.
	 */
	private DSTCityInfo mWTDSTCityInfo = null;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 実行に必要なデータが渡されているか検証する。
		// それらのデータが構築できたらUIの構築に進む。

		Intent intent = getIntent();
		// An EQB-500 takes the raw byte-array path; any other device needs both HT and WT city
		// info built from the extras.
		if( getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_500 ){
			// BASIC-Valueが直接渡されたケースの処理
			mBasicValue = intent.getByteArrayExtra(EXTRA_BASIC_VALUE);
		}
		else{
			//接続機器時間と世界時間をもつ DSTCityInfo を構築する
			mHTDSTCityInfo = DSTCityInfo.createFrom(this, intent, EXTRA_HT_DST_CITY_INFO_PREFIX);
			mWTDSTCityInfo = DSTCityInfo.createFrom(this, intent, EXTRA_WT_DST_CITY_INFO_PREFIX);			
		}

		// Intentの処理に失敗していたら終了します。
		if ( mBasicValue==null && ( mWTDSTCityInfo==null || mHTDSTCityInfo==null ) ) {
			finish();
		}

		// ActivityのUI生成を実施
		setContentView(R.layout.edf_activity_world_time);

		mWorldTimeFragment = (EdfWorldTimeFragment) getFragmentManager().findFragmentById(R.id.fragment_world_time);
		mCityListFragment = (EdfCityListFragment) Fragment.instantiate(this, EdfCityListFragment.class.getName());

		setSearchMenu();
	}

	// (非 Javadoc)
	// @see android.app.Activity#onWindowFocusChanged(boolean)
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (mIsFirstWindowFocusChanged) {
			// BASIC-Valueが渡された場合の処理
			if( mBasicValue != null ){
				// The fragment gets copies, so that its edits cannot change the stored input that
				// setResult later returns as the "before" value.
				mWorldTimeFragment.setCityInfoFromBasicValue( Arrays.copyOf(mBasicValue, mBasicValue.length) );
			}
			else{
				// 接続機器時計の都市と世界時計の都市を DSTCityInfo に格納した物からWorldTimeFragmentを構成する
				if( mWTDSTCityInfo != null )
					mWorldTimeFragment.setCityInfoFromDSTCityInfo(
							new DSTCityInfo(mHTDSTCityInfo),
							new DSTCityInfo(mWTDSTCityInfo)
							);
			}
		}

		// Cleared after every call, so later focus changes never reset the fragment.
		mIsFirstWindowFocusChanged = false;
	}
	
	@Override
	protected void onServiceConnected(GattClientService service) {
		// The fragment receives the service first, because the city list update after it may need
		// the connection.
		mWorldTimeFragment.onServiceConnected(service);
		mWorldTimeFragment.updateCityList();
	}

	@Override
	protected void onDestroy() {
		// History is saved here too, which covers destruction that does not go through finish().
		mWorldTimeFragment.updateHistory();
		super.onDestroy();
	}
	@Override
	public void finish() {
		// onCreate中の終了ではまだFragmentが取得されていない
		if (mWorldTimeFragment != null) {
			mWorldTimeFragment.updateHistory();
		}
		super.finish();
	}

	/**
	 * 都市検索用のSearchViewを構成するFragment(SearchMenuFragment)をActivityにセットします。
	 */
	public void setSearchMenu() {
		// No fragment transactions are started once the Activity is finishing.
		if (isFinishing()) {
			return;
		}
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (mSearchMenuFragment == null) {
			// After recreation the field is null while the FragmentManager still holds the old
			// instance, so the instance is found by tag and replaced.
			mSearchMenuFragment = (SearchMenuFragment) fragmentManager.findFragmentByTag(SearchMenuFragment.TAG);
		}
		if (mSearchMenuFragment != null) {
			transaction.remove(mSearchMenuFragment);
		}

		// A fresh fragment is always added, which forces the options menu and its listeners to be
		// rebuilt.
		mSearchMenuFragment = new SearchMenuFragment();
		transaction.add(mSearchMenuFragment, SearchMenuFragment.TAG);

		// commitAllowingStateLoss lets this run after state has been saved without throwing.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * SearchViewを構成するFragment(SearchMenuFragment)を削除します。
	 */
	public void removeSearchMenu() {
		if (isFinishing()) {
			return;
		}
		FragmentManager fragmentManager = getFragmentManager();
		if (mSearchMenuFragment == null) {
			mSearchMenuFragment = (SearchMenuFragment) fragmentManager.findFragmentByTag(SearchMenuFragment.TAG);
		}
		if (mSearchMenuFragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(mSearchMenuFragment);
			// Cleared so that closeSearchView and openSearchView calls become no-ops until
			// setSearchMenu runs again.
			mSearchMenuFragment = null;

			transaction.commitAllowingStateLoss();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item, including home/up, first tries to close the city list or lets the
		// fragment handle back; only unhandled items reach super.
		if (onBack()) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up event is acted on, so the key-down event still reaches super unchanged.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			if (onBack()) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * バックキー／戻るキーの
	 * ハンドル処理を行うメソッドです。
	 * @return true:ハンドル処理済み
	 */
	private boolean onBack() {
		// 都市一覧が表示されていれば閉じ、そうでなければ世界時間画面に処理を任せる。
		if (closeCityList()) {
			// The SearchView is collapsed together with the list, so the two stay in step.
			closeSearchView();
			return true;
		} else {
			if ( mWorldTimeFragment.onBack() ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * BASIC-VALUE直接アクセスパターンでのEQB500のwrite書き込み成功で呼ばれバリューを返却します。
	 * @param basicValue 返却バリュー
	 * @param savedCityInfo 履歴に保存する都市情報
	 */
	public void onWriteBasicValue(byte[] basicValue, CityInfo savedCityInfo) {

		// History is saved before setResult and finish, so the city is recorded even though finish
		// then calls updateHistory.
		setCityForDB( savedCityInfo );

		//Activityの結果セット
		setResult( basicValue );
		//さっさと終了する
		finish();
	}
	/**
	 * 設定に成功した場合、return値に設定してfinish()する。
	 * @param dstCityInfo 設定された内容
	 */
	public void onWriteDWSValue(DSTCityInfo dstCityInfo) {

		//ペアリング情報に保存する
		setCityForDB( dstCityInfo.getCityInfo() );
		//Activityの結果セット
		setResult( dstCityInfo );
		//さっさと終了する
		finish();
	}
	/**
	 * HT/WTの入れ替え。時計設定の場合は自動的に設定済みになるので
	 * 特に何もせずOKを返すだけ。
	 * DBの更新もなし。
	 */
	public void onWriteReplaceHTWT() {
		//Activityの結果セット
		setResult( mWTDSTCityInfo, mHTDSTCityInfo );
		//さっさと終了する
		finish();
	}


	/** 情報の保存を行います。(DBの更新等) */
	private void setCityForDB(CityInfo cityInfo) {
		// Without a bound service no history is saved, but the caller still sets the result and
		// finishes.
		GattClientService gattService = getGattClientService();
		if (gattService == null) {
			return;
		}
		// History entries are CityInfo strings; removing and then inserting at index 0 moves a
		// city to the front without duplicates, e.g. [A,B,C] with B chosen gives [B,A,C] before
		// sortHistory decides the final order.
		final String strCity = cityInfo.toString();
		if (isDemoMode()) {
			DemoModeSetting demoSetting = DemoModeSetting.getInstance();
			List<String> histories = demoSetting.getWTCityList();
			histories.remove(strCity);
			histories.add(0, strCity);
			demoSetting.setWTCityList(mWorldTimeFragment.sortHistory(histories));
		} else {
			// 接続先デバイスを取得します。
			BluetoothDevice device = gattService.getConnectionDevice();
			// With no connected device there is no WatchInfo to update, so nothing is stored.
			if (device == null) {
				return;
			}
			// デバイスのプリファレンス情報を取得します。
			WatchInfo watchInfo = gattService.getWatchInfo(device);
			List<String> histories = watchInfo.getWTCityList();
			histories.remove(strCity);
			histories.add(0, strCity);
			watchInfo.setWTCityList(mWorldTimeFragment.sortHistory(histories));
			// プリファレンス情報を保存します。
			CasioplusApplication application = (CasioplusApplication) getApplication();
			// Changing the list on WatchInfo alone is not persisted; this call writes it to the
			// database.
			application.getDBHelper().insertOrUpdatePairedWatchInfo(watchInfo);
		}
	}

	/** 設定した時間を呼び出し元に返します。 */
	private void setResult(byte[] afterBasicValue) {
		Intent intent = new Intent();

		// The "before" value is the array received in the intent; the fragment only ever received
		// copies of it.
		intent.putExtra(RESULT_BEFORE_BASIC_VALUE, mBasicValue );
		intent.putExtra(RESULT_AFTER_BASIC_VALUE, afterBasicValue );

		setResult(Activity.RESULT_OK, intent);
	}

	/** 設定した時間を呼び出し元に返します。 */
	private void setResult(DSTCityInfo wtDSTCityInfo) {
		Intent intent = new Intent();

		// A "before" extra is written only when input was given, while the "after" extra is always
		// written.
		if( mWTDSTCityInfo != null ){
			mWTDSTCityInfo.saveDataTo( intent, RESULT_BEFORE_WT_DST_CITY_INFO_PREFIX );
		}

		wtDSTCityInfo.saveDataTo( intent, RESULT_AFTER_WT_DST_CITY_INFO_PREFIX );

		setResult(Activity.RESULT_OK, intent);
	}

	/** 設定した時間を呼び出し元に返します。 */
	private void setResult(DSTCityInfo htDSTCityInfo, DSTCityInfo wtDSTCityInfo) {
		// onWriteReplaceHTWT passes the stored WT as htDSTCityInfo and the stored HT as
		// wtDSTCityInfo, so with HT=Tokyo and WT=London the result holds before HT Tokyo, after HT
		// London, before WT London, after WT Tokyo.
		Intent intent = new Intent();

		if( mHTDSTCityInfo != null ){
			mHTDSTCityInfo.saveDataTo( intent, RESULT_BEFORE_HT_DST_CITY_INFO_PREFIX );
		}

		htDSTCityInfo.saveDataTo( intent, RESULT_AFTER_HT_DST_CITY_INFO_PREFIX );

		if( mWTDSTCityInfo != null ){
			mWTDSTCityInfo.saveDataTo( intent, RESULT_BEFORE_WT_DST_CITY_INFO_PREFIX );
		}

		wtDSTCityInfo.saveDataTo( intent, RESULT_AFTER_WT_DST_CITY_INFO_PREFIX );

		setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * 都市一覧から選択した都市の情報で画面更新を行います。
	 * <p>
	 * @param cityInfo 　新しい情報
	 */
	public void setCityInfo(CityInfo cityInfo) {
		Log.d(Log.Tag.USER, "setCityInfoByTzLib " + cityInfo);
		// The fragment updates the screen first; collapsing the SearchView then fires onClose,
		// which closes the city list.
		mWorldTimeFragment.setCityInfo(cityInfo);
		closeSearchView();
	}

	/** SearchViewのIME(文字入力)のみを閉じます。 */
	public void closeSearchViewIme() {
		if (mSearchMenuFragment != null) {
			mSearchMenuFragment.closeSearchViewIme();
		}
	}

	/** SearchViewを閉じた状態にします。 */
	private void closeSearchView() {
		if (mSearchMenuFragment != null) {
			mSearchMenuFragment.closeSearchView();
		}
	}

	/**
	 * 都市一覧表示をリクエストします。
	 * SearchViewを開くことで都市一覧の表示を起こします。
	 */
	public void requestOpenCityList() {
		if (mSearchMenuFragment != null) {
			// Expanding the SearchView fires its search-click listener, and that listener opens
			// the city list.
			mSearchMenuFragment.openSearchView();
		}
	}

	/** 都市一覧をオープンします。 */
	private void openCityList() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.obj_slide_in_right, R.anim.obj_slide_out_left);
		// The list is added on first use; after closeCityList it is only detached and still held
		// by the manager, so it is attached again.
		if (fragmentManager.findFragmentByTag(EdfCityListFragment.TAG) == null) {
			transaction.add(R.id.layout_fragment_city_list, mCityListFragment, EdfCityListFragment.TAG);
		} else {
			transaction.attach(mCityListFragment);
		}
		mCityListFragment.closeImeNextOnStart();
		transaction.commit();

		// 接続の継続を要求する。
		requestExtendConnecting();
	}

	/**
	 * 都市一覧をクローズします。
	 * @return 処理した場合trueを返します。
	 */
	private boolean closeCityList() {
		FragmentManager fragmentManager = getFragmentManager();
		// Both checks are needed: the tag shows the fragment was added, and isAdded is false once
		// it has been detached.
		if ((fragmentManager.findFragmentByTag(EdfCityListFragment.TAG) != null) && mCityListFragment.isAdded()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.obj_slide_in_left, R.anim.obj_slide_out_right);
			// Detach keeps the fragment instance and its state for the next attach, whereas remove
			// would not.
			transaction.detach(mCityListFragment);
			transaction.commit();

			// 接続の継続を要求する。
			requestExtendConnecting();

			return true;
		}
		return false;
	}

	/**
	 * SearchViewの開閉制御(都市一覧の表示等)を制御するlistenerを実装する内部クラスです。
	 */
	private class SearchViewOpenCloseListener implements View.OnClickListener, SearchView.OnCloseListener {

		@Override
		public void onClick(View view) {
			Log.d(Log.Tag.USER, "SearchView onSearch");
			openCityList();
		}

		@Override
		public boolean onClose() {
			Log.d(Log.Tag.USER, "SearchView onClose");
			// History and list are refreshed before the list is detached, so the next open shows
			// current data.
			mWorldTimeFragment.updateHistory();
			mWorldTimeFragment.updateCityList();
			closeCityList();
			// Returning false lets the SearchView run its own default close behaviour.
			return false;
		}
	}

	/**
	 * ActionBarに表現するSearchViewを構成するためのFragmentクラス.
	 */
	public static class SearchMenuFragment extends Fragment {
		/**
		 * Tag used by setSearchMenu and removeSearchMenu to find the instance again after
		 * recreation.
		 */
		private static final String TAG = SearchMenuFragment.class.getSimpleName();

		private EdfWorldTimeActivity mActivity = null;
		private SearchView mSearchView = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without this call onCreateOptionsMenu is never called and the SearchView would not
			// exist.
			setHasOptionsMenu(true);
		}

		// (非 Javadoc)
		// @see android.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// mActivity is set here, and closeSearchViewIme depends on it; that method is safe to
			// call only after this point because it first checks mSearchView, which is set in the
			// same method.
			mActivity = (EdfWorldTimeActivity) getActivity();

			inflater.inflate(R.menu.action_menu_search, menu);

			MenuItem searchView = menu.findItem(R.id.search_view);
			mSearchView = (SearchView) searchView.getActionView();
			mSearchView.setQueryHint(getString(R.string.query_city));
			// Inner-class instance bound to this Activity, so its callbacks reach openCityList and
			// closeCityList.
			SearchViewOpenCloseListener listener = mActivity.new SearchViewOpenCloseListener();
			mSearchView.setOnSearchClickListener(listener);
			mSearchView.setOnCloseListener(listener);
			mSearchView.setOnQueryTextListener(mActivity.mCityListFragment);
		}

		/** SearchView(全体)を開きます。 */
		public void openSearchView() {
			if (mSearchView != null) {
				mSearchView.setIconified(false);
			}
		}

		/** SearchViewの文字入力時表示されたIMEペインのみを閉じます。 */
		public void closeSearchViewIme() {
			if (mSearchView != null) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
			}
		}

		/** SearchView(全体)を閉じます。 */
		public void closeSearchView() {
			if (mSearchView != null) {
				// The query text is cleared before collapsing, so a reopened list starts
				// unfiltered.
				mSearchView.setQuery("", false);
				mSearchView.setIconified(true);
			}
		}
	}
}
