package com.landevia.arscanner.helper.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.util.Log;

import com.landevia.arscanner.R;
import com.landevia.arscanner.controller.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAsyncHttpResponseHandlerTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A handler that records what it was handed; quiet is its quiet mode. */
    private MyAsyncHttpResponseHandler handler(final int quiet) {
        return new MyAsyncHttpResponseHandler(activity) {
            @Override
            public void init() {
                setQuiteLoading(quiet);
            }

            @Override
            public void handleResponse(String response) {
                calls.add("response " + response);
                if (response.equals("bad")) {
                    throw new IllegalStateException(response);
                }
            }

            @Override
            public void handleFailure() {
                calls.add("failure");
            }
        };
    }

    @Test
    public void code10AsksToLogInAgainAndOkOpensMainActivity() {
        assertTrue(handler(2).prepareHandler(10, "Please log in again", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void code20ShowsTheMessageUnderTheAppNameAndCode1ShowsNothing() {
        assertFalse(handler(2).prepareHandler(1, "", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(handler(2).prepareHandler(20, "Not allowed", 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals("Not allowed", shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void quietModeToastsWhileTheSpinnerCanBeCancelled() {
        handler(1);
        assertEquals(activity.getString(R.string.check_updates), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        MyAsyncHttpResponseHandler loud = handler(0);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        spinner.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.msg_user_cancel), ShadowToast.getTextOfLatestToast());

        loud.onSuccess(200, null, "late".getBytes());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void failuresLogTheBodyAndCallHandleFailure() {
        MyAsyncHttpResponseHandler handler = handler(2);
        handler.onFailure(500, null, "server down".getBytes(), new IOException());
        assertEquals("server down", ShadowLog.getLogsForTag("HttpRequest").get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("HttpRequest").get(0).type);

        handler.onSuccess(200, null, "bad".getBytes());
        handler.onSuccess(200, null, new byte[0]);
        assertEquals(List.of("failure", "response bad", "failure"), calls);
    }
}
