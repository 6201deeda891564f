/*
 * Lets the user pick the phone-finder sound from built-in sounds and from music chosen with the
 * system audio picker, plays a preview on tap and saves the choice to preferences. The built-in
 * list is rebuilt and sorted each time the view is created, while the music list is reloaded from
 * the database on every onStart, pruned of duplicate or unreadable URIs, and saved back if it
 * shrank. The selection is held only in each SoundListInfo's checked flag across both lists;
 * saveCheckedItem writes the first checked item's file name, falling back to the first built-in
 * sound. The adapter maps rows onto the two lists with two header rows, and a long press on a
 * music row opens a delete dialog whose answer arrives in onDismissDialog.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dradania.gshockplus.application.SoundListInfo;
import com.dradania.gshockplus.phonefinder.PhoneFinderSoundPlayer;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CmnAlertDialogFragment;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.SheColorSet;
import com.dradania.watchplus.view.SheColorSetImageView;
import com.dradania.watchplus.view.SheColorSetTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 着信音選択画面.
 */
public class SheSettingsSoundListFragment extends SheFragmentBase {
    /**
     * Request code given to startActivityForResult by startMediaPicker and matched in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_CONTACT_AUDIO = 1;
    /**
     * Dialog id for the delete confirmation; onDismissDialog acts only on this id.
     */
    private static final int ALERT_DELETE = 1;
    /**
     * Created in onCreate and released in onDestroy; it is reset on pause and stop as well, so a
     * preview ends when the screen leaves the foreground.
     */
    private PhoneFinderSoundPlayer mSoundPlayer = null;
    private static final String MUSIC_MIME_TYPE = "audio/*";
    private SoundListAdapter mSoundListAdapter = null;
    private List<SoundListInfo> mSoundList = null;
    private List<SoundListInfo> mMusicList = null;
    /**
     * Holds an index into mMusicList, not an adapter position; it is set by the long-click
     * listener before the dialog is shown and read when the dialog closes. Being static, it is
     * shared by every instance of this fragment.
     */
    private static int mDeletePosition = -1; // 消去アラートダイアログ
    // でOKされた時に、指定されているミュージックリストのポジション
    private static final int SOUND_PLAYTIME = 15000;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.SOUND_LIST;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSoundPlayer = new PhoneFinderSoundPlayer(getActivity(), getActivity().getAssets());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContainerWidth(container);
        // Empties the container before inflating, so the view returned here is the only thing left
        // in it.
        container.removeAllViews();

        View ret = inflater.inflate(R.layout.she_fragment_settings_sound_list, container, false);
        showActionBarLeftButton(ret, "sheen_barbutton_back");
        showActionBarText(ret, R.string.sound_list);
        showActionBarRightText(ret, R.string.music_category);
        // Must run before the adapter is used, because every adapter position is computed from
        // mSoundList.size(); mMusicList stays empty until onStart loads it.
        createSoundList();

        mMusicList = new ArrayList<SoundListInfo>();
        mSoundListAdapter = new SoundListAdapter();

        ListView listView = (ListView)ret.findViewById(R.id.list_sound);

