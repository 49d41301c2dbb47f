/*
 * Computes per-item spacing for a grid RecyclerView and converts dp to pixels. The decoration
 * splits a fixed spacing across the columns so that every gap comes out about equal, and gives ad
 * cells no spacing at all. It reads view types from the RecyclerView's adapter, so it works only
 * when that adapter is an AdmobExpressRecyclerAdapterWrapper.
 */
package com.zenbetix.android.moviestime.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;

public class DimensionUtils {

    /**
     * The column is the adapter position modulo spanCount. Ad rows therefore count toward columns
     * just like movie rows.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        /**
         * Holds the configured spacing. The spacing field is overwritten on every call, so it is
         * restored from here for non-ad items.
         */
        private final int defaultSpacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.defaultSpacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // ad items get no spacing
            AdmobExpressRecyclerAdapterWrapper adapter = (AdmobExpressRecyclerAdapterWrapper) parent.getAdapter();
            if (adapter.getItemViewType(position) == adapter.getViewTypeAdExpress()) {
                spacing = 0;
            }
            else {
                spacing = defaultSpacing;
            }

            // With the edge included and spanCount 2, spacing 10: column 0 gets left 10 and right
            // 5, column 1 gets left 5 and right 10. The outer edges are 10 and the middle gap is 5
            // + 5 = 10. Integer division truncates when spacing is not a multiple of spanCount.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Each row's bottom spacing supplies the gap
                // below it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without the edge, with spanCount 2 and spacing 10: column 0 gets left 0 and
                // right 5, column 1 gets left 5 and right 0. The outer edges get nothing, and rows
                // after the first get top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Scales dp by the display density, so 8 dp at density 2.0 becomes 16 px. If reading the
     * display metrics fails, the dp value is returned unchanged.
     */
    public static int dpToPx(Context context, int dp) {
        int px = dp;
        try {
            px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
        }
        catch(Exception e) {
            Log.e("Decoration", e.toString());
        }
        return px;
    }
}
