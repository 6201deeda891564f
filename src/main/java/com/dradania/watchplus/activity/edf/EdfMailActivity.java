/*
 * Shows the mail account list in EDF styling by overriding the parent's hooks: the screen layout,
 * the reload button drawable, the row layouts chosen in inflateView, and the screen opened to add
 * or edit an account. Both add and edit open EdfMailAccountActivity with request code 2 through
 * startActivityForResultUnMultiple; edit also passes the address as the "extra_address" extra.
 */
package com.dradania.watchplus.activity.edf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.MailActivity;
import com.dradania.watchplus.activity.ScreenType;

/**
 * "mail_account_list"の表示用
 *
 */

public class EdfMailActivity extends MailActivity {

    /**
     * Constructor
     */
    public EdfMailActivity() {
        super(ScreenType.EDF_MAIL);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.edf_activity_mail);
    }

    @Override
    protected void startMailAccountAddActivity() {
        Intent intent = new Intent(this, EdfMailAccountActivity.class);
        startActivityForResultUnMultiple(intent, 2);
    }

    @Override
    protected void startMailAccountEditActivity(String address) {
        Intent intent = new Intent(this, EdfMailAccountActivity.class);
        intent.putExtra("extra_address", address);
        startActivityForResultUnMultiple(intent , 2);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, int resourceId) {
        // Only the four known row layouts are swapped for EDF versions; any other ID falls back to
        // the parent's inflation. Inflating with a null root means the rows get no layout params
        // from a parent at this point.
        switch (resourceId) {
        case R.layout.divider:
            return inflater.inflate(R.layout.edf_divider, null);

        case R.layout.mail_non_account_list_item:
            return inflater.inflate(R.layout.edf_mail_non_account_list_item, null);

        case R.layout.mail_add_account_list_item:
            return inflater.inflate(R.layout.edf_mail_add_account_list_item, null);

        case R.layout.mail_account_list_item:
            return inflater.inflate(R.layout.edf_mail_account_list_item, null);

        default:
            return super.inflateView(inflater, resourceId);
        }
    }

    @Override
    protected int getBtnReloadResId(){
        return R.drawable.edf_btn_reload;
    }
}
