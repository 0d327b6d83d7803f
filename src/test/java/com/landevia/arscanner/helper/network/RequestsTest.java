package com.landevia.arscanner.helper.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.garvonor.arservice.tool.ARCommon;
import com.garvonor.arservice.tool.RequestParam;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private static List<String> fields(RequestParams params) {
        return Arrays.asList(params.toString().split("&"));
    }

    @Test
    public void arShareParamsCarryTheKeysFromInitARShare() {
        ARCommon.initARShare("id1", "key1", "ar1");
        List<String> fields = fields(RequestParam.params_getitem("robot"));
        assertTrue(fields.toString(), fields.containsAll(Arrays.asList("app_id=id1", "app_key=key1", "ver=1", "os=android", "tag=robot")));
        assertFalse(fields(RequestParam.params_getlist()).toString().contains("tag="));
    }

    @Test
    public void meEntrySendsStoredUserAndDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> fields = fields(Requests.params_me_entry(context));
        assertTrue(fields.toString(), fields.containsAll(Arrays.asList("uid=0", "token=", "citycode=21", "ver=1", "os=android", "pushid=")));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("uid", 7).putString("token", "tok").putInt("citycode", 31).putString("push_id", "p1").commit();
        fields = fields(Requests.params_me_entry(context));
        assertTrue(fields.toString(), fields.containsAll(Arrays.asList("uid=7", "token=tok", "citycode=31", "pushid=p1")));
    }

    @Test
    public void cloudSearchAddsTheImageFileWhenGiven() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getFilesDir(), "shot.jpg");
        image.createNewFile();
        assertTrue(Requests.params_cloud_search(context, image).has("file"));
        assertFalse(Requests.params_cloud_search(context, null).has("file"));
    }
}
