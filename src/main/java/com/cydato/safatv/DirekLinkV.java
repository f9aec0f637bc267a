/*
 * Shows the details of one channel passed in the launching intent and leads to the player behind
 * an interstitial ad. onCreate shows a loading dialog, starts a request for ad unit IDs, fills the
 * title, name text and thumbnail from extras, and turns the "embed" extra into the stream address
 * by cutting out a marker and Base64-decoding it. When the ad config arrives it places a medium
 * rectangle banner whose load result dismisses the dialog, and it wires the floating button. Each
 * tap loads an interstitial, shows it once loaded, and when it closes, fails or leaves the app,
 * starts PlayerTwo with the stream address, the interstitial ID and the "GetBack" extra.
 */
package com.cydato.safatv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cydato.safatv.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirekLinkV extends AppCompatActivity {
	private static String TAG = DirekLinkV.class.getSimpleName();
	Button mButton;
	TextView mTextView;
	CollapsingToolbarLayout mCollapsingToolbarLayout;
	/**
	 * Release XML address read by checkForUpdate.
	 */
	String update = "https://drive.google.com/uc?authuser=0&id=1hPFc3SeWqXBUpNvyuNfVfFaMjABra1m2&export=download";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_stream);
		dialog = new ProgressDialog(this);
		dialog.setTitle("\u0644\u0637\u0641\u0622 \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f...");
		dialog.setMessage("Loading....");
		dialog.setCancelable(false);
		dialog.show();
		// The request is asynchronous and Volley delivers its callbacks on the main thread, so
		// they run after onCreate returns, when streamurl is already set.
		makeJsonArrayRequest();
		splitMarker = "gs9";
		ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
		// getExtras() must be non-null; the extras read here are "nameen", "name", "embed",
		// "image", "showHide" and "GetBack".
		String nameEn = getIntent().getExtras().getString("nameen");
		mCollapsingToolbarLayout = findViewById(R.id.CollapsingToolbarLayout);
		mCollapsingToolbarLayout.setTitle(nameEn);
		String nameFa = getIntent().getExtras().getString("name");
		mTextView = findViewById(R.id.namefa);
		mTextView.setText(nameFa);
		mButton = findViewById(R.id.button);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The embed value must contain splitMarker exactly once; for example "abgs9cd" yields
		// "abcd", which is then Base64-decoded.
		embedValue = getIntent().getExtras().getString("embed");
		// the encoded stream address carries a marker that is cut out before decoding
		String[] parts = embedValue.split(splitMarker);
		encodedStream = parts[0] + parts[1];

		byte[] decodedBytes= Base64.decode(encodedStream, Base64.DEFAULT);
		// Later passed to PlayerTwo as the "video" extra.
		streamurl = new String(decodedBytes);

		String thumbnail = getIntent().getExtras().getString("image");
		String showHide = getIntent().getExtras().getString("showHide");
		// "show" reveals the button, which opens MainActivity and finishes this screen, and also
		// runs the update check; "hide" removes the button; any other value, null included, leaves
		// the layout's own visibility.
		if (showHide != null && showHide.equals("show")) {
			mButton.setVisibility(View.VISIBLE);
			checkForUpdate();
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DirekLinkV.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else if (showHide != null && showHide.equals("hide")) {
			mButton.setVisibility(View.GONE);
		}

		if (mImageLoader == null)
			mImageLoader = AppController.getInstance().getImageLoader();
		NetworkImageView mImageView = findViewById(R.id.profilePic);
		mImageView.setImageUrl(thumbnail, mImageLoader);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	/**
	 * Both IDs are filled from the ad config response; with several array entries the last one
	 * wins.
	 */
	private String bannerUnitId;
	private String interstitialUnitId;

	/**
	 * Expected to return a JSON array of objects, each with "Banner" and "Interstitial" keys.
	 */
	private String adConfigUrl = "https://api.myjson.com/bins/18ds0m";
	private AdView mAdView;
	ProgressDialog dialog;
	private String encodedStream;
	private String streamurl;
	private String splitMarker;
	private String embedValue;

	/**
	 * Method to make json array request where response starts with [
	 */
	private void makeJsonArrayRequest() {

		JsonArrayRequest req = new JsonArrayRequest(adConfigUrl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d(TAG, response.toString());

						try {
							// Parsing json array response
							// loop through each json object
							bannerUnitId = "";
							interstitialUnitId = "";
							// Each entry must hold both keys; a missing one throws JSONException,
							// and the catch then dismisses the dialog and shows a toast, with no
							// banner added and no listener set on the floating button.
							for (int i = 0; i < response.length(); i++) {
								JSONObject adUnits = (JSONObject) response
										.get(i);

								String banner = adUnits
										.getString("Banner");
								String interstitial = adUnits
										.getString("Interstitial");

								// Now store the variable in their respective
								// String
								bannerUnitId = banner;
								interstitialUnitId = interstitial;
							}

							// The banner is built only here, once the unit ID is known.
							mAdView = new AdView(DirekLinkV.this);
							mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
							mAdView.setAdUnitId(bannerUnitId);
							AdRequest adRequest = new AdRequest.Builder().build();
							if (mAdView.getAdSize() == null
									&& mAdView.getAdUnitId() == null) {
								// Do nothing.
							} else {
								mAdView.loadAd(adRequest);
							}
							RelativeLayout adLayout = findViewById(R.id.adView);
							adLayout.addView(mAdView);
							mAdView.loadAd(adRequest);

							// Every banner outcome dismisses the loading dialog, so it stays up
							// until the ad reports a result or a request error occurs.
							mAdView.setAdListener(new AdListener() {
								@Override
								public void onAdLoaded() {
									dialog.dismiss();
								}

								@Override
								public void onAdFailedToLoad(int error) {
									dialog.dismiss();
								}

								@Override
								public void onAdOpened() {
									dialog.dismiss();
								}

								@Override
								public void onAdLeftApplication() {
									dialog.dismiss();
								}

								@Override
								public void onAdClosed() {
									dialog.dismiss();
								}
							});

							// The floating button gets its click listener only after a successful
							// config response; before that, taps do nothing.
							FloatingActionButton mFloatingActionButton = findViewById(R.id.fab);
							mFloatingActionButton
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											// Each tap creates and loads a new interstitial; it is
											// shown from onAdLoaded, and the player is started
											// from the failure, leave-application and close
											// callbacks.
											mInterstitialAd = new InterstitialAd(
													DirekLinkV.this);
											mInterstitialAd
													.setAdUnitId(interstitialUnitId);
											AdRequest adRequest = new AdRequest.Builder()
													.build();
											mInterstitialAd.loadAd(adRequest);
											mInterstitialAd
													.setAdListener(new AdListener() {
														@Override
														public void onAdLoaded() {
															if (mInterstitialAd
																	.isLoaded()) {
																mInterstitialAd
																		.show();
															}
														}

														@Override
														public void onAdFailedToLoad(
																int error) {

															// "GetBack" must be present, since toString() is
															// called on it when the extra is added.
															String noti = getIntent()
																	.getExtras()
																	.getString(
																			"GetBack");

															Intent intent = new Intent(
																	DirekLinkV.this,
																	PlayerTwo.class);
															intent.putExtra(
																	"video",
																	streamurl
																			.toString());
															intent.putExtra(
																	"InterstitialAd",
																	interstitialUnitId
																			.toString());
															intent.putExtra(
																	"GetBack",
																	noti
																			.toString());
															startActivity(intent);

														}

														@Override
														public void onAdLeftApplication() {
															String noti = getIntent()
																	.getExtras()
																	.getString(
																			"GetBack");

															Intent intent = new Intent(
																	DirekLinkV.this,
																	PlayerTwo.class);
															intent.putExtra(
																	"video",
																	streamurl
																			.toString());
															intent.putExtra(
																	"InterstitialAd",
																	interstitialUnitId
																			.toString());
															intent.putExtra(
																	"GetBack",
																	noti
																			.toString());
															startActivity(intent);
														}

														@Override
														public void onAdClosed() {
															String noti = getIntent()
																	.getExtras()
																	.getString(
																			"GetBack");

															Intent intent = new Intent(
																	DirekLinkV.this,
																	PlayerTwo.class);
															intent.putExtra(
																	"video",
																	streamurl
																			.toString());
															intent.putExtra(
																	"InterstitialAd",
																	interstitialUnitId
																			.toString());
															intent.putExtra(
																	"GetBack",
																	noti
																			.toString());

															startActivity(intent);

														}
													});
										}
									});

						} catch (JSONException e) {
							dialog.dismiss();
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									"Error: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the dialog closes and a toast shows the error message; no
				// banner is placed and the floating button stays without a listener.
				dialog.dismiss();
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				Toast.makeText(getApplicationContext(),
						error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req);
	}

	private InterstitialAd mInterstitialAd;

	@Override
	public boolean onSupportNavigateUp() {
		// onBackPressed already finishes this activity, so the toolbar's up arrow behaves like the
		// back key.
		onBackPressed();
		finish();
		return true;
	}

	@Override
	public void onBackPressed() {

		String noti = getIntent().getExtras().getString("GetBack");

		// When GetBack is "noti", MainActivity is started before finishing; otherwise the activity
		// only finishes and the previous screen shows.
		if (noti != null && noti.equals("noti")) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();

		} else
			finish();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    /**
     * Shows a non-cancelable update dialog based on the release XML, with no "up to date" message;
     * it is called only when showHide is "show".
     */
    private void checkForUpdate(){
        AppUpdater appUpdater = new AppUpdater(this)
                .setUpdateFrom(UpdateFrom.XML)
                .setUpdateXML(update)
                .setDisplay(Display.DIALOG)
                .showAppUpdated(false)
                .setCancelable(false)
                .setTitleOnUpdateAvailable("Update available | \u0622\u067e\u062f\u06cc\u062a \u062c\u062f\u06cc\u062f")
                .setButtonUpdate("Update | \u0622\u067e\u062f\u06cc\u062a")
                .setIcon(R.mipmap.ic_launcher)
                .setButtonDoNotShowAgain("")
                .setButtonDismiss("");
        appUpdater.start();
    }

}
