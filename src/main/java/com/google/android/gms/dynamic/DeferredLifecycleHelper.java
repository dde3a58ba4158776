/*
 * Defers lifecycle calls to a delegate that a subclass creates, possibly later. Each setup call
 * either goes straight to the delegate or, while it is absent, queues a state-tagged action,
 * merges any saved Bundle and asks createDelegate for a delegate. When the listener receives the
 * delegate, it replays the queue in order and drops the saved Bundle. Until then, teardown calls
 * cancel queued actions instead of forwarding, and onSaveInstanceState hands back the merged
 * Bundle. If onCreateView ends with no delegate, a placeholder shows a Play services error with an
 * optional resolution button.
 */
package com.google.android.gms.dynamic;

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

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.ConnectionErrorMessages;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class DeferredLifecycleHelper<T extends LifecycleDelegate> {
  /**
   * Union of the Bundles passed before the delegate existed; onSaveInstanceState returns it and it
   * is cleared once the delegate arrives.
   */
  private Bundle savedState;
  private T delegate;
  /**
   * Actions waiting for the delegate in call order; runOrQueue creates the list on first use.
   */
  private LinkedList<DeferredStateAction> pendingActions;
  /**
   * Stores the delegate, then replays queued actions in arrival order, e.g. inflate, create,
   * createView; the queue is cleared because later calls now run directly.
   */
  private final OnDelegateCreatedListener<T> delegateCreatedListener = new OnDelegateCreatedListener<T>() {
    @Override
    public void onDelegateCreated(T t) {
      DeferredLifecycleHelper.this.delegate = t;
      Iterator<DeferredStateAction> it = DeferredLifecycleHelper.this.pendingActions.iterator();
      while (it.hasNext()) {
        it.next().run(DeferredLifecycleHelper.this.delegate);
      }
      DeferredLifecycleHelper.this.pendingActions.clear();
      DeferredLifecycleHelper.this.savedState = null;
    }
  };

  /**
   * Reads the current availability status and shows its message in a vertical layout; a button is
   * added only when a resolution intent exists, and if no activity can handle that intent the
   * error is logged, not thrown.
   */
  static void showGooglePlayUnavailableMessage(final FrameLayout container, GoogleApiAvailability apiAvailability) {
    final Context context = container.getContext();
    final int statusCode = apiAvailability.isGooglePlayServicesAvailable(context);
    String message = ConnectionErrorMessages.getErrorMessage(context, statusCode);
    String buttonText = ConnectionErrorMessages.getErrorDialogButtonMessage(context, statusCode);
    LinearLayout linearLayout = new LinearLayout(container.getContext());
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    container.addView(linearLayout);
    TextView textView = new TextView(container.getContext());
    textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    textView.setText(message);
    linearLayout.addView(textView);
    final Intent resolutionIntent = apiAvailability.getErrorResolutionIntent(context, statusCode, null);
    if (resolutionIntent != null) {
      Button button = new Button(context);
      button.setId(android.R.id.button1);
      button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
      button.setText(buttonText);
      linearLayout.addView(button);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            context.startActivity(resolutionIntent);
          } catch (ActivityNotFoundException e) {
            Log.e("DeferredLifecycleHelper", "Failed to start resolution intent", e);
          }
        }
      });
    }
  }

  /**
   * Runs the action now if the delegate exists. Otherwise it queues the action and keeps its
   * Bundle, copying the first one and merging later ones so later keys win. It then requests the
   * delegate, which may call back at once and replay the queue.
   */
  private void runOrQueue(Bundle bundle, DeferredStateAction action) {
    if (this.delegate != null) {
      action.run(this.delegate);
      return;
    }
    if (this.pendingActions == null) {
      this.pendingActions = new LinkedList<>();
    }
    this.pendingActions.add(action);
    if (bundle != null) {
      if (this.savedState == null) {
        this.savedState = (Bundle) bundle.clone();
      } else {
        this.savedState.putAll(bundle);
      }
    }
    createDelegate(this.delegateCreatedListener);
  }

  // Drops queued calls whose state is at or after the given one
  private void removeQueuedActionsFrom(int state) {
    // Only the tail is trimmed: with queue [0 inflate, 1 create, 2 view, 4 start],
    // removeQueuedActionsFrom(4) drops start and removeQueuedActionsFrom(2) drops view and start.
    while (!this.pendingActions.isEmpty() && this.pendingActions.getLast().getState() >= state) {
      this.pendingActions.removeLast();
    }
  }

  public static void showGooglePlayUnavailableMessage(FrameLayout container) {
    showGooglePlayUnavailableMessage(container, GoogleApiAvailability.getInstance());
  }

  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // The frame is returned at once; the queued action later swaps its contents for the delegate's
    // view.
    final FrameLayout frameLayout = new FrameLayout(inflater.getContext());
    runOrQueue(savedInstanceState, new DeferredStateAction() {
      @Override
      public int getState() {
        return 2;
      }

      @Override
      public void run(LifecycleDelegate delegate) {
        frameLayout.removeAllViews();
        frameLayout.addView(DeferredLifecycleHelper.this.delegate.onCreateView(inflater, container, savedInstanceState));
      }
    });
    // Checked after runOrQueue because createDelegate may already have supplied the delegate;
    // otherwise the error fills the frame until replay removes it.
    if (this.delegate == null) {
      handleGooglePlayUnavailable(frameLayout);
    }
    return frameLayout;
  }

  public T getDelegate() {
    return this.delegate;
  }

  public void onCreate(final Bundle savedInstanceState) {
    runOrQueue(savedInstanceState, new DeferredStateAction() {
      @Override
      public int getState() {
        return 1;
      }

      @Override
      public void run(LifecycleDelegate delegate) {
        DeferredLifecycleHelper.this.delegate.onCreate(savedInstanceState);
      }
    });
  }

  public void onDestroy() {
    if (this.delegate != null) {
      this.delegate.onDestroy();
    } else {
      // States run inflate 0, create 1, view 2, start 4, resume 5; each teardown call cancels its
      // paired setup and anything later.
      removeQueuedActionsFrom(1);
    }
  }

  public void onDestroyView() {
    if (this.delegate != null) {
      this.delegate.onDestroyView();
    } else {
      removeQueuedActionsFrom(2);
    }
  }

  public void onInflate(final Activity activity, final Bundle attrs, final Bundle savedInstanceState) {
    runOrQueue(savedInstanceState, new DeferredStateAction() {
      @Override
      public int getState() {
        return 0;
      }

      @Override
      public void run(LifecycleDelegate delegate) {
        DeferredLifecycleHelper.this.delegate.onInflate(activity, attrs, savedInstanceState);
      }
    });
  }

  /**
   * Not queued: with no delegate the call is dropped.
   */
  public void onLowMemory() {
    if (this.delegate != null) {
      this.delegate.onLowMemory();
    }
  }

  public void onPause() {
    if (this.delegate != null) {
      this.delegate.onPause();
    } else {
      removeQueuedActionsFrom(5);
    }
  }

  public void onResume() {
    // No Bundle here, since start and resume carry no state to merge.
    runOrQueue(null, new DeferredStateAction() {
      @Override
      public int getState() {
        return 5;
      }

      @Override
      public void run(LifecycleDelegate delegate) {
        DeferredLifecycleHelper.this.delegate.onResume();
      }
    });
  }

  /**
   * Before the delegate exists, the Bundles collected by runOrQueue are written back so they
   * survive a restart.
   */
  public void onSaveInstanceState(Bundle outState) {
    if (this.delegate != null) {
      this.delegate.onSaveInstanceState(outState);
    } else if (this.savedState != null) {
      outState.putAll(this.savedState);
    }
  }

  public void onStart() {
    runOrQueue(null, new DeferredStateAction() {
      @Override
      public int getState() {
        return 4;
      }

      @Override
      public void run(LifecycleDelegate delegate) {
        DeferredLifecycleHelper.this.delegate.onStart();
      }
    });
  }

  public void onStop() {
    if (this.delegate != null) {
      this.delegate.onStop();
    } else {
      removeQueuedActionsFrom(4);
    }
  }

  /**
   * Subclasses must pass the new delegate to listener.onDelegateCreated; until then calls stay
   * queued.
   */
  protected abstract void createDelegate(OnDelegateCreatedListener<T> listener);

  /**
   * Hook for subclasses to replace the default error placeholder.
   */
  protected void handleGooglePlayUnavailable(FrameLayout frameLayout) {
    showGooglePlayUnavailableMessage(frameLayout);
  }

  // A queued call to the delegate, tagged with the lifecycle state it belongs to
  private interface DeferredStateAction {
    void run(LifecycleDelegate delegate);

    int getState();
  }
}
