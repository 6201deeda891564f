package com.dradania.gshockplus.email;

/**
 * Told when a mail check of ImapMailClient or PopMailClient ends. It may be called on a worker
 * thread.
 */
public interface IOnFinishedMailCheckListener {

    /**
     * @param aNewMailInfo the new mail found, or null when none was found, none was looked for or
     *                     the check failed
     * @param aResultCode  how the check ended
     */
    void onFinishedMailCheck(NewMailInfo aNewMailInfo, ResultCode aResultCode);
}
