/*
 * Lets the user choose the phone finder sound from two sections of one list: built-in sounds
 * supplied by PhoneFinderSoundPlayer, and audio items picked from the device's media library and
 * kept in the database as URI strings. onCreate builds the sorted sound list and an empty music
 * list. Each onStart reloads the music from the database, drops duplicates and URIs that no longer
 * resolve, then checks the entry matching the saved preference. Tapping a row checks it and plays
 * a preview; the checked entry's file name is always written back to the phone finder sound
 * preference. The action bar button opens a media picker whose result is added to the music list.
 * A long press on a music row offers deletion.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradania.gshockplus.application.SoundListInfo;
import com.dradania.gshockplus.phonefinder.PhoneFinderSoundPlayer;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.application.CasioplusApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * サウンドの一覧画面.
 */
public class SoundListActivity extends CasioplusActivityBase {

    // ===========================================================
    // Constants
    // ===========================================================

    /**
     * 音楽の選択画面で使用するMIMEタイプ.
     */
    private static final String MUSIC_MIME_TYPE = "audio/*";

    /**
     * 音楽の選択画面を起動するためのリクエストコード.
     */
    private static final int REQUEST_PICK_CONTACT_AUDIO = 1;

    /**
     * Item id for the only context menu entry, which deletes a music row.
     */
    private static final int MENU_DELETE = Menu.FIRST;

    /**
     * Play length passed to playSound each time a row is previewed.
     */
    private static final int SOUND_PLAYTIME = 15000;

    // ===========================================================
    // Fields
    // ===========================================================

    private PhoneFinderSoundPlayer mSoundPlayer = null;

    /**
     * Builds rows from both lists, so it must be notified after either list changes.
     */
    private SoundListAdapter mSoundListAdapter = null;

    /**
     * Built-in sounds, sorted. Index 0 is treated as the default in onStart, saveCheckedItem and
     * selectDefaultSound, so this list must not be empty.
     */
    private List<SoundListInfo> mSoundList = null; // サウンドのリスト.

    /**
     * Music entries whose file name is a media URI string, mirrored to the database after each
     * change.
     */
    private List<SoundListInfo> mMusicList = null; // 音楽のリスト.

    // ===========================================================
    // Constructors
    // ===========================================================

