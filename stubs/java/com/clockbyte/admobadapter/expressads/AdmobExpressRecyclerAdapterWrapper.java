package com.clockbyte.admobadapter.expressads;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stand-in for the library that puts ad rows in a list, which no registry serves. No ad service
 * is here, so it adds no ad rows: it shows the wrapped adapter's rows with their own view types
 * and passes on the wrapped adapter's changes.
 */
public class AdmobExpressRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // The view type of an ad row, which no row of the wrapped adapters uses.
    private static final int VIEW_TYPE_AD_EXPRESS = Integer.MAX_VALUE;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public AdmobExpressRecyclerAdapterWrapper(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public int getViewTypeAdExpress() {
        return VIEW_TYPE_AD_EXPRESS;
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }
}
