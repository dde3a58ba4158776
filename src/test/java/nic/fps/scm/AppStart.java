/*
 * Launches the app headlessly under Robolectric, then runs the steps listed in the steps property
 * one at a time. AppDriver.serve runs before AppDriver.start, which returns the first activity.
 * Each step goes through AppDriver, and the tracked front activity is replaced by whatever screen
 * the step leaves in front. After the launch and after each step, show draws that activity's root
 * view to a PNG named by step position. It also prints the activity's class, texts, dialog message
 * and latest toast. Blank steps still use up a number, so "tap:A;;back" writes screen-0, screen-1
 * and screen-3.
 */
package nic.fps.scm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the app from its launcher activity against the stand-in server,
 * follows the screens it opens, then takes the steps in -Dsteps ("tap:text;type:id=text;
 * pick:id=text;answer:button;back", separated by ';') and prints each screen in front with its
 * texts, the dialog or toast it shows, and a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.serve();
        Activity front = AppDriver.start();
        show(front, 0);
        // An absent property splits into one empty step, which the loop skips, so only the launch
        // screen is shown.
        String[] steps = System.getProperty("steps", "").split(";");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty()) {
                continue;
            }
            // The verb is the text before the first colon, or the whole step when there is none;
            // arg is whatever follows that colon, so "type:shop=0100101" gives verb "type" and arg
            // "shop=0100101", while "back" gives an empty arg.
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.substring(verb.length() + (step.contains(":") ? 1 : 0));
            // A verb matching none of the five branches does nothing, yet the screen is still
            // printed under that step's number.
            if (verb.equals("tap")) {
                front = AppDriver.tap(front, arg);
            } else if (verb.equals("answer")) {
                front = AppDriver.answer(front, arg);
            } else if (verb.equals("type")) {
                // The typed value is everything after the first '=', so a later '=' stays part of
                // the text.
                AppDriver.type(front, id(arg), arg.substring(arg.indexOf('=') + 1));
            } else if (verb.equals("pick")) {
                AppDriver.pick(front, id(arg), arg.substring(arg.indexOf('=') + 1));
            } else if (verb.equals("back")) {
                // Back may finish this screen and bring up another, so follow returns whichever
                // activity is now in front.
                front.onBackPressed();
                front = AppDriver.follow(front);
            }
            show(front, i + 1);
        }
    }

    /**
     * Resolves the R.id field named by the text before the first '=' through reflection; an
     * unknown name throws NoSuchFieldException and ends the run.
     */
    private static int id(String arg) throws Exception {
        return R.id.class.getField(arg.substring(0, arg.indexOf('='))).getInt(null);
    }

    private static void show(Activity front, int step) throws Exception {
        View root = AppDriver.root(front);
        // A root that has not been laid out has zero width or height, which createBitmap rejects,
        // so each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Relative path resolved against the working directory; the target directory is not
        // created here.
        File png = new File("target/screen-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + front.getClass().getName() + (front.isFinishing() ? " (finishing)" : ""));
        System.out.println("   texts: " + AppDriver.texts(front));
        if (AppDriver.dialogMessage() != null) {
            System.out.println("   dialog: " + AppDriver.dialogMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("   screenshot: " + png.getAbsolutePath());
    }
}
