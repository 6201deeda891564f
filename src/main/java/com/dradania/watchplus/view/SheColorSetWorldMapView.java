/*
 * Draws a world map bitmap panned so a chosen longitude and latitude sit at the view center,
 * optionally zoomed about that center and cut to the shape of a mask bitmap. The mask and the
 * zero-meridian and zero-latitude fractions come from XML attributes in the constructor. The map
 * itself is decoded only when applyColorSet picks a drawable for a color set, so nothing is drawn
 * before that call. The point and scale setters store a value and request a redraw, and onDraw
 * turns the stored point into pixel offsets and tiles the map horizontally.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dradania.watchplus.R;

/**
 * 選択都市を中心に表示するワールドマップのView (カラーセット対応)。<br>
 * 地図画像をマスク画像で切り抜いて描画する。<br>
 */
public class SheColorSetWorldMapView extends View implements SheColorSetView {

    /** マスクの描画に利用するPaint */
    private final Paint mPaint = new Paint();
    /** マスクの画像 */
    private Bitmap mMask = null;
    /** マップ画像のリソース名の基本部分 */
    private String mMapImageResourceBaseName = null;
    /** 地図の画像 */
    private Bitmap mMap = null;
    /** ゼロメリディアンの位置の画像上での横の割合 */
    private float mZeroLon = 0f;
    /** ゼロラティチュードの位置の画像上での縦の割合 */
    private float mZeroLat = 0f;
    /** 選択地点の経度 (GMTに対して東+西-) */
    private float mPointLon = 139.69171f;
    /** 選択地点の緯度 (北+南-) */
    private float mPointLat = 35.68949f;
    /** 地図の拡大率 */
    private float mMapScale = 1f;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public SheColorSetWorldMapView(final Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs   属性情報
     */
    public SheColorSetWorldMapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The one-argument constructor skips this step, so a view created in code has no mask or
        // base name, and applyColorSet then returns without loading a map.
        loadResources(attrs, 0);
    }

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param attrs    属性情報
     * @param defStyle スタイル
     */
    public SheColorSetWorldMapView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        loadResources(attrs, defStyle);
    }

    /**
     * 設定ファイル由来の画像の読み込みを行う。
     *
     * @param attrs    属性情報
     * @param defStyle スタイル
     */
    private void loadResources(final AttributeSet attrs, final int defStyle) {
        final TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.SheColorSetWorldMapView, defStyle, 0);

        // 1: マスク画像
        if (types.hasValue(1)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding without density scaling keeps the mask at its real pixel size, which
            // onMeasure uses as the view size and onDraw draws from 0,0.
            options.inScaled = false;
            final int resId = types.getResourceId(1, -1);
            mMask = BitmapFactory.decodeResource(getResources(), resId, options);
        }
        // 0: マップ画像のリソース名の基本部分
        if (types.hasValue(0)) {
            mMapImageResourceBaseName = types.getString(0);
        }
        // 3: ゼロメリディアンの位置
        if (types.hasValue(3)) {
            mZeroLon = types.getFloat(3, 0f);
        }
        // 2: ゼロラティチュードの位置
        if (types.hasValue(2)) {
            mZeroLat = types.getFloat(2, 0f);
        }

        types.recycle();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // After detach both bitmaps are released, and onDraw draws nothing until applyColorSet
        // decodes a map again.
        if (mMask != null) {
            mMask.recycle();
            mMask = null;
        }
        if (mMap != null) {
            mMap.recycle();
            mMap = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int maskWidth = mMask == null ? -1 : mMask.getWidth();
        final int maskHeight = mMask == null ? -1 : mMask.getHeight();
        // When a mask exists the view takes exactly its pixel size and ignores the parent's
        // measure specs; -1 marks a missing mask, so the default View measurement is used instead.
        if (maskWidth >= 0 && maskHeight >= 0) {
            setMeasuredDimension(maskWidth, maskHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 中央寄せの母体となるViewを指定する。
     * この母体となるViewのlayout後の座標をもとにこのViewを母体の中央に配置する。
     * @param alignCenterView 母体となるView
     */
    public void setAlignCenterView(View alignCenterView) {

        // 初期化時に正しい位置に配置するため、初回のOnLayoutChangeが終わるまで非表示にする
        final boolean currentStateGone = getVisibility() == GONE;
        // INVISIBLE rather than GONE keeps the view measured, so its width and height are known
        // when the first layout callback centers it; the earlier GONE state is captured first so
        // it is not lost.
        setVisibility(INVISIBLE);

        // The listener stays registered, so every later layout of the anchor re-centers this view
        // at its current size; an anchor spanning 0 to 400 gives centerX 200, and a 300-pixel-wide
        // view is then placed from 50 to 350.
        alignCenterView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            /** 初回フラグ */
            private boolean mAtFirst = true;
            /** {@inheritDoc} */
            @Override
            public void onLayoutChange(
                    View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom
            ) {
                final int centerX = (left + right) / 2;
                final int centerY = (top + bottom) / 2;
                SheColorSetWorldMapView.this.layout(
                        centerX - SheColorSetWorldMapView.this.getWidth() / 2,
                        centerY - SheColorSetWorldMapView.this.getHeight() / 2,
                        centerX + SheColorSetWorldMapView.this.getWidth() / 2,
                        centerY + SheColorSetWorldMapView.this.getHeight() / 2);

                // 初回の配置が終わったら表示を復帰させる
                if (mAtFirst) {
                    mAtFirst = false;
                    // Visibility is restored only on the first callback, and only if the view was
                    // not GONE before the call and has not been set to GONE since.
                    if (!currentStateGone && SheColorSetWorldMapView.this.getVisibility() != GONE) {
                        SheColorSetWorldMapView.this.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void applyColorSet(final SheColorSet colorSet) {
        if (mMapImageResourceBaseName == null) {
            return;
        }

        final String resName = SheColorSetUtils
                .getColorSetDrawableResourceName(mMapImageResourceBaseName, colorSet);
        // The name combines the base name with the color set; getIdentifier returns 0 when no
        // drawable has that name, and that case is raised as NotFoundException.
        final int resId = getResources().getIdentifier(resName, "drawable", "com.dradania.watchplus");
        if (resId == 0) {
            throw new Resources.NotFoundException(resName);
        }

        if (mMap != null) {
            mMap.recycle();
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        mMap = BitmapFactory.decodeResource(getResources(), resId, options);

        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * 選択都市の経度を変更し、再描画を要求する。<br>
     *
     * @param lon 経度 (GMTに対して東+西- -180以上180以下以外の場合は、範囲内の値に補正する)
     */
    public void setPointLon(float lon) {
        // Java's remainder keeps the sign of the dividend, so the result lies between -360 and 360
        // and one shift of 360 brings it into range: 190 becomes -170, -200 becomes 160, and 540
        // gives 180, which is kept.
        final float lonMod360 = lon % 360;
        if (lonMod360 > 180f) {
            mPointLon = lonMod360 - 360;
        } else if (lonMod360 < -180f) {
            mPointLon = lonMod360 + 360;
        } else {
            mPointLon = lonMod360;
        }
        postInvalidate();
    }

    /**
     * 選択都市の経度を取得する。<br>
     *
     * @return 経度 (GMTに対して東+西- -180以上180以下)
     */
    public float getPointLon() {
        return mPointLon;
    }

    /**
     * 選択都市の緯度を変更し、再描画を要求する。<br>
     *
     * @param lat 緯度
     */
    public void setPointLat(float lat) {
        mPointLat = lat;
        postInvalidate();
    }

    /**
     * 選択都市の緯度を取得する。<br>
     *
     * @return 緯度
     */
    public float getPointLat() {
        return mPointLat;
    }

    /**
     * アニメーションの目標経度を補正し、アニメーションが180度を超える移動とならないようにする。<br>
     *
     * もしtoAnimPointLon = -170で、mPointLonが170のときに戻り値は190となる
     *
     * @param toAnimPointLon アニメーションで変更する目標の経度
     * @return 補正済み経度 (mPointLonより180度を超えて小さい場合は+360、180度を超えて大きい場合は-360)
     */
    public float getToAnimPointLon(final float toAnimPointLon) {
        // Picks the equivalent target within 180 degrees of the current longitude, so an animation
        // takes the short way round; with mPointLon -170 and target 170 the difference 340 exceeds
        // 180 and -190 is returned. Such results leave -180 to 180, and setPointLon folds them
        // back into range.
        final float diff = toAnimPointLon - mPointLon;
        if (diff < -180f) {
            return toAnimPointLon + 360f;
        } else if (diff > 180f) {
            return toAnimPointLon - 360f;
        }
        return toAnimPointLon;
    }

    /**
     * アニメーションの目標緯度を返す。<br>
     *
     * 緯度は補正しないためそのままの値を返す。
     * @param toAnimPointLat アニメーションで変更する目標の緯度
     * @return 目標の緯度
     */
    public float getToAnimPointLat(final float toAnimPointLat) {
        return toAnimPointLat;
    }

    /**
     * 地図の拡大率を変更し、再描画を要求する。
     * @param scale 地図の拡大率
     */
    public void setMapScale(float scale) {
        mMapScale = scale;
        postInvalidate();
    }

    /**
     * 現在の地図の拡大率を取得する。
     * @return 地図の拡大率
     */
    public float getMapScale() {
        return mMapScale;
    }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (mMap == null) {
            return;
        }

        // getWidth() / 2 is integer division before the float conversion, so a width of 301 gives
        // 150.
        final float centerW = getWidth() / 2;
        final float centerH = getHeight() / 2;
        final float mapW = mMap.getWidth();
        // x is the map column of the point: the zero-meridian fraction of the width plus the
        // longitude's share of 360 degrees, so a 1000-pixel map with mZeroLon 0.5 puts longitude
        // 90 at 500 + 250 = 750. y starts at the zero-latitude row and rises by mapW / 2π times
        // tan(lat / 2) / tan(π / 8); latitude 0 stays on that row, and latitude 45 rises by
        // exactly mapW / 2π because both tangents are equal.
        final float mapH = mMap.getHeight();

        // ゼロメリディアン位置 + 選択地点の経度分の横位置
        final float x = mapW * mZeroLon + mapW * mPointLon / 360f;

        // ゼロラティチュード位置 (mapH * mZeroLat) から、
        // 選択地点の緯度を投影した縦位置を差し引く
        final float y = (mapH * mZeroLat) - (mapW / 2f / (float) Math.PI)
                * (float) Math.tan(Math.toRadians(mPointLat) / 2.0)
                / (float) Math.tan(Math.PI / 8);

        // Drawing into an offscreen layer lets the DST_IN mask below trim only the map, not what
        // lies under this view; restoreToCount then composites the layer.
        final int saveCount = canvas.saveLayer(null, mPaint, Canvas.ALL_SAVE_FLAG);
        {
            canvas.save();
            // Scaling about the view center keeps the selected point centered while zooming; the
            // inner save and restore drop the scale before the mask is drawn at its own size.
            canvas.scale(mMapScale, mMapScale, centerW, centerH);
            // Offsetting by centerW - x and centerH - y puts map pixel (x, y) at the view center.
            canvas.drawBitmap(mMap, centerW - x, centerH - y, null);
            // When the map's left edge falls inside the view, a copy is drawn one map width to the
            // left so the world wraps across the seam; the next check does the same on the right.
            if (centerW - x > 0) {
                canvas.drawBitmap(mMap, centerW - x - mapW, centerH - y, null);
            }
            if (centerW - x + mapW < getWidth()) {
                canvas.drawBitmap(mMap, centerW - x + mapW, centerH - y, null);
            }
            canvas.restore();

            if (mMask != null) {
                // DST_IN keeps the map pixels only where the mask is opaque, weighted by the
                // mask's alpha; the mode is cleared afterwards because mPaint also composites the
                // layer at restoreToCount.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(mMask, 0, 0, mPaint);
                mPaint.setXfermode(null);
            }
        }
        canvas.restoreToCount(saveCount);
    }
}