    public SoundListActivity() {
        super(ScreenType.SOUND_LIST);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アクションバーにボタンを設定します
        setActonBarMenuIcon(getBtnMusicResId(),
                            R.string.music_category);

        setContentView(R.layout.activity_sound_list);

        // Created before createSoundList because it supplies the built-in sound names.
        mSoundPlayer = new PhoneFinderSoundPlayer(getApplicationContext(), getAssets());

        // Both lists must exist before onStart, which clears and refills the music list.
        createSoundList();
        mMusicList = new ArrayList<SoundListInfo>();

        mSoundListAdapter = new SoundListAdapter();
        ListView listView = (ListView) findViewById(R.id.list_sound);
        listView.setAdapter(mSoundListAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        listView.setOnItemLongClickListener(mOnItemLongClickListener);
        // Checkmarks are drawn from each SoundListInfo's checked flag in getView, not from the
        // ListView's own choice state.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Enables the delete menu; onCreateContextMenu adds items only for music rows.
        registerForContextMenu(listView);
    }

    /**
     * アクションバーのボタンが押された場合、音楽の選択画面を起動します.
     */
    @Override
    protected void onClickedActionBarMenuIcon() {
        startMediaPicker();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloads on every start so music deleted from the device since the last visit is pruned
        // before a match is searched for.
        loadMusicList();

        String soundName = GshockplusPrefs.getPhoneFinderSoundName(getApplicationContext());
        // Falls back to the first sorted sound when no preference is saved or no entry matches it.
        SoundListInfo selectedInfo = mSoundList.get(0); // Default(Sound)
        if (soundName != null) {
            // 音楽を選択しているか判定します.
            List<SoundListInfo> list = GshockplusUtil.isUri(soundName) ? mMusicList : mSoundList;

            // チェックする.
            for (SoundListInfo info : list) {
                String fileName = info.getFileName();
                if (soundName.equals(fileName)) {
                    selectedInfo = info;
                    break;
                }
            }
        }
        // Only the found entry is set here; the other flags are not cleared.
        selectedInfo.setChecked(true);
        // Writes the preference back, so a saved music URI that was pruned is replaced by the
        // default sound's file name.
        saveCheckedItem();

        mSoundListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any preview when the screen leaves the foreground.
        mSoundPlayer.reset(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();

        mSoundPlayer.reset(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is reset before release and is not used again after this.
        mSoundPlayer.reset(getApplicationContext());
        mSoundPlayer.release();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 成功していない場合は、処理を行わない.
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled picker leaves the list and database unchanged.
            return;
        }
        switch (requestCode) {
        case REQUEST_PICK_CONTACT_AUDIO:
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The URI string is the key that identifies a music entry in the list, the
                    // database and the preference.
                    String fileName = uri.toString();

                    boolean isMediaContents = false;
                    // The loop does not break, but the result is the same: true if any entry has
                    // this URI, so picking a track twice adds it once.
                    for (SoundListInfo info : mMusicList) {
                        String oldFileName = info.getFileName();
                        if (fileName.equals(oldFileName)) {
                            isMediaContents = true;
                        }
                    }

                    // 未登録分
                    if (isMediaContents == false) {
                        String name = PhoneFinderSoundPlayer
                                .getSoundName(this, fileName, false);
                        CasioplusApplication app = (CasioplusApplication) getApplication();

                        // サウンド名がない場合は登録しません.
                        if (!name.isEmpty()) {
                            Log.d(Log.Tag.OTHER, "Edifice SoundListActivity mMusicList.add");
                            mMusicList.add(new SoundListInfo(name,
                                                             fileName,
                                                             app.getConfig().mDefaultSoundTitle));

                            mSoundListAdapter.notifyDataSetChanged();
                        }
                        GshockplusDBHelper dbHelper = app.getDBHelper();
                        // The list is saved even when nothing was added; the content does not
                        // change then.
                        dbHelper.saveMusicList(mMusicList);
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onCreateContextMenu(
            final ContextMenu menu,
            final View view,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Sound rows and labels get no menu entries. The long-click listener also consumes those
        // presses.
        if (view.getId() == R.id.list_sound) {
            int position = info.position;

            int musicListTopPosition = mSoundListAdapter.getMusicListTopPosition();
            if (position >= musicListTopPosition) {
                // Converts the list position to a music index: with 3 sounds the music starts at
                // 5, so position 6 is mMusicList index 1.
                menu.setHeaderTitle(mMusicList.get(position - musicListTopPosition).getTitle());
                menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = 0;
        boolean result = true;
        switch (item.getItemId()) {
        case MENU_DELETE:
            position = info.position;

            int musicListTopPosition = mSoundListAdapter.getMusicListTopPosition();
            if (position >= musicListTopPosition) {
                position -= musicListTopPosition;
                // Moves the check to the default sound before the entry is removed, so some entry
                // always stays checked.
                if (mMusicList.get(position).isChecked()) {
                    // デフォルトのサウンドがチェックされているようにします.
                    selectDefaultSound();
                }
                // Removed only after the checked test, which needs the entry in the list.
                mMusicList.remove(position);
            }

            mSoundListAdapter.notifyDataSetChanged();

            // Saves the selection again after removal, so the preference never names a deleted
            // URI.
            saveCheckedItem();

            // データベースに一覧を書きます
            CasioplusApplication app = (CasioplusApplication) getApplication();
            GshockplusDBHelper dbHelper = app.getDBHelper();
            dbHelper.saveMusicList(mMusicList);

            break;
        default:
            // Menu items other than delete go to the superclass.
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * チェックされたものを保存します.
     */
    private void saveCheckedItem() {
        // Sounds are searched before music, and the first checked entry wins.
        SoundListInfo selectedInfo = null;

        // 選択されているサウンドを探します.
        for (SoundListInfo info : mSoundList) {
            if (info.isChecked()) {
                selectedInfo = info;
                break;
            }
        }

        // 選択されている音楽を探します.
        if (selectedInfo == null) {
            for (SoundListInfo info : mMusicList) {
                if (info.isChecked()) {
                    selectedInfo = info;
                    break;
                }
            }
        }
        if (selectedInfo == null) {
            // 選択されているサウンドも音楽もない場合、デフォルトサウンドを
            // 選択することにします.
            selectedInfo = mSoundList.get(0);
        }

        // サウンドをプリファレンスに保存します.
        GshockplusPrefs.setPhoneFinderSoundName(getApplicationContext(), selectedInfo.getFileName());
    }

    /**
     * サウンドリストを作成します.
     */
    private void createSoundList() {
        // Rebuilt from scratch, so a repeat call does not duplicate entries.
        mSoundList = new ArrayList<SoundListInfo>();
        List<String> soundList = mSoundPlayer.getSoundList();
        for (String fileName : soundList) {
            // サウンドのタイトルを取得します.
            String title = PhoneFinderSoundPlayer.getSoundName(this, fileName, false);
            CasioplusApplication app = (CasioplusApplication) getApplication();
            mSoundList.add(new SoundListInfo(title,
                                             fileName,
                                             app.getConfig().mDefaultSoundTitle));
        }
        // Sorting uses SoundListInfo's own ordering and decides which sound sits at index 0, the
        // default.
        Collections.sort(mSoundList);
    }

    /**
     * DataBase に保存されている音楽の一覧を取得します.
     */
    private void loadMusicList() {
        // Cleared first because the database load appends to the given list.
        mMusicList.clear();
        CasioplusApplication app = (CasioplusApplication) getApplication();
        GshockplusDBHelper dbHelper = app.getDBHelper();
        dbHelper.loadMusicList(mMusicList);

        // 音楽の一覧が変更されたかどうか判定するために件数を保持します.
        int currentSize = mMusicList.size();

        // Each entry is checked once. Entries are only ever removed here, so a size change below
        // means something was pruned.
        ContentResolver resolver = getContentResolver();
        Iterator<SoundListInfo> it = mMusicList.iterator();
        // Tracks URIs already seen: if two stored entries share a URI, the second is removed.
        Set<Uri> cache = new HashSet<Uri>();
        while (it.hasNext()) {
            Uri uri = Uri.parse(it.next().getFileName());
            if (cache.contains(uri)) {
                it.remove();
                continue;
            }
            cache.add(uri);

            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, null, null, null, null);
                // A null or empty cursor means the media item no longer exists, so the entry is
                // dropped.
                if ((cursor == null) || (!cursor.moveToFirst())) {
                    it.remove();
                }
            } finally {
                // Closed in finally so a throwing query does not leak the cursor.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The database is rewritten only when entries were pruned.
        if (currentSize != mMusicList.size()) {
            // 音楽の一覧が変更されたので、データベースに書きます.
            dbHelper.saveMusicList(mMusicList);
        }
    }

    /**
     * サウンドを選択するための選択画面を起動します.
     */
    private void startMediaPicker() {
        try {
            // Asks for an audio item from external media storage; the chosen URI arrives in
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(MUSIC_MIME_TYPE);
            intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            // 複数起動防止機能付きで起動します
            startActivityForResultUnMultiple(intent, REQUEST_PICK_CONTACT_AUDIO);
        } catch (ActivityNotFoundException e) {
            // With no app able to handle the pick, the failure is only logged and the screen stays
            // as it is.
            Log.w(Log.Tag.OTHER, "not found activity(REQUEST_PICK_CONTACT_AUDIO)", e);
        }
    }

    /**
     * デフォルトのサウンドが選択されているようにします.
     * <p>
     * 音楽を削除しようとして、その音楽がチェックされている場合、
     * 次にチェックするサウンドを決めるために呼び出します.
     * </p>
     */
    private void selectDefaultSound() {
        // 再生中の場合は、一旦再生を止めます.
        if (mSoundPlayer.isPlaying()) {
            // Stops the preview, since the checked entry is about to be deleted.
            mSoundPlayer.reset(this);
        }
        // Clears every flag so that index 0 ends up as the only checked entry.
        unselectedAll();

        // デフォルトのサウンドがチェックされているようにします.
        mSoundList.get(0).setChecked(true);

        // チェックされたものを保存します.
        saveCheckedItem();
    }

    /**
     * 現在の選択をすべて外します.
     */
    private void unselectedAll() {
        // Both lists are cleared because only one entry may be checked across the two sections.
        for (SoundListInfo info : mSoundList) {
            info.setChecked(false);
        }

        for (SoundListInfo info : mMusicList) {
            info.setChecked(false);
        }
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    /**
     * サウンドのリストのリスナ.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        final AdapterView<?> parent,
                        final View view,
                        final int position,
                        final long id) {
                    Log.d(Log.Tag.USER, "onItemClick view=" + view);
                    // Label rows return null here. They are also disabled through isEnabled.
                    SoundListInfo info = (SoundListInfo) parent.getItemAtPosition(position);
                    if (info != null) {
                        // 選択されていないものをチェックします.
                        boolean isSoundPlay = false;
                        // Tapping a new row moves the check to it and always plays it.
                        if (!info.isChecked()) {
                            unselectedAll();
                            info.setChecked(true);
                            mSoundListAdapter.notifyDataSetChanged();
                            isSoundPlay = true;
                        } else {
                            // 選択されたものを押した場合,再生中なら止めてそれ以外は再生します.
                            if (mSoundPlayer.isPlaying()) {
                                // Tapping the checked row again toggles playback: a playing
                                // preview stops, otherwise it plays again.
                                mSoundPlayer.reset(getApplicationContext());
                            } else {
                                isSoundPlay = true;
                            }
                        }
                        // The file name is either an asset name from the sound list or a media URI
                        // string.
                        if (isSoundPlay) {
                            mSoundPlayer.playSound(getApplicationContext(),
                                                   info.getFileName(),
                                                   SOUND_PLAYTIME);
                        }

                        // サウンドの選択状態をプリファレンスに保存します.
                        saveCheckedItem();
                    }
                }
            };

    /**
     * サウンドのリストのリスナ.
     */
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener =
            new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(
                        final AdapterView<?> parent,
                        final View view,
                        final int position,
                        final long id) {

                    Log.d(Log.Tag.USER, "onItemLongClick view=" + view);

                    // 音楽以外の長押しの場合はイベントを消費し、メニューを表示しません
                    boolean isListenerRescue = false;
                    // Returning true for positions before the first music row consumes the press,
                    // so the context menu never opens for labels or built-in sounds.
                    if (position < mSoundListAdapter.getMusicListTopPosition()) {
                        isListenerRescue = true;
                    }

                    return isListenerRescue;
                }
            };

    /**
     * サウンドの一覧のアダプタ(設定値の選択画面用).
     */
    private class SoundListAdapter extends BaseAdapter {

        // ---------------------------------------------------
        // Fields
        // ---------------------------------------------------

        private final LayoutInflater mInflater = LayoutInflater.from(
                SoundListActivity.this);

        // ---------------------------------------------------
        // Constructors
        // ---------------------------------------------------

        public SoundListAdapter() {
            // 処理なし
        }

        // ---------------------------------------------------
        // Methods for/from SuperClass/Interfaces
        // ---------------------------------------------------

        @Override
        public int getCount() {
            // ラベル, サウンド, ラベル, 音楽.
            int count = 1 + mSoundList.size();
            // With 3 sounds and 2 music items the count is 1+3+1+2 = 7. With no music the music
            // label is left out and the count is 4.
            if (mMusicList.size() > 0) { // 最低１つ以上の音楽がある場合にラベルを表示する.
                count += 1 + mMusicList.size();
            }
            return count;
        }

        @Override
        public Object getItem(final int position) {
            Object item = null;

            // Label positions are tested before the ranges; otherwise the music label would fall
            // into the sound range. Example with 3 sounds: 0 is a label, 1 to 3 are sounds, 4 is a
            // label, 5 and up are music.
            final int soundLabelPosition = getSoundLabelPosition();
            if (position == soundLabelPosition) {
                // ラベル (サウンド)
                item = null;
            } else if (position == getMusicLabelPosition()) {
                // ラベル (音楽)
                item = null;
            } else if (position >= getMusicListTopPosition()) {
                // 音楽
                item = mMusicList.get(position - getMusicListTopPosition());
            } else if (position >= getSoundListTopPosition()) {
                // サウンド
                item = mSoundList.get(position - getSoundListTopPosition());
            }
            // Null marks a label row. getView, isEnabled and the click listener rely on that.
            return item;
        }

        @Override
        public long getItemId(final int position) {
            // The position doubles as the id, so ids change when rows are added or removed.
            return position;
        }

        @Override
        public boolean isEnabled(final int position) {
            // ラベルの項目は選択を無効にします.
            Object item = getItem(position);
            // Makes label rows unselectable.
            return (item != null);
        }

        @Override
        public View getView(
                final int position,
                final View convertView,
                final ViewGroup parent) {

            View view = null;

            // サウンド・音楽の項目の場合.
            SoundListInfo item = (SoundListInfo) getItem(position);
            if (item != null) {
                // Rows are built with the overridable inflateView, so subclasses can supply
                // another layout.
                view = inflateView(mInflater, R.layout.sound_list_item);
                
                // サウンド名を表示します.
                CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.checked_sound_name);
                textView.setText(item.getTitle());
                
                // チェックを表示します.
                if (item.isChecked()) {
                    textView.setChecked(true);
                } else {
                    textView.setChecked(false);
                }
            } else {
                view = inflateView(mInflater, R.layout.sound_list_label);
                TextView textLabel = (TextView) view.findViewById(R.id.text_label);
                // Position 0 is the sound label; the only other null row is the music label.
                if (position == 0) {
                    textLabel.setText(R.string.sound_category);
                } else {
                    textLabel.setText(R.string.music_category);
                }
            }
            return view;
        }

        // ---------------------------------------------------
        // Methods
        // ---------------------------------------------------

        /**
         * サウンドの見出しの位置を返します.
         */
        public int getSoundLabelPosition() {
            // The first row is always the sound label.
            return 0;
        }

        /**
         * サウンドの項目の開始位置を返します.
         */
        public int getSoundListTopPosition() {
            return 1;
        }

        /**
         * 音楽の見出しの位置を返します.
         */
        public int getMusicLabelPosition() {
            // The music label follows the last sound. It exists only when getCount includes it,
            // meaning at least one music item.
            return 1 + mSoundList.size();
        }

        /**
         * 音楽の項目の開始位置を返します.
         */
        public int getMusicListTopPosition() {
            // One past the music label: with 3 sounds, 5.
            return 2 + mSoundList.size();
        }
    }

    /**
     * リストの項目のレイアウトをインフレートします.
     * <p>
     * 継承先のアクティビティでオーバーライドできるようにしています.
     * </p>
     */
    protected View inflateView(LayoutInflater inflater, int layoutId) {
        // Inflates without a parent. Subclasses may override this to change how rows are built.
        return inflater.inflate(layoutId, null);
    }

    /**
     * アクションバーに追加するボタンリソースのIDを返します。
     * 
     * @return リソースID
     */
    protected int getBtnMusicResId() {
        // Subclasses can override this to use a different action bar button image.
        return R.drawable.btn_music;
    }

}
