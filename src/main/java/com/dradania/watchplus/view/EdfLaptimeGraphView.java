/*
 * Draws a horizontally scrollable line graph of lap times, one vertical grid column per lap, with
 * time on the vertical axis split into six equal intervals so that larger times sit lower. Every
 * change of data, ShowAll flag, display type, selected lap or size runs updateData. updateData
 * lets the current GraphDrawer reset its paths and pick a time range, then feeds it each lap's x
 * coordinate in lap order. onDraw then paints the grid, lap labels, the drawer's graph, the
 * selected-lap marker and the drawer's post-draw layer. The drawers share the view's fields (data,
 * selection, margins, paints, bitmaps, scroll offset) and write the selected lap's point back into
 * mLapPointYellowPoint; the offset moves through drags, decaying flings stepped from onDraw, and
 * setScroll.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * EDF用ラップタイムグラフのView.<br>
 */
public class EdfLaptimeGraphView extends View implements GestureDetector.OnGestureListener {

    /**
     * 表示種別.<br>
     */
    public enum DisplayType {
        /** OFF */
        OFF,
        /** ターゲットタイム */
        TARGET_TIME,
        /** ファステストラップ */
        FASTEST_LAP
    }

    /** 縦方向目盛り数 */
    private static final int VERTICAL_SCALE_COUNT = 6;
    /** 縦方向の目盛りの最小時間. 500[ms] */
    private static final long VERTICAL_SCALE_MIN_TIME = 500L;
    /** ラップ番号の表示間隔 */
    private static final int LAP_TEXT_INTERVAL = 5;
    /** フリック速度に掛ける初期係数 */
    private static final float FLING_INIT_RATE = -2.0f / 100;
    /** フリック時の減衰率.<br>
     * 毎フレーム掛ける倍率 */
    private static final float FLING_ATTENUATION_RATE = 0.9f;
    /** フリック停止の閾値 */
    private static final float FLING_STOP_DISTANCE = 5.0f;

    /** 表示種別毎の描画ロジックを提供するオブジェクト */
    private abstract class GraphDrawer {

        /** グラフライン */
        protected final Path mGraphStrokePath = new Path();
        /** グラフ領域 */
        protected final Path mGraphFillPath = new Path();

        /** ライン上のラップ点リスト(灰色) */
        protected final List<PointF> mLapPointGrayList = new ArrayList<>();
        /** ライン上のラップ点リスト(青) */
        protected final List<PointF> mLapPointBlueList = new ArrayList<>();

        /** グラフの描画範囲(時間) 上端 */
        protected long mGraphTopTime = -1L;
        /** グラフの描画範囲(時間) 下端 */
        protected long mGraphBottomTime = -1L;

        /**
         * 目盛りの時刻を返します.<br>
         *
         * @return 上端から順番に縦軸(時間)の目盛りの時刻の配列(ミリ秒指定) 7つの要素を持つ配列.
         */
        public long[] getScaleTimes() {
            // Integer division of the time range into six steps; for example top 9000 and bottom
            // 12000 give 500 per step and scale times 9000, 9500, …, 12000. If no range was set
            // (both still -1) every element is -1.
            long scaleTime = (mGraphBottomTime - mGraphTopTime) / VERTICAL_SCALE_COUNT;
            long[] scaleTimes = new long[VERTICAL_SCALE_COUNT + 1];
            for (int i = 0; i <= VERTICAL_SCALE_COUNT; i++) {
                scaleTimes[i] = mGraphTopTime + (scaleTime * i);
            }
            return scaleTimes;
        }

        /**
         * データ更新直前の処理.<br>
         */
        public void onPreUpdateData() {
            // Must run before any onSetLapPoint call, because the paths and point lists only
            // accumulate moveTo/lineTo and add calls; without the reset the previous graph would
            // be drawn again under the new one.
            mGraphStrokePath.reset();
            mGraphFillPath.reset();

            mLapPointGrayList.clear();
            mLapPointBlueList.clear();

            // -1 in both fields marks "no range"; getPointY sees top == bottom and returns 0
            // instead of dividing by zero.
            mGraphTopTime = -1L;
            mGraphBottomTime = -1L;

        }

        /**
         * ラップを設定.<br>
         *
         * @param x x座標.
         * @param lap ラップ情報.
         * @param lapSum ラップ件数.
         */
        @SuppressWarnings("checkstyle:magic")
        public abstract void onSetLapPoint(float x, LaptimeInfo.Lap lap, int lapSum);

        /**
         * 描画処理.<br>
         *
         * @param canvas キャンバス.
         */
        public abstract void onDraw(Canvas canvas);

        /**
         * 描画処理.<br>
         *
         * @param canvas キャンバス.
         */
        public void onPostDraw(Canvas canvas) {
            // サブクラスで処理を実装する場合

        }

        /**
         * ShowAll用の縦軸スケールを設定します.<br>
         */
        protected void setScaleForShowAll() {
            // Sizes the range to fit every lap. It finds the min and max lap time, centres on
            // their midpoint rounded to 500 ms, and picks a step that is a multiple of 500 ms.
            // With that step both extremes fall inside the three intervals above and below the
            // centre. With no laps the range stays as reset.
            int lapSum = mLaptimeInfo.getLapSize();
            if (lapSum == 0) {
                return;
            }

            long min = Long.MAX_VALUE;
            long max = Long.MIN_VALUE;
            for (int i = 0; i < lapSum; i++) {
                long value = mLaptimeInfo.getLap(i).getLapTime();
                min = (value < min) ? value : min;
                max = (max < value) ? value : max;
            }

            // 縦軸の中心に平均値を配置
            long average = getScaledTime((min + max) / 2L);
            // 中心より上側の目盛り数を算出
            long diff = average - min;
            // Each half is measured in units of 1000 ms, rounded up. Example: min 61200, max
            // 63900, centre 62550 rounded to 62500, upper diff 1300 gives 2 units.
            long scaleRange = VERTICAL_SCALE_MIN_TIME * 2;
            int count = (int) (diff / scaleRange) + ((diff % scaleRange == 0L) ? 0 : 1);
            // 中心より下側の目盛り数を算出
            diff = max - average;
            scaleRange = VERTICAL_SCALE_MIN_TIME * 2;
            // Lower diff 63900 - 62500 = 1400 also gives 2 units, so count becomes 2, the larger
            // of the two halves.
            count = (int) Math.max(count, (diff / scaleRange) + ((diff % scaleRange == 0L) ? 0 : 1));

            // When every lap has the same time both diffs are 0; the floor of 1 keeps the step at
            // 500 ms so the range never collapses.
            count = Math.max(count, 1);

            // 1目盛りあたりの時間
            scaleRange = VERTICAL_SCALE_MIN_TIME * count;

            // 下端・上端の時刻を算出
            mGraphTopTime = average - (scaleRange * (VERTICAL_SCALE_COUNT / 2));
            // Continuing the example: step 1000, top 62500 - 3000 = 59500, bottom 59500 + 6000 =
            // 65500. Three steps of 500·count always cover a half of at most 1000·count.
            mGraphBottomTime = mGraphTopTime + (scaleRange * VERTICAL_SCALE_COUNT);
        }

