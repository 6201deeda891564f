/*
 * Lets the user add, edit or delete one mail account, and verifies the login against the server
 * before storing it. Fields are reconciled when one loses focus (or on Enter in the port field).
 * The address sets the description and picks a known server from the domain table, and the server
 * name, SSL switch and port are kept consistent with one another. The done button first rejects a
 * duplicate address. It then either saves a description-only change directly or starts an
 * asynchronous IMAP/POP check, whose listener stores the account on success, retries without the
 * domain part of the login name, and falls back from IMAP to POP when the port doesn't reveal the
 * protocol. mInitialAccountInfo is null for a new account and holds the stored record when
 * editing, and most decisions branch on it.
 */
package com.dradania.watchplus.activity;

import android.app.ActionBar;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.dradania.gshockplus.application.MailAccountInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.email.IOnFinishedMailCheckListener;
import com.dradania.gshockplus.email.ImapMailClient;
import com.dradania.gshockplus.email.NewMailInfo;
import com.dradania.gshockplus.email.PopMailClient;
import com.dradania.gshockplus.email.ResultCode;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.AlertDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the dialog callback so the positive button of the delete confirmation, numbered
 * DELETE_DIALOG_NUMBER, can remove the stored account.
 */
public class MailAccountActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback {

    /**
     * Intent extra carrying the address of an existing account; when it is present and found in
     * the database, the screen opens in edit mode.
     */
    public static final String EXTRA_ADDRESS = "extra_address";

    /**
     * Dialog ids passed to showDialog and handed back to onClickPositiveButton; only
     * DELETE_DIALOG_NUMBER triggers an action there.
     */
    private static final int DEFAULT_DIALOG_NUMBER = 0;
    private static final int DELETE_DIALOG_NUMBER = 1;

    /**
     * Standard ports for POP3, POP3 over SSL, IMAP and IMAP over SSL; getServerPort chooses among
     * them, and several methods infer the protocol or SSL setting by matching the typed port
     * against them.
     */
    private static final int PORT_POP = 110;
    private static final int PORT_POP_OVER_SSL = 995;
    private static final int PORT_IMAP = 143;
    private static final int PORT_IMAP_OVER_SSL = 993;

