// Stand-in for android.databinding.DataBindingUtil of the Android data binding runtime
// (com.android.databinding:library, not served).
package android.databinding;

public class DataBindingUtil {
    /**
     * The component handed to bindings made without one. The app's binding adapters are all static
     * (com.solletra.Bindings), so no component instance is needed and there is none.
     */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }
}
