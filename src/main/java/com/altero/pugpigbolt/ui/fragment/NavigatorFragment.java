/*
 * Bottom sheet that lists stories in a horizontal RecyclerView through a NavigatorAdapter and
 * reports which one is chosen. Callers pass the selection callback to the constructor, feed
 * stories and the current position through setItems or setCurrentPosition (both go straight to the
 * adapter), and may register an EventListener. Each show override reports onOpen, while dismiss
 * and onCancel report onClose. A tapped item runs the callback, then onSelected, then dismisses
 * the sheet, which leads to onClose. The sheet opens fully expanded and scrolls to the current
 * story once its list is laid out.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.adapter.NavigatorAdapter;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.List;

public class NavigatorFragment extends BottomSheetDialogFragment {

    /**
     * Optional observer of the sheet opening, a selection and closing; every call is skipped while
     * no listener is set.
     */
    public interface EventListener {
        void onOpen();
        void onSelected(int position);
        void onClose();
    }

    /**
     * Run first on each selection, before the listener hears of it.
     */
    private final IRunnableWith<Integer> onItemSelected;

    private EventListener eventListener;

    /**
     * Created in the constructor, so setItems and setCurrentPosition work before any view exists.
     * The same adapter is reattached each time onCreateView runs on this instance.
     */
    private final NavigatorAdapter adapter;

    private RecyclerView.LayoutManager layoutManager;

    public NavigatorFragment(final IRunnableWith<Integer> onItemSelected) {
        this.onItemSelected = onItemSelected;
        // this::onItemSelected names the private method below, not the field of the same name, so
        // adapter taps go through the full selection sequence.
        this.adapter = new NavigatorAdapter(this::onItemSelected);
    }

    /**
     * The system makes the sheet again this way after a rotation or process restore, with no
     * callback and no stories; the content screen removes it and its menu makes a new one.
     */
    public NavigatorFragment() {
        this(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout
        final View view = inflater.inflate(R.layout.view_navigator, container, false);

        // Get a reference to the recycler view
        final RecyclerView recyclerView = view.findViewById(R.id.navigator_recyclerview);
        // Full width, with the height wrapped to the items, so the sheet is only as tall as one
        // row of the horizontal list.
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));

        // Setup the layout manager
        this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Posted so the scroll happens after the list is attached and laid out. The position is
        // read when the post runs, so a setCurrentPosition call made before then is honoured.
        recyclerView.post(() -> this.layoutManager.scrollToPosition(this.adapter.getCurrentPosition()));
        recyclerView.setLayoutManager(this.layoutManager);

        recyclerView.setAdapter(this.adapter);

        BoltTheme theme = App.getTheme();
        // Colour comes from the app theme and shows wherever the background image does not cover.
        view.setBackgroundColor(theme.getNavigator_background_colour());

        ImageView backgroundImage = view.findViewById(R.id.background_image);
        Drawable backgroundDrawable = theme.getNavigator_background_image();
        // With no theme image the image view is GONE, so only the background colour shows.
        if (backgroundDrawable != null) {
            backgroundImage.setBackground(backgroundDrawable);
            backgroundImage.setScaleType(theme.getNavigator_backgroundImageScaleType());
        } else {
            backgroundImage.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void show(@NonNull final FragmentManager manager, @Nullable final String tag) {
        // Here onOpen fires after the sheet is shown; in the transaction form below it fires
        // before.
        super.show(manager, tag);
        this.onShow();
    }

    @Override
    public int show(@NonNull final FragmentTransaction transaction, @Nullable final String tag) {
        this.onShow();
        return super.show(transaction, tag);
    }

    @Override
    public void showNow(@NonNull final FragmentManager manager, @Nullable final String tag) {
        super.showNow(manager, tag);
        this.onShow();
    }

    @Override
    public void dismiss() {
        // A programmatic dismiss, including the one after a selection, reports onClose.
        super.dismiss();
        this.onClose();
    }

    @Override
    public void onCancel(@NonNull final DialogInterface dialogInterface) {
        // A user cancel, such as tapping outside the sheet or pressing back, also reports onClose.
        super.onCancel(dialogInterface);
        this.onClose();
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Forces the sheet fully open instead of stopping at its peek height.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return bottomSheetDialog;
    }

    /**
     * Example: tapping item 2 runs the constructor callback with 2, then onSelected(2), then
     * dismiss, which calls onClose.
     */
    private void onItemSelected(final int position) {
        this.onItemSelected.run(position);
        if (this.eventListener != null) {
            this.eventListener.onSelected(position);
        }
        this.dismiss();
    }

    private void onShow() {
        if (this.eventListener != null) {
            this.eventListener.onOpen();
        }
    }

    private void onClose() {
        if (this.eventListener != null) {
            this.eventListener.onClose();
        }
    }

    /**
     * The current position is also what the posted scroll in onCreateView jumps to.
     */
    public void setItems(final List<Story> items, final int currentPosition) {
        this.adapter.setItems(items, currentPosition);
    }

    public void setCurrentPosition(final int currentPosition) {
        this.adapter.setCurrentPosition(currentPosition);
    }

    public void setEventListener(final EventListener eventListener) {
        this.eventListener = eventListener;
    }
}
