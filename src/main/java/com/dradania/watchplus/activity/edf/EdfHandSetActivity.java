package com.dradania.watchplus.activity.edf;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.DemoModeSetting;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.AlertDialogFragment;
import com.dradania.watchplus.view.CasioplusAnimationUtils;
import com.dradania.watchplus.view.ClippedGuideArrowView;
import com.dradania.watchplus.view.ClippedTextView;
import com.dradania.watchplus.view.IClippedView;
import com.dradania.watchplus.watchface.WatchfaceController;
import com.dradania.watchplus.watchface.WatchfaceControllerBase;
import com.dradania.watchplus.watchface.WatchfaceHandSetController;
import com.dradania.watchplus.watchface.WatchfaceHandSetControllerBase;
import com.dradania.watchplus.watchface.WatchfaceHandSetControllerLegacy;

import java.util.ArrayList;
import java.util.List;

/** OCEANUS(EDIFICE)の針位置調整Activity. */
public class EdfHandSetActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback,
        AlertDialogFragment.IDismissListener {
    
    /** 書き込みタイムアウト. ミリ秒で指定する. */
    private static final int REQUEST_TIMEOUT = 20000;

    /** ダイアログ番号. 警告ダイアログ. */
    private static final int WARN_DIALOG_NO = 0;
    
    /** ダイアログ番号. エラーダイアログ. */
    private static final int ERROR_DIALOG_NO = 1;
    
    /** アニメーション時記. ミリ秒. */
    private static final int ANIMATION_DURATION = 300;

    /** レガシーコントローラを使用している場合true. */
    private boolean mIsLegacyWatchfaceController;
    
    /** 現在表示中のダイアログ. */
    private int mCurrentDialogNumber = WARN_DIALOG_NO;

    /** ウォッチ表示のコントローラ. */
    private WatchfaceHandSetControllerBase mWatchfaceController = null;

    /** ウォッチコントローラ用リスナ. */
    private final WatchfaceControllerBase.IMotorStepListener mMotorStepListener = new WatchfaceControllerBase.IMotorStepListener() {
        @Override
        public void onChangedStep(WatchfaceControllerBase.Motor aMotor) {
            // Each motor step of the controller lands here; updateWatchfaceView ignores it unless
            // the screen is in HAND_SET.
            updateWatchfaceView();
        }
    };

    /** ウォッチ表示の移動量(pixel). */
    private int mWatchfaceMoveHeight = 0;

    /** 操作モード. */
    private static enum Mode {
        /** 針選択. 通常の状態. */
        SELECT_HAND,
        /** 基準位置移動時. */
        WAIT_STANDARD_POSITION,
        /** ハンドセットモード開始時のアニメーション中. */
        ANIMATION_START_HAND_SET,
        /** ハンドセットモード. */
        HAND_SET,
        /** ハンドセットモード終了時のアニメーション中. */
        ANIMATION_FINISH_HAND_SET,
        /** 針位置合わせを終了させたが、まだ結果が返ってきていない. */
        OUT_HAND_SET,
        /** 画面表示を閉じた状態. */
        CLOSE
    }

    /** 操作モード. */
    private Mode mMode = Mode.SELECT_HAND;

    /** 変更フラグ. */
    private boolean mIsChanged = false;

    /** Watch Features Serive. */
    private RemoteCasioWatchFeaturesService mWatchFeaturesService = null;

    /** 調整ボタンのタッチリスナ. */
    private OnTouchAdjustButtonListener mOnTouchAdjustButtonListener;

    /** Watch Feature Serviceのリスナ. */
    private final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase mWatchFeatureServiceListener = 
            new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
        // This shared listener stays registered until close, so it sees every hand-set write
        // response, alongside the one-shot listener added per request in
        // requestWriteWfsSettingForHandSet.
        @Override
        public void onWriteSettingForHandSet(final int aStatus) {
            // The service callback may arrive off the UI thread, so progress and dialog updates
            // are posted to it.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mHandSetEventProgress != null) {
                        // A status of 0 does nothing inside onWriteResponse; only a nonzero status
                        // marks the progress as failed and finished.
                        mHandSetEventProgress.onWriteResponse(aStatus);
                    }
                    // The dialog number used here is whatever the latest write request stored in
                    // mCurrentDialogNumber, so a failure can either only warn or close the screen.
                    if (aStatus != 0) {
                        showWriteErrorDialog(aStatus);
                    }
                }
            });
        }

        @Override
        public void onChangedWfsSettingForHandSet(
                List<RemoteCasioWatchFeaturesService.HandSetCommand> aList) {
            // Only the first command of the indicated list is examined; a null or empty list is
            // dropped without touching the progress.
            if ((aList == null) || aList.isEmpty()) {
                return;
            }
            final RemoteCasioWatchFeaturesService.HandSetCommand command = aList.get(0);

            runOnUiThread(new Runnable() {
                public void run() {
                    if (mHandSetEventProgress != null) {
                        // Any indicated command completes the watch side of the current progress,
                        // whatever its id.
                        mHandSetEventProgress.onIndicate(command);
                    }
                    /* ハンドセットモードが終了通知なら。途中終了時のため */
                    if (command.getCommandId() == 7) {
                        // Setting OUT_HAND_SET before finish makes close skip sending its own
                        // command 7, so the watch's end notice is not echoed back.
                        mMode = Mode.OUT_HAND_SET;
                        EdfHandSetActivity.this.finish();
                    }
                }
            });
        }

    };
    /** 進行状態. 処理中でなければnull. */
    private HandSetEventProgress mHandSetEventProgress = null;

    /** 戻る有効フラグ. */
    private boolean mIsEnableBack = true;
    
    /** 数字Viewと針リソースの対応. */
    private final SparseIntArray mNumberHandResIdMap = new SparseIntArray();

    /** リソースIDに対応するHandTypeのマップ. R.id.image_hand_* を指定する. */
    private final SparseArray<WatchfaceController.HandType> mResIdHandTypeMap = new SparseArray<>();

    /** クリックリスナ. */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap may come from a number view or from a hand view; both end up as a hand view id
            // before the lookup below.
            int resourceId = v.getId();

            /* 数字のリソースは対応する針のリソースIDに変換する */
            final int index = mNumberHandResIdMap.indexOfKey(resourceId);

            // Number views are translated to their hand view id; for example on EQB700,
            // view_number8 maps to image_hand_battery, which the EQB700 setup maps to
            // HandType.FUNCTION.
            if (index >= 0) {
                resourceId = mNumberHandResIdMap.get(resourceId);
            }

            /* 針のリソースと対応するHandがあれば針選択（基準位置へ移動）を実施 */
            if (mResIdHandTypeMap.indexOfKey(resourceId) >= 0) {
                /* マップにより変換して指定 */
                final WatchfaceController.HandType type = mResIdHandTypeMap.get(resourceId);
                // A hand view id with a null type falls through to the switch instead of selecting
                // a hand.
                if (type != null) {
                    // getHand returns the controller's hand object for the type;
                    // moveStandardPosition starts the selection and standard-position write.
                    moveStandardPosition(mWatchfaceController.getHand(type));
                    return;
                }
            }

            /* その他の画面固有のイベントを処理 */
            switch (resourceId) {
            // button_done only gets this listener while in HAND_SET (see updateLayout), so
            // setHandSet is reached only from that mode.
            case R.id.button_done:
                setHandSet();
                break;

            // layout_done belongs to the custom action bar view set in HAND_SET; tapping it leaves
            // hand-set mode, asking first when adjustments are unsaved.
            case R.id.layout_done:
                finishHandSetMode();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Passes HAND_SET as the screen type to the shared activity base.
     */
    public EdfHandSetActivity() {
        super(ScreenType.HAND_SET);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default hand-type map is filled before the per-model setup so that the EQB700 and
        // EQB800 setup methods can overwrite its entries.
        super.onCreate(savedInstanceState);

        /* 共通イベントとして扱うIDを設定. */
        setDefaultResIdHandTypeMap();
        
        // The device type decides both the layout and which number views map to which hands;
        // onServiceConnected later reads the type again from the service.
        GshockplusUtil.DeviceType deviceType = getConnectedDeviceType();

        /* ContentViewをモデルごとに設定する */
        if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_500 ||
            deviceType == GshockplusUtil.DeviceType.CASIO_EQB_501) {
            // EQB_500 and EQB_501 share the EQB500 layout and mapping.
            setEQB500ContentView();
        } else if (deviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
            setECB500ContentView();
        } else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_510) {
            setEQB510ContentView();
        } else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_600) {
            setEQB600ContentView();
        } else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_700) {
            setEQB700ContentView();
        } else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_800) {
            setEQB800ContentView();
        }else if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_900) {
            setEQB900ContentView();
        } else {
            /* 未サポートの場合は終了する. */
            finish();
        }

        // The touch listener is created here but only attached to the adjust buttons while the
        // mode is HAND_SET.
        mOnTouchAdjustButtonListener = new OnTouchAdjustButtonListener();
    }
    
    /** 共通イベントとして扱うIDを設定. */
    private void setDefaultResIdHandTypeMap() {
        // Maps hand view ids to hand types shared by all models; the clear makes a second call
        // start from the defaults. image_hand_function_day and image_hand_battery have no default
        // entry, so they only select a hand on models that add them.
        mResIdHandTypeMap.clear();

        /* ベースタイム針 */
        mResIdHandTypeMap.put(R.id.image_hand_basetime_second, WatchfaceController.HandType.BASETIME_SECOND);
        mResIdHandTypeMap.put(R.id.image_hand_basetime_minute, WatchfaceController.HandType.BASETIME_MINUTE);
        mResIdHandTypeMap.put(R.id.image_hand_basetime_hour12, WatchfaceController.HandType.BASETIME_HOUR12);
        mResIdHandTypeMap.put(R.id.image_hand_basetime_hour24, WatchfaceController.HandType.BASETIME_HOUR24);

        /* ワールド針 */
        mResIdHandTypeMap.put(R.id.image_hand_worldtime_minute, WatchfaceController.HandType.WORLDTIME_MINUTE);
        mResIdHandTypeMap.put(R.id.image_hand_worldtime_hour12, WatchfaceController.HandType.WORLDTIME_HOUR12);
        mResIdHandTypeMap.put(R.id.image_hand_worldtime_hour24, WatchfaceController.HandType.WORLDTIME_HOUR24);

        /* UTC針 */
        mResIdHandTypeMap.put(R.id.image_hand_utc, WatchfaceController.HandType.UTC);
        
        /* ファンクション針 */
        mResIdHandTypeMap.put(R.id.image_hand_function, WatchfaceController.HandType.FUNCTION);
        
        /* 日付車 */
        mResIdHandTypeMap.put(R.id.view_datewheel_area, WatchfaceController.HandType.DATEWHEEL);
    }

    /** EQB500のContent ViewをActivityに設定する */
    private void setEQB500ContentView() {
        // Nine numbers map to hands here; number 9 points at the date-wheel area, which the
        // default map ties to DATEWHEEL. No guide arrows are configured for this layout.
        setContentView(R.layout.edf_activity_hand_set_eqb500);

        /* 数字の針とリソースの対応. */
        /* 基準位置移動の数値は各数字に対し、対応する Hand */
        mNumberHandResIdMap.put(R.id.view_number1, R.id.image_hand_basetime_second);
        mNumberHandResIdMap.put(R.id.view_number2, R.id.image_hand_basetime_minute);
        mNumberHandResIdMap.put(R.id.view_number3, R.id.image_hand_basetime_hour12);
        mNumberHandResIdMap.put(R.id.view_number4, R.id.image_hand_basetime_hour24);
        mNumberHandResIdMap.put(R.id.view_number5, R.id.image_hand_worldtime_minute);
        mNumberHandResIdMap.put(R.id.view_number6, R.id.image_hand_worldtime_hour12);
        mNumberHandResIdMap.put(R.id.view_number7, R.id.image_hand_worldtime_hour24);
        mNumberHandResIdMap.put(R.id.view_number8, R.id.image_hand_function);
        mNumberHandResIdMap.put(R.id.view_number9, R.id.view_datewheel_area);
    }

    /** ECB500のContent ViewをActivityに設定する */
    private void setECB500ContentView() {
        // Only five numbers are mapped on this model, and only those five arrows get a direction;
        // any other arrow view is left untouched by initEaseView.
        setContentView(R.layout.edf_activity_hand_set_ecb500);
        
        /* 数字の針とリソースの対応. */
        /* 基準位置移動の数値は各数字に対し、対応する Hand */
        mNumberHandResIdMap.put(R.id.view_number1, R.id.image_hand_basetime_second);
        mNumberHandResIdMap.put(R.id.view_number2, R.id.image_hand_basetime_minute);
        mNumberHandResIdMap.put(R.id.view_number3, R.id.image_hand_basetime_hour12);
        mNumberHandResIdMap.put(R.id.view_number4, R.id.image_hand_worldtime_minute);
        mNumberHandResIdMap.put(R.id.view_number5, R.id.image_hand_worldtime_hour12);

        /* クリップイメージの矢印を配置.  */
        final SparseArray<ClippedGuideArrowView.GuideDirection> directions = new SparseArray<>();
        // Each arrow id is paired with the diagonal it is drawn along; an arrow without an entry
        // here gets no color or pattern.
        directions.put(R.id.arrow_number1, ClippedGuideArrowView.GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT);
        directions.put(R.id.arrow_number2, ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT);
        directions.put(R.id.arrow_number3, ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT);

        directions.put(R.id.arrow_number4, ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT);
        directions.put(R.id.arrow_number5, ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT);

        /* クリップイメージを設定 */
        initEaseView(directions);
    }

    /** EQB510のContent ViewをActivityに設定する */
    private void setEQB510ContentView() {
        // Same nine-number mapping as EQB500, but this layout also gets guide arrows for all nine
        // numbers.
        setContentView(R.layout.edf_activity_hand_set_eqb510);

        /* 数字の針とリソースの対応. */
        /* 基準位置移動の数値は各数字に対し、対応する Hand */
        mNumberHandResIdMap.put(R.id.view_number1, R.id.image_hand_basetime_second);
        mNumberHandResIdMap.put(R.id.view_number2, R.id.image_hand_basetime_minute);
        mNumberHandResIdMap.put(R.id.view_number3, R.id.image_hand_basetime_hour12);
        mNumberHandResIdMap.put(R.id.view_number4, R.id.image_hand_basetime_hour24);
        mNumberHandResIdMap.put(R.id.view_number5, R.id.image_hand_worldtime_minute);
        mNumberHandResIdMap.put(R.id.view_number6, R.id.image_hand_worldtime_hour12);
        mNumberHandResIdMap.put(R.id.view_number7, R.id.image_hand_worldtime_hour24);
        mNumberHandResIdMap.put(R.id.view_number8, R.id.image_hand_function);
        mNumberHandResIdMap.put(R.id.view_number9, R.id.view_datewheel_area);

        /* クリップイメージの矢印を配置 */
        final SparseArray<ClippedGuideArrowView.GuideDirection> directions = new SparseArray<>();

        directions.put(R.id.arrow_number1, ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT);
        directions.put(R.id.arrow_number2, ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT);
        directions.put(R.id.arrow_number3, ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT);

        directions.put(R.id.arrow_number4, ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT);
        directions.put(R.id.arrow_number5, ClippedGuideArrowView.GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT);
        directions.put(R.id.arrow_number6, ClippedGuideArrowView.GuideDirection.BOTTOM_RIGHT_TO_TOP_LEFT);

        directions.put(R.id.arrow_number7, ClippedGuideArrowView.GuideDirection.TOP_RIGHT_TO_BOTTOM_LEFT);
        directions.put(R.id.arrow_number8, ClippedGuideArrowView.GuideDirection.TOP_LEFT_TO_BOTTOM_RIGHT);
        directions.put(R.id.arrow_number9, ClippedGuideArrowView.GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT);

        /* クリップイメージを設定 */
        initEaseView(directions);
    }

    /** EQB600のContent ViewをActivityに設定する */
    private void setEQB600ContentView() {
        // Number 4 is the UTC hand on this model, where EQB500 uses it for the 24-hour base-time
        // hand.
        setContentView(R.layout.edf_activity_hand_set_eqb600);

        /* 数字の針とリソースの対応. */
        /* 基準位置移動の数値は各数字に対し、対応する Hand */
        mNumberHandResIdMap.put(R.id.view_number1, R.id.image_hand_basetime_second);
        mNumberHandResIdMap.put(R.id.view_number2, R.id.image_hand_basetime_minute);
        mNumberHandResIdMap.put(R.id.view_number3, R.id.image_hand_basetime_hour12);
        mNumberHandResIdMap.put(R.id.view_number4, R.id.image_hand_utc);
        
        mNumberHandResIdMap.put(R.id.view_number5, R.id.image_hand_worldtime_minute);
        mNumberHandResIdMap.put(R.id.view_number6, R.id.image_hand_worldtime_hour12);
        mNumberHandResIdMap.put(R.id.view_number7, R.id.image_hand_worldtime_hour24);
        
        mNumberHandResIdMap.put(R.id.view_number8, R.id.image_hand_function);
        mNumberHandResIdMap.put(R.id.view_number9, R.id.view_datewheel_area);
    }

    /** EQB700のContent ViewをActivityに設定する */
    private void setEQB700ContentView() {
        // This model maps numbers 4 and 8 to function_day and battery hand views, which the
        // default map lacks, so both are added below.
        setContentView(R.layout.edf_activity_hand_set_eqb700);

        /* 数字の針とリソースの対応. */
        /* 基準位置移動の数値は各数字に対し、対応する Hand */
        mNumberHandResIdMap.put(R.id.view_number1, R.id.image_hand_basetime_second);
        mNumberHandResIdMap.put(R.id.view_number2, R.id.image_hand_basetime_minute);
        mNumberHandResIdMap.put(R.id.view_number3, R.id.image_hand_basetime_hour12);
        mNumberHandResIdMap.put(R.id.view_number4, R.id.image_hand_function_day);

        mNumberHandResIdMap.put(R.id.view_number5, R.id.image_hand_worldtime_minute);
        mNumberHandResIdMap.put(R.id.view_number6, R.id.image_hand_worldtime_hour12);
        mNumberHandResIdMap.put(R.id.view_number7, R.id.image_hand_worldtime_hour24);
        mNumberHandResIdMap.put(R.id.view_number8, R.id.image_hand_battery);
        mNumberHandResIdMap.put(R.id.view_number9, R.id.view_datewheel_area);

        /* リソースIDとHandTypeの対応をデフォルトから変更 */
        mResIdHandTypeMap.put(R.id.image_hand_battery, WatchfaceController.HandType.FUNCTION);
        // Overwrites or adds entries in the shared map, so a tap on the battery hand selects
        // FUNCTION and a tap on function_day selects FUNCTION_SECOND.
        mResIdHandTypeMap.put(R.id.image_hand_function_day, WatchfaceController.HandType.FUNCTION_SECOND);
    }

    /** EQB800のContent ViewをActivityに設定する */
    private void setEQB800ContentView() {
        // Same hand views as EQB700 but numbered differently: 7 is function_day and 8 the battery
        // hand.
        setContentView(R.layout.edf_activity_hand_set_eqb800);

        /* 数字の針とリソースの対応. */
        /* 基準位置移動の数値は各数字に対し、対応する Hand */
        mNumberHandResIdMap.put(R.id.view_number1, R.id.image_hand_basetime_second);
        mNumberHandResIdMap.put(R.id.view_number2, R.id.image_hand_basetime_minute);
        mNumberHandResIdMap.put(R.id.view_number3, R.id.image_hand_basetime_hour12);

        mNumberHandResIdMap.put(R.id.view_number4, R.id.image_hand_worldtime_minute);
        mNumberHandResIdMap.put(R.id.view_number5, R.id.image_hand_worldtime_hour12);
        mNumberHandResIdMap.put(R.id.view_number6, R.id.image_hand_worldtime_hour24);

        mNumberHandResIdMap.put(R.id.view_number7, R.id.image_hand_function_day);
        mNumberHandResIdMap.put(R.id.view_number8, R.id.image_hand_battery);
        mNumberHandResIdMap.put(R.id.view_number9, R.id.view_datewheel_area);

        /* リソースIDとHandTypeの対応をデフォルトから変更 */
        mResIdHandTypeMap.put(R.id.image_hand_function_day, WatchfaceController.HandType.FUNCTION_SECOND);
        // The same two overrides as EQB700, added in the other order; order does not matter since
        // the keys differ.
        mResIdHandTypeMap.put(R.id.image_hand_battery, WatchfaceController.HandType.FUNCTION);
    }

    /** EQB900のContent ViewをActivityに設定する */
    private void setEQB900ContentView() {
        // Only eight numbers here; number 7 uses image_hand_function, which keeps its default
        // FUNCTION type, and number 8 is the date-wheel area.
        setContentView(R.layout.edf_activity_hand_set_eqb900);

        /* 数字の針とリソースの対応. */
        /* 基準位置移動の数値は各数字に対し、対応する Hand */
        mNumberHandResIdMap.put(R.id.view_number1, R.id.image_hand_basetime_second);
        mNumberHandResIdMap.put(R.id.view_number2, R.id.image_hand_basetime_minute);
        mNumberHandResIdMap.put(R.id.view_number3, R.id.image_hand_basetime_hour12);

        mNumberHandResIdMap.put(R.id.view_number4, R.id.image_hand_worldtime_minute);
        mNumberHandResIdMap.put(R.id.view_number5, R.id.image_hand_worldtime_hour12);
        mNumberHandResIdMap.put(R.id.view_number6, R.id.image_hand_worldtime_hour24);

        mNumberHandResIdMap.put(R.id.view_number7, R.id.image_hand_function);
        mNumberHandResIdMap.put(R.id.view_number8, R.id.view_datewheel_area);
    }
    
    /** すべての針ViewのIDを取得する. */
    private int[] getHandViewIds() {
        // Lists hand views of every model; callers look each id up and skip ids whose view is
        // absent from the current layout.
        return new int[] {
                R.id.image_hand_basetime_second,
                R.id.image_hand_basetime_minute,
                R.id.image_hand_basetime_hour12,
                R.id.image_hand_basetime_hour24,

                R.id.image_hand_worldtime_minute,
                R.id.image_hand_worldtime_hour12,
                R.id.image_hand_worldtime_hour24,

                R.id.image_hand_utc,
                R.id.image_hand_function,
                R.id.image_hand_function_day,
                R.id.image_hand_battery
        };
    }

    /**
     * クリップ機能をつけたテキスト、ガイド矢印の処理.
     * 
     * @param directionMap key:矢印ViewのID, value:矢印の向き
     */
    private void initEaseView(final SparseArray<ClippedGuideArrowView.GuideDirection> directionMap) {
        // One color is applied to both arrows and numbered text views.
        final int color = getResources().getColor(R.color.edifice_color);

        // Nine arrow ids are tried on every layout; findViewById returns null for arrows the
        // layout does not contain.
        final int[] arrowIds = new int[] {
                R.id.arrow_number1,
                R.id.arrow_number2,
                R.id.arrow_number3,
                R.id.arrow_number4,
                R.id.arrow_number5,
                R.id.arrow_number6,
                R.id.arrow_number7,
                R.id.arrow_number8,
                R.id.arrow_number9
        };

        final int[] textIds = new int[] {
                R.id.text_number1,
                R.id.text_number2,
                R.id.text_number3,
                R.id.text_number4,
                R.id.text_number5,
                R.id.text_number6,
                R.id.text_number7,
                R.id.text_number8,
                R.id.text_number9
        };

        /* arrow */
        for (int id : arrowIds) {
            final ClippedGuideArrowView view = (ClippedGuideArrowView) findViewById(id);
            final ClippedGuideArrowView.GuideDirection direction = directionMap.get(id);
            // An arrow is styled only when the view exists and the map gives it a direction, so
            // unmapped arrows keep their layout defaults.
            if ((view != null) && (direction != null)) {
                view.setColor(color);
                view.setGuidePatern(direction);
            }
        }

        /* text */
        for (int id : textIds) {
            // Text views need no map entry; each one found gets the color and a left-to-right clip
            // direction.
            final ClippedTextView view = (ClippedTextView) findViewById(id);
            if (view != null) {
                view.setTextColor(color);

                /* デフォルト動作 */
                view.setDirection(IClippedView.ClipDirection.LEFT_TO_RIGHT);
            }
        }
    }

    /**
     * ボタンのイネーブル状態を設定する.
     * 
     * @param aIsEnabled trueは有効、falseは無効
     */
    private void setEnabledButtons(boolean aIsEnabled) {

        /* done. 子にも設定するため特別扱い. */
        ViewGroup doneLayout = (ViewGroup) findViewById(R.id.layout_done);
        // The done layout is enabled recursively so its child views follow it, which a plain
        // setEnabled on the group would not do.
        if (doneLayout != null) {
            setDeepEnabled(doneLayout, aIsEnabled);
        }

        /* その他ボタン */
        final int[] buttonIds = new int[] {
                R.id.button_adjust_left,
                R.id.button_adjust_right,
                R.id.button_done,
                R.id.view_datewheel_area,
                R.id.view_number1,
                R.id.view_number2,
                R.id.view_number3,
                R.id.view_number4,
                R.id.view_number5,
                R.id.view_number6,
                R.id.view_number7,
                R.id.view_number8,
                R.id.view_number9,
        };
        // Views missing from the current layout are skipped, so one id list serves every model.
        for (int id : buttonIds) {
            View view = findViewById(id);
            if (view != null) {
                view.setEnabled(aIsEnabled);
            }
        }

        /* 針 */
        final int[] handViewIds = getHandViewIds();

        for (int id : handViewIds) {
            View view = findViewById(id);
            if (view != null) {
                view.setEnabled(aIsEnabled);
            }
        }

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The up arrow stays hidden in HAND_SET even when enabling, since that mode shows the
            // custom done bar instead.
            actionBar.setDisplayHomeAsUpEnabled((mMode != Mode.HAND_SET) && aIsEnabled);
            actionBar.setHomeButtonEnabled(aIsEnabled);
        }

        // dispatchKeyEvent reads this flag; while false, the back key is swallowed.
        mIsEnableBack = aIsEnabled;
    }

    @Override
    protected void onServiceConnected(GattClientService aService) {
        // The controller can only be built here, after the layout exists and the service can
        // report the connected type; until then updateLayout returns early.
        GshockplusUtil.DeviceType deviceType = aService.getConnectionDeviceType();

        /* デバイス種別によってレガシーコントローラとモデルコントローラを使い分ける */
        if ((deviceType == GshockplusUtil.DeviceType.CASIO_EQB_500)
                || (deviceType == GshockplusUtil.DeviceType.CASIO_ECB_500)
                || (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_510)) {
            // ECB500, EQB500 and EQB510 get the legacy controller; EQB_501 is not in this list, so
            // it takes the model controller although onCreate gives it the EQB500 layout.
            mWatchfaceController = new WatchfaceHandSetControllerLegacy(
                    findViewById(R.id.layout_watchface),
                    new Handler(),
                    deviceType
            );
            mIsLegacyWatchfaceController = true;
        } else {
            mWatchfaceController = new WatchfaceHandSetController(
                    findViewById(R.id.layout_watchface),
                    new Handler(),
                    deviceType
            );
            mIsLegacyWatchfaceController = false;
        }
        // Motor steps then call back into updateWatchfaceView.
        mWatchfaceController.setMotorStepListener(mMotorStepListener);
        
        /* ホームタイムの都市情報を取得して設定. */
        if (deviceType == GshockplusUtil.DeviceType.CASIO_EQB_500) {
            // EQB500 reads its home-time city from getHTCityInfo(this) rather than from the
            // connected service.
            CityInfo info = DstWatchStateValuesCreator.getHTCityInfo(this);
            // The city is applied only when its number differs from 65533; otherwise the
            // controller keeps no home-time city from this path.
            if (info.getCityNo() != 65533) {
                mWatchfaceController.setHTCityInfo(new DSTCityInfo(this, info));
            }
        } else {
            /* DEMOモードの場合、設定されている接続先のCityInfoを使用する */
            DSTCityInfo htDstCityInfo = null;
            // Demo mode takes precedence over the device-type branches and reads the city from
            // DemoModeSetting.
            if (isDemoMode()) {
                htDstCityInfo = DemoModeSetting.getInstance().getHTDSTCityInfo();
            } else if (deviceType == GshockplusUtil.DeviceType.CASIO_ECB_500) {
                /* ECB-500のWatchState5427を受信して処理する */
                htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(aService);
            } else {
                /* それ以外はWatchState5429を受信して処理する */
                htDstCityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(aService);
            }

            // A null result leaves the controller's city unset rather than failing.
            if (htDstCityInfo != null) {
                mWatchfaceController.setHTCityInfo(htDstCityInfo);
            }
        }

        /* 画面表示を設定 */
        updateLayout(Mode.SELECT_HAND);

        /* 各ボタンのイベントを登録 */
        final int[] ids = new int[] {
                R.id.view_datewheel_area,
                R.id.view_number1,
                R.id.view_number2,
                R.id.view_number3,
                R.id.view_number4,
                R.id.view_number5,
                R.id.view_number6,
                R.id.view_number7,
                R.id.view_number8,
                R.id.view_number9,
        };
        // Number views and the date-wheel area share one click listener, which resolves them to
        // hand types.
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(mOnClickListener);
            }
        }

        // Hand views also get the listener; updateLayout controls whether they are clickable at
        // all.
        final int[] handViewIds = getHandViewIds();
        for (int id : handViewIds) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(mOnClickListener);
            }
        }

        /* Watch Features Serviceのリスナを登録. */
        mWatchFeaturesService = aService.getCasioWatchFeaturesService();
        // Without the service no listener is added, and every later write reports status 6 through
        // the error path instead.
        if (mWatchFeaturesService != null) {
            mWatchFeaturesService.addListener(mWatchFeatureServiceListener);
            /* 表示する状態になったことを通知(書き込む) */
            /* 全機能を使用しない機種のみ指定する */
            if (deviceType == null || !deviceType.isUseAllFeatures()) {
                // Devices whose type reports isUseAllFeatures skip this indication switch; close
                // writes the matching false with the same test.
                mWatchFeaturesService.writeEnabledCasioSettingForHandSetIndication(true);
            }
        }

        /* 針位置通知を開始して表針を移動させる. */
        /* レガシーコントローラ用の進行画面表示 */
        if (mIsLegacyWatchfaceController) {
            // For legacy controllers the screen stays disabled until the watch answers the opening
            // command, because this progress does not wait for an animation.
            mHandSetEventProgress = new HandSetEventProgress(false);
            mHandSetEventProgress.show();
        }
        // Command 6 opens hand-set on the watch; close sends command 7 to end it.
        RemoteCasioWatchFeaturesService.HandSetCommand command = new RemoteCasioWatchFeaturesService.HandSetCommand(6);
        List<RemoteCasioWatchFeaturesService.HandSetCommand> list = new ArrayList<RemoteCasioWatchFeaturesService.HandSetCommand>();
        list.add(command);
        // ERROR_DIALOG_NO makes a failure of this opening write close the screen once its dialog
        // is clicked or dismissed.
        requestWriteWfsSettingForHandSet(list, ERROR_DIALOG_NO);
    }

    @Override
    protected void onServiceDisconnected(GattClientService aService) {
        // Only runs the close steps; the activity itself is not finished here.
        close();
    }

    @Override
    public void finish() {
        // super.finish runs first, so isFinishing is already true during close and write errors
        // raised from it show no dialog.
        super.finish();

        close();
    }

    /** 閉じる処理. */
    private void close() {

        /* 二重に処理しない */
        if (mMode == Mode.CLOSE) {
            // close runs from both finish and service disconnect; CLOSE makes the second call
            // return at once.
            return;
        }

        // The shared listener is removed before the end command, so the watch's replies to it no
        // longer reach this screen.
        if (mWatchFeaturesService != null) {
            mWatchFeaturesService.removeListener(mWatchFeatureServiceListener);
        }

        /* 未設定だと終了処理 */
        if (mMode != Mode.OUT_HAND_SET) {
            /* 終了通知. */
            RemoteCasioWatchFeaturesService.HandSetCommand command = new RemoteCasioWatchFeaturesService.HandSetCommand(7);
            // Command 7 is sent only when the watch has not already ended hand-set mode on its
            // own.
            List<RemoteCasioWatchFeaturesService.HandSetCommand> list = new ArrayList<RemoteCasioWatchFeaturesService.HandSetCommand>();
            list.add(command);
            requestWriteWfsSettingForHandSet(list, WARN_DIALOG_NO);
            // Set before the final CLOSE assignment so the state reads as ended even while the
            // request is in flight.
            mMode = Mode.OUT_HAND_SET;
        }

        if (mWatchFeaturesService != null) {
            /* 全機能を使用しない機種のみ指定する */
            GshockplusUtil.DeviceType deviceType = getConnectedDeviceType();
            // Mirrors the test in onServiceConnected so only devices that were told to enable the
            // indication are told to disable it.
            if (deviceType == null || !deviceType.isUseAllFeatures()) {
                mWatchFeaturesService.writeEnabledCasioSettingForHandSetIndication(false);
            }
        }

        // Marks the close as done; updateLayout writes mMode too but returns early once finishing.
        mMode = Mode.CLOSE;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent aEvent) {
        /* Backボタン押下でHandSetモードを抜けるようにする */
        if (aEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Disabled back is consumed on both key down and up so no other handler sees it.
            if (!mIsEnableBack) {
                /* 戻る無効中はイベントを消費する. */
                return true;
            }
            else if (mMode == Mode.HAND_SET) {
                // Exits only on the key-up of a back press with no progress running; the key-down
                // is still consumed.
                if ((aEvent.getAction() == KeyEvent.ACTION_UP)
                        && (mHandSetEventProgress == null)) {
                    /* 進行中の処理が無い場合のみ終了する */
                finishHandSetMode();
                }
                // In HAND_SET every back event is consumed, so back never closes the activity from
                // this mode.
                return true;
            }
        }
        // Outside HAND_SET, back falls to the default handling, which normally finishes the
        // activity and so runs close.
        return super.dispatchKeyEvent(aEvent);
    }

    /**
     * 画面表示を更新する.
     * 
     * @param aMode 操作状態
     */
    private void updateLayout(Mode aMode) {
        // Skipped once finishing so late animation or progress callbacks do not touch the views.
        if (isFinishing()) {
            /* 終了中. */
            return;
        }
        // Before the service connects there is no controller and mMode keeps its old value.
        if (mWatchfaceController == null) {
            /* 未設定. */
            return;
        }
        // mMode is updated before the action bar block below, which reads it.
        mMode = aMode;

        /* メッセージ */
        TextView textMessage = (TextView) findViewById(R.id.text_handset_message);
        // The guidance text is hidden while the face is moved up or moving, and shown in every
        // other mode.
        textMessage.setVisibility(((aMode == Mode.ANIMATION_START_HAND_SET)
                || (aMode == Mode.HAND_SET)
                || (aMode == Mode.ANIMATION_FINISH_HAND_SET)) ? View.GONE : View.VISIBLE);

        if (aMode == Mode.SELECT_HAND) {
            textMessage.setText(R.string.handset_select_hand);
        } else if (aMode == Mode.WAIT_STANDARD_POSITION) {
            textMessage.setText(R.string.handset_move_reference_position);
        }

        /* ウォッチ表示 */
        if (aMode == Mode.SELECT_HAND) {
            // Clearing the animation drops the fill-after offset, so the face returns to its
            // layout position.
            findViewById(R.id.layout_watchface).clearAnimation();
            mWatchfaceController.setSelectHandMode();
        }

        /* 針選択時以外は針をクリック不可にする. */
        final int[] handViewIds = getHandViewIds();
        // Hands can only be tapped in SELECT_HAND, so a new selection cannot start during a move
        // or hand-set.
        for (int iHand : handViewIds) {
            View view = findViewById(iHand);
            if (view != null) {
                view.setClickable(aMode == Mode.SELECT_HAND);
            }
        }

        /* 数字 */
        final View numberImageView = findViewById(R.id.image_numbers);
        // Both number views exist only on some layouts, hence the null checks.
        if (numberImageView != null) {
            numberImageView.setVisibility((aMode == Mode.SELECT_HAND) ? View.VISIBLE : View.GONE);
        }

        final View numberLayoutView = findViewById(R.id.layout_numbers);
        if (numberLayoutView != null) {
            numberLayoutView.setVisibility((aMode == Mode.SELECT_HAND) ? View.VISIBLE : View.GONE);
        }

        /* ボタン */
        View buttonLayout = findViewById(R.id.layout_handset_buttons);
        // In the hand-set states the slide animation started elsewhere is left running.
        if ((aMode == Mode.ANIMATION_START_HAND_SET)
                || (aMode == Mode.HAND_SET)
                || (aMode == Mode.ANIMATION_FINISH_HAND_SET)) {
            /* アニメーションしている場合はアニメーションを終了させない */
            buttonLayout.setVisibility(View.VISIBLE);
        }
        else {
            /* ボタンは非表示 */
            buttonLayout.clearAnimation();
            // INVISIBLE rather than GONE keeps the button area's space in the layout.
            buttonLayout.setVisibility(View.INVISIBLE);
        }

        /* 調整ボタンのイベント. */
        final View adjustLeftButton = findViewById(R.id.button_adjust_left);
        // A null listener removes touch handling, so the adjust buttons only move hands in
        // HAND_SET.
        adjustLeftButton.setOnTouchListener(
                (aMode == Mode.HAND_SET) ? mOnTouchAdjustButtonListener : null);
        final View adjustRightButton = findViewById(R.id.button_adjust_right);
        adjustRightButton.setOnTouchListener(
                (aMode == Mode.HAND_SET) ? mOnTouchAdjustButtonListener : null);

        /* setボタンのイベント. */
        final View doneButton = findViewById(R.id.button_done);
        // Outside HAND_SET the set button's click listener is removed.
        doneButton.setOnClickListener(
                (aMode == Mode.HAND_SET) ? mOnClickListener : null);

        /* タイトルをセット */
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // HAND_SET swaps the home, up and title items for a custom done view.
            if (aMode == Mode.HAND_SET) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(false);

                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                // The custom view is inflated only the first time and reused on later entries.
                if (actionBar.getCustomView() == null) {
                    actionBar.setCustomView(R.layout.edf_actionbar_custom_done);
                }
                // Found through the activity since the action bar's custom view belongs to the
                // window; its click leads to finishHandSetMode.
                final View layout = findViewById(R.id.layout_done);
                layout.setOnClickListener(mOnClickListener);
            } else {
                actionBar.setDisplayShowHomeEnabled(true);
                /* 処理中およびアニメーション中は戻るを無効にする. */
                if ((mHandSetEventProgress != null)
                        || (mMode == Mode.ANIMATION_START_HAND_SET)
                        || (mMode == Mode.ANIMATION_FINISH_HAND_SET)) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setHomeButtonEnabled(false);
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }
                // Restores the title hidden in HAND_SET.
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
            }
        }
    }

    /** ウォッチViewを最新状態に更新する. */
    private void updateWatchfaceView() {
        /* HandSetモードの時のみ有効. */
        if (mMode != Mode.HAND_SET) {
            // Steps in other modes leave the face where it is.
            return;
        }
        // A zero-length translate with fill-after re-applies the saved offset; for example with
        // mWatchfaceMoveHeight of -300 the face is held 300 px above its layout position.
        final View watchFaceLayout = findViewById(R.id.layout_watchface);

        /* 移動後の位置に固定する. */
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE,
                mWatchfaceMoveHeight, Animation.ABSOLUTE, mWatchfaceMoveHeight);
        // Zero duration makes the move take effect immediately with no visible animation.
        animation.setDuration(0);
        animation.setFillAfter(true);
        watchFaceLayout.startAnimation(animation);
    }

    /**
     * 指定した針を基準位置へ移動させる.
     * 
     * @param aHand 動作する針
     */
    private void moveStandardPosition(WatchfaceControllerBase.Hand aHand) {

        /* 針を選択 */
        mWatchfaceController.selectHand(aHand);

        /* 表示を針位置移動状態へ変更 */
        updateLayout(Mode.WAIT_STANDARD_POSITION);

        /* 針種別に対応するテキストを取得 */
        int resourceId = -1;
        // The model decides which hands move together; the chosen text is appended to the guidance
        // message. resourceId stays -1 when the hand is not in a linked group.
        if (getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_ECB_500) {
            /* ECB500 */
            if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_MINUTE)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_HOUR12))
            {
                // 2,3が連動
                resourceId = R.string.hands_sync_23;
            } else if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12))
            {
                // 4,5が連動
                resourceId = R.string.hands_sync_45;
            }
        } else if (getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_500
                || getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_510
                || getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_501) {
            /* EQB500 */
            if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_MINUTE)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_HOUR12)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_HOUR24)) {
                // 2,3,4が連動
                resourceId = R.string.hands_sync_234;
            } else if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24)) {
                // 5,6,7が連動
                resourceId = R.string.hands_sync_567;
            } else if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.DATEWHEEL)) {
                // 8,9が連動
                resourceId = R.string.hands_sync_89;
            }
        } else if (getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_600
                || getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_700) {
            /* EQB600, EQB700 */
            if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_SECOND)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_MINUTE)) {
                // 1,2が連動
                resourceId = R.string.hands_1_2_synchronized;
            } else if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24)) {
                // 5,6,7が連動
                resourceId = R.string.hands_5_6_7_synchronized;
            } else if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.DATEWHEEL)) {
                // 8,9が連動
                resourceId = R.string.hands_8_9_synchronized;
            }
        } else if (getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_800) {
            /* EQB800 */
            if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_MINUTE)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_HOUR12)) {
                // 2,3が連動
                resourceId = R.string.hands_sync_23;
            } else if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24)) {
                // 4,5,6が連動
                resourceId = R.string.eqb800_53;
            } else if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION_SECOND)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.DATEWHEEL)) {
                // 7,9が連動
                resourceId = R.string.eqb800_54;
            }
        } else if (getConnectedDeviceType() == GshockplusUtil.DeviceType.CASIO_EQB_900) {
            /* EQB900 */
            if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_MINUTE)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.BASETIME_HOUR12)) {
                // 2,3が連動
                resourceId = R.string.eqb900_55;
            } else if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_MINUTE)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR12)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.WORLDTIME_HOUR24)) {
                // 4,5,6が連動
                resourceId = R.string.eqb900_53;
            } else if (aHand == mWatchfaceController.getHand(WatchfaceController.HandType.FUNCTION_SECOND)
                    || aHand == mWatchfaceController.getHand(WatchfaceController.HandType.DATEWHEEL)) {
                // EQB900 uses its own strings for all three linked groups; the FUNCTION_SECOND
                // group has no number comment.
                resourceId = R.string.eqb900_54;
            }
        }

        /* 移動指示を表示 */
        if (resourceId != -1) {
            // メッセージ＋連動テキスト
            String text = getString(R.string.handset_move_reference_position)
                    + "\n" + getString(resourceId);

            // Overwrites the plain guidance text that updateLayout set just above.
            TextView textMessage = (TextView) findViewById(R.id.text_handset_message);
            textMessage.setText(text);
        }

        /* ProgressBarを作成. */
        mHandSetEventProgress = new HandSetEventProgress(true) {
            // Runs once, after both the standard-position animation and the watch's reply; a
            // failed write, watch error or timeout sends false.
            @Override
            public void onFinish(boolean aSuccess) {
                // On success the face slides up into hand-set mode; on failure the display returns
                // to hand selection and buttons are re-enabled.
                if (aSuccess) {
                    /* 成功したらハンドセットモードに遷移. */
                    setHandSetMode();
                } else {
                    /* 失敗した場合は針選択に戻る. */
                    updateLayout(Mode.SELECT_HAND);
                }
            }
        };
        // Shows the action bar progress icon and disables all controls until onFinish.
        mHandSetEventProgress.show();

        /* 基準位置の設定命令群を取得して発行. */
        final List<RemoteCasioWatchFeaturesService.HandSetCommand> standardCommandList =
                mWatchfaceController.getStandardPositionHandSetCommands();
        // The progress is given as the animation listener, so its onFinishAnimation completes the
        // animation half.
        mWatchfaceController.startAnimationToStandardPosition(mHandSetEventProgress, true);
        // Because mHandSetEventProgress is set, this request creates no progress of its own; the
        // callback runs after the first write response, even a failing one.
        requestWriteWfsSettingForHandSet(standardCommandList, WARN_DIALOG_NO, new Runnable() {
            /* 書き込み終了後の処理. */
            @Override
            public void run() {
                /* レガシーコントローラ以外は、移動後に位置設定命令を発行する. */
                if (mIsLegacyWatchfaceController == false) {
                    // Non-legacy controllers follow the standard-position write with a
                    // set-position write, passing true to getSetPositionHandSetCommands.
                    List<RemoteCasioWatchFeaturesService.HandSetCommand> setPostionList =
                            mWatchfaceController.getSetPositionHandSetCommands(true);
                    requestWriteWfsSettingForHandSet(setPostionList, WARN_DIALOG_NO);
                }
            }
        });
    }

    /**
     * ハンドセットモードに変更する. ボタン表示とか.
     */
    private void setHandSetMode() {
        // The start animation mode keeps the buttons visible and the back arrow disabled until the
        // face animation ends.
        updateLayout(Mode.ANIMATION_START_HAND_SET);

        View view = findViewById(R.id.layout_watchface);
        // The target top of the face comes from a dimension resource in pixels.
        final int y = (int) (getResources().getDimension(
                R.dimen.edf_handset_watchface_moved_margin_top));

        // location[1] is the face's current top on screen, so the difference is how far it has to
        // move.
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        /* 画面の移動位置を保存. */
        mWatchfaceMoveHeight = y - location[1];

        // Moves from 0 to mWatchfaceMoveHeight in absolute pixels; for example a target of 100
        // with the face at 400 gives -300, sliding the face up 300 px.
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, mWatchfaceMoveHeight);
        // 300 ms; fill-after keeps the face at the moved position when it ends.
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true);
        // When the slide ends the listener calls updateLayout(HAND_SET), which attaches the adjust
        // and set handlers.
        animation.setAnimationListener(new WatchfaceAnimationListener(Mode.HAND_SET));
        view.startAnimation(animation);

        /* ボタンをSLIDE IN */
        CasioplusAnimationUtils.startAnimationSlideInFromBottom(
                findViewById(R.id.layout_handset_buttons));
    }

    /**
     * 針セットを通知する.
     */
    private void setHandSet() {
        /* ProgressBarを作成. */
        mHandSetEventProgress = new HandSetEventProgress(true) {
            // finishIsNeeded cleared mHandSetEventProgress before calling here, which lets this
            // callback install a new progress.
            @Override
            public void onFinish(boolean aSuccess) {
                if (aSuccess) {
                    /* 成功したら基準位置解除命令を発行. */
                    if (mIsLegacyWatchfaceController) {
                        /* ECB-500, EQB-500/510処理用 */
                        /* TODO テンプレートパターン化できると楽. */
                        mHandSetEventProgress = new HandSetEventProgress(false);
                        // Legacy controllers keep the screen disabled until the watch answers the
                        // normal-position commands.
                        mHandSetEventProgress.show();
                    }

                    /* 基準位置解除命令群を取得して通知. */
                    List<RemoteCasioWatchFeaturesService.HandSetCommand> normalCommandList =
                            mWatchfaceController.getNormalPositionHandSetCommands();
                    // For non-legacy controllers no progress is set here, so
                    // requestWriteWfsSettingForHandSet creates its own until the write answers.
                    requestWriteWfsSettingForHandSet(normalCommandList, WARN_DIALOG_NO);
                }
            }
        };
        // On failure onFinish does nothing more, so the screen stays in HAND_SET with its controls
        // re-enabled.
        mHandSetEventProgress.show();

        /* 針位置設定命令群を取得して発行. */
        final List<RemoteCasioWatchFeaturesService.HandSetCommand> setCommandList =
                mWatchfaceController.getSetPositionHandSetCommands(false);
        // false selects the non-standard variants of the command list and the animation, unlike
        // moveStandardPosition.
        mWatchfaceController.startAnimationToStandardPosition(mHandSetEventProgress, false);
        // A successful write clears mIsChanged in the one-shot listener.
        requestWriteWfsSettingForHandSet(setCommandList, WARN_DIALOG_NO);
    }

    /** ハンドセットモードを中止する... */
    private void finishHandSetMode() {
        // With unsaved adjustments the user is asked first instead of leaving hand-set mode.
        if (mIsChanged) {
            /* 変更あり */
            showSetWatchAlertDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.button_destruct:
                        // Discarding clears the flag, so the recursive call takes the no-change
                        // branch and slides back.
                        mIsChanged = false;
                        finishHandSetMode();
                        break;
                    case R.id.button_set:
                        // Saving writes the positions instead, and the screen stays in HAND_SET.
                        setHandSet();
                        break;
                    default:
                        break;
                    }
                }
            },
                    true);
        } else {
            /* 変更なし. */
            updateLayout(Mode.ANIMATION_FINISH_HAND_SET);

            // Reverses setHandSetMode's slide from mWatchfaceMoveHeight back to 0; its end
            // restores SELECT_HAND, which also clears the fill-after offset.
            final View view = findViewById(R.id.layout_watchface);
            final TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, mWatchfaceMoveHeight,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(ANIMATION_DURATION);
            animation.setFillAfter(true);
            animation.setAnimationListener(
                    new WatchfaceAnimationListener(Mode.SELECT_HAND));
            view.startAnimation(animation);

            // The buttons slide out while the face moves back.
            CasioplusAnimationUtils.startAnimationSlideOutToBottom(
                    findViewById(R.id.layout_handset_buttons));

            /* 終了命令があれば発行 */
            final List<RemoteCasioWatchFeaturesService.HandSetCommand> finishCommandList =
                    mWatchfaceController.getFinishHandSetCommands();
            // Some controllers return no finish commands, and then nothing is written.
            if (finishCommandList != null) {
                // Legacy controllers keep the controls disabled until the watch answers the finish
                // commands.
                if (mIsLegacyWatchfaceController) {
                    /* ECB-500, EQB-500/510処理用にProgress表示. */
                    /* TODO テンプレートパターン化できると楽. */
                    mHandSetEventProgress =
                            new HandSetEventProgress(false);
                    mHandSetEventProgress.show();
                }

                requestWriteWfsSettingForHandSet(finishCommandList, WARN_DIALOG_NO);
            }
        }

    }

    /** 調整ボタンのタッチリスナ. 押下中は針を連続して動かす. */
    private class OnTouchAdjustButtonListener implements View.OnTouchListener,
            WatchfaceHandSetControllerBase.IHoleCallback {
        /** true:右を調整する false:左を調整する. */
        private boolean mIsRight = false;

        /**
         * Down starts a held move and up or cancel stops it; returning true keeps the rest of the
         * gesture coming to this listener.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            final int action = motionEvent.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                /* タッチスタート. */
                mIsRight = (view.getId() == R.id.button_adjust_right);

                // A null level shows the first-speed images.
                updateButtonImage(null, true);

                // This listener is passed as the hold callback, so speed changes reach
                // onChangeHoleLevel.
                mWatchfaceController.startMoveHold(mIsRight, this);

                /* 変更した. */
                mIsChanged = true;
            } else if ((action == MotionEvent.ACTION_UP) 
                    || (action == MotionEvent.ACTION_CANCEL)) {
                /* タッチ終了. */
                mWatchfaceController.stopMoveHold();

                // Both buttons go back to the first-speed unpressed images.
                updateButtonImage(null, false);

                /* 接続を延長する. */
                requestExtendConnecting();
            }
            return true;
        }

        @Override
        public void onChangeHoleLevel(final WatchfaceControllerBase.MotorAnimationLevel aLevel) {
            // Always drawn as pressed, since level changes only arrive while a button is held.
            updateButtonImage(aLevel, true);
        }

        /**
         * ボタン画像を更新する. 
         * 
         * @param aLevel 新しいスピード
         * @param aIsPushed 押下
         */
        private void updateButtonImage(final WatchfaceControllerBase.MotorAnimationLevel aLevel, boolean aIsPushed) {
            final int leftImageId;
            final int rightImageId;

            // LEVEL1 shows the second-speed images and LEVEL2 the third; any other level,
            // including null, shows the first. For example, right held at LEVEL2 gives
            // btn_adjust_left_spd3 and btn_adjust_right_spd3_tap.
            if (aLevel == WatchfaceControllerBase.MotorAnimationLevel.LEVEL1) {
                /* 2段階目. */
                leftImageId = (aIsPushed && !mIsRight)
                        ? R.drawable.btn_adjust_left_spd2_tap
                        : R.drawable.btn_adjust_left_spd2;
                rightImageId = (aIsPushed && mIsRight)
                        ? R.drawable.btn_adjust_right_spd2_tap
                        : R.drawable.btn_adjust_right_spd2;
            } else if (aLevel == WatchfaceControllerBase.MotorAnimationLevel.LEVEL2) {
                /* 3段階目. */
                leftImageId = (aIsPushed && !mIsRight)
                        ? R.drawable.btn_adjust_left_spd3_tap
                        : R.drawable.btn_adjust_left_spd3;
                rightImageId = (aIsPushed && mIsRight)
                        ? R.drawable.btn_adjust_right_spd3_tap
                        : R.drawable.btn_adjust_right_spd3;
            } else {
                /* 1段階目. */
                leftImageId = (aIsPushed && !mIsRight) 
                        ? R.drawable.btn_adjust_left_tap 
                        : R.drawable.btn_adjust_left;
                rightImageId = (aIsPushed && mIsRight)
                        ? R.drawable.btn_adjust_right_tap
                        : R.drawable.btn_adjust_right;
            }

            // Both buttons are redrawn each time so the unpressed side shows the same speed.
            final ImageButton leftButton = (ImageButton) findViewById(R.id.button_adjust_left);
            leftButton.setImageResource(leftImageId);

            final ImageButton rightButton = (ImageButton) findViewById(R.id.button_adjust_right);
            rightButton.setImageResource(rightImageId);
        }
    }


    /** Watchfaceのアニメーション終了時に表示を更新する. */
    private class WatchfaceAnimationListener implements Animation.AnimationListener {

        /** 表示させるモード. */
        private final Mode mFinishMode;

        /**
         * コンストラクタ.
         * 
         * @param aFinishMode 表示させるモード.
         */
        public WatchfaceAnimationListener(Mode aFinishMode) {
            // The mode passed to updateLayout when the face animation ends: HAND_SET after sliding
            // up, SELECT_HAND after sliding back.
            mFinishMode = aFinishMode;
        }
        /**
         * Runs on animation end even when no other callback follows, which is what moves the
         * screen out of the animation modes.
         */
        @Override
        public void onAnimationEnd(Animation arg0) {
            updateLayout(mFinishMode);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

    }


    /** アニメーションと書き込み終了を検出する Progressクラス. */
    private class HandSetEventProgress implements WatchfaceControllerBase.IMotorAnimationListener {

        /** アニメーションが終了したらtrue. 待たない場合は初期値としてtrue. */
        private boolean mFinishAnimation = false;

        /** ウォッチ側から応答が来たらtrue. */
        private boolean mFinishWatch = false;

        /** 成功したらtrue. */
        private boolean mSuccess = true;

        /** onFinish()を呼び出したらtrue. */
        private boolean mCalledFinish = false;

        /**
         * コンストラクタ.
         * 
         * @param aWaitAnimation trueの場合のみアニメーション終了を待つ
         */
        private HandSetEventProgress(boolean aWaitAnimation) {
            // Without waiting for an animation the animation half starts done, so only the watch
            // side must finish.
            mFinishAnimation = !aWaitAnimation;
        }

        /** 表示. */
        public void show() {
            // Disabling the buttons also sets mIsEnableBack to false, so back is blocked while the
            // progress runs.
            setActionBarProgressMenuIcon();
            setEnabledButtons(false);
        }

        /**
         * Called by the controller's motor animation when the hand reaches its target.
         */
        @Override
        public final void onFinishAnimation() {
            mFinishAnimation = true;
            finishIsNeeded();
        }

        /** ウォッチの書き込み応答を受け取ったら呼び出す. */
        public final void onWriteResponse(int aStatus) {
            // A nonzero status counts as both the watch reply and a failure, so the progress can
            // end without any indication.
            if (aStatus != 0) {
                /* 失敗したら終了. */
                mFinishWatch = true;
                mSuccess = false;
                finishIsNeeded();
                return;
            }
            /* 成功時には何もしない. indicate(onIndicate)時に捌く. */
        }

        /**
         * ウォッチの能動的indicationを受け取ったら呼び出す.
         * 
         * @param aCommand 受け取った命令
         */
        public final void onIndicate(RemoteCasioWatchFeaturesService.HandSetCommand aCommand) {
            /* 何が来てもOKとする. */
            mFinishWatch = true;
            finishIsNeeded();
        }

        /** 処理の終了が必要かをチェックする. */
        private void finishIsNeeded() {
            // Both halves must be done, and mCalledFinish keeps onFinish to one call even when a
            // failure is followed by an indication.
            if (mFinishAnimation && mFinishWatch && !mCalledFinish) {

                mCalledFinish = true;
                // Cleared before onFinish, so an override can start a new progress or write
                // without seeing the old one.
                mHandSetEventProgress = null;
                removeActonBarMenuIcon();

                // Controls are re-enabled before onFinish, which may disable them again with a new
                // progress.
                setEnabledButtons(true);
                // The base onFinish does nothing; moveStandardPosition and setHandSet override it.
                onFinish(mSuccess);
            }
        }

        /**
         * すべての処理が終了したら呼び出される.
         * @param aSuccess 正常に完了
         */
        public void onFinish(boolean aSuccess) {
        }
    }

    @Override
    public void onClickPositiveButton(int aDialogId) {
        // Only the error dialog closes the screen; warning dialogs return to the current step.
        switch (aDialogId) {
        case ERROR_DIALOG_NO:
            // エラーダイアログはクリックされたら終了。
            finish();
            break;

        default:
            // 処理なし
            break;
        }
    }

    @Override
    public void onDismiss(int aDialogId) {
        // Dismissing the error dialog also closes the screen, so it cannot be left open behind it.
        switch (aDialogId) {
        case ERROR_DIALOG_NO:
            // エラーダイアログは非表示になったら終了。
            finish();
            break;

        default:
            // 処理なし
            break;
        }
    }

    /**
     * 書き込みに失敗したダイアログを表示する.
     * 
     * @param aStatus 理由を示す設定のステータス
     */
    private void showWriteErrorDialog(int aStatus) {
        // No dialog is shown once finishing, which covers failures of the end command sent from
        // close.
        if (!isFinishing()) {
            /* 使用中の番号で表示. */
            showWriteErrorDialog(aStatus, mCurrentDialogNumber);
        }
    }

    /**
     * WatchFeaturesService経由で針位置設定を書き込む. 正常終了時は変更フラグを解除する.
     * 
     * @param aList 書き込む命令
     * @param aDialogNo ダイアログ種別(エラー表示用)
     */
    private void requestWriteWfsSettingForHandSet(List<RemoteCasioWatchFeaturesService.HandSetCommand> aList, int aDialogNo) {
        // Same write without a completion callback.
        requestWriteWfsSettingForHandSet(aList, aDialogNo, null);
    }

    /**
     * WatchFeaturesService経由で針位置設定を書き込む. 正常終了時は変更フラグを解除する.
     * 
     * @param aList 書き込む命令
     * @param aDialogNo ダイアログ種別(エラー表示用)
     * @param aCallback 書き込み完了時などのCallback.
     */
    private void requestWriteWfsSettingForHandSet(
            List<RemoteCasioWatchFeaturesService.HandSetCommand> aList, int aDialogNo, final Runnable aCallback) {
        Log.d(Log.Tag.BLUETOOTH, "start requestWriteWfsSettingForHandSet");
        // Stored before the write so the shared listener's error dialog uses this request's
        // number.
        mCurrentDialogNumber = aDialogNo;
        final RemoteCasioWatchFeaturesService service = mWatchFeaturesService;
        // Without the service the failure is reported as status 6 at once, both to any running
        // progress and as a dialog.
        if (service == null) {
            Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");

            if (mHandSetEventProgress != null) {
                mHandSetEventProgress.onWriteResponse(6);
            }

            showWriteErrorDialog(6);
            return;
        }

        /* 進行中の処理が無い場合、ここでProgress表示. */
        final HandSetEventProgress writeProgress = (mHandSetEventProgress == null)
                ? new HandSetEventProgress(false)
                : null;
        // When no progress is running, one that waits only for the write response covers this
        // request.
        if (writeProgress != null) {
            writeProgress.show();
        }

        // A one-element array lets the timeout handler remove the listener that is only created
        // further down.
        final RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[] oneShot =
                new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase[1];
        /* タイムアウト監視. listener内で先にremoveされなかったら発行する. */
        final Handler handler = new Handler() {
            // The handler is created on the calling thread, which is the UI thread for these
            // calls, so the timeout runs there.
            public void handleMessage(Message msg) {
                // Fires only if the listener has not removed message 1 first; it ends both
                // progresses with status 6 and shows the error dialog.
                if (msg.what == 1) {
                    service.removeListener(oneShot[0]);
                    if (mHandSetEventProgress != null) {
                        mHandSetEventProgress.onWriteResponse(6);
                    }
                    if (writeProgress != null) {
                        writeProgress.onWriteResponse(6);
                    }
                    showWriteErrorDialog(6);
                }
            };
        };
        // The timeout starts before the listener is added, so a response arriving at once can
        // still cancel it.
        handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);
        // One-shot listener: it removes itself and the timeout on the first write response.
        service.addListener(oneShot[0] = new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
            @Override
            public void onWriteSettingForHandSet(final int aStatus) {
                // Removed at once so a later request's response is not taken for this one.
                service.removeListener(this);
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful write clears the unsaved-change flag.
                        if (aStatus == 0) {
                            mIsChanged = false;
                        }
                        // The write progress ends on the response alone; onIndicate(null)
                        // completes it after a success, and mCalledFinish stops a second onFinish
                        // after a failure.
                        if (writeProgress != null) {
                            writeProgress.onWriteResponse(aStatus);
                            writeProgress.onIndicate(null);
                        }
                        // The callback runs on every response, success or failure, after the
                        // progress update.
                        if (aCallback != null) {
                            aCallback.run();
                        }
                    }
                });
            }
        });
        // The listener and timeout are in place before the write starts.
        service.writeCasioSettingForHandSet(aList);
    }
}
