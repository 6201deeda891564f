/*
 * Lets the user pick one of four color sets (SH1 to SH4) with radio buttons and shows a live
 * preview of the choice. onCreateView decodes an overlay bitmap and a cover bitmap for each set,
 * wires and styles the buttons, and checks the one for mSelectColorSet. It then loads and blurs
 * the user's trimmed image, or a blank image if loading fails, and composes the first preview.
 * Each button click goes through checkRadioGroup, which updates the selection fields and
 * recomposes the preview from the same blurred mBitmap. onStart wires the activity's setting
 * button to open the preview fragment with the selected set.
 */
package com.dradania.watchplus.activity.she;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.SheColorSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * カラーテーマ(SH1~SH4)を選択するFragment。
 */
public class SheSettingsSelectColorFragment extends SheFragmentBase {

    /**
     * private 定数:リクエストコード
     */
    private final static int REQUEST_PREVIEW = 1;

    /**
     * privateインスタンス:ボタンとSheColorSetのMap
     */
    private final static Map<SheColorSet, Integer> RADIO_COLORSET_RESOURCE_MAP = new HashMap<>();

    /**
     * private インスタンス:SheColorSetとボタンのMap<br>
     * RADIO_COLORSET_RESOURCE_MAPの反転用
     */
    private final static Map<Integer, SheColorSet> RADIO_RESOURCE_COLORSET_MAP = new HashMap<>();


    /**
     * private インスタンス:プレビューのイメージに重ねる画像のアイコン
     */
    private Map<SheColorSet, Bitmap> RADIO_COLORSET_TOPBITMAP_MAP = new HashMap<>();
    /**
     * private インスタンス:プレビューのイメージに重ねる背景色のアイコン
     */
    private Map<SheColorSet, Bitmap> RADIO_COLORSET_COVERPBITMAP_MAP = new HashMap<>();
    /**
     * private インスタンス:ボタンの背景
     */
    private final static Map<SheColorSet, Integer> RADIO_COLORSET_BACKGROUND_MAP = new HashMap<>();

    /**
     * Layout id of the checked button. It is set in onCreateView and checkRadioGroup, and the
     * setting button maps it back to a color set through RADIO_RESOURCE_COLORSET_MAP.
     */
    private int mSelectRadioButtonId;
    /**
     * Null means no choice has been made in this fragment yet, so onCreateView takes the
     * activity's color set. Once set, it survives view recreation, so a pick made before a rebuild
     * stays checked.
     */
    private SheColorSet mSelectColorSet = null;
    /**
     * private 定数:最大のビットマップサイズ<br>
     * 画像のサイズを元にサンプルサイズを算出する際の最大値として使用する
     */
    private final static int MAX_BITMAP_SIZE = 1024;

    static {
        // The two id maps must stay exact inverses, and every set needs an entry in each static
        // map and in both bitmap maps. A missing entry makes get return null, which fails when
        // unboxed to an int id or when drawn.
        RADIO_COLORSET_RESOURCE_MAP.put(SheColorSet.SH1,R.id.radio_button_1);
        RADIO_COLORSET_RESOURCE_MAP.put(SheColorSet.SH2,R.id.radio_button_2);
        RADIO_COLORSET_RESOURCE_MAP.put(SheColorSet.SH3,R.id.radio_button_3);
        RADIO_COLORSET_RESOURCE_MAP.put(SheColorSet.SH4,R.id.radio_button_4);
        RADIO_RESOURCE_COLORSET_MAP.put(R.id.radio_button_1,SheColorSet.SH1);
        RADIO_RESOURCE_COLORSET_MAP.put(R.id.radio_button_2,SheColorSet.SH2);
        RADIO_RESOURCE_COLORSET_MAP.put(R.id.radio_button_3,SheColorSet.SH3);
        RADIO_RESOURCE_COLORSET_MAP.put(R.id.radio_button_4,SheColorSet.SH4);
        RADIO_COLORSET_BACKGROUND_MAP.put(SheColorSet.SH1,R.drawable.sheen_sh1_btn_radio_select_color);
        RADIO_COLORSET_BACKGROUND_MAP.put(SheColorSet.SH2,R.drawable.sheen_sh2_btn_radio_select_color);
        RADIO_COLORSET_BACKGROUND_MAP.put(SheColorSet.SH3,R.drawable.sheen_sh3_btn_radio_select_color);
        RADIO_COLORSET_BACKGROUND_MAP.put(SheColorSet.SH4,R.drawable.sheen_sh4_btn_radio_select_color);
    }

