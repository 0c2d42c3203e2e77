package androidx.databinding;

/**
 * Stand-in for androidx.databinding.DataBindingComponent (data binding runtime, not served): the
 * holder of instance binding adapters that the compiler would generate; this app binds with
 * static adapters only, so it has no members.
 */
public interface DataBindingComponent {
}
