/*
 * Each test hands OneSignal.handleNotificationOpen a notification whose data names a screen in
 * activityToBeOpened, then checks the class and extras of the intent that the application recorded
 * as started. open wraps the data in the shape the push SDK reads: a custom JSON string with an id
 * under i and the data under a. TestServer.reset runs first, so any request a started screen makes
 * gets an empty JSON object.
 */
package com.cydato.safatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A notification opened through the push SDK opens the screen that it names. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static final String HELLO = TestServer.encode("http://notified/page");

    /** Opens a notification carrying the payload as the push SDK does, and gives what it started. */
    private static Intent open(String activityToBeOpened, String hello) throws Exception {
        JSONObject payload = new JSONObject().put("activityToBeOpened", activityToBeOpened).put("Hello", hello)
                .put("nameFA", "Farsi").put("nameEN", "English").put("Image", "http://pic").put("token", "tok")
                .put("code", "Y29kZQ==").put("action", "true").put("showHide", "show");
        JSONObject custom = new JSONObject().put("i", "id-" + activityToBeOpened).put("a", payload);
        OneSignal.handleNotificationOpen(RuntimeEnvironment.getApplication(),
                new JSONArray().put(new JSONObject().put("custom", custom.toString())), true, "id-" + activityToBeOpened);
        // getNextStartedActivity removes the intent it returns, so each open sees only what its
        // own notification started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The screen is started from the application context, and Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from outside an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void eachScreenValueOpensItsScreenWithThePayloadExtras() throws Exception {
        TestServer.reset("{}");
        // values and screens are parallel arrays: values[i] is the activityToBeOpened string and
        // screens[i] the class it must start, and i also decides which extras are checked below.
        String[] values = {"webviewNotfication", "EmbedPlay", "DirectPlay", "giko", "Stream"};
        Class<?>[] screens = {WebviewNotfication.class, EmbedPlayer.class, DirekLinkV.class, Giko.class, MainStream.class};
        for (int i = 0; i < values.length; i++) {
            Intent intent = open(values[i], HELLO);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // DirectPlay carries the encoded address under embed, the other four under datam.
            assertEquals(HELLO, intent.getStringExtra(values[i].equals("DirectPlay") ? "embed" : "datam"));
            assertEquals("noti", intent.getStringExtra("GetBack"));
            assertEquals("show", intent.getStringExtra("showHide"));
            // From EmbedPlay on (i = 1) the names and image are passed; i > 2 adds the token for
            // giko and Stream, and only Stream (i = 4) also gets code and action.
            if (i > 0) {
                assertEquals("Farsi", intent.getStringExtra("name"));
                assertEquals("English", intent.getStringExtra("nameen"));
                assertEquals("http://pic", intent.getStringExtra("image"));
            }
            if (i > 2)
                assertEquals("tok", intent.getStringExtra("token"));
            if (i == 4) {
                assertEquals("Y29kZQ==", intent.getStringExtra("code"));
                assertEquals("true", intent.getStringExtra("action"));
            }
            // Only the webview screen is built, to check that it loads the decoded address.
            if (i == 0)
                assertEquals("http://notified/page",
                        WebScreensTest.loaded(Robolectric.buildActivity(WebviewNotfication.class, intent).setup().get()));
        }
    }

    @Test
    public void linkOpensItsAddressInABrowserAndAnythingElseOpensMainActivity() throws Exception {
        TestServer.reset("{}");
        // For link the Hello value is not encoded and becomes, as it stands, the data of an
        // ACTION_VIEW intent.
        Intent link = open("link", "http://notified/link");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://notified/link", link.getDataString());
        // A value that is not listed falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), open("other", HELLO).getComponent().getClassName());
    }
}
