/*
 * Shows friends in a RecyclerView as small rows when the list type is 1 or big cards when it is 2.
 * Each bind loads the friend's profile picture from a Graph picture URL built from the Facebook id
 * and sets the name, and big cards also load a cover image or a fixed header drawable.
 * refresAdapter refills the held list in place, and taps and long taps are passed with the adapter
 * position to an optional RecyclerViewClickListener.
 */
package com.dorvovan.myrecipes.classes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.models.object.Friend;
import com.dorvovan.myrecipes.view.imageview.CircularImageViewTarget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Friend> mFriends;
    private RecyclerViewClickListener mRecyclerViewClickListener;
    private int mListType;

    public FriendsAdapter(Context context, List<Friend> friends, int listType) {
        this.context = context;
        this.mFriends = friends;
        this.mListType = listType;
    }

    public void refresAdapter(List<Friend> friends) {
        // Clears and refills the same list object instead of replacing the reference, so the list
        // given to the constructor changes too.
        mFriends.clear();
        mFriends.addAll(friends);
        notifyDataSetChanged();
    }

    public Friend getFriend(int position) {
        return mFriends.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // mListType is 1 for the small layout and 2 for the big one; viewType is not used.
        switch(mListType) {
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friends_item_small, viewGroup, false);
                break;
            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friends_item_big, viewGroup, false);
                break;
        }
        return new FriendsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Friend friend = mFriends.get(position);
        // The picture is requested at 150 by 150, with the default profile icon shown while
        // loading and on failure.
        Picasso.with(((FriendsViewHolder) holder).profilePictureView.getContext())
                .load("https://graph.facebook.com/" + friend.getFacebookId() + "/picture?width=150&height=150")
                .placeholder(R.drawable.com_facebook_profile_default_icon)
                .error(R.drawable.com_facebook_profile_default_icon)
                .into((Target) ((FriendsViewHolder) holder).profilePictureView);
        ((FriendsViewHolder) holder).name.setText(friend.getName());

        // Only big cards get a cover image.
        if(mListType == 2) {
            if (friend.getCoverImage() != null) {
                Picasso.with(((FriendsViewHolder) holder).coverImageView.getContext()).
                        load(friend.getCoverImage()).
                        placeholder(R.color.actionbar_gray).
                        into(((FriendsViewHolder) holder).coverImageView);
            } else {
                // With no cover image the header drawable is loaded, so a recycled card does not
                // keep the previous friend's cover.
                Picasso.with(((FriendsViewHolder) holder).coverImageView.getContext()).
                        load(R.drawable.header_bakground).
                        into(((FriendsViewHolder) holder).coverImageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (mFriends != null? mFriends.size():0);
    }

    public void setClickListener(RecyclerViewClickListener recyclerViewClickListener) {
        // The listener is read at tap time, so it can be set or replaced after rows are bound.
        mRecyclerViewClickListener = recyclerViewClickListener;
    }

    protected class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public CircularImageViewTarget profilePictureView;
        public TextView name;
        public ImageView coverImageView;

        public FriendsViewHolder(View itemView) {
            super(itemView);
            profilePictureView = (CircularImageViewTarget) itemView.findViewById(R.id.profilepic_friend_list_item);
            name = (TextView) itemView.findViewById(R.id.textView_friend_list_item_name);
            coverImageView = (ImageView) itemView.findViewById(R.id.coverImageView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mRecyclerViewClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while an update is pending;
                // the value is passed on unchanged.
                mRecyclerViewClickListener.onClick(v,getAdapterPosition(), false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(mRecyclerViewClickListener != null) {
                mRecyclerViewClickListener.onClick(v, getAdapterPosition(), true);
            }
            // Returning true consumes the long tap so no plain click follows.
            return true;
        }
    }
}