    /** メールアドレスのドメインごとの既知の受信メールサーバー */
    private static final Map<Pattern, List<MailServerInfo>> MAIL_DOMAIN_MAP = new HashMap<>();
    // gmail
    static {
        // Each pattern is anchored at the end of the address and ignores case, so an address
        // matches whenever it ends in the listed domain. The first entry of each list is the
        // default that onAddressTextChanged fills in; where a domain has both kinds here, the IMAP
        // entry comes first.
        List<MailServerInfo> serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@gmail\\.com$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("imap.gmail.com", true));
        serverInfos.add(new MailServerInfo("pop.gmail.com", false));
    }
    // yahoo mail
    static {
        List<MailServerInfo> serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@yahoo\\.com$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("imap.mail.yahoo.com", true));
        serverInfos.add(new MailServerInfo("pop.mail.yahoo.com", false));

        serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@yahoo\\.co\\.jp$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("imap.mail.yahoo.co.jp", true));
        serverInfos.add(new MailServerInfo("pop.mail.yahoo.co.jp", false));
    }
    // hotmail, live, outlook
    static {
        List<MailServerInfo> serverInfos = new ArrayList<>();
        // These patterns accept any suffix after the domain label, and their only candidate is a
        // POP server, so the default filled in for them is the POP-over-SSL port.
        MAIL_DOMAIN_MAP.put(Pattern.compile("@hotmail\\..+$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("pop3.live.com", false));

        serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@live\\..+$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("pop3.live.com", false));

        serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@outlook\\..+$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("pop3.live.com", false));
    }
    // icloud
    static {
        List<MailServerInfo> serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@me\\.com$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("mail.me.com", true));

        serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@icloud\\.com$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("mail.me.com", true));
    }
    // aol mail, aim
    static {
        // The two domains list each other's servers as further candidates. Those are never filled
        // in automatically, but a user who types one keeps it, because onAddressTextChanged and
        // the port helpers accept any listed candidate.
        List<MailServerInfo> serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@aol\\.com$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("imap.aol.com", true));
        serverInfos.add(new MailServerInfo("pop.aol.com", false));
        serverInfos.add(new MailServerInfo("imap.aim.com", true));
        serverInfos.add(new MailServerInfo("pop.aim.com", false));

        serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@aim\\.com$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("imap.aim.com", true));
        serverInfos.add(new MailServerInfo("pop.aim.com", false));
        serverInfos.add(new MailServerInfo("imap.aol.com", true));
        serverInfos.add(new MailServerInfo("pop.aol.com", false));
    }
    // softbank
    static {
        List<MailServerInfo> serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@i\\.softbank\\.jp$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("imap.softbank.jp", true));
    }
    // nifty mail
    static {
        List<MailServerInfo> serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@nifty\\.com$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("imap.nifty.com", true));
        serverInfos.add(new MailServerInfo("pop.nifty.com", false));
    }
    // goo mail
    static {
        List<MailServerInfo> serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@goo\\.jp$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("pop.mail.goo.ne.jp", false));

        serverInfos = new ArrayList<>();
        MAIL_DOMAIN_MAP.put(Pattern.compile("@mail\\.goo\\.ne\\.jp$", Pattern.CASE_INSENSITIVE), serverInfos);
        serverInfos.add(new MailServerInfo("pop.mail.goo.ne.jp", false));
    }

    private MailAccountInfo mInitialAccountInfo = null;

    private EditText mAddressView;
    private EditText mAccountPasswordView;
    private EditText mDescriptionView;
    private EditText mServerNameView;
    private Switch mUseSslView;
    private EditText mServerPortView;
    /** アドレスと概略の文字列が等しい場合は true. 概略またはアドレスが変更されるたびに更新 */
    private boolean mEqualsAddressAndDescription;

    /**
     * Null until the service connects with a device, and stays null if there is no device; it is
     * passed unchanged to every mail check.
     */
    private GshockplusUtil.DeviceType mDeviceType;

    private ImapMailClient mImapMailClient;
    private PopMailClient mPopMailClient;

    /** メールアドレスのドメインが既知であれば、その受信メールサーバーの候補を返す. 未知の場合は null */
    private static List<MailServerInfo> getServerInfos(String aAddress) {
        // Patterns are tried in HashMap iteration order and the first one found wins; find() is
        // used, so a pattern need only match the tail of the address.
        for (Map.Entry<Pattern, List<MailServerInfo>> entry : MAIL_DOMAIN_MAP.entrySet()) {
            if (entry.getKey().matcher(aAddress).find()) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * For example, (true, true) gives 993, (true, false) gives 143 and (false, false) gives 110.
     */
    private static int getServerPort(boolean aIsImap, boolean aUseSSL) {
        if (aIsImap) {
            return aUseSSL ? PORT_IMAP_OVER_SSL : PORT_IMAP;
        }
        return aUseSSL ? PORT_POP_OVER_SSL : PORT_POP;
    }

    public MailAccountActivity() {
        super(ScreenType.MAIL_ACCOUNT);
    }

    /**
     * Layout of the action bar custom view holding the done button; it is an overridable method
     * rather than a constant.
     */
    protected int getActionbarCustomDoneResId() {
        return R.layout.actionbar_custom_done;
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // ActionBar に完了ボタンを表示
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(getActionbarCustomDoneResId());
        setActonBarMenuIcon(R.drawable.icn_action_cancel, R.string.cancel);

        // view
        setContentView(R.layout.activity_mail_account);
        mAddressView = (EditText)findViewById(R.id.edittext_address);
        mAccountPasswordView = (EditText)findViewById(R.id.edittext_account_password);
        mDescriptionView = (EditText)findViewById(R.id.edittext_description);
        mServerNameView = (EditText)findViewById(R.id.edittext_server_name);
        mUseSslView = (Switch)findViewById(R.id.switch_use_ssl);
        mServerPortView = (EditText)findViewById(R.id.edittext_server_port);

        // デフォルト値
        mUseSslView.setChecked(true);
        // Both defaults are applied before the switch listener is attached on the next line, so
        // neither triggers the port swap; a new account starts as SSL on with port 993.
        setServerPort(PORT_IMAP_OVER_SSL);
        mUseSslView.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // 既存のメールアカウントが渡された場合は編集用のviewにする
        final String extraAddress = getIntent().getStringExtra(EXTRA_ADDRESS);
        // A missing extra and an address not found in the database both leave mInitialAccountInfo
        // null, which means new-account mode.
        if (extraAddress != null) {
            mInitialAccountInfo =
                ((CasioplusApplication)getApplication()).getDBHelper().getMailAccountInfo(extraAddress);
        }

        if (mInitialAccountInfo == null) {
            // 新規登録用
            findViewById(R.id.layout_delete_account).setVisibility(View.GONE);
            // The text watchers are attached only further down, so the done button's initial state
            // is computed here directly; with empty fields it starts disabled.
            updateDoneButton();
            mEqualsAddressAndDescription = true;
        } else {
            // 既存のアカウントを編集するときは削除ボタンは表示する
            setInitialAccountInfo();
            // When editing, the description keeps following the address only if the two were equal
            // in the stored record.
            mEqualsAddressAndDescription =
                mInitialAccountInfo.getAddress().equals(mInitialAccountInfo.getDescription());
        }
        findViewById(R.id.layout_done).setOnClickListener(mOnClickDoneButtonListener);
        findViewById(R.id.button_delete_account).setOnClickListener(mOnClickDeleteAccountButtonListener);

        // Only the four required fields are watched; the description is optional and never affects
        // the done button.
        mAddressView.addTextChangedListener(mMandatoryTextWatcher);
        mAccountPasswordView.addTextChangedListener(mMandatoryTextWatcher);
        mServerNameView.addTextChangedListener(mMandatoryTextWatcher);
        mServerPortView.addTextChangedListener(mMandatoryTextWatcher);
        mAddressView.setOnFocusChangeListener(mOnFocusChangeListener);
        mAccountPasswordView.setOnFocusChangeListener(mOnFocusChangeListener);
        mDescriptionView.setOnFocusChangeListener(mOnFocusChangeListener);
        mServerNameView.setOnFocusChangeListener(mOnFocusChangeListener);
        mServerPortView.setOnFocusChangeListener(mOnFocusChangeListener);
        mServerPortView.setOnKeyListener(mServerPortKeyListener);
        // The clients are created once per activity and closed in onDestroy; every connection
        // test, retry and fallback reuses them.
        mImapMailClient = new ImapMailClient(this);
        mPopMailClient = new PopMailClient(this);
    }

    @Override
    protected void onDestroy() {
        mImapMailClient.close();
        mPopMailClient.close();
        super.onDestroy();
    }

    @Override
    protected void onClickedActionBarMenuIcon() {
        finish();
    }

    @Override
    protected void onServiceConnected(GattClientService gattClientService) {
        super.onServiceConnected(gattClientService);

        // デバイスタイプを取得
        BluetoothDevice device = gattClientService.getConnectionDevice();
        // getWatchInfo is called only when a device is connected; otherwise the type is null.
        mDeviceType =
            device == null
                ? null
                : gattClientService.getWatchInfo(device).getDeviceType();
    }

    private final TextWatcher mMandatoryTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence aS, int aStart, int aBefore, int aCount) {
            // 必須入力項目が入力されていなければ「ログイン」ボタンを無効化
            updateDoneButton();
        }

        @Override
        public void beforeTextChanged(CharSequence aS, int aStart, int aCount, int aAfter) {}
        @Override
        public void afterTextChanged(Editable aS) {}
    };

    private final View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View aV, boolean aHasFocus) {
            // Reconciliation runs on focus loss rather than on each keystroke, so partial input
            // such as half a domain is never matched against the table.
            if (aHasFocus) {
                // 以下は EditText フォーカスを失った場合のみの処理
                return;
            }
            // After the switch, requestExtendConnecting runs on every focus loss, whatever the
            // view, including the password field, which has no case here.
            switch (aV.getId()) {
            case R.id.edittext_address:
                // Order matters: onAddressTextChanged first copies the address into the
                // description while the two were equal, and only then is the flag recomputed, so
                // it stays true after the copy.
                onAddressTextChanged();
                updateEqualsAddressAndDescription();
                break;
            case R.id.edittext_description:
                updateEqualsAddressAndDescription();
                break;
            case R.id.edittext_server_name:
                updatePortTextIfKnownMailServer();
                break;
            case R.id.edittext_server_port:
                onServerPortTextChanged();
                break;
            default:
                break;
            }

            // 接続の延長を依頼する
            requestExtendConnecting();
        }
    };

    private final View.OnKeyListener mServerPortKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View aV, int aKeyCode, KeyEvent aEvent) {
            // onKey is called for both key down and key up; acting only on ACTION_UP runs the
            // reconciliation once per Enter press, and returning false leaves the event to default
            // handling.
            if (aEvent != null) {
                if (aKeyCode == KeyEvent.KEYCODE_ENTER && aEvent.getAction() == KeyEvent.ACTION_UP) {
                    // 改行ボタン入力の場合はフォーカス移動しないが、
                    // EditText のフォーカスロストと等しく扱う
                    onServerPortTextChanged();
                }
            }
            return false;
        }
    };

    /** SSL 利用スイッチ押下時のリスナ */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton aButton, boolean aIsChecked) {
            switch (aButton.getId()) {
            case R.id.switch_use_ssl:
                // A server name listed for the address's domain gets its port from the table; the
                // generic swap below runs only when the name matches no candidate or the domain is
                // unknown.
                if(updatePortTextIfKnownMailServer()) {
                    break;
                }

                // isChecked already reports the state after the toggle here, so, despite its name,
                // oldUseSSL is the new setting and !oldUseSSL the previous one.
                boolean oldUseSSL = mUseSslView.isChecked();
                // Only a standard port is swapped, with the IMAP pair checked first. For example,
                // switching SSL on with port 143 gives 993 and with 110 gives 995, while a custom
                // port such as 2525, or 0 from bad text, is left alone.
                int nowServerPort = getSettingServerPort();
                // ポートが切り替え前の SSL 設定の標準ポートであれば、切り替え後の標準ポートに変更
                if (getServerPort(true, !oldUseSSL) == nowServerPort) {
                    setServerPort(getServerPort(true, oldUseSSL));
                } else if (getServerPort(false, !oldUseSSL) == nowServerPort) {
                    setServerPort(getServerPort(false, oldUseSSL));
                }
                break;
            default:
                break;
            }
        };
    };

    private final View.OnClickListener mOnClickDoneButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View aV) {
            // アカウントの情報を作成
            final GshockplusDBHelper dbHelper =
                ((CasioplusApplication)getApplication()).getDBHelper();
            // The account is rebuilt from the current fields on every click, so its login name
            // always starts equal to the address.
            final MailAccountInfo accountInfo = getAccountInfo();
            // 作成したアカウント情報でログイン処理
            if (isAlreadyRegistered(dbHelper, accountInfo)) {
                // 二重登録
                String errMsg =
                    getString(R.string.already_configured_account_err_message, accountInfo.getAddress());
                // The duplicate check compares addresses ignoring case; this error dialog has no
                // action on its positive button.
                showDialog(errMsg, false, DEFAULT_DIALOG_NUMBER);
            } else {
                // A new account always needs the check. When editing, a description-only change
                // skips the server check and is saved directly, and if nothing changed at all the
                // screen just closes.
                if (isNeedConnectionTest(accountInfo)) {
                    // The check runs asynchronously; the screen closes later from
                    // OnFinishedMailCheckListener, and only on success.
                    executeConnectionTest(dbHelper, accountInfo);
                } else {
                    if (isUpdatedDescription(accountInfo)) {
                        // The stored record is updated in place rather than replaced, so fields
                        // the form doesn't set, such as the protocol flag and newest data, keep
                        // their stored values.
                        mInitialAccountInfo.setDescription(accountInfo.getDescription());
                        dbHelper.insertOrUpdateMailAccountInfo(mInitialAccountInfo);
                    }
                    finish();
                }
            }
        }
    };

    private final View.OnClickListener mOnClickDeleteAccountButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View aV) {
            // The delete button is hidden in new-account mode, so this dialog appears only while
            // editing, and mInitialAccountInfo is set when its positive button is handled.
            showDialog(R.string.delete_account_message, true, DELETE_DIALOG_NUMBER);
        }
    };

    private void updateDoneButton() {
        // 必須入力項目に入力があるかでログインボタンを disable
        boolean isEnable = true;
        // The description field is deliberately absent from this check.
        isEnable &= !TextUtils.isEmpty(mAddressView.getText().toString());
        isEnable &= !TextUtils.isEmpty(mAccountPasswordView.getText().toString());
        isEnable &= !TextUtils.isEmpty(mServerNameView.getText().toString());
        isEnable &= !TextUtils.isEmpty(mServerPortView.getText().toString());
        // setDeepEnabled applies the flag to the done layout.
        setDeepEnabled((ViewGroup)findViewById(R.id.layout_done), isEnable);
    }

    private void setInitialAccountInfo() {
        // Fields are set in the order texts, SSL switch, port, so the saved port overrides any
        // port the switch listener chose when the switch changed.
        final MailAccountInfo accountInfo = mInitialAccountInfo;
        setTextForView(mAddressView, accountInfo.getAddress());
        setTextForView(mAccountPasswordView, accountInfo.getAccountPassword());
        setTextForView(mDescriptionView, accountInfo.getDescription());
        setTextForView(mServerNameView, accountInfo.getServerName());
        mUseSslView.setChecked(accountInfo.getUseSSL());
        setServerPort(accountInfo.getServerPort());
    }

    private MailAccountInfo getAccountInfo() {
        final MailAccountInfo accountInfo = new MailAccountInfo();

        accountInfo.setAddress(mAddressView.getText().toString());
        // The login name starts as the full address; the connection test may strip the domain from
        // it, and that stripped name is what gets stored. isImap is not set here;
        // executeConnectionTest decides it from the port.
        accountInfo.setAccountName(accountInfo.getAddress());
        accountInfo.setAccountPassword(mAccountPasswordView.getText().toString());
        accountInfo.setDescription(mDescriptionView.getText().toString());
        accountInfo.setServerName(mServerNameView.getText().toString());
        accountInfo.setUseSSL(mUseSslView.isChecked());
        accountInfo.setServerPort(getSettingServerPort());
        accountInfo.setIsEnabled(true);

        return accountInfo;
    }

    private static void setTextForView(EditText aView, String aText) {
        // Skipping unchanged text avoids firing text watchers and moving the cursor needlessly;
        // when text is set, the cursor goes to the end.
        if (!aView.getText().toString().equals(aText)) {
            aView.setText(aText);
            aView.setSelection(aText.length());
        }
    }

    private int getSettingServerPort() {
        int serverPort;
        // Empty or non-numeric text, or a value beyond int range, yields 0, which matches no
        // standard port, so callers treat it like a custom port.
        try {
            serverPort = Integer.valueOf(mServerPortView.getText().toString());
        } catch (NumberFormatException ex) {
            serverPort = 0;
        }
        return serverPort;
    }

    private void setServerPort(int aPort) {
        // This uses the same unchanged-value guard as setTextForView; writing the text fires the
        // port field's watcher and so updateDoneButton.
        if (getSettingServerPort() != aPort) {
            String showText = String.valueOf(aPort);
            mServerPortView.setText(showText);
            mServerPortView.setSelection(showText.length());
        }
    }

    private void updateEqualsAddressAndDescription() {
        // Recomputed when the address or description loses focus; the comparison is exact, letter
        // case included.
        mEqualsAddressAndDescription =
            mAddressView.getText().toString().equals(mDescriptionView.getText().toString());
    }

    /** メールアドレスからメールサーバーが既知であれば自動的に設定する */
    private void onAddressTextChanged() {
        // 概略の自動設定
        String address = mAddressView.getText().toString();
        // Example: in a new account both fields start empty, so the flag is true. The description
        // receives the address when the address field loses focus, and it keeps following the
        // address until the user types a different description.
        if (mEqualsAddressAndDescription) {
            setTextForView(mDescriptionView, address);
        }

        List<MailServerInfo> serverInfos = getServerInfos(address);
        // An empty candidate list is treated like an unknown domain.
        if (serverInfos == null || serverInfos.isEmpty()) {
            // メールサーバーが既知でいない場合は POP/IMAP 情報を変更しない
            return;
        }

        String serverName = mServerNameView.getText().toString();
        // 候補のいずれかと一致した場合は設定変更しない
        for (MailServerInfo serverInfo : serverInfos) {
            // Keeping any listed candidate respects a server the user already picked, such as a
            // domain's second, POP entry.
            if (serverInfo.getServerName().equals(serverName)) {
                return;
            }
        }

        // 1 件目の候補を設定
        MailServerInfo firstServerInfo = serverInfos.get(0);
        // Otherwise the first candidate replaces the server name, SSL is forced on, and the port
        // becomes the SSL port of its protocol, e.g. 993 for an IMAP candidate. If the switch was
        // off, turning it on fires its listener, which already sets that port, so the final
        // setServerPort is then a no-op.
        setTextForView(mServerNameView, firstServerInfo.getServerName());
        mUseSslView.setChecked(true);
        setServerPort(getServerPort(firstServerInfo.isImap(), true));
    }

    /**
     * メールサーバーが既知であれば、ポートを自動的に変更する.
     *
     * @return メールサーバーが既知であった場合 true
     */
    private boolean updatePortTextIfKnownMailServer() {
        // Returns false for unknown domains and for server names matching no candidate, letting
        // the switch listener fall back to its generic port swap.
        List<MailServerInfo> serverInfos = getServerInfos(mAddressView.getText().toString());
        if (serverInfos == null) {
            return false;
        }

        String serverName = mServerNameView.getText().toString();
        boolean useSsl = mUseSslView.isChecked();
        for (MailServerInfo serverInfo : serverInfos) {
            if (serverInfo.getServerName().equals(serverName)) {
                // The protocol comes from the table and SSL from the switch as it is now; e.g. a
                // POP candidate with SSL on gets 995.
                setServerPort(getServerPort(serverInfo.isImap(), useSsl));
                return true;
            }
        }
        return false;
    }

    /** メールサーバーが既知であれば、ポート番号とSSL利用の要否を自動的に変更する */
    private void onServerPortTextChanged() {
        // サーバー名まで更新しないとテキストとポートが食い違うので、サーバが既知の場合は更新
        List<MailServerInfo> serverInfos = getServerInfos(mAddressView.getText().toString());
        if (serverInfos == null || serverInfos.isEmpty()) {
            // メールサーバーが既知でいない場合は POP/IMAP 情報を変更しない
            return;
        }

        // The first candidate whose SSL or plain port equals the typed port wins, with SSL tried
        // first. Example with candidates IMAP then POP: typing 110 misses 993 and 143, then
        // matches the POP entry's plain port, so the server name becomes the POP host and SSL
        // turns off. A port matching no candidate changes nothing.
        int serverPort = getSettingServerPort();
        for (MailServerInfo serverInfo : serverInfos) {
            // SSL利用時/非利用時のポート番号と比較し、アカウントを走査
            boolean matchedPort = false;
            boolean matchedUseSsl = false;
            if (getServerPort(serverInfo.isImap(), true) == serverPort) {
                matchedUseSsl = true;
                matchedPort = true;
            } else if (getServerPort(serverInfo.isImap(), false) == serverPort){
                matchedUseSsl = false;
                matchedPort = true;
            }

            // ポートが一致した場合はサーバー名を一致させる
            if (matchedPort) {
                if (!serverInfo.getServerName().equals(mServerNameView.getText().toString())) {
                    setTextForView(mServerNameView, serverInfo.getServerName());
                }
                // If this changes the switch, its listener fires, sees the now-matching server
                // name and sets the port from the table, which for a consistent pair is the port
                // just typed.
                mUseSslView.setChecked(matchedUseSsl);
                return;
            }
        }
    }

    private boolean isAlreadyRegistered(GshockplusDBHelper aDBHelper, MailAccountInfo aAccountInfo) {
        // Equality here ignores case, so when editing, an unchanged address, or one that differs
        // only in letter case, is not flagged as a duplicate of its own stored record.
        if (mInitialAccountInfo != null && mInitialAccountInfo.getAddress().equalsIgnoreCase(aAccountInfo.getAddress())) {
            // 編集モードで編集中のアカウントのアドレスが重複する場合は二重登録ではない
            return false;
        }
        // Every stored account is compared by address, ignoring case.
        for (MailAccountInfo tmpInfo : aDBHelper.getMailAccountDescriptionList()) {
            if (tmpInfo.getAddress().equalsIgnoreCase(aAccountInfo.getAddress())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showProgress(boolean show) {
        // Routes every progress call on this screen to the base overload with the verifying text.
        super.showProgress(show, R.string.verifying);
    }

    /**
     * ポート番号から IMAP/POP を判断して接続テストを行う.
     * 判断できない場合は IMAP で試し、失敗したら POP で試す
     */
    private void executeConnectionTest(GshockplusDBHelper aDBHelper, MailAccountInfo aAccountInfo) {
        showProgress(true);
        // The protocol is inferred from the port together with the SSL switch. For example, 993
        // with SSL on means IMAP and 110 with SSL off means POP, while 143 with SSL on matches
        // neither pair, so IMAP is tried first and POP second.
        int serverPort = aAccountInfo.getServerPort();
        boolean useSSL = aAccountInfo.getUseSSL();
        if (getServerPort(true, useSSL) == serverPort) {
            aAccountInfo.setIsImap(true);
            mImapMailClient.checkNewMail(
                mDeviceType,
                aAccountInfo,
                false,
                TimeCorrectInfo.getInstance().currentTimeMillis(),
                false,
                new OnFinishedMailCheckListener(aDBHelper, aAccountInfo));
        } else if (getServerPort(false, useSSL) == serverPort) {
            aAccountInfo.setIsImap(false);
            mPopMailClient.checkNewMail(
                mDeviceType,
                aAccountInfo,
                false,
                TimeCorrectInfo.getInstance().currentTimeMillis(),
                false,
                new OnFinishedMailCheckListener(aDBHelper, aAccountInfo));
        } else {
            aAccountInfo.setIsImap(true);
            // The POP attempt uses a separate info flagged as POP, which the listener holds as its
            // second attempt; this is the only path that gives the listener a second info.
            MailAccountInfo popAccountInfo = new MailAccountInfo(aAccountInfo);
            popAccountInfo.setIsImap(false);
            mImapMailClient.checkNewMail(
                mDeviceType,
                aAccountInfo,
                false,
                TimeCorrectInfo.getInstance().currentTimeMillis(),
                false,
                new OnFinishedMailCheckListener(aDBHelper, aAccountInfo, popAccountInfo));
        }
    }

    /** 接続テストの結果を受け、成功すれば登録し、失敗すれば必要に応じて再試行する */
    private final class OnFinishedMailCheckListener implements IOnFinishedMailCheckListener {
        /**
         * One listener serves a whole connection test; it is passed again to retries and to the
         * POP fallback, so its state spans every attempt of that test.
         */
        private final GshockplusDBHelper mDBHelper;
        /** 最初に試すアカウント情報 */
        private final MailAccountInfo mFirstAccountInfo;
        /** 最初の試行が失敗した場合に試すアカウント情報. 無い場合は null */
        private final MailAccountInfo mSecondAccountInfo;

        /**
         * True while the first info is being tried, including its login-name retry; it becomes
         * false when the fallback starts and is never set back.
         */
        private boolean mCheckingFirst;

        public OnFinishedMailCheckListener(
                GshockplusDBHelper aDBHelper, MailAccountInfo aFirstAccountInfo) {
            this(aDBHelper, aFirstAccountInfo, null);
        }

        public OnFinishedMailCheckListener(GshockplusDBHelper aDBHelper,
                                            MailAccountInfo aFirstAccountInfo,
                                            MailAccountInfo aSecondAccountInfo) {
            mDBHelper = aDBHelper;
            mFirstAccountInfo = aFirstAccountInfo;
            mSecondAccountInfo = aSecondAccountInfo;
            mCheckingFirst = true;
        }

        @Override
        public void onFinishedMailCheck(final NewMailInfo aNewMailInfo, final ResultCode aResultCode) {
            Log.d(Log.Tag.MAIL, "onFinishedMailCheck aNewMailInfo=" + aNewMailInfo + ", aResultCode=" + aResultCode);
            // The result is handled on the UI thread, and nothing happens once the activity is
            // finishing, so a late result doesn't write to the database or show a dialog after the
            // screen closes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    // The info currently under test, so a retry or a success acts on whichever
                    // attempt produced this result.
                    MailAccountInfo accountInfo = mCheckingFirst ? mFirstAccountInfo : mSecondAccountInfo;
                    // 認証エラーの場合は、アカウント名からドメインを除いて再試行
                    if (aResultCode == ResultCode.INCORRECT_ACCOUNT) {
                        String accountName = accountInfo.getAccountName();
                        Matcher matcher =
                            Pattern.compile("@[^@]*$").matcher(accountName);
                        if (matcher.find()) {
                            accountInfo.setAccountName(matcher.replaceFirst(""));
                            // The retry keeps the same protocol and the same listener and leaves
                            // mCheckingFirst unchanged.
                            if (accountInfo.isImap()) {
                                mImapMailClient.checkNewMail(
                                    mDeviceType,
                                    accountInfo,
                                    false,
                                    TimeCorrectInfo.getInstance().currentTimeMillis(),
                                    false,
                                    OnFinishedMailCheckListener.this);
                            } else {
                                mPopMailClient.checkNewMail(
                                    mDeviceType,
                                    accountInfo,
                                    false,
                                    TimeCorrectInfo.getInstance().currentTimeMillis(),
                                    false,
                                    OnFinishedMailCheckListener.this);
                            }
                            return;
                        }
                    }
                    if (aResultCode == ResultCode.SUCCESS) {
                        // アカウントを登録して完了
                        showProgress(false);
                        // 登録処理をして画面破棄
                        // アカウントIDが変更される場合、本来のアカウントを削除
                        if (mInitialAccountInfo != null && !mInitialAccountInfo.getAddress().equals(accountInfo.getAddress())) {
                            // When editing changed the address, the old record is deleted by its
                            // old address before the new one is written.
                            mDBHelper.deleteMailAccount(mInitialAccountInfo.getAddress());
                        }
                        // Newest data is reset to 0 when the address or protocol differs from the
                        // stored record; for a new account it stays as getAccountInfo left it.
                        if (isNeedInitializeNewestData(accountInfo)) {
                            // アカウント情報が初期データと異なる場合は最新データを初期化する
                            accountInfo.setNewestData(0L);
                        }
                        // The stored info is the one that succeeded, including a login name
                        // possibly stripped of its domain and the protocol that worked.
                        mDBHelper.insertOrUpdateMailAccountInfo(accountInfo);
                        finish();
                    } else {
                        // Only the IMAP-first test with an unrecognised port has a second info, so
                        // the fallback always goes to the POP client.
                        if (mCheckingFirst && mSecondAccountInfo != null) {
                            // 2件目のチェック
                            mCheckingFirst = false;
                            mPopMailClient.checkNewMail(
                                mDeviceType,
                                mSecondAccountInfo,
                                false,
                                TimeCorrectInfo.getInstance().currentTimeMillis(),
                                false,
                                OnFinishedMailCheckListener.this);
                        } else {
                            // アカウント登録の確認が取れなかったのでエラーダイアログを表示
                            showProgress(false);

                            // A failure of the only or first attempt gets a message specific to
                            // the result code; a failed POP fallback gets the generic
                            // confirm-account message.
                            String errMsg =
                                (mCheckingFirst ? getErrMessage(aResultCode, mFirstAccountInfo) :
                                                  getString(R.string.confirm_account_message));
                            showDialog(errMsg, false, DEFAULT_DIALOG_NUMBER);
                        }
                    }
                }
            });
        }
    }

    /** 初期データとアドレスまたは IMAP/POP の種別が異なるかどうかを返す */
    private boolean isNeedInitializeNewestData(MailAccountInfo aAccountInfo) {
        // A new account never needs the reset.
        if (mInitialAccountInfo == null) {
            return false;
        }
        // Compared with case, so a change of letter case alone counts as a different address.
        if (!mInitialAccountInfo.getAddress().equals(aAccountInfo.getAddress())) {
            return true;
        }
        return mInitialAccountInfo.isImap() != aAccountInfo.isImap();
    }

    /** ログイン情報の差分により、接続テストが必要かどうかを返す */
    private boolean isNeedConnectionTest(MailAccountInfo aAccountInfo) {
        // The description is not compared, so a description-only edit skips the server check;
        // addresses are compared exactly, so a change of letter case alone triggers a new test.
        if (mInitialAccountInfo == null) {
            // 新規アカウント登録の場合は接続テスト必要
            return true;
        }

        // 接続関係の情報が変更された場合に限り、接続テスト必要
        return !(mInitialAccountInfo.getAddress().equals(aAccountInfo.getAddress())
                && mInitialAccountInfo.getAccountPassword().equals(aAccountInfo.getAccountPassword())
                && mInitialAccountInfo.getServerName().equals(aAccountInfo.getServerName())
                && mInitialAccountInfo.getUseSSL() == aAccountInfo.getUseSSL()
                && mInitialAccountInfo.getServerPort() == aAccountInfo.getServerPort());
    }

    /** 編集中のアカウントの概略が初期データから変更されていれば true */
    private boolean isUpdatedDescription(MailAccountInfo aAccountInfo) {
        // Returns true when the description was cleared or changed, and also when a blank stored
        // description gets text; TextUtils.isEmpty treats null and "" alike, so two blank values
        // are equal.
        if (mInitialAccountInfo == null) {
            return false;
        } else if (TextUtils.isEmpty(mInitialAccountInfo.getDescription())) {
            return !TextUtils.isEmpty(aAccountInfo.getDescription());
        }

        return !mInitialAccountInfo.getDescription().equals(aAccountInfo.getDescription());
    }

    private String getErrMessage(ResultCode aCode, MailAccountInfo aAccountInfo) {
        // Codes without a specific message, SUCCESS included, get the generic confirm-account
        // text.
        switch(aCode) {
        case NOT_RESPONDING_SERVER:
            return getString(R.string.server_is_not_responding_err_message, aAccountInfo.getServerName());
        case INCORRECT_ACCOUNT:
            return getString(R.string.account_is_incorrect_err_message, aAccountInfo.getAddress());
        case UNSUPPORTED_SERVER:
            return getString(R.string.cannot_support_server_err_message);
        case SUCCESS:
        default:
            return getString(R.string.confirm_account_message);
        }
    }

    @Override
    public void onClickPositiveButton(int aNumber) {
        // Only the delete dialog acts; the error dialogs use DEFAULT_DIALOG_NUMBER and are ignored
        // here.
        if (aNumber == DELETE_DIALOG_NUMBER) {
            ((CasioplusApplication)getApplication()).getDBHelper().deleteMailAccount(mInitialAccountInfo.getAddress());
            finish();
        }
    }

    /**
     * Immutable candidate server: a host name plus whether it speaks IMAP (otherwise POP), used
     * both to fill the server field and to pick standard ports.
     */
    private static final class MailServerInfo {
        private final String mServerName;
        private final boolean mIsImap;
        public MailServerInfo(String aServerName, boolean aIsImap) {
            mServerName = aServerName;
            mIsImap = aIsImap;
        }

        public String getServerName() {
            return mServerName;
        }

        public boolean isImap() {
            return mIsImap;
        }
    }
}
