/*
 * RecyclerView adapter over a list of items: each item names its row layout (getLayoutResId, also
 * used as the view type) and is bound in onUpdate through a BaseAdapterHelper. A row click goes to
 * the OnItemClickListener with the row's position.
 */
package com.lanrato.riversdk.core.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A layout id doubles as the view type, so rows whose items name the same layout share recycled
 * holders, and onCreateViewHolder can inflate the type directly.
 */
public abstract class AbsRecyclerAdapter<T> extends RecyclerView.Adapter<BaseAdapterHelper> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position);
    }

    protected final Context mContext;
    /**
     * The adapter keeps its own list; addAll copies the item references into it, so later changes
     * to the caller's collection are not seen.
     */
    protected final List<T> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AbsRecyclerAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutResId(T item);

    public abstract void onUpdate(BaseAdapterHelper helper, T item, int position);

    public void addAll(Collection<? extends T> items) {
        if (items == null) {
            return;
        }
        // The range starts at the old end: with 3 rows and 2 new items this notifies
        // notifyItemRangeInserted(3, 2); an empty collection notifies a range of 0.
        int start = mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutResId(mData.get(position));
    }

    @NonNull
    @Override
    public BaseAdapterHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new BaseAdapterHelper(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseAdapterHelper holder, int position) {
        onUpdate(holder, mData.get(position), position);
        // Each bind replaces the previous listener, and the position is read at click time through
        // getAdapterPosition, since the bound position goes stale after inserts; it is -1
        // (NO_POSITION) while the holder is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
