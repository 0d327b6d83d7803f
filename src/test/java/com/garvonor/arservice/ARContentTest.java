/*
 * Robolectric tests that drive the content list, scene download, scene page and cover image
 * against a local AR share server fed from stubs/data. The server is started once for the class.
 * Each test opens the list through open, which waits for the asynchronous fetch to fill the rows
 * or show the empty label. The test then checks views, toasts, dialogs, the saved lists and the
 * files under arcontent.
 */
package com.garvonor.arservice;

import static com.landevia.arscanner.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.garvonor.arservice.model.Data_ar_list;
import com.garvonor.arservice.model.Data_ar_scene;
import com.garvonor.arservice.model.Data_ar_target;
import com.garvonor.arservice.tool.ARCommon;
import com.landevia.arscanner.R;
import com.landevia.arscanner.StartApp;
import com.landevia.arscanner.controller.MainActivity;
import com.landevia.arscanner.helper.Common;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import arshare.ArShareServer;

/** The AR content screens against the AR share stand-in, started on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ARContentTest {
    /**
     * All tests share this server. emptyServerListShowsNoContent replaces it and starts it again,
     * so stopServer stops whichever instance is current.
     */
    private static ArShareServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StartApp.startServer(new File("stubs/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Both are statics that outlive a single test. With lastUpdate back at 0, the first open
        // in a test goes to the server, as the check-updates toast in the first test shows.
        ARCommon.lastUpdate = 0;
        Common.bNeedReloadTargets = false;
    }

    private static ARContentActivity open(Intent intent) throws InterruptedException {
        // setup runs create, start and resume, but the rows arrive later from the server. So the
        // helper idles until either a row or the no-content label appears.
        final ARContentActivity list = Robolectric.buildActivity(ARContentActivity.class, intent).setup().get();
        idleUntil(() -> rows(list).getChildCount() > 0 || list.findViewById(R.id.txtNoContent).getVisibility() == View.VISIBLE);
        return list;
    }

    private static RecyclerView rows(ARContentActivity list) {
        return (RecyclerView) list.findViewById(R.id.recyclerView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheServerScenesSavesThemAndClearsCaches() throws Exception {
        // This activity is built but never created; it only serves as a Context for the files and
        // the saved lists.
        ARContentActivity context = Robolectric.buildActivity(ARContentActivity.class).get();
        Data_ar_list expired = new Data_ar_list();
        expired.tag = "old";
        // An expiry of 1000 counts as past, so opening the list must drop this entry and its
        // folder.
        expired.expdate = 1000;
        expired.targets = new ArrayList<>();
        new File(context.getFilesDir(), "arcontent/old").mkdirs();
        ARCommon.addARList(context, expired);

        ARContentActivity list = open(new Intent().putExtra("title", "Scenes"));

        assertEquals("Scenes", list.getSupportActionBar().getTitle());
        assertEquals(list.getString(R.string.ar_check_updates), ShadowToast.getTextOfLatestToast());
        // The server data holds two scenes; the first is not installed, so it offers Download.
        assertEquals(2, rows(list).getChildCount());
        View row = rows(list).getChildAt(0);
        assertEquals("City poster", text(row, R.id.txtTitle));
        assertTrue(text(row, R.id.txtSize).endsWith("MB"));
        assertEquals("Download", text(row, R.id.btnOpen));
        assertEquals(2, ARCommon.loadScenes(list).size());
        assertNull(ARCommon.findARList(list, "old"));
        assertFalse(new File(list.getFilesDir(), "arcontent/old").exists());

        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    @Test
    public void secondOpenWithinTheHourShowsTheSavedCopy() throws Exception {
        // The first open fetches from the server and records the time. The saved scenes are then
        // overwritten below, so the second open shows whether it used the server or the saved
        // copy.
        open(new Intent());
        ARContentActivity context = Robolectric.buildActivity(ARContentActivity.class).get();
        // The size is 5242880 bytes, which is 5 x 1024 x 1024, so it is shown as "5.0 MB".
        ARCommon.saveScenes(context, "{\"code\":1,\"data\":{\"msg\":\"\",\"list\":[{\"tag\":\"saved\",\"name\":\"Saved scene\",\"ver\":1,\"size\":5242880}]}}");
        ShadowToast.reset();

        ARContentActivity list = open(new Intent());

        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, rows(list).getChildCount());
        assertEquals("Saved scene", text(rows(list).getChildAt(0), R.id.txtTitle));
        assertEquals("5.0 MB", text(rows(list).getChildAt(0), R.id.txtSize));
    }

    @Test
    public void emptyServerListShowsNoContent() throws Exception {
        // The shared server is stopped so that a second server can serve an empty folder. The
        // finally block starts the shared one again from stubs/data for the later tests.
        server.stop();
        File empty = Files.createTempDirectory("arshare-empty").toFile();
        ArShareServer emptyServer = StartApp.startServer(empty);
        try {
            ARContentActivity list = open(new Intent());
            assertEquals(View.VISIBLE, list.findViewById(R.id.txtNoContent).getVisibility());
            assertEquals(0, rows(list).getChildCount());
        } finally {
            emptyServer.stop();
            server = StartApp.startServer(new File("stubs/data"));
        }
    }

    @Test
    public void downloadUnpacksBothPackagesRecordsTargetsAndReturnsToMain() throws Exception {
        // The flow starts from the main screen so that, after the download, its resume can be
        // checked for the reloaded targets.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btnARContent).performClick();
        // Main is paused and stopped, as it would be behind the list, so that restart and resume
        // can bring it back later.
        main.pause().stop();
        ARContentActivity list = open(shadowOf(main.get()).getNextStartedActivity());

        // Row 1 is the robot scene. Download asks for confirmation first, the positive button
        // starts the fetch, and the list finishes itself once the install is done.
        rows(list).getChildAt(1).findViewById(R.id.btnOpen).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(list::isFinishing);

        File dir = new File(list.getFilesDir(), "arcontent/robot");
        for (String name : new String[]{"robot.jpg", "robot.mp4", "gear.jpg", "gear.mp4", "robot.obj"}) {
            assertTrue(name, new File(dir, name).isFile());
        }
        assertEquals(Integer.valueOf(2), ARCommon.findARList(list, "robot").ver);
        ArrayList<Data_ar_target> targets = ARCommon.loadTargets(list);
        assertEquals(2, targets.size());
        // Target image paths are relative to arcontent: the tag, then the file name.
        assertEquals("robot/robot.jpg", targets.get(0).image);

        // The download set the reload flag, so this resume of main counts the two installed
        // targets.
        main.restart().resume();
        assertEquals(main.get().getString(R.string.targets_loaded, 2), ((TextView) main.get().findViewById(R.id.txtTargets)).getText().toString());

        // installed now: the row says Open, and a tap opens the scene at once
        ARContentActivity again = open(new Intent());
        Button open = (Button) rows(again).getChildAt(1).findViewById(R.id.btnOpen);
        assertEquals("Open", open.getText().toString());
        // Dialogs are cleared first, so the null check below proves that this tap opened none.
        ShadowDialog.reset();
        open.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void unknownTagShowsTheServerMessageAndInstallsNothing() throws Exception {
        ARContentActivity list = open(new Intent());
        // A scene that no server row offers is built by hand and passed to the adapter's
        // OpenScene, which asks for confirmation just as a row tap does.
        Data_ar_scene scene = new Data_ar_scene();
        scene.tag = "missing";
        scene.ver = 1;
        ((ARContentAdapter) rows(list).getAdapter()).OpenScene(scene);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast carries the server's own message, which names the tag.
        idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("missing"));

        assertEquals("The scene missing does not exist.", ShadowToast.getTextOfLatestToast());
        assertNull(ARCommon.findARList(list, "missing"));
        assertFalse(new File(list.getFilesDir(), "arcontent/missing").exists());
    }

    @Test
    public void cancelledSpinnerDropsTheAnswer() throws Exception {
        ARContentActivity list = open(new Intent());
        ((ARContentAdapter) rows(list).getAdapter()).downloadARList("poster");
        // The spinner is cancelled while the request is in flight. The test then idles for a full
        // second of wall time, so a late answer would have had time to be handled.
        ShadowDialog.getLatestDialog().cancel();
        final long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);

        // The cancel toast is still the latest, and nothing was recorded or closed, so the answer
        // that came back was ignored.
        assertEquals(list.getString(R.string.ar_user_cancelled), ShadowToast.getTextOfLatestToast());

        assertNull(ARCommon.findARList(list, "poster"));
        assertFalse(list.isFinishing());
    }

    @Test
    public void viewOpensTheScenePage() throws Exception {
        ARContentActivity list = open(new Intent());
        rows(list).getChildAt(0).findViewById(R.id.btnView).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The started intent is fed to the page activity, which reads only its url extra.
        ARWebviewActivity web = Robolectric.buildActivity(ARWebviewActivity.class, intent).setup().get();

        // The WebView is the content view itself, so it is the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/arshare/files/poster/page.html"));
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }

    @Test
    public void coverIsCroppedToTheViewAndDarkened() throws Exception {
        ARContentActivity list = open(new Intent());
        final ImageView cover = (ImageView) rows(list).getChildAt(0).findViewById(R.id.imgCover);
        // Glide loads the cover asynchronously, so the drawable appears only after some idle
        // passes.
        idleUntil(() -> cover.getDrawable() != null);

        Bitmap bitmap = ((GlideBitmapDrawable) cover.getDrawable()).getBitmap();
        // Both sides of the bitmap match the view, which shows the cover was cropped to the view's
        // size.
        assertEquals(cover.getWidth(), bitmap.getWidth());
        assertEquals(cover.getHeight(), bitmap.getHeight());
        // the stand-in's poster cover is #1565C0; -0.1 takes about 25 from each channel (Glide
        // decodes to RGB 565, hence the tolerance)
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(0x65 - 25, Color.green(pixel), 8);
        assertEquals(0xC0 - 25, Color.blue(pixel), 8);
    }
}
