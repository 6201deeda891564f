/*
 * Lets the user rename the connected watch and pick a residence city before entering the home
 * screen. Views are filled from the GATT client service when the view is created and again when
 * the service connects. The name read then and the first residence city become baselines, and
 * edits and city-list results are compared with them to label the start button. Start either
 * writes the new name to the watch over Bluetooth, saving name and city only after the watch
 * reports success, or saves a changed city alone and waits 600 ms. Both paths end with a fade-out
 * and a switch to the home fragment.
 */
package com.dradania.watchplus.activity.she;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.CasioplusActivityUtil;
import com.dradania.watchplus.activity.FragmentBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusUIPrefs;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;

import java.util.ArrayList;
import java.util.List;

public class SheNicknameFragment extends SheFragmentBase {

    /**
     * Dialog number passed with every write error dialog shown here.
     */
    private static final int DEFAULT_DIALOG_NO = 0;

    /**
     * Request number for the city list; onFragmentResult accepts a result only when it carries
     * this number.
     */
    private static final int RESIDENCE_CITY_LIST_REQUEST_NO = 0;

    private CasioplusActivityBase mActivity;

    private View mRootView;

    /**
     * Baseline watch name, taken from WatchInfo in updateEditText; it stays null until a device
     * and its type are known, and while null the name never counts as changed.
     */
    private String mOriginName = null;

    private EditText mEditText;

    /**
     * Baseline residence city, captured once by updateResidence; compared by city number with the
     * current selection.
     */
    private CityInfo mOriginResidenceCityInfo = null;

    /**
     * City the user has chosen, starting equal to the baseline and replaced by each OK result from
     * the city list.
     */
    private CityInfo mCurrentResidenceCityInfo = null;

    private MoveToHomeAnimationController mMoveToHomeAnimationController;

