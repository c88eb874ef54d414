package androidx.databinding;

/**
 * The binding component type of this app. It is empty because no layout uses an instance
 * binding adapter.
 */
public interface DataBindingComponent {
}
