/*
 * Drives the screen shown before a watch is connected. In history mode (no device-type argument)
 * it pages through the paired watches; in new-device mode (a DeviceType argument) it shows one
 * guide page and offers to register an advertising unpaired watch through
 * RegisterWatchDialogFragment. Once the GattClientService exists and the fragment is resumed,
 * setOnResumeLayout adds the connection listener, starts scanning and registers the pop-message
 * receiver, and onPause undoes all three. Listener callbacks update the shared fields
 * mConnectionState, mConnectingDevice and mDialogState, and updateLayout turns them into the
 * pager, the connecting ripples or the connected animation. When that animation ends while still
 * CONNECTED, CasioplusActivityUtil.startMainActivity is called and the hosting activity finishes.
 */
package com.dradania.watchplus.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.GattClientService.ConnectionState;
import com.dradania.gshockplus.ble.common.IOnConnectionStateChangeListener;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.CircleView;
import com.dradania.watchplus.view.ObjectAnimatorBuilder;
import com.dradania.watchplus.view.RippleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * mDialogState holds the one dialog this fragment tracks at a time, and many paths below refuse to
 * show or redraw while it is not NONE, so every dialog path must reset it to NONE when its dialog
 * goes away.
 */
public class CmnConnectionFragment extends FragmentBase {
    /**
     * Argument key for the DeviceType. Only newInstanceFrom sets it. Its presence switches the
     * pager adapter out of history mode, because isShownConnectHistory returns true only when this
     * type is null.
     */
    private static final String ARG_DEVICE_TYPE = "device_type";

    //
    // DialogFragment
    //
    private static final int DIALOG_REQUEST_CODE = 1;
    /**
     * Asks whether to register one advertising watch. It keeps no reference to the parent
     * fragment: on dismissal it finds whatever fragment sits in R.id.fragment_container and
     * reports the device and choice to it.
     */
    public static class RegisterWatchDialogFragment extends DialogFragment {
        /**
         * Also used as the REGISTER_WATCH dialog tag, so the parent can find this dialog again
         * with findFragmentByTag.
         */
        private static final String TAG = RegisterWatchDialogFragment.class.getSimpleName();

        /**
         * Argument keys. The device and its name live in the arguments Bundle, which the fragment
         * framework keeps with the fragment, instead of only in fields.
         */
        private static final String ARG_DEVICE = "device";
        private static final String ARG_DEVICE_NAME = "device_name";


        /**
         * aDevice may be null; showRegisterWatchDialog then passes a null name, which
         * onCreateDialog turns into an empty string.
         */
        public static RegisterWatchDialogFragment newInstanceFrom(BluetoothDevice aDevice, String aDeviceName) {
            RegisterWatchDialogFragment fragment = new RegisterWatchDialogFragment();

            Bundle args = new Bundle();
            args.putParcelable(ARG_DEVICE, aDevice);
            args.putString(ARG_DEVICE_NAME, aDeviceName);
            fragment.setArguments(args);

            return fragment;
        }


        /**
         * Filled from the arguments in onCreateDialog. It is returned by getDevice so
         * dismissRegisterWatchDialog can tell whether this dialog belongs to the watch that
         * stopped advertising.
         */
        private BluetoothDevice mDevice = null;
        private String mDeviceName = null;

        /**
         * Becomes true only through the register button. Closing, or any other dismissal, leaves
         * it false, and onDismiss then reports a refusal to the parent.
         */
        private boolean mRegister = false;

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Arguments are read again each time the dialog is built, so the fields match the
            // Bundle after the dialog is recreated.
            Bundle args = getArguments();
            if(args != null) {
                mDevice = args.getParcelable(ARG_DEVICE);
                mDeviceName = args.getString(ARG_DEVICE_NAME);
            }
            // A null name is replaced with an empty string so DeviceType.getDeviceType always
            // receives a string.
            String deviceName = mDeviceName;
            if(deviceName == null) {
                deviceName = "";
            }
            // The type derived from the name picks the logo below and decides whether the name
            // text is hidden.
            DeviceType deviceType = DeviceType.getDeviceType(deviceName);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);

            // Set custom view.
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the AlertDialog window becomes its container once setView
            // is called.
            View view = inflater.inflate(R.layout.dialog_register_watch, null);

            // Logo brand.
            boolean isEdifice = CasioplusActivityUtil.isEdifice(deviceType);
            ImageView logoBrand = (ImageView)view.findViewById(R.id.image_logo_brand);
            // The isEdifice result picks one logo; every other type, including one not recognised
            // from the name, gets the other logo.
            logoBrand.setImageResource((isEdifice) ? R.drawable.common_logo_edifice : R.drawable.common_logo_sheen);
            // Space of logo brand.
            view.findViewById(R.id.space_logo_edifice).setVisibility((isEdifice) ? View.VISIBLE : View.GONE);
            // The two spacers take opposite visibilities, so exactly one of them occupies layout
            // space.
            view.findViewById(R.id.space_logo_sheen).setVisibility((!isEdifice) ? View.VISIBLE : View.GONE);

            // Device name.
            TextView deviceNameText = (TextView)view.findViewById(R.id.text_device_name);
            // Shows the name with its prefix removed by getSimpleDeviceName.
            deviceNameText.setText(CmnConnectionFragment.getSimpleDeviceName(deviceName));
            // Hide device name for SHEEN.
            if(CasioplusActivityUtil.isSheen(deviceType)) {
                // INVISIBLE rather than GONE, so the empty slot still takes space and the rest of
                // the dialog keeps its position.
                deviceNameText.setVisibility(View.INVISIBLE);
            }

