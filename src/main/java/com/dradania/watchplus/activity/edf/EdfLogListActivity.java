/*
 * Lists the stored lap-time logs for one device type, opens a detail screen when a row is tapped,
 * and pulls new logs from a connected watch through a receive server. onCreate reads the intent
 * extras and picks either the demo adapter or the database-backed adapter. Each GATT connection
 * change and each receive-server state change runs updateTransferButtonOnTitlebar, which moves the
 * state listener to whichever server is current and shows, spins or hides the transfer icon. A
 * finished transfer either reloads the list or holds the received log until the user confirms an
 * overwrite in onClickPositiveButton. The database adapter decodes row thumbnails on background
 * tasks and keeps up to ten of them in a small most-recently-used cache.
 */
package com.dradania.watchplus.activity.edf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.ConvoyDataReceiveServer;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.IOnConnectionStateChangeListener;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.AlertDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class EdfLogListActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback {

    /**
     * Intent extra keys read once in onCreate: slide-down close animation, the device type whose
     * logs are listed (null means no filter on the connected device), and whether to start a
     * transfer as soon as the service connects.
     */
    public static final String EXTRA_CLOSE_SLIDE_DOWN_ANIMATION = "close_slide_down_animation";
    public static final String EXTRA_DEVICE_TYPE = "device_type";
    public static final String EXTRA_START_TRANSFER = "start_transfer";

    /**
     * Any result for this request code reloads the list, because the detail screen may have
     * changed a log.
     */
    private static final int REQUEST_CODE_LOG_DETAIL = 1;
    /**
     * Dialog ids passed to showDialog; onClickPositiveButton acts only when which is 1, the value
     * of DIALOG_NO_OVERWRITE.
     */
    private static final int DIALOG_NO_DEFAULT = 0;
    private static final int DIALOG_NO_OVERWRITE = 1;

    private boolean mIsCloseSlideDownAnimation;
    private GshockplusUtil.DeviceType mDeviceType;
    private boolean mIsStartTransfer;

    /**
     * Receive server that mOnStateChangedListener is currently registered on; only
     * updateTransferButtonOnTitlebar replaces it, so at most one server is listened to at a time.
     */
    private ConvoyDataReceiveServer mConvoyDataTransServer = null;
    private LogListAdapterBase mLogListAdapter = null;
    /**
     * Received log waiting for overwrite confirmation; set when the incoming id already exists and
     * cleared after the positive button.
     */
    private LaptimeInfo mOverwriteLaptimeInfo =null;

    /**
     * Both adapters share this base so the activity can reload, look up items and size rows
     * without knowing whether demo mode is on; the empty bodies suit the demo adapter, which
     * caches no bitmaps and uses no row size.
     */
    private abstract class LogListAdapterBase extends BaseAdapter {
        public abstract void loadLaptimeInfoList();
        public abstract LaptimeInfo getItem(int position);
        public void clearBitmap() {
        }
        public void setLogListSize(final int w, final int h) {
        }
    }
    
    /**
     * Every connection or Bluetooth on/off change re-evaluates which receive server, if any, is
     * usable and redraws the transfer button.
     */
    private final IOnConnectionStateChangeListener mOnConnectionStateChangeListener =
            new IOnConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(
                final BluetoothDevice device,
                final int status,
                final GattClientService.ConnectionState state,
                final int numCheckExceptions) {
            updateTransferButtonOnTitlebar();
        }
        @Override
        public void onBluetoothStateChange(final int state) {
            updateTransferButtonOnTitlebar();
        }
        @Override
        public void onChangedAdvertiseState(final WatchInfo watchInfo) {
            // do nothing
        }
    };

    private final ConvoyDataReceiveServer.OnStateChangedListener mOnStateChangedListener = new ConvoyDataReceiveServer.OnStateChangedListener() {
        @Override
        public void onStateChanged(final ConvoyDataReceiveServer.State state) {
            updateTransferButtonOnTitlebar();
        }

        // A null log means the transfer failed: a time-out shows one message and any other failure
        // shows the retry message. A non-null log is stored and either just reloaded or, when its
        // id clashes with an existing one, kept for the overwrite dialog.
        @Override
        public void onFinishLaptimeDataTrans(final LaptimeInfo laptimeInfo, final boolean isTimeOut, final boolean isAppendable) {
            if (laptimeInfo == null) {
                showDialog(isTimeOut ? R.string.eqb900_63 : R.string.retry, false, DIALOG_NO_DEFAULT);
            } else if (isAppendable) {
                // id重複なし、追加するだけ
                mLogListAdapter.loadLaptimeInfoList();
            } else {
                // id重複あり、上書き確認ダイアログを表示する
                mOverwriteLaptimeInfo = laptimeInfo;
                showDialog(R.string.overwrite_data_message, true, DIALOG_NO_OVERWRITE);
            }
        }
    };

    public EdfLogListActivity() {
        super(ScreenType.LOG_LIST);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsCloseSlideDownAnimation = getIntent().getBooleanExtra(EXTRA_CLOSE_SLIDE_DOWN_ANIMATION, false);
        mDeviceType = (GshockplusUtil.DeviceType) getIntent().getSerializableExtra(EXTRA_DEVICE_TYPE);
        // Demo mode always turns auto-transfer off, whatever the extra says.
        mIsStartTransfer = !isDemoMode() && getIntent().getBooleanExtra(EXTRA_START_TRANSFER, false);

        setContentView(R.layout.edf_activity_log_list);
        // The demo adapter's constructor reads DemoModeSetting instead of the database, and the
        // choice holds for the life of the activity.
        mLogListAdapter = isDemoMode() ? new DemoLogListAdapter() : new LogListAdapter();
        final ListView list = (ListView) findViewById(R.id.list_logs);
        list.setAdapter(mLogListAdapter);
        list.setOnItemClickListener(mOnItemClickListener);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycles the cached thumbnails of the database adapter; the demo adapter's clearBitmap
        // does nothing.
        if (mLogListAdapter != null) {
            mLogListAdapter.clearBitmap();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Row height follows a fixed aspect ratio taken from two dimension resources, and the list
        // width is only known after layout, hence the focus callback. Example: width 1080 with
        // aspect 16 by 9 gives round(1080 * 9 / 16) = round(607.5) = 608.
        if (hasFocus) {
            final int h, w;
            final View listView = findViewById(R.id.list_logs);
            w = listView.getWidth();
            final Resources res = getResources();
            final float aspectX = res.getDimension(R.dimen.edf_loglist_aspect_x);
            final float aspectY = res.getDimension(R.dimen.edf_loglist_aspect_y);
            h = Math.round(w * aspectY / aspectX);
            mLogListAdapter.setLogListSize(w, h);
        }
    }

    @Override
    protected void onServiceConnected(final GattClientService service) {
        // The update runs before the auto-start check so that mConvoyDataTransServer is already
        // set; otherwise onClickedActionBarMenuIcon would find null and do nothing.
        service.addOnConnectionStateChangeListener(mOnConnectionStateChangeListener);
        updateTransferButtonOnTitlebar();

        if (mIsStartTransfer) {
            onClickedActionBarMenuIcon();
        }
    }

    @Override
    protected void onServiceDisconnected(final GattClientService service) {
        // Unhooks both listeners so neither the service nor the receive server keeps calling into
        // this activity after disconnect.
        service.removeOnConnectionStateChangeListener(mOnConnectionStateChangeListener);

        if (mConvoyDataTransServer != null) {
            mConvoyDataTransServer.removeListener(mOnStateChangedListener);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // overridePendingTransition is called right after super.finish so it replaces the default
        // close animation.
        if (mIsCloseSlideDownAnimation) {
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
    }

    /**
     * These two device types get the target-time detail screen and the target-time row layout.
     */
    private boolean isUseTargetTime() {
        return (mDeviceType == GshockplusUtil.DeviceType.CASIO_EQB_800 || mDeviceType == GshockplusUtil.DeviceType.CASIO_EQB_900);
    }

    @Override
    public void onClickPositiveButton(final int which) {
        if (which == 1) {
            // The overwrite also needs a live receive server; when that is gone the pending log is
            // dropped without being written.
            if (mConvoyDataTransServer != null && mOverwriteLaptimeInfo != null) {
                overwriteLaptimeInfo(mOverwriteLaptimeInfo);
            }
            mOverwriteLaptimeInfo = null;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        switch (requestCode) {
        case REQUEST_CODE_LOG_DETAIL:
            // 一覧を再読み込み
            mLogListAdapter.loadLaptimeInfoList();
            break;
        default:
            break;
        }
    }
    
    /**
     * ラップ情報を上書きする
     * @param laptimeInfo ログ受信要求で受けた上書きする情報
     */
    private void overwriteLaptimeInfo(final LaptimeInfo laptimeInfo) {
        // Copies the title and photo id from the first listed log whose time string equals the
        // incoming one, so the user's edits survive the overwrite; when nothing matches, the
        // incoming values are kept.
        final String date = laptimeInfo.getTime();
        for (int i=0; i<mLogListAdapter.getCount(); i++) {
            final LaptimeInfo laptime = mLogListAdapter.getItem(i);
            if (laptime.getTime().equals(date)) {
                laptimeInfo.setTitle(laptime.getTitle());
                laptimeInfo.setPhotoId(laptime.getPhotoId());
                break;
            }
        }
        
        final CasioplusApplication app = (CasioplusApplication)this.getApplication();
        // Writes to the database first, then reloads so the list shows the stored row.
        app.getDBHelper().updateLaptimeInfo(laptimeInfo);
        
        mLogListAdapter.loadLaptimeInfoList();
    }

    private void updateTransferButtonOnTitlebar() {
        // A server is picked only when the service is connected and either no device type was
        // requested or it equals the connected device's type; in every other case dataTrans stays
        // null.
        ConvoyDataReceiveServer dataTrans = null;

        final GattClientService service = getGattClientService();

        if (service != null) {
            final GshockplusUtil.DeviceType clientType = service.getConnectionDeviceType();
            if ((mDeviceType == null || mDeviceType == clientType)
                    && service.getConnectionState() == GattClientService.ConnectionState.CONNECTED) {
                dataTrans = service.getConvoyDataReceiveServer();
            }
        }

        // State is read before the listener swap; a null server yields a null state, which falls
        // to the last branch below.
        final ConvoyDataReceiveServer.State state = dataTrans != null ? dataTrans.getState() : null;

        // Swaps the listener only when the server object changed, so repeated calls do not
        // register it twice.
        if (mConvoyDataTransServer != dataTrans) {
            if (mConvoyDataTransServer != null) {
                mConvoyDataTransServer.removeListener(mOnStateChangedListener);
            }
            mConvoyDataTransServer = dataTrans;
            if (dataTrans != null) {
                dataTrans.addListener(mOnStateChangedListener);
            }
        }

        // WAIT shows the transfer icon with no spinner, TRANS shows the icon with the spinner, and
        // null or any other state removes the icon.
        if (state == ConvoyDataReceiveServer.State.WAIT) {
            setActonBarMenuIcon(0, R.string.data_transfer);
            showProgress(false);
        } else if (state == ConvoyDataReceiveServer.State.TRANS) {
            setActonBarMenuIcon(0, R.string.data_transfer);
            showProgress(true);
        } else {
            removeActonBarMenuIcon();
            showProgress(false);
        }
    }

    @Override
    protected void onClickedActionBarMenuIcon() {
        // Asks for lap-time data with no time-out type; does nothing while no usable server is
        // bound.
        if (mConvoyDataTransServer != null) {
            mConvoyDataTransServer.startDataTransfer(ConvoyDataReceiveServer.DataType.LAPTIME, ConvoyDataReceiveServer.TimeOutType.NONE);
        }
    }

    private final android.widget.AdapterView.OnItemClickListener mOnItemClickListener =
            new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
                final AdapterView<?> parent,
                final View view,
                final int position,
                final long id) {
            // The demo adapter returns null for its sample rows, so only a real log opens the
            // detail screen.
            final LaptimeInfo item = mLogListAdapter.getItem(position);
            if (item != null) {
                startEdfLogDetailActivity(item);
            }
        }
    };

    private void startEdfLogDetailActivity(final LaptimeInfo item) {
        // The result comes back through onActivityResult with REQUEST_CODE_LOG_DETAIL, which
        // reloads the list.
        final Intent intent = new Intent(this, isUseTargetTime() ? EdfLogDetailForTargetTimeActivity.class : EdfLogDetailActivity.class);
        intent.putExtra("laptime_info", item);
        startActivityForResultUnMultiple(intent, REQUEST_CODE_LOG_DETAIL);
    }

    /**
     * Shows the demo log from DemoModeSetting, if there is one, at position 0, followed by three
     * fixed sample rows built from the parallel lists below; index i of each list describes the
     * same sample.
     */
    private class DemoLogListAdapter extends LogListAdapterBase {

        private static final String DUMMY_TIME = "14:00:00";

        private LaptimeInfo mLaptimeInfo;

        private List<String> mDummyLaptimeTitleList = new ArrayList<>();
        private List<String> mDummyLaptimeDateList = new ArrayList<>();
        private List<String> mDummyLaptimeTotalTimeList = new ArrayList<>();
        private List<String> mDummyLaptimeLapList = new ArrayList<>();

        private final LayoutInflater mInflater = LayoutInflater.from(EdfLogListActivity.this);

        public DemoLogListAdapter() {
            super();
            mDummyLaptimeTitleList.add("ITALY GP");
            mDummyLaptimeDateList.add("2016/09/04");
            mDummyLaptimeTotalTimeList.add("1:17:51.968");
            mDummyLaptimeLapList.add("53");
            mDummyLaptimeTitleList.add("GERMANY GP");
            mDummyLaptimeDateList.add("2016/07/31");
            mDummyLaptimeTotalTimeList.add("1:30:58.079");
            mDummyLaptimeLapList.add("67");
            mDummyLaptimeTitleList.add("CANADA GP");
            mDummyLaptimeDateList.add("2016/06/12");
            mDummyLaptimeTotalTimeList.add("1:31:53.175");
            mDummyLaptimeLapList.add("70");
            // The divider is always shown here because the three sample rows are always present.
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            loadLaptimeInfoList();
        }

        @Override
        public void loadLaptimeInfoList() {
            mLaptimeInfo = DemoModeSetting.getInstance().getLaptimeInfo();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Example: with a demo log the count is 1 + 3 = 4; without one it is 3.
            return (mLaptimeInfo == null ? 0 : 1) + mDummyLaptimeTitleList.size();
        }

        @Override
        public LaptimeInfo getItem(final int position) {
            // Only position 0 can hold a real log; when there is no demo log, position 0 is also
            // null and every row is a sample.
            return position == 0 ? mLaptimeInfo : null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(int position, final View convertView, final ViewGroup parent) {
            final View view = convertView != null ? convertView : mInflater.inflate(
                    R.layout.edf_log_title_list_item_for_target_time,
                    null);
            final TextView txtTitle = (TextView) view.findViewById(R.id.text_title);
            final TextView txtDate = (TextView) view.findViewById(R.id.text_date);
            final TextView txtTime = (TextView) view.findViewById(R.id.text_time);
            final TextView txtTotaltime = (TextView) view.findViewById(R.id.text_totaltime);
            final TextView txtLap = (TextView) view.findViewById(R.id.text_lap);
            final View imgNext = view.findViewById(R.id.image_next);
            final LaptimeInfo item = getItem(position);
            // Turns the list position into a sample index. With a demo log, position 1 becomes 0
            // (the first sample); without one, position 0 stays 0. At position 0 with a log it
            // becomes -1, but the ternaries below then take the item branch and never read the
            // lists.
            position -= (mLaptimeInfo == null ? 0 : 1);
            txtTitle.setText(item != null ? item.getTitle() : mDummyLaptimeTitleList.get(position));
            txtDate.setText(item != null ? item.getTimeOnDate() : mDummyLaptimeDateList.get(position));
            txtTime.setText(item != null ? item.getTimeOnTimes() : DUMMY_TIME);
            txtTotaltime.setText(item != null ? LaptimeInfo.getTimeString(item.getTotalTime()) : mDummyLaptimeTotalTimeList.get(position));
            txtLap.setText(item != null ? String.valueOf(item.getLapSize()) : mDummyLaptimeLapList.get(position));

            // Passes false for sample rows and true only for the real demo log row.
            setDeepEnabled((ViewGroup) view, item != null);

            // INVISIBLE rather than GONE keeps the row layout the same width for sample rows.
            imgNext.setVisibility(item != null ? View.VISIBLE : View.INVISIBLE);

            return view;
        }
    }

    /**
     * Lists the logs stored in the database for mDeviceType, sorted, and loads row background
     * photos on background tasks.
     */
    private class LogListAdapter extends LogListAdapterBase {

        private final static int MAX_CACHE_SIZE = 10;
        private final List<LaptimeInfo> mLaptimeInfoList = new ArrayList<LaptimeInfo>();
        private AbsListView.LayoutParams mLogListLayoutParams = null;

        /**
         * Kept in access order by hand: a hit is removed and put back at the end, so the first key
         * is always the one used longest ago and is the one evicted.
         */
        private final LinkedHashMap<Long, Bitmap> mTitleBitmapCache =
                new LinkedHashMap<Long, Bitmap>();

        private final LayoutInflater mInflater = LayoutInflater.from(EdfLogListActivity.this);

        public LogListAdapter() {
            super();
            loadLaptimeInfoList();
        }

        @Override
        public void clearBitmap() {
            for(final Bitmap bitmap : this.mTitleBitmapCache.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            this.mTitleBitmapCache.clear();
        }

        @Override
        public void loadLaptimeInfoList() {
            final CasioplusApplication app = (CasioplusApplication) getApplication();

            // Replaces the whole list on every reload; sorting uses LaptimeInfo's natural order.
            final List<LaptimeInfo> receivedList = app.getDBHelper().getLaptimeInfoList(mDeviceType);

            this.mLaptimeInfoList.clear();
            this.mLaptimeInfoList.addAll(receivedList);

            Collections.sort(this.mLaptimeInfoList);

            // The divider is hidden when there are no logs.
            findViewById(R.id.divider).setVisibility(getCount() == 0 ? View.GONE : View.VISIBLE);

            // Empties the thumbnail cache so rows decode their photos from the database again
            // after the reload.
            clearBitmap();

            notifyDataSetChanged();
        }

        @Override
        public void setLogListSize(final int w, final int h) {
            Log.d(Log.Tag.OTHER, "setLogListSize w=" + w + ", h=" + h);
            // Every row view gets this width and height; until it is set, the default layout keeps
            // rows at their inflated size and skips photo loading.
            mLogListLayoutParams = new AbsListView.LayoutParams(w, h);
            notifyDataSetChanged();
        }

        private void setTitleBitmap(final ImageView imgView, final long photoId) {

            // A hit is moved to the end of the insertion order so it is evicted last.
            if (mTitleBitmapCache.containsKey(photoId)) {
                final Bitmap bitmap = mTitleBitmapCache.remove(photoId);
                mTitleBitmapCache.put(photoId, bitmap);
                imgView.setImageBitmap(bitmap);
            } else {
                // キャッシュに無い場合
                imgView.setImageBitmap(null);

                new LoadPhotoTask(imgView, photoId).execute();
            }
        }

        @Override
        public int getCount() {
            return mLaptimeInfoList.size();
        }

        @Override
        public LaptimeInfo getItem(final int position) {
            return mLaptimeInfoList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // The layout is chosen per call from the device type, so both row layouts can come
            // back as convertView only if the device type changed, which does not happen after
            // onCreate.
            return isUseTargetTime() ? getViewForTargetTime(position, convertView) : getViewForDefault(position, convertView);
        }

        private View getViewForDefault(final int position, final View convertView) {
            final View view = convertView != null ? convertView : mInflater.inflate(
                    R.layout.edf_log_title_list_item,
                    null);
            // Applies the computed row size each time, as a recycled view may have been made
            // before the size was known.
            if (mLogListLayoutParams != null) {
                view.setLayoutParams(mLogListLayoutParams);
            }
            final TextView txtTitle = (TextView) view.findViewById(R.id.text_title);
            final TextView txtTime = (TextView) view.findViewById(R.id.text_time);
            final ImageView grdView = (ImageView) view.findViewById(R.id.image_gradient);
            final ImageView bgView = (ImageView) view.findViewById(R.id.image_background);

            final LaptimeInfo item = getItem(position);

            txtTitle.setText(item.getTitle());
            txtTime.setText(item.getTime());

            // The tag marks which photo this row view wants; LoadPhotoTask checks it before
            // setting the bitmap.
            bgView.setTag(item.getPhotoId());
            // A photo is loaded only when the log has one (id 0 or more) and the row size is
            // known.
            if (item.getPhotoId() >= 0L && mLogListLayoutParams != null) {
                grdView.setVisibility(View.VISIBLE);
                bgView.setVisibility(View.VISIBLE);
                setTitleBitmap(bgView, item.getPhotoId());
            } else {
                grdView.setVisibility(View.GONE);
                // Without a photo the placeholder is shown. With a photo but no row size yet, the
                // placeholder stays invisible until onWindowFocusChanged supplies the size and the
                // rows redraw.
                bgView.setVisibility(item.getPhotoId() < 0L || mLogListLayoutParams != null ? View.VISIBLE : View.INVISIBLE);
                bgView.setImageResource(R.drawable.edf_bg_datalog_cell_placeholder);
            }
            return view;
        }

        private View getViewForTargetTime(final int position, final View convertView) {
            final View view = convertView != null ? convertView : mInflater.inflate(
                    R.layout.edf_log_title_list_item_for_target_time,
                    null);
            final TextView txtTitle = (TextView) view.findViewById(R.id.text_title);
            final TextView txtDate = (TextView) view.findViewById(R.id.text_date);
            final TextView txtTime = (TextView) view.findViewById(R.id.text_time);
            final TextView txtTotaltime = (TextView) view.findViewById(R.id.text_totaltime);
            final TextView txtLap = (TextView) view.findViewById(R.id.text_lap);

            final LaptimeInfo item = getItem(position);

            txtTitle.setText(item.getTitle());
            txtDate.setText(item.getTimeOnDate());
            txtTime.setText(item.getTimeOnTimes());
            txtTotaltime.setText(LaptimeInfo.getTimeString(item.getTotalTime()));
            txtLap.setText(String.valueOf(item.getLapSize()));

            return view;
        }

        /**
         * Decodes one stored photo off the main thread and hands it to the row and the cache on
         * the main thread.
         */
        private class LoadPhotoTask extends AsyncTask<Void, Void, Bitmap> {

            private final ImageView mView;
            private final Object mTag;
            private final long mPhotoId;

            public LoadPhotoTask(final ImageView view, final long photoId) {
                mView = view;
                // The tag is captured at creation so onPostExecute can tell whether the row view
                // was reused for another photo meanwhile.
                mTag = view.getTag();
                mPhotoId = photoId;
            }

            @Override
            protected Bitmap doInBackground(final Void... params) {
                final CasioplusApplication app = (CasioplusApplication) getApplication();

                // Database read and decode run on the background thread; a missing photo gives a
                // null bitmap.
                final byte[] thumbImg = app.getDBHelper().getPhoto(mPhotoId);

                final Bitmap bitmap;
                if (thumbImg != null) {
                    bitmap = BitmapFactory.decodeByteArray(thumbImg, 0, thumbImg.length);
                    Log.d(Log.Tag.OTHER, "getTitleBitmap id=" + mPhotoId + ", w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight());
                } else {
                    Log.d(Log.Tag.OTHER, "getTitleBitmap is no data. id=" + mPhotoId);
                    bitmap = null;
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                // Once the activity is finishing, the decoded bitmap is recycled and neither shown
                // nor cached.
                if (isFinishing()) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    return;
                }
                // 表示中の行が別の写真に変わっていなければ反映する
                if (mTag.equals(mView.getTag())) {
                    mView.setImageBitmap(bitmap);
                    // A null result is cached too, so later rows with that id get a null image
                    // without a database query. Example: the 11th entry pushes the size to 11,
                    // above MAX_CACHE_SIZE, and the first key in order is removed.
                    mTitleBitmapCache.put(mPhotoId, bitmap);
                    if (mTitleBitmapCache.size() > MAX_CACHE_SIZE) {
                        mTitleBitmapCache.remove(mTitleBitmapCache.keySet().iterator().next());
                    }
                }
            }
        }
    }
}
