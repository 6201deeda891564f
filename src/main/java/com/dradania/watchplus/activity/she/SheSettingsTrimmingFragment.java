/*
 * Trimming screen: takes an image URI string from the arguments, shows the image in a
 * SheTrimmingImageView, and loads it once the layout has a height and again whenever that height
 * changes. The next button crops the image, saves the bitmap to the user trimming file and moves
 * on to colour selection, while the close button goes back. The colour set is fixed to SH1.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.SheColorSet;
import com.dradania.watchplus.view.SheTrimmingImageView;

/**
 * トリミング画面.
 */
public class SheSettingsTrimmingFragment extends SheFragmentBase {
	/**
	 * Parsed in onCreate from the argument string; it stays null when the fragment has no
	 * arguments.
	 */
	private Uri mImageUri = null;
	/**
	 * Height of the last layout pass that loaded the image; zero makes the next pass load it.
	 */
	private int mHeightContainer = 0;
	
    private static final String ARG_PARAM1 = "param1";
    
	@Override
	protected ScreenType getScreenType() {
		return ScreenType.TRIMMING;
	}
	
	public static SheSettingsTrimmingFragment newInstance(String param1) {
		SheSettingsTrimmingFragment fragment = new SheSettingsTrimmingFragment();
	    Bundle args = new Bundle();
	    args.putString(ARG_PARAM1, param1);
	    fragment.setArguments(args);
		return fragment;
	}

	public SheSettingsTrimmingFragment() {
		// The colour set is applied both here and again in onCreate.
		setColorSet(SheColorSet.SH1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setColorSet(SheColorSet.SH1);
		if (getArguments() != null) {
			mImageUri = Uri.parse(getArguments().getString(ARG_PARAM1));
		}
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before super so no layout callback reaches a view that is being
        // torn down.
        removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        super.onDestroyView();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContainerWidth(container);
		container.removeAllViews();		
		final ViewGroup ret = (ViewGroup)inflater.inflate(R.layout.she_fragment_settings_trimming, container, false);
		
		hideActionBarLeftButton(ret);
		hideActionBarText(ret);
		showActionBarRightButton(ret, "sheen_barbutton_close");
		ret.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {//次へボタンが押された時の処理。
			@Override
			public void onClick(View v) {
				//キャンバスから書き出してトリミング画像として保存
				SheTrimmingImageView image = (SheTrimmingImageView)ret.findViewById(R.id.image_contents);
				// The bitmap is saved and then recycled, so it must not be used after saving.
				Bitmap bitmap = image.trimmingImage(mImageUri);
				
				// トリミング画像を保存
				saveBitmap(getUserTrimmingImageFile(getActivity(), isDemoMode()), bitmap);
		        bitmap.recycle();		        
				SheSettingsSelectColorFragment nextFragment = new SheSettingsSelectColorFragment();
				moveToNextForResultWithTarget(nextFragment);
			}
		});
		
        // 次回onGlobalLayout()が呼ばれた際に再描画を行う
        mHeightContainer = 0;
        // Example: the first pass with height 1200 differs from 0 and loads the image; later
        // passes at 1200 do nothing; a pass at a new height loads it again.
        ret.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

		return ret;
	}
	
    /**
     * Stays registered until onDestroyView and runs on every layout pass, but reloads only when the
     * height changes. A change in width alone leaves the image as it is.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        	// getView returns null once the view is gone, and then the pass is skipped.
        	View view = SheSettingsTrimmingFragment.this.getView();
        	if (view == null) {
        		return;
        	}
            int width = view.getWidth();
            int height = view.getHeight();
            // TODO: 縦横変換でも対応できないか検討
            if (mHeightContainer != height) {
            	// The screen size is set before the image is loaded and initialized.
            	SheTrimmingImageView imageView = (SheTrimmingImageView)view.findViewById(R.id.image_contents);
            	imageView.setScreenSize(new Point(width, height));
            	imageView.loadImageUri(mImageUri);
            	imageView.initialize();
                mHeightContainer = height;
            }
        }
    };
    	
	@Override
	protected void onActionBarRightButtonClick(View v) {
		// 閉じるボタンでこの画面を開いた前画面に戻る
		getActivity().onBackPressed();
	}
}
