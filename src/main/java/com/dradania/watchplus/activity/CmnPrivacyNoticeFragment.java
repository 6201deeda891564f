/*
 * Shows the privacy notice from a raw HTML resource in a scrolling web view and collects consent
 * through a mandatory checkbox, two optional analytics checkboxes and an "agree to all" box. The
 * checkboxes start locked, and onWebViewScrollEnd unlocks them once the web view reports it
 * reached the end or the "check the full text" dialog is dismissed. mIsScrollEnd and the mandatory
 * box together decide mIsAgreeButtonEnabled, and mIsDisableAllAgreeUpdate keeps the all-agree
 * listener from reacting to its own sync. On agree, the choices go to PrivacySettings through the
 * GATT client service; success either returns to the previous screen or restarts the main
 * activity.
 */
package com.dradania.watchplus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.IOnResultCallback;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.view.ScrollWebView;

/**
 * プライバシーノーティス画面のフラグメント
 */
public class CmnPrivacyNoticeFragment extends FragmentBase {
    /**
     * Keys for the two booleans that newInstance stores in the arguments bundle and that the
     * getters below read back.
     */
    private static final String ARG_SET_INVISIBLE_WORLDMAP = "set_invisible_worldmap";
    private static final String ARG_BACK_FRAGMENT_AFTER_SETTING = "back_fragment_after_setting";
    /**
     * Identifies the "check the full text" dialog when onDismissDialog is called back.
     */
    private static final int REQUEST_CODE_CHECK_FULL_TEXT = 1;

    private ScrollWebView mWebView;
    private CheckBox mAllAgreeCheckBox;
    private CheckBox mMandatoryCheckBox;
    private CheckBox mOptionGoogleAnalyticsCheckBox;
    private CheckBox mOptionAdobeAnalyticsCheckBox;
    private Button mAgreeButton;

    /**
     * Set only while updateAllAgreeChecked writes the all-agree box, so that write does not
     * cascade back into the individual boxes.
     */
    private boolean mIsDisableAllAgreeUpdate = false;
    /**
     * True when the mandatory clause was already agreed earlier; the mandatory and all-agree boxes
     * then stay disabled and checked.
     */
    private boolean mIsFixedMandatory;
    /**
     * Becomes true in onWebViewScrollEnd and is never reset, so the checkboxes unlock only once
     * per view.
     */
    private boolean mIsScrollEnd = false;
    /**
     * Cached result of updateAgreeButtonEnabled; the button is never disabled, and this flag
     * decides whether a click saves or only counts.
     */
    private boolean mIsAgreeButtonEnabled = false;

    /**
     * Stores both flags as fragment arguments so the getters can read them back.
     */
    public static CmnPrivacyNoticeFragment newInstance(boolean setInvisibleWorldmap, boolean backFragmentAfterSetting) {
        final CmnPrivacyNoticeFragment fragment = new CmnPrivacyNoticeFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_SET_INVISIBLE_WORLDMAP, setInvisibleWorldmap);
        args.putBoolean(ARG_BACK_FRAGMENT_AFTER_SETTING, backFragmentAfterSetting);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false when the fragment was created without arguments.
     */
    public boolean isSetInvisibleWorldmap() {
        return getArguments() != null && getArguments().getBoolean(ARG_SET_INVISIBLE_WORLDMAP);
    }

