/*
 * Lets the user choose a strip of a photo to attach to a lap record. The photo named by the
 * intent's URI is decoded once the window has focus and its size is known, then shown in a
 * three-row ListView between two spacer rows, under a trimming frame whose height follows the
 * aspect ratio from dimension resources. The user scrolls the list so that the wanted part of the
 * photo sits inside the frame; getTrimmingArea assumes the frame is centred at (list height -
 * trimming height) / 2. On save, the frame's on-screen position is mapped back to bitmap pixels,
 * and the cropped or whole bitmap is stored as JPEG through the DB helper after any earlier photo
 * of the record is deleted; the updated LaptimeInfo is then returned as the result. The bitmap,
 * window sizes and trimming height are activity fields that the adapter and PhotoView read, so
 * onWindowFocusChanged must set them before updateViews or getTrimmingArea runs.
 */
package com.dradania.watchplus.activity.edf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 写真のトリミング選択画面
 */
public final class EdfLogPhotoActivity extends CasioplusActivityBase {

    /** LaptimeInfo Key */
    public static final String EXTRA_LAPTIME_INFO = "laptime_info";

    /** URI Key */
    public static final String EXTRA_URI = "uri";

    /** リサイズ最大サイズ */
    private static final int MAX_BITMAP_SIZE = 1024 * 4;

    /** ListView */
    private ListView mListView;
    /** ListViewのアダプター */
    private LogListAdapter mLogListAdapter;

    /** Bitmap */
    private Bitmap mBitmap = null;
    /** Window幅 */
    private int mWindowWidth = -1;
    /** Window高さ */
    private int mWindowHeight = -1;
    /** トリミング高さ */
    private int mTrimmingHeight = -1;

    /** URI */
    private Uri mUri;
    /** LaptimeInfo */
    private LaptimeInfo mLaptimeInfo;


    /**
     * 登録ボタンのリスナ
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Cancel calls finish without calling setResult, so the caller gets no OK result; save
        // stores the photo and finishes with RESULT_OK.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_cancel:
                finish();
                break;
            case R.id.button_save:
                save();
                break;
            default:
                // don't need.
                break;
            }
        }
    };

    /**
     * 写真を表示するためのView
     */
    private class PhotoView extends View {

        /** Matrix */
        private final Matrix mMatrix = new Matrix();

