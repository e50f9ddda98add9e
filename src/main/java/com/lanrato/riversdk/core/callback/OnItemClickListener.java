/*
 * Item click handler that receives the clicked view, its item and its position.
 */
package com.lanrato.riversdk.core.callback;

import android.view.View;

public interface OnItemClickListener<T> {
    public void onItemClick(View view,T t,int position);
}
