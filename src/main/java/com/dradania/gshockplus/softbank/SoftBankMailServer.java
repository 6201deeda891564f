/*
 * Watches a mail content provider and, when the newest stored message is an inbox e-mail newer
 * than the last one handled, finds its sender and sends the watch an alert showing the contact's
 * display string or the raw address. onFinishedConfiguration turns the feature on only when the
 * installed mail app's version code is high enough, and then registers the observer. close
 * unregisters the observer and turns the feature off. Each change notification runs
 * getMessageRefId, getAddressOrPhoneNumber, onNewMailReceive and notifyNewMailToGshock in that
 * order. The newest handled timestamp is kept in preferences, so a message that has already
 * triggered an alert does not trigger another.
 */
package com.dradania.gshockplus.softbank;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioAlertNotificationService;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

public class SoftBankMailServer implements IGshockplusServer {
    /**
     * A change at this URI only triggers a re-read of the newest message row, which is queried
     * through the separate URIs held in the nested tables.
     */
    private static final Uri OBSERVER_URI = Uri.parse("content://decoremail/message");
    private static final String SOFTBANK_MAIL_APP_PACKAGE_NAME = "jp.softbank.mb.mail";
    /**
     * If getApplicationVersionCode returns less than this value, mIsEnabled stays false and no
     * observer is registered.
     */
    private static final int SOFTBANK_MAI_SUPPORTED_VERSION = 1401104;

    private final GattClientService mGattClientService;
    /**
     * volatile so that a write made in onFinishedConfiguration or close is visible to a thread
     * reading isEnabled.
     */
    private volatile boolean mIsEnabled = false;
    private ContentObserver mContentObserver = null;

    public SoftBankMailServer(GattClientService service) {
        mGattClientService = service;
    }

    @Override
    public void onFinishedConfiguration(GattClientService.ConnectType aConnectType) {
        // This runs before registration on every configuration, because registerContentObserver
        // returns early while the flag is false.
        mIsEnabled = GshockplusUtil.getApplicationVersionCode(mGattClientService, SOFTBANK_MAIL_APP_PACKAGE_NAME) >= SOFTBANK_MAI_SUPPORTED_VERSION;
        registerContentObserver();
    }

