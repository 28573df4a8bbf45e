/*
 * Adapts a list of Trade records to history rows showing a channel icon, a deposit or withdrawal
 * label, the amount, the time and the status, reusing rows through a ViewHolder stored in the tag.
 * Each shown field is mapped from fixed string codes, and any unmatched code falls to a default
 * branch.
 */
package com.briratec.bang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.bang.R;
import com.briratec.bang.model.Trade;
import com.briratec.bang.utils.DateUtils;

import java.util.List;

public class TradeAdapter extends BaseAdapter {

    private List<Trade> mTradeList;
    private LayoutInflater mInflater;

    /**
     * Leaves the list and inflater unset; an adapter built this way cannot serve getCount or
     * getView.
     */
    public TradeAdapter(){}
    public TradeAdapter(Context context, List<Trade> list) {
        mTradeList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mTradeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTradeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.trade_history_listitem, null);
            holder.channel = (ImageView) convertView.findViewById(R.id.channel);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.operation = (TextView) convertView.findViewById(R.id.operation);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.result = (TextView) convertView.findViewById(R.id.result);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Trade trade = (Trade) getItem(position);
        // Only the exact string "Weixin" picks the WeChat icon; every other channel value shows
        // the other icon. equals is called on the field, so channel must be non-null, as must
        // operation and result below.
        if (trade.channel.equals("Weixin")) {
            holder.channel.setImageResource(R.drawable.ic_wx);
        }else{
            holder.channel.setImageResource(R.drawable.ic_zfb);
        }

        // Only "ADD" reads as a deposit; any other operation is labelled a withdrawal.
        if (trade.operation.equals("ADD")) {
            holder.operation.setText(R.string.deposit);
        }else{
            holder.operation.setText(R.string.withdraw);
        }

        // The amount is appended as stored after two spaces and the currency sign, e.g. 12.5 shows
        // as "  ￥12.5".
        holder.amount.setText("  ￥" + trade.amount);
        // trade.time is in seconds; the 1000L multiplier makes the product a long in milliseconds,
        // e.g. 1500000000 becomes 1500000000000 without int overflow.
        holder.time.setText(DateUtils.getDate(trade.time * 1000L));

        // Maps the three known statuses to their strings; any other value is shown as failed.
        if (trade.result.equals("CREATED")) {
            holder.result.setText(R.string.created);
        }else if (trade.result.equals("CANCELED")) {
            holder.result.setText(R.string.canceled);
        }else if (trade.result.equals("SUCCESS")) {
            holder.result.setText(R.string.success);
        }else {
            holder.result.setText(R.string.fail);
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView channel;
        public TextView time;
        public TextView operation;
        public TextView amount;
        public TextView result;
    }
}
