/*
 * Caches the child views of one inflated row so repeated lookups skip findViewById. The holder
 * stores itself as the row's tag, and get reads that tag back to return the same holder for a
 * recycled row, so the row's tag must never be replaced.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    /**
     * Keyed by view id and filled lazily by getView.
     */
    private SparseArray<View> views;
    private String tag;
    private View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position){
        views = new SparseArray<>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position){
        if(convertView == null){
            return new ViewHolder(context, parent, layoutId, position);
        }else{
            //通过getTag
            return (ViewHolder)convertView.getTag();
        }
    }

    public View getConvertView(){
        return convertView;
    }

    public String getTag(){
        return tag;
    }

    public <T extends View> T getView(int viewId){
        View view = views.get(viewId);
        // A lookup that finds nothing stores null, which reads as a miss, so it is repeated on
        // every later call.
        if(view == null){
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T)view;
    }

    public void setTag(String tag){
        this.tag = tag;
    }
}
