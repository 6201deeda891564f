/*
 * Shows a bundled EULA page in a scrolling web view and keeps the agree button in its
 * not-yet-enabled state until the reader either scrolls to the bottom or dismisses the dialog
 * asking them to read the full text. The scroll listener, the dialog's dismiss callback and the
 * initial setup all go through setAgreeButtonEnabled, which keeps mIsAgreeButtonEnabled and the
 * button's look in step. Only a click while enabled moves on to the privacy notice screen. After
 * the page loads, the web view client removes itself and, 100 ms later, asks the view to check how
 * the content fits on screen.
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

import androidx.core.content.ContextCompat;

import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.view.ScrollWebView;

/**
 * 利用規約スクリーン.
 */
public class CmnTermsOfUseFragment extends FragmentBase {

  @Override
  protected ScreenType getScreenType() {
    return ScreenType.TERMS_OF_USE;
  }

  /**
   * WebViewの「全文チェックを促すダイアログ」を表示するためのリクエストコード.
   */
  private static final int REQUEST_CODE_CHECK_FULL_TEXT = 1;

  /**
   * WebView.
   */
  private ScrollWebView mWebView;

  /**
   * 同意ボタン.
   */
  private Button mAgreeButton;

  /**
   * 同意ボタンを有効にするか.
   */
  private boolean mIsAgreeButtonEnabled = false;

  /**
   * 同意ボタンを1度でもクリックしたか(画面が再生成されたときに、スクロールすることなく画面遷移できるようにするためのフラグ).
   */
  private boolean mAgreeButtonClicked = false;

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    Log.d(Log.Tag.OTHER, "CmnTermsOfUseFragment#onCreateView() aContainer=" + container);
    setContainerWidth(container);

    // レイアウトの生成
    View aView = inflater.inflate(R.layout.cmn_fragment_terms_of_use, container, false);

    // インスタンスを保存
    mWebView = (ScrollWebView) aView.findViewById(R.id.webview);
    mAgreeButton = (Button) aView.findViewById(R.id.button_agree);

    // 下スクロールのリスナーを受け取る
    mWebView.setOnScrollListener(new ScrollWebView.OnScrollListener() {
      @Override
      public void onScrollEnd() {
        // 最下部までスクロールされたとき
        setAgreeButtonEnabled(true);
      }

      // Fires when scrolling stops; if the bottom has not been reached yet, the full-text dialog
      // is shown, so each pause short of the end prompts the reader again.
      @Override
      public void onScrollStop() {
        // スクロールが停止したとき

        if (!mIsAgreeButtonEnabled) {
          // まだ最下部までスクロールされていないとき

          // 全文チェックを促すダイアログを表示
          showCheckFullTextDialog();
        }
      }
    });

    // WebViewClientを設定
    mWebView.setWebViewClient(mWebViewClient);

    // URLを指定して、コンテンツをロード
    mWebView.loadUrl("file:///android_res/raw/eula.html");

    // 同意ボタンがクリックされたときの処理
    mAgreeButton.setOnClickListener(new View.OnClickListener() {
      // Counts clicks made while the button is not enabled; it lives in this listener instance, so
      // it starts again from zero each time the view is recreated.
      private int mClickCount = 0;

      @Override
      public void onClick(View view) {
        // The button stays clickable in both states; only the flag decides whether a click
        // navigates. Setting mAgreeButtonClicked matters because a rebuilt view starts the button
        // in that state, so a returning reader need not scroll again.
        if (mIsAgreeButtonEnabled) {
          // 最下部までスクロールされているとき

          // 同意ボタンをクリックした状態にする
          mAgreeButtonClicked = true;
          // プライバシーポリシーへと遷移
          moveToNext(CmnPrivacyNoticeFragment.newInstance(true, false));
        } else {
          mClickCount++;
          // Prompts only on every fifth ignored click: counts 1 to 4 do nothing, while counts 5
          // and 10 show the dialog.
          if ((mClickCount % 5) == 0) {
            // 全文チェックを促すダイアログを表示
            showCheckFullTextDialog();
          }
        }
      }
    });

    // 同意ボタンの初期状態を設定
    setAgreeButtonEnabled(mAgreeButtonClicked);

    hideActionBarLeftButton(aView);
    showActionBarText(aView, R.string.terms_of_use);
    hideActionBarRightButton(aView);

    return aView;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDismissDialog(final int aRequestCode, final boolean aResult) {
    // Any close of the full-text dialog enables the button, whichever way it was closed, since
    // aResult is not checked.
    if (aRequestCode == REQUEST_CODE_CHECK_FULL_TEXT) {
      // 全文チェックを促すダイアログが閉じられた場合

      // 同意ボタンを有効にする
      setAgreeButtonEnabled(true);
    }
  }

  /**
   * WebViewClient.
   */
  private final WebViewClient mWebViewClient = new WebViewClient() {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageFinished(final WebView aView, final String aUrl) {
      super.onPageFinished(aView, aUrl);

      // WebViewClientを解除
      mWebView.setWebViewClient(null);

      // WebViewにコンテンツがロードされたとき
      // 少し遅らせてからコンテンツ全体が画面に収まっているかを確認する
      final Handler aMessageHandler = new Handler();
      // Because the client was cleared first, only the first finished page schedules this check;
      // the Runnable goes through a Handler created on the thread delivering onPageFinished and
      // runs 100 ms later.
      aMessageHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // コンテンツ全体が画面に収まっているかを確認と調整(ScrollTo)する
          mWebView.checkFitInPage();
        }
      }, 100);
    }
  };

  /**
   * 全文チェックを促すダイアログを表示します.
   */
  private void showCheckFullTextDialog() {
    // アラートダイアログ(メッセージ)を表示
    CmnAlertDialogFragment.Builder aBuilder = new CmnAlertDialogFragment.Builder(this);
    aBuilder.setMessage(R.string.please_check_the_full_text).setNegativeButton(false);
    // The request code passed here is what onDismissDialog matches to recognise this dialog
    // closing.
    aBuilder.show(REQUEST_CODE_CHECK_FULL_TEXT);
  }

  /**
   * 同意ボタンの有効無効を設定します.
   * 
   * @param aIsEnabled
   *          有効にするか
   */
  private void setAgreeButtonEnabled(final boolean aIsEnabled) {
    // 引数の保持
    mIsAgreeButtonEnabled = aIsEnabled;
    // Both branches set background, text and colour together, and only this method changes them,
    // so the button's look always matches mIsAgreeButtonEnabled.
    if (aIsEnabled) {
      // 有効にするとき

      // スタイルを設定
      mAgreeButton.setBackgroundResource(R.drawable.cmn_button_background);
      mAgreeButton.setText(R.string.agree_to_all_and_continue);
      mAgreeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.cmn_button_text));
    } else {
      // 有効にしないとき

      // スタイルを設定
      mAgreeButton.setBackgroundResource(R.color.cmn_button_background_disable);
      mAgreeButton.setText(R.string.please_check_the_full_text);
      mAgreeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.cmn_gdpr_privacy_notice_button_text_check));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onStart() {
    Log.d(Log.Tag.OTHER, "CmnTermsOfUseFragment#onStart()");
    super.onStart();

    // ワールドマップを非表示にします。
    MainActivity aActivity = (MainActivity) getActivity();
    // The cast means this fragment must be hosted by MainActivity, otherwise a ClassCastException
    // is thrown; the world map is hidden while the terms are shown.
    aActivity.setWorldmapVisibility(View.INVISIBLE);
  }
}
