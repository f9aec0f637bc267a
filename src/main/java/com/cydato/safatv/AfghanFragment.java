/*
 * Shows a grid of channel entries loaded as JSON from a remote feed, with pull-to-refresh and an
 * app-update check. On view creation it shows a blocking progress dialog, starts the update
 * checks, rebuilds the feed address by cutting a marker out of a stored Base64 string and decoding
 * it, then queues a Volley GET. The response handler prefers the body Volley cached for that
 * address, turns its "feed" array into FeedItem objects for the adapter and dismisses the dialog,
 * while a network error shows a non-cancelable offline dialog instead. Refreshing, from the swipe
 * gesture or that dialog's button, goes through shuffle(), which makes onCreateView run again and
 * drops the cached response.
 */
package com.cydato.safatv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.cydato.safatv.adapter.FeedAdapter;
import com.cydato.safatv.app.AppController;
import com.cydato.safatv.data.FeedItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfghanFragment extends Fragment {

	/**
	 * Offline dialog; replaced by a fresh instance on each network error, and dismissed by the
	 * update listener in get() when a newer version is reported.
	 */
	AlertDialog alert;
	private static final String TAG = AfghanFragment.class.getSimpleName();
	private GridView gridView;
	private FeedAdapter listAdapter;
	private List<FeedItem> feedItems;
	private String requestUrl;

	/**
	 * Address of the release XML read by both the AppUpdater and the AppUpdaterUtils set up in
	 * get().
	 */
	String update = "https://drive.google.com/uc?authuser=0&id=1hPFc3SeWqXBUpNvyuNfVfFaMjABra1m2&export=download";

	/**
	 * These fields, down to menuView, hold only the last parsed entry's values, since
	 * parseJsonFeed overwrites them for each item.
	 */
	private String feedUrl;
	private String feedEmbed;
	private String feedAction;
	private String feedCode;
	private String feedToken;
	private String feedToget;
	private String menuView;
	/**
	 * Base64 text of the feed address with splitMarker inserted into it; onCreateView removes the
	 * marker before decoding, so the marker must occur exactly once.
	 */
	private String encodedSource = "aHR0cHM6Lygs99kcml2ZS5nb29nbGUuY29tL3VjP2F1dGh1c2VyPTAmaWQ9MU1DSTg5SFFBQUJ5OW9aOFRoV0EzWWdmWDdTdWlqZzBwJmV4cG9ydD1kb3dubG9hZA==";
    private String encodedRequestUrl;
	private String splitMarker;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v;
		// API 21 and above inflate list_main; older devices inflate list_main21.
		if (Build.VERSION.SDK_INT >= 21){
			v = inflater.inflate(R.layout.list_main, container, false);
		}else{
			v = inflater.inflate(R.layout.list_main21, container, false);
		}
		// Must be assigned before the split below, because the field starts out null.
		splitMarker = "gs9";
		// Non-cancelable; it is dismissed in parseJsonFeed, in the error handler or in onDestroy.
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("\u0644\u0637\u0641\u0622 \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f...");
		dialog.setMessage("Loading....");
		dialog.setCancelable(false);
		dialog.show();
		// Created but not shown here, so alert is already non-null when the update listener in
		// get() calls alert.dismiss().
		alert =
				new myCustomAlertDialog(
						getActivity());
		mSwipeRefreshLayout = v
				.findViewById(R.id.activity_main_swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// shuffle() rebuilds the view and shows a new progress dialog, so the
						// swipe spinner is stopped at once.
						shuffle();
						mSwipeRefreshLayout.setRefreshing(false);

					}
				});
		// the encoded feed address carries a marker that is cut out before decoding
		String[] parts = encodedSource.split(splitMarker);
		// Example: "abgs9cd" split on "gs9" gives "ab" and "cd", joined as "abcd"; any text after
		// a second marker would be dropped.
		encodedRequestUrl = parts[0] + parts[1];
		gridView = v.findViewById(R.id.list);
		get();
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Swipe-to-refresh works only while the first grid item is at the top, so
				// scrolling back up inside the grid is not taken as a refresh.
				boolean enable = (firstVisibleItem == 0);
				mSwipeRefreshLayout.setEnabled(enable);

			}
		});


		// The same list instance is shared with the adapter; parseJsonFeed appends to it and then
		// notifies the adapter.
		feedItems = new ArrayList<>();
		listAdapter = new FeedAdapter(getActivity(), feedItems);
		gridView.setAdapter(listAdapter);

		final Cache cache = AppController.getInstance().getRequestQueue().getCache();
		byte[] decodedBytes= Base64.decode(encodedRequestUrl, Base64.DEFAULT);
		 requestUrl = new String(decodedBytes);
		cache.get(requestUrl);

		// making fresh volley request and getting json
		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
				requestUrl, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				VolleyLog.d(TAG, "Response: " + response.toString());
				if (response != null) {

					// Parsing reads the body Volley cached under requestUrl; an uncacheable response
					// leaves no cache entry, so the response itself is parsed.
					final Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(requestUrl);
					// On a bad encoding or a JSON error the exception is only printed and no item
					// is added.
					if(entry != null) {
						try {
							String data = new String(entry.data, "UTF-8");
							try {
								parseJsonFeed(new JSONObject(data));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						parseJsonFeed(response);
					}

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// The loading dialog is dismissed first, then a new offline dialog replaces alert
				// and is shown.
				dialog.dismiss();
				alert =
						new myCustomAlertDialog(
								getActivity());
				alert.show();


			}
		});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonReq);

		return v;
	}

	SwipeRefreshLayout mSwipeRefreshLayout;
	ProgressDialog dialog;


	@Override
	public void onDestroy(){

		dialog.dismiss();

		super.onDestroy();
	}


	/**
	 * Appends a FeedItem for each object in the "feed" array. Keys id, name, status and profilePic
	 * are required: a missing one throws JSONException, which ends the loop, keeps the items
	 * already added and skips the adapter notification. The other keys become null when absent or
	 * JSON null, as isNull covers both cases.
	 */
	private void parseJsonFeed(JSONObject response) {
		try {
			JSONArray feedArray = response.getJSONArray("feed");

			for (int i = 0; i < feedArray.length(); i++) {
				JSONObject feedObj = (JSONObject) feedArray.get(i);

				FeedItem item = new FeedItem();
				item.setId(feedObj.getInt("id"));
				item.setName(feedObj.getString("name"));

				item.setStatus(feedObj.getString("status"));

				item.setProfilePic(feedObj.getString("profilePic"));
				item.setUrl(feedUrl = feedObj.isNull("url") ? null : feedObj
						.getString("url"));
				item.setEmbed(feedEmbed = feedObj.isNull("embed") ? null : feedObj
						.getString("embed"));
				item.setAction(feedAction = feedObj.isNull("action") ? null : feedObj
						.getString("action"));
				item.setToget(feedToget = feedObj.isNull("toGet") ? null : feedObj
						.getString("toGet"));
				item.setMenuview(menuView = feedObj.isNull("menuView") ? null : feedObj
						.getString("menuView"));
				item.setCode(feedCode = feedObj.isNull("code") ? null : feedObj
						.getString("code"));
				item.setToken(feedToken = feedObj.isNull("token") ? null : feedObj
						.getString("token"));

				feedItems.add(item);
			}

			// One notification after the loop redraws the grid for all new items at once.
			listAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the catch, so the dialog closes whether or not parsing succeeded.
		dialog.dismiss();


	}

	/**
	 * Offline dialog that cannot be cancelled; its only exit is the added button, which dismisses
	 * alert and reloads through shuffle().
	 */
	private class myCustomAlertDialog extends AlertDialog{
		protected myCustomAlertDialog(Context context) {
			super(context);
			setTitle("\u06a9\u0627\u0646\u0627\u0644 \u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u062e\u0627\u0645\u0648\u0634 \u0627\u0633\u062a\u060c \u0644\u0637\u0641\u0627 \u0628\u0639\u062f\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.");
			setMessage("App is offline at the moment, please try again later.");
			setCancelable(false);
			Button b = new Button(getContext());
			setView(b);
			b.setText("Refrash");
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					shuffle();
				}
			});
		}
	}

	/**
	 * Detaching and reattaching destroys and recreates the view, so onCreateView runs again with a
	 * new dialog, list and request. commit() only schedules the transaction, so the cache entry is
	 * removed before that new request runs and its handler parses the fresh response rather than
	 * the old cached body.
	 */
	public void shuffle(){
		getFragmentManager().beginTransaction()
				.detach(AfghanFragment.this).attach(AfghanFragment.this).commit();
		AppController.getInstance().getRequestQueue().getCache().remove(requestUrl);

	}
	/**
	 * Runs two independent checks against the same XML: AppUpdater shows a non-cancelable update
	 * dialog with empty or null labels on its extra buttons, and AppUpdaterUtils reports the
	 * result to the listener below.
	 */
	public void get(){
		new AppUpdater(getActivity())
				.setUpdateFrom(UpdateFrom.XML)
				.setUpdateXML(update)
				.setDisplay(Display.DIALOG)
				.showAppUpdated(false)
				.setCancelable(false)
				.setTitleOnUpdateAvailable("Update available | \u0622\u067e\u062f\u06cc\u062a \u062c\u062f\u06cc\u062f")
				.setButtonUpdate("Update | \u0622\u067e\u062f\u06cc\u062a")
				.setIcon(R.mipmap.ic_launcher)
				.setButtonDoNotShowAgain("")
				.setButtonDismiss(null)
				.start();

		AppUpdaterUtils appUpdaterUtils = new AppUpdaterUtils(getActivity())
				.setUpdateFrom(UpdateFrom.XML)
				.setUpdateXML(update)
				.withListener(new AppUpdaterUtils.UpdateListener() {
					@Override
					public void onSuccess(Update update, Boolean isUpdateAvailable) {
						Log.d("Latest Version", update.getLatestVersion());
						Log.d("Release notes", update.getReleaseNotes());
						Log.d("Is update available?", Boolean.toString(isUpdateAvailable));
						// When an update exists, a toast is shown and the offline dialog is
						// closed.
						if (isUpdateAvailable) {
							Toast.makeText(getActivity(),"UPDATE AVALIBE",Toast.LENGTH_SHORT).show();
							alert.dismiss();
						}
					}

					@Override
					public void onFailed(AppUpdaterError error) {
						// Failures are only logged; loading the feed goes on regardless.
						Log.d("AppUpdater Error", "Something went wrong");
					}
				});
		appUpdaterUtils.start();
	}

}