    public boolean isBackFragmentAfterSetting() {
        return getArguments() != null && getArguments().getBoolean(ARG_BACK_FRAGMENT_AFTER_SETTING);
    }

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.PRIVACY_NOTICE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup aContainer, Bundle bundle) {
        Log.d(Log.Tag.OTHER, "CmnPrivacyNoticeFragment#onCreateView() aContainer=" + aContainer);
        setContainerWidth(aContainer);
        final View view = inflater.inflate(R.layout.cmn_fragment_privacy_notice, aContainer, false);
        mWebView = view.findViewById(R.id.webview);
        mAllAgreeCheckBox = view.findViewById(R.id.checkbox_all_agree);
        mMandatoryCheckBox = view.findViewById(R.id.checkbox_mandatory);
        mOptionGoogleAnalyticsCheckBox = view.findViewById(R.id.checkbox_option_google_analytics);
        mOptionAdobeAnalyticsCheckBox = view.findViewById(R.id.checkbox_option_adobe_analytics);
        mAgreeButton = view.findViewById(R.id.button_agree);

        // WebView の初期化
        mWebView.setOnScrollListener(new ScrollWebView.OnScrollListener() {
            @Override
            public void onScrollEnd() {
                onWebViewScrollEnd();
            }

            @Override
            public void onScrollStop() {
                // Stopping before the end prompts the user with the dialog, whose dismissal also
                // unlocks the screen.
                if (!mIsScrollEnd) {
                    showCheckFullTextDialog();
                }
            }
        });
        mWebView.setWebViewClient(mWebViewClient);

        // プライバシーノーティスを表示
        mWebView.loadUrl("file:///android_res/raw/privacy_notice.html");

        // チェックボックスの初期化
        final PrivacySettings.Settings settings = PrivacySettings.getSettings(getActivity());
        // Taken from the stored settings, so once the mandatory clause is agreed it cannot be
        // withdrawn here.
        mIsFixedMandatory = settings.mMandatory;
        // All-agree starts checked only when all three stored choices are true.
        mAllAgreeCheckBox.setChecked(settings.mMandatory && settings.mOptionGoogleAnalytics && settings.mOptionAdobeAnalytics);
        mMandatoryCheckBox.setChecked(settings.mMandatory);
        mOptionGoogleAnalyticsCheckBox.setChecked(settings.mOptionGoogleAnalytics);
        mOptionAdobeAnalyticsCheckBox.setChecked(settings.mOptionAdobeAnalytics);

        // 最後までスクロールされたことを確認するまではチェックボックスを操作できないようにする
        mAllAgreeCheckBox.setEnabled(false);
        mMandatoryCheckBox.setEnabled(false);
        mOptionGoogleAnalyticsCheckBox.setEnabled(false);
        mOptionAdobeAnalyticsCheckBox.setEnabled(false);

        // 「すべてに同意する」のチェックが変化したとき
        mAllAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // プログラムによる変更時は実行しない
                if (mIsDisableAllAgreeUpdate) {
                    return;
                }
                // 個別のチェックボックスを変化させる
                if (!mIsFixedMandatory) {
                    // When mandatory is fixed, toggling all-agree changes only the two optional
                    // boxes.
                    mMandatoryCheckBox.setChecked(isChecked);
                }
                // Each setChecked fires its own listener, which resyncs all-agree mid-cascade:
                // checking all-agree with both options off first sets it back to false after
                // mandatory, then after the first option, and true again only after the last.
                mOptionGoogleAnalyticsCheckBox.setChecked(isChecked);
                mOptionAdobeAnalyticsCheckBox.setChecked(isChecked);
            }
        });

        // 「第１条＜必須＞」のチェックが変化したとき
        mMandatoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Only the mandatory box also refreshes the agree button, because the button depends
            // on no other box.
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                // 「すべてに同意する」のチェックを個別のチェックボックスの状態に合わせる
                updateAllAgreeChecked();
                // OKボタンを有効・無効に更新
                updateAgreeButtonEnabled();
            }
        });

        // 個別のチェックボックスが変化したとき
        final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            // Shared by both optional boxes; they affect only the all-agree state.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // 「すべてに同意する」のチェックを個別のチェックボックスの状態に合わせる
                updateAllAgreeChecked();
            }
        };
        mOptionGoogleAnalyticsCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        mOptionAdobeAnalyticsCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        // 完了ボタンの初期化
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            // Counts clicks made before the notice is read; it is kept per listener instance and
            // never reset.
            private int mClickCount = 0;

            @Override
            public void onClick(View v) {
                if (mIsAgreeButtonEnabled) {
                    onClickAgreeButton();
                } else if (!mIsScrollEnd) {
                    // プライバシーノーティスの表示が終わっていないとき、スクロールを促すメッセージを表示
                    mClickCount++;
                    // Every fifth premature click (5, 10, 15, ...) shows the reminder dialog;
                    // other clicks do nothing.
                    if (mClickCount % 5 == 0) {
                        showCheckFullTextDialog();
                    }
                }
            }
        });

        // 完了ボタンのテキストを「プライバシーノーティスを確認してください」とする
        updateAgreeButtonEnabled();
        // Until the scroll end, the button label asks the user to read the notice;
        // onWebViewScrollEnd replaces it with OK.
        mAgreeButton.setText(R.string.please_check_the_full_text);
        mAgreeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.cmn_gdpr_privacy_notice_button_text_check));

        showActionBarLeftButton(view, R.drawable.common_barbutton_back);
        showActionBarText(view, R.string.privacy_notice);
        hideActionBarRightButton(view);

        return view;
    }

    @Override
    public void onDismissDialog(int requestCode, boolean positive) {
        // Any dismissal of the reminder, whatever the positive flag, counts as having read the
        // notice.
        if (requestCode == REQUEST_CODE_CHECK_FULL_TEXT) {
            // ダイアログが閉じられたらWebViewをスクロール完了としたのと同じ処理を行う
            onWebViewScrollEnd();
        }
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView aView, String aUrl) {
            super.onPageFinished(aView, aUrl);
            // Detaches the client after the first finished load, so later page loads do not run
            // the check again.
            mWebView.setWebViewClient(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms after the page finished loading.
                    mWebView.checkFitInPage();
                }
            }, 100);
        }
    };

    /**
     * プライバシーノーティスのスクロールを完了したか確認するダイアログを表示する
     */
    private void showCheckFullTextDialog() {
        final CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(this);
        builder.setMessage(R.string.please_check_the_full_text)
                .setNegativeButton(false);
        builder.show(REQUEST_CODE_CHECK_FULL_TEXT);
    }

    /**
     * プライバシーノーティスのスクロールが完了したときの処理
     */
    private void onWebViewScrollEnd() {
        // Also reached from onDismissDialog, so every step here must be safe to repeat.
        mIsScrollEnd = true;
        // With a fixed mandatory clause, only the optional boxes become editable.
        if (!mIsFixedMandatory) {
            mAllAgreeCheckBox.setEnabled(true);
            mMandatoryCheckBox.setEnabled(true);
        }
        mOptionGoogleAnalyticsCheckBox.setEnabled(true);
        mOptionAdobeAnalyticsCheckBox.setEnabled(true);
        // 完了ボタンのテキストを「OK」とする
        mAgreeButton.setText(R.string.ok);
        mAgreeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.cmn_button_text));
        // 第1条＜必須＞が既にチェックされているなら、完了ボタンは有効とする
        updateAgreeButtonEnabled();
    }

    /**
     * 「すべてに同意する」のチェックを個別のチェックボックスの状態に合わせる
     */
    private void updateAllAgreeChecked() {
        // The flag brackets the write so the all-agree listener returns early instead of
        // overwriting the individual boxes.
        mIsDisableAllAgreeUpdate = true;
        mAllAgreeCheckBox.setChecked(mMandatoryCheckBox.isChecked() && mOptionGoogleAnalyticsCheckBox.isChecked() && mOptionAdobeAnalyticsCheckBox.isChecked());
        mIsDisableAllAgreeUpdate = false;
    }

    /**
     * 完了ボタンの有効・無効を更新する
     */
    private void updateAgreeButtonEnabled() {
        // For example, scrolled to the end with mandatory unchecked gives false and the grey
        // background; checking mandatory then gives true.
        mIsAgreeButtonEnabled = mIsScrollEnd && mMandatoryCheckBox.isChecked();
        if (mIsAgreeButtonEnabled) {
            mAgreeButton.setBackgroundResource(R.drawable.cmn_button_background);
        } else {
            mAgreeButton.setBackgroundResource(R.color.cmn_button_background_disable);
        }
    }

    /**
     * 完了ボタンをクリックしたときの処理
     */
    private void onClickAgreeButton() {
        // A missing GATT service ends the click silently, with no progress shown and nothing
        // saved.
        final MainActivity activity = (MainActivity) getActivity();
        final GattClientService gattClientService = activity.getGattClientService();
        if (gattClientService == null) {
            return;
        }

        activity.showProgress(true);

        // プライバシーの同意結果を設定する
        final PrivacySettings.Settings settings = new PrivacySettings.Settings();
        // A fresh Settings is filled from the current box states, not from the one read in
        // onCreateView.
        settings.mMandatory = mMandatoryCheckBox.isChecked();
        settings.mOptionGoogleAnalytics = mOptionGoogleAnalyticsCheckBox.isChecked();
        settings.mOptionAdobeAnalytics = mOptionAdobeAnalyticsCheckBox.isChecked();
        PrivacySettings.setSettings(gattClientService, settings, new IOnResultCallback() {
            @Override
            public void onResult(boolean aResult) {
                activity.showProgress(false);
                // On failure the progress is hidden and the screen stays open for another attempt.
                if (aResult) {
                    if (isBackFragmentAfterSetting()) {
                        // 前画面に戻る
                        setResult(Result.OK, null);
                        activity.onBackPressed();
                    } else {
                        // メイン画面を再起動
                        activity.restartMainActivity();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        Log.d(Log.Tag.OTHER, "CmnPrivacyNoticeFragment#onStart()");
        super.onStart();

        // 前面に遷移する場合、地球儀を非表示にする
        if (isSetInvisibleWorldmap()) {
            ((MainActivity)getActivity()).setWorldmapVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        Log.d(Log.Tag.OTHER, "CmnPrivacyNoticeFragment#onStop()");
        super.onStop();

        // 前面から遷移して戻る場合は、地球儀を表示する
        if (isSetInvisibleWorldmap()) {
            ((MainActivity)getActivity()).setWorldmapVisibility(View.VISIBLE);
        }
    }
}
