/*
 * Shows movies as cards with title, sub-categories and thumbnail, sends card taps to a caller's
 * listener, and opens a popup menu whose entries start a player or report screen with the movie as
 * an extra. Title search goes through getFilter, which creates a single MovieFilter holding a
 * snapshot of the list taken at that moment. The filter matches against that snapshot on a worker
 * thread, and publishResults then rewrites the adapter's list in place on the UI thread. Because
 * that list is the caller's own instance, the caller sees the search results too, and items added
 * after the first getFilter call are never searched.
 */
package com.zenbetix.android.moviestime.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetix.android.moviestime.ImageLoader;
import com.zenbetix.android.moviestime.PlayerActivity;
import com.zenbetix.android.moviestime.R;
import com.zenbetix.android.moviestime.ReportActivity;
import com.zenbetix.android.moviestime.model.Movie;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;
    /**
     * getItemCount and onBindViewHolder read this list, and publishResults overwrites its contents
     * with each search's matches.
     */
    private final List<Movie> movies;
    // same list instance as movies; the filter rewrites its contents
    private final List<Movie> filteredMovies;
    private final OnMovieClickListener listener;
    /**
     * Passed on unchanged to the report screen as the category extra.
     */
    private final String category;
    /**
     * Created lazily by getFilter and then reused, so its snapshot of the movies is taken only
     * once.
     */
    private MovieFilter filter;
    /**
     * Must not be null: showPopupMenu unboxes it.
     */
    private Boolean hideReport = false;

    public MovieAdapter(Context context, List<Movie> movies, String category, Boolean hideReport, OnMovieClickListener listener) {
        this.context = context;
        this.movies = movies;
        this.filteredMovies = movies;
        this.listener = listener;
        this.category = category;
        this.hideReport = hideReport;
    }

    public interface OnMovieClickListener {
        void onMovieClick(Movie movie);
    }

    private class MovieViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subCategories;
        ImageView thumbnail;
        ImageView overflow;

        private MovieViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subCategories = view.findViewById(R.id.subCategories);
            thumbnail = view.findViewById(R.id.thumbnail);
            overflow = view.findViewById(R.id.overflow);
        }

        /**
         * Handlers are reset on every bind so a recycled card acts on its current movie. The
         * overflow icon opens this movie's menu instead of calling the listener.
         */
        private void bind(final Movie movie, final String category, final OnMovieClickListener listener) {
            title.setText(movie.getTitle());
            subCategories.setText(movie.getSubCategories());
            ImageLoader.with(context).load(movie.getThumbnailUrl()).placeholder(R.drawable.movie).override(280, 360).into(thumbnail);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMovieClick(movie);
                }
            });
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMovieClick(movie);
                }
            });
            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(overflow, movie, category);
                }
            });
        }
    }

    /**
     * Carries the movie and category of the card whose overflow icon was tapped, since the menu
     * callback receives only the menu item.
     */
    private class MovieMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private Movie movie;
        private String category;

        MovieMenuClickListener(Movie movie, String category) {
            this.movie = movie;
            this.category = category;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Falls through to return false, leaving the click unhandled, when there is no movie
            // or the item is neither play nor report.
            if (movie!=null) {
                switch (menuItem.getItemId()) {
                    case R.id.play:
                        Intent playIntent = new Intent(context, PlayerActivity.class);
                        // putExtra accepts the movie, so Movie must be Parcelable or Serializable.
                        playIntent.putExtra("movie", movie);
                        context.startActivity(playIntent);
                        return true;
                    case R.id.report:
                        Intent reportIntent = new Intent(context, ReportActivity.class);
                        reportIntent.putExtra("movie", movie);
                        // The report screen also receives the adapter's category, which the player
                        // screen does not.
                        reportIntent.putExtra("category", category);
                        context.startActivity(reportIntent);
                        return true;
                    default:
                }
            }
            return false;
        }
    }

    /**
     * A fresh menu is inflated on each tap, so hiding the report entry affects only this popup.
     * The listener built here acts on the given movie.
     */
    private void showPopupMenu(View view, Movie movie, String category) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.movie_menu, popup.getMenu());
        if (this.hideReport) {
            popup.getMenu().findItem(R.id.report).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new MovieMenuClickListener(movie, category));
        popup.show();
    }

    /**
     * Returns null when inflation fails, because the exception is logged and swallowed.
     */
    public MovieViewHolder createMovieViewHolder(ViewGroup parent, int viewType) {
        MovieViewHolder viewHolder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_card, parent, false);
            viewHolder = new MovieViewHolder(view);
        }
        catch(Exception e) {
            Log.e("MovieAdapter", e.toString());
        }
        return viewHolder;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new MovieFilter(this, movies);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        // Counts the adapter's list, which after a search holds only the matching movies.
        return movies.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The cast holds because onCreateViewHolder only ever produces MovieViewHolder
            // instances.
            MovieViewHolder viewHolder = (MovieViewHolder) holder;
            viewHolder.bind(movies.get(position), this.category, listener);
        }
        catch(Exception e) {
            Log.e("MovieAdapter",e.toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMovieViewHolder(parent, viewType);
    }

    private static class MovieFilter extends Filter {

        private final MovieAdapter adapter;
        private final List<Movie> movies;
        private List<Movie> filteredMovies;

        private MovieFilter(MovieAdapter adapter, List<Movie> movies) {
            super();
            this.adapter = adapter;
            // The snapshot is a separate copy, so clearing the adapter's list in publishResults
            // does not lose the full set that later searches run against.
            this.movies = new LinkedList<>(movies);
            this.filteredMovies = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            try {
                // Each search fills a new result list, so the list that publishResults may still be
                // copying on the UI thread is never changed.
                filteredMovies = new ArrayList<>();
                // An empty query restores every movie from the snapshot. A null query throws here,
                // is caught below, and likewise yields the full snapshot.
                if (charSequence.length() == 0) {
                    filteredMovies.addAll(movies);
                } else {
                    // Matching is a case-insensitive substring test on the title after the query
                    // is trimmed. For example, " Star " becomes "star", which matches "Lone Star"
                    // and "Starship" but not "Sta Wars".
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (Movie movie : movies) {
                        if (movie.getTitle().toLowerCase().contains(filterPattern)) {
                            filteredMovies.add(movie);
                        }
                    }
                }
                results.values = filteredMovies;
                results.count = filteredMovies.size();
            }
            catch(Exception e) {
                Log.e("MovieAdapter", e.toString());
                // On any failure the results fall back to the full snapshot, with count left at
                // its default.
                results = new FilterResults();
                results.values = movies;
            }
            return results;
        }
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Runs on the UI thread and clears and refills the list in place, because the field is
            // final and is the same instance the adapter binds from.
            adapter.filteredMovies.clear();
            // addAll copies the items out, so the adapter's list never shares a list with the
            // filter.
            adapter.filteredMovies.addAll((List<Movie>) results.values);
            adapter.notifyDataSetChanged();
        }
    }
}
