/*
 * Shows checkable text rows that the user can reorder with a long-press drag, keeping three
 * parallel lists of labels, values and checked flags aligned. The constructor attaches an
 * ItemTouchHelper whose callback allows vertical drags only; each move swaps the same two indices
 * in all three lists. While a row is dragged its holder tints it with the given colour at alpha
 * 200, then restores it when the drag ends. A tap toggles a row's flag but refuses to uncheck the
 * last checked row. The lists are mutated in place, so the caller reads the final order and
 * selection from the lists it passed in.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;

import java.util.Collections;
import java.util.List;

public class RecyclerSelectableOrderableListAdapter extends RecyclerView.Adapter<RecyclerSelectableOrderableListAdapter.ItemViewHolder>
{
    public final String tag;
    /**
     * Index i of items, values and itemsChecked describes the same row, so the three lists must
     * start with equal sizes.
     */
    public final List<String> items;
    public final List<String> values;
    public final List<Boolean> itemsChecked;
    private final Context context;
    private final Typeface typeFace;
    private final int textColour;
    private final int textBackgroundColour;
    /**
     * Created and attached once in the constructor; it drives drag, move and clear through
     * SimpleItemTouchHelperCallback.
     */
    private final ItemTouchHelper reorderTouchHelper;

    /**
     * Hooks the touch callback calls on a holder when a drag starts and when it ends.
     */
    public interface ItemTouchHelperViewHolder {
        void onItemSelected();
        void onItemClear();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        final CheckedTextView textView;
        final int backgroundResourceId;
        final int textBackgroundColour;

        ItemViewHolder(View itemView, Context context, final int textBackgroundColour) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
            TypedValue outValue = new TypedValue();
            // Resolves the theme's selectable background to a resource id, kept so onItemClear can
            // restore it.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            backgroundResourceId = outValue.resourceId;
            textView.setBackgroundResource(backgroundResourceId);
            textView.setClickable(true);
            textView.setFocusable(true);
            this.textBackgroundColour = textBackgroundColour;
        }

        @Override
        public void onItemSelected() {
            // Keeps the colour's RGB but sets alpha to 200 of 255; for example 0xFF336699 shows as
            // 0xC8336699 while dragged.
            itemView.setBackgroundColor(Color.argb(200, Color.red(textBackgroundColour), Color.green(textBackgroundColour), Color.blue(textBackgroundColour)));
        }

        @Override
        public void onItemClear() {
            // Runs after a drag ends to undo the tint set in onItemSelected.
            itemView.setBackgroundResource(backgroundResourceId);
            itemView.setBackgroundColor(textBackgroundColour);
        }
    }

    public static class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
        private final RecyclerSelectableOrderableListAdapter mAdapter;

        SimpleItemTouchHelperCallback(final RecyclerSelectableOrderableListAdapter adapter){
            mAdapter = adapter;
        }
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows move only up or down; the swipe flags are 0, matching isItemViewSwipeEnabled
            // returning false.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * Left empty because swiping is disabled, so the helper has no reason to call it.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Refusing a move between different view types leaves the lists untouched.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }

            // onItemMove always returns true, telling the helper the row has moved to the target's
            // position.
            return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            // We only want the active item
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The base class runs first to reset the view's drag state, then the holder restores
            // its background.
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }

        }
    }

    /**
     * The given recyclerView gets the drag helper at once; the caller must still set this adapter
     * on it.
     */
    public RecyclerSelectableOrderableListAdapter(final Context context, RecyclerView recyclerView, final String tag, final List<String> items, final List<String> values, final List<Boolean> itemsChecked, final Typeface textTypeface, final int textColour, final int textBackgroundColour) {
        this.context = context;
        this.tag = tag;
        this.items = items;
        this.values = values;
        this.itemsChecked = itemsChecked;
        this.textColour = textColour;
        typeFace = textTypeface;
        this.textBackgroundColour = textBackgroundColour;

        // The helper binds to recyclerView here, so it must be the one this adapter is set on.
        reorderTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(this));
        reorderTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        return new ItemViewHolder(v, context, textBackgroundColour);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
        holder.textView.setTextColor(textColour);
        holder.textView.setTypeface(typeFace);
        // Check mark tint and row background come from the app theme on every bind, not from the
        // constructor arguments.
        holder.textView.setCheckMarkTintList(ColorStateList.valueOf(App.getTheme().getSettings_list_row_tint_colour()));
        holder.textView.setBackgroundColor(App.getTheme().getSettings_list_row_backgroundColour());
        holder.textView.setChecked(itemsChecked.get(position));

        holder.textView.setOnClickListener(view -> {
            // The position is read at click time because a drag moves rows with notifyItemMoved
            // without rebinding them, which would leave a captured position stale.
            final int clickedPosition = holder.getAdapterPosition();
            final boolean checked = itemsChecked.get(clickedPosition);

            // An item may only be unchecked while at least one other stays checked
            if (!checked || hasEnoughCheckedItems()) {
                // Only the flag and this row's check mark change; no notify call is made.
                itemsChecked.set(clickedPosition, !checked);
                holder.textView.setChecked(itemsChecked.get(clickedPosition));
            }
        });
    }

    boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping the same indices in all three lists keeps them aligned; for example moving 0 to
        // 1 turns labels [A, B, C] into [B, A, C] and the values and flags follow.
        Collections.swap(items, fromPosition, toPosition);
        Collections.swap(values, fromPosition, toPosition);
        Collections.swap(itemsChecked, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns true as soon as a second checked flag is found; for [true, false, true] it stops at
     * index 2, while [true, false] gives false, so that single checked row cannot be unchecked.
     */
    private boolean hasEnoughCheckedItems() {
        int count = 0;
        for (boolean checked : itemsChecked) {
            if (checked) {
                count++;
                if (count > 1) {
                    return true;
                }
            }
        }

        return false;
    }
}
