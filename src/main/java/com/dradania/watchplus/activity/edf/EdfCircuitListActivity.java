/*
 * Shows a single-choice list of circuits loaded through CircuitLoader, with a flag image, a name
 * and a distance in the unit read from settings on each row, and returns the tapped row's position
 * to the caller. The adapter loads the list and the unit once, when onCreate builds it. A tap puts
 * the position under RESULT_SELECT_CIRCUIT_INDEX in the result intent with RESULT_OK and closes
 * the screen, and finish always plays the slide-down exit animation.
 */
package com.dradania.watchplus.activity.edf;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;

import java.util.List;

/**
 * 周回Activity
 */
public class EdfCircuitListActivity extends CasioplusActivityBase {
    /**
     * 周回情報のIndex
     */
    public static final String RESULT_SELECT_CIRCUIT_INDEX = "result_select_circuit_index";

    /**
     * Built in onCreate and holds the list and unit captured at that moment, so later changes to
     * the circuits or the unit setting only appear once the activity is recreated.
     */
    private CircuitListAdapter mCircuitListAdapter = null; // 周回情報のリストのAdapter

    public EdfCircuitListActivity() {
        super(ScreenType.CIRCUIT_LIST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edf_activity_circuit_list);

        // 周回情報のリスト設定
        mCircuitListAdapter = new CircuitListAdapter();
        ListView listView = (ListView) findViewById(R.id.list_circuit);
        listView.setAdapter(mCircuitListAdapter);

        // 項目選択時に呼び出されるリスナーを登録
        listView.setOnItemClickListener(mOnItemClickListener);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Backs the list with the circuit list and unit captured at construction; row ids are plain
     * positions, so a clicked position is also an index into the loaded list.
     */
    private class CircuitListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final List<CircuitLoader.CircuitInfo> mCircuitList;
        private final CircuitLoader.Unit mUnit;

        public CircuitListAdapter() {
            mInflater = LayoutInflater.from(EdfCircuitListActivity.this);
            mCircuitList = CircuitLoader.loadCircuitList(EdfCircuitListActivity.this);

            // Read once, and every row uses this same unit both to format its distance and as its
            // unit label.
            mUnit = CircuitLoader.Unit.getUnitFromSetting(EdfCircuitListActivity.this);
        }

        @Override
        public int getCount() {
            return mCircuitList.size();
        }

        @Override
        public CircuitLoader.CircuitInfo getItem(final int position) {
            return mCircuitList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            CircuitLoader.CircuitInfo item = getItem(position);

            // Recycled rows keep their old contents, so every view below must be set on every
            // call, never only when inflating.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.edf_circuit_list_item, null);
            }

            // Viewコンポーネントを取得します。
            ImageView imageFlag = (ImageView) convertView.findViewById(R.id.image_flag);
            TextView textCircuit = (TextView) convertView.findViewById(R.id.text_circuit);
            TextView textDistance = (TextView) convertView.findViewById(R.id.text_distance);
            TextView textUnit = (TextView) convertView.findViewById(R.id.text_unit);

            // データに応じて表示を変更します。
            imageFlag.setImageResource(item.getFlagResId());
            textCircuit.setText(item.getCircuitName());
            textDistance.setText(item.getDisplayDistance(mUnit));

            textUnit.setText(mUnit.toString());

            return convertView;
        }
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            Log.d(Log.Tag.USER, "onItemClick view=" + view);

            Intent intent = new Intent();
            // The index refers to the order returned by CircuitLoader.loadCircuitList, so the
            // caller must look it up against that same order.
            intent.putExtra(RESULT_SELECT_CIRCUIT_INDEX, position);

            // The result has to be set before finish() so the calling activity receives it.
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so this animation replaces the default one, for a selection
        // and for a back press alike.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

}
