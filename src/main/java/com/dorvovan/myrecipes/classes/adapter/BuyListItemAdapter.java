/*
 * Backs a ListView with the items of one BuyList, drawing each item's text and striking it through
 * when the item is bought. Every read and edit goes through mBuyList.getBuyListItem(), so the
 * adapter and the BuyList share one item list, and each mutator calls notifyDataSetChanged to
 * redraw. swap fulfils DynamicListView.SwappableListAdapter, and ids taken from item hash codes
 * are reported as stable through hasStableIds.
 */
package com.dorvovan.myrecipes.classes.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.models.object.BuyList;
import com.dorvovan.myrecipes.models.object.BuyListItem;
import com.dorvovan.myrecipes.view.layout.DynamicListView;

import java.util.Collections;

public class BuyListItemAdapter extends BaseAdapter implements DynamicListView.SwappableListAdapter {
    private Context context;
    private BuyList mBuyList;

    public BuyListItemAdapter(Context context, BuyList buyList) {
        this.context = context;
        this.mBuyList = buyList;
    }

    /**
     * Flips the bought state; setBought takes 1 for bought and 0 for not bought.
     */
    public void setBought(int position) {
        if (mBuyList.getBuyListItem().get(position).isBought()) {
            mBuyList.getBuyListItem().get(position).setBought(0);
        } else {
            mBuyList.getBuyListItem().get(position).setBought(1);
        }
        notifyDataSetChanged();
    }

    public void setBuyListName(String name) {
        mBuyList.setListName(name);
    }

    public String getBuyListName() {
        return mBuyList.getListName();
    }

    public BuyList getmBuyList() {
        return mBuyList;
    }

    @Override
    public int getCount() {
        return mBuyList.getBuyListItem().size();
    }

    @Override
    public Object getItem(int position) {
        return mBuyList.getBuyListItem().get(position);
    }

    /**
     * Returned by getItemId for positions outside the list, such as -1 or getCount().
     */
    final int INVALID_ID = -1;
    @Override
    public long getItemId(int position) {
        // Ids are the items' hashCode values, so an id follows its item rather than its position
        // when items are swapped.
        if(position >= 0 && position < mBuyList.getBuyListItem().size()) {
            return mBuyList.getBuyListItem().get(position).hashCode();
        }
        return INVALID_ID;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public synchronized void refresAdapter(BuyList buyList) {
        mBuyList = buyList;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mBuyList.getBuyListItem().remove(position);
        notifyDataSetChanged();
    }

    public void add(BuyListItem buyListItem) {
        // Inserts at index 0, so a new item appears at the top of the list.
        mBuyList.getBuyListItem().add(0, buyListItem);
        notifyDataSetChanged();
    }

    @Override
    public void swap(int index1, int index2 ) {
        Collections.swap(mBuyList.getBuyListItem(), index1, index2);
        notifyDataSetChanged();
    }


    static class ViewHolder {
        public TextView name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        // Recycles convertView when given and keeps its ViewHolder in the tag to skip
        // findViewById; a new row is inflated with no parent.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.buy_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.name = (TextView) convertView.findViewById(R.id.textView_buy_list_item);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        BuyListItem buyListItem = (BuyListItem) getItem(position);
        mViewHolder.name.setText(buyListItem.getItemText());
        // Both branches write the flags because a recycled view keeps the strike-through of the
        // row it showed before; OR adds only that bit and AND with its complement clears only it.
        if (buyListItem.isBought()) {
            mViewHolder.name.setPaintFlags(mViewHolder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mViewHolder.name.setPaintFlags(mViewHolder.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return convertView;
    }
}
