package nic.fps.scm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import server.StateServiceServer;

/**
 * Drives the app the way Android does: starts the stand-in server, launches the manifest's
 * launcher activity, follows every activity the app starts and acts on views by their text or id.
 */
public class AppDriver {

    /** Starts the stand-in service (once) and points RationCardService at it. */
    public static void serve() throws Exception {
        // This also undoes networkDown(). The fields reset below are static and survive from one
        // test to the next.
        System.setProperty("scm.service.url", StateServiceServer.start().getUrl());
        holding = false;
        HELD.clear();
        CONTROLLERS.clear();
        // Tasks run one after another on one background thread, as AsyncTask's serial executor
        // does; idle() waits for them.
        ShadowPausedAsyncTask.overrideExecutor(AppDriver::runInBackground);
    }

    /** Makes every later service call fail, as with no network; serve() points the app back. */
    public static void networkDown() {
        // Nothing is expected to listen on port 1, so calls fail when connecting instead of
        // reaching the service.
        System.setProperty("scm.service.url", "http://127.0.0.1:1/scm");
    }

    /**
     * One thread keeps tasks in submission order, as AsyncTask's serial executor does.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    /**
     * Counts tasks queued or running. It is raised before execute(), so idle() never sees zero
     * while a task is still waiting to start.
     */
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final List<Runnable> HELD = new ArrayList<Runnable>();
    private static boolean holding;

    private static void runInBackground(Runnable task) {
        // Held tasks are not counted in PENDING, so idle() returns while they wait.
        if (holding) {
            HELD.add(task);
            return;
        }
        PENDING.incrementAndGet();
        BACKGROUND.execute(() -> {
            try {
                task.run();
            } finally {
                PENDING.decrementAndGet();
            }
        });
    }

    /** Background tasks started from now on wait, unstarted, until release(). */
    public static void hold() {
        holding = true;
    }

    /** Runs the held background tasks and waits for them and their results. */
    public static void release() {
        // Cleared before resubmitting, or every held task would be held again. The list can be
        // iterated safely because runInBackground only adds to it while holding is set.
        holding = false;
        for (Runnable task : HELD) {
            runInBackground(task);
        }
        HELD.clear();
        idle();
    }

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS =
            new HashMap<Activity, ActivityController<? extends Activity>>();

    /** Launches the launcher activity, waits out the splash and returns the screen then in front. */
    public static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launch);
        // Waits at most 100 × 100 ms = 10 s for the launcher activity to start another. If none
        // starts, follow returns the launcher activity itself. peek does not consume the intent,
        // so follow still opens it.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
        }
        return follow(splash);
    }

    /** Builds and shows the activity an intent names. */
    public static Activity open(Intent intent) throws Exception {
        // The intent must name its component explicitly, and the class must be an Activity, or
        // this throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so that destroy() can drive the rest of the lifecycle. An activity not opened here
        // has no entry and makes destroy() throw NullPointerException.
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Takes the screen through onPause, onStop and onDestroy, as Android does after finish() or on a rotation. */
    public static void destroy(Activity activity) {
        CONTROLLERS.remove(activity).pause().stop().destroy();
        idle();
    }

    /** Opens each activity the app started since the last call, and returns the one in front. */
    public static Activity follow(Activity front) throws Exception {
        idle();
        Intent next;
        // Each started intent is consumed once, in start order. The last one opened becomes the
        // front; the earlier ones stay created behind it.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue; // home screen, settings, calls: outside the app
            }
            front = open(next);
        }
        return front;
    }

    /** Runs the main looper until no background task is left and nothing is queued. */
    public static void idle() {
        try {
            do {
                shadowOf(Looper.getMainLooper()).idle();
                // Sleeps only while background work runs. The loop repeats because a finished task
                // posts its result to the main looper, and that work may start new tasks.
                Thread.sleep(PENDING.get() > 0 ? 20 : 0);
            } while (PENDING.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view, tile, tab or list row that shows this text, then follows what it starts. */
    public static Activity tap(Activity activity, String text) throws Exception {
        View view = find(root(activity), text);
        if (view == null) {
            // A grid or list makes views only for the rows on screen: ask its adapter.
            for (AdapterView<?> list : adapterViews(root(activity))) {
                for (int i = 0; i < list.getCount(); i++) {
                    // A null convertView makes the adapter build a fresh row; it is never attached
                    // to the list.
                    View row = list.getAdapter().getView(i, null, (ViewGroup) list);
                    if (texts(row).contains(text)) {
                        list.performItemClick(row, i, list.getItemIdAtPosition(i));
                        return follow(activity);
                    }
                }
            }
            throw new AssertionError("No \"" + text + "\" on " + activity.getClass().getName() + ": " + texts(activity));
        }
        View item = view;
        // Climbs to the list's direct child, so a text inside a row clicks the whole row as a
        // user's tap would.
        while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        if (item.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            // Outside any list, the matched view itself is clicked, not an ancestor.
            view.performClick();
        }
        return follow(activity);
    }

    /** Clicks the button of the dialog in front that shows this text. */
    public static Activity answer(Activity activity, String button) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button must be on the latest dialog, or find returns null and this throws
        // NullPointerException.
        find(dialog.getWindow().getDecorView(), button).performClick();
        return follow(activity);
    }

    /** The texts of every dialog of the activity still showing, progress dialogs included. */
    public static List<String> showingDialogs(Activity activity) {
        List<String> showing = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Dialog contexts are often wrappers around the activity; unwrapping matches each
            // dialog to the activity that owns it.
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && dialog.isShowing()) {
                showing.add(String.join(" ", texts(dialog.getWindow().getDecorView())));
            }
        }
        return showing;
    }

    /** Presses Back on the dialog in front. */
    public static void backOnDialog() {
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
    }

    /** Clicks the view with this id, then follows what it starts. */
    public static Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return follow(activity);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Selects the spinner entry with this text and lets its listener run. */
    public static void pick(Activity activity, int id, String text) throws Exception {
        Spinner spinner = (Spinner) activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                // The selection listener runs from the main looper, so idle() lets it finish along
                // with any service task it starts.
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("No \"" + text + "\" in " + entries(spinner));
    }

    public static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            entries.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return entries;
    }

    /** The texts of the rows of a list, one string per row. */
    public static List<String> rows(Activity activity, int listId) {
        return rows((AdapterView<?>) activity.findViewById(listId));
    }

    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, (ViewGroup) list))));
        }
        return rows;
    }

    /** The grids and lists on screen. */
    public static List<AdapterView<?>> adapterViews(View view) {
        List<AdapterView<?>> lists = new ArrayList<AdapterView<?>>();
        // Hidden lists are skipped. The search does not descend into a list's children; its rows
        // come from the adapter instead.
        if (view instanceof AdapterView && view.isShown()) {
            lists.add((AdapterView<?>) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                lists.addAll(adapterViews(group.getChildAt(i)));
            }
        }
        return lists;
    }

    /** The message of the dialog in front, or null when none shows. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        if (dialog instanceof AlertDialog) {
            TextView message = dialog.findViewById(android.R.id.message);
            // An AlertDialog without a message view gives "", not null.
            return message == null ? "" : message.getText().toString();
        }
        return String.join(" ", texts(dialog.getWindow().getDecorView()));
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static List<String> texts(Activity activity) {
        return texts(root(activity));
    }

    /** Every text a view tree shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone subtrees are skipped entirely, so their texts are never listed or
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text exactly. The first match in layout order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
