/*
 * Implements the sign-in binding: setTheme and invalidateAll mark bits in a pending-change mask
 * and request a rebind, and executeBindings then reads twelve theme values and applies them to
 * nine views. The theme sets text colours, one typeface, the logo drawable and backgrounds. The
 * two button backgrounds come from the theme as ready Drawables, while the root's background is an
 * int colour wrapped in a ColorDrawable. The container, the field group and the progress bar are
 * found by id only and receive no theme values. A null theme still runs the pass, leaving colours
 * at 0 and the drawables and typeface null.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityAuthLogInBindingImpl extends ActivityAuthLogInBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views with an id but no binding expression take slots 9 to 11, after the root (0) and
        // the eight themed views (1 to 8).
        sViewsWithIds.put(R.id.auth_container, 9);
        sViewsWithIds.put(R.id.auth_fields, 10);
        sViewsWithIds.put(R.id.auth_progress, 11);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    /**
     * All bits are set at first, then replaced by 0x2 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityAuthLogInBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots, with indices 0 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityAuthLogInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the order of the parent constructor's parameters, not in slot order:
        // cancel is slot 8, the logo is slot 1 and the title is slot 2.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[7]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the binding tags on the eight themed views and, a few lines below, on the root,
        // after mapping has used them.
        this.authCancel.setTag(null);
        this.authForgottenpassword.setTag(null);
        this.authHelpheading.setTag(null);
        this.authLogo.setTag(null);
        this.authMessage.setTag(null);
        this.authNeedhelp.setTag(null);
        this.authSignin.setTag(null);
        this.authTitle.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues the first pass; until it runs, hasPendingBindings reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 forces a full restyle on the next pass, whether or not a theme was ever set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.theme is accepted; for any other id the method changes nothing and returns
        // false.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            // Sets the bit before requesting the rebind so the pass it triggers sees the change.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never cause a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is swapped to zero under the lock, so a setTheme during the pass leaves its own
        // bit for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int authCancelSignInCancelButtonTextColour = 0;
        android.graphics.Typeface authCancelSignInCancelButtonFont = null;
        int authForgottenpasswordSignInForgottenPasswordButtonTextColour = 0;
        int authHelpheadingSignInNeedHelpHeadingTextColour = 0;
        android.graphics.drawable.Drawable authLogoSignInLogo = null;
        int authMessageSignInServerMessageLabelTextColour = 0;
        int authNeedhelpSignInNeedHelpButtonTextColour = 0;
        int authSigninSignInSignInButtonTextColour = 0;
        int authTitleSignInPromptLabelTextColour = 0;
        int mboundView0SignInBackgroundColour = 0;
        // These two are Drawables, not ints, because the theme supplies the button backgrounds as
        // Drawables that go straight to setBackground.
        android.graphics.drawable.Drawable authCancelSignInCancelButtonBackgroundColour = null;
        android.graphics.drawable.Drawable authSigninSignInSignInButtonBackgroundColour = null;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {



                // If the theme is null, every value keeps its default: for example, the sign-in
                // button text colour is 0 and both button backgrounds are null.
                if (theme != null) {
                    // read Theme.sign_in_cancel_button_font
                    authCancelSignInCancelButtonFont = theme.getSign_in_cancel_button_font();
                    // read Theme.sign_in_cancel_button_text_colour
                    authCancelSignInCancelButtonTextColour = theme.getSign_in_cancel_button_text_colour();
                    // read Theme.sign_in_forgotten_password_button_text_colour
                    authForgottenpasswordSignInForgottenPasswordButtonTextColour = theme.getSign_in_forgotten_password_button_text_colour();
                    // read Theme.sign_in_need_help_heading_text_colour
                    authHelpheadingSignInNeedHelpHeadingTextColour = theme.getSign_in_need_help_heading_text_colour();
                    // read Theme.sign_in_logo
                    authLogoSignInLogo = theme.getSign_in_logo();
                    // read Theme.sign_in_server_message_label_text_colour
                    authMessageSignInServerMessageLabelTextColour = theme.getSign_in_server_message_label_text_colour();
                    // read Theme.sign_in_need_help_button_text_colour
                    authNeedhelpSignInNeedHelpButtonTextColour = theme.getSign_in_need_help_button_text_colour();
                    // read Theme.sign_in_sign_in_button_text_colour
                    authSigninSignInSignInButtonTextColour = theme.getSign_in_sign_in_button_text_colour();
                    // read Theme.sign_in_prompt_label_text_colour
                    authTitleSignInPromptLabelTextColour = theme.getSign_in_prompt_label_text_colour();
                    // read Theme.sign_in_background_colour
                    mboundView0SignInBackgroundColour = theme.getSign_in_background_colour();
                    // read Theme.sign_in_cancel_button_background_colour
                    authCancelSignInCancelButtonBackgroundColour = theme.getSign_in_cancel_button_background_colour();
                    // read Theme.sign_in_sign_in_button_background_colour
                    authSigninSignInSignInButtonBackgroundColour = theme.getSign_in_sign_in_button_background_colour();

                }
        }
        // Runs for the masks 0x1, 0x2 or 0x3; when all bits are clear, no view is touched.
        if ((dirtyFlags & 0x3L) != 0) {

            this.authCancel.setTypeface(authCancelSignInCancelButtonFont);
            this.authCancel.setTextColor(authCancelSignInCancelButtonTextColour);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.authCancel, authCancelSignInCancelButtonBackgroundColour);
            this.authForgottenpassword.setTextColor(authForgottenpasswordSignInForgottenPasswordButtonTextColour);
            this.authHelpheading.setTextColor(authHelpheadingSignInNeedHelpHeadingTextColour);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.authLogo, authLogoSignInLogo);
            this.authMessage.setTextColor(authMessageSignInServerMessageLabelTextColour);
            this.authNeedhelp.setTextColor(authNeedhelpSignInNeedHelpButtonTextColour);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.authSignin, authSigninSignInSignInButtonBackgroundColour);
            this.authSignin.setTextColor(authSigninSignInSignInButtonTextColour);
            this.authTitle.setTextColor(authTitleSignInPromptLabelTextColour);
            // Only the root background goes through convertColorToDrawable, because its theme
            // value is an int colour.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(mboundView0SignInBackgroundColour));
        }
    }
}
