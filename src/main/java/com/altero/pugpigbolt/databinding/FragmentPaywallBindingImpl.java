/*
 * Applies a BoltTheme's colours, fonts and logo to the paywall layout's views. The constructor
 * collects nine views from the inflated root into an array, hands eight to the superclass, keeps
 * the LinearLayout at index 1 itself and calls invalidateAll so a first bind is scheduled.
 * setTheme, reached directly or through setVariable, stores the theme and sets dirty bit 0x1.
 * executeBindings takes and clears mDirtyFlags under the object lock, then reads every paywall
 * property from the theme and pushes it onto the views. With a null theme, every colour stays 0
 * and every font and drawable stays null.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;

public class FragmentPaywallBindingImpl extends FragmentPaywallBinding  {

    /**
     * Both tables are null: the layout has no included layouts and no views located only by id, so
     * every slot of the bindings array comes from mapBindings walking the tagged views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Kept here rather than in the superclass; it is the view whose background takes
     * paywall_background_colour.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentPaywallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the length of the bindings array; slots 0 to 8 are each read exactly once below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentPaywallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields means nothing is observed, matching onFieldChange always returning false.
        // The slot order differs from the parameter order, e.g. slot 8 is the cancel button but is
        // the second view argument, so reordering these casts would wire the wrong views to the
        // superclass fields.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.Button) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[6]
            );
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        // After mapping, each bound view's tag is reset so later getTag calls on it return null.
        this.mboundView1.setTag(null);
        this.paywallBackground.setTag(null);
        this.paywallCancelButton.setTag(null);
        this.paywallImage.setTag(null);
        this.paywallIntroduction.setTag(null);
        this.paywallMessage.setTag(null);
        this.paywallPurchaseButton.setTag(null);
        this.paywallSignInButton.setTag(null);
        this.paywallSubscribeButton.setTag(null);
        // Stores this binding on the root view so a later bind or lookup on that root finds it.
        setRootTag(root);
        // Sets bit 0x2, so the first executeBindings runs its body even if setTheme is never
        // called, applying the null-theme defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; dropping a pending 0x1 loses nothing because both bits
                // fall under the same 0x3 mask and trigger the same full rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True between a setTheme or invalidateAll call and the next executeBindings, which
            // clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.theme is accepted; any other id returns false. A value that is not a BoltTheme
        // throws ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        // The field is written before the flag is set, so a bind that sees the flag also reads
        // this theme.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners registered for BR.theme are told first; requestRebind then schedules
        // executeBindings.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setTheme that arrives during the rest of
            // this pass sets a fresh bit and gets its own pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        android.graphics.Typeface paywallPurchaseButtonFont = null;
        int paywallPurchaseButtonTintColour = 0;
        android.graphics.Typeface paywallSignInButtonFont = null;
        int paywallSignInButtonTintColour = 0;
        int paywallCancelButtonTintColour = 0;
        int paywallSubscribeButtonTintColour = 0;
        android.graphics.Typeface paywallTextFont = null;
        android.graphics.drawable.Drawable paywallLogo = null;
        android.graphics.Typeface paywallSubscribeButtonFont = null;
        android.graphics.drawable.Drawable paywallSignInButtonBackgroundColour = null;
        android.graphics.Typeface paywallCancelButtonFont = null;
        android.graphics.drawable.Drawable paywallPurchaseButtonBackgroundColour = null;
        android.graphics.drawable.Drawable paywallSubscribeButtonBackgroundColour = null;
        int paywallBackgroundColour = 0;
        int paywallTextColour = 0;

        // Mask 0x3 covers both bits, e.g. after the constructor the flags are 0x2, and 0x2 & 0x3 =
        // 2, so the block runs. The field's initial all-ones value also passes.
        if ((dirtyFlags & 0x3L) != 0) {



                // When the theme is null, the locals keep their defaults, so text colours become
                // 0, which is fully transparent, and the fonts and logo become null.
                if (theme != null) {
                    // read theme.paywall_sign_in_button_tint_colour
                    paywallSignInButtonTintColour = theme.getPaywall_sign_in_button_tint_colour();
                    // read theme.paywall_text_colour
                    paywallTextColour = theme.getPaywall_text_colour();
                    // read theme.paywall_subscribe_button_font
                    paywallSubscribeButtonFont = theme.getPaywall_subscribe_button_font();
                    // read theme.paywall_background_colour
                    paywallBackgroundColour = theme.getPaywall_background_colour();
                    // read theme.paywall_logo
                    paywallLogo = theme.getPaywall_logo();
                    // read theme.paywall_cancel_button_tint_colour
                    paywallCancelButtonTintColour = theme.getPaywall_cancel_button_tint_colour();
                    // read theme.paywall_subscribe_button_background_colour
                    paywallSubscribeButtonBackgroundColour = theme.getPaywall_subscribe_button_background_colour();
                    // read theme.paywall_sign_in_button_background_colour
                    paywallSignInButtonBackgroundColour = theme.getPaywall_sign_in_button_background_colour();
                    // read theme.paywall_sign_in_button_font
                    paywallSignInButtonFont = theme.getPaywall_sign_in_button_font();
                    // read theme.paywall_cancel_button_font
                    paywallCancelButtonFont = theme.getPaywall_cancel_button_font();
                    // read theme.paywall_purchase_button_background_colour
                    paywallPurchaseButtonBackgroundColour = theme.getPaywall_purchase_button_background_colour();
                    // read theme.paywall_subscribe_button_tint_colour
                    paywallSubscribeButtonTintColour = theme.getPaywall_subscribe_button_tint_colour();
                    // read theme.paywall_purchase_button_font
                    paywallPurchaseButtonFont = theme.getPaywall_purchase_button_font();
                    // read theme.paywall_text_font
                    paywallTextFont = theme.getPaywall_text_font();
                    // read theme.paywall_purchase_button_tint_colour
                    paywallPurchaseButtonTintColour = theme.getPaywall_purchase_button_tint_colour();
                }
        }
        // The same test guards writing the values to the views, kept apart from reading them from
        // the theme.
        if ((dirtyFlags & 0x3L) != 0) {

            // The colour int is wrapped in a ColorDrawable for the background. The button
            // backgrounds below are already Drawables, despite their names.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView1, androidx.databinding.adapters.Converters.convertColorToDrawable(paywallBackgroundColour));
            this.paywallCancelButton.setTypeface(paywallCancelButtonFont);
            this.paywallCancelButton.setTextColor(paywallCancelButtonTintColour);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.paywallImage, paywallLogo);
            // Introduction and message share one text colour and one font.
            this.paywallIntroduction.setTextColor(paywallTextColour);
            this.paywallIntroduction.setTypeface(paywallTextFont);
            this.paywallMessage.setTextColor(paywallTextColour);
            this.paywallMessage.setTypeface(paywallTextFont);
            this.paywallPurchaseButton.setTypeface(paywallPurchaseButtonFont);
            this.paywallPurchaseButton.setTextColor(paywallPurchaseButtonTintColour);
            // Each of the purchase, sign-in and subscribe buttons gets its own font, text colour
            // and background from the theme. The cancel button gets no background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.paywallPurchaseButton, paywallPurchaseButtonBackgroundColour);
            this.paywallSignInButton.setTypeface(paywallSignInButtonFont);
            this.paywallSignInButton.setTextColor(paywallSignInButtonTintColour);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.paywallSignInButton, paywallSignInButtonBackgroundColour);
            this.paywallSubscribeButton.setTypeface(paywallSubscribeButtonFont);
            this.paywallSubscribeButton.setTextColor(paywallSubscribeButtonTintColour);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.paywallSubscribeButton, paywallSubscribeButtonBackgroundColour);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
