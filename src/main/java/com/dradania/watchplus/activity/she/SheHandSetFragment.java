/*
 * Runs the hand-alignment screen: the user picks a watch hand, the app drives it to its reference
 * position over BLE, the user nudges it with hold-to-move buttons, and the new position is written
 * back to the watch. A Mode value drives updateLayout, which shows or hides the message, number
 * overlay, adjust buttons and done button, and wires click and touch listeners only for the
 * current mode. Every BLE write goes through requestWriteWfsSettingForHandSet, which adds a
 * one-shot reply listener and a 20-second timeout. HandSetEventProgress waits for both the watch's
 * reply and the end of the on-screen animation before calling its onFinish. startLayout needs the
 * GATT service to be connected; stopLayout sends the end command and turns hand-set indications
 * off.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.HandSetCommand;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.SheColorSetImageView;
import com.dradania.watchplus.watchface.WatchfaceController.HandType;
import com.dradania.watchplus.watchface.WatchfaceControllerBase;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.IMotorAnimationListener;
import com.dradania.watchplus.watchface.WatchfaceControllerBase.MotorAnimationLevel;
import com.dradania.watchplus.watchface.WatchfaceHandSetController;
import com.dradania.watchplus.watchface.WatchfaceHandSetControllerBase;

import java.util.ArrayList;
import java.util.List;

public class SheHandSetFragment extends SheFragmentBase {
    /**
     * OUT_HAND_SET is terminal: once it is set, updateLayout returns without changing mode, so
     * nothing can move the screen back into another state.
     */
    private enum Mode {
        SELECT_HAND, // 針選択
        WAIT_STANDARD_POSITION, // 針自動合わせ
        ANIMATION_START_HAND_SET, HAND_SET, // HAND SET
        ANIMATION_FINISH_HAND_SET, OUT_HAND_SET, // HAND SETを終了（Activityも終了）
    }

    /**
     * Dialog numbers handed to showWriteErrorDialog; onDismissDialog leaves the screen only for
     * ERROR_DIALOG_NO, so a WARN dialog just informs and the screen stays.
     */
    private static final int WARN_DIALOG_NO = 0;
    private static final int ERROR_DIALOG_NO = 1;
    /**
     * Milliseconds, so 20 seconds before a write with no reply is treated as failed.
     */
    private static final int REQUEST_TIMEOUT = 20000;

    private CasioplusActivityBase       mActivity = null;
    private View mRootView;
    private OnTouchAdjustButtonListener mOnTouchAdjustButtonListener;

    /** 現在のダイアログ管理番号 */
    private int mCurrentDialogNumber = 0;
    private WatchfaceHandSetControllerBase mWatchfaceController = null;
    private Mode mMode = Mode.SELECT_HAND;
    /**
     * Remembers whether the show animation has already run, so updateSetWatchView animates only
     * when visibility actually changes.
     */
    private boolean mIsShowSetWatchView = false;    // WATCHボタンを表示中か
    private boolean mIsShowHandSetAddMessage = false; // HAND SET時に追加メッセージを表示するか
    /** WatchFeaturesServiceを保持 */
    private RemoteCasioWatchFeaturesService mWatchFeaturesService = null;
    /**
     * Screen-wide listener that stays registered from startLayout to stopLayout; each callback
     * hands its work to runOnUiThread before touching fields or views.
     */
    private final RemoteWatchFeatureServiceListenerBase mWatchFeatureServiceListener = new RemoteWatchFeatureServiceListenerBase() {
        @Override
        public void onWriteSettingForHandSet(final int aStatus) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mHandSetEventProgress != null) {
                        mHandSetEventProgress.onWriteResponse(aStatus);
                    }
                    // Any non-zero status is a failure; the dialog number is whichever one the
                    // most recent request stored.
                    if (aStatus != 0) {
                        showWriteErrorDialog(aStatus, mCurrentDialogNumber);
                    }
                }
            });
        }
        @Override
        public void onChangedWfsSettingForHandSet(List<HandSetCommand> aCommands) {
            // Only the first command in the list is acted on; an empty or null list is ignored.
            if (aCommands == null || aCommands.isEmpty()) {
                return;
            }
            final HandSetCommand command = aCommands.get(0);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mHandSetEventProgress != null) {
                        mHandSetEventProgress.onIndicate(command);
                    }
                    // 終了コマンド(7)のIndicateを受けたら画面を終了する
                    if (command.getCommandId() == 7) {
                        mMode = Mode.OUT_HAND_SET;
                        // Back is re-enabled first because this fragment's onBackPressed swallows
                        // the key while mIsEnableBack is false; setting OUT_HAND_SET also makes
                        // stopLayout skip sending the end command a second time.
                        mIsEnableBack = true;
                        mActivity.onBackPressed();
                    }
                }
            });
        }
    };
    /**
     * Progress tracker for the operation now in flight, or null when none is pending; updateLayout
     * reads it to decide whether to show the back button.
     */
    private HandSetEventProgress mHandSetEventProgress = null;
    /** ActionBarの戻るボタン有効 */
    private boolean mIsEnableBack = true;
    /** 当たり判定ViewIDに対応する針のViewIDを保持する。keyは当たり判定となるViewID、valueは針のViewID */
    private final SparseIntArray mNumberHandResIdMap = new SparseIntArray();
    /**
     * Set only when the 12-hour hand or the date wheel is selected; finishHandSetMode restores the
     * view order and clears it.
     */
    private MoveViewController   mHour12MoveViewController = null;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.HAND_SET;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must be a CasioplusActivityBase, otherwise this cast throws.
        mActivity = (CasioplusActivityBase)activity;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        // The connected model picks both the inflated layout and the controller's behaviour.
        final DeviceType deviceType = mActivity.getConnectedDeviceType();

        if (deviceType == DeviceType.SHEEN_SHB_200) {
            mRootView = aInflater.inflate(R.layout.she_fragment_hand_set_shb200, aContainer, false);
        } else {
            mRootView = aInflater.inflate(R.layout.she_fragment_hand_set_shb100, aContainer, false);
        }

        // Mapに登録
        mNumberHandResIdMap.put(R.id.view_hand_basetime_second_area, R.id.image_hand_basetime_second);
        mNumberHandResIdMap.put(R.id.view_hand_basetime_minute_area, R.id.image_hand_basetime_minute);
        mNumberHandResIdMap.put(R.id.view_hand_basetime_hour12_area, R.id.image_hand_basetime_hour12);
        mNumberHandResIdMap.put(R.id.view_hand_worldtime_area, R.id.image_hand_worldtime_minute);
        mNumberHandResIdMap.put(R.id.view_hand_worldtime_hour24_area, R.id.image_hand_worldtime_hour24);
        // Numbered buttons resolve to the same hand views as the hit areas, except number 6, which
        // resolves to the date-wheel area.
        mNumberHandResIdMap.put(R.id.view_number1, R.id.image_hand_basetime_second);
        mNumberHandResIdMap.put(R.id.view_number2, R.id.image_hand_basetime_minute);
        mNumberHandResIdMap.put(R.id.view_number3, R.id.image_hand_basetime_hour12);
        mNumberHandResIdMap.put(R.id.view_number4, R.id.image_hand_worldtime_minute);
        mNumberHandResIdMap.put(R.id.view_number5, R.id.image_hand_worldtime_hour12);
        mNumberHandResIdMap.put(R.id.view_number6, R.id.view_datewheel_area);
        mNumberHandResIdMap.put(R.id.view_number7, R.id.image_hand_worldtime_hour24);

        mOnTouchAdjustButtonListener = new OnTouchAdjustButtonListener();
        hideActionBarRightButton(mRootView); // 右ボタンは無い

        // コントローラー作成
        mWatchfaceController = new WatchfaceHandSetController(mRootView.findViewById(R.id.layout_watchface), new Handler(), deviceType);

        // Returns early if the GATT service is not yet available; onActivityServiceConnected calls
        // startLayout again once it is.
        startLayout();
        return mRootView;
    }

    private void setEnabledButtons(boolean aIsEnabled) {
        // Once the screen is leaving, a request to disable must not bring the progress back and
        // block the back path.
        if (mMode == Mode.OUT_HAND_SET && aIsEnabled == false) {
            return;
        }

        // BLE中のプログレスを表示/非表示とする
        mActivity.showProgress(!aIsEnabled);
        // The back key is blocked for the whole time a BLE operation is running.
        mIsEnableBack = aIsEnabled;
    }

    @Override
    public void onActivityServiceConnected(GattClientService aService) {
        // Second entry point for setup, for when the service connects after the view was created.
        startLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down BLE state whenever the fragment is destroyed, however it was left.
        stopLayout();
    }

    private void startLayout() {
        final GattClientService gattClient = mActivity.getGattClientService();
        if (gattClient == null) return;

        // Home-time city info is applied only when it can be read from the client.
        final DSTCityInfo cityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(gattClient);
        if (cityInfo != null) {
            mWatchfaceController.setHTCityInfo(cityInfo);
        }
        // Starts every session in hand selection.
        updateLayout(Mode.SELECT_HAND);

        // クリックリスナー登録
        for (int id : new int[] {
                R.id.view_hand_basetime_second_area,
                R.id.view_hand_basetime_minute_area,
                R.id.view_hand_basetime_hour12_area,
                R.id.view_hand_worldtime_area,
                R.id.view_datewheel_area,
                R.id.view_hand_worldtime_hour24_area,
                R.id.view_number1,
                R.id.view_number2,
                R.id.view_number3,
                R.id.view_number4,
                R.id.view_number5,
                R.id.view_number6,
                R.id.view_number7,
        }) {
            // IDs missing from the inflated layout are skipped.
            View view = mRootView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(mOnClickListener);
            }
        }

        // If this is null, later writes fail at once with status 6 through
        // requestWriteWfsSettingForHandSet.
        mWatchFeaturesService = gattClient.getCasioWatchFeaturesService();
        if (mWatchFeaturesService != null) {
            mWatchFeaturesService.addListener(mWatchFeatureServiceListener);
            // HAND SETのIndicationを有効にする
            mWatchFeaturesService.writeEnabledCasioSettingForHandSetIndication(true);
        }

        // 指定モードに切り替え
        final List<HandSetCommand> commands = new ArrayList<>();
        commands.add(new HandSetCommand(6));
        // Uses ERROR_DIALOG_NO, so if this first command fails, dismissing the dialog closes the
        // screen through onDismissDialog.
        requestWriteWfsSettingForHandSet(commands, ERROR_DIALOG_NO);

    }

    private void stopLayout() {
		// Without a GATT service there is nothing to tear down.
		if (mActivity.getGattClientService() == null) {
			return;
		}

        if (mWatchFeaturesService != null) {
            // The screen listener is removed before the end command is sent, so replies to that
            // last write reach only its one-shot listener.
            mWatchFeaturesService.removeListener(mWatchFeatureServiceListener);
        }

        // Skips the end command when the screen is already leaving, e.g. after the watch indicated
        // command 7 or after an error dialog.
        if (mMode != Mode.OUT_HAND_SET) {
            mMode = Mode.OUT_HAND_SET;

            // HAND SET終了コマンドを送信
            final List<HandSetCommand> commands = new ArrayList<>();
            commands.add(new HandSetCommand(7));
            // WARN_DIALOG_NO, so a failure here does not trigger another back navigation.
            requestWriteWfsSettingForHandSet(commands, WARN_DIALOG_NO);
        }

        if (mWatchFeaturesService != null) {
            // 画面を抜けたので、Indicationを無効にする
            mWatchFeaturesService.writeEnabledCasioSettingForHandSetIndication(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!mIsEnableBack) {
            // Returning true consumes the key, so the activity stays on screen during BLE traffic.
            return true;
        }

        // In HAND_SET, back returns to hand selection instead of leaving the screen.
        if (mMode == Mode.HAND_SET) {
            finishHandSetMode();
            return true;
        }

        return super.onBackPressed();
    }

    private void updateLayout(final Mode aMode) {
        if (mWatchfaceController == null) {
            return;
        }

        // Once the screen is leaving or the activity is finishing, views are left as they are and
        // the mode stays terminal.
        if (mMode == Mode.OUT_HAND_SET || mActivity.isFinishing()) {
            // HandSet終了アクションを待っているだけで画面描画が必要ない状態かActivityが破棄されている場合
            return;
        }

        mMode = aMode;
        final TextView textMessage = (TextView)mRootView.findViewById(R.id.text_message);

        if (mMode == Mode.ANIMATION_START_HAND_SET
                || mMode == Mode.ANIMATION_FINISH_HAND_SET) {
            textMessage.setVisibility(View.GONE);
        } else {
            textMessage.setVisibility(View.VISIBLE);
        }

        if (mMode == Mode.SELECT_HAND) {
            textMessage.setText(R.string.handset_select_hand);
        } else if (mMode == Mode.WAIT_STANDARD_POSITION) {
            textMessage.setText(R.string.handset_move_reference_position);
        } else if (mMode == Mode.HAND_SET) {
            if (mIsShowHandSetAddMessage) {
                // The second line is the synchronized-hands note, shown only when
                // moveStandardPosition set the flag.
                textMessage.setText(getString(R.string.eqb900_62) + "\n" + getString(R.string.eqb900_61));
            } else {
                textMessage.setText(R.string.eqb900_62);
            }
        }

        if (mMode == Mode.SELECT_HAND) {
            // Stops any animation still running on the watch face before it is hidden.
            mRootView.findViewById(R.id.layout_watchface).clearAnimation();
            mWatchfaceController.setSelectHandMode();
        }

        // 各針を選択可能にする
        for (int id : new int[] {
                R.id.image_hand_basetime_second,
                R.id.image_hand_basetime_minute,
                R.id.image_hand_basetime_hour12,
                R.id.image_hand_worldtime_minute,
                R.id.image_hand_worldtime_hour12,
                R.id.image_hand_worldtime_hour24,
        }) {
            View view = mRootView.findViewById(id);
            if (view != null) {
                // Hands are clickable only while a hand is being chosen.
                view.setClickable(mMode == Mode.SELECT_HAND);
            }
        }

        View numbers = mRootView.findViewById(R.id.layout_numbers);
        if (numbers != null) {
            numbers.setVisibility(mMode == Mode.SELECT_HAND ? View.VISIBLE : View.GONE);
        }
        View watchface = mRootView.findViewById(R.id.layout_watchface);
        if (watchface != null) {
            // During selection the watch face is fully transparent and the numbers overlay is
            // shown in its place.
            watchface.setAlpha(mMode == Mode.SELECT_HAND ? 0 : 1);
        }

        View adjustButtons = mRootView.findViewById(R.id.layout_adjust_buttons);
        if (mMode == Mode.ANIMATION_START_HAND_SET || mMode == Mode.HAND_SET
                || mMode == Mode.ANIMATION_FINISH_HAND_SET) {
            adjustButtons.setVisibility(View.VISIBLE);
        } else {
            adjustButtons.clearAnimation();
            // INVISIBLE rather than GONE keeps the buttons' layout space, so the screen does not
            // shift between modes.
            adjustButtons.setVisibility(View.INVISIBLE);
        }

        View left = mRootView.findViewById(R.id.button_adjust_left);
        // Hold-to-move handling is attached only in HAND_SET; in every other mode a touch does
        // nothing.
        left.setOnTouchListener(mMode == Mode.HAND_SET ? mOnTouchAdjustButtonListener : null);
        View right = mRootView.findViewById(R.id.button_adjust_right);
        right.setOnTouchListener(mMode == Mode.HAND_SET ? mOnTouchAdjustButtonListener : null);

        View setWatch = mRootView.findViewById(R.id.layout_set_watch);
        setWatch.setOnClickListener(mMode == Mode.HAND_SET ? mOnClickListener : null);

        View doneButton = mRootView.findViewById(R.id.button_done);
        if (mMode == Mode.HAND_SET) {
            hideActionBarLeftButton(mRootView);
            hideActionBarText(mRootView);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(mOnClickListener);
        } else {
            // BLE通信中、アニメーション中は戻るボタンを表示しない
            if (mHandSetEventProgress == null
                    && mMode != Mode.ANIMATION_START_HAND_SET
                    && mMode != Mode.ANIMATION_FINISH_HAND_SET) {
                showActionBarLeftButton(mRootView, "sheen_barbutton_back");
            } else {
                hideActionBarLeftButton(mRootView);
            }
            showActionBarText(mRootView, R.string.correct_deviation_needle);
            doneButton.setVisibility(View.GONE);
            doneButton.setOnClickListener(null);
        }
    }

    /**
     * Selects a hand, drives it to its reference position, then sends set-position commands; the
     * screen enters HAND_SET only if the progress tracker finishes successfully, otherwise it
     * returns to SELECT_HAND.
     */
    private void moveStandardPosition(WatchfaceControllerBase.Hand aHand) {
        if (aHand == null) {
            return;
        }

        mWatchfaceController.selectHand(aHand);
        // updateLayout writes the plain reference-position message; it is replaced further down by
        // the combined message.
        updateLayout(Mode.WAIT_STANDARD_POSITION);

        // 選択した針と連動して動く針を示すメッセージを追加する
        mIsShowHandSetAddMessage = false;
        int resId;
        if (aHand == mWatchfaceController.getHand(HandType.BASETIME_SECOND)
                || aHand == mWatchfaceController.getHand(HandType.BASETIME_MINUTE)) {
            // 秒・分
            resId = R.string.hands_1_2_synchronized;
            mIsShowHandSetAddMessage = true;

        } else if (aHand == mWatchfaceController.getHand(HandType.WORLDTIME_MINUTE)
                || aHand == mWatchfaceController.getHand(HandType.WORLDTIME_HOUR12)
                || aHand == mWatchfaceController.getHand(HandType.WORLDTIME_HOUR24)) {
            // ワールドタイム針
            if (mWatchfaceController.getHand(HandType.WORLDTIME_HOUR24) == null) {
                resId = R.string.hands_4_5_synchronized;
            } else {
                resId = R.string.hands_4_5_7_synchronized;
            }

        } else if (aHand == mWatchfaceController.getHand(HandType.BASETIME_HOUR12)
                || aHand == mWatchfaceController.getHand(HandType.DATEWHEEL)) {
            // 12時間針・デイト
            resId = R.string.hands_3_6_synchronized;
            // 12時間針のViewを最前面に動かす
            View view = mWatchfaceController.findView(mWatchfaceController.getHand(HandType.BASETIME_HOUR12));
            // Records the hand's current child index before raising it, so reset can put it back.
            mHour12MoveViewController = new MoveViewController(view);
            mHour12MoveViewController.moveToTop();

        } else {
            // 通常はありえない
            resId = -1;
        }

        final String message;
        // resId of -1 marks a hand outside the known groups; only the base message is shown.
        if (resId == -1) {
            message = getString(R.string.handset_move_reference_position);
        } else {
            message = getString(R.string.handset_move_reference_position)
                    + "\n" + getString(resId);
        }
        ((TextView)mRootView.findViewById(R.id.text_message)).setText(message);

        // HAND SETモード開始
        mHandSetEventProgress = new HandSetEventProgress(true/* アニメーション完了も待つ */) {
            @Override
            public void onFinish(boolean aSuccess) {
                if (aSuccess) {
                    setHandSetMode();

                } else {
                    updateLayout(Mode.SELECT_HAND);
                }
            }
        };
        mHandSetEventProgress.show();

        final List<HandSetCommand> commands = mWatchfaceController.getStandardPositionHandSetCommands();
        // The animation starts before the write, so both run at the same time and the tracker
        // collects both completions.
        mWatchfaceController.startAnimationToStandardPosition(mHandSetEventProgress, true);
        // The callback runs on the UI thread after the first write's reply, whatever its status;
        // the second write reuses the pending tracker instead of creating its own.
        requestWriteWfsSettingForHandSet(commands, WARN_DIALOG_NO, new Runnable() {
            @Override
            public void run() {
                   // セット位置へのコマンドを送信
                   List<HandSetCommand> commands = mWatchfaceController.getSetPositionHandSetCommands(true);
                   requestWriteWfsSettingForHandSet(commands, WARN_DIALOG_NO);
            }
        });
    }

    private void setHandSetMode() {
        updateLayout(Mode.HAND_SET);
    }

    /**
     * Writes the set-position commands while animating; on success it refreshes the WATCH button
     * and then sends the normal-position commands. On failure only the buttons are re-enabled.
     */
    private void setHandSet() {
        mHandSetEventProgress = new HandSetEventProgress(true/* アニメーション完了も待つ */) {
            @Override
            public void onFinish(boolean aSuccess) {
                if (aSuccess) {
                    // WATCHボタンの表示を更新
                    updateSetWatchView();

                    // 標準位置に移動させる
                    List<HandSetCommand> commands = mWatchfaceController.getNormalPositionHandSetCommands();
                    requestWriteWfsSettingForHandSet(commands, WARN_DIALOG_NO);
                }
            }
        };
        mHandSetEventProgress.show();

        // 針セット開始
        List<HandSetCommand> commands = mWatchfaceController.getSetPositionHandSetCommands(false);
        mWatchfaceController.startAnimationToStandardPosition(mHandSetEventProgress, false);
        requestWriteWfsSettingForHandSet(commands, WARN_DIALOG_NO);
    }

    /**
     * Leaves HAND_SET: restores the 12-hour hand's view order, sends the controller's finish
     * commands when it has any, and returns to selection.
     */
    private void finishHandSetMode() {
        // 移動対象のViewを元の位置に戻す
        if (mHour12MoveViewController != null) {
            mHour12MoveViewController.reset();
            mHour12MoveViewController = null;
        }

        // 終了コマンドを送信
        final List<HandSetCommand> commands = mWatchfaceController.getFinishHandSetCommands();
        if (commands != null) {
            requestWriteWfsSettingForHandSet(commands, WARN_DIALOG_NO);
        }

        updateLayout(Mode.SELECT_HAND);
        // Runs after the mode change, so the mode is no longer HAND_SET and the WATCH button is
        // hidden if it was showing.
        updateSetWatchView();
    }

    private void updateSetWatchView() {
        final View view = mRootView.findViewById(R.id.layout_set_watch);
        // The WATCH button is shown only in HAND_SET after a hand has actually moved.
        if ((mMode == Mode.HAND_SET) && mWatchfaceController.isMovedHand()) {
            if (mIsShowSetWatchView == false) {
                mIsShowSetWatchView = true;
                showWriteSettingButtonAnimation(view);
            }
        } else {
            if (mIsShowSetWatchView != false) {
                mIsShowSetWatchView = false;
                hideWriteSettingButtonAnimation(view);
            }
        }
    }

    @Override
    public void onDismissDialog(int aDialogNo, boolean aIsCancel) {
        // Only ERROR_DIALOG_NO closes the screen; every other dialog number is ignored here.
        switch (aDialogNo) {
        case ERROR_DIALOG_NO:
            // コマンド・通信エラーの場合
            mMode = Mode.OUT_HAND_SET;
            mIsEnableBack = true;
            mActivity.onBackPressed();
            break;

        default:
            break;
        }
    }

    /**
     * Press-and-hold handler for the adjust buttons; it starts a continuous move in the pressed
     * direction and gets level changes back from the controller to swap the button images.
     */
    private class OnTouchAdjustButtonListener implements View.OnTouchListener, WatchfaceHandSetControllerBase.IHoleCallback {
        private boolean mIsRight = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Direction comes from which button was pressed; the left button moves the other
                // way.
                mIsRight = view.getId() == R.id.button_adjust_right;
                // A null level falls to the default images, the _1 set.
                updateButtonImage(null, true);
                mWatchfaceController.startMoveHold(mIsRight, this);

            } else if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_CANCEL) {
                mWatchfaceController.stopMoveHold();
                updateButtonImage(null, false);

                // 「針セットボタン」の表示切替を更新
                updateSetWatchView();

                // ホールドが離された時点で接続処理を延長
                mActivity.requestExtendConnecting();
            }
            // Consuming every event is what makes the matching UP or CANCEL reach this listener,
            // so the hold is always stopped.
            return true;
        }

        @Override
        public void onChangeHoleLevel(WatchfaceControllerBase.MotorAnimationLevel aLevel) {
            updateButtonImage(aLevel, true);
        }

        private void updateButtonImage(MotorAnimationLevel aLevel, boolean aIsResume) {
            final String minusButtonBase;
            final String plusButtonBase;
            // LEVEL1 maps to the _2 images, LEVEL2 to _3, and anything else to _1; both buttons
            // always change together.
            if (aLevel == MotorAnimationLevel.LEVEL1) {
                minusButtonBase = "sheen_button_backward_2";
                plusButtonBase = "sheen_button_forward_2";

            } else if (aLevel == MotorAnimationLevel.LEVEL2) {
                minusButtonBase = "sheen_button_backward_3";
                plusButtonBase = "sheen_button_forward_3";

            } else {
                minusButtonBase = "sheen_button_backward_1";
                plusButtonBase = "sheen_button_forward_1";
            }

            final SheColorSetImageView minusButton = (SheColorSetImageView)mRootView.findViewById(R.id.button_adjust_left);
            minusButton.setResourceBaseName(minusButtonBase);

            final SheColorSetImageView plusButton = (SheColorSetImageView)mRootView.findViewById(R.id.button_adjust_right);
            plusButton.setResourceBaseName(plusButtonBase);
        }
    }

    /**
     * Collects two completions, the animation and the watch, and calls onFinish exactly once when
     * both have arrived; the success flag starts true and is cleared by a non-zero write status.
     */
    private class HandSetEventProgress implements IMotorAnimationListener {
        private boolean mFinishAnimation = false;
        private boolean mFinishWatch = false;
        private boolean mSuccess = true;
        private boolean mCalledFinish = false;

        private HandSetEventProgress(boolean aIsShowProgress) {
            // With false the animation counts as already done, so only the watch's reply is
            // awaited.
            mFinishAnimation = !aIsShowProgress;
        }

        public void show() {
            // Shows the BLE progress and blocks the back key until finishIsNeeded re-enables them.
            setEnabledButtons(false);
        }

        @Override
        public final void onFinishAnimation() {
            mFinishAnimation = true;
            finishIsNeeded();
        }

        public final void onWriteResponse(int aStatus) {
            // A zero status does not finish the operation; completion then waits for an indication
            // via onIndicate.
            if (aStatus != 0) {
                mFinishWatch = true;
                mSuccess = false;
                finishIsNeeded();
            }
        }

        public final void onIndicate(HandSetCommand command) {
            mFinishWatch = true;
            finishIsNeeded();
        }

        private void finishIsNeeded() {
            if (mFinishAnimation && mFinishWatch && !mCalledFinish) {
                mCalledFinish = true;
                // The field is cleared before onFinish runs, so updateLayout inside onFinish sees
                // no pending operation and shows the back button again.
                mHandSetEventProgress = null;
                setEnabledButtons(true);
                onFinish(mSuccess);
            }
        }

        /**
         * No-op by default; the anonymous subclasses override it to continue their flow.
         */
        public void onFinish(boolean aSuccess) {}
    }

    /**
     * Convenience overload with no follow-up callback.
     */
    private void requestWriteWfsSettingForHandSet(final List<HandSetCommand> aCommands, final int aDialogNo) {
        requestWriteWfsSettingForHandSet(aCommands, aDialogNo, null);
    }

    private void requestWriteWfsSettingForHandSet(final List<HandSetCommand> aCommands, final int aDialogNo, final Runnable aCallback) {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWfsSettingForHandSet");

        // Stored up front so the asynchronous error paths show the dialog number of the latest
        // request.
        mCurrentDialogNumber = aDialogNo;
        // Without the service no write is attempted; the pending tracker and the dialog both get
        // status 6, which, being non-zero, counts as a failure.
        if (mWatchFeaturesService == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
            if (mHandSetEventProgress != null) {
                mHandSetEventProgress.onWriteResponse(6);
            }
            showWriteErrorDialog(6, mCurrentDialogNumber);
            return;
        }

        final HandSetEventProgress writeProgress;
        // A tracker of its own is created only when no operation is in flight, so a lone write
        // still shows progress and hides it when the reply arrives.
        if (mHandSetEventProgress == null) {
            writeProgress = new HandSetEventProgress(false/* 書込み完了時にBLE中プログレス非表示 */);
        } else {
            writeProgress = null; // 進行中のHandSetEventProgressがある場合は作らない
        }

        if (writeProgress != null) {
            writeProgress.show();
        }

        final RemoteCasioWatchFeaturesService service = mWatchFeaturesService;
        // Single-element array so the timeout handler can reach the listener that is assigned only
        // after the handler is built.
        final RemoteWatchFeatureServiceListenerBase[] oneShot = new RemoteWatchFeatureServiceListenerBase[1];
        // 応答が無い場合のタイムアウト
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (oneShot[0] != null) {
                        service.removeListener(oneShot[0]);
                    }
                    if (mHandSetEventProgress != null) {
                        mHandSetEventProgress.onWriteResponse(6);
                    }
                    if (writeProgress != null) {
                        writeProgress.onWriteResponse(6);
                    }
                    showWriteErrorDialog(6, mCurrentDialogNumber);
                }
            }
        };
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);

        // Removes itself on the first reply and cancels the timeout, so a late timeout cannot
        // report a second failure.
        service.addListener(oneShot[0] = new RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onWriteSettingForHandSet(final int aStatus) {
                service.removeListener(this);

                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }

                if (mActivity == null) { return; }
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                    // onIndicate(null) follows the response so a standalone write completes on its
                    // reply alone; with a non-zero status onWriteResponse has already finished it
                    // with failure, and the later call does nothing.
                    if (writeProgress != null) {
                        writeProgress.onWriteResponse(aStatus);
                        writeProgress.onIndicate(null);
                    }
                    // Runs whether or not the status was zero.
                    if (aCallback != null) {
                        aCallback.run();
                    }}
                });
            }
        });

        // The write is sent only after the listener and timeout are in place, so an early reply is
        // not missed.
        service.writeCasioSettingForHandSet(aCommands);
    }

    /**
     * 針IDに対応するViewがクリックされた場合のリスナー
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            final int viewId = aView.getId();
            final int resId;
            // Checked with indexOfKey because get returns 0 for a missing key.
            if (mNumberHandResIdMap.indexOfKey(viewId) >= 0) {
                resId = mNumberHandResIdMap.get(viewId);
            } else {
                resId = viewId;
            }

            switch (resId) {
            case R.id.image_hand_basetime_second:
                moveStandardPosition(mWatchfaceController.getHand(HandType.BASETIME_SECOND));
                break;

            case R.id.image_hand_basetime_minute:
                moveStandardPosition(mWatchfaceController.getHand(HandType.BASETIME_MINUTE));
                break;

            case R.id.image_hand_basetime_hour12:
                moveStandardPosition(mWatchfaceController.getHand(HandType.BASETIME_HOUR12));
                break;

            case R.id.view_datewheel_area:
                moveStandardPosition(mWatchfaceController.getHand(HandType.DATEWHEEL));
                break;

            case R.id.image_hand_worldtime_minute:
                moveStandardPosition(mWatchfaceController.getHand(HandType.WORLDTIME_MINUTE));
                break;

            case R.id.image_hand_worldtime_hour12:
                moveStandardPosition(mWatchfaceController.getHand(HandType.WORLDTIME_HOUR12));
                break;

            case R.id.image_hand_worldtime_hour24:
                moveStandardPosition(mWatchfaceController.getHand(HandType.WORLDTIME_HOUR24));
                break;

            // Reachable only in HAND_SET, because updateLayout attaches this listener to the WATCH
            // and done buttons only in that mode.
            case R.id.layout_set_watch:
                setHandSet();
                break;

            case R.id.button_done:
                finishHandSetMode();
                break;

            default:
                // 通常はここに到達しない
                break;
            }
        }
    };

    /**
     * Changes a view's draw order inside its parent and can undo it; when the view has no
     * ViewGroup parent, both operations do nothing.
     */
    private static class MoveViewController {
        private final View         mTarget;
        private final ViewGroup    mParent;
        private final int          mHour12HandBeforeIndex;

        public MoveViewController(View aTarget) {
            mTarget = aTarget;
            final ViewParent parent = aTarget.getParent();
            if (parent instanceof ViewGroup) {
                mParent = (ViewGroup)parent;
                mHour12HandBeforeIndex = mParent.indexOfChild(mTarget);
            } else {
                mParent = null;
                mHour12HandBeforeIndex = -1;
            }
        }

        /**
         * Removing and re-adding puts the view last among its siblings, so it is drawn on top;
         * with 5 children and the view at index 2, it ends at index 4.
         */
        public void moveToTop() {
            if (mParent != null) {
                mParent.removeView(mTarget);
                mParent.addView(mTarget);
            }
        }

        /**
         * Reinserts the view at its recorded index, so in the example it goes back to 2; a
         * negative index means the position was never recorded and the view is left where it is.
         */
        public void reset() {
            if (mParent != null && mHour12HandBeforeIndex >= 0) {
                mParent.removeView(mTarget);
                mParent.addView(mTarget, mHour12HandBeforeIndex);
            }
        }
    }
}
