// Stand-in for android.databinding.DynamicUtil of the Android data binding runtime
// (com.android.databinding:library, not served): null-safe unboxing for binding expressions.
package android.databinding;

public class DynamicUtil {
    public static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    public static int safeUnbox(Integer value) {
        return value == null ? 0 : value;
    }
}