        /**
         * 指定時刻を目盛り位置に合わせる.<br>
         *
         * @param time 任意の時刻.
         * @return time を目盛り位置に合わせた時刻.
         */
        protected long getScaledTime(long time) {
            // Rounds to the nearest multiple of 500 ms, with the halfway case rounding up: 1249
            // gives 1000, 1250 gives 1500.
            long modTime = time % VERTICAL_SCALE_MIN_TIME;
            if (modTime < VERTICAL_SCALE_MIN_TIME / 2L) {
                // 切り捨て
                return time - modTime;
            } else {
                // 切り上げ
                return time - modTime + VERTICAL_SCALE_MIN_TIME;
            }
        }

        /**
         * ラップ点のy座標を、時刻から算出します.<br>
         *
         * @param time 時刻.
         * @return Y座標.
         */
        protected float getPointY(long time) {
            // Guards the division below when the range is unset or empty.
            if (mGraphTopTime == mGraphBottomTime) {
                return 0.0f;
            }

            // Top time maps to the top margin and bottom time to mHeight minus the bottom margin,
            // so times outside the range land outside the graph area and are cut off by the later
            // clips.
            float graphMinY = mGraphAreaMargin.top;
            float graphHeight = mHeight - mGraphAreaMargin.bottom;
            float rate = (graphMinY - graphHeight) / (mGraphTopTime - mGraphBottomTime);

            // Example: top margin 40, height 400, bottom margin 1, range 9000–12000: rate = (40 -
            // 399) / (9000 - 12000) ≈ 0.1197, and 10500 maps to 0.1197 × (-1500) + 399 ≈ 219.5.
            return rate * (time - mGraphBottomTime) + graphHeight;
        }

        /**
         * ラップ点を描画する.<br>
         *
         * @param canvas Canvas.
         */
        protected void onDrawLapPoint(Canvas canvas) {
            // Each icon is centred on its point. A bitmap is null before attach and after detach,
            // and then its points are skipped.
            float halfWidth;
            float halfHeight;
            // 灰色ラップ点
            if (mLapPointGrayIcon != null) {
                halfWidth = mLapPointGrayIcon.getWidth() / 2.0f;
                halfHeight = mLapPointGrayIcon.getHeight() / 2.0f;
                for (PointF point : mLapPointGrayList) {
                    canvas.drawBitmap(mLapPointGrayIcon, point.x - halfWidth, point.y - halfHeight, null);
                }
            }

            // 青ラップ点
            if (mLapPointBlueIcon != null) {
                halfWidth = mLapPointBlueIcon.getWidth() / 2.0f;
                halfHeight = mLapPointBlueIcon.getHeight() / 2.0f;
                for (PointF point : mLapPointBlueList) {
                    canvas.drawBitmap(mLapPointBlueIcon, point.x - halfWidth, point.y - halfHeight, null);
                }
            }

            // 黄色ラップ点(選択ラップ)は別の描画処理で行う
        }

    }

    /** ターゲットタイムラインのグラフ描画定義 */
    private class GraphDrawerTargetTime extends GraphDrawer {

        /** ターゲットタイムのY座標 */
        private float mTargetTimeHeight = -1.0f;

        @Override
        public void onPreUpdateData() {
            // The base reset runs first. Clearing the target height to -1 lets onDraw skip the
            // target line when there are no laps.
            super.onPreUpdateData();

            mTargetTimeHeight = -1.0f;

            // With no laps the range stays at -1 and no target height is computed.
            if (mLaptimeInfo.getLapSize() == 0) {
                return;
            }
            long targetTime = mLaptimeInfo.getTargetTime();

            // ShowAll fits every lap; otherwise the scale uses fixed 500 ms steps around the
            // rounded target time.
            if (isShowAll()) {
                setScaleForShowAll();
            } else {
                // 縦軸の中心にターゲットタイムを目盛り位置に合わせた時刻を配置
                long average = getScaledTime(targetTime);
                // Balance = highlighted laps minus the others; for example 7 highlighted out of 10
                // gives +4.
                int highLightBalance = 0;
                int lapSize = mLaptimeInfo.getLapSize();
                for (int i = 0; i < lapSize; i++) {
                    if (mLaptimeInfo.getLap(i).isHighlight()) {
                        highLightBalance++;
                    } else {
                        highLightBalance--;
                    }
                }
                // ハイライトラップの多寡に応じて中心を1目盛りずらす
                if (0 < highLightBalance) {
                    // A positive balance moves the centre 500 ms earlier, so the target sits one
                    // interval below the middle. A negative balance moves it one interval above
                    // the middle, and a tie leaves it centred. Example: target 62300 rounds to
                    // 62500, balance +4 gives centre 62000, so the range is 60500–63500.
                    average -= VERTICAL_SCALE_MIN_TIME;
                } else if (highLightBalance < 0) {
                    average += VERTICAL_SCALE_MIN_TIME;
                }
                // 1目盛りあたりの時間
                long scaleRange = VERTICAL_SCALE_MIN_TIME;

                // 下端・上端の時刻を算出
                mGraphTopTime = average - ((scaleRange * (VERTICAL_SCALE_COUNT / 2)));
                mGraphBottomTime = mGraphTopTime + (scaleRange * VERTICAL_SCALE_COUNT);
            }

            // ターゲットタイムの高さを計算
            mTargetTimeHeight = getPointY(targetTime);
        }

