/*
 * Binds a list of feed entries to rows of one shared layout and makes each row's tap open a player
 * screen chosen by the entry's type string. getView reuses a recycled row when one is given, fills
 * in the name, status and picture, and sets a click listener on the row's root layout. Each
 * listener builds an Intent from values read at bind time plus two fields of this adapter read at
 * tap time, then starts the matching activity from the host activity.
 */
package com.cydato.safatv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cydato.safatv.DirekLinkV;
import com.cydato.safatv.EmbedPlayer;
import com.cydato.safatv.Giko;
import com.cydato.safatv.MainStream;
import com.cydato.safatv.R;
import com.cydato.safatv.app.AppController;
import com.cydato.safatv.data.FeedItem;

import java.util.List;

public class FeedAdapter extends BaseAdapter {

    private Activity activity;
    private FrameLayout mainLayout;
    private LayoutInflater inflater;
    /**
     * Fetched once when the adapter is built; getView fetches it again only if it is still null,
     * and it serves every row's picture.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Only getView assigns this, always to the same constant before any listener is set, and
     * listeners read it at tap time as the "GetBack" extra.
     */
    private String noti;
    /**
     * Assigned like noti on every bind and sent as the "showHide" extra by the embed, stream and
     * giko listeners.
     */
    private String showHide;
    /**
     * Kept by reference, not copied, so the caller's later changes to the list show up in the
     * counts and rows this adapter reports.
     */
    private List<FeedItem> feedItems;
    private static String LOG_TAG = "EXAMPLE";

