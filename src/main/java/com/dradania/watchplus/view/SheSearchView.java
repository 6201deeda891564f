/*
 * Customizes the platform SearchView by finding its internal icon, query field, close button and
 * edit frame through framework id names. It then removes the start margins of the icon and edit
 * frame and sets the query text to 12 dp. applyColorSet recolors the query text and hint from the
 * set's ColorPart4 resource. It also swaps the search and clear icons to the drawables for that
 * set.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.dradania.watchplus.R;

public class SheSearchView extends SearchView {

    private ImageView mSearchMagIcon;
    private AutoCompleteTextView mQueryText;
    private ImageView mCloseButton;
    private LinearLayout mSearchEditFrame;

    public SheSearchView(Context context) {
        super(context);
        init();
    }

    public SheSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The name passed carries the full "android:id/..." form, so getIdentifier needs no type
        // or package.
        mSearchMagIcon = (ImageView)findViewById(getIdentifier("android:id/search_mag_icon"));
        mQueryText = (AutoCompleteTextView)findViewById(getIdentifier("android:id/search_src_text"));
        mCloseButton = (ImageView)findViewById(getIdentifier("android:id/search_close_btn"));
        mSearchEditFrame = (LinearLayout)findViewById(getIdentifier("android:id/search_edit_frame"));

        // The child views are still looked up in the layout editor; only the layout changes are
        // skipped.
        if (isInEditMode()) {
            // 編集モードではLayoutの設定変更処理をしない.
            return;
        }

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) mSearchMagIcon.getLayoutParams();
        layoutParams.setMarginStart(0);

        layoutParams =
                (LinearLayout.LayoutParams) mSearchEditFrame.getLayoutParams();
        layoutParams.setMarginStart(0);

        mQueryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    }

    private int getIdentifier(String str) {
        Resources resources = getContext().getResources();
        return resources.getIdentifier(str, null, null);
    }

    /**
     * 検索文字入力欄を取得.
     */
    public EditText getQueryText() {
        // Returns the AutoCompleteTextView found in init, typed as EditText.
        return mQueryText;
    }

    /**
     * カラーセット切替
     *
     * @param set
     */
    public void applyColorSet(SheColorSet set) {
        // 文字色
        setTextColor(set);
    }

    /**
     * 文字色, アイコンを設定
     *
     * @param set
     */
    private void setTextColor(SheColorSet set) {
        // 文字色のリソース取得
        int resourceId = SheColorSetUtils.getColorResId(set, SheColorPart.ColorPart4);
        // 設定
        if (resourceId != 0) {
            // 文字色設定
            int color = this.getContext().getResources().getColor(resourceId);
            mQueryText.setTextColor(color);
            mQueryText.setHintTextColor(color);
        }

        // アイコンのリソース取得
        int iconId = R.drawable.sheen_icon_searchbar_sh1;
        int clearIconId = R.drawable.sheen_button_clear_searchbar_sh1;
        switch (set) {
            case SH2:
                iconId = R.drawable.sheen_icon_searchbar_sh2;
                clearIconId = R.drawable.sheen_button_clear_searchbar_sh2;
                break;
            case SH3:
                iconId = R.drawable.sheen_icon_searchbar_sh3;
                clearIconId = R.drawable.sheen_button_clear_searchbar_sh3;
                break;
            case SH4:
                iconId = R.drawable.sheen_icon_searchbar_sh4;
                clearIconId = R.drawable.sheen_button_clear_searchbar_sh4;
                break;
        }
        // 設定
        mSearchMagIcon.setImageResource(iconId);
        mCloseButton.setImageResource(clearIconId);
    }
}
