// Stands in for the androidx data-binding runtime (not served by any registry here).
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/** The android:src bindings of ImageView. */
public class ImageViewBindingAdapter {
    public static void setImageUri(ImageView view, Uri uri) {
        view.setImageURI(uri);
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