        listView.setAdapter(mSoundListAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        listView.setOnItemLongClickListener(mOnItemLongClickListener);
        // The check mark in each row is drawn from the SoundListInfo flag in getView, not from the
        // ListView's own checked state.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so music removed from the device since the last visit is dropped
        // before the saved selection is looked up.
        loadMusicList();

        // チェックするアイテムはひとつだけ。
        // 保存しているアイテムが見つからない場合は先頭のアイテムをチェック扱いにする

        String fileName = GshockplusPrefs.getPhoneFinderSoundName(getActivity());
        // A saved name that GshockplusUtil.isUri accepts is searched in the music list, any other
        // name among the built-in sounds; if there is no saved name or no match, the first
        // built-in sound is checked.
        SoundListInfo checkItem = null;
        if (fileName != null) {
            List<SoundListInfo> soundList;
            if (GshockplusUtil.isUri(fileName)) {
                soundList = mMusicList;
            } else {
                soundList = mSoundList;
            }

            for (SoundListInfo item : soundList) {
                if (fileName.equals(item.getFileName())) {
                    checkItem = item;
                    break;
                }
            }
        }

        if (checkItem == null) {
            checkItem = mSoundList.get(0);
        }

        checkItem.setChecked(true);
        // Writing the result back makes the fallback permanent, so if the saved music was pruned
        // by loadMusicList, the first built-in sound's name is what preferences now hold.
        saveCheckedItem();
        mSoundListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSoundPlayer.reset(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        mSoundPlayer.reset(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSoundPlayer.reset(getActivity());
        mSoundPlayer.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CasioplusApplication application = (CasioplusApplication)getActivity().getApplication();

        // A cancelled picker lands here and leaves both list and selection unchanged.
        if (resultCode != Activity.RESULT_OK) {
            // 処理なし
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_CONTACT_AUDIO:
                if (intent == null) {
                    // データ復帰なし
                    break;
                }
                Uri uri = intent.getData();
                if (uri == null) {
                    break;
                }
                String stringUri = uri.toString();
                // Duplicates are detected by comparing the URI's string form with each stored file
                // name; the loop does not stop early, but only the flag matters.
                boolean existsUri = false;
                for (SoundListInfo item : mMusicList) {
                    if (stringUri.equals(item.getFileName())) {
                        existsUri = true;
                    }
                }
                // A new URI is added only when a non-empty title is found for it, and it is added
                // unchecked, so picking music does not change the current selection.
                if (!existsUri) {
                    // mMusicListに指定されたUriがまだ入っていなければタイトルを取得して追加。
                    String soundTitle = PhoneFinderSoundPlayer.getSoundName(getActivity(), stringUri, false);

                    CasioplusApplication app = (CasioplusApplication)getActivity().getApplication();
                    if (!soundTitle.isEmpty()) {
                        Log.d(Log.Tag.OTHER, "Sheen SoundListActivity mMusicList.add");
                        mMusicList.add(new SoundListInfo(soundTitle, stringUri, app.getConfig().mDefaultSoundTitle));
                        mSoundListAdapter.notifyDataSetChanged();
                    }

                    // The list is saved even when the title was empty and nothing was added.
                    app.getDBHelper().saveMusicList(mMusicList);
                }
                break;
            default:
                break;
        }
    }

    // 選択項目（音）をプリファレンスに書き込む
    private void saveCheckedItem() {
        Activity activity = getActivity();
        String fileName = null;
        SoundListInfo checkItem = null;

        // Built-in sounds are searched before music, and the first checked item wins; with nothing
        // checked, the first built-in sound is written.
        for (SoundListInfo item : mSoundList) {
            if (item.isChecked()) {
                checkItem = item;
                break;
            }
        }

        if (checkItem == null) {
            for (SoundListInfo item : mMusicList) {
                if (item.isChecked()) {
                    checkItem = item;
                    break;
                }
            }
        }

        if (checkItem == null) {
            checkItem = mSoundList.get(0);
        }

        fileName = checkItem.getFileName();
        GshockplusPrefs.setPhoneFinderSoundName(activity, fileName);
    }

    /*
     * テーブルが表示された時や言語設定が変わった時などに呼び出され、 mSoundList に音源リストを設定してソートする。
     */
    private void createSoundList() {
        // A fresh list is built on each call, so titles are looked up again for the current
        // language.
        mSoundList = new ArrayList<SoundListInfo>();

        Activity activity = getActivity();

        for (String fileName : mSoundPlayer.getSoundList()) {
            String soundTitle = PhoneFinderSoundPlayer.getSoundName(activity, fileName, false);

            CasioplusApplication app = (CasioplusApplication)activity.getApplication();
            mSoundList.add(new SoundListInfo(soundTitle, fileName, app.getConfig().mDefaultSoundTitle));
        }

        // Sorting uses SoundListInfo's natural ordering, so the item at index 0, used as the
        // default everywhere in this class, is the first one in that order.
        Collections.sort(mSoundList);
    }

    private void loadMusicList() {
        // Cleared first so the database contents replace whatever the list held before, rather
        // than being appended to it.
        mMusicList.clear();
        Activity activity = getActivity();
        CasioplusApplication application = (CasioplusApplication)activity.getApplication();
        GshockplusDBHelper dbHelper = application.getDBHelper();
        dbHelper.loadMusicList(mMusicList);

        // Size before pruning, compared at the end to decide whether the database must be
        // rewritten.
        int size = mMusicList.size();
        ContentResolver contentResolver = activity.getContentResolver();

        // 存在しないUriは消す
        // 重複しているUriも消す
        Iterator<SoundListInfo> iterator = mMusicList.iterator();
        // Holds parsed URIs already kept, so for a duplicate the first occurrence stays and later
        // ones are removed before any query is made for them.
        Set<Uri> uriSet = new HashSet<Uri>();
        while (iterator.hasNext()) {
            Uri uri = Uri.parse(iterator.next().getFileName());
            if (uriSet.contains(uri)) {
                // 重複しているので取り除く
                iterator.remove();
            } else {
                uriSet.add(uri);

                // クエリ実行してnullなら取り除く
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                // A null cursor or one with no rows removes the entry; the finally block closes
                // the cursor even if moveToFirst throws.
                try {
                    if (cursor == null || !cursor.moveToFirst()) {
                        // カーソル内に行が無いなどの理由で取得失敗
                        iterator.remove();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        }

        // 消したら保存
        if (size != mMusicList.size()) {
            dbHelper.saveMusicList(mMusicList);
        }
    }

    @Override
    public void onDismissDialog(int id, boolean ok) {
        // If the item being deleted is the selected one, the selection moves to the first built-in
        // sound before removal. Example: music [A, B] with B checked and mDeletePosition 1 leaves
        // the first built-in checked, preferences holding its name, and the database holding [A].
        switch (id) {
            case ALERT_DELETE:
                if (ok) {
                    if (mMusicList.get(mDeletePosition).isChecked() == true) {
                        selectDefaultSound();
                    }
                    mMusicList.remove(mDeletePosition);
                    mSoundListAdapter.notifyDataSetChanged();

                    saveCheckedItem();

                    Activity activity = getActivity();
                    CasioplusApplication application = (CasioplusApplication)activity.getApplication();
                    GshockplusDBHelper dbHelper = application.getDBHelper();
                    dbHelper.saveMusicList(mMusicList);
                }
                break;
        }
    }

    // 以下クリックリスナーの実装 ここから
    private final Runnable mOnClickMenuTask = new Runnable() {
        @Override
        public void run() {
            startMediaPicker();
        }
    };

    /**
     * Asks for an audio item from external media storage; the chosen URI comes back through
     * onActivityResult, and a device with no picker only logs a warning.
     */
    private void startMediaPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);

            intent.setType(MUSIC_MIME_TYPE);
            intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(intent, REQUEST_PICK_CONTACT_AUDIO);

        } catch (ActivityNotFoundException e) {
            Log.w(Log.Tag.OTHER, "not found activity(REQUEST_PICK_CONTACT_AUDIO)", e);
        }
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(Log.Tag.USER, "onItemClick view=" + view);
            // Header rows give a null item here; they are also disabled through isEnabled.
            SoundListInfo item = (SoundListInfo)parent.getItemAtPosition(position);
            if (item == null) {
                return;
            }

            // チェックした項目を選択中にする。
            // 選択している項目をクリックした場合は、クリックする前の状態を保存する
            boolean playSound = false;
            // Tapping an unchecked row selects it alone and plays it; tapping the checked row
            // toggles the preview, stopping it if it is playing and starting it otherwise.
            if (!item.isChecked()) {
                unselectedAll();
                item.setChecked(true);
                mSoundListAdapter.notifyDataSetChanged();
                playSound = true;
            } else {
                if (mSoundPlayer.isPlaying()) {
                    mSoundPlayer.reset(getActivity());
                } else {
                    playSound = true;
                }
            }

            if (playSound) {
                // クリックした音源を再生する(音があるリソースであればプリセットでも取得した着信音でも構わない)
                mSoundPlayer.playSound(getActivity(), item.getFileName(), SOUND_PLAYTIME);
            }

            // Runs after every tap, so preferences follow the selection at once.
            saveCheckedItem();
        }
    };

    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(Log.Tag.USER, "onItemLongClick view=" + view);

            // 着メロリスト以外はアラートを表示しない
            if (position < mSoundListAdapter.getMusicListTopPosition()) {
                return true;
            }

            // Example: with 3 built-in sounds the music rows start at position 5, so a long press
            // on position 6 gives index 1.
            mDeletePosition = position - mSoundListAdapter.getMusicListTopPosition(); // ミュージックリストに対するインデックスに変換
            CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(SheSettingsSoundListFragment.this);
            builder.setMessage(mMusicList.get(mDeletePosition).getTitle());
            builder.setNegativeButton(true);
            builder.setPositiveButtonTitle(R.string.delete);
            builder.show(ALERT_DELETE);

            return true;
        }
    };

    // デフォルト音を選択
    private void selectDefaultSound() {
        if (mSoundPlayer.isPlaying()) {
            mSoundPlayer.reset(getActivity());
        }

        unselectedAll();
        mSoundList.get(0).setChecked(true);

        saveCheckedItem();
    }

    // 選択音全解除
    private void unselectedAll() {
        for (SoundListInfo item : mSoundList) {
            item.setChecked(false);
        }
        for (SoundListInfo item : mMusicList) {
            item.setChecked(false);
        }
    }

    // 行の並び: 音源見出し、音源リスト、ミュージック見出し、ミュージックリスト（ミュージックがある場合のみ）
    private class SoundListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        public SoundListAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        /**
         * Example with 3 built-in sounds: row 0 is the sound header, rows 1 to 3 the sounds, row 4
         * the music header and rows from 5 onward the music items.
         */
        public int getMusicLabelPosition() {
            return mSoundList.size() + 1;
        }

        public int getMusicListTopPosition() {
            return mSoundList.size() + 2;
        }

        public int getSoundLabelPosition() {
            return 0;
        }

        public int getSoundListTopPosition() {
            return 1;
        }

        @Override
        public int getCount() {
            // The music header and rows are counted only when music exists; with no music the
            // count equals getMusicLabelPosition(), so that header is never shown.
            int nCount = mSoundList.size() + 1;
            if (mMusicList.size() > 0) {
                nCount += mMusicList.size() + 1;
            }

            return nCount;
        }

        @Override
        public Object getItem(int position) {
            // Music is tested before built-in sounds because its start position is the larger of
            // the two, so a music position would also pass the built-in test.
            if (position == getSoundLabelPosition() || position == getMusicLabelPosition()) {
                return null;
            } else if (position >= getMusicListTopPosition()) {
                return mMusicList.get(position - getMusicListTopPosition());
            } else if (position >= getSoundListTopPosition()) {
                return mSoundList.get(position - getSoundListTopPosition());
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled, so the ListView does not treat them as clickable items.
            Object item = getItem(position);

            if (item == null) {
                // null は見出し
                return false;
            }

            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            SoundListInfo item = (SoundListInfo)getItem(position);

            SheColorSet colorSet = ((SheMainActivity)getActivity()).getColorSet();
            if (item != null) {
                // Every call inflates a new row and ignores the view passed in for reuse.
                view = inflateView(mInflater, R.layout.she_sound_list_item);

                SheColorSetTextView textView = (SheColorSetTextView)view.findViewById(R.id.checked_sound_name);
                textView.setText(item.getTitle());
                textView.applyColorSet(colorSet);

                SheColorSetImageView imageView = (SheColorSetImageView)view.findViewById(R.id.checked_icon);
                imageView.applyColorSet(colorSet);
                if (item.isChecked()) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned
                    // whether or not a row is checked.
                    imageView.setVisibility(View.INVISIBLE);
                }
            } else {
                view = inflateView(mInflater, R.layout.she_sound_list_label);

                SheColorSetTextView labelView = (SheColorSetTextView)view.findViewById(R.id.text_label);
                labelView.applyColorSet(colorSet);

                if (position == getSoundLabelPosition()) {
                    labelView.setText(R.string.sound_category);
                } else {
                    labelView.setText(R.string.music_category);
                }
            }

            return view;
        }
    }

    protected View inflateView(LayoutInflater inflater, int resource) {
        // Inflates with no parent, so the returned view is not attached to any group.
        View view = inflater.inflate(resource, null);
        return view;
    }

    // action bar : right text pressed
    @Override
    protected void onActionBarRightButtonClick(View v) {
        // The right action bar text opens the same audio picker used by the menu task.
        startMediaPicker();
    }
}
