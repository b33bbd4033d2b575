/*
 * Spaces the items of a RecyclerView column grid by setting offsets for each item. The first row
 * gets no gap above it, and every later row gets mSizeGridSpacingPx above it. Horizontal gaps are
 * split by column so that the outer cells sit flush with the parent's edges. The column comes from
 * the adapter position modulo mGridSize, which must be positive. mNeedLeftSpacing carries state
 * from one call to the next, so the second column's offsets depend on the first column having been
 * measured just before it.
 */
package org.renmevik.M16;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {
    public int mGridSize;
    public boolean mNeedLeftSpacing;
    public int mSizeGridSpacingPx;

    public ItemDecorationAlbumColumns(int sizeGridSpacingPx, int gridSize) {
        this.mNeedLeftSpacing = false;
        this.mSizeGridSpacingPx = sizeGridSpacingPx;
        this.mGridSize = gridSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: width 1000, spacing 10, 4 columns: itemWidthPx 970, size 250, itemWidth 242, s 8.
        float itemWidthPx = parent.getWidth() - (this.mSizeGridSpacingPx * (this.mGridSize - 1));
        int size = parent.getWidth() / this.mGridSize;
        int itemWidth = (int) (itemWidthPx / this.mGridSize);
        // width each cell gives up to the spacing between columns
        int s = size - itemWidth;
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (position < this.mGridSize) {
            outRect.top = 0;
        } else {
            outRect.top = this.mSizeGridSpacingPx;
        }
        // With the example numbers (s 8, spacing 10, 4 columns), the four columns get left/right
        // offsets of 0/8, 2/5, 5/2 and 8/0, so each cell gives up 8 or 7 pixels.
        if (position % this.mGridSize == 0) {
            outRect.left = 0;
            outRect.right = s;
            this.mNeedLeftSpacing = true;
        } else if ((position + 1) % this.mGridSize == 0) {
            this.mNeedLeftSpacing = false;
            outRect.right = 0;
            outRect.left = s;
        } else if (this.mNeedLeftSpacing) {
            this.mNeedLeftSpacing = false;
            outRect.left = this.mSizeGridSpacingPx - s;
            if ((position + 2) % this.mGridSize == 0) {
                outRect.right = this.mSizeGridSpacingPx - s;
            } else {
                outRect.right = this.mSizeGridSpacingPx / 2;
            }
        } else if ((position + 2) % this.mGridSize == 0) {
            this.mNeedLeftSpacing = false;
            outRect.left = this.mSizeGridSpacingPx / 2;
            outRect.right = this.mSizeGridSpacingPx - s;
        } else {
            this.mNeedLeftSpacing = false;
            outRect.left = this.mSizeGridSpacingPx / 2;
            outRect.right = this.mSizeGridSpacingPx / 2;
        }
        outRect.bottom = 0;
    }
}
