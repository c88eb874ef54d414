/*
 * Shows a row of story thumbnails, outlines the current one and reports taps to a callback.
 * setItems and setCurrentPosition store state and rebind every row. Each bind sets the highlight,
 * shows the theme placeholder, then shows a cached thumbnail or asks the active bundle to load one
 * at the image view's size. Loaded drawables are kept in a 20-entry LRU cache keyed by thumbnail
 * URL, reached only through synchronized accessors.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.ArrayList;
import java.util.List;

public class NavigatorAdapter extends RecyclerView.Adapter<NavigatorAdapter.ViewHolder> {
    /**
     * Holds at most 20 drawables; adding a 21st evicts the least recently used URL.
     */
    final LruCache<String, Drawable> cachedDrawables = new LruCache<>(20);
    final IRunnableWith<Integer> onItemSelected;
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    List<Story> items = new ArrayList<>();
    /**
     * Index of the outlined row; onBind compares each row's position with it.
     */
    int currentPosition = 0;

    public NavigatorAdapter(final IRunnableWith<Integer> onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    @Override
    public NavigatorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(NavigatorAdapter.ViewHolder holder, int position) {
        holder.onBind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the given list itself and rebinds all rows, since both the items and the highlighted
     * row may change.
     */
    public void setItems(final List<Story> items, final int currentPosition) {
        this.items = items;
        this.currentPosition = currentPosition;
        this.notifyDataSetChanged();
    }

    /**
     * A full rebind is needed because both the old and the new current row change their outline.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        this.notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    private synchronized void putCachedDrawable(final String url, final Drawable drawable) {
        cachedDrawables.put(url, drawable);
    }

    private synchronized Drawable getCachedDrawable(final String url) {
        return cachedDrawables.get(url);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final FrameLayout selectedHighlight;

        public ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_navigator_item, parent, false));
            this.imageView = itemView.findViewById(R.id.image);
            this.selectedHighlight = itemView.findViewById(R.id.selected_highlight);
        }

        public void onBind(final Story item, final int position) {

            // The current row gets a 3 dp rectangular stroke in the theme's selected tint colour;
            // every other row has its background cleared.
            if (position ==  currentPosition) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setStroke(Display.dpToPixels(3), App.getTheme().getNavigator_selected_tint_colour());
                selectedHighlight.setBackground(drawable);
            } else {
                selectedHighlight.setBackground(null);
            }

            // The placeholder goes in first so a recycled view never keeps the previous item's
            // thumbnail while a load is pending.
            imageView.setImageDrawable(App.getTheme().getNavigator_placeholder_image());

            String imageUrl = item.getThumbnailUrl();
            // Cache lookup happens before the tag is set, so a hit is shown at once with no load.
            Drawable cachedDrawable = getCachedDrawable(imageUrl);

            // The tag guards against a recycled view showing an image loaded for an earlier item
            imageView.setTag(imageUrl);
            if (cachedDrawable == null) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Posting to the view defers the size read to a later pass of the UI thread,
                    // after a new view has been laid out, so the requested size is not taken from
                    // a freshly inflated view.
                    imageView.post(() -> {
                        BoltBundle.activeBundle.getBitmapDrawable(imageUrl, new Size(imageView.getWidth(), imageView.getHeight()), drawable -> {
                            if (imageUrl.equals(imageView.getTag())) {
                                // A null result leaves the placeholder and caches nothing, so the
                                // next bind of this URL tries again.
                                if (drawable != null) {
                                    imageView.setImageDrawable(drawable);
                                    putCachedDrawable(imageUrl, drawable);
                                }
                            }
                        });
                    });
                }
            } else {
                imageView.setImageDrawable(cachedDrawable);
            }

            // With no callback, rows get no click listener from this code.
            if (onItemSelected != null) {
                itemView.setOnClickListener(view -> {
                    // The position is the one captured at bind time; the callback runs first, then
                    // the outline moves to the tapped row.
                    onItemSelected.run(position);
                    setCurrentPosition(position);
                });
            }

        }
    }
}