    /**
     * private インスタンス:読み込み済みの画像
     */
    private Bitmap mBitmap;

   /**
    * デフォルトコンストラクタ
    */
   public SheSettingsSelectColorFragment() {
      setColorSet(SheColorSet.SH1);
   }

    /**
     * 画面種別を返却します。 <br>
     *
     * @return 画面種別
     */
    @Override
    protected ScreenType getScreenType() {
        return ScreenType.SET_COLOR_THEME;
    }

    /**
     * 各Viewの生成を行い、画面の生成を行う
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // removeAllViews clears whatever the container still holds, and the new view is inflated
        // with attachToRoot false.
        this.setContainerWidth(container);
        container.removeAllViews();
        View view = inflater.inflate(R.layout.she_fragment_settings_select_color,
            container, false);

        // actionBar
        showActionBarLeftButton(view, "sheen_barbutton_back");
        showActionBarText(view, R.string._set_color_theme);
        showActionBarRightButton(view, "sheen_barbutton_close");

        //プレビュー画面重ねる画像を読み込む
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inScaled off, each resource is decoded at its stored pixel size with no density
        // scaling, so the fit rectangles in selectPreviewBitmap work on those real dimensions.
        opt.inScaled = false;
        // The maps are instance fields and are refilled on every onCreateView, so each put
        // replaces the previous bitmap for that set.
        Bitmap topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sheen_home_preview_android_sh1, opt);
        RADIO_COLORSET_TOPBITMAP_MAP.put(SheColorSet.SH1, topBitmap);
        topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sheen_home_preview_android_sh2, opt);
        RADIO_COLORSET_TOPBITMAP_MAP.put(SheColorSet.SH2, topBitmap);
        topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sheen_home_preview_android_sh3, opt);
        RADIO_COLORSET_TOPBITMAP_MAP.put(SheColorSet.SH3, topBitmap);
        topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sheen_home_preview_android_sh4, opt);
        RADIO_COLORSET_TOPBITMAP_MAP.put(SheColorSet.SH4, topBitmap);
        //プレビュー画面上に重ねる背景色を読み込む
        Bitmap coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sheen_background_sh1, opt);
        // SH1 uses a different background resource from the other three covers, and
        // selectPreviewBitmap draws it at partial alpha.
        RADIO_COLORSET_COVERPBITMAP_MAP.put(SheColorSet.SH1, coverBitmap);
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sheen_background_cover_sh2, opt);
        RADIO_COLORSET_COVERPBITMAP_MAP.put(SheColorSet.SH2, coverBitmap);
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sheen_background_cover_sh3, opt);
        RADIO_COLORSET_COVERPBITMAP_MAP.put(SheColorSet.SH3, coverBitmap);
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sheen_background_cover_sh4, opt);
        RADIO_COLORSET_COVERPBITMAP_MAP.put(SheColorSet.SH4, coverBitmap);

        // HashMap iteration order is unspecified, but each entry is handled on its own, so order
        // does not matter.
        for(Map.Entry<SheColorSet,Integer> entry : RADIO_COLORSET_RESOURCE_MAP.entrySet()) {
            RadioButton button = (RadioButton) view.findViewById(entry.getValue());
            //ラジオボタンにリスナーの設定
            button.setOnClickListener(OnClickListener);

            //ボタンの画像を非表示にする
            button.setButtonDrawable(new StateListDrawable());
            //ボタンの色を設定する
            button.setBackgroundResource(RADIO_COLORSET_BACKGROUND_MAP.get(entry.getKey()));
        }

        //該当のカラーをチェックする。
        SheMainActivity mainActivity = getSheMainActivity();
        // Only the first view creation with no choice pulls from the activity. Later rebuilds keep
        // the user's pick.
        if(mSelectColorSet == null) {
            mSelectColorSet = mainActivity.getColorSet();
        }
        // mSelectColorSet must be SH1 to SH4, or get returns null and unboxing it throws.
        RadioButton checkButton = (RadioButton) view.findViewById(RADIO_COLORSET_RESOURCE_MAP.get(mSelectColorSet));
        checkButton.setChecked(true);
        mSelectRadioButtonId = RADIO_COLORSET_RESOURCE_MAP.get(mSelectColorSet);

        //背景画像の読み込み
        mBitmap = loadImageFile(getUserTrimmingImageFile(mainActivity, isDemoMode()));
        // A null result from loadImageFile falls back to a transparent ARGB_8888 bitmap the size
        // of the SH1 cover, so selectPreviewBitmap always has a base to copy.
        if (mBitmap == null) {
            //読み込み失敗時は背景画像と同じサイズの空の画像を使用する
            Bitmap baseBitmap = RADIO_COLORSET_COVERPBITMAP_MAP.get(SheColorSet.SH1);
            mBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // The dimension resource gives the blur radius in pixels. The blur runs once per view
        // creation, not on every button click.
        int blurRadius = getResources()
            .getDimensionPixelSize(R.dimen.she_background_blur);
        GshockplusUtil.blurBitmap(mainActivity, mBitmap, blurRadius);

        // The initial preview uses the same composition path as a click, so both show identical
        // output for the same set.
        Bitmap preViewBitmap = selectPreviewBitmap(mSelectColorSet);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), preViewBitmap);

        ((ImageView) view.findViewById(R.id.image_preview))
                .setImageDrawable(bitmapDrawable);

        return view;
    }

    @Override
    public void onStart() {
        // The setting and return buttons are found through the activity, not the fragment view,
        // and their listeners are set again on every onStart.
        super.onStart();

        //設定ボタン押下時の処理
        getActivity().findViewById(R.id.button_setting).setOnClickListener(new View.OnClickListener() {
            // Converts the stored button id back to its color set and opens the preview fragment
            // with it and the value 2, expecting a result back.
            @Override
            public void onClick(View view) {
                //プレビュー画面ヘ
                SheSettingsPreviewFragment sheSettingsPreviewFragment = SheSettingsPreviewFragment.newInstance(RADIO_RESOURCE_COLORSET_MAP.get(mSelectRadioButtonId),2);
                //プレビュー画面に遷移する
                moveToNextForResultWithTarget(sheSettingsPreviewFragment);
            }
        });

        //戻るボタンが押下時の処理
        getActivity().findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 戻るタップ時
                //戻るメニュー遷移
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * 対象フラグメントの破棄を行う。
     * リスナをnullにする
     */
    @Override
    public void onDestroyView() {
        // Listeners are cleared while getView still returns the layout, which is why this runs
        // before super.onDestroyView.
        for(Map.Entry<SheColorSet,Integer> entry : RADIO_COLORSET_RESOURCE_MAP.entrySet()) {
            RadioButton button = (RadioButton) getView().findViewById(entry.getValue());
            //ラジオボタンにリスナーの設定を解除
            button.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    /**
     * actionBarの閉じるボタンをタップ時にCalledします。<br>
     * <br>
     * デザイン変更画面まで戻ります
     */
    @Override
    protected void onActionBarRightButtonClick(View v) {
        //アニメーション変更
        setAnimationType(CasioplusActivityBase.FragmentAnimationType.MODAL);
        //戻るメニュー遷移
        getFragmentManager().popBackStackImmediate("SHE_CHANGE_DESIGN", 1);
    }

    /**
     * ラジオボタンをクリックイベント設定する
     */
    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The pressed view is always one of the four radio buttons, because only they get this
            // listener.
            checkRadioGroup(getView(),(RadioButton) v);

        }
    };