    /**
     * Relabels the start button on every keystroke so it reflects whether the name differs from
     * the baseline.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateStartButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Every tap first hides the soft keyboard; only the start button and the home-city row then
     * trigger an action, and other areas fall to the default branch.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View aView) {
            if (mEditText != null) {
                hideSoftInput(mEditText);
            }
            switch (aView.getId()) {
                case R.id.button_start:
                    onClickStart();
                    break;
                case R.id.layout_select_home:
                    hideSoftInput(mEditText);
                    // The city list is opened for a result, which comes back through
                    // onFragmentResult with RESIDENCE_CITY_LIST_REQUEST_NO.
                    SheCityListFragment cityListFragment =
                            SheCityListFragment.newInstance(false, ScreenType.RESIDENCE_SETTINGS);
                    moveToNextForResult(cityListFragment, RESIDENCE_CITY_LIST_REQUEST_NO);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.NO_DATA; //サイズ調整無し
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CasioplusActivityBase, or this cast throws ClassCastException; the
        // fragment relies on it for the GATT service, progress display and application access.
        mActivity = (CasioplusActivityBase) activity;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        setContainerWidth(aContainer);
        mRootView = aInflater.inflate(R.layout.she_fragment_nickname, aContainer, false);
        mEditText = (EditText) mRootView.findViewById(R.id.edittext_watch_name);
        mRootView.findViewById(R.id.button_start).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_select_home).setOnClickListener(mOnClickListener);
        hideActionBarLeftButton(mRootView);
        hideActionBarText(mRootView);
        hideActionBarRightButton(mRootView);
        // Both fill-ins need the GATT service; if it is not ready yet they wait, and
        // onActivityServiceConnected repeats them.
        updateEditText();
        updateResidence();
        mMoveToHomeAnimationController = new MoveToHomeAnimationController(mRootView);

        // ルートビューと各領域のタップも同じリスナーで受ける
        mRootView.setOnClickListener(mOnClickListener);
        // Because these areas share the listener, tapping outside the text field dismisses the
        // keyboard without other effects.
        mRootView.findViewById(R.id.layout_watch_name).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_select_home_label).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.layout_select_home).setOnClickListener(mOnClickListener);

        return mRootView;
    }

    @Override
    public void onActivityServiceConnected(GattClientService aService) {
        // Repeats the view fill-in now that the service exists, covering the case where
        // onCreateView ran before the connection.
        updateEditText();
        updateResidence();
    }

    @Override
    protected void onFragmentResult(int aRequestNo, FragmentBase.Result aResult, Intent aData) {
        // Only an OK result with data for the city request is used; a cancelled list or a missing
        // "city_info" extra leaves the current selection unchanged.
        if ((aRequestNo == RESIDENCE_CITY_LIST_REQUEST_NO) && (aResult == FragmentBase.Result.OK) && (aData != null)) {
            CityInfo cityInfo = (CityInfo) aData.getParcelableExtra("city_info");
            if (cityInfo != null) {
                // Only the current selection changes, so the original city stays the baseline for
                // change detection and saveResidence.
                mCurrentResidenceCityInfo = cityInfo;
                updateResidence();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the text field still exists, before the view hierarchy is torn
        // down.
        if (mEditText != null) {
            hideSoftInput(mEditText);
        }
        super.onDestroyView();
    }

    private void updateEditText() {
        GattClientService gattClientService = mActivity.getGattClientService();
        // Without the service, a progress indicator is shown and nothing is filled; the later
        // service-connected call redoes this work and clears the progress.
        if (gattClientService == null) {
            mActivity.showProgress(true);
            return;
        } else {
            mActivity.showProgress(false);
        }
        BluetoothDevice connectionDevice = gattClientService.getConnectionDevice();
        GshockplusUtil.DeviceType connectionDeviceType = gattClientService.getConnectionDeviceType();
        if (connectionDevice != null && connectionDeviceType != null) {
            WatchInfo watchInfo = gattClientService.getWatchInfo(connectionDevice);
            // The stored name becomes the baseline that edits are compared against.
            mOriginName = watchInfo.getName();

            // SHEENの場合、Device Nameと一致する場合はSHEENに変更するようにする.
            if (CasioplusActivityUtil.isSheen(connectionDeviceType) && (watchInfo.getDeviceName().equals(mOriginName))) {
                // The name returned by the service replaces the baseline and is saved, so this
                // automatic rename does not show as a user change on the start button.
                mOriginName = gattClientService.updateLimitedWatchName(connectionDeviceType, "SHEEN");
                watchInfo.setName(mOriginName);
                saveWatchName(mOriginName);
            }

            // For device types with limited watch names, input is restricted by the filters
            // GshockplusUtil supplies for that type.
            if (connectionDeviceType.isLimitedWatchName()) {
                mEditText.setFilters(GshockplusUtil.getWatchNameInputFilters(connectionDeviceType));
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            // Text is filled before the watcher is attached below, so the start button gets its
            // first word from the updateStartButton call at the end.
            if (mOriginName != null) {
                mEditText.setHint(mOriginName);
                mEditText.setText(mOriginName);
                mEditText.setSelection(mOriginName.length());
            }
        }
        // The watcher is attached only after the text is set, so filling the field does not fire
        // it.
        mEditText.addTextChangedListener(mTextWatcher);
        updateStartButton();
    }

    private void updateResidence() {
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            return;
        }

        // The baseline is fetched once; later calls keep both the baseline and any city the user
        // has already picked.
        if (mOriginResidenceCityInfo == null) {
            mOriginResidenceCityInfo =
                    CasioplusActivityUtil.getResidenceCityInfo(gattClientService,
                            gattClientService.getConnectionDeviceType());
            mCurrentResidenceCityInfo = mOriginResidenceCityInfo;
        }

        TextView residence = (TextView) mRootView.findViewById(R.id.text_residence);
        residence.setText(mCurrentResidenceCityInfo.getDisplayCityForApp());
    }

    private void updateStartButton() {
        // Example: name unchanged but city moved from number 5 to 7 gives true, so the button
        // reads send_and_start; with neither changed it reads skip.
        boolean isChanged = isChangedResidenceCityInfo() || isChangedWatchName();
        Button startButton = (Button) mRootView.findViewById(R.id.button_start);
        startButton.setText(isChanged ? R.string.send_and_start : R.string.skip);
    }

    private String getEditWatchName() {
        String name = mEditText.getText().toString();
        // An emptied field falls back to the hint, which holds the original name, so clearing the
        // text counts as no change rather than an empty name.
        if (TextUtils.isEmpty(name)) {
            name = mEditText.getHint().toString();
        }
        return name;
    }

    private boolean isChangedWatchName() {
        if (mOriginName != null) {
            // Example: baseline "ABC" and field "ABD" returns true; field cleared returns "ABC"
            // through the hint and so false.
            return !mOriginName.equals(getEditWatchName());
        }
        return false;
    }

    private boolean isChangedResidenceCityInfo() {
        if ((mOriginResidenceCityInfo != null) && (mCurrentResidenceCityInfo != null)) {
            // Cities are compared by city number only; if either side is null the city counts as
            // unchanged.
            return mOriginResidenceCityInfo.getCityNo() != mCurrentResidenceCityInfo.getCityNo();
        }
        return false;
    }

    @Override
    public Animator onCreateAnimator(int aTransit, boolean anEnter, int aNextAnim) {
        // Only fragment-open transitions get the custom 400 ms animation: entering fades in while
        // scaling from 0.95 to 1, leaving fades out while scaling from 1 to 1.05.
        if (aTransit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            ObjectAnimatorBuilder objectAnimatorBuilder = new ObjectAnimatorBuilder(mRootView);
            if (anEnter) {
                objectAnimatorBuilder.addFadeInAnimation(0, 400, ObjectAnimatorBuilder.Easing.EASE_OUT);
                objectAnimatorBuilder.addScaleAnimation(0, 400, ObjectAnimatorBuilder.Easing.EASE_OUT, 0.95f, 1f);
            } else {
                objectAnimatorBuilder.addFadeOutAnimation(0, 400, ObjectAnimatorBuilder.Easing.EASE_OUT);
                objectAnimatorBuilder.addScaleAnimation(0, 400, ObjectAnimatorBuilder.Easing.EASE_OUT, 1f, 1.05f);
            }
            return objectAnimatorBuilder.build();
        } else {
            return super.onCreateAnimator(aTransit, anEnter, aNextAnim);
        }
    }

    /**
     * Holds the root view that the animation controllers animate.
     */
    private abstract static class AnimationControllerBase {

