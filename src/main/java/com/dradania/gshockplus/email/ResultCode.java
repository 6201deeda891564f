package com.dradania.gshockplus.email;

/**
 * Result of one mail check.
 */
public enum ResultCode {
    /** Logged in and read the inbox. */
    SUCCESS,
    /** The server could not be reached or did not answer in time. */
    NOT_RESPONDING_SERVER,
    /** The server refused the account name or password. */
    INCORRECT_ACCOUNT,
    /** The server answered, but not as an IMAP/POP3 server with an inbox over the chosen security. */
    UNSUPPORTED_SERVER,
}
