/*
 * Stand-in for the device that hosts the app: Robolectric runs it here. This starts the AR share
 * stand-in (stubs/server) on the address of the JVM property arshare.base_url, then the app from
 * its launcher, MainActivity, taps through the AR content screens as a user would and prints
 * what each screen shows. Start: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.landevia.arscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.garvonor.arservice.ARContentActivity;
import com.garvonor.arservice.ARWebviewActivity;
import com.landevia.arscanner.controller.MainActivity;
import com.landevia.arscanner.helper.view.ScanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import arshare.ArShareServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the AR share stand-in on the port of arshare.base_url, serving the given folder. */
    public static ArShareServer startServer(File dataDir) throws Exception {
        return new ArShareServer(URI.create(System.getProperty("arshare.base_url")).getPort(), dataDir);
    }

    /** Runs the main looper, as the device would, until done holds; ten seconds at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        ArShareServer server = startServer(new File("stubs/data"));
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            show(main.get());

            ARContentActivity list = openList(main);
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
            // the last scene is downloaded: its Download button, then yes in the dialog
            if (rows.getChildCount() > 0) {
                rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.btnOpen).performClick();
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("  dialog: " + shadowOf(dialog).getMessage() + " [Yes]");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idleUntil(list::isFinishing);
                main.restart().resume();
                show(main.get());

                list = openList(main);
                ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.btnView).performClick();
                ARWebviewActivity web = Robolectric.buildActivity(ARWebviewActivity.class,
                        shadowOf(list).getNextStartedActivity()).setup().get();
                WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
                System.out.println("ARWebviewActivity: " + shadowOf(page).getLastLoadedUrl());
            }
        } finally {
            server.stop();
        }
    }

    /** Taps the AR content button and shows the list once the server has answered. */
    private static ARContentActivity openList(ActivityController<MainActivity> main) throws InterruptedException {
        main.get().findViewById(R.id.btnARContent).performClick();
        main.pause().stop();
        final ARContentActivity list = Robolectric.buildActivity(ARContentActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        idleUntil(() -> rows.getChildCount() > 0 || list.findViewById(R.id.txtNoContent).getVisibility() == View.VISIBLE);
        show(list);
        return list;
    }

    /** Prints the texts of the screen's views, its title first. */
    private static void show(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        } else if (view instanceof ScanView) {
            System.out.println(indent + "(scan animation, state " + ((ScanView) view).getState() + ")");
        } else if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                System.out.println(indent + "row " + (i + 1) + ":");
                print(((RecyclerView) view).getChildAt(i), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
