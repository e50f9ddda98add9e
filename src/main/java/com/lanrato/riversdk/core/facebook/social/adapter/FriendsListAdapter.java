/*
 * Friend list adapter that also keeps which rows are selected (by position).
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.lanrato.riversdk.core.facebook.social.model.Friend;

import java.util.List;

public abstract class FriendsListAdapter extends CommonAdapter<Friend> {
    /**
     * Selection is keyed by row position, not by Friend, so it stays with the position if the list
     * is reordered or shrinks; positions never set read as unselected.
     */
    private final SparseBooleanArray mSelected = new SparseBooleanArray();

    public FriendsListAdapter(Context context, List<Friend> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public boolean getIsSelected(int position) {
        return mSelected.get(position, false);
    }

    public void setIsSelected(int position, boolean selected) {
        // Deselecting stores a false entry rather than removing the key; both read back as false
        // through getIsSelected, and clearAllSelectedState drops every entry.
        mSelected.put(position, selected);
    }

    public void clearAllSelectedState() {
        mSelected.clear();
    }
}
