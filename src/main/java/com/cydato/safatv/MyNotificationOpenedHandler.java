/*
 * Opens a screen for a tapped OneSignal notification, chosen by the "activityToBeOpened" value in
 * its additional data. Each known value starts one activity from the application context, or the
 * browser for "link". Every activity branch copies payload fields into intent extras and tags them
 * with GetBack "noti", and the "Hello" field carries each target's main data. An unknown or
 * missing value opens MainActivity, while a notification without additional data opens nothing.
 * The tapped action button, if any, is logged afterwards.
 */
package com.cydato.safatv;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cydato.safatv.app.AppController;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        String customKey = null;
        String openURL = null;
        // Every routed intent carries this as "GetBack"; Giko's onBackPressed checks for "noti" to
        // open MainActivity on back.
        String getBack = "noti";

        if (data != null) {
            // A missing key gives null rather than an exception, which matches no branch below and
            // opens MainActivity.
            customKey = data.optString("activityToBeOpened", null);

            if (customKey != null && customKey.equals("webviewNotfication")) {

                Log.i("OneSignalExample", "customkey set with value: " + customKey);

                Intent intent = new Intent(AppController.getContext(), WebviewNotfication.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
                // context, not an activity; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
                // instance of the target to the front instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // getString throws at the first missing key, so the extras after it are skipped,
                // yet the activity below still starts with what was added; a missing "Hello" here
                // leaves the intent with no extras at all.
                try {
                intent.putExtra("datam", data.getString("Hello"));
                    intent.putExtra("showHide", data.getString("showHide"));
                intent.putExtra("GetBack", getBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppController.getContext().startActivity(intent);
            }

            else if (customKey != null && customKey.equals("EmbedPlay")) {

                Log.i("OneSignalExample", "customkey set with value: " + customKey);

                Intent intent = new Intent(AppController.getContext(), EmbedPlayer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    intent.putExtra("datam", data.getString("Hello"));
                    intent.putExtra("name", data.getString("nameFA"));
                    intent.putExtra("nameen", data.getString("nameEN"));
                    intent.putExtra("image", data.getString("Image"));
                    intent.putExtra("showHide", data.getString("showHide"));
                    intent.putExtra("GetBack", getBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppController.getContext().startActivity(intent);
            }

            else if (customKey != null && customKey.equals("DirectPlay")) {

                Log.i("OneSignalExample", "customkey set with value: " + customKey);

                Intent intent = new Intent(AppController.getContext(), DirekLinkV.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    // This target receives the "Hello" value under "embed" instead of "datam".
                    intent.putExtra("embed", data.getString("Hello"));
                    intent.putExtra("name", data.getString("nameFA"));
                    intent.putExtra("nameen", data.getString("nameEN"));
                    intent.putExtra("image", data.getString("Image"));
                    intent.putExtra("showHide", data.getString("showHide"));
                    intent.putExtra("GetBack", getBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppController.getContext().startActivity(intent);
            }

            else if (customKey != null && customKey.equals("giko")) {

                Log.i("OneSignalExample", "customkey set with value: " + customKey);

                Intent intent = new Intent(AppController.getContext(), Giko.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    intent.putExtra("datam", data.getString("Hello"));
                    intent.putExtra("name", data.getString("nameFA"));
                    intent.putExtra("nameen", data.getString("nameEN"));
                    intent.putExtra("image", data.getString("Image"));
                    // Giko requires both "Hello" and "token" in the payload, since it splits and
                    // decodes both extras in onCreate.
                    intent.putExtra("token", data.getString("token"));
                    intent.putExtra("showHide", data.getString("showHide"));
                    intent.putExtra("GetBack", getBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppController.getContext().startActivity(intent);
            }

            else if (customKey != null && customKey.equals("Stream")) {

                Log.i("OneSignalExample", "customkey set with value: " + customKey);

                Intent intent = new Intent(AppController.getContext(), MainStream.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    intent.putExtra("datam", data.getString("Hello"));
                    intent.putExtra("name", data.getString("nameFA"));
                    intent.putExtra("nameen", data.getString("nameEN"));
                    intent.putExtra("image", data.getString("Image"));
                    // Only this branch forwards "code" and "action".
                    intent.putExtra("code", data.getString("code"));
                    intent.putExtra("token", data.getString("token"));
                    intent.putExtra("action", data.getString("action"));
                    intent.putExtra("showHide", data.getString("showHide"));
                    intent.putExtra("GetBack", getBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppController.getContext().startActivity(intent);
            }

            else if (customKey != null && customKey.equals("link")) {

                try {
                    // "Hello" is taken as a URL and handed to whichever app handles ACTION_VIEW
                    // for it; only NEW_TASK is set here.
                    openURL = data.getString("Hello");

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(openURL));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppController.getContext().startActivity(browserIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            else {
                // Reached for an unknown or missing activityToBeOpened value; opens the home
                // screen with no extras.
                Intent intent = new Intent(AppController.getContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                AppController.getContext().startActivity(intent);

            }

        }

        // Checked after routing, so a tapped action button still opens the screen chosen from the
        // data; the button id is logged.
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

            if (result.action.actionID.equals("ActionOne")) {

            }
            else if(result.action.actionID.equals("ActionTwo")){

            }
        }
    }
}
