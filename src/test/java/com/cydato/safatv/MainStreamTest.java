/*
 * Robolectric tests of MainStream, PlayerC, and the doGet and doPost helpers of MainStream and
 * Giko. launch serves the ad config, the sign body and both playlist forms, then opens MainStream
 * with Base64 code and token extras and checks that the sign request carried the code as Basic
 * credentials. open also waits until the screen has worked out its address. play checks that an
 * intent opens PlayerC with the stream's extras and that PlayerC requests the expected address.
 */
package com.cydato.safatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** The stream screen, its menu, PlayerC and the HTTP helpers. */
@RunWith(RobolectricTestRunner.class)
public class MainStreamTest {

    /**
     * Sixty-two distinct characters make every dropped place visible. Counting down from the last
     * index, 61, the removed indices are 51, 39, 27, 15 and 3: P, D, r, f and 3.
     */
    private static final String SIGN = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /** The sign's query without the characters 10, 22, 34, 46 and 58 places from its end. */
    private static final String FILTERED = "?wmsAuthSign=012456789abcdeghijklmnopqstuvwxyzABCEFGHIJKLMNOQRSTUVWXYZ";
    /** Base64 of the credentials user:pass. */
    private static final String CODE = "dXNlcjpwYXNz";

    private MainStream open(String action) throws Exception {
        MainStream stream = launch(action, TestServer.ADS, "http://cdn/live.m3u8?wmsAuthSign=" + SIGN + "\n");
        // uri is private and read by reflection; non-null means the address has been worked out.
        TestServer.await(() -> TestServer.field(stream, "uri") != null && !stream.dialog.isShowing());
        return stream;
    }

    /** The stream screen once it asked for the sign, with the ad config and the sign answered by the bodies. */
    private MainStream launch(String action, String ads, String sign) throws Exception {
        TestServer.reset("{}");
        TestServer.answer(TestServer.STREAM_ADS, 200, ads);
        // Both playlist forms are served, so whichever address action picks answers 200.
        TestServer.answer("/live.m3u8" + FILTERED, 200, ChannelScreensTest.PLAYLIST);
        TestServer.answer("/live.m3u8?wmsAuthSign=" + SIGN, 200, ChannelScreensTest.PLAYLIST);
        TestServer.answer("/sign", 200, sign);
        // The token extra is the Base64 of the sign address, which the screen decodes before its
        // GET.
        String token = Base64.encodeToString(TestServer.url("/sign").getBytes(), Base64.NO_WRAP);
        MainStream stream = Robolectric.buildActivity(MainStream.class, ChannelScreensTest.screen(MainStream.class, "noNotfi")
                .putExtra("code", CODE).putExtra("token", token).putExtra("action", action)
                .putExtra("datam", TestServer.encode(TestServer.url("/live.m3u8")))).setup().get();
        TestServer.request("GET /sign Basic dXNlcjpwYXNz ");
        return stream;
    }

