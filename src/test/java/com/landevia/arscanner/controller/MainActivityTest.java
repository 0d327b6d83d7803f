/*
 * Robolectric tests of the start screen. They check that the launcher intent resolves to it, and
 * that creating it stores the three AR share keys and starts the scanner. They also check that the
 * button opens the content list with its title, and that resume reloads targets from
 * arcontent/targets.json only while the shared reload flag is set.
 */
package com.landevia.arscanner.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garvonor.arservice.ARContentActivity;
import com.garvonor.arservice.config.ARConstants;
import com.landevia.arscanner.R;
import com.landevia.arscanner.helper.Common;
import com.landevia.arscanner.helper.view.ScanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsTheKeysScansAndOpensTheARContentList() {
        // The manifest's launcher entry for the package must point at MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.landevia.arscanner");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(main.getString(R.string.arshare_app_id), ARConstants.app_id);
        assertEquals(main.getString(R.string.arshare_app_key), ARConstants.app_key);
        assertEquals(main.getString(R.string.arshare_ar_key), ARConstants.ar_key);
        assertEquals(ScanView.STATE_SCANING, ((ScanView) main.findViewById(R.id.scanView)).getState());

        main.findViewById(R.id.btnARContent).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ARContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(main.getString(R.string.ar_title), next.getStringExtra("title"));
    }

    @Test
    public void resumeReloadsTheTargetsOnlyWhenFlagged() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        File dir = new File(main.getFilesDir(), "arcontent");
        dir.mkdirs();
        // A targets file with two images is written after setup, so only a later reload can count
        // it.
        try (FileWriter writer = new FileWriter(new File(dir, "targets.json"))) {
            writer.write("{\"images\":[{\"name\":\"a\"},{\"name\":\"b\"}]}");
        }
        TextView txtTargets = (TextView) main.findViewById(R.id.txtTargets);

        // The flag is static and shared with other tests, so it is set explicitly before each
        // resume.
        Common.bNeedReloadTargets = false;
        controller.pause().resume();
        // An unflagged resume leaves the label empty, which shows that nothing was loaded.
        assertEquals("", txtTargets.getText().toString());

        Common.bNeedReloadTargets = true;
        controller.pause().resume();
        assertEquals("2 targets loaded", txtTargets.getText().toString());
        // The reload also clears the flag, so the next resume does not load again.
        assertFalse(Common.bNeedReloadTargets);
    }
}
