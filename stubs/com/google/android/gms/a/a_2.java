/* Stand-in for the services library's LifecycleDelegate under its shrunk name com.google.android.gms.a.a_2. */
package com.google.android.gms.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The object a DeferredLifecycleHelper passes a fragment's lifecycle calls to.
 */
public interface a_2 {

    /** onInflate. */
    void a(Activity activity, Bundle attrs, Bundle savedInstanceState);

    /** onCreate. */
    void a(Bundle savedInstanceState);

    /** onCreateView. */
    View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** onStart. */
    void a();

    /** onResume. */
    void b();

    /** onPause. */
    void c();

    /** onStop. */
    void d();

    /** onDestroyView. */
    void e();

    /** onDestroy. */
    void f();

    /** onLowMemory. */
    void g();

    /** onSaveInstanceState. */
    void b(Bundle outState);
}
