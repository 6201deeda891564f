package com.dradania.gshockplus.email;

import android.content.Context;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Checks one mail account over POP3 (POP3S with SSL). POP3 has no receive date, so messages
 * count by their Date header.
 */
public class PopMailClient extends MailClientBase {
    /** Latest messages looked at per check; POP3 reads each one's headers. */
    private static final int MAX_CHECKED_MESSAGES = 20;

    public PopMailClient(Context aContext) {
        super(aContext);
    }

    @Override
    protected String getProtocol(boolean aUseSSL) {
        return aUseSSL ? "pop3s" : "pop3";
    }

    @Override
    protected int getMaxCheckedMessages() {
        return MAX_CHECKED_MESSAGES;
    }

    @Override
    protected long getMessageDate(Message aMessage) throws MessagingException {
        Date date = aMessage.getSentDate();
        return date != null ? date.getTime() : 0L;
    }
}
