/*
 * Shows a find-me alert over the lock screen while the app's find-me sound is playing, and clears
 * that state when the alert goes away. onCreate checks the shared FindMeHandler, registers a
 * listener and shows a dialog; closing the dialog, the handler reporting that the sound stopped,
 * or the user leaving the screen each finish the activity. stopFindMe, reached from the dismiss
 * callback and from onDestroy, unregisters the listener, stops the sound if it is still playing
 * and disconnects a part-time-link watch. It then clears mFindMeHandler, so later calls do
 * nothing.
 */
package com.dradania.watchplus.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dradania.gshockplus.application.FindMeHandler;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.application.CasioplusApplication;

/**
 * 「位置検索のアラートダイアログ」用のアクティビティ.
 */
public final class FindMeAlertActivity extends CasioplusActivityBase
    implements CmnAlertDialogFragment.IDismissListenerForActivity {
  /** ログタグ. */
  private static final String TAG = FindMeAlertActivity.class.getSimpleName();

  /** リクエストコード. */
  private static final int REQUEST_CODE = 1;

  /** FindMeハンドラ. */
  private FindMeHandler mFindMeHandler = null;


  public FindMeAlertActivity() {
    super(ScreenType.NO_DATA);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // タイトルバーを非表示にし、ロック画面上でも表示して画面を点灯させます。
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The no-title request and these window flags come before super.onCreate; a window feature
    // must be requested before any content is added.
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    super.onCreate(savedInstanceState);

    // 履歴から起動された場合は、
    // このアクティビティを閉じて、MainActivityを表示します。
    Intent aIntent = getIntent();
    // When reopened from the recents list, the alert is not shown again: the activity finishes and
    // starts MainActivity with CLEAR_TOP and NEW_TASK, leaving mFindMeHandler null so onDestroy
    // does no find-me work.
    if ((aIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
      finish();
      aIntent = new Intent(this, MainActivity.class);
      aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivityUnMultiple(aIntent);
      return;
    }

    // FindMe音を鳴らすかチェックします。
    mFindMeHandler = ((CasioplusApplication) getApplication()).getFindMeHandler();
    // If no sound is playing on open, the activity closes without a dialog; the handler is already
    // stored, so onDestroy still runs stopFindMe and can disconnect a part-time-link watch.
    if (mFindMeHandler.isPlaysoud()) {
      // FindMe音を鳴らします。

      // FindMeの状態遷移を取得します。
      mFindMeHandler.addListener(mFindMeStateListener);

      // アラートダイアログを表示します。
      final CmnAlertDialogFragment.BuilderForActivity aBuilder = new CmnAlertDialogFragment.BuilderForActivity(this);
      // The tag lets onDestroy and the listener find this dialog again through the fragment
      // manager.
      aBuilder.setMessage(R.string.find_me).setTag(TAG);
      aBuilder.show(REQUEST_CODE);
    } else {
      // FindMe音を鳴らさないのでアクティビティを閉じます。
      finish();
    }
  }

  /**
   * アラートダイアログのOKボタン、戻るボタンでダイアログが閉じられた場合にコールされます。
   * <P>
   * このアクティビティをおわらせ、FindMe状態を戻します。
   * </P>
   *
   * @param aRequestCode 発行時のリクエストコード
   * @param aResult OKボタンか戻るボタンか(true:OKボタン、false:戻るボタン)
   */
  @Override
  public void onDismissDialog(final int aRequestCode, final boolean aResult) {
    // このアクティビティを終わらせ、FindMe状態を戻します。
    finish();
    // finish comes first; the later onDestroy call to stopFindMe then finds mFindMeHandler null
    // and returns at once.
    stopFindMe();
  }

  /**
   * このメソッドは、ホームボタンが押下された場合もしくは最近起動したアプリの一覧がタップされた場合に呼び出されます。
   * <P>
   * バックグランドに移る際にこのアクティビティを終わらせます。
   * </P>
   */
  @Override
  protected void onUserLeaveHint() {
    // このアクティビティを終わらせます。
    finish();
  }

  @Override
  protected void onDestroy() {
    // アラートダイアログが表示されていた場合は閉じます。
    final CmnAlertDialogFragment aDialog = (CmnAlertDialogFragment) getFragmentManager().findFragmentByTag(TAG);
    if (aDialog != null) {
      aDialog.dismiss();
    }

    // FindMe状態を戻します。
    stopFindMe();

    super.onDestroy();
  }

  /**
   * {@inheritDoc}. 本アクティビティでは不要です。
   */
  @Override
  protected void startMainActivityOnConnectionStateChange(final BluetoothDevice device,
      final GattClientService.ConnectionState state) {
    // 本アクティビティでは何もしません。
  }

  /**
   * FindMe状態を戻します。
   */
  private void stopFindMe() {
    // mFindMeHandler is null when the activity was reopened from history or stopFindMe has already
    // run.
    if (mFindMeHandler != null) {
      // FindMeの状態遷移を解除します。
      mFindMeHandler.removeListener(mFindMeStateListener);

      // FindMe音を鳴らしている場合はFindMe音を鳴らすのを止めます。
      if (mFindMeHandler.isPlaysoud()) {
        // The listener was removed just before, so any state change after hideFindMe does not come
        // back to this activity.
        final CasioplusApplication aApp = (CasioplusApplication) getApplication();
        aApp.hideFindMe();
      }

      // パートタイムリンクの機種と接続中の場合は切断します。
      final GattClientService aGattClientService = getGattClientService();
      if (aGattClientService != null) {
        final GshockplusUtil.DeviceType aDeviceType = aGattClientService.getConnectionDeviceType();
        // Only a connected device whose type reports a part-time link is disconnected; a missing
        // service or unknown device type skips this step.
        if (aDeviceType != null && aDeviceType.isPartTimeLink()) {
          Log.d(Log.Tag.USER, "Disconnect from dismiss FindMe dialog.");
          aGattClientService.disconnectCompatible();
        }
      }

      mFindMeHandler = null;
    }
  }

  /**
   * FindMeの状態遷移監視用のリスナ(オブジェクト).
   */
  private final FindMeHandler.IFindMeStateListener mFindMeStateListener = new FindMeHandler.IFindMeStateListener() {
    @Override
    public void onChangedFindMeState(final boolean aIsPlaysoud) {
      // Reacts only to the sound stopping; a change to playing is ignored. finish then leads to
      // onDestroy, where stopFindMe calls hideFindMe only if isPlaysoud still reports true.
      if (!aIsPlaysoud) {
        // FindMe音を再生しなくなった場合、アラートダイアログを消してこのアクティビティを閉じます。

        // アラートダイアログが表示されていた場合は閉じます。
        final CmnAlertDialogFragment aDialog = (CmnAlertDialogFragment) getFragmentManager().findFragmentByTag(TAG);
        if (aDialog != null) {
          aDialog.dismiss();
        }

        // このアクティビティを終わらせます。
        finish();
      }
    }
  };
}
