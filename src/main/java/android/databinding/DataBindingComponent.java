package android.databinding;

/**
 * The app's data binding component, generated with the bindings. Every binding adapter the layouts
 * use is a static method of com.solletra.Bindings, so the component carries no adapter instances.
 */
public interface DataBindingComponent {
}