        protected final View mRootView;

        public AnimationControllerBase(View aRootView) {
            mRootView = aRootView;
        }
    }

    /**
     * Empty AnimatorListener so subclasses override only the callbacks they need.
     */
    private abstract static class AbsAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }
    }

    /**
     * Fades the whole screen out and, when the fade ends, replaces this fragment with the home
     * fragment.
     */
    private final class MoveToHomeAnimationController extends AnimationControllerBase {

        public MoveToHomeAnimationController(View aRootView) {
            super(aRootView);
        }

        /**
         * The list holds a single fade-out animator, played through an AnimatorSet so one end
         * listener can trigger the switch.
         */
        public void startAnimation() {
            List<Animator> animatorList = new ArrayList<>();
            ObjectAnimatorBuilder objectAnimatorBuilder = null;

            // フェードアウト
            objectAnimatorBuilder = new ObjectAnimatorBuilder(mRootView);
            objectAnimatorBuilder.addFadeOutAnimation(0, 400, ObjectAnimatorBuilder.Easing.EASE_OUT);
            animatorList.add(objectAnimatorBuilder.build());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.addListener(new AbsAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d(Log.Tag.OTHER, "SheNicknameFragment.MoveToHomeAnimationController onAnimationEnd");
                    // Clears the root's children once the fade finishes, before the home fragment
                    // is shown.
                    if (mRootView instanceof ViewGroup) {
                        ((ViewGroup) mRootView).removeAllViews();
                    }
                    SheHomeFragment fragment = new SheHomeFragment();
                    // The home fragment gets no transition animation of its own but runs its enter
                    // animation.
                    fragment.setAnimationType(CasioplusActivityBase.FragmentAnimationType.NONE);
                    fragment.setEnterAnimationEnabled(true);
                    moveToNextNoBack(fragment);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * A changed name goes to the watch first, and the residence is saved only after the write
     * succeeds; otherwise a changed city is saved at once and the move home follows 600 ms later.
     */
    private void onClickStart() {
        if (isChangedWatchName()) {
            requestWriteCwfsWatchName(getEditWatchName());
        } else {
            if (isChangedResidenceCityInfo()) {
                saveResidence();
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    moveToSheHomeFragmentWithAnimation();
                }
            }, 600);
        }
    }

    private void moveToSheHomeFragmentWithAnimation() {
        // ユーザー背景画像がある場合は背景もフェードさせる.
        if (getUserBackgroundImageFile(mActivity, isDemoMode()).isFile()) {
            getSheMainActivity().startBackgroundFadeAnimation();
        }

        mMoveToHomeAnimationController.startAnimation();
    }

    private void saveWatchName(String aWatchName) {
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            return;
        }
        BluetoothDevice connectionDevice = gattClientService.getConnectionDevice();
        if (connectionDevice == null) {
            return;
        }

        WatchInfo watchInfo = gattClientService.getWatchInfo(connectionDevice);
        // Only paired watches are updated; if the service, the connected device or pairing is
        // missing, nothing is stored.
        if (!watchInfo.isPaired()) {
            return;
        }

        // Updates the in-memory WatchInfo and then persists it through the application's database
        // helper.
        watchInfo.setName(aWatchName);
        GshockplusApplicationBase application = (GshockplusApplicationBase) mActivity.getApplication();
        application.getDBHelper().insertOrUpdatePairedWatchInfo(watchInfo);
    }

    private void saveResidence() {
        // Writes the new city number to the UI preferences only when both cities exist and their
        // numbers differ.
        if ((mOriginResidenceCityInfo != null) && (mCurrentResidenceCityInfo != null)
                && (mOriginResidenceCityInfo.getCityNo() != mCurrentResidenceCityInfo.getCityNo())) {
            CasioplusUIPrefs.setResidenceCityNo(mActivity, mCurrentResidenceCityInfo.getCityNo());
        }
    }

    /**
     * Time in milliseconds, 20 seconds, to wait for the watch to answer a name write before
     * reporting an error.
     */
    private static final int REQUEST_TIMEOUT = 20000;

    private void requestWriteCwfsWatchName(final String aWatchName) {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteCwfsWatchName() name=" + aWatchName);
        GattClientService gattClientService = mActivity.getGattClientService();
        if (gattClientService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
            // Without the service or the watch-features service, the write fails at once with the
            // same error dialog as a timeout.
            showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
            return;
        }
        final RemoteCasioWatchFeaturesService service = gattClientService.getCasioWatchFeaturesService();
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found CASIO Watch Features Service.");
            showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
            return;
        }

        mActivity.showProgress(true);

        // Message 1 is the timeout; its obj carries the listener so the timeout path can
        // unregister it. The Handler is created on the calling UI thread, so it runs there.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message aMsg) {
                if (aMsg.what == 1) {
                    service.removeListener(
                            (RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase) aMsg.obj);
                    mActivity.showProgress(false);
                    showWriteErrorDialog(6, DEFAULT_DIALOG_NO);
                }
            }
        };
        // Whichever of the reply and the timeout comes first wins: the reply acts only while the
        // timeout message is still queued, and a reply after the timeout is ignored.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase listener =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {

            @Override
            public void onWriteWatchName(final int aStatus) {
                service.removeListener(this);
                // Removing the pending message cancels the timeout so no error dialog follows a
                // received reply.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                    // The result is handled through runOnUiThread because it updates views and
                    // starts animations.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mActivity.showProgress(false);
                            // Status 0 is treated as success: name and residence are saved and the
                            // screen moves home; any other status is shown in the error dialog.
                            if (aStatus == 0) {
                                // 成功したので保存する
                                saveWatchName(aWatchName);
                                saveResidence();
                                moveToSheHomeFragmentWithAnimation();
                            } else {
                                showWriteErrorDialog(aStatus, DEFAULT_DIALOG_NO);
                            }
                        }
                    });
                }
            }
        };
        // The listener and the timeout are both set up before the write starts, so a quick reply
        // still finds the timeout message pending.
        service.addListener(listener);
        handler.sendMessageDelayed(handler.obtainMessage(1, listener), REQUEST_TIMEOUT);

        service.writeCasioWatchName(aWatchName);
    }
}
