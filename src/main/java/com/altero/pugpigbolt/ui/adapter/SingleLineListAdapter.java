/*
 * Shows a list of Items, each an icon and a line of text, and passes the tapped Item to a
 * callback. Every row gets the same text colour, typeface and background colour, fixed at
 * construction. SingleLineItemViewHolder.create inflates each row and its constructor makes the
 * row clickable with the theme's selectable background. Besides icon and text, an Item carries an
 * extras Bundle that this adapter never reads and exposes through getExtras.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.ArrayList;

public class SingleLineListAdapter extends RecyclerView.Adapter<SingleLineListAdapter.SingleLineItemViewHolder> {

    final Context context;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it on each call.
     */
    final ArrayList<Item> items;
    final IRunnableWith<Item> onItemClick;
    private int textColour;
    private Typeface typeface;
    private int backgroundColour;

    /**
     * Colours and typeface are applied to every row in onBindViewHolder.
     */
    public SingleLineListAdapter(final Context context, final ArrayList<Item> items, final IRunnableWith<Item> onItemClick, final Typeface typeface, final int textColour, final int backgroundColour) {
        super();
        this.context = context;
        this.items = items;
        this.onItemClick = onItemClick;
        this.textColour = textColour;
        this.typeface = typeface;
        this.backgroundColour = backgroundColour;
    }

    @Override
    public SingleLineItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter's context, not the parent's, is used to resolve the row's touch background.
        return SingleLineItemViewHolder.create(parent, context);
    }

    @Override
    public void onBindViewHolder(SingleLineItemViewHolder holder, int position) {
        Item item = items.get(position);

        holder.text.setText(item.text);
        holder.text.setTextColor(textColour);
        holder.text.setTypeface(typeface);
        holder.icon.setImageDrawable(item.icon);
        holder.itemView.setBackgroundColor(backgroundColour);
        // The listener captures this bind's Item, and each rebind replaces it, so a recycled row
        // reports its current Item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.run(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class SingleLineItemViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView text;

        public SingleLineItemViewHolder(View v, Context context) {
            super(v);
            icon = itemView.findViewById(R.id.list_item_icon);
            text = itemView.findViewById(R.id.list_item_text);

            // Set up touch methods
            TypedValue outValue = new TypedValue();
            // Resolves the theme attribute to a resource id so the row gets the standard press
            // feedback.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            v.setBackgroundResource(outValue.resourceId);
            v.setClickable(true);
            v.setFocusable(true);
        }


        /**
         * Inflated with the parent for layout params but not attached, since RecyclerView adds the
         * view itself.
         */
        public static SingleLineItemViewHolder create(ViewGroup parent, Context context) {
            View v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_list_item_single_line, parent, false);
            return new SingleLineItemViewHolder(v, context);
        }
    }

    /**
     * Value passed to the click callback; only text and extras are readable from outside, while
     * the icon is read by the adapter's bind.
     */
    public static class Item {

        private Drawable icon;
        private String text;
        private Bundle extras;

        public Item(final Drawable icon, final String text, Bundle extras) {
            this.icon = icon;
            this.text = text;
            this.extras = extras;
        }

        public String getText() {
            return text;
        }

        public Bundle getExtras() {
            return extras;
        }
    }

}
