// Stands in for the androidx data-binding runtime (not served by any registry here).
package androidx.databinding.adapters;

import android.content.res.ColorStateList;

/** Conversions the binding classes apply to bound values. */
public class Converters {
    public static ColorStateList convertColorToColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