    /**
     * 押下されたボタンのみを選択状態にし、プレビューを更新する
     * @param rootView ルートビュー
     * @param button 押下されたボタン
     */

    private void checkRadioGroup(View rootView,RadioButton button) {
        // Every button is unchecked before the pressed one is checked, so exactly one stays
        // checked, even if it was already selected.
        for (Integer id : RADIO_RESOURCE_COLORSET_MAP.keySet()) {
            RadioButton uncheckButton = (RadioButton) rootView.findViewById(id);
            uncheckButton.setChecked(false);
        }
        button.setChecked(true);

        // Both the id and the set are stored, because the setting button reads the id and a view
        // rebuild reads the set.
        mSelectRadioButtonId = button.getId();
        SheColorSet colorSet = RADIO_RESOURCE_COLORSET_MAP.get(button.getId());
        mSelectColorSet = colorSet;
        Bitmap preViewBitmap = selectPreviewBitmap(colorSet);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(preViewBitmap);

        ((ImageView) rootView.findViewById(R.id.image_preview))
                .setImageDrawable(bitmapDrawable);

    }

    /**
     * プレビューの画像に各プレビュー画像を選択する。
     * @param colorSet 対象の色
     * @return Bitmap
     */
    private Bitmap selectPreviewBitmap(SheColorSet colorSet) {

        // A mutable copy lets the Canvas draw into it while mBitmap stays untouched, so switching
        // sets never stacks one overlay on another.
        Bitmap backgroung = mBitmap.copy(Bitmap.Config.ARGB_8888,true);

        Canvas canvas = new Canvas(backgroung);

        //全体のサイズの取得
        RectF dstImageRect = new RectF(0, 0,backgroung.getWidth(),backgroung.getHeight());

        Paint paint = new Paint();

        //SH1のみ背景色を透過にする
        if (colorSet == SheColorSet.SH1) {
            // 204 of 255 is about 80% opacity, so the blurred image shows faintly through the SH1
            // cover. The other sets draw their cover fully opaque.
            paint.setAlpha(204);
        }
        //色の描画
        Bitmap topBitmap = RADIO_COLORSET_COVERPBITMAP_MAP.get(colorSet);
        // The cover is center-cropped: getFitOutsideRect picks a source region with the canvas's
        // aspect ratio, which is stretched to fill the whole canvas.
        canvas.drawBitmap(topBitmap, getFitOutsideRect(dstImageRect,topBitmap.getWidth(), topBitmap.getHeight()),
                dstImageRect, paint);

        //重ねる画像を描画する
        topBitmap = RADIO_COLORSET_TOPBITMAP_MAP.get(colorSet);
        // The overlay uses its full source and is fitted inside the canvas, keeping its aspect
        // ratio and centering it. A null paint draws it opaque.
        canvas.drawBitmap(topBitmap, new Rect(0, 0, topBitmap.getWidth(), topBitmap.getHeight()),
                getFitIntsideRect(dstImageRect, topBitmap.getWidth(), topBitmap.getHeight()), null);

        return backgroung;
    }

