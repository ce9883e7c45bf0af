package androidx.databinding;

/**
 * The component type the binding runtime passes to mappers and bindings. The app's layouts use
 * no instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
