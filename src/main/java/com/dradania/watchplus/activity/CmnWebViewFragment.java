/*
 * Displays a URL in a web view under a title, both passed as fragment arguments together with the
 * screen type this fragment reports. newInstance packs a title string resource id, the URL and the
 * screen type into a Bundle, onCreate unpacks them, and onCreateView either loads the URL or calls
 * onBackPressed when the title or URL is missing. The web view client shows a progress bar while
 * the first page loads, hides it when loading ends, and on an error replaces the web view with an
 * error message.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradania.watchplus.R;

/**
 * WebViewを表示する画面.
 */
public class CmnWebViewFragment extends FragmentBase {
  private static final String ARG_TITLE = "title";
  private static final String ARG_URL = "url";
  private static final String ARG_SCREEN_TYPE = "screen_type";

  /**
   * スクリーンタイプ.
   */
  private ScreenType mScreenType = ScreenType.NO_DATA;

  @Override
  protected ScreenType getScreenType() {
    // Returns NO_DATA until onCreate has read the screen type from the arguments.
    return mScreenType;
  }

  /**
   * ウェブタイトル.
   */
  private String mTitle;

  /**
   * ウェブURL.
   */
  private String mUrl;

  /**
   * WebView.
   */
  private WebView mWebView;

  /**
   * コンテンツ読み込み用プログレスバー.
   */
  private ProgressBar mProgressBar;

  /**
   * エラーメッセージ.
   */
  private TextView mErrorMsgView;

  /**
   * インスタンス生成.
   * 
   * @param aTitleStringIdentifier
   *          表示タイトルのIdentifier
   * @param aUrl
   *          表示するURL
   * @param aScreenType
   *          表示するスクリーンタイプ
   * @return 生成オブジェクト
   */
  public static CmnWebViewFragment newInstance(final int aTitleStringIdentifier, final String aUrl, final ScreenType aScreenType) {
    CmnWebViewFragment aFragment = new CmnWebViewFragment();
    Bundle args = new Bundle();
    // The title travels as a string resource id rather than text; onCreate resolves it with
    // getString.
    args.putInt(ARG_TITLE, aTitleStringIdentifier);
    args.putString(ARG_URL, aUrl);
    args.putSerializable(ARG_SCREEN_TYPE, aScreenType);
    aFragment.setArguments(args);
    return aFragment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // フラグメント生成時にArgumentsを保持
    Bundle aArgs = getArguments();
    // Without arguments the title and URL stay null, and onCreateView leaves the screen at once.
    if (aArgs != null) {
      mTitle = getString(aArgs.getInt(ARG_TITLE));
      mUrl = aArgs.getString(ARG_URL);
      // If the Bundle holds no screen type, getSerializable gives null and mScreenType becomes
      // null, replacing NO_DATA.
      mScreenType = (ScreenType) aArgs.getSerializable(ARG_SCREEN_TYPE);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    setContainerWidth(container);

    // レイアウトの生成
    View aView = inflater.inflate(R.layout.cmn_fragment_webview, container, false);

    // 左ボタンの戻るアクションを設定
    showActionBarLeftButton(aView, R.drawable.common_barbutton_back);
    // 右ボタンアクションを非表示
    hideActionBarRightButton(aView);

    // 引数
    if (mTitle == null || mUrl == null) {
      // On this path the returned layout keeps its back button, but nothing is loaded and
      // mWebView, mProgressBar and mErrorMsgView stay null.
      onBackPressed();
      return aView;
    }

    // タイトルを表示
    showActionBarText(aView, mTitle);

    // レイアウトのインスタンスを取得
    mWebView = (WebView) aView.findViewById(R.id.webview);
    mProgressBar = (ProgressBar) aView.findViewById(R.id.progress);
    mErrorMsgView = (TextView) aView.findViewById(R.id.text_err_msg);

    // WebViewClientを設定
    mWebView.setWebViewClient(mWebViewClient);

    // URLを指定して、コンテンツをロード
    mWebView.loadUrl(mUrl);

    return aView;
  }

  /**
   * WebViewClient.
   */
  private final WebViewClient mWebViewClient = new WebViewClient() {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // WebViewにコンテンツがロードを開始したとき

      // プログレスバーを表示
      mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageFinished(final WebView aView, final String aUrl) {
      // Once the client is cleared below, later page loads in this view no longer show the
      // progress bar or the error message.
      super.onPageFinished(aView, aUrl);
      // WebViewにコンテンツロードが完了したとき

      // プログレスバーを非表示
      mProgressBar.setVisibility(View.GONE);

      // WebViewClientを解除
      mWebView.setWebViewClient(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
      // Hides both the progress bar and the web view, leaving only the error text; nothing here
      // shows the web view again, so the error stays until the view is rebuilt.
      super.onReceivedError(view, errorCode, description, failingUrl);

      // プログレスバーを非表示
      mProgressBar.setVisibility(View.GONE);
      // WebViewを非表示
      mWebView.setVisibility(View.GONE);
      // エラーメッセージを表示
      mErrorMsgView.setVisibility(View.VISIBLE);
    }
  };
}
