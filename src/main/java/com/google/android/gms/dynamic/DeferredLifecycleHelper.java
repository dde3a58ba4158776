package com.google.android.gms.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.internal.j;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class DeferredLifecycleHelper<T extends com.google.android.gms.a.a_2> {
  private Bundle b;
  private T a;
  private LinkedList<a_2> c;
  /**
   * When the delegate arrives, the queued calls run in the order they were added, then the queue
   * and the saved bundle are cleared.
   */
  private final e<T> d_2 = new e<T>() {
    @Override
    public void a(T t) {
      DeferredLifecycleHelper.this.a = t;
      Iterator it = DeferredLifecycleHelper.this.c.iterator();
      while (it.hasNext()) {
        ((a_2) it.next()).a(DeferredLifecycleHelper.this.a);
      }
      DeferredLifecycleHelper.this.c.clear();
      DeferredLifecycleHelper.this.b = null;
    }
  };

  static void a(final FrameLayout container, com.google.android.gms.common.b_2 apiAvailability) {
    final Context context = container.getContext();
    final int statusCode = apiAvailability.a(context);
    String message = j.c(context, statusCode);
    String buttonText = j.e(context, statusCode);
    LinearLayout linearLayout = new LinearLayout(container.getContext());
    linearLayout.setOrientation(1);
    linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
    container.addView(linearLayout);
    TextView textView = new TextView(container.getContext());
    textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
    textView.setText(message);
    linearLayout.addView(textView);
    Intent resolutionIntent = apiAvailability.b(context, statusCode, null);
    if (resolutionIntent != null) {
      final Intent intent = resolutionIntent;
      Button button = new Button(context);
      // This id is the platform's android.R.id.button1 value.
      button.setId(16908313);
      button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
      button.setText(buttonText);
      linearLayout.addView(button);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            context.startActivity(intent);
          } catch (ActivityNotFoundException e2) {
            Log.e("DeferredLifecycleHelper", "Failed to start resolution intent", e2);
          }
        }
      });
    }
  }

  private void a(Bundle bundle, a_2 action) {
    if (this.a != null) {
      action.a(this.a);
      return;
    }
    // Before a delegate exists, calls are queued and any bundles are merged into one saved copy;
    // each call asks for the delegate again.
    if (this.c == null) {
      this.c = new LinkedList<>();
    }
    this.c.add(action);
    if (bundle != null) {
      if (this.b == null) {
        this.b = (Bundle) bundle.clone();
      } else {
        this.b.putAll(bundle);
      }
    }
    a(this.d_2);
  }

  // Drops queued calls whose state is at or after the given one
  private void a(int i) {
    // Calls are tagged 0 through 5 in order; a leaving step drops the queued calls at or past its
    // state, so a later arrival of the delegate does not replay them.
    while (!this.c.isEmpty() && this.c.getLast().a() >= i) {
      this.c.removeLast();
    }
  }

  public static void b(FrameLayout container) {
    a(container, com.google.android.gms.common.b_2.a());
  }

  public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final FrameLayout frameLayout = new FrameLayout(inflater.getContext());
    a(savedInstanceState, new a_2() {
      @Override
      public int a() {
        return 2;
      }

      @Override
      public void a(com.google.android.gms.a.a_2 delegate) {
        frameLayout.removeAllViews();
        // The placeholder error views are replaced by the delegate's own view once it exists.
        frameLayout.addView(DeferredLifecycleHelper.this.a.a(inflater, container, savedInstanceState));
      }
    });
    // Until a delegate exists, the frame shows the availability message and a resolution button if
    // one is available.
    if (this.a == null) {
      a(frameLayout);
    }
    return frameLayout;
  }

  public T a() {
    return this.a;
  }

  public void a(final Bundle savedInstanceState) {
    a(savedInstanceState, new a_2() {
      @Override
      public int a() {
        return 1;
      }

      @Override
      public void a(com.google.android.gms.a.a_2 delegate) {
        DeferredLifecycleHelper.this.a.a(savedInstanceState);
      }
    });
  }

  /**
   * With no delegate, this drops queued calls tagged 1 and later, leaving only the tag 0 call.
   */
  public void g() {
    if (this.a != null) {
      this.a.f();
    } else {
      a(1);
    }
  }

  public void f() {
    if (this.a != null) {
      this.a.e();
    } else {
      a(2);
    }
  }

  public void a(final Activity activity, final Bundle attrs, final Bundle savedInstanceState) {
    a(savedInstanceState, new a_2() {
      @Override
      public int a() {
        return 0;
      }

      @Override
      public void a(com.google.android.gms.a.a_2 delegate) {
        DeferredLifecycleHelper.this.a.a(activity, attrs, savedInstanceState);
      }
    });
  }

  public void h() {
    // With no delegate nothing is queued or dropped.
    if (this.a != null) {
      this.a.g();
    }
  }

  public void d() {
    if (this.a != null) {
      this.a.c();
    } else {
      a(5);
    }
  }

  public void c() {
    a((Bundle) null, new a_2() {
      @Override
      public int a() {
        return 5;
      }

      @Override
      public void a(com.google.android.gms.a.a_2 delegate) {
        DeferredLifecycleHelper.this.a.b();
      }
    });
  }

  /**
   * Without a delegate, the bundle saved from queued calls is passed on so state is not lost.
   */
  public void b(Bundle outState) {
    if (this.a != null) {
      this.a.b(outState);
    } else if (this.b != null) {
      outState.putAll(this.b);
    }
  }

  public void b() {
    a((Bundle) null, new a_2() {
      @Override
      public int a() {
        return 4;
      }

      @Override
      public void a(com.google.android.gms.a.a_2 delegate) {
        DeferredLifecycleHelper.this.a.a();
      }
    });
  }

  public void e() {
    if (this.a != null) {
      this.a.d();
    } else {
      a(4);
    }
  }

  protected abstract void a(e<T> listener);

  protected void a(FrameLayout frameLayout) {
    b(frameLayout);
  }

  // A queued call to the delegate, tagged with the lifecycle state it belongs to
  private interface a_2 {
    void a(com.google.android.gms.a.a_2 delegate);

    int a();
  }
}
