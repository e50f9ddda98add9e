/*
 * View holder of AbsRecyclerAdapter rows, with a helper to fill a row's text views.
 */
package com.lanrato.riversdk.core.login.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseAdapterHelper extends RecyclerView.ViewHolder {

    public BaseAdapterHelper(@NonNull View itemView) {
        super(itemView);
    }

    public BaseAdapterHelper setText(int viewId, CharSequence text) {
        TextView textView = itemView.findViewById(viewId);
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }
}
