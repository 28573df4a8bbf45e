/*
 * Shows the user's trade history page by page, using the id of the last loaded trade as the cursor
 * for the next request. mLastId starts at "0", which marks a first load. On that load, onSuccess
 * leaves the loading state, adds a load-more footer if the page is full and attaches the adapter.
 * Later pages come from the footer's load callback, and a short page removes the footer. A refresh
 * resets the cursor and the list so the flow starts over.
 */
package com.briratec.bang.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.adapter.TradeAdapter;
import com.briratec.bang.model.Trade;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.HttpUtil.VolleyRequestListener;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.LoadMoreView;
import com.briratec.bang.view.LoadMoreView.onLoadMoreListener;
import com.briratec.bang.view.LoadingView;
import com.briratec.bang.view.LoadingView.OnRefreshListener;
import com.briratec.bang.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeHistoryActivity extends BaseActivity implements VolleyRequestListener {
    
    private TitleBar mTitlebar;
    private ListView mLvTrade;
    private List<Trade> mTradeList;
    private TradeAdapter mTradeAdapter;
    /**
     * This is the cursor sent as "lastMinId". The value "0" means no page has loaded yet, and
     * onSuccess uses it to tell a first page from a later one.
     */
    private String mLastId = "0";
    private LoadMoreView mLoadMoreView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_history_activity_layout);
        init();
    }
    
    private void init() {
        mLoadingView = (LoadingView)findViewById(R.id.loading);
        mTitlebar = (TitleBar)findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.history);        
        mLvTrade = (ListView)findViewById(R.id.list);
        
        mTradeList = new ArrayList<Trade>();
        mTradeAdapter = new TradeAdapter(this, mTradeList);
        setOnRefreshListener(new OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                // A retry starts again from the first page, without the trades and footer shown.
                mLastId = "0";
                mTradeList.clear();
                mTradeAdapter.notifyDataSetChanged();
                mLvTrade.removeFooterView(mLoadMoreView);
                getTradeHistory("0");
            }
        });
        getTradeHistory("0");
    }
    
    private void getTradeHistory(String lastId) {
        Bundle param = new Bundle();
        param.putString("uid", SharedPreferenceUtil.getUserId(this));
        param.putString("lastMinId", lastId);
        HttpUtil.getTradeHistory(this, param, this);
    }
    
    /**
     * A new footer is built each time it is added, and its listener reads mLastId when the user
     * asks for more, so it always sends the current cursor.
     */
    private void addFooterView() {
        mLoadMoreView = new LoadMoreView(this);
        mLoadMoreView.setOnLoadMoreListener(new onLoadMoreListener() {
            
            @Override
            public void load() {
                getTradeHistory(mLastId);
            }
        });
        mLvTrade.addFooterView(mLoadMoreView);
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (response.optInt("error") == 0) {
            JSONArray arr = response.optJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                mTradeList.add(Trade.parser(arr.optJSONObject(i)));
            }
            if (mLastId.equals("0")) {
                fecthDataSuccess();
                // A full first page (at least LOAD_SIZE_1 items) may have more behind it, so the
                // footer is added. A shorter page means everything fitted and no footer appears.
                // The footer is added before setAdapter, which older Android versions require for
                // ListView footers.
                if (arr.length() >= LoadMoreView.LOAD_SIZE_1) {
                    addFooterView();
                }
                mLvTrade.setAdapter(mTradeAdapter);
            } else {
                mLoadMoreView.endLoading();
                // A short later page means the end has been reached, so the footer is removed and
                // dropped.
                if (arr.length() < LoadMoreView.LOAD_SIZE_1) {
                    mLvTrade.removeFooterView(mLoadMoreView);
                    mLoadMoreView = null;
                }
                mTradeAdapter.notifyDataSetChanged();
            }
            // The cursor moves to the last trade in the list, so the next request continues after
            // it. An empty first page leaves it at "0".
            if (mTradeList.size() > 0) {
                mLastId = mTradeList.get(mTradeList.size() - 1).id;
            }
        } else {
            fecthDataFail();
        }
    }

    @Override
    public void onError(VolleyError error) {
        fecthDataFail();
    }
}
