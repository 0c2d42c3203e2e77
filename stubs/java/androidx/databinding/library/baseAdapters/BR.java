package androidx.databinding.library.baseAdapters;

/**
 * Stand-in for androidx.databinding.library.baseAdapters.BR (data binding adapters, not served):
 * the ids of the bindable properties of the adapters library, which has only "_all".
 */
public class BR {
    public static final int _all = 0;
}