        @SuppressWarnings("checkstyle:magic")
        @Override
        public void onSetLapPoint(float x, LaptimeInfo.Lap lap, int lapSum) {
            // The lap number is compared with 1 for the first point, with lapSum for the last, and
            // minus one with the 0-based selected index. Laps must therefore arrive in order
            // starting at number 1.
            int lapNum = lap.getNumberFromIndex();
            boolean isHigh = lap.isHighlight();
            // Only one lap can be selected. Its point goes into the view's single yellow field
            // instead of a list, and the view draws it after the drawer.
            boolean isYellow = ((lapNum - 1) == mSelectedLapIndex);
            float y = getPointY(lap.getLapTime());

            if ((lapNum == 1)) {
                mGraphStrokePath.moveTo(x, y);
                mGraphFillPath.moveTo(x, mTargetTimeHeight);
            } else {
                mGraphStrokePath.lineTo(x, y);
            }
            mGraphFillPath.lineTo(x, y);

            // lapSum here is the real lap count passed by updateData, not the number of grid
            // columns, so the fill closes at the last real lap.
            if (lapNum == lapSum) {
                mGraphFillPath.lineTo(x, mTargetTimeHeight);
                mGraphFillPath.close();
            }

            // ポイント格納(黄色は別の描画処理、それ以外(灰・青から選択する)はここで分ける)
            if (isYellow) {
                mLapPointYellowPoint = new PointF(x, y);
            } else if (isHigh) {
                mLapPointBlueList.add(new PointF(x, y));
            } else {
                mLapPointGrayList.add(new PointF(x, y));
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Everything until the matching restore is shifted left by the scroll offset; the
            // target icon drawn afterwards stays fixed.
            canvas.save();
            // The same fill and stroke paths are drawn twice under different clips. The gray pass
            // covers from the target height downward (slower laps) and the blue pass covers above
            // it (faster laps). Math.max keeps both clips out of the top margin when the target is
            // above the graph area.
            canvas.translate(mDrawLeftPos * -1.0f, 0.0f);

            // ターゲットタイムより上側(灰色)
            canvas.save();

            // 面描画領域
            canvas.clipRect(0.0f, Math.max(mTargetTimeHeight, mGraphAreaMargin.top),
                    mAllGraphAreaWidth, mHeight);

            // グラフライン塗りつぶし
            canvas.drawPath(mGraphFillPath, mGraphGrayFillPaint);

            // グラフライン
            canvas.drawPath(mGraphStrokePath, mGraphGrayStrokePaint);

            // Restoring removes the gray clip so the blue pass can use its own.
            canvas.restore();

            // ターゲットタイムより下側(青色)
            canvas.save();

            // 面描画領域
            canvas.clipRect(0.0f, mGraphAreaMargin.top,
                    mAllGraphAreaWidth, Math.max(mTargetTimeHeight, mGraphAreaMargin.top));

            // グラフライン塗りつぶし
            canvas.drawPath(mGraphFillPath, mGraphBlueFillPaint);

            // グラフライン
            canvas.drawPath(mGraphStrokePath, mGraphBlueStrokePaint);

            canvas.restore();

            // ラップ点描画(灰色ラップ点・青ラップ点)
            canvas.clipRect(0.0f, mGraphAreaMargin.top,
                    mAllGraphAreaWidth,  mHeight);
            onDrawLapPoint(canvas);

            canvas.restore();

            // ターゲットタイム描画
            if (mTargetTimeIcon != null && mTargetTimeHeight >= 0.0f) {
                canvas.save();

                canvas.clipRect(0.0f, mGraphAreaMargin.top,
                        Math.max(mWidth - mGraphAreaMargin.right,
                                mAllGraphAreaWidth - mGraphAreaMargin.right - mDrawLeftPos), mHeight);

                // Y座標はアイコンの中央がterget_timeのY座標と合うようにする
                float hh = mTargetTimeIcon.getHeight() / 2.0f;
                // The icon is centred vertically on the target height, and the dashed line starts
                // at its right edge.
                canvas.drawBitmap(mTargetTimeIcon, 0.0f, mTargetTimeHeight - hh, null);
                canvas.drawLine(mTargetTimeIcon.getWidth(), mTargetTimeHeight,
                        mWidth, mTargetTimeHeight, mTargetTimeLinePaint);

                canvas.restore();
            }

        }

    }

    /** Offのグラフ描画定義 */
    private class GraphDrawerOff extends GraphDrawer {

        @Override
        public void onPreUpdateData() {
            super.onPreUpdateData();
            // This type ignores the ShowAll flag and always fits every lap; setScaleForShowAll
            // itself returns early when there are no laps.
            setScaleForShowAll();

        }

        @Override
        public void onSetLapPoint(float x, LaptimeInfo.Lap lap, int lapSum) {
            int lapNum = lap.getNumberFromIndex();
            boolean isYellow = ((lapNum - 1) == mSelectedLapIndex);
            float y = getPointY(lap.getLapTime());

            // The fill baseline is the view bottom, so the area under the whole line is shaded.
            if ((lapNum == 1)) {
                mGraphStrokePath.moveTo(x, y);
                mGraphFillPath.moveTo(x, mHeight);
            } else {
                mGraphStrokePath.lineTo(x, y);
            }
            mGraphFillPath.lineTo(x, y);

            if (lapNum == lapSum) {
                mGraphFillPath.lineTo(x, mHeight);
                mGraphFillPath.close();
            }

            // ポイント格納(黄色は別の描画処理、それ以外でOFFの特性ないのでここで分ける)
            if (isYellow) {
                mLapPointYellowPoint = new PointF(x, y);
            } else {
                mLapPointGrayList.add(new PointF(x, y));
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            // No save of its own; the save and restore around the drawer call in the view's onDraw
            // undo this translation.
            canvas.translate(mDrawLeftPos * -1.0f, 0.0f);

            // 面描画(グレー)
            canvas.save();

            // 面描画領域
            canvas.clipRect(0.0f, mGraphAreaMargin.top,
                    mAllGraphAreaWidth, mHeight);

            // グラフライン塗りつぶし
            canvas.drawPath(mGraphFillPath, mGraphGrayFillPaint);

            // グラフライン
            canvas.drawPath(mGraphStrokePath, mGraphGrayStrokePaint);

            canvas.restore();

            // ラップ点描画(灰色ラップ点・青ラップ点)
            canvas.clipRect(0.0f, mGraphAreaMargin.top,
                    mAllGraphAreaWidth,  mHeight);
            // The clip above stays in effect for the lap points and is likewise undone by the
            // caller's restore.
            onDrawLapPoint(canvas);
        }

    }

    /** ファステストラップのグラフ描画定義 */
    private class GraphDrawerFastestLap extends GraphDrawer {

        /** グラフラインのパス(青) */
        private final Path mGraphStrokeBluePath = new Path();
        /** グラフラインのパス(黄色) */
        private final Path mGraphStrokeYellowPath = new Path();

