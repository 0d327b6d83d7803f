/*
 * Robolectric tests of ARCommon's file-backed storage. They cover the downloaded lists and their
 * folders under arcontent, the flattened target list, the saved scene list, the cache limits and
 * the guards on tag paths. Every test works in the application's files directory, where setUp
 * creates arcontent.
 */
package com.garvonor.arservice.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvonor.arservice.model.Data_ar_list;
import com.garvonor.arservice.model.Data_ar_target;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ARCommonTest {
    private Context context;
    private File arcontent;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        arcontent = new File(context.getFilesDir(), "arcontent");
        arcontent.mkdirs();
    }

    /**
     * Builds a list with version 1 and one target per name. expdate is cast to int, so only values
     * within int range keep their meaning.
     */
    private static Data_ar_list list(String tag, long expdate, String... targetNames) {
        Data_ar_list list = new Data_ar_list();
        list.tag = tag;
        list.ver = 1;
        list.expdate = (int) expdate;
        list.targets = new ArrayList<>();
        for (String name : targetNames) {
            Data_ar_target target = new Data_ar_target();
            target.name = name;
            list.targets.add(target);
        }
        return list;
    }

    /**
     * This value fits in an int, so the cast in list keeps it, and the tests treat it as
     * unexpired.
     */
    private static final long FUTURE = 2100000000L;

    @Test
    public void listsAreAddedFoundAndDeletedWithTheirFolders() {
        ARCommon.addARList(context, list("t1", FUTURE, "cat"));
        ARCommon.addARList(context, list("t2", FUTURE, "dog", "owl"));
        ARCommon.makeDirectory(context, "t1");
        assertTrue(new File(arcontent, "t1").isDirectory());
        // t2 was added last and comes first, so lists are kept newest first.
        assertEquals("t2", ARCommon.loadARLists(context).get(0).tag);

        ArrayList<Data_ar_target> targets = ARCommon.loadTargets(context);
        // Targets follow the list order, so t2's dog and owl come before t1's cat at index 2.
        // Images are relative to arcontent, while videos also carry the files directory's name and
        // arcontent.
        assertEquals(3, targets.size());
        assertEquals("t2/dog.jpg", targets.get(0).image);
        assertEquals(context.getFilesDir().getName() + "/arcontent/t1/cat.mp4", targets.get(2).video);
        assertEquals("t1", targets.get(2).arlist_tag);

        // Deleting removes both the record and its folder, which leaves t2's two targets.
        ARCommon.deleteARList(context, "t1");
        assertNull(ARCommon.findARList(context, "t1"));
        assertFalse(new File(arcontent, "t1").exists());
        assertEquals(2, ARCommon.loadTargets(context).size());
    }

    @Test
    public void scenesAreSavedAndFoundByTag() {
        // With nothing saved yet, the result is null rather than an empty list.
        assertNull(ARCommon.loadScenes(context));
        // The saved text is the whole server answer; scenes are read from its data.list.
        ARCommon.saveScenes(context, "{\"code\":1,\"data\":{\"msg\":\"\",\"list\":[{\"tag\":\"a\",\"name\":\"A\",\"ver\":2},{\"tag\":\"b\",\"name\":\"B\"}]}}");
        assertEquals(2, ARCommon.loadScenes(context).size());
        assertEquals("B", ARCommon.findScene(context, "b").name);
        assertNull(ARCommon.findScene(context, "c"));
    }

    @Test
    public void clearCachesDropsExpiredListsKeepsTheCloudListAndTenAtMost() {
        ARCommon.addARList(context, list("CLOUDTARGETS", 1000));
        // The lists are added from t11 down to t0, so t0 is the newest. CLOUDTARGETS was added
        // first and is the oldest.
        for (int i = 11; i >= 0; i--) {
            ARCommon.addARList(context, list("t" + i, FUTURE));
            ARCommon.makeDirectory(context, "t" + i);
        }
        ARCommon.addARList(context, list("expired", 1000));
        ARCommon.makeDirectory(context, "expired");

        // Dropping the expired list leaves t0..t11 plus CLOUDTARGETS, 13 in all. The cap of ten
        // keeps CLOUDTARGETS, though it has expired, plus the nine newest, t0..t8. So t9, t10 and
        // t11 go, along with their folders.
        ARCommon.clearCaches(context);

        ArrayList<Data_ar_list> lists = ARCommon.loadARLists(context);
        assertEquals(10, lists.size());
        assertEquals("t0", lists.get(0).tag);
        assertEquals("CLOUDTARGETS", lists.get(9).tag);
        assertFalse(new File(arcontent, "expired").exists());
        assertTrue(new File(arcontent, "t8").exists());
        assertFalse(new File(arcontent, "t9").exists());
    }

    @Test
    public void unzipKeepsEntriesInsideTheFolder() throws Exception {
        File zip = new File(context.getFilesDir(), "test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The second entry's path climbs out of the target folder, so it must not be written
            // into arcontent.
            for (String name : new String[]{"sub/a.txt", "../escaped.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        ARCommon.unzip(zip.getAbsolutePath(), new File(arcontent, "t1").getAbsolutePath());

        assertTrue(new File(arcontent, "t1/sub/a.txt").isFile());
        assertFalse(new File(arcontent, "escaped.txt").exists());
    }

    @Test
    public void tagsOutsideArcontentTouchNothing() {
        File outside = new File(context.getFilesDir(), "victim");
        outside.mkdirs();
        ARCommon.addARList(context, list("keep", FUTURE));

        // Tags that climb out of arcontent neither create a folder nor delete one, and the stored
        // lists are left alone.
        ARCommon.makeDirectory(context, "../made");
        ARCommon.deleteARList(context, "../victim");

        assertFalse(new File(context.getFilesDir(), "made").exists());
        assertTrue(outside.isDirectory());
        assertEquals("keep", ARCommon.findARList(context, "keep").tag);
    }
}
