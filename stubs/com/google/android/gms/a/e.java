/* Stand-in for the services library's OnDelegateCreatedListener under its shrunk name com.google.android.gms.a.e. */
package com.google.android.gms.a;

/**
 * Told when a DeferredLifecycleHelper's delegate has been made.
 */
public interface e<T extends a_2> {

    /** onDelegateCreated. */
    void a(T delegate);
}