    @Override
    public void close() {
        unregisterContentObserver();
        mIsEnabled = false;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    private void registerContentObserver() {
        if (!mIsEnabled) {
            return;
        }
        // new Handler() binds to the Looper of the calling thread, so onChange runs on that
        // thread, and that thread needs a Looper.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri aUri) {
                Log.d(Log.Tag.OTHER, "onSoftBankContentChanged() aUri=" + aUri);
                long messageRefId = getMessageRefId();
                Log.d(Log.Tag.OTHER, "onSoftBankContentChanged() message ref_id=" + messageRefId);
                // A negative id covers every case with nothing to alert: no row, a row that is not
                // an inbox e-mail, a row that is not newer than the stored date, or an exception.
                if (messageRefId >= 0) {
                    final String address = getAddressOrPhoneNumber(messageRefId);
                    onNewMailReceive(address);
                }
            }
        };
        // Passing false means only changes to exactly this URI, not its descendants, cause a
        // notification.
        mGattClientService.getContentResolver().registerContentObserver(OBSERVER_URI, false, mContentObserver);
    }

    private void unregisterContentObserver() {
        if (mContentObserver != null) {
            mGattClientService.getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    /**
     * Reads only the single newest row, ordered by timestamp. Example: the stored date is 1000 and
     * the newest inbox e-mail has timestamp 1200, so its ref_id is returned and 1200 is stored. A
     * later change that sees the same row finds 1200 < 1200 false and returns -1.
     */
    protected long getMessageRefId() {
        long id = -1;
        Cursor cursor = null;
        try {
            cursor = mGattClientService.getContentResolver().query(MessageTable.CONTENT_URI, null, null, null, MessageTable.TIME_STAMP + " DESC LIMIT 1");
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(MessageTable.ID);
                int msgTypeIndex = cursor.getColumnIndexOrThrow(MessageTable.MSG_TYPE);
                int folderIdIndex = cursor.getColumnIndexOrThrow(MessageTable.FOLDER_ID);
                // The folder type column is optional. When getColumnIndex returns -1 for it, the
                // inbox test falls back to comparing the folder id with FOLDER_ID_INBOX.
                int folderTypeIndex = cursor.getColumnIndex(MessageTable.FOLDER_TYPE);
                int timeStampIndex = cursor.getColumnIndexOrThrow(MessageTable.TIME_STAMP);
                int msgType = cursor.getInt(msgTypeIndex);
                boolean isInbox = folderTypeIndex < 0 ? (cursor.getInt(folderIdIndex) == MessageTable.FOLDER_ID_INBOX) : (cursor.getInt(folderTypeIndex) == MessageTable.FOLDER_TYPE_INBOX);
                long timeStamp = cursor.getLong(timeStampIndex);
                long softBankMailNewestDate = GshockplusPrefs.getSoftBankMailNewestDate(mGattClientService);
                if (msgType == MessageTable.MSG_TYPE_EMAIL && isInbox) {
                    // The comparison is strict, and the stored date only advances for inbox
                    // e-mails, so other kinds of rows never hide a later mail.
                    if (softBankMailNewestDate < timeStamp) {
                        id = cursor.getLong(idIndex);
                        GshockplusPrefs.setSoftBankMailNewestDate(mGattClientService, timeStamp);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing required column, leaves id at -1.
            Log.w(Log.Tag.OTHER, "catch:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Returns the first address row of the message whose type is FROM, or null when there is no
     * such row or the query fails.
     */
    private String getAddressOrPhoneNumber(long aRefId) {
        String res = null;
        Uri uri = createAddressUri(aRefId);
        String[] projection = {AddressTable.ADDRESS, AddressTable.ADDRESS_TYPE};
        Cursor cursor = null;
        try {
            cursor = mGattClientService.getContentResolver().query(uri, projection, null, null, null);
            int addressIdx = cursor.getColumnIndex(AddressTable.ADDRESS);
            int addressTypeIdx = cursor.getColumnIndex(AddressTable.ADDRESS_TYPE);
            while (cursor.moveToNext()) {
                if (cursor.getInt(addressTypeIdx) == AddressTable.ADDRESS_TYPE_FROM) { // 送信者を取得する
                    res = cursor.getString(addressIdx);
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(Log.Tag.OTHER, "catch:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;

    }

    private void onNewMailReceive(String address) {
        // Both the general incoming-mail alert setting and this mail-source setting must be
        // enabled.
        if (!GshockplusPrefs.isEnabledIncomingMailAlertNotification(mGattClientService) ||
                !GshockplusPrefs.isEnabledSoftBankMailAlertNotification(mGattClientService)) {
            Log.d(Log.Tag.OTHER, "SoftBankMailServer settings is disable.");
            return;
        }
        if (null == address) {
            return;
        }
        // E-mail Addressまたは電話番号から、Contact登録済みか検索
        long contactId = -1;
        // An address containing "@" is looked up as an e-mail contact; anything else is looked up
        // as a phone number.
        if (isAddress(address)) {
            contactId = GshockplusUtil.getContactIdFromAddress(mGattClientService, address);
        } else {
            contactId = GshockplusUtil.getContactIdFromPhoneNumber(mGattClientService, address);
        }
        // A negative contact id means the sender is not a contact. Such a mail is dropped only
        // when contact filtering is enabled; otherwise the raw address is sent.
        if (contactId < 0 && GshockplusPrefs.isEnabledMailFilteringContacts(mGattClientService)) {
            Log.d(Log.Tag.OTHER, "This address is not registered contacts.");
            return;
        }
        GshockplusUtil.DeviceType deviceType = mGattClientService.getConnectionDeviceType();
        String disp = GshockplusUtil.getDisplayStringFromContactId(mGattClientService,
                contactId, 18, deviceType);
        // If no display string is found, the watch shows the raw sender address.
        if (disp != null) {
            address = disp;
        }
        notifyNewMailToGshock(address);
    }

    private static boolean isAddress(String address) {
        return address.contains("@");
    }

    private void notifyNewMailToGshock(String aSubject) {
        RemoteCasioAlertNotificationService casioAlertNotificationService = mGattClientService.getCasioAlertNotificationService();
        // When the watch's alert service is unavailable, the alert is skipped without logging.
        if (casioAlertNotificationService != null) {
            casioAlertNotificationService.writeNewAlert(
                    (byte) 1,
                    (byte) 1,
                    aSubject
            );
        }
    }

    private static Uri createAddressUri(long aId) {
        // The message id becomes the final path segment; for example, id 42 ends the URI in 42.
        return Uri.withAppendedPath(AddressTable.CONTENT_URI, String.valueOf(aId));
    }

    /**
     * Column names and constant values that getMessageRefId uses to read and filter the newest
     * message row.
     */
    private static final class MessageTable {
        static final String ID = "ref_id";
        static final String MSG_TYPE = "ref_msgType";
        static final String FOLDER_ID = "ref_folderId";
        static final String FOLDER_TYPE = "ref_folderType";
        static final String TIME_STAMP = "ref_timeStamp";
        static final Uri CONTENT_URI = Uri.parse("content://decoremail/extapp/message");
        static final int MSG_TYPE_EMAIL = 1;
        static final int FOLDER_ID_INBOX = -1;
        static final int FOLDER_TYPE_INBOX = 1;
    }

    /**
     * Column names and the sender type value that getAddressOrPhoneNumber uses to pick a message's
     * sender row.
     */
    private static final class AddressTable {
        static final String ADDRESS = "ref_address";
        static final String ADDRESS_TYPE = "ref_addressType";
        static final int ADDRESS_TYPE_FROM = 0;
        static final Uri CONTENT_URI = Uri.parse("content://decoremail/extapp/address/message/");
    }
}
