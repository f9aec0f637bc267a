/*
 * Robolectric tests of the launcher and its AfghanFragment. launch builds MainActivity and returns
 * the fragment added to its content view, grid reads that fragment's GridView adapter, and
 * feedRequests counts feed requests. Each test sets the server's answers first, launches, then
 * waits for the asynchronous feed or update check before checking dialogs, rows and request
 * counts.
 */
package com.cydato.safatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cydato.safatv.data.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The channel grid, the offline dialog, pull to refresh, the update check, taps. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    private AfghanFragment launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (AfghanFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static ListAdapter grid(AfghanFragment fragment) {
        return ((GridView) fragment.getView().findViewById(R.id.list)).getAdapter();
    }

    private static long feedRequests() {
        // Counts only entries beginning with "feed GET", so image and update requests are left
        // out.
        return TestServer.requests.stream().filter(r -> r.startsWith("feed GET")).count();
    }

    @Test
    public void gridShowsTheFeedAndTheProgressDialogCloses() throws Exception {
        TestServer.reset(TestServer.feed(TestServer.item(1, "live", "http://a"), TestServer.item(2, "stream", "http://b")));
        AfghanFragment fragment = launch();
        TestServer.await(() -> grid(fragment).getCount() == 2);
        assertFalse(fragment.dialog.isShowing());
        View row = grid(fragment).getView(1, null, null);
        assertEquals("Channel 2", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Status 2", ((TextView) row.findViewById(R.id.txtStatusMsg)).getText().toString());
        // The row's picture goes through the shared image loader to the test server.
        TestServer.request("GET /pic.png");
    }

    @Test
    public void uncacheableFeedIsShownToo() throws Exception {
        TestServer.reset("{}");
        // A no-store answer is not cached, yet the grid must still fill from the response itself.
        TestServer.answer("feed", 200, TestServer.feed(TestServer.item(1, "live", "http://a")), "Cache-Control", "no-store");
        AfghanFragment fragment = launch();
        TestServer.await(() -> grid(fragment).getCount() == 1 && !fragment.dialog.isShowing());
    }

    @Test
    public void failedFeedShowsTheOfflineDialogWhoseButtonReloads() throws Exception {
        TestServer.reset("{}");
        TestServer.answer("feed", 500, "down");
        AfghanFragment fragment = launch();
        // A 500 answer shows the offline alert and closes the progress dialog, and there is no
        // automatic retry: exactly one feed request.
        TestServer.await(() -> fragment.alert.isShowing());
        assertFalse(fragment.dialog.isShowing());
        assertEquals(1, feedRequests());
        TestServer.answer("feed", 200, TestServer.feed(TestServer.item(1, "live", "http://a")));
        // The alert's custom view holds the reload button as its first child.
        ViewGroup custom = fragment.alert.findViewById(android.support.v7.appcompat.R.id.custom);
        // The click dismisses the alert and requests the feed again, which now answers 200 with
        // one item.
        custom.getChildAt(0).performClick();
        assertFalse(fragment.alert.isShowing());
        TestServer.await(() -> feedRequests() == 2 && grid(fragment).getCount() == 1);
    }

    @Test
    public void pullToRefreshRecreatesTheGridAndFetchesTheFeedAgain() throws Exception {
        TestServer.reset(TestServer.feed(TestServer.item(1, "live", "http://a")));
        AfghanFragment fragment = launch();
        TestServer.await(() -> grid(fragment).getCount() == 1);
        View before = fragment.getView();
        SwipeRefreshLayout swipe = before.findViewById(R.id.activity_main_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) TestServer.field(swipe, "mListener")).onRefresh();
        // Refresh replaces the fragment's view, so the old root must differ and the feed must be
        // fetched a second time.
        TestServer.await(() -> fragment.getView() != before && feedRequests() == 2 && grid(fragment).getCount() == 1);
        assertNotSame(before, fragment.getView());
    }

    /**
     * Update XML with a version, a store address and release notes. The tests expect 1.2 to count
     * as newer than the installed version and 1.0 not to.
     */
    static String update(String version) {
        return "<update><latestVersion>" + version + "</latestVersion><url>http://store/app</url>"
                + "<releaseNotes>Fixes</releaseNotes></update>";
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndTheToast() throws Exception {
        TestServer.reset("{}");
        TestServer.answer(TestServer.UPDATE, 200, update("1.2"));
        launch();
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "UPDATE AVALIBE".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update available | \u0622\u067e\u062f\u06cc\u062a \u062c\u062f\u06cc\u062f", shadowOf(dialog).getTitle().toString());
        assertEquals("Fixes", shadowOf(dialog).getMessage().toString());
        assertEquals("Update | \u0622\u067e\u062f\u06cc\u062a", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // It cannot be cancelled and has no visible negative button, so taking the update is the
        // only choice.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void installedVersionShowsNoUpdateDialog() throws Exception {
        TestServer.reset("{}");
        TestServer.answer(TestServer.UPDATE, 200, update("1.0"));
        AfghanFragment fragment = launch();
        // The fragment logs its decision under this tag; "false" means no dialog.
        TestServer.await(() -> !ShadowLog.getLogsForTag("Is update available?").isEmpty());
        assertEquals("false", ShadowLog.getLogsForTag("Is update available?").get(0).msg);
        // After two requests under /uc, the sleep and idle let any late callback run, so the
        // latest dialog must still be the progress dialog.
        TestServer.await(() -> TestServer.requests.stream().filter(r -> r.startsWith("GET /uc")).count() == 2);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(fragment.dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