        /** 見た目のハイライトの矩形 */
        private final Rect mHighlightBitmapRect = new Rect();
        /** Drawableの(拡大/縮小の為の)描画領域指定 */
        private final RectF mHighlightDrawRect = new RectF();
        /** 黄色のグラフラインを描画するか */
        private boolean mDrawYellowPath = false;
        /** ファステストラップのラップ点リスト */
        private final List<PointF> mFastestLapPointList = new ArrayList<>();
        /** 最初のラップ点 */
        private PointF mFirstLapPoint = null;
        /** ファステストのラップタイム(時間) */
        private long mFastestLapTime = 0L;

        @Override
        public void onPreUpdateData() {
            super.onPreUpdateData();

            // The extra colour paths accumulate like the base paths and must be cleared before the
            // next pass of onSetLapPoint calls.
            mGraphStrokeBluePath.reset();
            mGraphStrokeYellowPath.reset();

            mDrawYellowPath = false;
            mFastestLapPointList.clear();
            mFirstLapPoint = null;

            // With no laps the range stays unset and mFastestLapTime keeps its earlier value.
            if (mLaptimeInfo.getLapSize() == 0) {
                return;
            }

            mFastestLapTime = mLaptimeInfo.getFastestLap();

            if (isShowAll()) {
                setScaleForShowAll();
            } else {
                // 1目盛りあたりの時間
                long scaleRange = VERTICAL_SCALE_MIN_TIME;

                // 上端はファステストラップを目盛り単位で切り捨てた時刻の1目盛り上、下端はそこから目盛り数分
                mGraphTopTime = mFastestLapTime - (mFastestLapTime % scaleRange) - scaleRange;
                mGraphBottomTime = mGraphTopTime + (scaleRange * VERTICAL_SCALE_COUNT);
            }
        }

        @Override
        public void onSetLapPoint(float x, LaptimeInfo.Lap lap, int lapSum) {
            // The segment ending at each lap is coloured by that lap. A selected highlighted lap
            // uses yellow, a highlighted lap blue, and any other lap gray. The two paths not used
            // for a segment get moveTo, so they carry only their own segments.
            int lapNum = lap.getNumberFromIndex();
            boolean isHigh = lap.isHighlight();
            boolean isYellow = ((lapNum - 1) == mSelectedLapIndex);
            long lapTime = lap.getLapTime();
            float y = getPointY(lapTime);

            // The first lap only starts every path and has no segment of its own.
            if ((lapNum == 1)) {
                mGraphStrokePath.moveTo(x, y);
                mGraphStrokeBluePath.moveTo(x, y);
                mGraphStrokeYellowPath.moveTo(x, y);
                mGraphFillPath.moveTo(x, mHeight);
            } else if (isHigh && isYellow) {
                // Set only when the selected lap is highlighted and not the first, so the yellow
                // path and gradient appear only in that case.
                mDrawYellowPath = true;
                mGraphStrokePath.moveTo(x, y);
                mGraphStrokeBluePath.moveTo(x, y);
                mGraphStrokeYellowPath.lineTo(x, y);
            } else if (isHigh) {
                mGraphStrokePath.moveTo(x, y);
                mGraphStrokeBluePath.lineTo(x, y);
                mGraphStrokeYellowPath.moveTo(x, y);
            } else {
                mGraphStrokePath.lineTo(x, y);
                mGraphStrokeBluePath.moveTo(x, y);
                mGraphStrokeYellowPath.moveTo(x, y);
            }
            mGraphFillPath.lineTo(x, y);

            if (lapNum == lapSum) {
                mGraphFillPath.lineTo(x, mHeight);
                mGraphFillPath.close();
            }

            // ポイント格納(黄色は別の描画処理)、ファステストラップの点はファステストのListにも格納
            PointF point = new PointF(x, y);
            if (isYellow) {
                mLapPointYellowPoint = point;
            } else if (isHigh) {
                mLapPointBlueList.add(point);
            } else {
                mLapPointGrayList.add(point);
            }
            // Every lap tied with the fastest time gets a balloon.
            if (lapTime == mFastestLapTime) {
                mFastestLapPointList.add(point);
            }
            // Remembered because no segment leads into the first point, so onDraw draws no
            // gradient column for it.
            if (lapNum == 1) {
                mFirstLapPoint = point;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.translate(mDrawLeftPos * -1.0f, 0.0f);

            // 面描画
            canvas.save();

            // 面描画領域
            canvas.clipRect(0.0f, mGraphAreaMargin.top,
                    mAllGraphAreaWidth, mHeight);

            // グラフライン塗りつぶし
            canvas.drawPath(mGraphFillPath, mGraphGrayFillPaint);

            // グラフライン
            canvas.drawPath(mGraphStrokePath, mGraphGrayStrokePaint);
            // Blue and yellow segments are drawn over the gray line, which already has gaps where
            // they belong.
            canvas.drawPath(mGraphStrokeBluePath, mGraphBlueStrokePaint);
            if (mDrawYellowPath) {
                canvas.drawPath(mGraphStrokeYellowPath, mGraphYellowStrokePaint);
            }

            // ハイライトラップの縦方向グラデーション
            canvas.save();

            // 面描画領域
            canvas.clipPath(mGraphFillPath);

            // 青背景描画
            if (mHighlightBlueBackground != null) {
                // The source rectangle is the whole bitmap. Each destination spans one lap column,
                // from the previous lap's x to this lap's x, at full height. The bitmap is
                // stretched to fit, and the fill-path clip keeps it under the line.
                mHighlightBitmapRect.set(0, 0, mHighlightBlueBackground.getWidth(),
                        mHighlightBlueBackground.getHeight());
                for (PointF point : mLapPointBlueList) {
                    // Identity comparison works because onSetLapPoint stores the same object in
                    // both places.
                    if (point != mFirstLapPoint) {
                        float left = point.x - mOneLapWidth;
                        mHighlightDrawRect.set(left, 0, point.x, mHeight);
                        canvas.drawBitmap(mHighlightBlueBackground, mHighlightBitmapRect, mHighlightDrawRect, null);
                    }
                }
            }

            // 黄色背景描画
            if (mDrawYellowPath && mHighlightYellowBackground != null && mLapPointYellowPoint != null) {
                mHighlightBitmapRect.set(0, 0, mHighlightYellowBackground.getWidth(),
                        mHighlightYellowBackground.getHeight());
                // This does the same as the blue columns, for the selected lap only, when
                // mDrawYellowPath marks it as a highlighted lap.
                if (mLapPointYellowPoint != mFirstLapPoint) {
                    float left = mLapPointYellowPoint.x - mOneLapWidth;
                    mHighlightDrawRect.set(left, 0, mLapPointYellowPoint.x, mHeight);
                    canvas.drawBitmap(mHighlightYellowBackground, mHighlightBitmapRect, mHighlightDrawRect, null);
                }
            }

            // The first restore drops the fill-path clip and the second drops the rectangle clip,
            // leaving only the translation for the lap points.
            canvas.restore();

            canvas.restore();

            // ラップ点描画(灰色ラップ点・青ラップ点)
            canvas.clipRect(0.0f, mGraphAreaMargin.top,
                    mAllGraphAreaWidth, mHeight);
            onDrawLapPoint(canvas);
        }

        @Override
        public void onPostDraw(Canvas canvas) {
            // Called outside any save in the view's onDraw; nothing is drawn after it there, so
            // the translation is left in place.
            canvas.translate(mDrawLeftPos * -1.0f, 0.0f);

            // ファステストバルーン描画
            if (mFastestLapBalloonIcon != null) {
                // バルーンはラップ点の上側に表示する
                float hw = mFastestLapBalloonIcon.getWidth() / 2.0f;
                // The icon is placed so that its bottom edge sits 0.3 icon heights above the lap
                // point, centred horizontally.
                float hh = mFastestLapBalloonIcon.getHeight() * 1.3f;
                for (PointF point : mFastestLapPointList) {
                    canvas.drawBitmap(mFastestLapBalloonIcon, point.x - hw, point.y - hh, null);
                }
            }
        }

    }