    /**
     * 画像ファイルを読み込みBitmapを取得します。<br>
     * サイズが大きい場合、Bitmap生成時にInSampleSizeを行います。<br>
     * <br>
     * @param imageFile 画像ファイル
     * @return Bitmap 読み込み失敗時はnullを返却します。
     */
    private Bitmap loadImageFile(File imageFile) {

        // 戻り値
        Bitmap result = null;

        // ストリーム
        FileInputStream is = null;

        // Decoding takes two passes: the first reads only the bounds, and the second decodes
        // pixels at the chosen sample size. The stream is reopened between them because the first
        // pass consumed it.
        try {
            // 画像単体のBitmapサイズを取得するためのオプション
            BitmapFactory.Options option = new BitmapFactory.Options();
            is = new FileInputStream(imageFile);
            // サイズを取得
            option.inJustDecodeBounds = true;
            option.inScaled = false;
            BitmapFactory.decodeStream(is, null, option);
            // When the bounds decode fails, BitmapFactory reports -1 for both sizes. The sample
            // size then stays 1, and the second decode returns null.
            int imageWidth = option.outWidth;
            int imageHeight = option.outHeight;

            //サンプリングサイズを計算
            //幅・高さともMAX_BITMAP_SIZE以下に収まるようにする
            option.inSampleSize = 1;
            // Example with a 3000x2000 image: the start value is floor(3000/1024)=2, and
            // 3000/2=1500 is still over 1024. Three is not a power of two, so the loop moves to 4,
            // where 750x500 fits. Only a power of two ends the loop.
            if (imageWidth > MAX_BITMAP_SIZE || imageHeight > MAX_BITMAP_SIZE) {

                //一旦最小k値を算出
                option.inSampleSize = Math.max((int) Math.floor((float) imageWidth / MAX_BITMAP_SIZE), 1);

                //限界値までループ
                while (imageWidth / option.inSampleSize > MAX_BITMAP_SIZE
                        || imageHeight / option.inSampleSize > MAX_BITMAP_SIZE
                        || Integer.bitCount(option.inSampleSize) != 1) {
                    option.inSampleSize++;
                }
            }
            // ストリームを閉じる
            is.close();
            is = null;
            // 画像を読み込む
            option.inJustDecodeBounds = false;
            is = new FileInputStream(imageFile);
            option.inScaled = false;
            result = BitmapFactory.decodeStream(is, null, option);
        } catch(IOException e) {
            // Any IOException, including a missing file, is logged and leaves result null, which
            // the caller replaces with a blank bitmap.
            Log.w(Log.Tag.OTHER, "catch:", e);
        } finally {

            //ストリームを閉じる
            if (is != null) {
                try {
                    // Closes whichever stream is still open, the reopened one after a normal
                    // decode or a partly used one after an error.
                    is.close();
                } catch (IOException e) {
                    //無視
                }
            }

        }

        return result;
    }