    /** Runs the main looper until the AsyncTasks started so far (run one after another) have given their results. */
    private static void tasksDone() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // A marker queued on SERIAL_EXECUTOR runs only after the background work of earlier tasks.
        // Idling the main looper then delivers their onPostExecute.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        TestServer.await(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void play(Intent player, MainStream stream, String address) throws Exception {
        assertEquals(PlayerC.class.getName(), player.getComponent().getClassName());
        // GetBack is forwarded as well, so PlayerC's back follows the stream screen's caller.
        for (String extra : new String[] {"code", "token", "datam", "action", "GetBack"})
            assertEquals(stream.getIntent().getStringExtra(extra), player.getStringExtra(extra));
        assertEquals("interstitial-unit", player.getStringExtra("InterstitialAd"));
        Robolectric.buildActivity(PlayerC.class, player).setup();
        TestServer.request("GET " + address + " ");
    }

    @Test
    public void playItemAndButtonOpenPlayerCOnTheAddressThatActionPicks() throws Exception {
        MainStream filtered = open("true");
        // action true gives the datam address plus the filtered sign query; false, below, keeps
        // the sign as received.
        assertEquals(TestServer.url("/live.m3u8") + FILTERED, TestServer.field(filtered, "uri"));
        shadowOf(filtered).clickMenuItem(R.id.play);
        play(TestServer.started(filtered), filtered, "/live.m3u8" + FILTERED);

        MainStream raw = open("false");
        assertEquals(TestServer.url("/live.m3u8?wmsAuthSign=") + SIGN, TestServer.field(raw, "uri"));
        // The play menu item and the floating button start the same PlayerC intent.
        raw.findViewById(R.id.fab).performClick();
        play(TestServer.started(raw), raw, "/live.m3u8?wmsAuthSign=" + SIGN);
    }

    @Test
    public void menuOpensTheAddressInInstalledPlayersElseOffersTheInstall() throws Exception {
        MainStream stream = open("true");
        String address = TestServer.url("/live.m3u8") + FILTERED;
        // Three external player items; while none is installed, each shows an install dialog
        // titled after its player.
        int[] items = {R.id.LocalCast, R.id.webvideocast, R.id.mxplayer};
        String[] titles = {"LocalCast for Chromecast", "Web Video Cast | Browser to TV", "MX Player"};
        String[] packages = {"de.stefanpledl.localcast", "com.instantbits.cast.webvideo", "com.mxtech.videoplayer.pro"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(stream).clickMenuItem(items[i]);
            assertEquals(titles[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        // Four launcher entries are registered, including two editions of one package. Each opened
        // intent must target the package listed for its item.
        for (String installed : new String[] {"de.stefanpledl.localcast", "com.instantbits.cast.webvideo",
                "com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.pro"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.name = installed + ".Main";
            info.activityInfo.packageName = installed;
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = installed;
            shadowOf(stream.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        for (int i = 0; i < items.length; i++) {
            shadowOf(stream).clickMenuItem(items[i]);
            Intent opened = TestServer.started(stream);
            assertEquals(packages[i], opened.getPackage());
            assertEquals(address, opened.getDataString());
            assertEquals("video/*", opened.getType());
        }
        shadowOf(stream).clickMenuItem(R.id.computer);
        // The computer item builds a web address from a fixed prefix followed by the stream
        // address twice, as the expected string spells out.
        assertEquals("https://s.links.example/shorten.php?url=https://s.links.example/send.php?url=" + address + address,
                TestServer.started(stream).getDataString());
        shadowOf(stream).clickMenuItem(R.id.more);
        Intent more = TestServer.started(stream);
        assertEquals(address, more.getDataString());
        assertEquals("video/mp4", more.getType());
    }

    @Test
    public void answersWithoutSignOrInterstitialUnitLeaveTheScreensUsable() throws Exception {
        // The ad config has only a banner and the sign body has no address. The screen must still
        // close its dialog, keep uri null, and answer more with the "Please wait" toast rather
        // than an intent.
        MainStream stream = launch("true", "[{\"Banner\":\"banner-unit\"}]", "no sign");
        tasksDone();
        TestServer.await(() -> !stream.dialog.isShowing());
        assertNull(TestServer.field(stream, "uri"));
        shadowOf(stream).clickMenuItem(R.id.more);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stream).getNextStartedActivity());

        // A non-JSON ad config leaves the interstitial unit empty. PlayerC still starts and asks
        // for the sign again, and tasksDone lets its null result finish without a player.
        MainStream unanswered = launch("true", "down", "no sign");
        TestServer.await(() -> !unanswered.dialog.isShowing());
        shadowOf(unanswered).clickMenuItem(R.id.play);
        Intent player = TestServer.started(unanswered);
        assertEquals("", player.getStringExtra("InterstitialAd"));
        Robolectric.buildActivity(PlayerC.class, player).setup();
        TestServer.await(() -> TestServer.requests.stream().filter(r -> r.startsWith("GET /sign")).count() == 2);
        tasksDone();
    }

    @Test
    public void httpHelpersGiveTheBodyOfAGetAndOfAPostAnswered200ElseNull() throws Exception {
        TestServer.reset("{}");
        // CRLF becomes LF and every line gets a trailing newline, so "a\r\nb" reads back as
        // "a\nb\n".
        TestServer.answer("/get", 200, "a\r\nb");
        TestServer.answer("/post", 200, "ok");
        TestServer.answer("/refused", 403, "no");
        MainStream stream = Robolectric.buildActivity(MainStream.class, new Intent().putExtra("code", CODE)).get();
        Giko giko = Robolectric.buildActivity(Giko.class).get();
        // MainStream's helpers send its code extra as Basic credentials, Giko's send Basic c2E=,
        // and any status other than 200 gives null.
        assertEquals("a\nb\n", stream.doGet(TestServer.url("/get")));
        TestServer.request("GET /get Basic dXNlcjpwYXNz ");
        assertEquals("a\nb\n", giko.doGet(TestServer.url("/get")));
        TestServer.request("GET /get Basic c2E= ");
        assertEquals("ok\n", stream.doPost(TestServer.url("/post"), "x=1"));
        TestServer.request("POST /post Basic dXNlcjpwYXNz x=1");
        assertEquals("ok\n", giko.doPost(TestServer.url("/post"), "y=2"));
        TestServer.request("POST /post Basic c2E= y=2");
        assertNull(stream.doPost(TestServer.url("/refused"), "x"));
        assertNull(giko.doPost(TestServer.url("/refused"), "y"));
        assertNull(stream.doGet(TestServer.url("/refused")));
        assertNull(giko.doGet(TestServer.url("/refused")));
    }
}