    /** 全ラップ表示 */
    private boolean mIsShowAll = true;
    /** Graphデータ */
    private LaptimeInfo mLaptimeInfo = null;

    /** Graph描画ロジック */
    private GraphDrawer mGraphDrawer = new GraphDrawerTargetTime();

    /** 選択中のラップ */
    private int mSelectedLapIndex = -1;

    /** 表示幅 */
    private float mWidth = 0;
    /** 表示高さ */
    private float mHeight = 0;

    /** グラフ領域すべての幅 */
    private float mAllGraphAreaWidth = 0.0f;
    /** グラフ領域描画のための余白 */
    private RectF mGraphAreaMargin = null;
    /** 1周の幅 */
    private float mOneLapWidth = 0.0f;

    /** スクロール可能か */
    private boolean mIsEnableScroll = false;

    /** 縦軸線描画用Path */
    private final Path mVerticalScalePath = new Path();
    /** 縦軸線描画用Paint */
    private final Paint mVerticalScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 横軸線描画用Path */
    private final Path mHorizontalScalePath = new Path();
    /** 横軸線描画用Paint */
    private final Paint mHorizontalScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** ラップ番号ラベルのマップ(番号・座標) */
    private Map<String, PointF> mLapTextMap = new HashMap<>();
    /** ラップ番号ラベル描画用Paint */
    private final Paint mLapCountTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** グラフの線(灰色)描画用Paint */
    private final Paint mGraphGrayStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** グラフの面(灰色)描画用Paint */
    private final Paint mGraphGrayFillPaint = new Paint();
    /** グラフの線(青)描画用Paint */
    private final Paint mGraphBlueStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** グラフの面(青)描画用Paint */
    private final Paint mGraphBlueFillPaint = new Paint();
    /** グラフの線(黄)描画用Paint */
    private final Paint mGraphYellowStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** グラフ上のTargetTimeの線描画用Paint */
    private final Paint mTargetTimeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** ラップタイム点(黄)の保持 Yellowは1点だけだから */
    private PointF mLapPointYellowPoint = null;

    /** TargetTimeアイコン */
    private Bitmap mTargetTimeIcon = null;
    /** ラップ点(灰色)アイコン */
    private Bitmap mLapPointGrayIcon = null;
    /** ラップ点(青)アイコン */
    private Bitmap mLapPointBlueIcon = null;
    /** ラップ点(黄色)アイコン */
    private Bitmap mLapPointYellowIcon = null;
    /** ハイライト背景(青)アイコン */
    private Bitmap mHighlightBlueBackground = null;
    /** ハイライト背景(黄色)アイコン */
    private Bitmap mHighlightYellowBackground = null;
    /** FastestLapBalloonアイコン */
    private Bitmap mFastestLapBalloonIcon = null;

    /** ジェスチャーディテクター. */
    private GestureDetector mGestureDetector;
    /** フリックスクロール. */
    private final FlingTask mFlingTask = new FlingTask();

    /** イベントリスナ */
    private IEdfLaptimeGraphViewListener mLaptimeGraphViewListener = null;

    /** グラフ描画X座標位置 */
    private float mDrawLeftPos = 0.0f;

    /**
     * コンストラクタ.
     * @param context 親コンテキスト
     */
    public EdfLaptimeGraphView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * コンストラクタ.
     * @param context 親コンテキスト
     * @param attrs 属性
     */
    public EdfLaptimeGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * コンストラクタ.
     * @param context 親コンテキスト
     * @param attrs 属性
     * @param defStyle デフォルトスタイル
     */
    public EdfLaptimeGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bitmaps exist only while attached. Drawing before attach or after detach skips every
        // bitmap through the null checks.
        loadBitmap();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach every bitmap field is null, and loadBitmap decodes them again on the next
        // attach.
        releaseBitmap();
    }

    /**
     * View初期化を行います.<br>
     * コンストラクタから呼び出します.<br>
     *
     * @param context コンテキスト.
     */
    @SuppressWarnings("Deprecation")
    private void initView(Context context) {
        // ソフトウェアレイヤーで描画する.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        Resources res = this.getResources();

        mVerticalScalePaint.setColor(Color.rgb(48, 48, 48));
        // The same pixel width is used for the vertical and horizontal grid lines. The horizontal
        // width also sets the bottom margin in updateData.
        float width = res.getDimensionPixelSize(R.dimen.edf_loggraph_scale_stroke_width);
        mVerticalScalePaint.setStrokeWidth(width);
        mVerticalScalePaint.setStyle(Paint.Style.STROKE);
        mHorizontalScalePaint.setColor(Color.rgb(94, 103, 122));
        mHorizontalScalePaint.setStrokeWidth(width);
        mHorizontalScalePaint.setStyle(Paint.Style.STROKE);

        mLapCountTextPaint.setColor(ContextCompat.getColor(context, R.color.edf_loglist_graph_yellow));
        mLapCountTextPaint.setTextAlign(Paint.Align.CENTER);
        mLapCountTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.edf_loggraph_lap_text_size));