        public PhotoView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // onDestroy recycles the bitmap, so this check keeps draws away from freed pixels. The
            // scale fits the bitmap width to the view width and applies the same factor to height;
            // for example, a 540-pixel-wide bitmap in a 1080-pixel view is drawn at 2.0.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                float ratio = (float) getWidth() / (float) mBitmap.getWidth();
                mMatrix.setScale(ratio, ratio);
                canvas.drawBitmap(mBitmap, mMatrix, null);
            }
        }
    }

    /**
     * ListViewのアダプター
     */
    private class LogListAdapter extends BaseAdapter {

        /** 写真を表示するview */
        private final PhotoView mPhotoView;

        /** 画像上部の空白 */
        private final Space mUpperSpace;

        /** 画像下部の空白 */
        private final Space mLowerSpace;

        /** trueの場合、画像をトリミングする必要がある */
        private boolean mIsNeedTrimming = false;

        /**
         * Constructor
         */
        public LogListAdapter() {
            // The three rows are created once and returned again on every getView call, so they
            // keep the layout params set in updateViews and are never reused for other rows.
            mPhotoView = new PhotoView(EdfLogPhotoActivity.this);
            mUpperSpace = new Space(EdfLogPhotoActivity.this);
            mLowerSpace = new Space(EdfLogPhotoActivity.this);
        }

        /**
         * Viewの更新
         */
        public void updateViews() {
            // 画像の幅が表示領域の幅に収まるように高さを計算
            int imageHeight = mBitmap.getHeight() * mWindowWidth / mBitmap.getWidth();

            // 画像viewの更新
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imageHeight);
            mPhotoView.setLayoutParams(param);

            // スペースviewの更新
            int spaceHeight;
            // Example: a 1080x1600 list with trimming height 608. A 1080x720 image is taller than
            // 608, so each spacer is (1600-608)/2=496 and trimming is needed. A 1080x500 image
            // fits, so each spacer is (1600-500)/2=550 and the whole image is saved.
            if (imageHeight <= mTrimmingHeight) {
                // 画像高さがトリミング高さ以下の場合はトリミングを行わない
                spaceHeight = (mWindowHeight - imageHeight) / 2;
                mIsNeedTrimming = false;
            } else {
                spaceHeight = (mWindowHeight - mTrimmingHeight) / 2;
                // トリミングを行う場合はtrue
                mIsNeedTrimming = true;
            }
            // One params object is shared by both spacers so they always have the same height,
            // which lets the photo's top and bottom edges be scrolled up to the frame's edges.
            param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, spaceHeight);
            mUpperSpace.setLayoutParams(param);
            mLowerSpace.setLayoutParams(param);

            Log.d(Log.Tag.OTHER, "updateViews imageHeight=" + imageHeight + ", spaceHeight=" + spaceHeight);

            // 更新
            notifyDataSetChanged();

            // When the photo is shorter than the list, the list starts at row 0 with the upper
            // spacer visible; otherwise it jumps to the photo row so that the photo's top sits at
            // the list top.
            if (imageHeight < mWindowHeight) {
                mListView.setSelection(0);
            } else {
                mListView.setSelection(1);
            }
        }

        /**
         * @return the isNeedTrimming
         */
        public boolean isNeedTrimming() {
            return mIsNeedTrimming;
        }

        /**
         * トリミングエリア（原寸大画像サイズでの）を取得
         * @return
         */
        public Rect getTrimmingArea() {
            // 表示された画面のトリミングエリアの位置を原寸大画像のトリミングエリアに変換
            int offset = (mWindowHeight - mTrimmingHeight) / 2 - mPhotoView.getTop();
            // offset is the frame's distance below the photo view's top, in screen pixels; getTop
            // changes as the list scrolls. It is clamped to 0 when the photo's top lies below the
            // frame, and to photo height minus trimming height when the frame would run past the
            // photo's bottom.
            if (offset < 0) {
                offset = 0;
            } else if (mPhotoView.getHeight() < (mTrimmingHeight + offset)) {
                offset = mPhotoView.getHeight() - mTrimmingHeight;
            }
            // ratio turns display pixels back into bitmap pixels, because the photo view is scaled
            // to the list width. For example, a 540-wide bitmap in a 1080 list gives 0.5, so an
            // offset of 400 becomes top 200 and a trimming height of 608 becomes 304.
            float ratio = (float) mBitmap.getWidth() / mWindowWidth;
            Rect area = new Rect();
            area.left = 0;
            area.top = Math.round(offset * ratio);
            area.right = mBitmap.getWidth();
            area.bottom = area.top + Math.round(mTrimmingHeight * ratio);

            // Rounding top and height separately can push bottom past the bitmap; shifting the
            // rectangle up by the excess keeps the crop in savePhoto inside the bitmap.
            if (area.bottom > mBitmap.getHeight()) {
                offset = mBitmap.getHeight() - area.bottom;
                area.offset(0, offset);
            }
            return area;
        }

        @Override
        public int getCount() {
            // 画像上部_画像_画像下部の3つ固定
            return 3;
        }

        @Override
        public Object getItem(int position) {
            // don't need.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // don't need.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and replaced by the fixed row for the position; any position
            // outside 0 to 2 returns convertView unchanged.
            if (position == 0) {
                convertView = mUpperSpace;
            } else if (position == 1) {
                convertView = mPhotoView;
            } else if (position == 2) {
                convertView = mLowerSpace;
            }
            return convertView;
        }
    }

    /**
     * Constructor
     */
    public EdfLogPhotoActivity() {
        super(ScreenType.LOG_PHOTO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // インテントからデータを取得
        Intent intent = getIntent();
        // Both extras are required. Without either, the activity finishes before inflating its
        // layout, so the list, adapter and buttons are never set up.
        mLaptimeInfo = intent.getParcelableExtra(EXTRA_LAPTIME_INFO);
        mUri = intent.getParcelableExtra(EXTRA_URI);
        if (mLaptimeInfo == null || mUri == null) {
            finish();
            return;
        }

        setContentView(R.layout.edf_activity_log_photo);

        // アダプタ設定
        mLogListAdapter = new LogListAdapter();

        // ListView設定
        mListView = (ListView) findViewById(R.id.list_photo);
        mListView.setAdapter(mLogListAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // View設定
        findViewById(R.id.button_cancel).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_save).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // mBitmap also serves as a done flag: once a photo is loaded, later focus gains do not
            // measure, reload or resize again.
            if (mBitmap == null) {
                // onCreate直後は幅/高さを正常に取得できないため、ここで取得
                View view = findViewById(R.id.list_photo);
                mWindowWidth = view.getWidth();
                mWindowHeight = view.getHeight();

                Resources res = getResources();
                float ratioX = res.getDimension(R.dimen.edf_loglist_aspect_x);
                float ratioY = res.getDimension(R.dimen.edf_loglist_aspect_y);
                // The trimming height keeps the ratio of the two dimension values across the full
                // list width; for example, width 1080 with values 16 and 9 gives
                // round(1080*9/16)=608.
                mTrimmingHeight = Math.round(mWindowWidth * ratioY / ratioX);

                Log.d(Log.Tag.OTHER, "onWindowFocusChanged w=" + mWindowWidth + ", h=" + mWindowHeight
                        + ", tw=" + mTrimmingHeight);

                // 画像読込
                loadPhoto();
                // loadPhoto leaves mBitmap null when the stream cannot be opened or decoded, and
                // the screen then closes.
                if (mBitmap == null) {
                    finish();
                    return;
                }

                // トリミング領域の更新
                view = findViewById(R.id.view_trimming_area);
                // The frame view gets exactly the list width and the trimming height, so what
                // shows inside it matches the rectangle getTrimmingArea computes.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mWindowWidth, mTrimmingHeight);
                view.setLayoutParams(param);

                // アダプタ更新
                mLogListAdapter.updateViews();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 写真削除
        if (mBitmap != null) {
            // Nulling the field after recycling lets PhotoView's null check skip any later draw.
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * 写真読み込み
     */
    private void loadPhoto() {
        // 回転情報を取得
        int orientation = getOrientation(mUri);

        InputStream is = null;
        try {
            BitmapFactory.Options BMPfactoryOption = new BitmapFactory.Options();
            is = getContentResolver().openInputStream(mUri);
            // This first pass reads only the dimensions into outWidth and outHeight, so no pixels
            // are allocated before the sample size is chosen.
            BMPfactoryOption.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, BMPfactoryOption);

            int width, height;
            // For 90 or 270 degrees the stored width and height are swapped, so the sample size is
            // judged on the image as it will look after rotation.
            if (orientation % 180 == 0) {
                width = BMPfactoryOption.outWidth;
                height = BMPfactoryOption.outHeight;
            } else {
                width = BMPfactoryOption.outHeight;
                height = BMPfactoryOption.outWidth;
            }

            // The sample starts at floor(width/windowWidth), minimum 1, and grows until
            // height/sample is 4096 or less and it is a power of two. For example, width 4000 in
            // a 1080 list gives 4.
            if ((width > mWindowWidth) || (height > MAX_BITMAP_SIZE)) {
                BMPfactoryOption.inSampleSize = Math.max(
                        (int) Math.floor((float) width / (float) mWindowWidth), 1);
                while ((height) / BMPfactoryOption.inSampleSize > MAX_BITMAP_SIZE
                        || Integer.bitCount(BMPfactoryOption.inSampleSize) != 1) {
                    BMPfactoryOption.inSampleSize++;
                }
            }

            // The bounds pass consumed the stream, so it is closed and reopened for the real
            // decode.
            is.close();

            is = getContentResolver().openInputStream(mUri);
            BMPfactoryOption.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeStream(is, null, BMPfactoryOption);
            // A failed decode returns with mBitmap still null, which onWindowFocusChanged treats
            // as a reason to finish.
            if (mBitmap == null) {
                return;
            }
            // rotationBitmap recycles the decoded bitmap when it makes a rotated copy, so only the
            // returned bitmap may be kept.
            mBitmap = rotationBitmap(mBitmap, orientation);
            Log.d(Log.Tag.OTHER, "decode bitmap w=" + mBitmap.getWidth() + ", h=" + mBitmap.getHeight()
                    + ", orientation=" + orientation + ", samplesize=" + BMPfactoryOption.inSampleSize);
            return;

        } catch (IOException e) {
            // Open and close failures are only logged, and mBitmap stays null, because each
            // IOException in the try happens before the decode assigns it.
            Log.w(Log.Tag.OTHER, "catch:", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // don't need.
                }
            }
        }
    }

    /**
     * 画像の回転情報を取得
     * @param uri 画像のuri
     * @return 画像の回転情報
     */
    private int getOrientation(Uri uri) {
        ContentResolver resolver = getContentResolver();
        // The media store's orientation column holds the rotation in degrees; the result stays 0
        // when the cursor has no row or lacks the column.
        Cursor cursor = MediaStore.Images.Media.query(resolver, uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION});
        int orientation = 0;
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            if (index >= 0) {
                orientation = cursor.getInt(index);
            }
        }
        cursor.close();
        return orientation;
    }

    /**
     * Bitmapの回転
     * @param inBitmap 回転前のBitmap
     * @param orientation 回転角度(DEGREE)
     */
    private Bitmap rotationBitmap(Bitmap inBitmap, int orientation) {
        // An unrotated image is returned as it is, without a copy.
        if (orientation == 0) {
            return inBitmap;
        }

        Matrix matrix = new Matrix();
        // Notice: Width and Height reversed
        if (orientation != 0) {
            matrix.postRotate(orientation);
        }

        // createBitmap with the rotation matrix produces the turned image, with width and height
        // swapped for 90 and 270, and filtering is on. The source is then recycled, so callers
        // must use only the returned bitmap.
        Bitmap outBitmap = Bitmap.createBitmap(inBitmap, 0, 0,
                inBitmap.getWidth(), inBitmap.getHeight(), matrix, true);
        inBitmap.recycle();

        return outBitmap;
    }

    /**
     * 保存
     */
    private void save() {
        // The old photo is removed before the new one is inserted, so the record ends up linked
        // only to the new ID. The record is then sent back to the caller.
        GshockplusDBHelper helper = ((CasioplusApplication) getApplication()).getDBHelper();

        // 以前の写真の削除
        deleteBeforePhoto(helper);
        savePhoto(helper);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_LAPTIME_INFO, mLaptimeInfo);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 以前の写真の削除
     * @param helper DBHelper
     */
    private void deleteBeforePhoto(GshockplusDBHelper helper) {
        // すでに写真が関連付けられている場合は写真を削除する。
        if (mLaptimeInfo.getPhotoId() >= 0) {
            // Only a non-negative ID counts as a linked photo; -1 is the value used for none.
            helper.deletePhoto(mLaptimeInfo.getPhotoId());
            // 写真削除によりIDはクリアされるのでここでクリア
            mLaptimeInfo.setPhotoId(-1L);
        }
    }

    /**
     * 写真の保存
     * @param helper DBHelper
     */
    private void savePhoto(GshockplusDBHelper helper) {
        Bitmap captureBitmap = mBitmap;
        boolean isRecycleBitmap = false;
        // The trimming choice comes from the last updateViews call; when it is false, the whole
        // mBitmap is saved.
        if (mLogListAdapter.isNeedTrimming()) {
            // トリミングが必要な場合
            Rect rect = mLogListAdapter.getTrimmingArea();
            Log.d(Log.Tag.OTHER, "trimming-area=" + rect);

            // トリミング
            captureBitmap = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
            // Only the cropped copy is recycled after saving; mBitmap still belongs to the
            // activity and is freed in onDestroy.
            isRecycleBitmap = true;
        }

        // DBに写真を登録してIDを取得
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 90 into memory and inserted as one photo row;
        // the lap record then stores that row's ID and is written back to the DB.
        captureBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        long photoId = helper.insertPhoto(baos.toByteArray());
        mLaptimeInfo.setPhotoId(photoId);

        // DBにLaptimeInfoの更新
        helper.updateLaptimeInfo(mLaptimeInfo);

        if (isRecycleBitmap) {
            captureBitmap.recycle();
        }
    }
}
