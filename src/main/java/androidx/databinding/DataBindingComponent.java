package androidx.databinding;

/**
 * The binding component interface that the data binding compiler writes in an app build; the
 * library has no instance binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