        // One stroke width is shared by the gray, blue and yellow graph lines. The yellow paint
        // also draws the vertical line through the selected lap.
        width = res.getDimensionPixelSize(R.dimen.edf_loggraph_graph_stroke_width);
        mGraphGrayStrokePaint.setColor(Color.rgb(0x6f, 0x6f, 0x6f));
        mGraphGrayStrokePaint.setStrokeWidth(width);
        mGraphGrayStrokePaint.setStyle(Paint.Style.STROKE);
        mGraphGrayFillPaint.setColor(Color.argb(128, 0x33, 0x33, 0x33));
        mGraphGrayFillPaint.setStyle(Paint.Style.FILL);

        mGraphBlueStrokePaint.setColor(ContextCompat.getColor(context, R.color.edifice_color));
        mGraphBlueStrokePaint.setStrokeWidth(width);
        mGraphBlueStrokePaint.setStyle(Paint.Style.STROKE);
        mGraphBlueFillPaint.setColor(Color.argb(128, 0x1c, 0x3e, 0x83));
        mGraphBlueFillPaint.setStyle(Paint.Style.FILL);
        mGraphYellowStrokePaint.setColor(ContextCompat.getColor(context, R.color.edf_loglist_graph_yellow));
        mGraphYellowStrokePaint.setStrokeWidth(width);
        mGraphYellowStrokePaint.setStyle(Paint.Style.STROKE);

        width = res.getDimensionPixelSize(R.dimen.edf_loggraph_target_time_effect_width);
        mTargetTimeLinePaint.setColor(ContextCompat.getColor(context, R.color.edifice_color));
        mTargetTimeLinePaint.setStrokeWidth(width);
        mTargetTimeLinePaint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps are each one stroke width long, and the negative half-width phase shifts
        // the pattern by half a dash.
        mTargetTimeLinePaint.setPathEffect(new DashPathEffect(new float[] {width, width},  -width / 2.0f));

        // This view is its own gesture listener; onTouchEvent forwards every event here.
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * Bitmapをロードする.
     */
    private void loadBitmap() {
        // Releasing first makes repeated attaches recycle the earlier bitmaps before decoding new
        // ones.
        releaseBitmap();

        Resources res = this.getResources();

        mTargetTimeIcon = BitmapFactory.decodeResource(res, R.drawable.eqb800_sw_icon_target);
        mLapPointGrayIcon = BitmapFactory.decodeResource(res, R.drawable.eqb800_sw_icon_graypoint);
        mLapPointBlueIcon = BitmapFactory.decodeResource(res, R.drawable.eqb800_sw_icon_bluepoint);
        mLapPointYellowIcon = BitmapFactory.decodeResource(res, R.drawable.eqb800_sw_icon_yellowpoint);
        mHighlightBlueBackground = BitmapFactory.decodeResource(res, R.drawable.eqb800_sw_gradation_blue);
        mHighlightYellowBackground = BitmapFactory.decodeResource(res, R.drawable.eqb800_sw_gradation_yellow);
        mFastestLapBalloonIcon = BitmapFactory.decodeResource(res, R.drawable.eqb800_sw_figure_fastestlap);
    }

    /**
     * Bitmapを解放する.
     */
    private void releaseBitmap() {
        // Each bitmap is recycled and nulled, so the draw code's null checks skip it from then on.
        if (mTargetTimeIcon != null) {
            mTargetTimeIcon.recycle();
            mTargetTimeIcon = null;
        }

        if (mLapPointGrayIcon != null) {
            mLapPointGrayIcon.recycle();
            mLapPointGrayIcon = null;
        }

        if (mLapPointBlueIcon != null) {
            mLapPointBlueIcon.recycle();
            mLapPointBlueIcon = null;
        }

        if (mLapPointYellowIcon != null) {
            mLapPointYellowIcon.recycle();
            mLapPointYellowIcon = null;
        }

        if (mHighlightBlueBackground != null) {
            mHighlightBlueBackground.recycle();
            mHighlightBlueBackground = null;
        }

        if (mHighlightYellowBackground != null) {
            mHighlightYellowBackground.recycle();
            mHighlightYellowBackground = null;
        }

        if (mFastestLapBalloonIcon != null) {
            mFastestLapBalloonIcon.recycle();
            mFastestLapBalloonIcon = null;
        }
    }

