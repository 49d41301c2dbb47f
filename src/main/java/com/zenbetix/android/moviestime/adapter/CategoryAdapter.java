/*
 * Shows a list of categories in a RecyclerView as thumbnail cards and reports taps to a
 * caller-supplied listener. onCreateViewHolder inflates category_card into a CategoryViewHolder.
 * onBindViewHolder passes the category at that position to the holder's bind, which loads the
 * thumbnail and wires the click handlers. Failures during inflation or binding are logged, not
 * rethrown.
 */
package com.zenbetix.android.moviestime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbetix.android.moviestime.ImageLoader;
import com.zenbetix.android.moviestime.R;
import com.zenbetix.android.moviestime.model.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's own list, read on every count and bind, so the caller must notify the adapter
     * after changing it.
     */
    private final List<Category> categories;
    private final OnCategoryClickListener listener;

    public CategoryAdapter(Context context, List<Category> categories, OnCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    /**
     * Looks up the thumbnail view once per inflated card so each bind can reuse it.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        private CategoryViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }

        /**
         * The card and its thumbnail get the same handler, so a tap on either reports this
         * category. Handlers are replaced on every bind, so a recycled card reports its current
         * category rather than the one it showed before.
         */
        private void bind(final Category category, final OnCategoryClickListener listener) {
            try {
                ImageLoader.with(context).load(category.getThumbnailUrl()).placeholder(R.drawable.movie).into(thumbnail);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCategoryClick(category);
                    }
                });
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCategoryClick(category);
                    }
                });
            }
            catch(Exception e) {
                // Logged only, so one category that fails to bind does not throw out of
                // onBindViewHolder.
                Log.e("CategoryAdapter", e.toString());
            }
        }
    }

    /**
     * Returns null when inflation fails, because the exception is logged and swallowed here.
     */
    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        CategoryViewHolder viewHolder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_card, parent, false);
            viewHolder = new CategoryViewHolder(view);
        }
        catch(Exception e) {
            Log.e("CategoryAdapter", e.toString());
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The cast holds because onCreateViewHolder only ever produces CategoryViewHolder
            // instances.
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            viewHolder.bind(categories.get(position), listener);
        }
        catch(Exception e) {
            Log.e("CategoryAdapter", e.toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }
}
