/*
 * Both tests build MainActivity on a reset TestServer, click a row's R.id.main view and follow the
 * started intent into the next screen, checking what that screen shows or loads. The embed test
 * uses the grid filled from TestServer.feed; the radio test builds a RadioFeedAdapter on hand-made
 * FeedItems over an empty feed.
 */
package com.cydato.safatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cydato.safatv.adapter.RadioFeedAdapter;
import com.cydato.safatv.data.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The embed channel, the radio list and its screens. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Reads the last URL loaded into the screen's R.id.webview; NotificationTest uses it too.
     */
    static String loaded(android.app.Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void embedRowOpensEmbedPlayerOnTheDecodedAddress() throws Exception {
        TestServer.reset(TestServer.feed(TestServer.item(1, "embed", "http://embed/page")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter grid = ((GridView) activity.findViewById(R.id.list)).getAdapter();
        // The feed arrives on another thread, so await pumps the main looper until the grid holds
        // the item.
        TestServer.await(() -> grid.getCount() == 1);
        // The grid keeps the embed encoded; EmbedPlayer's decoding is checked below.
        assertEquals(TestServer.encode("http://embed/page#embed"), ((FeedItem) grid.getItem(0)).getEmbed());
        grid.getView(0, null, null).findViewById(R.id.main).performClick();
        Intent intent = TestServer.started(activity);
        assertEquals(EmbedPlayer.class.getName(), intent.getComponent().getClassName());
        EmbedPlayer embed = Robolectric.buildActivity(EmbedPlayer.class, intent).setup().get();
        assertEquals("http://embed/page", loaded(embed));
        assertEquals("Status 1", ((TextView) embed.findViewById(R.id.namefa)).getText().toString());
        assertEquals("Channel 1", embed.getSupportActionBar().getTitle().toString());
        // Without a showHide extra the button stays hidden; with show it is visible, and clicking
        // it starts MainActivity and finishes the player.
        assertEquals(View.GONE, embed.findViewById(R.id.button).getVisibility());

        EmbedPlayer shown = Robolectric.buildActivity(EmbedPlayer.class, intent.putExtra("showHide", "show")).setup().get();
        shown.findViewById(R.id.button).performClick();
        assertEquals(MainActivity.class.getName(), TestServer.started(shown).getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    /**
     * The profile picture points at /pic.png, which reset answers with a 404.
     */
    private static FeedItem radio(String name, String url, String embed) {
        FeedItem item = new FeedItem();
        item.setName(name);
        item.setStatus(name + " status");
        item.setProfilePic(TestServer.url("/pic.png"));
        item.setUrl(url);
        item.setEmbed(embed);
        return item;
    }

    @Test
    public void radioRowsOpenRadioPlayerOrTheWebviewThatClosesTheList() throws Exception {
        TestServer.reset("{}");
        // The body is not audio; the test only needs RadioPlayer to request this path.
        TestServer.answer("/radio.mp3", 200, "not really sound");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FeedItem bare = radio("Bare", TestServer.encode(TestServer.url("/radio.mp3")), null);
        // bare has no status and no picture, to check that its intent then carries no image extra.
        bare.setStatus(null);
        bare.setProfilePic(null);
        RadioFeedAdapter adapter = new RadioFeedAdapter(activity, Arrays.asList(
                radio("Radio", TestServer.encode(TestServer.url("/radio.mp3")), null),
                radio("Page", null, TestServer.encode("http://radio/page")), bare));
        assertEquals("Radio", ((TextView) adapter.getView(0, null, null).findViewById(R.id.name)).getText().toString());

        adapter.getView(0, null, null).findViewById(R.id.main).performClick();
        Intent radio = TestServer.started(activity);
        assertEquals(RadioPlayer.class.getName(), radio.getComponent().getClassName());
        RadioPlayer player = Robolectric.buildActivity(RadioPlayer.class, radio).setup().get();
        assertEquals("Radio status", ((TextView) player.findViewById(R.id.namefa)).getText().toString());
        // The trailing space keeps the prefix from matching longer paths, and there is no feed
        // prefix because /radio.mp3 has its own answer.
        TestServer.request("GET /radio.mp3 ");
        adapter.getView(2, null, null).findViewById(R.id.main).performClick();
        // started takes intents in order, and the RadioPlayer one was already taken, so this is
        // the bare row's.
        assertNull(TestServer.started(activity).getStringExtra("image"));

        // A row with no url but an embed opens Webview and finishes the list screen.
        adapter.getView(1, null, null).findViewById(R.id.main).performClick();
        Intent page = TestServer.started(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Webview.class.getName(), page.getComponent().getClassName());
        assertEquals("http://radio/page", loaded(Robolectric.buildActivity(Webview.class, page).setup().get()));
    }
}
