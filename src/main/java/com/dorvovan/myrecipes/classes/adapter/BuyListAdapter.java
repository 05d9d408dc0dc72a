/*
 * Wraps a RecyclerView adapter so a ListView can show the same buy list rows. Counts, row views
 * and selection calls all go to BuyListAdapterNew, and each call that changes data then tells the
 * ListView with notifyDataSetChanged. getView reuses the holder stored on a recycled row view, so
 * each row view is created once and afterwards only rebound.
 */
package com.dorvovan.myrecipes.classes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvovan.myrecipes.models.object.BuyList;

import java.util.ArrayList;

/**
 * BuyListAdapterNew's rows and selection for a ListView: each call goes to it, and its rows are
 * shown as list rows.
 */
public class BuyListAdapter extends BaseAdapter {

    private final BuyListAdapterNew mAdapter;
    /**
     * Kept beside the wrapped adapter only for getItem; refresAdapter replaces both together.
     */
    private ArrayList<BuyList> mBuyList;

    public BuyListAdapter(Context context, ArrayList<BuyList> buyList) {
        mAdapter = new BuyListAdapterNew(context, buyList);
        mBuyList = buyList;
    }

    @Override
    public int getCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return mBuyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecyclerView.ViewHolder holder;
        if (convertView == null) {
            // View type 0 is passed for every row, so all rows share one layout.
            holder = mAdapter.onCreateViewHolder(parent, 0);
            // The holder makes its row clickable; the ListView handles taps and long presses.
            holder.itemView.setClickable(false);
            holder.itemView.setLongClickable(false);
            // The holder is stored on its row view so that a recycled convertView gives it back in
            // the else branch.
            holder.itemView.setTag(holder);
        } else {
            holder = (RecyclerView.ViewHolder) convertView.getTag();
        }
        mAdapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public void remove(int position) {
        mAdapter.remove(position);
        notifyDataSetChanged();
    }

    public synchronized void refresAdapter(ArrayList<BuyList> buyList) {
        mBuyList = buyList;
        mAdapter.refresAdapter(buyList);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        mAdapter.toggleSelection(position);
        notifyDataSetChanged();
    }

    public void removeSelection() {
        mAdapter.removeSelection();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mAdapter.getSelectedCount();
    }

    public SparseBooleanArray getSelectedIds() {
        return mAdapter.getSelectedIds();
    }
}
