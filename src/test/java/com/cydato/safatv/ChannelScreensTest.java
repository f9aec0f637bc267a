/*
 * Robolectric tests that drive the real screens against TestServer, whose answers are set per path
 * before a screen starts and whose recorded requests are checked afterwards. Each test resets the
 * server, builds an activity, and waits with TestServer.await for background work to reach the
 * main thread. It then inspects views and the intents the screen started. screen supplies the
 * common channel extras.
 */
package com.cydato.safatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Grid taps, the live and giko screens, PlayerTwo and PlayerD, back. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {

    /**
     * One target duration, one ten-second segment and an end tag: enough for a player to fetch and
     * parse a playlist.
     */
    static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nsegment.ts\n#EXT-X-ENDLIST\n";

    /**
     * showHide defaults to "hide" so the MainActivity button stays hidden, and the picture address
     * points at the test server.
     */
    static Intent screen(Class<?> screen, String getBack) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("name", "Farsi")
                .putExtra("nameen", "English").putExtra("image", TestServer.url("/pic.png"))
                .putExtra("showHide", "hide").putExtra("GetBack", getBack);
    }

    @Test
    public void gridRowsOpenTheirChannelScreensWithTheFeedExtras() throws Exception {
        // Four items, one of each type; only the first three open a screen, so three clicks are
        // checked in the loop.
        TestServer.reset(TestServer.feed(TestServer.item(1, "live", "http://a"),
                TestServer.item(2, "stream", "http://b"), TestServer.item(3, "giko", "http://c"),
                TestServer.item(4, "other", "http://d")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter grid = ((GridView) activity.findViewById(R.id.list)).getAdapter();
        // The feed arrives asynchronously, so all four rows must be in the adapter before views
        // are read.
        TestServer.await(() -> grid.getCount() == 4);
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            grid.getView(i, null, null).findViewById(R.id.main).performClick();
            opened[i] = TestServer.started(activity);
            // Each intent carries status as name and the title as nameen, plus GetBack noNotfi, so
            // back on the opened screen only closes it.
            assertEquals("Status " + (i + 1), opened[i].getStringExtra("name"));
            assertEquals("Channel " + (i + 1), opened[i].getStringExtra("nameen"));
            assertEquals(TestServer.url("/pic.png"), opened[i].getStringExtra("image"));
            assertEquals("noNotfi", opened[i].getStringExtra("GetBack"));
        }
        // The type picks the screen class. Live gets embed; stream gets datam, code, token, action
        // and menuView; giko gets datam and token.
        assertEquals(DirekLinkV.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(TestServer.encode("http://a"), opened[0].getStringExtra("embed"));
        assertEquals(MainStream.class.getName(), opened[1].getComponent().getClassName());
        assertEquals(TestServer.encode("http://b"), opened[1].getStringExtra("datam"));
        assertEquals("Y29kZQ==", opened[1].getStringExtra("code"));
        assertEquals(TestServer.encode(TestServer.url("/token")), opened[1].getStringExtra("token"));
        assertEquals("true", opened[1].getStringExtra("action"));
        assertEquals("show", opened[1].getStringExtra("menuView"));
        assertEquals("hide", opened[1].getStringExtra("showHide"));
        assertEquals(Giko.class.getName(), opened[2].getComponent().getClassName());
        assertEquals(TestServer.encode("http://c"), opened[2].getStringExtra("datam"));
        assertEquals(TestServer.encode(TestServer.url("/token")), opened[2].getStringExtra("token"));

        // A row of another type opens nothing, also when it reuses a live row; a missing status opens the screen.
        View row = grid.getView(0, null, null);
        // Passing row back as convertView checks reuse, and the reused view must lose the live
        // row's click target.
        assertSame(row, grid.getView(3, row, null));
        row.findViewById(R.id.main).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((FeedItem) grid.getItem(0)).setStatus(null);
        grid.getView(0, row, null).findViewById(R.id.main).performClick();
        assertNull(TestServer.started(activity).getStringExtra("name"));
    }

    @Test
    public void liveScreenShowsTheChannelAndItsButtonOpensPlayerTwoOnTheAddress() throws Exception {
        TestServer.reset("{}");
        TestServer.answer(TestServer.LIVE_ADS, 200, TestServer.ADS);
        TestServer.answer("/live.m3u8", 200, PLAYLIST);
        DirekLinkV live = Robolectric.buildActivity(DirekLinkV.class, screen(DirekLinkV.class, "noNotfi")
                .putExtra("embed", TestServer.encode(TestServer.url("/live.m3u8")))).setup().get();
        assertEquals("Farsi", ((TextView) live.findViewById(R.id.namefa)).getText().toString());
        assertEquals("English", ((CollapsingToolbarLayout) live.findViewById(R.id.CollapsingToolbarLayout)).getTitle().toString());
        View fab = live.findViewById(R.id.fab);
        // The button gets its listener only after the screen's background work, so the test waits
        // for that and for the progress dialog to close.
        TestServer.await(() -> shadowOf(fab).getOnClickListener() != null);
        TestServer.await(() -> !live.dialog.isShowing());
        // One child in adView means the banner from the ad config was added.
        assertEquals(1, ((ViewGroup) live.findViewById(R.id.adView)).getChildCount());
        fab.performClick();
        Intent player = TestServer.started(live);
        assertEquals(PlayerTwo.class.getName(), player.getComponent().getClassName());
        assertEquals(TestServer.url("/live.m3u8"), player.getStringExtra("video"));
        assertEquals("interstitial-unit", player.getStringExtra("InterstitialAd"));
        Robolectric.buildActivity(PlayerTwo.class, player).setup();
        // Setting up PlayerTwo must request the playlist, which proves the video extra reaches the
        // player.
        TestServer.request("GET /live.m3u8 ");
    }

    @Test
    public void gikoScreenFetchesTheTokenAndItsButtonOpensPlayerDOnTheJoinedAddress() throws Exception {
        TestServer.reset("{}");
        TestServer.answer(TestServer.GIKO_ADS, 200, TestServer.ADS);
        // The token body carries a stream address with its sign. The screen keeps only the query
        // and appends it to its own decoded datam address, hence /giko/playlist.m3u8 with the
        // sign.
        TestServer.answer("/token", 200, "<string name=\"HlsStreamURL\">http://cdn/playlist.m3u8?wmsAuthSign=abc</string>");
        TestServer.answer("/giko/playlist.m3u8?wmsAuthSign=abc", 200, PLAYLIST);
        Giko giko = Robolectric.buildActivity(Giko.class, screen(Giko.class, "noti")
                .putExtra("datam", TestServer.encode(TestServer.url("/giko/playlist.m3u8")))
                .putExtra("token", TestServer.encode(TestServer.url("/token")))).setup().get();
        // Giko's request carries Basic c2E= although no code extra was given.
        TestServer.request("GET /token Basic c2E= ");
        View fab = giko.findViewById(R.id.fab);
        TestServer.await(() -> shadowOf(fab).getOnClickListener() != null);
        fab.performClick();
        Intent player = TestServer.started(giko);
        assertEquals(PlayerD.class.getName(), player.getComponent().getClassName());
        assertEquals(TestServer.url("/giko/playlist.m3u8?wmsAuthSign=abc"), player.getStringExtra("video"));
        // GetBack is forwarded, so PlayerD's back honours the caller's noti.
        assertEquals("noti", player.getStringExtra("GetBack"));
        Robolectric.buildActivity(PlayerD.class, player).setup();
        TestServer.request("GET /giko/playlist.m3u8?wmsAuthSign=abc ");
    }

    @Test
    public void gikoWithShowButtonChecksForUpdatesWhileItStaysAndWithoutStreamKeepsItsButtonUnset() throws Exception {
        TestServer.reset("{}");
        // With showHide show the update check runs, and a token body without a stream address
        // leaves the button without a listener.
        TestServer.answer(TestServer.UPDATE, 200, MainActivityTest.update("1.2"));
        TestServer.answer("/token", 200, "no stream");
        Giko giko = Robolectric.buildActivity(Giko.class, screen(Giko.class, "noNotfi").putExtra("showHide", "show")
                .putExtra("datam", TestServer.encode("http://a")).putExtra("token", TestServer.encode(TestServer.url("/token"))))
                .setup().get();
        // Waiting for both the dialog and the token answer keeps either one from landing after the
        // checks.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && giko.body != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Update available"));
        assertFalse(giko.isFinishing());
        assertNull(shadowOf((View) giko.findViewById(R.id.fab)).getOnClickListener());
    }

    @Test
    public void backWithGetBackNotiOpensMainActivityElseClosesTheScreen() throws Exception {
        TestServer.reset("{}");
        DirekLinkV live = Robolectric.buildActivity(DirekLinkV.class, screen(DirekLinkV.class, "noti")
                .putExtra("embed", TestServer.encode("http://a"))).setup().get();
        live.onSupportNavigateUp();
        assertEquals(MainActivity.class.getName(), TestServer.started(live).getComponent().getClassName());
        assertTrue(live.isFinishing());

        PlayerD playerD = Robolectric.buildActivity(PlayerD.class, screen(PlayerD.class, "noti")
                .putExtra("video", TestServer.url("/none.m3u8"))).setup().get();
        playerD.onBackPressed();
        assertEquals(MainActivity.class.getName(), TestServer.started(playerD).getComponent().getClassName());
        assertTrue(playerD.isFinishing());

        // With GetBack noNotfi, back first asks for an ad and does not finish. Once the request
        // for this unit fails, PlayerD's back finishes without starting MainActivity.
        PlayerTwo playerTwo = Robolectric.buildActivity(PlayerTwo.class, screen(PlayerTwo.class, "noNotfi")
                .putExtra("video", TestServer.url("/none.m3u8")).putExtra("InterstitialAd", "unit")).setup().get();
        playerTwo.onBackPressed();
        assertFalse(playerTwo.isFinishing());
        TestServer.await(playerTwo::isFinishing);
        assertNull(shadowOf(playerTwo).getNextStartedActivity());
    }
}
