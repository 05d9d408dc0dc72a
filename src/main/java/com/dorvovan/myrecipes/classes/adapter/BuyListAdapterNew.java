/*
 * Shows a list of BuyList objects in a RecyclerView, one row per list with its name and item
 * count, and keeps a multi-selection keyed by row position. The ArrayList given to the constructor
 * is held, not copied, so add and remove change the caller's list as well. toggleSelection,
 * selectView and removeSelection edit a SparseBooleanArray and redraw every row, and
 * onBindViewHolder reads that array to choose each row's background. Taps and long taps go to one
 * optional RecyclerViewClickListener, with a flag that is true for long taps.
 */
package com.dorvovan.myrecipes.classes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.models.object.BuyList;

import java.util.ArrayList;

public class BuyListAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Only selected positions are stored, because selectView deletes a key instead of storing
     * false, so size() is the selected count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private ArrayList<BuyList> mBuyList;
    private RecyclerViewClickListener mRecyclerViewClickListener;

    public BuyListAdapterNew(Context context, ArrayList<BuyList> buyList) {
        this.context = context;
        this.mBuyList = buyList;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return (mBuyList != null? mBuyList.size():0);
    }

    public void remove(int position) {
        mBuyList.remove(position);
        notifyDataSetChanged();
    }

    public void add(BuyList buyList) {
        mBuyList.add(buyList);
        notifyDataSetChanged();
    }

    public synchronized void refresAdapter(ArrayList<BuyList> buyList) {
        mBuyList = buyList;
        notifyDataSetChanged();
    }


    /**
     * A missing key reads as false, so the first toggle selects: toggleSelection(3) twice gives
     * put(3, true) and then delete(3), leaving the count at 0.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the array rather than clearing it, so an array obtained earlier from
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if(value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, so later selection changes show through it until removeSelection
        // swaps in a new one.
        return mSelectedItemsIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friends_item_small, viewGroup, false);
        return new BuyListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every part of the row, background included, is written on each bind, because a recycled
        // view keeps what it showed for its previous position.
        BuyList buyList = mBuyList.get(position);
        ((BuyListViewHolder) holder).name.setText(buyList.getListName());

        // A BuyList with no item list shows "0" as its count.
        if(buyList.getBuyListItem() != null) {
            ((BuyListViewHolder) holder).nrOfItem.setText(buyList.getBuyListItem().size() + "");
        }else{
            ((BuyListViewHolder) holder).nrOfItem.setText("0");
        }

        ((BuyListViewHolder) holder).mLayout.setBackgroundResource(mSelectedItemsIds.get(position) ? R.drawable.bg_card_selector : R.drawable.bg_card_with_selector);
    }

    protected class BuyListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView name;
        public TextView nrOfItem;
        public RelativeLayout mLayout;

        public BuyListViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.textView_list_item_name);
            nrOfItem = (TextView) view.findViewById(R.id.textView_nr_of_item);
            mLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_buylist);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewClickListener != null) {
                mRecyclerViewClickListener.onClick(v,getAdapterPosition(), false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Long taps report true and return true, consuming the event so no plain click
            // follows.
            if(mRecyclerViewClickListener != null) {
                mRecyclerViewClickListener.onClick(v,getAdapterPosition(), true);
            }
            return true;
        }
    }

    public void setClickListener(RecyclerViewClickListener recyclerViewClickListener) {
        mRecyclerViewClickListener = recyclerViewClickListener;
    }
}
