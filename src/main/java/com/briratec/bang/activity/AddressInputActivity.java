/*
 * Lets the user type an address and returns the chosen place to the activity that started it. Each
 * edit sends the trimmed text, with the "city" intent extra, to the Baidu suggestion search.
 * Results arrive asynchronously in the listener, which refills mSuggestionInfoList and refreshes
 * the list. That list is the single shared state: the adapter draws rows from it and the click
 * handler reads the same index. A tapped suggestion that has a coordinate is returned with
 * RESULT_OK, and the activity finishes.
 */
package com.briratec.bang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.briratec.bang.R;
import com.briratec.bang.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AddressInputActivity extends BaseActivity {

    private TitleBar mTitlebar;

    private EditText mEtAddress;

    private ListView mListView;

    private AddressAdapter mAddressAdapter;
    private List<String> mAddressList;

    private TextView mTvCity;

    private SuggestionSearch mSuggestionSearch;

    private List<SuggestionResult.SuggestionInfo> mSuggestionInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_input_activity_layout);
        init();
    }

    private void init() {
        mTitlebar = (TitleBar) findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.task_address);

        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();

        mEtAddress = (EditText) findViewById(R.id.address);

        mListView = (ListView) findViewById(R.id.list);
        // The list must exist before the adapter is attached, because getCount reads it as soon as
        // the ListView asks for rows.
        mSuggestionInfoList = new ArrayList<>();
        mAddressList = new ArrayList<>();
        mAddressAdapter = new AddressAdapter();
        mListView.setAdapter(mAddressAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent i = new Intent();
                // The position indexes the same list the adapter draws from, so the tapped row and
                // the suggestion read here always match.
                SuggestionResult.SuggestionInfo info = mSuggestionInfoList.get(position);
                // A suggestion without a point, such as a district, is skipped.
                if (info.pt == null) {
                    return;
                }
                // The caller reads the extras "lat" and "lng" as doubles and "key" as the
                // suggestion's display text.
                i.putExtra("lat", info.pt.latitude);
                i.putExtra("lng", info.pt.longitude);
                i.putExtra("key", info.key);
                // With no result set, as after a back press, Android reports RESULT_CANCELED to
                // the caller.
                AddressInputActivity.this.setResult(Activity.RESULT_OK, i);
                AddressInputActivity.this.finish();
            }
        });

        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {

            @Override
            public void onGetSuggestionResult(SuggestionResult result) {
                // A null response, or one with no suggestion list, leaves the rows from the
                // previous query on screen.
                if (result == null || result.getAllSuggestions() == null) {
                    return;
                }
                // The list is replaced, not appended to, so the rows show only the most recent
                // response.
                mSuggestionInfoList.clear();
                mSuggestionInfoList.addAll(result.getAllSuggestions());
                mAddressAdapter.notifyDataSetChanged();

            }
        });
        mEtAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means whitespace-only input such as "  " becomes empty and sends no
                // request. Clearing the field also leaves the old suggestions visible.
                String address = s.toString().trim();
                if (!address.equals("")) {
                    // The city is read from the intent on every keystroke, so searches stay
                    // limited to the city the caller passed in.
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
                            .keyword(address)
                            .city(AddressInputActivity.this.getIntent().getStringExtra("city")));
                }
            }
        });

        mTvCity = (TextView) findViewById(R.id.city);
        // The city label is set only when the caller supplied one; otherwise the layout's default
        // text stays.
        String city = getIntent().getStringExtra("city");
        if (city != null) {
            mTvCity.setText(city);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 及时销毁建议搜索模块，释放内存
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
    }

    /**
     * Reads mSuggestionInfoList directly and keeps no copy, so notifyDataSetChanged is enough to
     * show new data. Item ids are simply positions.
     */
    class AddressAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public AddressAdapter() {
            mInflater = LayoutInflater.from(AddressInputActivity.this);
        }

        @Override
        public int getCount() {
            return mSuggestionInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSuggestionInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view. The holder stored in the
            // tag avoids calling findViewById again on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.address_listitem, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SuggestionResult.SuggestionInfo info = mSuggestionInfoList.get(position);
            holder.name.setText(info.key);
            return convertView;
        }

    }

    /**
     * Caches the single text view of a row so recycled rows can be rebound cheaply.
     */
    static class ViewHolder {
        public TextView name;
    }
}
