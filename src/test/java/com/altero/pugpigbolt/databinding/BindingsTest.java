/*
 * Walks every layout resource, turns its snake_case name into a binding class name and, for each
 * such class that exists, inflates the layout through the class's static inflate method. It then
 * checks that every public view field is set and binds a theme built from the shipped bundle.
 * Where the class declares setTheme, it checks that a styling fingerprint of the view tree
 * changes. looks builds that fingerprint recursively, with paint rendering each drawable. The
 * totals of bindings and themed bindings are fixed, so adding or removing a binding layout or a
 * theme variable means updating them.
 */
package com.altero.pugpigbolt.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingsTest {

    /**
     * Each layout of a binding class (activity_tabcontainer: ActivityTabcontainerBinding) inflates
     * through it, with every view field found; a theme built from the shipped bundle binds, and a
     * binding that applies the theme changes its views' colours, fonts or images.
     */
    @Test
    public void everyBindingInflatesItsLayoutAndBindsTheTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        App.INSTANCE.initForTesting(app);
        BoltBundle bundle = new BoltBundle(0);
        // The bundle's localised strings are installed before any binding runs.
        StringUtils.localizedOverrides = bundle.loadLocalizedStringBundle();
        BoltTheme theme = new BoltTheme(bundle, new BoltConfig(bundle));
        // Wrapping the context in AppTheme lets theme attributes in the layouts resolve when they
        // are inflated.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));

        int bindings = 0, themed = 0;
        for (Field layout : R.layout.class.getFields()) {
            StringBuilder name = new StringBuilder();
            // Each underscore-separated part is capitalised and joined, so activity_tabcontainer
            // becomes ActivityTabcontainer, and then ActivityTabcontainerBinding.
            for (String part : layout.getName().split("_")) name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            Class<?> type;
            try {
                type = Class.forName("com.altero.pugpigbolt.databinding." + name + "Binding");
            } catch (ClassNotFoundException e) {
                // Layouts with no generated binding class are not counted.
                continue;
            }
            bindings++;
            // inflate is static, so it is invoked with a null receiver.
            ViewDataBinding binding = (ViewDataBinding) type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            assertTrue(layout.getName(), type.isInstance(binding));
            for (Field field : type.getFields()) {
                // Only instance fields of a View type must be set; static fields are skipped.
                if (!Modifier.isStatic(field.getModifiers()) && View.class.isAssignableFrom(field.getType())) {
                    assertNotNull(layout.getName() + "." + field.getName(), field.get(binding));
                }
            }
            // The fingerprint is taken before any theme is bound, as the baseline to compare
            // against.
            String unthemed = looks(binding.getRoot());
            binding.setVariable(BR.theme, theme);
            if (declaresTheme(type)) {
                themed++;
                // Bindings otherwise apply on a later frame, so they are run now before the
                // fingerprint is taken again.
                binding.executePendingBindings();
                // its options take their colours per SKU from SubscribeActivity, not from the binding
                if (!(binding instanceof ViewSubscribeOptionBinding)) {
                    assertNotEquals(layout.getName(), unthemed, looks(binding.getRoot()));
                }
            }
            // The root view must map back to this same binding object.
            assertSame(layout.getName(), binding, androidx.databinding.DataBindingUtil.getBinding(binding.getRoot()));
        }
        assertEquals(27, bindings);
        assertEquals(20, themed);
    }

    private static boolean declaresTheme(Class<?> type) {
        try {
            type.getMethod("setTheme", BoltTheme.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static String looks(View view) {
        // Visibility, background, text colour, typeface and image go into the string, with each
        // child's fingerprint in parentheses, so a change anywhere in the tree alters it.
        StringBuilder out = new StringBuilder().append(view.getVisibility()).append(paint(view.getBackground()));
        if (view instanceof TextView) {
            // A different Typeface object counts as a change even when it looks the same.
            out.append(((TextView) view).getCurrentTextColor()).append(System.identityHashCode(((TextView) view).getTypeface()));
        }
        if (view instanceof ImageView) out.append(paint(((ImageView) view).getDrawable()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append('(').append(looks(((ViewGroup) view).getChildAt(i))).append(')');
        }
        return out.toString();
    }

    private static String paint(Drawable drawable) {
        // A ColorDrawable is compared by colour value and any other drawable by identity; a null
        // drawable gives identity 0.
        return drawable instanceof ColorDrawable ? "#" + ((ColorDrawable) drawable).getColor() : "@" + System.identityHashCode(drawable);
    }
}
