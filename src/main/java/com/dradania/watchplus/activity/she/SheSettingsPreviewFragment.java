/*
 * Previews a color set before the user applies it, in either a settings mode or a trimming mode
 * chosen through newInstance. The background is drawn from the user's trimming image, blurred,
 * with the cover and animation layers toggled by whether the set is SH1. Confirming copies the
 * trimming image over the user background, returns the color set name as an OK result and pops the
 * back stack. The preview picture is picked by country type, read from the GATT client service.
 * That read is retried when the service connects if it was unavailable while the view was built.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.location.CountryJudgmentServer;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.FragmentBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.FitImageView;
import com.dradania.watchplus.view.SheColorSet;
import com.dradania.watchplus.view.SheColorSetImageView;

import java.io.File;
import java.io.IOException;

/**
 * Color design preview screen
 */
public class SheSettingsPreviewFragment extends SheFragmentBase {
    /**
     * Argument keys: param1 holds the color set's enum name, param2 the screen type.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Key of the result extra that carries the chosen SheColorSet's name().
     */
    public static final String EXTRA_COLOR_SET = "color_set";

    /**
     * Only TYPE_SETTING is tested; every other value, TYPE_TRIMMING included, takes the trimming
     * layout and navigation.
     */
    public static final int TYPE_SETTING = 1;
    public static final int TYPE_TRIMMING = 2;

    private int mType;
    private SheMainActivity mActivity;
    private View mRootView;

    /**
     * Cached after the first read through a connected service and not queried again; it stays null
     * until then.
     */
    private CountryJudgmentServer.CountryType mCountryType = null;

    /**
     * The set is stored by name() so onCreate can restore it with valueOf, e.g. SH1 -> "SH1" ->
     * SH1.
     */
    public static SheSettingsPreviewFragment newInstance(SheColorSet colorSet, int type) {
        SheSettingsPreviewFragment fragment = new SheSettingsPreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, colorSet.name());
        args.putInt(ARG_PARAM2, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.PREVIEW;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mType stays 0, which is not TYPE_SETTING, so the trimming layout is
        // used.
        if (getArguments() != null) {
            setColorSet(SheColorSet.valueOf(getArguments().getString(ARG_PARAM1)));
            mType = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any other activity
        // type.
        mActivity = (SheMainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContainerWidth(container);
        container.removeAllViews();

        View view = inflater.inflate(R.layout.she_fragment_settings_preview, container, false);
        // Kept so updateImageViewForChina can reach the preview image after the service connects,
        // outside onCreateView.
        mRootView = view;

        // Settings mode hides the return button, its spacer and the left and text parts of the
        // action bar. Trimming mode shows a back button and the preview title, and hides the
        // in-layout title instead.
        if (mType == TYPE_SETTING) {
            view.findViewById(R.id.button_return).setVisibility(View.GONE);
            view.findViewById(R.id.space).setVisibility(View.GONE);
            hideActionBarLeftButton(view);
            hideActionBarText(view);
        } else {
            showActionBarLeftButton(view, "sheen_barbutton_back");
            showActionBarText(view, R.string.preview);
            view.findViewById(R.id.title).setVisibility(View.GONE);
        }

        showActionBarRightButton(view, "sheen_barbutton_close");

        view.findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Return acts only when a target fragment was set. The target gets RESULT_CANCELED
                // with an empty intent before the back press.
                Fragment fragment = getTargetFragment();
                if (fragment != null) {
                    Intent intent = new Intent();
                    fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                    getActivity().onBackPressed();
                    getSheMainActivity().startBackgroundAnimation();
                }
            }
        });

        final FitImageView imageBackground = (FitImageView) view.findViewById(R.id.image_background);

