/*
 * Connects fragment_onboarding's views to the typed fields without applying any values.
 * mapBindings collects the root container by binding tag and the other ten views by id, and the
 * private constructor passes them to the superclass. Because no variable exists, executeBindings
 * only clears the dirty flag and setVariable stores nothing.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;

/**
 * Binds nothing: fragment_onboarding declares no variable, and every view is found by its id.
 */
public class FragmentOnboardingBindingImpl extends FragmentOnboardingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These are slots 1 to 10. Slot 0 is the root FrameLayout, found by its tag and assigned
        // to onboardingContainer. The constructor's casts depend on these numbers.
        sViewsWithIds.put(R.id.onboarding_background_image, 1);
        sViewsWithIds.put(R.id.video_frame, 2);
        sViewsWithIds.put(R.id.onboarding_image, 3);
        sViewsWithIds.put(R.id.onboarding_title, 4);
        sViewsWithIds.put(R.id.onboarding_body, 5);
        sViewsWithIds.put(R.id.onboarding_actionbutton, 6);
        sViewsWithIds.put(R.id.onboarding_nextbutton, 7);
        sViewsWithIds.put(R.id.onboarding_skipbutton, 8);
        sViewsWithIds.put(R.id.onboarding_buttonspacer, 9);
        sViewsWithIds.put(R.id.tab_dots_padding, 10);
    }

    public FragmentOnboardingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the slot count, covering slots 0 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentOnboardingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[9]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[10]
            , (android.widget.RelativeLayout) bindings[2]
            );
        this.onboardingContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // With no variables, the single bit 0x1 stands for a full invalidation, and
                // hasPendingBindings reports it until executeBindings clears it.
                mDirtyFlags = 0x1L;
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
        // Reports every id as set, whatever it is, and ignores the value, since the layout holds
        // nothing to assign.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass, so hasPendingBindings turns false once the
            // framework has run it.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