    /**
     * Line/Pathの更新.
     */
    @SuppressWarnings("checkstyle:magic")
    private void updateData() {
        // Before the first onSizeChanged with a non-zero size, or without data, nothing is built.
        // mGraphAreaMargin then stays null and onDraw draws nothing.
        if (mLaptimeInfo == null || mWidth == 0 || mHeight == 0) {
            return;
        }

        int lapNum = mLaptimeInfo.getLapSize();
        long fastestLaptime = mLaptimeInfo.getFastestLap();

        // 一番左側のラップがファステストラップであっても、最初(左から3ラップ目)に描画する為、空白ラップ数を算出
        int space = 0;
        // Only the first four laps are checked, and the last match wins. The fastest lap among
        // them is shifted to grid column index 3, and the leading columns stay empty. Example:
        // fastest at index 1 gives space 2, so lap 1 sits in column 2 and the fastest in column 3.
        // A fastest lap at index 4 or later gives space 0.
        for (int i = 0; i < lapNum; i++) {
            if (i > 3) {
                break;
            }
            if (mLaptimeInfo.getLap(i).getLapTime() == fastestLaptime) {
                space = 3 - i;
            }
        }

        // 縦軸線の本数(Lap数 + 空白ラップ数 + 2)
        int lapSum = lapNum + space + 2;

        // 描画処理
        Resources res = this.getResources();
        // The column count above adds two trailing columns. The RectF holds four margins, not a
        // rectangle. The bottom margin is half the grid stroke, so the lowest horizontal line
        // stays fully inside the view.
        mGraphAreaMargin = new RectF(res.getDimensionPixelSize(R.dimen.edf_loggraph_first_lap_margin_left),
                res.getDimensionPixelSize(R.dimen.content_margin),
                res.getDimensionPixelSize(R.dimen.edf_loggraph_last_lap_margin_right),
                mHorizontalScalePaint.getStrokeWidth() / 2.0f);
        // Total width is the left margin plus (columns - 1) lap widths plus the right margin.
        // Example: 10 laps, space 0, so 12 columns; lap width 50 and margins 40 and 60 give 40 +
        // 550 + 60 = 650.
        mOneLapWidth = res.getDimensionPixelSize(R.dimen.edf_loggraph_lap_width);
        float lapTextMarginBottom = res.getDimensionPixelSize(R.dimen.edf_loggraph_lap_text_margin_bottom);
        float x;
        float y;

        // 面描画領域
        mAllGraphAreaWidth = mGraphAreaMargin.left + (mOneLapWidth * (lapSum - 1)) + mGraphAreaMargin.right;

        mVerticalScalePath.reset();
        mLapTextMap.clear();
        // Cleared so a selection that no longer matches any lap leaves no yellow marker.
        mLapPointYellowPoint = null;

        // The drawer resets and chooses its range before any point is set, because getPointY needs
        // the range.
        mGraphDrawer.onPreUpdateData();

        // Columns continue past lapSum until they also pass the visible width, so a short graph
        // still fills the screen with grid lines.
        for (int i = 0; ; i++) {
            // 縦軸線のX座標
            x = mGraphAreaMargin.left + (mOneLapWidth * i);
            // ループ抜け条件:lap数を超え、かつx座標の値が端末の表示幅を超える
            if (lapSum <= i && mWidth - mGraphAreaMargin.right < x) {
                break;
            }

            // 縦軸線
            mVerticalScalePath.moveTo(x, mGraphAreaMargin.top);
            mVerticalScalePath.lineTo(x, mHeight - mGraphAreaMargin.bottom);

            // 縦軸線ラベル
            int MappingLapNum = i + 1 - space;
            // The lap number in this column is 1-based. It is 0 or less for leading blank columns
            // and beyond the lap count for trailing and filler columns. Those columns get no point
            // but still get a label at every fifth number.
            if (MappingLapNum > 0) {
                if (MappingLapNum <= lapNum) {
                    // ラインデータ点
                    mGraphDrawer.onSetLapPoint(x, mLaptimeInfo.getLap(MappingLapNum - 1), lapNum);
                }
                if (MappingLapNum % LAP_TEXT_INTERVAL == 0) {
                    // Labels sit above the graph area, with their baseline one text margin above
                    // the top margin.
                    mLapTextMap.put(String.valueOf(MappingLapNum), new PointF(x, mGraphAreaMargin.top - lapTextMarginBottom));
                }
            }
        }

        mHorizontalScalePath.reset();
        // Seven evenly spaced lines, matching the entries of getScaleTimes from top to bottom.
        // They span the view width in unscrolled coordinates.
        for (int i = 0; i <= VERTICAL_SCALE_COUNT; i++) {
            // 横軸線
            y = mGraphAreaMargin.top + (((mHeight - mGraphAreaMargin.top - mGraphAreaMargin.bottom)) / VERTICAL_SCALE_COUNT) * i;
            mHorizontalScalePath.moveTo(0.0f, y);
            mHorizontalScalePath.lineTo(mWidth, y);
        }

        // グラフスクロールの初期化
        mIsEnableScroll = true;
        // Scrolling is enabled for a moment so scroll(0) clamps the old offset into the new range
        // and notifies the listener. When the graph is not wider than the view, the offset ends at
        // 0 and scrolling stays disabled.
        scroll(0.0f, false);
        mIsEnableScroll = (mWidth < mAllGraphAreaWidth);

        // イベント
        if (mLaptimeGraphViewListener != null) {
            // Called after every successful rebuild, after the scroll callback above.
            mLaptimeGraphViewListener.onUpdateGraph();
        }
    }

    /**
     * イベントリスナーを設定.
     * @param listener LaptimeリストViewのリスナー.
     */
    public void setLaptimeGraphViewListener(IEdfLaptimeGraphViewListener listener) {
        mLaptimeGraphViewListener = listener;
    }

    /**
     * 表示するラップデータを設定.
     *
     * @param info 表示するラップデータ.<br>
     */
    public void setLaptimeInfo(LaptimeInfo info) {
        mLaptimeInfo = info;
        // New data clears the selection, because old indices may not exist in it.
        mSelectedLapIndex = -1;
        // postInvalidate queues a redraw without requiring the UI thread.
        updateData();
        postInvalidate();
    }

    /**
     * ShowAll状態か取得します.<br>
     *
     * @return ShowAll状態ならtrue.
     */
    public boolean isShowAll() {
        return mIsShowAll;
    }

    /**
     * ShowAll時の動作を設定します.<br>
     *
     * @param isShowAll ShowAll時の動作を有効にする場合trueを指定.<br>
     */
    public void setShowAll(boolean isShowAll) {
        mIsShowAll = isShowAll;
        updateData();
        postInvalidate();
    }

    /**
     * 表示種別を設定します.<br>
     *
     * @param type 表示種別.
     */
    public void setDisplayType(DisplayType type) {
        // Each call creates a fresh drawer, whose state is then built by updateData. An unmatched
        // type keeps the current drawer but still rebuilds it.
        switch (type) {
            case OFF:
                mGraphDrawer = new GraphDrawerOff();
                break;

            case TARGET_TIME:
                mGraphDrawer = new GraphDrawerTargetTime();
                break;

            case FASTEST_LAP:
                mGraphDrawer = new GraphDrawerFastestLap();
                break;

            default:
                break;
        }
        updateData();
        postInvalidate();
    }

    /**
     * 選択中のラップを設定します.<br>
     *
     * @param lapIndex 選択ラップIndex(0はじまり).
     */
    public void setSelectLap(int lapIndex) {
        // A full rebuild is needed because the selection decides which path and point list each
        // lap goes into.
        mSelectedLapIndex = lapIndex;
        updateData();
        postInvalidate();
    }

    /**
     * 表示幅が画面より大きい場合、スクロール可能かを取得します.<br>
     *
     * @return スクロール可能な場合はtrue、そうでない場合falseを返します.<br>
     */
    public boolean isEnableScroll() {
        return mIsEnableScroll;
    }

    /**
     * グラフをスクロールします.<br>
     *
     * @param progress スクロールの位置.<br>
     */
    public void setScroll(float progress) {
        // Any programmatic position cancels a running fling.
        if (!mIsEnableScroll) {
            return;
        }
        mFlingTask.cancel();
        // Progress in 0..1 maps to the offset range and is turned into a delta for scroll.
        // Example: graph 1500, view 1000, progress 0.5 gives target 250; from offset 100 the delta
        // is 150.
        float distanceX = ((mAllGraphAreaWidth - mWidth) * progress) - mDrawLeftPos;
        scroll(distanceX, false);
    }

