// Stands in for the androidx data-binding runtime (not served by any registry here).
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

/** The android:background binding. */
public class ViewBindingAdapter {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
