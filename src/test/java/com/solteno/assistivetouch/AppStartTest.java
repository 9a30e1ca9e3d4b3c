/*
 * Follows a real launch from the launcher intent through every activity that finishes and hands
 * over, until one stays open. Every service start those activities queued is then fed to a single
 * OverlayService. The test lists each window the window manager holds with its type, position,
 * size and visible text, and adds the toolbar menu for the activity's own window. Any other window
 * is taken as the floating button, and both it and the screen are drawn to PNG files.
 */
package com.solteno.assistivetouch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.solteno.services.OverlayService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app as Android would (README: "Start the app"): the launcher intent, then each
 * activity and service the app starts, with the overlay permission granted. Prints what each
 * window shows and writes target/main-screen.png and target/floating-button.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startTheApp() throws Exception {
        // Set before any activity is built, so every overlay permission check made while the app
        // starts sees it as granted.
        ShadowSettings.setCanDrawOverlays(true);
        // The launcher intent is resolved from the package's manifest, as the home screen would
        // resolve it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Run each activity the one before starts, until one stays; a finished one is destroyed.
        while (intent != null) {
            System.out.println("start activity " + intent.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible. An activity that
            // finishes itself during any of these is already finishing when the call returns.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            activity = controller.get();
            // Only a finishing activity hands over to the next activity it started; the first one
            // that stays ends the loop and is left in activity. For example, SplashActivity
            // finishes and starts SettingsActivity, which stays.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
            if (activity.isFinishing()) {
                // The finished activity runs its pause, stop and destroy callbacks, as after
                // finish() on a device, before the next activity is built.
                controller.pause().stop().destroy();
            }
        }
        // One service instance takes every start, as on Android.
        ServiceController<OverlayService> service = null;
        // Pops the queued startService calls in the order the activities made them, stopping when
        // the queue is empty.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("start service " + start.getComponent().getClassName() + " " + start.getExtras());
            // The first start creates the service with its intent; each later start only swaps in
            // the new intent. onCreate therefore runs once, while onStartCommand runs once per
            // start.
            service = service == null ? Robolectric.buildService(OverlayService.class, start).create() : service.withIntent(start);
            service.startCommand(0, 1);
        }
        // Runs every task the activities and the service posted to the main looper, so the windows
        // read below reflect that work.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        View button = null;
        // The shadow window manager returns every view added to it: the activity's decor view and
        // any window the service added.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            System.out.println("window " + (window == screen ? activity.getClass().getSimpleName() : window.getClass().getSimpleName())
                    + " type " + lp.type + " at " + lp.x + "," + lp.y + " size " + window.getWidth() + "x" + window.getHeight()
                    + (window.isShown() ? " shown" : " hidden"));
            print(window, "  ");
            // Only the decor view holds the toolbar. Every other window is stored in button, so
            // with several such windows the last one listed is the one drawn.
            if (window == screen) {
                Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    System.out.println("  menu item: " + menu.getItem(i).getTitle());
                }
            } else {
                button = window;
            }
        }
        // Checked only after printing, so the output still shows what came up when the launch ends
        // on some other screen.
        assertTrue("main screen " + activity, activity instanceof SettingsActivity);
        assertTrue("no floating button window", button != null);
        png(screen, "main-screen.png");
        png(button, "floating-button.png");
    }

    /**
     * Walks the tree depth first and prints one line for each shown view that has text, a
     * collapsing-toolbar title or a content description. A hidden view returns at once, and since
     * isShown is false for all its descendants too, its whole subtree is skipped.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Checkable text views, such as switches, also show their state as [on] or [off].
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (view instanceof android.widget.Checkable ? (((android.widget.Checkable) view).isChecked() ? " [on]" : " [off]") : ""));
        } else if (view instanceof CollapsingToolbarLayout) {
            System.out.println(indent + "title: " + ((CollapsingToolbarLayout) view).getTitle());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            // Children are printed at the same indent, so the listing is flat rather than nested.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void png(View view, String name) throws Exception {
        // Draws at the view's laid-out size. A width or height of 0 would make createBitmap throw,
        // so the window must already have been measured.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The folder comes from the screenshot.dir system property, or target when that is unset;
        // mkdirs creates it if it is missing.
        File file = new File(System.getProperty("screenshot.dir", "target"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