    /**
     * 縦軸の目盛を取得します.<br>
     *
     * @return 上端から順番に縦軸(時間)の目盛りの時刻の配列(ミリ秒指定) 7つの要素を持つ配列.
     */
    public long[] getScaleTimes() {
        return mGraphDrawer.getScaleTimes();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // グラフの表示幅
        Log.d(Log.Tag.OTHER, "EdfLaptimeGraphView#onSizeChanged() "
        + "w=" + w + ", h=" + h);
        // Stored sizes are floats, so they are rounded before comparing; an unchanged size skips
        // the rebuild.
        if (w != Math.round(mWidth) || h != Math.round(mHeight)) {
            mWidth = w;
            mHeight = h;
            updateData();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Still null until updateData has run with data and a size.
        if (mGraphAreaMargin == null) {
            return;
        }

        // Draw Background
        canvas.save();
        // Vertical lines and lap labels scroll with the graph; horizontal lines do not.
        canvas.translate(-1.0f * mDrawLeftPos, 0.0f);

        // 縦目盛り線描画
        canvas.drawPath(mVerticalScalePath, mVerticalScalePaint);

        canvas.restore();

        // The clip ends the horizontal lines at the right margin once the graph end scrolls into
        // view, in the same way as the target-time line.
        canvas.save();

        // 横目盛り線描画用Clip
        canvas.clipRect(0.0f, 0.0f,
                Math.max(mWidth - mGraphAreaMargin.right, mAllGraphAreaWidth - mGraphAreaMargin.right - mDrawLeftPos),
                mHeight);

        // 横目盛り線描画
        canvas.drawPath(mHorizontalScalePath, mHorizontalScalePaint);

        canvas.restore();

        canvas.save();
        canvas.translate(-1.0f * mDrawLeftPos, 0.0f);

        // ラップ番号テキスト描画
        Set<Map.Entry<String, PointF>> mapEntry = mLapTextMap.entrySet();
        for (Map.Entry<String, PointF> entry : mapEntry) {
            PointF p = entry.getValue();
            canvas.drawText(entry.getKey(), p.x, p.y, mLapCountTextPaint);
        }

        canvas.restore();

        // グラフ描画
        canvas.save();
        // Wrapped in save and restore so translations and clips the drawer leaves unrestored do
        // not affect the selected-lap marker.
        mGraphDrawer.onDraw(canvas);

        canvas.restore();

        // ラップタイム点(黄)描画
        if (mLapPointYellowPoint != null && mLapPointYellowIcon != null) {
            canvas.save();
            canvas.translate(-1.0f * mDrawLeftPos, 0.0f);

            // 面描画領域
            canvas.clipRect(0.0f, mGraphAreaMargin.top,
                    mAllGraphAreaWidth, mHeight);

            float hw = mLapPointYellowIcon.getWidth() / 2.0f;
            float hh = mLapPointYellowIcon.getHeight() / 2.0f;
            canvas.drawBitmap(mLapPointYellowIcon, mLapPointYellowPoint.x - hw, mLapPointYellowPoint.y - hh, null);
            // The selected lap gets a full-height vertical line in addition to its centred icon,
            // clipped below the top margin.
            canvas.drawLine(mLapPointYellowPoint.x, mGraphAreaMargin.top, mLapPointYellowPoint.x, mHeight, mGraphYellowStrokePaint);

            canvas.restore();
        }

        // グラフ描画後処理(ファステストバルーン等)
        mGraphDrawer.onPostDraw(canvas);

        // This is the fling animation step. Each step calls scroll, which posts an invalidate, so
        // the next onDraw steps again until the speed drops to 5 or less or an edge is hit.
        mFlingTask.run();
    }

    /**
     * Scroll.<br>
     *
     * @param distanceX 移動量X
     * @param isUserScroll ユーザ操作(ドラッグ、フリック)
     * @return 端まで到達したらtrue.
     */
    private boolean scroll(float distanceX, boolean isUserScroll) {
        if (!mIsEnableScroll) {
            return false;
        }
        boolean isStop = false;
        // The offset is clamped to the range from 0 to graph width minus view width. Hitting
        // either bound returns true, and the fling uses that to stop.
        mDrawLeftPos += distanceX;

        if (mAllGraphAreaWidth - mWidth < mDrawLeftPos) {
            mDrawLeftPos = mAllGraphAreaWidth - mWidth;
            isStop = true;
        }
        if (mDrawLeftPos < 0) {
            mDrawLeftPos = 0;
            isStop = true;
        }

        postInvalidate();

        // Ratio from 0 at the left end to 1 at the right end; the direction flag is true when the
        // requested delta increased the offset.
        float leftRatio = mDrawLeftPos / (mAllGraphAreaWidth - mWidth);

        if (mLaptimeGraphViewListener != null) {
            mLaptimeGraphViewListener.onScroll(leftRatio, (distanceX > 0), isUserScroll);
        }
        return isStop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch stops a running fling. Returning true keeps the whole gesture coming to this
        // view, so onDown may return false.
        mFlingTask.cancel();
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The gesture detector's distanceX is the previous x minus the current x. Dragging the
        // finger left therefore increases the offset and shows later laps.
        scroll(distanceX, true);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // None.
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Speed in px/s is scaled by -0.02 into the first per-frame step, so a leftward fling
        // moves the same way as a leftward drag.
        mFlingTask.setFling(velocityX);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // None.
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
    * リストをフリックしたときに、慣性スクロールをする.<br>
    *
    */
    private class FlingTask implements Runnable {

        /** X方向速度. */
        private float mVx = 0.0f;

        @Override
        public void run() {
            // Each frame scrolls by the current step and multiplies it by 0.9. Example: velocity
            // -3000 gives a first step of 60 px. The step stays above 5 for 24 frames, covering
            // about 552 px unless an edge stops it first.
            if (Math.abs(mVx) > FLING_STOP_DISTANCE) {
                boolean toUnder = scroll(mVx, true);
                if (toUnder) {
                    // At an edge the speed drops to zero so later frames do nothing.
                    mVx = 0.0f;
                } else {
                    mVx *= FLING_ATTENUATION_RATE;
                }
            }
        }

        /**
         * フリック.
         *
         * @param vx X方向の速度[px/sec]
         */
        public void setFling(float vx) {
            mVx = vx * FLING_INIT_RATE;
            // The first step runs at once; its invalidate starts the per-frame steps from onDraw.
            run();
        }

        /**
         * 停止.
         */
        public void cancel() {
            mVx = 0.0f;
        }

    }

    /**
     * リスナー およびコールバック.<br>
     */
    public interface IEdfLaptimeGraphViewListener {

        /**
         * スクロールをするときに呼ばれる.<br>
         *
         * @param ratio スクロール比率
         * @param leftToRight 左から右にスクロールする場合にtrue.
         * @param isUserScroll ユーザ操作(ドラッグ、フリック)
         */
        void onScroll(float ratio, boolean leftToRight, boolean isUserScroll);

        /**
         * グラフ表示が更新されたときに呼ばれる.<br>
         */
        void onUpdateGraph();

    }
}