    public FeedAdapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
    }
    @Override
    public int getCount() {
        // ListView asks for positions 0 to size minus one; a list of 3 entries gives rows 0, 1 and
        // 2.
        return feedItems.size();
    }
    @Override
    public Object getItem(int location) {
        // List.get throws IndexOutOfBoundsException for a location outside 0 to size minus one.
        return feedItems.get(location);
    }
    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable: once an entry is removed, the entries
        // after it take new ids.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Created on first use from the host activity and then kept for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row;
        // A non-null convertView is a row ListView is recycling, so all its views are set again
        // below and nothing from its last item may be left over.
        if (convertView == null)
            row = inflater.inflate(R.layout.feed_item, null);
        else row = convertView;
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        TextView name = row.findViewById(R.id.name);
        TextView txtStatusMsg = row.findViewById(R.id.txtStatusMsg);
        // Reset on every bind before the listeners are built, so a tap always sends these two
        // values.
        showHide = "hide";
        noti = "noNotfi";
        TextView txtUrl = row.findViewById(R.id.txtUrl);
        NetworkImageView profilePic = row.findViewById(R.id.profilePic);
        // This field is replaced on every bind, but each listener below is set right after, so it
        // lands on the row now being bound.
        mainLayout = row.findViewById(R.id.main);
        // getting feed data for the row
        FeedItem item = feedItems.get(position);
        // name
        name.setText(item.getName());

        // Check for empty status message
        if (!TextUtils.isEmpty(item.getStatus())) {
            // A status that is null or "" hides the view, so a recycled row does not keep an older
            // status.
            txtStatusMsg.setText(item.getStatus());
            txtStatusMsg.setVisibility(View.VISIBLE);
        } else {
            // status is empty, remove from view
            txtStatusMsg.setVisibility(View.GONE);
        }
        // Checking for null feed url
        if (item.getUrl() != null) {
            // The url is put unchanged inside an anchor tag and also used as the link text.
            txtUrl.setText(Html.fromHtml("<a href=\"" + item.getUrl() + "\">" + item.getUrl() + "</a> "));
            Log.v(LOG_TAG, "if:");

            // Making url clickable
            txtUrl.setMovementMethod(LinkMovementMethod.getInstance());
            // Both branches end with the link view GONE, so a row never shows the url; only the
            // tap listeners use it.
            txtUrl.setVisibility(View.GONE);
        } else {
            // url is null, remove from the view
            txtUrl.setVisibility(View.GONE);
        }
        // open the player that matches the item type
        if (item.getToget() != null && item.getToget().equals("live")){
            // Each branch copies what it needs into final locals so the anonymous listener can
            // capture them.
            final String shareBody = item.getUrl();
            final String status = item.getStatus();
            final String nameen = item.getName();
            final String image = item.getProfilePic();
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newActivity = new Intent(activity.getApplicationContext(), DirekLinkV.class);
                    // The values are captured when the row is bound, but toString runs at tap
                    // time. A null name, picture or url makes the tap throw instead of opening the
                    // player; a missing status goes on as null.
                    newActivity.putExtra("name", status);
                    // Each of these toString calls on a String gives the same String back, so its
                    // only effect is the throw on null.
                    newActivity.putExtra("nameen", nameen.toString());
                    newActivity.putExtra("image", image.toString());
                    newActivity.putExtra("embed", shareBody.toString());
                    // noti is a field, so its value at tap time is sent, not a copy made at bind
                    // time.
                    newActivity.putExtra("GetBack", noti.toString());
                    activity.startActivity(newActivity);
                }
            });

            // Making url clickable
            txtUrl.setMovementMethod(LinkMovementMethod.getInstance());
            txtUrl.setVisibility(View.GONE);
        } else if (item.getToget() != null && item.getToget().equals("embed")) {
            final String shareBody = item.getUrl();
            final String status = item.getStatus();
            final String nameen = item.getName();
            final String image = item.getProfilePic();
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the live branch, which sends the url as "embed", this one and the two
                    // after it send it as "datam".
                    Intent newActivity = new Intent(activity.getApplicationContext(), EmbedPlayer.class);
                    newActivity.putExtra("name", status);
                    newActivity.putExtra("nameen", nameen.toString());
                    newActivity.putExtra("image", image.toString());
                    newActivity.putExtra("datam", shareBody.toString());
                    newActivity.putExtra("showHide", showHide.toString());
                    newActivity.putExtra("GetBack", noti.toString());
                    activity.startActivity(newActivity);
                }
            });
        } else if (item.getToget() != null && item.getToget().equals("stream")) {
            // A stream row carries the most data: ten extras in all, including code, token, action
            // and the menu view flag.
            final String shareBody = item.getUrl();
            final String status = item.getStatus();
            final String nameen = item.getName();
            final String image = item.getProfilePic();
            final String code = item.getCode();
            final String token = item.getToken();
            final String menuview = item.getMenuview();
            final String action = item.getAction();
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newActivity = new Intent(activity.getApplicationContext(), MainStream.class);
                    newActivity.putExtra("name", status);
                    newActivity.putExtra("nameen", nameen.toString());
                    newActivity.putExtra("image", image.toString());
                    // code, token, action and menuview are dereferenced here at tap time too, so a
                    // stream entry needs all four, as well as name, picture and url, to be
                    // non-null for the tap to open MainStream.
                    newActivity.putExtra("code", code.toString());
                    newActivity.putExtra("token", token.toString());
                    newActivity.putExtra("datam", shareBody.toString());
                    newActivity.putExtra("action", action.toString());
                    newActivity.putExtra("showHide", showHide.toString());
                    newActivity.putExtra("menuView", menuview.toString());
                    newActivity.putExtra("GetBack", noti.toString());
                    activity.startActivity(newActivity);
                }
            });
        } else if (item.getToget() != null && item.getToget().equals("giko")) {
            // A giko row sends seven extras: the live set minus "embed", plus "datam", the token
            // and "showHide".
            final String shareBody = item.getUrl();
            final String status = item.getStatus();
            final String nameen = item.getName();
            final String image = item.getProfilePic();
            final String token = item.getToken();
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newActivity = new Intent(activity.getApplicationContext(), Giko.class);
                    newActivity.putExtra("name", status);
                    newActivity.putExtra("nameen", nameen.toString());
                    newActivity.putExtra("image", image.toString());
                    newActivity.putExtra("datam", shareBody.toString());
                    // The token is needed only here and in the stream branch; a null token makes
                    // this tap throw.
                    newActivity.putExtra("token", token.toString());
                    newActivity.putExtra("showHide", showHide.toString());
                    newActivity.putExtra("GetBack", noti.toString());
                    activity.startActivity(newActivity);
                }
            });
        } else {
            // A recycled row would keep the previous item's listener; an unknown type opens nothing.
            mainLayout.setOnClickListener(null);
        }
        // user profile pic
        profilePic.setImageUrl(item.getProfilePic(), imageLoader);
        // ListView can hand this row back later as convertView for another position, which is why
        // every field of it is set on every bind.
        return row;
    }
}
