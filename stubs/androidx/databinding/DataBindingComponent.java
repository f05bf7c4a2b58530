// Stands in for the androidx data-binding runtime (not served by any registry here).
package androidx.databinding;

/** Holder of instance binding adapters; this app declares none, so it has no methods. */
public interface DataBindingComponent {
}
