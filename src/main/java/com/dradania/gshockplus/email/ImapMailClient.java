package com.dradania.gshockplus.email;

import android.content.Context;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Checks one mail account over IMAP (IMAPS with SSL). Messages count by the date the server
 * received them.
 */
public class ImapMailClient extends MailClientBase {
    /** Latest messages looked at per check. */
    private static final int MAX_CHECKED_MESSAGES = 50;

    public ImapMailClient(Context aContext) {
        super(aContext);
    }

    @Override
    protected String getProtocol(boolean aUseSSL) {
        return aUseSSL ? "imaps" : "imap";
    }

    @Override
    protected int getMaxCheckedMessages() {
        return MAX_CHECKED_MESSAGES;
    }

    @Override
    protected long getMessageDate(Message aMessage) throws MessagingException {
        Date date = aMessage.getReceivedDate();
        if (date == null) {
            date = aMessage.getSentDate();
        }
        return date != null ? date.getTime() : 0L;
    }
}
