/*
 * Binds feed entries to rows of a shared layout, like FeedAdapter, but picks the screen to open
 * from whether an entry has a url. Entries with a url open a radio player with that url; entries
 * without one open a web view with the entry's embed string and close the host activity. getView
 * reuses recycled rows, fills in the name, status and picture, and sets a new click listener on
 * each row's root layout every time.
 */
package com.cydato.safatv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cydato.safatv.R;
import com.cydato.safatv.RadioPlayer;
import com.cydato.safatv.Webview;
import com.cydato.safatv.app.AppController;
import com.cydato.safatv.data.FeedItem;

import java.util.List;

public class RadioFeedAdapter extends BaseAdapter {

    private Activity activity;
    private FrameLayout mainLayout;
    private LayoutInflater inflater;
    /**
     * Fetched once when the adapter is built and fetched again in getView only if null; it loads
     * every row's picture.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Kept by reference as given, so the counts and rows follow whatever the caller's list holds.
     */
    private List<FeedItem> feedItems;
    private static String LOG_TAG = "EXAMPLE";

    public RadioFeedAdapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
    }
    @Override
    public int getCount() {
        // For a list of 3 entries ListView binds rows 0, 1 and 2.
        return feedItems.size();
    }
    @Override
    public Object getItem(int location) {
        return feedItems.get(location);
    }
    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids shift when entries before a row are added or removed.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Built on first use and then kept for all later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is; every view on it is set again below so nothing from its
        // last entry stays.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.feed_item, null);
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        TextView name = convertView.findViewById(R.id.name);
        TextView txtStatusMsg = convertView.findViewById(R.id.txtStatusMsg);

        TextView txtUrl = convertView.findViewById(R.id.txtUrl);
        NetworkImageView profilePic = convertView.findViewById(R.id.profilePic);
        // Overwritten on every bind; both branches below set a listener on it right away, so every
        // row, recycled or not, gets the listener for its own entry.
        mainLayout = convertView.findViewById(R.id.main);
        // getting feed data for the row
        FeedItem item = feedItems.get(position);
        // name
        name.setText(item.getName());

        // Check for empty status message
        if (!TextUtils.isEmpty(item.getStatus())) {
            // A status that is null or "" hides the view so a recycled row shows no old status.
            txtStatusMsg.setText(item.getStatus());
            txtStatusMsg.setVisibility(View.VISIBLE);
        } else {
            // status is empty, remove from view
            txtStatusMsg.setVisibility(View.GONE);
        }
        // Checking for null feed url
        if (item.getUrl() != null) {
            txtUrl.setText(Html.fromHtml("<a href=\"" + item.getUrl() + "\">" + item.getUrl() + "</a> "));

            // Making url clickable
            txtUrl.setMovementMethod(LinkMovementMethod.getInstance());
            // Both branches end with the link view GONE; the url is used only by the tap listener.
            txtUrl.setVisibility(View.GONE);
        } else {
            // url is null, remove from the view
            txtUrl.setVisibility(View.GONE);
        }
        // items with a url open the radio player, the rest open their embed in a web view
        if (item.getUrl() != null) {
            // Only a null url picks the web view; an empty url still opens the radio player.
            final String shareBody = item.getUrl();
            final String status = item.getStatus();
            final String nameen = item.getName();
            final String image = item.getProfilePic();
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newActivity = new Intent(activity.getApplicationContext(), RadioPlayer.class);
                    newActivity.putExtra("datam", shareBody.toString());
                    // toString runs at tap time, so name and url must be non-null then; a missing
                    // status or picture goes on as null.
                    newActivity.putExtra("name", status);
                    newActivity.putExtra("nameen", nameen.toString());
                    // The picture is passed as is, so unlike in FeedAdapter a missing picture does
                    // not stop the tap.
                    newActivity.putExtra("image", image);
                    activity.startActivity(newActivity);
                }
            });

            // Making url clickable
            txtUrl.setMovementMethod(LinkMovementMethod.getInstance());
            txtUrl.setVisibility(View.GONE);
        } else {
            final String status = item.getStatus();
            final String nameen = item.getName();
            final String image = item.getProfilePic();
            // Captured at bind time; in this branch name and embed must be non-null when the row
            // is tapped, or the toString calls throw before the web view starts.
            final String embed = item.getEmbed();
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newActivity = new Intent(activity.getApplicationContext(), Webview.class);
                    newActivity.putExtra("name", status);
                    newActivity.putExtra("nameen", nameen.toString());
                    newActivity.putExtra("image", image);
                    newActivity.putExtra("embed", embed.toString());
                    activity.startActivity(newActivity);
                    // The host activity is closed after the web view is started, so going back
                    // from the web view does not return to this list.
                    activity.finish();
                }
            });
        }
        // user profile pic
        profilePic.setImageUrl(item.getProfilePic(), imageLoader);
        // The same view object is returned, so ListView may pass it back as convertView for any
        // other position.
        return convertView;
    }
}
