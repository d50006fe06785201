/*
 * Shows a row of application icons in a RecyclerView, inflating the clean_app_item layout for each
 * row and setting the AppItem icon at that position as the background of its ImageView. The list
 * is held by reference and replaced as a whole through setItems.
 */
package com.kk.kkfilemanager.clear;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kk.kkfilemanager.R;

import java.util.ArrayList;
import java.util.List;

public class AppIconAdapter extends RecyclerView.Adapter<AppIconAdapter.AppViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private List<AppItem> items = new ArrayList<>();
    private Context context;

    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public AppViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.app_icon);
        }
    }

    public AppIconAdapter(Context context) {
        this.context = context;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.clean_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.icon.setBackgroundDrawable(items.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the reference without notifying the adapter, so the RecyclerView shows the new list
     * only after a notify call.
     */
    public void setItems(List<AppItem> items) {
        this.items = items;
    }
}