        view.findViewById(R.id.button_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapDrawable drawable = (BitmapDrawable) imageBackground.getDrawable();

                Activity activity = getActivity();
                boolean isDemo = isDemoMode();

                // If the trimming image exists it replaces the user background. If the copy
                // throws, the method returns and the trimming file, result and navigation are left
                // untouched.
                File backgroundImageFile = getUserBackgroundImageFile(activity, isDemo);
                File trimmingImageFile = getUserTrimmingImageFile(getActivity(), isDemoMode());
                // The trimmed image becomes the user background. With no trimmed image, any old
                // background is removed. A failed copy is logged and the screen stays open.
                if (trimmingImageFile.isFile()) {
                    try {
                        GshockplusUtil.copyFile(trimmingImageFile, backgroundImageFile);
                    } catch (IOException e) {
                        Log.e(Log.Tag.USER, "copyFile() failed.", e);
                        return;
                    }
                } else {
                    deleteUserBackgroundImage(activity, isDemo);
                }
                // The trimming file is deleted once it has been applied.
                deleteUserTrimmingImage(activity, isDemo);

                // The result is set before popping so it travels with the modal return animation.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_COLOR_SET, getColorSet().name());

                setResult(FragmentBase.Result.OK, intent);
                setAnimationType(CasioplusActivityBase.FragmentAnimationType.MODAL);

                // In settings mode with SH1, the user background just written is deleted again
                // before the stack is popped back through "SHE_HOME". POP_BACK_STACK_INCLUSIVE
                // also removes that named entry itself.
                if (mType == TYPE_SETTING) {
                    if (getColorSet() == SheColorSet.SH1) {
                        deleteUserBackgroundImage(activity, isDemo);
                    }
                    getFragmentManager().popBackStackImmediate("SHE_HOME",
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    getFragmentManager().popBackStackImmediate("SHE_CHANGE_DESIGN",
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                getSheMainActivity().startBackgroundAnimation();
            }
        });

        // When the service is not yet connected this returns early and onActivityServiceConnected
        // repeats the call.
        updateImageViewForChina();

        return view;
    }

    @Override
    public void onActivityServiceConnected(GattClientService gattService) {
        updateImageViewForChina();
    }

    private void updateImageViewForChina() {
        GattClientService gattService = mActivity.getGattClientService();
        if (gattService == null) {
            return;
        }

        if (mCountryType == null) {
            mCountryType = gattService.getCountryJudgmentServer().getCountryType();
        }
        // Only CN selects the "_ch" preview images. Any other value, including a null country
        // type, uses the default base name.
        if (mCountryType == CountryJudgmentServer.CountryType.CN) {
            SheColorSetImageView imageContents = (SheColorSetImageView) mRootView.findViewById(R.id.image_contents);
            imageContents.setResourceBaseName("sheen_home_preview_android_ch");
        } else {
            SheColorSetImageView imageContents = (SheColorSetImageView) mRootView.findViewById(R.id.image_contents);
            imageContents.setResourceBaseName("sheen_home_preview_android");
        }
    }

    @Override
    protected void onActionBarRightButtonClick(View view) {
        // Close goes back one step in settings mode. In trimming mode it pops through
        // "SHE_CHANGE_DESIGN" like confirming does, but sets no result and leaves the image files
        // alone.
        if (mType == TYPE_SETTING) {
            getActivity().onBackPressed();
        } else {
            setAnimationType(CasioplusActivityBase.FragmentAnimationType.MODAL);
            getFragmentManager().popBackStackImmediate("SHE_CHANGE_DESIGN",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        getSheMainActivity().startBackgroundAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();

        final View rootView = getView();
        if (rootView != null) {
            final FitImageView imageBackground = (FitImageView) rootView.findViewById(R.id.image_background);
            final FitImageView imageBackgroundCover = (FitImageView) rootView.findViewById(R.id.image_background_cover);
            final FitImageView imageAnimationLayerBackground = (FitImageView) rootView.findViewById(R.id.image_animation_layer_background);

            // The blur radius comes from a dimension resource, so its pixel value depends on
            // screen density.
            int radius = getResources().getDimensionPixelSize(R.dimen.she_background_blur);

            Context context = getActivity();
            // The preview always reads the trimming image, not the applied user background.
            final File imageFile = getUserTrimmingImageFile(context, isDemoMode());

            SheColorSet colorSet = getColorSet();
            // For SH1 with no trimming image the blur is cleared and both extra layers are hidden.
            // With an image, the image is blurred and shown with the animation layer.
            if (SheColorSet.SH1.equals(colorSet)) {
                if (!imageFile.isFile()) {
                    imageBackground.clearBlur();
                    imageBackgroundCover.setVisibility(View.INVISIBLE);
                    imageAnimationLayerBackground.setVisibility(View.INVISIBLE);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inScaled false decodes the file at its stored pixel size with no density
                    // scaling.
                    options.inScaled = false;
                    imageBackground.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options));
                    imageBackground.setBlur(radius);
                    imageBackgroundCover.setVisibility(View.INVISIBLE);
                    imageAnimationLayerBackground.setVisibility(View.VISIBLE);
                }
            } else {
                // For other sets the cover stays visible and the blur is applied in both cases.
                // The trimming image replaces the drawable only when the file exists.
                if (!imageFile.isFile()) {
                    imageBackground.setBlur(radius);
                    imageBackgroundCover.setVisibility(View.VISIBLE);
                    imageAnimationLayerBackground.setVisibility(View.INVISIBLE);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    imageBackground.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options));
                    imageBackground.setBlur(radius);
                    imageBackgroundCover.setVisibility(View.VISIBLE);
                    imageAnimationLayerBackground.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