    /**
     * サイズ調整した画像を元に背景画像のOUTSIDEの四角形を割り出します。
     * @param imageRect 指定のイメージ
     * @param imageWidth 元画像の幅
     * @param imageHeight 元画像の高さ
     */
    private Rect getFitOutsideRect(RectF imageRect, int imageWidth, int imageHeight) {

        // ScaleXとScaleYを比較し、大きい方を使用します。
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // A zero or negative size keeps scale 1 on that axis instead of dividing by zero.
        if (imageWidth > 0) {
            scaleX = imageRect.width() / imageWidth;
        }
        if (imageHeight > 0) {
            scaleY = imageRect.height() / imageHeight;
        }
        // The larger scale makes the scaled image cover the target on both axes. Example with a
        // 1000x1000 target and a 2000x1000 image: scaleX 0.5 and scaleY 1.0 give 1.0, and
        // cutX=(2000-1000)*0.5=500, so the source rectangle is (500,0,1500,1000), the centered
        // square.
        float scale = Math.max(scaleX, scaleY);

        // 表示時の画像サイズから画像の端が切れてしまう部分をcutXとcutYに算出します。
        float cutX = (imageWidth - (imageRect.width() / scale)) * 0.5f;
        float cutY = (imageHeight - (imageRect.height() / scale)) * 0.5f;

        float left = cutX;
        float top = cutY;
        float right = (imageRect.width() / scale) + cutX;
        float bottom = (imageRect.height() / scale) + cutY;

        Rect result = new Rect();
        RectF rect = new RectF(left, top, right, bottom);
        // roundOut expands to the enclosing integer rectangle, because the source argument of
        // drawBitmap takes an int Rect.
        rect.roundOut(result);

        return result;
    }

    /**
     * サイズ調整した画像を元にFitの対象位置を取得します。<br>
     * <br>
     * @param imageRect ImageViewの表示領域
     * @param imageWidth InSampleSizeを適用した後の画像の幅
     * @param imageHeight InSampleSizeを適用した後の画像の高さ
     * @return RectF
     */
    private RectF getFitIntsideRect(RectF imageRect, int imageWidth, int imageHeight) {
        // ScaleXとScaleYを比較し、小さい方を使用します。
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // A zero or negative size keeps scale 1 on that axis instead of dividing by zero.
        if (imageWidth > 0) {
            scaleX = imageRect.width() / imageWidth;
        }
        if (imageHeight > 0) {
            scaleY = imageRect.height() / imageHeight;
        }
        // The smaller scale keeps the whole image inside the target. Example with a 1000x1000
        // target and a 500x250 image: scaleX 2 and scaleY 4 give 2, so the image is drawn 1000x500
        // at top (1000-500)*0.5=250, giving (0,250,1000,750).
        float scale = Math.min(scaleX, scaleY);

        float left = (imageRect.width() - (scale * imageWidth)) * 0.5f ;
        float top = (imageRect.height() - (scale * imageHeight)) * 0.5f;
        float rigth = scale * imageWidth + left;
        float bottom = scale * imageHeight + top;
        RectF result = new RectF(left, top, rigth, bottom);

        return result;
    }
}