            // Set button.
            view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here leaves mRegister false, so the parent's callback only clears
                    // the REGISTER_WATCH state and starts no connection.
                    dismiss();
                }
            });
            view.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag must be set before dismiss(), because onDismiss reads it to tell
                    // the parent whether to connect.
                    mRegister = true;
                    dismiss();
                }
            });

            builder.setView(view);
            AlertDialog dialog = builder.create();
            // A transparent window background, so only the custom layout draws behind the dialog
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Do not dim the background.
            dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            return dialog;
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            // Runs for every dismissal, including a programmatic dismiss() from
            // dismissRegisterWatchDialog or dismissDialog, and then reports mRegister as it
            // stands.
            super.onDismiss(dialog);
            Log.d(Log.Tag.USER, "RegisterWatchDialogFragment#onDismiss() register=" + mRegister);

            // No fragment manager means the dialog is detached, so there is nothing to report back
            // to.
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager == null) {
                return;
            }
            // The result goes only to a CmnConnectionFragment currently shown in the container; if
            // another screen has replaced it, the choice is dropped.
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if(fragment instanceof CmnConnectionFragment) {
                CmnConnectionFragment self = (CmnConnectionFragment)fragment;
                self.onCallbackRegisterWatchDialog(mDevice, mRegister);
            }
        }

        /**
         * Read by dismissRegisterWatchDialog to compare with the device whose advertising stopped.
         */
        public BluetoothDevice getDevice() {
            return mDevice;
        }
    }


    /**
     * History-mode factory, with no arguments. The flag is a plain field, not an argument, and
     * onStart clears it after one Bluetooth check.
     */
    public static CmnConnectionFragment newInstance(boolean aIsCheckBluetoothEnable) {
        CmnConnectionFragment fragment = new CmnConnectionFragment();
        fragment.mCheckBluetoothEnable = aIsCheckBluetoothEnable;
        return fragment;
    }
    /**
     * New-device-mode factory. mDisconnectOnResume makes the first setOnResumeLayout drop any
     * existing connection and look for an advertising watch to register.
     */
    public static CmnConnectionFragment newInstanceFrom(DeviceType aDeviceType) {
        CmnConnectionFragment fragment = new CmnConnectionFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE_TYPE, aDeviceType);
        fragment.setArguments(args);
        fragment.mDisconnectOnResume = true;

        return fragment;
    }


    /**
     * Set in onAttach through a cast, so this fragment must be hosted by a MainActivity.
     */
    private MainActivity mActivity = null;
    /**
     * Whether to check on start that Bluetooth is enabled.
     * True is check it.
     */
    private boolean mCheckBluetoothEnable = false;
    /**
     * Flag to disconnect in onResume().
     * Usually false.
     */
    private boolean mDisconnectOnResume = false;
    /**
     * Root view of this fragment.
     */
    private View mRootView = null;

    /**
     * Created in onCreateView and attached to the pager there; the indicator adapter reads the
     * pager adapter's count for its dots.
     */
    private BluetoothOnWatchPagerAdapter mBluetoothOnWatchPagerAdapter = null;
    private BluetoothOnWatchIndicatorAdapter mBluetoothOnWatchIndicatorAdapter = null;

    /* About Dialog and Draw */
    private static enum DialogState {
        /**
         * There is no dialog as now.
         */
        NONE(null) {
            // Only NONE and COMPLETE_ADJUST_TIME answer true, so any other tracked dialog blocks
            // showRegisterWatchDialogIfNeeded until it is dismissed.
            @Override
            public boolean isEnableShowRegisterWatchDialog() {
                return true;
            }
        },
        /**
         * The location permission is not granted.
         */
        GRANT_LOCATION_PERMISSION("grant_location_permission") {
            @Override
            public boolean isEnableShowRegisterWatchDialog() {
                return false;
            }
        },
        /**
         * Set when GshockplusUtil.isSetBluetoothPermission fails. Like the location state, it
         * blocks the register dialog while its alert is open.
         */
        BLUETOOTH_PERMISSION("bluetooth_permission") {
            @Override
            public boolean isEnableShowRegisterWatchDialog() {
                return false;
            }
        },
        /**
         * Show the registration screen watch.
         */
        REGISTER_WATCH(RegisterWatchDialogFragment.TAG) {
            @Override
            public boolean isEnableShowRegisterWatchDialog() {
                return false;
            }
        },
        /**
         * Asks the user to delete registered devices before pairing.
         */
        DELETE_BEFORE_PAIRING("delete_before_pairing") {
            // These constants implement the abstract method without @Override; they still must
            // return a value like the others.
            public boolean isEnableShowRegisterWatchDialog() {
                return false;
            }
        },
        /**
         * Asks the user to allow drawing over other apps.
         */
        ALLOW_USE_OVERLAY("allow_use_overlay") {
            public boolean isEnableShowRegisterWatchDialog() {
                return false;
            }
        },
        /**
         * A dialogue for indicating that connection has failed.
         */
        CONNECT_FAILED("connect_failed") {
            @Override
            public boolean isEnableShowRegisterWatchDialog() {
                return false;
            }
        },
        /** Watch time adjust is complete. */
        COMPLETE_ADJUST_TIME("complete_time_adjust") {
            @Override
            public boolean isEnableShowRegisterWatchDialog() {
                // Returning true lets an advertising unpaired watch replace the time-adjust
                // notice: showRegisterWatchDialog first calls dismissDialog, which closes it.
                return true;
            }
        };



        /**
         * Fragment tag used both to show a dialog and to find it again for dismissal. NONE has
         * null, and dismissDialog returns before any lookup for NONE.
         */
        private final String mTag;

        /**
         * Constructor.
         */
        private DialogState(final String aTag) {
            // Each constant passes its dialog tag, or null for NONE.
            mTag = aTag;
        }

        /**
         * Returns the tag for DialogFragment.
         */
        public String getTag() {
            // Used with builder.setTag, DialogFragment.show and findFragmentByTag, so the show and
            // the lookup always share one string per state.
            return mTag;
        }

        /**
         * Returns it whether RegisterWatch dialog can be displayed or not.
         */
        public abstract boolean isEnableShowRegisterWatchDialog();
    }
    /**
     * Current dialog state.
     */
    private DialogState mDialogState = DialogState.NONE;

    /**
     * Taken from the activity in onResume and onActivityServiceConnected. It stays null until the
     * activity has the service, and setOnResumeLayout does nothing while it is null.
     */
    private GattClientService mGattClientService = null;
    /**
     * The device is connected or not.
     * When GattClientService is inactive, there have DISCONNECTED.
     * (See also {@link #updateLayout()}).
     */
    private ConnectionState mConnectionState = ConnectionState.DISCONNECTED;
    /**
     * Device in the process of connecting.
     * When not connected, it is null.
     */
    private BluetoothDevice mConnectingDevice = null;
    /**
     * The device type that is to be connected to.
     * When not connected, it is null.
     */
    private DeviceType mConnectingDeviceType = null;
    /**
     * Whether the device being connected is not paired yet.
     */
    private boolean mIsConnectNewDevice = false;

    /**
     * Pop up message.
     */
    private String mPopMessage = null;
    /**
     * Fragment to move to on the next resume.
     */
    private FragmentBase mShowNextFragmentOnResume = null;

    /**
     * The first two callbacks post their work through runOnUiThread before touching fields or
     * views; onBluetoothStateChange calls the update methods directly.
     */
    private IOnConnectionStateChangeListener mOnConnectionStateChangeListener = new IOnConnectionStateChangeListener() {

        @Override
        public void onConnectionStateChange(final BluetoothDevice aDevice,
                final int aStatus,
                final ConnectionState aConnectionState,
                final int aWfsBlefKindsOfConnection) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Losing an established connection only returns to the disconnected layout; no
                    // failure dialog is shown for this case.
                    if(mConnectionState == ConnectionState.CONNECTED && aConnectionState == ConnectionState.DISCONNECTED) {
                        // Return to the disconnected UI.
                        setDisconnectedLayout();
                        return;
                    }

                    // Skips every event while already CONNECTED, and skips DISCONNECTED while
                    // already DISCONNECTED. For example, state DISCONNECTED with event CONNECTING
                    // passes; state DISCONNECTED with event DISCONNECTED is ignored.
                    if ((mConnectionState != ConnectionState.CONNECTED)
                            && !(mConnectionState == ConnectionState.DISCONNECTED && aConnectionState == ConnectionState.DISCONNECTED)) {
                        // A new connection has started.
                        if(aConnectionState == ConnectionState.CONNECTING) {
                            // Only a CONNECTING event adopts a new device. Other states are
                            // accepted below only for the device already in mConnectingDevice.
                            mConnectingDevice = aDevice;
                            // The watch info gives the device type for the layout and whether the
                            // watch is paired; an unpaired watch counts as a new registration.
                            WatchInfo watchInfo = mGattClientService.getWatchInfo(aDevice);
                            mConnectingDeviceType = watchInfo.getDeviceType();
                            mIsConnectNewDevice = !watchInfo.isPaired();
                            // A pop message left from an earlier attempt is cleared so it is not
                            // passed on for this connection.
                            mPopMessage = null;
                            // A starting connection closes any tracked dialog, such as the
                            // register dialog, before the connecting layout appears.
                            dismissDialog();
                        }
                        // Events for any other device are dropped. With mConnectingDevice null,
                        // equals is false, so nothing but a CONNECTING event can get here.
                        if(aDevice.equals(mConnectingDevice)) {
                            // The previous state is kept so updateLayout runs only on a real
                            // change; a repeated CONNECTED therefore does not restart the
                            // connected animation.
                            ConnectionState oldState = mConnectionState;
                            mConnectionState = aConnectionState;
                            // A DISCONNECTED event for the connecting device means the attempt
                            // failed.
                            if(aConnectionState == ConnectionState.DISCONNECTED) {
                                // Failed to connect.
                                showFailedToConnectDialog();
                            } else if (aConnectionState == ConnectionState.CONNECTED
                                    && aWfsBlefKindsOfConnection == 4) {
                                // 時刻合わせ完了
                                showAdjustTimeDialog();
                            } else {
                                // For example, CONNECTING followed by CONNECTED calls
                                // updateLayout, which starts startConnectedAnimation; CONNECTING
                                // repeated does nothing.
                                if(oldState != aConnectionState) {
                                    updateLayout();
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onChangedAdvertiseState(final WatchInfo aWatchInfo) {
            // Advertising changes drive the register dialog: a watch that starts advertising may
            // get one, and a watch that stops has its dialog closed.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(Log.Tag.OTHER, "onChangedAdvertiseState isForeground=" + mActivity.isForeground()
                            + ", device=" + aWatchInfo.getDevice()
                            + ", isAdvertising=" + aWatchInfo.isAdvertising()
                            + ", isPaired=" + aWatchInfo.isPaired());
                    // Ignored while the activity is not in the foreground, so no dialog is shown
                    // or closed in the background.
                    if(mActivity.isForeground()) {
                        if (aWatchInfo.isAdvertising()) {
                            // showRegisterWatchDialogIfNeeded still applies its own mode, state
                            // and pairing checks.
                            showRegisterWatchDialogIfNeeded(aWatchInfo);
                        } else {
                            // Closes the register dialog only when it belongs to this device.
                            dismissRegisterWatchDialog(aWatchInfo.getDevice());
                        }
                    }
                }
            });
        }

        // Recomputes the progress indicator and the layout from the current fields whenever the
        // Bluetooth state changes.
        @Override
        public void onBluetoothStateChange(final int aState) {
            updateProgressDialog();
            updateLayout();
        }
    };

    /**
     * Keeps the latest connect pop message. It survives until the next CONNECTING event clears it,
     * and it is handed to startMainActivity after connecting.
     */
    private BroadcastReceiver mPopMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            // A null intent, or one without the extra, leaves the stored message unchanged.
            final String message = (aIntent == null) ? null : aIntent.getStringExtra("EXTRA_CONNECT_POP_MESSAGE");
            if(message != null) {
                mPopMessage = message;
            }
        }
    };
    /**
     * Records whether the receiver is registered, so onPause unregisters it only after
     * setOnResumeLayout registered it.
     */
    private boolean mIsSetPopMessageReceiver = false;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.NO_DATA;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The cast fails at once if the host activity is not a MainActivity.
        mActivity = (MainActivity)activity;    
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setContainerWidth(container);

        mRootView = inflater.inflate(R.layout.cmn_fragment_connection, container, false);

        Bundle args = getArguments();
        DeviceType deviceType = null;
        if(args != null) {
            // A device type in the arguments puts the pager adapter into new-device mode; without
            // one it shows the paired-watch history.
            deviceType = (DeviceType)args.getSerializable(ARG_DEVICE_TYPE);
        }
        ViewPager viewPager = (ViewPager)mRootView.findViewById(R.id.viewpager_connect_button_watch);
        ViewGroup indicatorLayout = (ViewGroup)mRootView.findViewById(R.id.layout_indicator);

        // Both adapters listen to page changes. The pager adapter starts or pauses the page
        // animations, and the indicator adapter redraws the dots and the back and next buttons.
        mBluetoothOnWatchPagerAdapter = new BluetoothOnWatchPagerAdapter(inflater, deviceType);
        mBluetoothOnWatchIndicatorAdapter = new BluetoothOnWatchIndicatorAdapter(inflater, indicatorLayout, viewPager);
        viewPager.setAdapter(mBluetoothOnWatchPagerAdapter);
        viewPager.addOnPageChangeListener(mBluetoothOnWatchPagerAdapter);
        viewPager.addOnPageChangeListener(mBluetoothOnWatchIndicatorAdapter);
        // Must follow the indicator's construction; setBackAndNextButton immediately sets the
        // button visibility from the current count.
        mBluetoothOnWatchIndicatorAdapter.setBackAndNextButton(mRootView.findViewById(R.id.button_page_back), mRootView.findViewById(R.id.button_page_next));

        // No need ActionBar text.
        hideActionBarText(mRootView);

        return mRootView;    
    }

    @Override
    public void onDestroyView() {    
        super.onDestroyView();

        // With the root view null, updateLayout returns at once, so listener callbacks arriving
        // after the view is gone touch no views.
        mRootView = null;
        mBluetoothOnWatchPagerAdapter = null;
    }

    @Override
    public void onActivityServiceConnected(final GattClientService aGattClientService) {
        // Covers the case where the service becomes available after onResume; setOnResumeLayout
        // still requires isResumed, so before that this only stores the service.
        mGattClientService = mActivity.getGattClientService();
        setOnResumeLayout();
    }

    @Override
    public void onStart() {    
        super.onStart();

        // Check once whether Bluetooth is enabled.
        if(mCheckBluetoothEnable) {
            // Cleared first so the Bluetooth check runs only once for this instance, even if
            // onStart runs again.
            mCheckBluetoothEnable = false;
            // If Bluetooth is not enabled, the display screen.
            if(!GattClientService.isBluetoothEnabled(mActivity)) {
                // When Bluetooth is off, a screen asking to enable it is pushed with the
                // dialog-style animation.
                CmnBluetoothOnPhoneFragment fragment = new CmnBluetoothOnPhoneFragment();
                fragment.setAnimationType(CasioplusActivityBase.FragmentAnimationType.DIALOG);
                moveToNext(fragment);
            }
        }
        // History mode leaves for the splash screen if no paired watch remains; new-device mode
        // only reports a screen view chosen by the type's isEdifice result.
        if(mBluetoothOnWatchPagerAdapter.isShownConnectHistory()) {
            checkPairedWatchIsEmpty();
        } else {
            if(CasioplusActivityUtil.isEdifice(mBluetoothOnWatchPagerAdapter.getDeviceType())) {
                sendScreenTracker(ScreenType.BT_ON_GUIDE_NEW_EDIFICE);
            } else {
                sendScreenTracker(ScreenType.BT_ON_GUIDE_NEW_SHEEN);
            }
        }

    }

    /**
     * Set the next fragment.
     *
     * @param aFragment Fragment
     */
    public void setNextFragment(final FragmentBase aFragment) {
        // A resumed fragment moves at once; otherwise the target is stored and onResume moves to
        // it. In both cases the pager returns to its first page first.
        if(this.isResumed()) {
            setFirstItemOnViewPaper();
            mShowNextFragmentOnResume = null;
            moveToNext(aFragment);
        } else {
            mShowNextFragmentOnResume = aFragment;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, because the activity may have rebound the service meanwhile.
        mGattClientService = mActivity.getGattClientService();

        // A pending target wins. setOnResumeLayout is skipped, so no listener, scan or receiver is
        // set up on this resume. The field is cleared before moving so the target is used once.
        if(mShowNextFragmentOnResume != null) {
            setFirstItemOnViewPaper();
            FragmentBase o = mShowNextFragmentOnResume;
            mShowNextFragmentOnResume = null;
            moveToNext(o);
        } else {
            setOnResumeLayout();
        }
    }

    /**
     * The helper name is kept as written; it resets both the pager and its indicator to the first
     * page.
     */
    private void setFirstItemOnViewPaper() {
        ((ViewPager)mRootView.findViewById(R.id.viewpager_connect_button_watch)).setCurrentItem(0);
        // Called directly so the indicator also shows page 0 when the pager was already there and
        // fires no selection event.
        mBluetoothOnWatchIndicatorAdapter.onPageSelected(0);
    }

    private void setOnResumeLayout() {
        // Does nothing until both the service exists and the fragment is resumed; onResume and
        // onActivityServiceConnected each try, whichever comes second succeeds.
        if ((mGattClientService != null) && isResumed()) {

            // Set the initial state
            mGattClientService.addOnConnectionStateChangeListener(mOnConnectionStateChangeListener);
            // Scanning start
            mGattClientService.startScan();

            IntentFilter intentFilter = new IntentFilter(GshockplusUtil.getIntentActionConnectPopMassage(mActivity));
            // The receiver gets only broadcasts from senders holding the given permission, and
            // onReceive runs on the thread that creates this Handler.
            mActivity.registerReceiver(mPopMessageReceiver, intentFilter, "com.dradania.gshockplus.permission.WATCH", new Handler());
            // Recorded so onPause knows to unregister.
            mIsSetPopMessageReceiver = true;

            // One-shot: the flag is cleared so later resumes keep their connections.
            if(mDisconnectOnResume) {
                mDisconnectOnResume = false;
                // Existing links are dropped so the new watch can be offered for registration.
                if(mGattClientService.getConnectionState() != ConnectionState.DISCONNECTED) {
                    mGattClientService.disconnectCompatible();
                }
                mGattClientService.disconnectAllApps();

                // Stops at the first watch whose dialog is shown. Once one is shown the state is
                // REGISTER_WATCH, so later watches would be refused anyway.
                boolean isShown = false;
                for(WatchInfo watchInfo : mGattClientService.getAndUpdateWatchInfoList()) {
                    isShown = showRegisterWatchDialogIfNeeded(watchInfo);
                    if(isShown) {
                        break;
                    }
                }
            } else {
                // Without the disconnect flag, the screen picks up any connection already in
                // progress.
                mConnectingDevice = mGattClientService.getConnectionDevice();
                if (mConnectingDevice == null) {
                    mConnectionState = ConnectionState.DISCONNECTED;
                } else {
                    mConnectionState = mGattClientService.getConnectionState();
                    mConnectingDeviceType = mGattClientService.getWatchInfo(mConnectingDevice).getDeviceType();

                    // An already connected watch is first drawn as CONNECTING. After 100 ms the
                    // posted call feeds CONNECTED through the listener: the device matches and the
                    // state changes, so updateLayout starts the connected animation.
                    if(mConnectionState == ConnectionState.CONNECTED) {
                        // If it is already connected, it is necessary to start the animation from Connecting.
                        mConnectionState = ConnectionState.CONNECTING;
                        // Delaying and pinpointing the connection state.
                        // Later, the callback change CONNECTED state.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mOnConnectionStateChangeListener.onConnectionStateChange(mConnectingDevice, 0, ConnectionState.CONNECTED, -1);
                            }
                        }, 100);
                    }
                }
            }
            // Runs after the state fields are settled so the progress indicator and layout match
            // them.
            updateProgressDialog();
            updateLayout();

            // Permission and pairing prompts come last and only apply while no dialog is open and
            // nothing is connecting.
            showDialogOnResume(true);
        }
    }

    /**
     * Show dialogs that must be shown when onResume().
     *
     * @param aCheckLocation
     *      true The location permission is checked.
     */
    private void showDialogOnResume(final boolean aCheckLocation) {
        Log.e(Log.Tag.OTHER, "showDialogOnStart() aCheckLocation=" + aCheckLocation + ", mDialogState=" + mDialogState );
        // Returns when a tracked dialog is already open or a connection is active, so at most one
        // prompt is raised here per call.
        if(mDialogState != DialogState.NONE || mConnectionState != ConnectionState.DISCONNECTED) {
            // Not to set the Dialog when there is a dialog or connected.
            return;
        }

        // Check if the permission is granted.
        if (aCheckLocation && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Raised only when both fine and coarse location are missing and aCheckLocation is
            // true; declining calls back with false to skip this check.
            mDialogState = DialogState.GRANT_LOCATION_PERMISSION;
            CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(CmnConnectionFragment.this);
            builder.setTag(mDialogState.getTag())
                    .setMessage(R.string.to_use_this_app_you_need_to_turn_the_location);
            // DIALOG_REQUEST_CODE makes onDismissDialog handle this alert's result.
            builder.show(DIALOG_REQUEST_CODE);

            // Prohibited from connecting because it is not in the permission.
            setDisconnectedLayout();
            // The disconnected layout is forced, and updateProgressDialog now sees a dialog state,
            // so it hides the progress indicator.
            updateProgressDialog();

        } else if (!GshockplusUtil.isSetBluetoothPermission(getActivity())) {
            // Check Bluetooth permission.
            mDialogState = DialogState.BLUETOOTH_PERMISSION;
            // Reached only when the location check passed or was skipped; same pattern with the
            // Bluetooth permission message.
            CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(CmnConnectionFragment.this);
            builder.setTag(mDialogState.getTag())
                    .setMessage(R.string.to_use_this_app_you_need_to_turn_the_nearby_device);
            builder.show(DIALOG_REQUEST_CODE);

            // Prohibited from connecting because it is not in the permission.
            setDisconnectedLayout();
            updateProgressDialog();

            Log.d(Log.Tag.OTHER, "BLUETOOTH_PERMISSION Dialog");
        } else {
            // With permissions in place, the device-type argument decides any pairing prompt: none
            // in history mode, the overlay warning for types where isNoPairing is true, otherwise
            // the delete-before-pairing notice, whose dismissal then leads to the overlay warning.
            DeviceType deviceType = null;
            Bundle args = getArguments();
            if(args != null) {
                deviceType = (DeviceType)args.getSerializable(ARG_DEVICE_TYPE);
            }
            if(deviceType == null || deviceType.isNoPairing()) {
                if(deviceType != null) {
                    showAllowUseOverlayDialog();
                }
            } else {
                showDeleteBeforePairingDialog();
            }
        }
    }

    @Override
    public void onPause() {    
        super.onPause();

        // Undoes setOnResumeLayout: the listener is removed and scanning stops, so no callbacks
        // arrive while paused.
        if(mGattClientService != null){
            // Listener remove.
            mGattClientService.removeOnConnectionStateChangeListener(mOnConnectionStateChangeListener);
            // Scanning stop.
            mGattClientService.stopScan();
        }
        // Unregisters only if registered, then clears the flag so a second pause does not
        // unregister again.
        if(mIsSetPopMessageReceiver) {
            mActivity.unregisterReceiver(mPopMessageReceiver);
            mIsSetPopMessageReceiver = false;
        }

        // The progress indicator is hidden, and dismissDialog resets mDialogState to NONE, so the
        // next resume can raise dialogs again.
        mActivity.showProgress(false);
        // Dismiss dialog.
        dismissDialog();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed while connecting or connected, so the user cannot leave mid-connection.
        if(mConnectionState != ConnectionState.DISCONNECTED) {
            // Nothing is done during connection.
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected void onActionBarLeftButtonClick(final View aView) {
        // In history mode the left bar button is drawn as add-watch and opens the splash screen;
        // otherwise it keeps the base back behaviour.
        if(mBluetoothOnWatchPagerAdapter.isShownConnectHistory()) {
            // Move to the splash screen to add a watch.
            moveToNext(new CmnSplashFragment());
        } else {
            super.onActionBarLeftButtonClick(aView);
        }
    }

    @Override
    protected void onActionBarRightButtonClick(final View aView) {
        moveToNext(new CmnSettingsFragment());
    }

    
    /**
     * Returns true after leaving for the splash screen, so callers such as
     * showFailedToConnectDialog can stop.
     */
    private boolean checkPairedWatchIsEmpty() {
        List<WatchInfo> watchInfos = ((CasioplusApplication)mActivity.getApplication()).getDBHelper().getPairedWatchInfoList();
        if(watchInfos.isEmpty()) {
            // 登録済みウオッチが無くなった場合、ペアリング スプラッシュ画面へ遷移し、戻るボタンを使用不可にする
            boolean needActivityFinishByProcessKill = false;

            // 登録済みのウオッチが無くなったので、スプラッシュに戻す
            moveToNextNoBack(CmnSplashFragment.newInstanceNoActionBarLeftIcon(), needActivityFinishByProcessKill);
            // True tells the caller that navigation already happened.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Close dialog or Progress.
     */
    private void dismissDialog() {
        // The activity's timezone dialog is closed even when this fragment tracks no dialog.
        mActivity.dismissTimezoneChangedDialog();

        if (mDialogState == DialogState.NONE) {
            return;
        }
        // The state is reset before dismiss. If the dialog reports back on dismissal,
        // onDismissDialog or onCallbackRegisterWatchDialog finds the state already changed and
        // does nothing more.
        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(mDialogState.getTag());
        mDialogState = DialogState.NONE;

        if (fragment != null) {
            fragment.dismiss();
        }

        // Refreshed after the reset, since both the progress indicator and updateLayout depend on
        // mDialogState.
        updateProgressDialog();
        updateLayout();
    }

    /**
     * Show register watch dialog.
     *
     * @param aDevice
     */
    private void showRegisterWatchDialog(final BluetoothDevice aDevice) {
        // Any tracked dialog is closed first so only the register dialog remains.
        dismissDialog();
        mActivity.dismissLocationOnDialog();

        // With no service the dialog is not shown, but updateLayout still runs.
        if(mGattClientService != null) {
            // The state is set before show so the REGISTER_WATCH layout and the
            // isEnableShowRegisterWatchDialog checks apply at once.
            mDialogState = DialogState.REGISTER_WATCH;

            RegisterWatchDialogFragment dialog = RegisterWatchDialogFragment.newInstanceFrom(aDevice,
                    aDevice == null ? null : mGattClientService.getWatchInfo(aDevice).getDeviceName());
            dialog.show(getFragmentManager(), mDialogState.getTag());
        }

        // With REGISTER_WATCH and no connection, updateLayout hides both layouts and both
        // action-bar buttons, leaving only the dialog visible.
        updateLayout();
    }

    /***
     * Close register watch dialog.
     *
     * @param aDevice
     */
    private void dismissRegisterWatchDialog(final BluetoothDevice aDevice) {
        // Only closes a register dialog this fragment is tracking.
        if(mDialogState != DialogState.REGISTER_WATCH) {
            return;
        }
        RegisterWatchDialogFragment dialog = (RegisterWatchDialogFragment)getFragmentManager().findFragmentByTag(mDialogState.getTag());
        // A null device matches any register dialog; otherwise only the dialog created for that
        // device is closed.
        if(dialog != null && (aDevice == null || aDevice.equals(dialog.getDevice()))) {
            dialog.dismiss();
            // The state is reset here so updateLayout brings back the pager and action-bar
            // buttons.
            mDialogState = DialogState.NONE;
            updateLayout();
        }
    }

    /**
     * Show register watch dialog.
     *
     * @param aWatchInfo
     */
    private boolean showRegisterWatchDialogIfNeeded(final WatchInfo aWatchInfo) {
        Log.d(Log.Tag.OTHER, "showRegisterWatchDialogIfNeeded device=" + aWatchInfo.getDevice()
                + ", isAdvertising=" + aWatchInfo.isAdvertising()
                + ", isPaired=" + aWatchInfo.isPaired());
        boolean isShown = false;
        // Never in history mode, and never while a device is connecting or chosen for connection.
        if(!(mBluetoothOnWatchPagerAdapter.isShownConnectHistory()) && mConnectingDevice == null) {
            // Only when adding a new watch and no device is connecting.

            if (mDialogState.isEnableShowRegisterWatchDialog()
                    && aWatchInfo.isAdvertising()) {

                BluetoothDevice device = aWatchInfo.getDevice();

                // Only an unpaired watch while nothing is connected.
                GattClientService gattClientService = mActivity.getGattClientService();
                // Checks the activity's current service directly; the watch must be unpaired and
                // the service must report no connection.
                if (gattClientService != null
                        && gattClientService.getConnectionState() == ConnectionState.DISCONNECTED
                        && !aWatchInfo.isPaired()) {
                    showRegisterWatchDialog(device);
                    isShown = true;
                }
            }
        }
        // The result lets the loop in setOnResumeLayout stop after the first dialog.
        return isShown;
    }

    /**
     * Process register watch dialog that has been performed.
     *
     * @param aDevice
     *      This device to be connected to.
     * @param aRegisterWatch
     *      When true it is to connect processing.
     *      It aborted process for the case of false.
     */
    private void onCallbackRegisterWatchDialog(final BluetoothDevice aDevice, final boolean aRegisterWatch) {
        // The device is stored before connect; a non-null mConnectingDevice also stops further
        // register dialogs until it is cleared.
        if(aDevice != null && aRegisterWatch) {
            mConnectingDevice = aDevice;
            mActivity.getGattClientService().connect(aDevice);
        }

        // Clears REGISTER_WATCH only if no other dialog replaced it meanwhile.
        if(mDialogState == DialogState.REGISTER_WATCH) {
            mDialogState = DialogState.NONE;
            updateLayout();
        }
    }

    /**
     * To display a dialog box indicating the failure of the connection.
     */
    private void showFailedToConnectDialog() {
        if(mActivity == null) {
            return;
        }
        // In history mode, if no paired watch remains, the app moves to the splash screen and no
        // failure dialog is shown.
        if(mBluetoothOnWatchPagerAdapter.isShownConnectHistory() && checkPairedWatchIsEmpty()) {
            return;
        }
        // Only a new, unpaired watch gets the failure dialog; a failed reconnect just returns to
        // the pager.
        if(mIsConnectNewDevice) {
            mDialogState = DialogState.CONNECT_FAILED;
            CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(CmnConnectionFragment.this);
            builder.setTag(mDialogState.getTag())
                    .setTitle(R.string.failed_to_connect)
                    .setMessage(R.string.failed_to_connect_message);
            builder.show(DIALOG_REQUEST_CODE);
        }
        // While CONNECT_FAILED is set, updateLayout returns early, so the fields reset here but
        // the screen is redrawn only when onDismissDialog clears the state.
        setDisconnectedLayout();
        updateProgressDialog();
    }

    /**
     * To display a dialog if registration fails because of the number of registered devices There is too much Bluetooth. They must delete the device.
     */
    private void showDeleteBeforePairingDialog() {
        if(mActivity == null) {
            return;
        }
        // Its dismissal in onDismissDialog continues to showAllowUseOverlayDialog.
        mDialogState = DialogState.DELETE_BEFORE_PAIRING;
        CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(CmnConnectionFragment.this);
        builder.setTag(mDialogState.getTag())
                .setMessage(R.string.sheet5_190);
        builder.show(DIALOG_REQUEST_CODE);

        // The disconnected layout and progress update follow the same pattern as the other alerts.
        setDisconnectedLayout();
        updateProgressDialog();
    }

    /**
     * To display a warning that pairing requires allowing apps to overlay.
     */
    private void showAllowUseOverlayDialog() {
        if(mActivity == null) {
            return;
        }
        // Skipped if overlay use is already allowed, if neither listed type pairs on connect, or
        // if the pairing wait time is zero or less.
        if(GshockplusUtil.isEnableUseOverlay(mActivity)) {
            // No need to display warnings, because we already have allowed.
            return;
        }
        if (!GshockplusUtil.isPairingOnConnect(mActivity, DeviceType.CASIO_EQB_500)
                && !GshockplusUtil.isPairingOnConnect(mActivity, DeviceType.CASIO_EQB_510)) {
            // No warning when neither EQB-500 nor EQB-510 pairs on connect.
            return;
        }
        if(GshockplusUtil.getWaitTimeForPairing(mActivity) <= 0) {
            // ペアリング待ち時間が無効なので警告が不要
            return;
        }
        // On a positive answer, onDismissDialog opens the overlay permission screen.
        mDialogState = DialogState.ALLOW_USE_OVERLAY;
        CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(CmnConnectionFragment.this);
        builder.setTag(mDialogState.getTag())
                .setMessage(R.string.allow_floating_display_app);
        builder.show(DIALOG_REQUEST_CODE);

        setDisconnectedLayout();
        updateProgressDialog();
    }

    /**
     * Start an activity to allow display overlay.
     */
    private void startAllowUseOverlayActivity() {
        if(mActivity == null) {
            return;
        }
        // The "package:" URI opens the overlay permission setting for this app.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mActivity.getPackageName()));
        startActivity(intent);
    }

    /**
     * Completion of time adjustment notification.
     */
    private void showAdjustTimeDialog() {
        if(mActivity == null) {
            return;
        }
        // COMPLETE_ADJUST_TIME still allows the register dialog, which may replace this notice.
        mDialogState = DialogState.COMPLETE_ADJUST_TIME;
        CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(CmnConnectionFragment.this);
        builder.setTag(mDialogState.getTag())
                .setMessage(R.string.finished_to_adjust_time_watch);
        builder.show(DIALOG_REQUEST_CODE);

        // The layout returns to disconnected instead of playing the connected animation.
        setDisconnectedLayout();
        updateProgressDialog();    
    }

    @Override
    public void onDismissDialog(final int aRequestCode, final boolean aPositive) {
        // Results of dialogs shown with other request codes are ignored.
        if (aRequestCode != DIALOG_REQUEST_CODE) {
            return;
        }

        // NONE and REGISTER_WATCH fall through to return; the register dialog reports through
        // onCallbackRegisterWatchDialog instead.
        if(mDialogState != DialogState.GRANT_LOCATION_PERMISSION
            && mDialogState != DialogState.CONNECT_FAILED
            && mDialogState != DialogState.COMPLETE_ADJUST_TIME
            && mDialogState != DialogState.DELETE_BEFORE_PAIRING
            && mDialogState != DialogState.ALLOW_USE_OVERLAY
            && mDialogState != DialogState.BLUETOOTH_PERMISSION){
            return;
        }

        // The state is cleared before acting, so updateLayout is no longer blocked by
        // CONNECT_FAILED and showDialogOnResume, which needs NONE, can raise the next prompt.
        DialogState temp = mDialogState;
        mDialogState = DialogState.NONE;

        updateProgressDialog();
        updateLayout();

        // Positive opens this app's settings details page; negative runs the checks again without
        // the location check so later prompts can still appear.
        if(temp == DialogState.GRANT_LOCATION_PERMISSION) {
            if(aPositive) {
                // Show the app settings screen to grant the location permission.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                startActivity(intent);
            } else {
                // Continue with the remaining checks.
                showDialogOnResume(false);
            }
        } else if(temp == DialogState.BLUETOOTH_PERMISSION) {
            // Show the app settings screen to grant the Bluetooth permission.
            if(aPositive) {
                // Same settings intent as for the location permission.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                startActivity(intent);
            } else {
                // Continue with the remaining checks.
                showDialogOnResume(false);
            }
        } else if(temp == DialogState.DELETE_BEFORE_PAIRING) {
            // Shown whatever the answer; showAllowUseOverlayDialog returns early when no warning
            // is needed.
            showAllowUseOverlayDialog();
        } else if(temp == DialogState.ALLOW_USE_OVERLAY && aPositive) {
            // Only a positive answer opens the overlay permission screen.
            startAllowUseOverlayActivity();
        }
    }

    /**
     * Update the Progress Dialog.
     */
    private void updateProgressDialog() {
        // The indicator is shown only when the adapter reports disabled,
        // GattClientService.isBluetoothEnabled reports enabled and no dialog is tracked. For
        // example, adapter off, service check true and state NONE shows it; any open dialog hides
        // it.
        BluetoothAdapter btAdapter = GshockplusUtil.getBluetoothAdapter(mActivity);

        boolean isShowProgress = !btAdapter.isEnabled() && GattClientService.isBluetoothEnabled(mActivity) && (mDialogState == DialogState.NONE);
        mActivity.showProgress(isShowProgress);
    }

    /**
     * Set the disconnected state.
     */
    private void setDisconnectedLayout() {
        // Clears the connecting device and type so register dialogs are allowed again, then
        // redraws.
        mConnectionState = ConnectionState.DISCONNECTED;
        mConnectingDevice = null;
        mConnectingDeviceType = null;
        updateLayout();
    }
    
    /**
     * Update layout.
     */
    private void updateLayout() {
        // Nothing to draw without a root view; while the failure dialog is up the layout is left
        // as it is.
        if(mRootView == null || (mDialogState == DialogState.CONNECT_FAILED)) {
            // If the property is empty or if you have to show "Connection Failed" dialog should not update the layout. 
            return;
        }

        View bluetoothOnWatchLayout = mRootView.findViewById(R.id.layout_bluetooth_on_watch);
        View connectLayout = mRootView.findViewById(R.id.layout_connect);

        if (mConnectionState == ConnectionState.DISCONNECTED) {
            // With the register dialog open, both layouts and both action-bar buttons are hidden.
            if(mDialogState == DialogState.REGISTER_WATCH) {
                bluetoothOnWatchLayout.setVisibility(View.GONE);
                connectLayout.setVisibility(View.GONE);

                hideActionBarLeftButton(mRootView);
                hideActionBarRightButton(mRootView);
            } else {
                // Otherwise the pager is refreshed and shown, with the left icon chosen by mode
                // and the settings button on the right.
                bluetoothOnWatchLayout.setVisibility(View.VISIBLE);
                connectLayout.setVisibility(View.GONE);

                updateDisconnectedLayout();
                showActionBarLeftButton(mRootView, (mBluetoothOnWatchPagerAdapter.isShownConnectHistory())
                        ? R.drawable.common_barbutton_add_watch : R.drawable.common_barbutton_back);
                showActionBarRightButton(mRootView, R.drawable.common_barbutton_setting);
            }

        } else {
            // Bluetooth On Watch Layout.
            bluetoothOnWatchLayout.setVisibility(View.GONE);
            // Connect Layout.
            connectLayout.setVisibility(View.VISIBLE);

            // CONNECTING redraws the ripple layout; CONNECTED starts the one-shot connected
            // animation.
            if(mConnectionState == ConnectionState.CONNECTING) {
                updateConnectingLayout();
            } else if(mConnectionState == ConnectionState.CONNECTED) {
                startConnectedAnimation();
            }

            // Button of ActionBar.
            hideActionBarLeftButton(mRootView);
            hideActionBarRightButton(mRootView);
        }
    }

    /**
     * Reloads the paired watches, rebuilds the pager and indicator, and restores the page. For
     * example, on page 2 of 3 with one watch removed, the count becomes 2 and the page is clamped
     * to 1.
     */
    private void updateDisconnectedLayout() {
        ViewPager viewPager = (ViewPager)mRootView.findViewById(R.id.viewpager_connect_button_watch);

        int currentItem = viewPager.getCurrentItem();
        // The list is reloaded before both notifications so the dots are counted from the new
        // list.
        mBluetoothOnWatchPagerAdapter.updateHistoryWatchInfos();
        mBluetoothOnWatchPagerAdapter.notifyDataSetChanged();
        mBluetoothOnWatchIndicatorAdapter.notifyDataSetChanged();
        // Dots appear only with more than one page.
        if(mBluetoothOnWatchPagerAdapter.getCount() > 1) {
            mBluetoothOnWatchIndicatorAdapter.setVisibility(View.VISIBLE);
        } else {
            mBluetoothOnWatchIndicatorAdapter.setVisibility(View.GONE);
        }
        // Setting the adapter again recreates the pages, so the saved index is restored
        // afterwards.
        viewPager.setAdapter(mBluetoothOnWatchPagerAdapter);

        int count = mBluetoothOnWatchPagerAdapter.getCount();
        if(currentItem >= count) {
            currentItem = count - 1;
        }
        viewPager.setCurrentItem(currentItem);
        mBluetoothOnWatchIndicatorAdapter.onPageSelected(currentItem);
    }

    /**
     * Update the Connecting Layout (State connecting).
     */
    private void updateConnectingLayout() {
        // Returns when the device or its type is not known yet.
        if(mConnectingDevice == null || mConnectingDeviceType == null) {
            return;
        }
        sendScreenTracker(ScreenType.CONNECTING);
        
        View connectLayout = mRootView.findViewById(R.id.layout_connect);
        boolean isEdifice = CasioplusActivityUtil.isEdifice(mConnectingDeviceType);

        RippleView rippleDeviceView = (RippleView)connectLayout.findViewById(R.id.ripple_device);
        RippleView rippleWatchView = (RippleView)connectLayout.findViewById(R.id.ripple_watch);
        View deviceBackgroundView = connectLayout.findViewById(R.id.view_device_background);
        View deviceImageView = connectLayout.findViewById(R.id.image_device);
        View watchImageView = connectLayout.findViewById(R.id.image_watch);
        CircleView frontDeviceView = (CircleView)connectLayout.findViewById(R.id.circle_front_device);
        View connectedTextView = connectLayout.findViewById(R.id.text_connected);
        View connectingTextView = connectLayout.findViewById(R.id.text_connecting);
        ImageView logoImageView = (ImageView)connectLayout.findViewById(R.id.image_logo_brand);
        TextView deviceNameView = (TextView)connectLayout.findViewById(R.id.text_device_name);

        // The connected-only views are hidden, and any animations left on these views are cleared,
        // so the ripples start fresh.
        frontDeviceView.setVisibility(View.GONE);
        connectedTextView.setVisibility(View.GONE);

        ObjectAnimatorBuilder.clearAnimator(connectLayout, rippleDeviceView, rippleWatchView, deviceBackgroundView, deviceImageView, watchImageView, 
                frontDeviceView, connectedTextView, connectingTextView);
        rippleDeviceView.setCenterView(deviceImageView);
        rippleWatchView.setCenterView(watchImageView);
        rippleDeviceView.clearRipple();
        rippleWatchView.clearRipple();

        // color 
        int rippleColor = getResources().getColor((isEdifice) ? R.color.edf_connect_ripple : R.color.she_connect_ripple);
        rippleDeviceView.setColor(rippleColor);
        rippleWatchView.setColor(rippleColor);
        frontDeviceView.setColor(rippleColor);

        // brand
        logoImageView.setImageResource((isEdifice) ? R.drawable.common_logo_edifice : R.drawable.common_logo_sheen);
        connectLayout.findViewById(R.id.space_logo_edifice).setVisibility((isEdifice) ? View.VISIBLE : View.GONE);
        connectLayout.findViewById(R.id.space_logo_sheen).setVisibility((isEdifice) ? View.GONE : View.VISIBLE);

        // Device name.
        WatchInfo watchInfo = mGattClientService.getWatchInfo(mConnectingDevice);

        // A new watch shows its model name without the prefix, kept INVISIBLE for types where
        // isSheen is true; a reconnect shows the watch's own name.
        if(mIsConnectNewDevice) {
            deviceNameView.setText(getSimpleDeviceName(watchInfo.getDeviceName()));
            if(CasioplusActivityUtil.isSheen(mConnectingDeviceType)) {
                deviceNameView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Set watch name when reconnecting.
            deviceNameView.setText(watchInfo.getName());
        }
    }

    /**
     * All animators play together; once the set ends, onAnimationEnd decides whether to start the
     * main screen.
     */
    private void startConnectedAnimation() {
        sendScreenTracker(ScreenType.CONNECTED);

        View connectLayout = mRootView.findViewById(R.id.layout_connect);

        View centerView = connectLayout.findViewById(R.id.view_center);
        RippleView rippleDeviceView = (RippleView)connectLayout.findViewById(R.id.ripple_device);
        RippleView rippleWatchView = (RippleView)connectLayout.findViewById(R.id.ripple_watch);
        View deviceBackgroundView = connectLayout.findViewById(R.id.view_device_background);
        View deviceImageView = connectLayout.findViewById(R.id.image_device);
        View watchImageView = connectLayout.findViewById(R.id.image_watch);
        CircleView frontDeviceView = (CircleView)connectLayout.findViewById(R.id.circle_front_device);
        TextView connectedTextView = (TextView)connectLayout.findViewById(R.id.text_connected);
        View connectingTextView = connectLayout.findViewById(R.id.text_connecting);

        frontDeviceView.setVisibility(View.VISIBLE);
        connectedTextView.setVisibility(View.VISIBLE);
        // The text says registration complete for a new watch and reconnected otherwise.
        connectedTextView.setText((mIsConnectNewDevice) ? R.string.registration_complete : R.string.status_reconnected);

        List<Animator> animatorList = new ArrayList<>();
        // Views are moved toward the centre of view_center. For example, view_center spanning 100
        // to 300 gives 200; a watch image spanning 20 to 80 has centre 50, so it shifts by 150
        // pixels.
        int centerX = getCenterX(centerView);

        ObjectAnimatorBuilder frontcircleAnimatorBuilder = new ObjectAnimatorBuilder(frontDeviceView);
        frontcircleAnimatorBuilder.addCutInAnimation(2500);
        frontcircleAnimatorBuilder.addScaleAnimation(2500, 300, ObjectAnimatorBuilder.Easing.EASE_IN, 0.09f, 3f);

        animatorList.add(frontcircleAnimatorBuilder.build());

        ObjectAnimatorBuilder watchImageAnimatorBuilder = new ObjectAnimatorBuilder(watchImageView);
        watchImageAnimatorBuilder.addTranslateXAnimation(0, 900, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, (centerX - getCenterX(watchImageView)));
        watchImageAnimatorBuilder.addFadeOutAnimation(300, 200, ObjectAnimatorBuilder.Easing.LINEAR);
        watchImageAnimatorBuilder.addFadeInAnimation(600, 300, ObjectAnimatorBuilder.Easing.LINEAR);
        watchImageAnimatorBuilder.addScaleAnimation(2400, 400, ObjectAnimatorBuilder.Easing.EASE_IN, 1f, 3f);
        
        animatorList.add(watchImageAnimatorBuilder.build());

        ObjectAnimatorBuilder deviceBackgroundAnimatorBuilder = new ObjectAnimatorBuilder(deviceBackgroundView, deviceImageView);
        deviceBackgroundAnimatorBuilder.addTranslateXAnimation(0, 900, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, centerX - getCenterX(deviceImageView));
        deviceBackgroundAnimatorBuilder.addFadeOutAnimation(300, 200, ObjectAnimatorBuilder.Easing.LINEAR);
        deviceBackgroundAnimatorBuilder.addScaleAnimation(550, 0, ObjectAnimatorBuilder.Easing.LINEAR, 1f, 2f);
        deviceBackgroundAnimatorBuilder.addFadeInAnimation(600, 300, ObjectAnimatorBuilder.Easing.LINEAR);
        deviceBackgroundAnimatorBuilder.addScaleAnimation(2400, 400, ObjectAnimatorBuilder.Easing.EASE_IN, 2f, 6f);

        animatorList.add(deviceBackgroundAnimatorBuilder.build());

        ObjectAnimatorBuilder connectedAnimatorBuilder = new ObjectAnimatorBuilder(connectedTextView);
        connectedAnimatorBuilder.addFadeInAnimation(600, 500, ObjectAnimatorBuilder.Easing.LINEAR);

        animatorList.add(connectedAnimatorBuilder.build());

        ObjectAnimatorBuilder connectingAnimatorBuilder = new ObjectAnimatorBuilder(connectingTextView);
        connectingAnimatorBuilder.addFadeOutAnimation(300, 200, ObjectAnimatorBuilder.Easing.LINEAR);

        animatorList.add(connectingAnimatorBuilder.build());

        ObjectAnimatorBuilder rippleWatchAnimatorBuilder = new ObjectAnimatorBuilder(rippleWatchView);
        rippleWatchAnimatorBuilder.addTranslateXAnimation(0, 900, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, (centerX - getCenterX(watchImageView)));
        rippleWatchAnimatorBuilder.addFadeOutAnimation(300, 200, ObjectAnimatorBuilder.Easing.LINEAR);
        
        animatorList.add(rippleWatchAnimatorBuilder.build());

        ObjectAnimatorBuilder rippleDeviceAnimatorBuilder = new ObjectAnimatorBuilder(rippleDeviceView);
        rippleDeviceAnimatorBuilder.addTranslateXAnimation(0, 900, ObjectAnimatorBuilder.Easing.EASE_IN_OUT, (centerX - getCenterX(deviceImageView)));
        rippleDeviceAnimatorBuilder.addFadeOutAnimation(300, 200, ObjectAnimatorBuilder.Easing.LINEAR);
        // Kept in a final local so the delayed runnable can cancel it.
        final Animator rippleDeviceAnimator = rippleDeviceAnimatorBuilder.build();

        animatorList.add(rippleDeviceAnimator);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms, while the fragment is visible and the ripple animator still runs,
                // it is cancelled and replaced by one centred on view_center that scales from 1 to
                // 1.5.
                if(isVisible() && rippleDeviceAnimator.isRunning()) {
                    rippleDeviceAnimator.cancel();
                    // Hidden between the cancel and the start of the new animator;
                    // onAnimationStart shows it again.
                    rippleDeviceView.setVisibility(View.INVISIBLE);
                    rippleDeviceView.setCenterView(centerView);

                    ObjectAnimatorBuilder rippleDeviceBigAnimatorBuilder = new ObjectAnimatorBuilder(rippleDeviceView);
                    rippleDeviceBigAnimatorBuilder.addTranslateXAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, 0);
                    rippleDeviceBigAnimatorBuilder.addCutInAnimation(0);
                    rippleDeviceBigAnimatorBuilder.addScaleAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, 1f, 1.5f);

                    Animator animator = rippleDeviceBigAnimatorBuilder.build();
                    animator.addListener(new AbsAnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator aAnimator) {
                            rippleDeviceView.setVisibility(View.VISIBLE);
                        }
                    });
                    animator.start();
                }
            }
        }, 500);

        ObjectAnimatorBuilder connectLayoutAnimatorBuilder = new ObjectAnimatorBuilder(connectLayout);
        connectLayoutAnimatorBuilder.addCutOutAnimation(2800);
        // Added to the same set, so it plays together with the others.
        animatorList.add(connectLayoutAnimatorBuilder.build());
        

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new AbsAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator aAnimator) {
                Log.d(Log.Tag.USER, "startConnectedAnimation() animation is finished. start=" + isStart() + ", finishing=" + mActivity.isFinishing());
                // No navigation if isStart() is false, the activity is finishing, or the state
                // left CONNECTED during the animation.
                if(!isStart() || mActivity.isFinishing()
                    || mConnectionState != ConnectionState.CONNECTED) {
                    return;
                }

                // Start MainActivity.
                CasioplusActivityUtil.startMainActivity(mActivity, mConnectingDeviceType, mPopMessage, mIsConnectNewDevice);
                // Since you do not need this Activity finish.
                mActivity.finish();
            }
        });

        // Start Animation
        animatorSet.start();    
    }
    /**
     * Start MainActivity.
     *
     * @param aDevice
     *      Connected to device.
     */
    public void startMainActivity(final BluetoothDevice aDevice) {
        // When aDevice is the device this screen was connecting, the stored type, pop message and
        // new-watch flag are passed on; otherwise only a device type is passed, from the service's
        // watch info or from the device name when there is no service, and it stays null for a
        // null device.
        if(mConnectingDeviceType != null
                && mConnectingDevice != null && mConnectingDevice.equals(aDevice)) {
            CasioplusActivityUtil.startMainActivity(mActivity,
                    mConnectingDeviceType,
                    mPopMessage,
                    mIsConnectNewDevice);
        } else {
            DeviceType deviceType = null;
            if(aDevice != null) {
                deviceType = (mGattClientService == null)
                        ? DeviceType.getDeviceType(aDevice.getName())
                        : mGattClientService.getWatchInfo(aDevice).getDeviceType();
            }

            CasioplusActivityUtil.startMainActivity(mActivity, deviceType);
        }
    }

    /**
     * Draws one dot per pager page and shows the back and next buttons. Every page selection
     * rebuilds all dots from mSelectedPosition.
     */
    private class BluetoothOnWatchIndicatorAdapter implements ViewPager.OnPageChangeListener {

        private final LayoutInflater mInflater;
        private final ViewGroup mIndicatorView;
        private final ViewPager mViewPager;

        private View mBackButton = null;
        private View mNextButton = null;

        /**
         * The selected page; it decides which dot is selected and which buttons are visible.
         */
        private int mSelectedPosition = 0;

        // Constructor.
        public BluetoothOnWatchIndicatorAdapter(final LayoutInflater aInflater,
                final ViewGroup aViewGroup,
                final ViewPager aViewPager) {
            mInflater = aInflater;
            mIndicatorView = aViewGroup;
            mViewPager = aViewPager;
        }

        /**
         * Set the back button and next button.
         *
         * @param aBackButton
         * @param aNextButton
         */
        public void setBackAndNextButton(final View aBackButton, final View aNextButton) {
            // Both buttons share one listener that moves the pager one page back or forward.
            mBackButton = aBackButton;
            mNextButton = aNextButton;

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    // The buttons are hidden at the first and last page, so these steps stay
                    // within the page range.
                    if(aView == aBackButton) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                    } else if(aView == aNextButton) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    }
                }
            };
            aBackButton.setOnClickListener(listener);
            aNextButton.setOnClickListener(listener);

            updateBackAndNextButtonVisibility();
        }

        public int getCount() {
            // Zero once the pager adapter field has been cleared.
            return (mBluetoothOnWatchPagerAdapter == null) ? 0 : mBluetoothOnWatchPagerAdapter.getCount();
        }

        public void setVisibility(final int aVisible) {
            mIndicatorView.setVisibility(aVisible);
        }

        public void notifyDataSetChanged() {
            // All dots are removed and inflated again on every call, so their number always
            // matches getCount.
            mIndicatorView.removeAllViews();

            for(int i = 0; i < getCount(); i++) {
                View view = getView(i);
                mIndicatorView.addView(view);
            }

            updateBackAndNextButtonVisibility();
        }

        private View getView(final int aPosition) {
            //レイアウトXML を読み込む。
            View view = mInflater.inflate(R.layout.page_control, null);

            // Only the dot at mSelectedPosition is selected.
            view.setSelected(aPosition == mSelectedPosition);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    // A tapped dot jumps straight to its page.
                    mViewPager.setCurrentItem(aPosition);
                }
            });

            return view;
        }

        private void updateBackAndNextButtonVisibility() {
            // For example, with 3 pages and page 0 selected, back is hidden and next shown; on
            // page 2 next is hidden. With a single page both are hidden.
            mBackButton.setVisibility(mSelectedPosition > 0 ? View.VISIBLE : View.GONE);
            mNextButton.setVisibility(mSelectedPosition < (getCount() - 1) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPageScrolled(final int aPosition, final float aPositionOffset, final int aPositionOffsetPixels) {
            //No need.
        }

        @Override
        public void onPageSelected(final int aPosition) {
            // The position is stored before the dots are rebuilt so the right dot is selected.
            mSelectedPosition = aPosition;
            notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(final int aState) {
            //No need.
        }
    }

    /**
     * Pager adapter for the message when it is not connected to the Bluetooth when ON.
     */
    private class BluetoothOnWatchPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        // Wraps an animator; pauses where supported, otherwise cancels.
        private class AnimatorWrapper {
            /**
             * The animator for one reconnect page.
             */
            private final Animator mAnimator;
            private final boolean mIsEnablePause;

            public AnimatorWrapper(final Animator aAnimator) {
                mAnimator = aAnimator;
                // Animator pause and resume exist from API 19 (KITKAT); below that pause falls
                // back to cancel.
                mIsEnablePause = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            }

            public void start() {
                mAnimator.start();
            }

            public boolean isStarted() {
                return mAnimator.isStarted();
            }

            public void cancel() {
                mAnimator.cancel();
            }

            public void pause() {
                if(mIsEnablePause) {
                    mAnimator.pause();
                } else {
                    // Without pause support the animation is cancelled, so a later start plays it
                    // from the beginning.
                    mAnimator.cancel();
                }
            }

            public boolean isPaused() {
                // Always false without pause support, so onPageScrolled calls start instead of
                // resume.
                return mIsEnablePause && mAnimator.isPaused();
            }

            public void resume() {
                if(mIsEnablePause) {
                    mAnimator.resume();
                }
            }
        }


        private final LayoutInflater mInflater;

        /**
         * Paired watches only, sorted by the comparator from CasioplusActivityUtil; stays empty in
         * new-device mode.
         */
        private final ArrayList<WatchInfo> mHistoryWatchInfos = new ArrayList<WatchInfo>();
        /**
         * Null means history mode; non-null means one guide page for this type.
         */
        private final DeviceType mDeviceType;

        /**
         * Animators keyed by page position; only reconnect pages built by
         * createViewForReconnectSheen get an entry.
         */
        private final SparseArray<AnimatorWrapper> mAnimators = new SparseArray<AnimatorWrapper>();

        /**
         * The last page reported to the screen tracker, so each settled page is reported once; -1
         * means none yet.
         */
        private int mLastScreenTrackerPosition = -1;

        /**
         * Constructor.
         */
        public BluetoothOnWatchPagerAdapter(final LayoutInflater aInflater, final DeviceType aDeviceType) {
            mInflater = aInflater;
            mDeviceType = aDeviceType;

            // At construction the service may still be null, so the list can stay empty until
            // updateDisconnectedLayout reloads it.
            updateHistoryWatchInfos();
        }

        public void updateHistoryWatchInfos() {
            // New-device mode keeps an empty list and shows its one page.
            if(mDeviceType != null) {
                // Add new device mode does not use the Pager.
                return;
            }
            // Cleared before the null check, so with no service the pager shows no watches.
            mHistoryWatchInfos.clear();
            // When calling the init, mGattClientService become null.
            if(mGattClientService == null) {
                return;
            }
            for(WatchInfo watchInfo : mGattClientService.getAndUpdateWatchInfoList()) {
                if(watchInfo.isPaired()) {
                    mHistoryWatchInfos.add(watchInfo);
                }
            }
            // Sorted so page positions follow the comparator's order.
            Collections.sort(mHistoryWatchInfos, CasioplusActivityUtil.getWatchInfoComparator());
        }

        public boolean isShownConnectHistory() {
            return (mDeviceType == null);
        }

        public DeviceType getDeviceType() {
            return mDeviceType;
        }

        @Override
        public int getCount() {
            // History mode has one page per paired watch, possibly zero; new-device mode has
            // exactly one.
            return isShownConnectHistory() ? mHistoryWatchInfos.size() : 1;
        }

        @Override
        public boolean isViewFromObject(final View aView, final Object aObject) {
            return aView == aObject;
        }

        @Override
        public Object instantiateItem(final ViewGroup aContainer, final int aPosition) {
            // watchInfo is null in new-device mode, and the page then uses mDeviceType.
            WatchInfo watchInfo = (isShownConnectHistory()) ? mHistoryWatchInfos.get(aPosition) : null;

            View page = null;

            DeviceType deviceType = (watchInfo == null) ? mDeviceType : DeviceType.getDeviceType(watchInfo.getDeviceName());
            // createView serves isEdifice types and the new-device page; every other paired watch
            // gets the reconnect page with an animation.
            if(CasioplusActivityUtil.isEdifice(deviceType) || watchInfo == null) {
                page = createView(watchInfo);
            } else {
                page = createViewForReconnectSheen(watchInfo);
                Animator animator = createAnimationForReconnectSheen(page);
                // The animation is only stored here; onPageScrolled starts it once the page
                // settles.
                mAnimators.put(aPosition, new AnimatorWrapper(animator));
            }

            // Returning the view itself matches isViewFromObject, which compares the view with
            // this object.
            aContainer.addView(page);
            return page;
        }

        private View createView(final WatchInfo aWatchInfo) {
            // Contents
            View view = (View)mInflater.inflate(R.layout.connect_button_watch, null);
            TextView watchNameText = (TextView)view.findViewById(R.id.text_watch_name);
            TextView deviceNameText = (TextView)view.findViewById(R.id.text_device_name);
            ImageView watchface = (ImageView)view.findViewById(R.id.image_watchface);
            ImageView logoBrand = (ImageView)view.findViewById(R.id.image_logo_brand);
            View pushBalloonSheenView = view.findViewById(R.id.layout_connect_button_balloon_push_she);
            View pushBalloonEdifice = view.findViewById(R.id.layout_connect_button_balloon_push_edf);
            TextView pushBalloonEqb900View = (TextView)view.findViewById(R.id.text_connect_button_balloon);
            TextView stopTimerTextView = (TextView)view.findViewById(R.id.text_stop_timer_for_connect);

            // The new-device page shows no names.
            if(aWatchInfo == null) {
                watchNameText.setVisibility(View.GONE);
                deviceNameText.setVisibility(View.GONE);
            } else {
                String watchName = aWatchInfo.getName();
                String deviceName = getSimpleDeviceName(aWatchInfo.getDeviceName());
                // Watch name.
                watchNameText.setText(watchName);
                // Device name.
                if(deviceName.equals(watchName)) {
                    deviceNameText.setVisibility(View.GONE);
                } else {
                    deviceNameText.setText(deviceName);
                }
            }

            // Final so the guide click listener can use it.
            final DeviceType deviceType = (aWatchInfo == null)
                ? mDeviceType
                : DeviceType.getDeviceType(aWatchInfo.getDeviceName());

            boolean isEdifice = CasioplusActivityUtil.isEdifice(deviceType);
            if(isEdifice) {
                // Watchface image.
                watchface.setImageResource(
                        (deviceType == DeviceType.CASIO_ECB_500)
                        ? R.drawable.common_figure_connect_button_edifice_2
                        : R.drawable.common_figure_connect_button_edifice_1);
                // Logo brand.
                logoBrand.setImageResource(R.drawable.common_logo_edifice_connect_button);
                // Push balloon.
                pushBalloonSheenView.setVisibility(View.GONE);
                // The push balloon shows only for the listed types; CASIO_EQB_900 also gets its
                // own balloon text.
                pushBalloonEdifice.setVisibility((deviceType == DeviceType.CASIO_EQB_600
                        || deviceType == DeviceType.CASIO_EQB_700
                        || deviceType == DeviceType.CASIO_EQB_501
                        || deviceType == DeviceType.CASIO_EQB_800
                        || deviceType == DeviceType.CASIO_EQB_900)
                        ? View.VISIBLE : View.GONE);

                if(deviceType == DeviceType.CASIO_EQB_900) {
                    pushBalloonEqb900View.setText(R.string.eqb900_58);
                }
            } else {
                // Types where isSheen is true hide the model name.
                if(CasioplusActivityUtil.isSheen(deviceType)) {
                    deviceNameText.setVisibility(View.GONE);
                }

                // Watchface image.
                watchface.setImageResource(R.drawable.common_figure_connect_button_sheen);
                // Logo brand.
                logoBrand.setImageResource(R.drawable.common_logo_sheen_connect_button);
                // Push balloon.
                pushBalloonSheenView.setVisibility(View.VISIBLE);
                pushBalloonEdifice.setVisibility(View.GONE);
            }

            // The stop-timer note depends on the type: one message for CASIO_EQB_501, another for
            // CASIO_EQB_800 and CASIO_EQB_900, none for the rest.
            if(deviceType == DeviceType.CASIO_EQB_501) {
                stopTimerTextView.setVisibility(View.VISIBLE);
                stopTimerTextView.setText(R.string.since_the_watch_cannot_be_connected_while_the_timer_is_running);
            } else if(deviceType == DeviceType.CASIO_EQB_800
                    || deviceType == DeviceType.CASIO_EQB_900) {
                stopTimerTextView.setVisibility(View.VISIBLE);
                stopTimerTextView.setText(R.string.since_the_watch_cannot_be_connected_while_the_stopwatch_or_timer_is_running);
            } else {
                stopTimerTextView.setVisibility(View.GONE);
            }

            // Guide.
            view.findViewById(R.id.layout_guide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Opens the guide for the type shown on this page.
                    mActivity.startGuideActivity(deviceType);
                }
            });

            return view;
        }

        private View createViewForReconnectSheen(final WatchInfo aWatchInfo) {
            View view = (View)mInflater.inflate(R.layout.connect_button_watch_reconnect_she, null);
            TextView watchNameText = (TextView)view.findViewById(R.id.text_watch_name);
            TextView deviceNameText = (TextView)view.findViewById(R.id.text_device_name);

            // Watch name.
            watchNameText.setText(aWatchInfo.getName());

            // The reconnect page shows only the watch name.
            deviceNameText.setVisibility(View.GONE);

            // Guide.
            view.findViewById(R.id.layout_guide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // This page opens the guide for SHEEN_SHB_100 whatever the watch's actual
                    // type.
                    mActivity.startGuideActivity(DeviceType.SHEEN_SHB_100);
                }
            });

            return view;
        }

        private Animator createAnimationForReconnectSheen(final View aView) {
            View watchFaceLayout = aView.findViewById(R.id.layout_watchface);
            View msgOperation1Text = aView.findViewById(R.id.text_msg_operation1);
            View msgOperation2Text = aView.findViewById(R.id.text_msg_operation2);
            View msgOperation3Text = aView.findViewById(R.id.text_msg_operation3);

            // These four start hidden; VisibleOnStartAnimatorListener shows them when the set
            // starts, so they do not appear before their animations.
            watchFaceLayout.setVisibility(View.GONE);
            msgOperation1Text.setVisibility(View.GONE);
            msgOperation2Text.setVisibility(View.GONE);
            msgOperation3Text.setVisibility(View.GONE);

            // Density converts the dp offsets below into pixels; for example, -11 dp at density
            // 2.0 is -22 pixels.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            List<Animator> animatorList = new ArrayList<Animator>();
            // Watchface layout.
            View images = aView.findViewById(R.id.image_watchface);
            View handIamge = aView.findViewById(R.id.image_hand_basetime_second);
            ObjectAnimatorBuilder wfAnimatorBuilder = new ObjectAnimatorBuilder(images, handIamge);
            wfAnimatorBuilder.addFadeInAnimation(0, 300, ObjectAnimatorBuilder.Easing.LINEAR);
            wfAnimatorBuilder.addFadeOutAnimation(11200, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            wfAnimatorBuilder.addTranslateYAnimation(12000, 0, ObjectAnimatorBuilder.Easing.LINEAR, 0f);
            animatorList.add(wfAnimatorBuilder.build());

            ObjectAnimatorBuilder subsecondAnimatorBuilder = new ObjectAnimatorBuilder(handIamge);
            // The second hand starts at -144 degrees, later sweeps to 107.7, dips to 90, returns
            // to 107.7 and ends at 167.7.
            subsecondAnimatorBuilder.addRotationAnimation(0, 0, ObjectAnimatorBuilder.Easing.LINEAR, -144f, -144f);
            subsecondAnimatorBuilder.addRotationAnimation(3200, 1000, ObjectAnimatorBuilder.Easing.LINEAR, -144f, 107.7f);
            subsecondAnimatorBuilder.addRotationAnimation(5000, 150, ObjectAnimatorBuilder.Easing.LINEAR, 107.7f, 90f);
            subsecondAnimatorBuilder.addRotationAnimation(5150, 150, ObjectAnimatorBuilder.Easing.LINEAR, 90f, 107.7f);
            subsecondAnimatorBuilder.addRotationAnimation(8300, 400, ObjectAnimatorBuilder.Easing.LINEAR, 107.7f, 167.7f);
            animatorList.add(subsecondAnimatorBuilder.build());
            // Connect button.
            View connectButtonImage = aView.findViewById(R.id.image_connect_button);
            ObjectAnimatorBuilder buttonAnimatorBuilder = new ObjectAnimatorBuilder(connectButtonImage);
            buttonAnimatorBuilder.addFadeInAnimation(0, 300, ObjectAnimatorBuilder.Easing.LINEAR);
            buttonAnimatorBuilder.addCutOutAnimation(2200);
            animatorList.add(buttonAnimatorBuilder.build());
            // Push button image.
            View pushButtonImage = aView.findViewById(R.id.image_connect_button_push);
            ObjectAnimatorBuilder pushButtonAnimatorBuilder = new ObjectAnimatorBuilder(pushButtonImage);
            pushButtonAnimatorBuilder.addFadeInAnimation(2100, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            pushButtonAnimatorBuilder.addCutOutAnimation(5800);
            animatorList.add(pushButtonAnimatorBuilder.build());
            // Push button effect.
            View pushButtonEffectImage = aView.findViewById(R.id.image_connect_button_effect_push);
            ObjectAnimatorBuilder pushButtonEffectAnimatorBuilder = new ObjectAnimatorBuilder(pushButtonEffectImage);
            pushButtonEffectAnimatorBuilder.addFadeInAnimation(1900, 300, ObjectAnimatorBuilder.Easing.LINEAR);
            // The effect slides in from the offset back to 0 and later returns to the same offset.
            pushButtonEffectAnimatorBuilder.addTranslateXAnimation(1900, 300, ObjectAnimatorBuilder.Easing.LINEAR, -11f * displayMetrics.density, 0f);
            pushButtonEffectAnimatorBuilder.addTranslateYAnimation(1900, 300, ObjectAnimatorBuilder.Easing.LINEAR, 8.5f * displayMetrics.density, 0f);
            pushButtonEffectAnimatorBuilder.addFadeOutAnimation(5500, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            pushButtonEffectAnimatorBuilder.addTranslateXAnimation(5500, 200, ObjectAnimatorBuilder.Easing.LINEAR, -11f * displayMetrics.density);
            pushButtonEffectAnimatorBuilder.addTranslateYAnimation(5500, 200, ObjectAnimatorBuilder.Easing.LINEAR, 8.5f * displayMetrics.density);
            animatorList.add(pushButtonEffectAnimatorBuilder.build());
            // Push balloon.
            View balloonPushView = aView.findViewById(R.id.layout_connect_button_balloon_push);
            ObjectAnimatorBuilder balloonPushAnimatorBuilder = new ObjectAnimatorBuilder(balloonPushView);
            balloonPushAnimatorBuilder.addFadeInAnimation(2100, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            balloonPushAnimatorBuilder.addFadeOutAnimation(5500, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animatorList.add(balloonPushAnimatorBuilder.build());
            // Text: Operation message 1.
            ObjectAnimatorBuilder text1AnimatorBuilder = new ObjectAnimatorBuilder(msgOperation1Text);
            text1AnimatorBuilder.addFadeInAnimation(1800, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            text1AnimatorBuilder.addFadeOutAnimation(5500, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animatorList.add(text1AnimatorBuilder.build());

            // Release button image.
            View releaseButtonImage = aView.findViewById(R.id.image_connect_button_release);
            ObjectAnimatorBuilder releaseButtonAnimatorBuilder = new ObjectAnimatorBuilder(releaseButtonImage);
            releaseButtonAnimatorBuilder.addFadeInAnimation(5700, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            releaseButtonAnimatorBuilder.addFadeOutAnimation(11200, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animatorList.add(releaseButtonAnimatorBuilder.build());
            // Release button effect.
            View releaseButtonEffectImage = aView.findViewById(R.id.image_connect_button_effect_release);
            View releaseBalloonView = aView.findViewById(R.id.layout_connect_button_balloon_release);
            ObjectAnimatorBuilder releaseButtonEffectAnimatorBuilder = new ObjectAnimatorBuilder(releaseButtonEffectImage, releaseBalloonView);
            releaseButtonEffectAnimatorBuilder.addFadeInAnimation(5700, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            releaseButtonEffectAnimatorBuilder.addFadeOutAnimation(8600, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animatorList.add(releaseButtonEffectAnimatorBuilder.build());
            // Text: Operation message 2.
            ObjectAnimatorBuilder text2AnimatorBuilder = new ObjectAnimatorBuilder(msgOperation2Text);
            text2AnimatorBuilder.addFadeInAnimation(5600, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            text2AnimatorBuilder.addFadeOutAnimation(8100, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animatorList.add(text2AnimatorBuilder.build());
            // Connected.
            View connectedMarkImage = aView.findViewById(R.id.image_connected_mark);
            View connectedBalloonView = aView.findViewById(R.id.layout_connected_balloon);
            ObjectAnimatorBuilder connectedAnimatorBuilder = new ObjectAnimatorBuilder(connectedMarkImage, connectedBalloonView);
            connectedAnimatorBuilder.addFadeInAnimation(8900, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            connectedAnimatorBuilder.addFadeOutAnimation(11200, 200, ObjectAnimatorBuilder.Easing.LINEAR);
            animatorList.add(connectedAnimatorBuilder.build());
            // Text: Connected.
            ObjectAnimatorBuilder text3AnimatorBuilder = new ObjectAnimatorBuilder(msgOperation3Text);
            text3AnimatorBuilder.addFadeInAnimation(8200, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            text3AnimatorBuilder.addFadeOutAnimation(11300, 100, ObjectAnimatorBuilder.Easing.LINEAR);
            animatorList.add(text3AnimatorBuilder.build());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            // Repeat behaviour comes from ObjectAnimatorBuilder's listener; the second listener
            // runs only on the first start.
            animatorSet.addListener(ObjectAnimatorBuilder.getRepeatAnimatorListener());
            animatorSet.addListener(new VisibleOnStartAnimatorListener(watchFaceLayout, msgOperation1Text, msgOperation2Text, msgOperation3Text));

            return animatorSet;
        }

        @Override
        public void destroyItem(final ViewGroup aContainer, final int aPosition, final Object aObject) {
            // Removes the page and cancels and forgets its animator, so a recreated page at that
            // position gets a new one.
            aContainer.removeView((View)aObject);

            AnimatorWrapper animatorWrapper = mAnimators.get(aPosition);
            if(animatorWrapper != null) {
                // Only pages with an animation.
                animatorWrapper.cancel();
                mAnimators.remove(aPosition);
            }
        }

        @Override
        public void onPageScrolled(final int aPosition, final float aPositionOffset, final int aPositionOffsetPixels) {
            // An aPositionOffsetPixels value of 0 means completely paged to a page.
            // Controls the reconnect animations.
            if(aPositionOffsetPixels != 0) {
                return;
            }

            // The settled page's animator resumes if paused or starts if never started; other
            // started animators are paused, or cancelled where pause is not supported.
            for(int i = 0; i < mAnimators.size(); i++) {
                AnimatorWrapper animatorWrapper = mAnimators.valueAt(i);

                if(mAnimators.keyAt(i) == aPosition) {
                    // Starts or resumes the animation of the current page.
                    if(animatorWrapper.isPaused()) {
                        // One when the pause is resume.
                        animatorWrapper.resume();
                    } else if(!animatorWrapper.isStarted()) {
                        // When it is not started.
                        animatorWrapper.start();
                    }
                } else {
                    // Pause the animations of other pages.
                    if(animatorWrapper.isStarted()) {
                        // Only when the animator has been started.
                        animatorWrapper.pause();
                    }
                }
            }

            // Screen tracker.
            if(aPosition >= 0 && aPosition < mHistoryWatchInfos.size()
                    && aPosition != mLastScreenTrackerPosition) {
                // Reported once per newly settled position. The bounds check against
                // mHistoryWatchInfos means new-device mode, with its empty list, never reports
                // here.
                mLastScreenTrackerPosition = aPosition;
                
                DeviceType type = DeviceType.getDeviceType(mHistoryWatchInfos.get(aPosition).getDeviceName());
                // A device name that maps to no type sends nothing.
                if(type == null) {
                    return;
                }
                // Each known type has its own screen type; any other type sends nothing.
                switch(type) {
                case CASIO_EQB_500:
                    sendScreenTracker(ScreenType.BT_ON_GUIDE_REGISTERED_EQB500);
                    break;
                case CASIO_EQB_510:
                    sendScreenTracker(ScreenType.BT_ON_GUIDE_REGISTERED_EQB510);
                    break;
                case CASIO_EQB_600:
                    sendScreenTracker(ScreenType.BT_ON_GUIDE_REGISTERED_EQB600);
                    break;
                case CASIO_EQB_700:
                    sendScreenTracker(ScreenType.BT_ON_GUIDE_REGISTERED_EQB700);
                    break;
                case CASIO_EQB_501:
                    sendScreenTracker(ScreenType.BT_ON_GUIDE_REGISTERED_EQB501);
                    break;
                case CASIO_EQB_800:
                    sendScreenTracker(ScreenType.BT_ON_GUIDE_REGISTERED_EQB800);
                    break;
                case CASIO_EQB_900:
                    sendScreenTracker(ScreenType.BT_ON_GUIDE_REGISTERED_EQB900);
                    break;
                case CASIO_ECB_500:
                    sendScreenTracker(ScreenType.BT_ON_GUIDE_REGISTERED_ECB500);
                    break;
                case SHEEN_SHB_100:
                    sendScreenTracker(ScreenType.BT_ON_GUIDE_REGISTERED_SHB100);
                    break;
                case SHEEN_SHB_200:
                    sendScreenTracker(ScreenType.BT_ON_GUIDE_REGISTERED_SHB200);
                    break;
                default:
                    // No processing required.
                    break;
                }
            }
        }

        @Override
        public void onPageSelected(final int aPosition) {
            // No need.
        }

        @Override
        public void onPageScrollStateChanged(final int aState) {
            // No need.
        }
    }

    /**
     * No-op base so anonymous listeners override only the callbacks they need.
     */
    private abstract class AbsAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationRepeat(final Animator aAnimator) {
        }

        @Override
        public void onAnimationStart(final Animator aAnimator) {
        }

        @Override
        public void onAnimationEnd(final Animator aAnimator) {
        }

        @Override
        public void onAnimationCancel(final Animator aAnimator) {
        }
    }

    /**
     * Listener to display at the beginning of the View object. To call only once.
     */
    private static class VisibleOnStartAnimatorListener implements Animator.AnimatorListener {
        /**
         * Views made visible when the animation first starts.
         */
        private final View[] mViews;

        public VisibleOnStartAnimatorListener(final View... aViews) {
            mViews = aViews;
        }

        @Override
        public void onAnimationRepeat(final Animator aAnimator) {
        }

        @Override
        public void onAnimationStart(final Animator aAnimator) {
            // Removes itself on the first start, so later starts or repeats do not run it again.
            aAnimator.removeListener(this);

            for(View v : mViews) {
                v.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(final Animator aAnimator) {
        }

        @Override
        public void onAnimationCancel(final Animator aAnimator) {
        }
    }

    /**
     * Horizontal centre in the parent's coordinates; for example, left 40 and right 120 give 80.
     * The view must already be laid out, since both values are 0 before layout.
     */
    private static int getCenterX(final View aView) {
        return (aView.getLeft() + aView.getRight()) / 2;
    }

    /**
     * A null name gives an empty string, so callers such as createView can call equals on the
     * result.
     */
    private static String getSimpleDeviceName(final String aDeviceName) {
        // Removes the "CASIO " prefix.
        return (aDeviceName == null) ? "" : aDeviceName.replace("CASIO ", "");
    }
}
