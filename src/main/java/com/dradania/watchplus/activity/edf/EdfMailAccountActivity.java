/*
 * Reuses the mail account add and edit screen with EDF layouts. Any layout ID passed to
 * setContentView is replaced by the EDF one. When the address field already holds text after the
 * parent's setup, focus moves to the address label rather than the field.
 */
package com.dradania.watchplus.activity.edf;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.MailAccountActivity;

/**
 * "mail_account_list"の登録、編集
 *
 */
public class EdfMailAccountActivity extends MailAccountActivity {

    /**
     * EDF用レイアウトを設定する
     */
    @Override
    public void setContentView(int layoutResID) {
        // The parent's layout ID is dropped, so every view ID the parent looks up must also exist
        // in this EDF layout.
        super.setContentView(R.layout.edf_activity_mail_account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アカウント編集時
        EditText editTextAddress = (EditText) findViewById(R.id.edittext_address);
        String accountName = editTextAddress.getText().toString();
        // The field is read after super.onCreate has filled it, so non-empty text marks editing an
        // existing account.
        if (!TextUtils.isEmpty(accountName)) {
            TextView textviewAddress = (TextView) findViewById(R.id.label_address);
            textviewAddress.setFocusable(true);
            textviewAddress.setFocusableInTouchMode(true);
            textviewAddress.requestFocus();
        }
    }

    @Override
    protected void onDestroy(){
        // IMEを前面に残さない
        closeCurrentFocusIme();

        super.onDestroy();
    }

    @Override
    protected int getActionbarCustomDoneResId() {
        return R.layout.edf_actionbar_custom_done;
    }

}
