/* Stand-in for the services library's OnDelegateCreatedListener. */
package com.google.android.gms.dynamic;

/**
 * Told when a DeferredLifecycleHelper's delegate has been made.
 */
public interface OnDelegateCreatedListener<T extends LifecycleDelegate> {

    void onDelegateCreated(T delegate);
}
