package com.cydato.safatv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cydato.safatv.app.AppController;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one stream. It shows the name and image from the launching intent. In the
 * background it builds the playable address by joining a decoded base address with an auth query
 * fetched over HTTP. Menu entries then hand that address to the built-in PlayerC, a browser, or an
 * external player, each after an interstitial ad attempt.
 */
public class MainStream extends AppCompatActivity {
    String update = "https://drive.google.com/uc?authuser=0&id=1hPFc3SeWqXBUpNvyuNfVfFaMjABra1m2&export=download";
    private AdView mAdView;
    private String bannerUnitId;
    // Empty, as an ad config without units leaves it, until the ad config arrives.
    private String interstitialUnitId = "";
    private String action;
    private TextView show;
    private String ll;
    private String shareBody;
    private String code;
    String username;
    String password;
    ProgressDialog dialog;
    private String token;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    Button mButton;
    MenuItem item;
    TextView mTextView;
    private String adConfigUrl = "https://api.myjson.com/bins/1gnpbq";
    String showOrHide;
    private SimpleExoPlayer player;
    private SimpleExoPlayerView simpleExoPlayerView;
    private String uri, streamac, streamurl;
    private String url;
    private String splitMarker;
    InterstitialAd interstitial;

    /**
     * Reads all display and stream data from the launching intent's extras. It starts the
     * ad-config request and the auth-sign request, and shows a non-cancelable progress dialog that
     * is closed by the banner ad callbacks or a Volley error.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_stream);
        dialog = new ProgressDialog(this);
        dialog.setTitle("Loading....");
        dialog.setMessage("Please wait");
        dialog.setCancelable(false);
        dialog.show();
        makeJsonArrayRequest();
        streamac = getIntent().getExtras().getString("action");
        splitMarker = "gs9";
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        String nameen = getIntent().getExtras().getString("nameen");
        mCollapsingToolbarLayout = findViewById(R.id.CollapsingToolbarLayout);
        mCollapsingToolbarLayout.setTitle(nameen);
        String namefa = getIntent().getExtras().getString("name");
        mTextView = findViewById(R.id.namefa);
        mTextView.setText(namefa);
        mButton = findViewById(R.id.button);
        // the stream link arrives split around the "gs9" separator
        String data = getIntent().getExtras().getString("datam");
        // split takes a regular expression; "gs9" has no special characters, so it matches
        // literally. Only the first two pieces are joined, so any text after a second separator is
        // dropped.
        String[] parts = data.split(splitMarker);
        streamurl = parts[0] + parts[1];
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final String img = getIntent().getExtras().getString("image");
        // This is the raw "datam" extra, still containing the separator. It is forwarded to
        // PlayerC unchanged, not the joined streamurl.
        shareBody = getIntent().getStringExtra("datam");
        code = getIntent().getStringExtra("code");
        token = getIntent().getStringExtra("token");
        action = getIntent().getStringExtra("action");
        // The decoded token is the address that the background task fetches the auth sign from.
        byte[] data2 = Base64.decode(token, Base64.DEFAULT);
        String tokenAddress = new String(data2);
        showOrHide = getIntent().getExtras().getString("showHide");
        // The update button is shown only for "show". It is hidden for "hide", and any other value
        // leaves the layout default.
        if (showOrHide != null && showOrHide.equals("show")) {
            mButton.setVisibility(View.VISIBLE);
            // The update check runs while this screen stays, as on the live channel screen; the
            // button replaces it by MainActivity.
            checkForUpdate();
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainStream.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else if (showOrHide != null && showOrHide.equals("hide")) {
            mButton.setVisibility(View.GONE);
        }
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        NetworkImageView profilePic = findViewById(R.id.profilePic);
        profilePic.setImageUrl(img, imageLoader);

        // ADD toolbar with back button
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every interstitial flow follows the same pattern. The ad is shown as soon as it
                // loads, and the next step runs on close, on load failure or when the user leaves
                // the app. That way the user moves on whether or not an ad appears. A new ad
                // object replaces the field each time.
                mInterstitialAd = new InterstitialAd(MainStream.this);
                // interstitialUnitId is filled only by the ad-config response, so it is empty if
                // that request has not finished.
                mInterstitialAd.setAdUnitId(interstitialUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        String getBack = getIntent().getExtras().getString("GetBack");
                        Intent intent = new Intent(MainStream.this, PlayerC.class);
                        // Forwards the intent data PlayerC expects under the same keys, plus the
                        // interstitial unit id from the ad config.
                        intent.putExtra("code", code.toString());
                        intent.putExtra("token", token.toString());
                        intent.putExtra("datam", shareBody.toString());
                        intent.putExtra("action", action.toString());
                        intent.putExtra("InterstitialAd", interstitialUnitId.toString());
                        intent.putExtra("GetBack", getBack.toString());
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        String getBack = getIntent().getExtras().getString("GetBack");
                        Intent intent = new Intent(MainStream.this, PlayerC.class);
                        intent.putExtra("code", code.toString());
                        intent.putExtra("token", token.toString());
                        intent.putExtra("datam", shareBody.toString());
                        intent.putExtra("action", action.toString());
                        intent.putExtra("InterstitialAd", interstitialUnitId.toString());
                        intent.putExtra("GetBack", getBack.toString());
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdClosed() {
                        String getBack = getIntent().getExtras().getString("GetBack");
                        Intent intent = new Intent(MainStream.this, PlayerC.class);
                        intent.putExtra("code", code.toString());
                        intent.putExtra("token", token.toString());
                        intent.putExtra("datam", shareBody.toString());
                        intent.putExtra("action", action.toString());
                        intent.putExtra("InterstitialAd", interstitialUnitId.toString());
                        intent.putExtra("GetBack", getBack.toString());
                        startActivity(intent);
                        finish();
                    }

                });
            }
        });


        // Fetches the auth sign off the main thread. doGet blocks on network I/O, and the result
        // is applied in onPostExecute, which runs on the UI thread.
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return doGet(params[0]);
            }

            @Override
            protected void onPostExecute(String body) {
                super.onPostExecute(body);
                String[] urls = streamUrls(body, streamurl, streamac);
                // uri and url are assigned only here, once the background request has finished
                // with a sign. Until then the menu items that hand them on wait.
                if (urls == null)
                    return;
                uri = urls[0];
                url = urls[1];
            }
        }.execute(tokenAddress);
    }

    private static final String TAG = "player";

    /**
     * Works the addresses out from the auth-sign body and streamurl, the base64 of the stream
     * address prefix: returns the one that action picks (uri) and the filtered one (url). PlayerC
     * works its address out through it too. Null when the body is null or holds no sign.
     */
    static String[] streamUrls(String body, String streamurl, String streamac) {
        if (body == null)
            return null;
        // readStream appends "\n" after every line, including the last, so the newlines
        // are stripped before the sign is cut out. Without this the token would end in a
        // newline.
        String singleLine = body.replace("\n", "");
        // Keeps only the text between the first "wmsAuthSign=" and any later occurrence of
        // it. Anything before the first occurrence is discarded.
        String[] signs = singleLine.split("wmsAuthSign=");
        if (signs.length < 2)
            return null;
        String authSign = signs[1];
        String result = "?wmsAuthSign=" + authSign;
        Log.e("1.8", "result::" + result);
        StringBuilder sb = new StringBuilder(result);

        // remove the filler characters placed at fixed offsets counted from the end
        for (int k = result.length() - 1, l = 0; k >= 0; k--, l++) {
            if (l == 10 || l == 22 || l == 34 || l == 46 || l == 58) {
                sb.deleteCharAt(k);
            }
        }

        // The auth query is appended to the decoded text: url gets the filtered query and urlB
        // gets the unfiltered one.
        byte[] data = Base64.decode(streamurl, Base64.DEFAULT);
        String text = new String(data);
        String url = text + sb;
        String urlB = text + result;

        // Only the exact string "true" in the "action" extra selects the filtered query.
        // Any other value, or a missing one, selects the raw one.
        if (streamac != null && streamac.equals("true")) {
            Log.e("1.8", "url:" + url);
            return new String[] {url, url};
        } else {
            Log.e("1.8", "url:" + urlB);
            return new String[] {urlB, url};
        }
    }

    /**
     * Loads the banner and interstitial ad unit ids from a JSON array. If there are several
     * objects the last one wins; an empty array leaves both ids as empty strings.
     */
    private void makeJsonArrayRequest() {
        // making fresh volley request and getting json
        JsonArrayRequest req = new JsonArrayRequest(adConfigUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, response.toString());

                try {
                    bannerUnitId = "";
                    interstitialUnitId = "";
                    // Parsing json array response
                    // loop through each json object
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject adUnits = (JSONObject) response.get(i);

                        // getString throws JSONException if either key is missing. That is caught
                        // below, and the user sees the message in a toast.
                        String banner = adUnits.getString("Banner");
                        String interstitial = adUnits.getString("Interstitial");
                        bannerUnitId = banner;
                        interstitialUnitId = interstitial;
                    }
                    mAdView = new AdView(MainStream.this);
                    mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    mAdView.setAdUnitId(bannerUnitId);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                        mAdView.loadAd(adRequest);
                    }
                    RelativeLayout layout = findViewById(R.id.adView);
                    layout.addView(mAdView);
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Any banner outcome ends the loading dialog, so the screen becomes
                            // usable whether or not the ad appears.
                            dialog.dismiss();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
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
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed config request also closes the dialog. The ad unit ids then stay at
                // their previous values.
                dialog.dismiss();
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    private InterstitialAd mInterstitialAd;

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow goes through onBackPressed so it follows the same "GetBack"
        // routing.
        onBackPressed();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.play_menu, menu);

        // store and hide notification bell
        item = menu.findItem(R.id.action_notification1);
        // The notification item is in the shared menu resource but is never shown on this screen.
        item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Computed on every menu selection, including items that do not use it.
        List<String> appList = getInstalledAppsPackageNameList();

        // The items that hand the address on wait until the auth sign has given it.
        int id = item.getItemId();
        if (uri == null && (id == R.id.computer || id == R.id.LocalCast || id == R.id.webvideocast
                || id == R.id.more || id == R.id.mxplayer)) {
            Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show();
            return true;
        }

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.computer:
                mInterstitialAd = new InterstitialAd(MainStream.this);
                mInterstitialAd.setAdUnitId(interstitialUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        String shortlink = "https://s.links.example/shorten.php?url=https://s.links.example/send.php?url=";
                        // The browser link is the fixed prefix followed by uri and then url,
                        // joined without separators.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shortlink + uri + url));
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        String shortlink = "https://s.links.example/shorten.php?url=https://s.links.example/send.php?url=";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shortlink + uri + url));
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdClosed() {
                        String shortlink = "https://s.links.example/shorten.php?url=https://s.links.example/send.php?url=";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shortlink + uri + url));
                        startActivity(intent);
                        finish();
                    }

                });

                return true;
            case R.id.play:

                // Opens PlayerC right away, without an interstitial.
                String getBack = getIntent().getExtras().getString("GetBack");
                Intent intent = new Intent(MainStream.this, PlayerC.class);
                intent.putExtra("code", code.toString());
                intent.putExtra("token", token.toString());
                intent.putExtra("datam", shareBody.toString());
                intent.putExtra("action", action.toString());
                intent.putExtra("InterstitialAd", interstitialUnitId.toString());
                intent.putExtra("GetBack", getBack.toString());
                startActivity(intent);
                finish();
                return true;
            case R.id.LocalCast:

                // The external player is targeted by package name, so the intent resolves only to
                // that app. Without it installed, the dialog offers the store page instead.
                if (appList.contains("de.stefanpledl.localcast")) {
                    mInterstitialAd = new InterstitialAd(MainStream.this);
                    mInterstitialAd.setAdUnitId(interstitialUnitId);
                    AdRequest adRequest5 = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest5);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            extras.putString("title", "Live");
                            extras.putBoolean("secure_uri", true);
                            // The stream is passed as data with a generic video type, so the
                            // package's own video handler receives it.
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("de.stefanpledl.localcast");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdLeftApplication() {

                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            extras.putString("title", "Live");
                            extras.putBoolean("secure_uri", true);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("de.stefanpledl.localcast");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdClosed() {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            extras.putString("title", "Live");
                            extras.putBoolean("secure_uri", true);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("de.stefanpledl.localcast");
                            startActivity(intent);
                            finish();
                        }

                    });
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("LocalCast for Chromecast")
                            .setMessage("LocalCast is not installed. Click Install to install or choose some other player")
                            .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.app.goo.gl/?link=https://play.google.com/store/apps/details?id=de.stefanpledl.localcast")));
                                    finish();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                }
                return true;

            case R.id.webvideocast:
                if (appList.contains("com.instantbits.cast.webvideo")) {
                    mInterstitialAd = new InterstitialAd(MainStream.this);
                    mInterstitialAd.setAdUnitId(interstitialUnitId);
                    AdRequest adRequest4 = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest4);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            extras.putString("title", "Live");
                            extras.putBoolean("secure_uri", true);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("com.instantbits.cast.webvideo");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdLeftApplication() {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            extras.putString("title", "Live");
                            extras.putBoolean("secure_uri", true);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("com.instantbits.cast.webvideo");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdClosed() {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            extras.putString("title", "Live");
                            extras.putBoolean("secure_uri", true);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("com.instantbits.cast.webvideo");
                            startActivity(intent);
                            finish();
                        }

                    });
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Web Video Cast | Browser to TV")
                            .setMessage("WebVideoCast is not installed. Click Install to install or choose some other player")
                            .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.app.goo.gl/?link=https://play.google.com/store/apps/details?id=com.instantbits.cast.webvideo")));
                                    finish();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                }
                return true;
            case R.id.more:
                mInterstitialAd = new InterstitialAd(MainStream.this);
                mInterstitialAd.setAdUnitId(interstitialUnitId);
                AdRequest adRequest2 = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest2);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // setDataAndType below replaces the data set by this constructor and fixes
                        // the type to video/mp4. This entry always uses url, the filtered address,
                        // whatever streamac says.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setDataAndType(Uri.parse(url), "video/mp4");
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setDataAndType(Uri.parse(url), "video/mp4");
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setDataAndType(Uri.parse(url), "video/mp4");
                        startActivity(intent);
                        finish();
                    }

                });

                return true;
            case R.id.mxplayer:
                // The "pro" package is checked first, so it wins when both variants are installed.
                // The install prompt below always points to the "ad" variant.
                if (appList.contains("com.mxtech.videoplayer.pro")) {
                    mInterstitialAd = new InterstitialAd(MainStream.this);
                    mInterstitialAd.setAdUnitId(interstitialUnitId);
                    AdRequest adRequest3 = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest3);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            // Extras read by the target player; the keys are passed as they stand.
                            extras.putString("title", "LIVE");
                            extras.putBoolean("secure_uri", true);
                            extras.putInt("position", 0);
                            extras.putInt("video_zoom", 0);
                            extras.putBoolean("sticky", false);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("com.mxtech.videoplayer.pro");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdLeftApplication() {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            extras.putString("title", "LIVE");
                            extras.putBoolean("secure_uri", true);
                            extras.putInt("position", 0);
                            extras.putInt("video_zoom", 0);
                            extras.putBoolean("sticky", false);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("com.mxtech.videoplayer.pro");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdClosed() {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            extras.putString("title", "LIVE");
                            extras.putBoolean("secure_uri", true);
                            extras.putInt("position", 0);
                            extras.putInt("video_zoom", 0);
                            extras.putBoolean("sticky", false);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("com.mxtech.videoplayer.pro");
                            startActivity(intent);
                            finish();
                        }

                    });

                } else if (appList.contains("com.mxtech.videoplayer.ad")) {
                    mInterstitialAd = new InterstitialAd(MainStream.this);
                    mInterstitialAd.setAdUnitId(interstitialUnitId);
                    AdRequest adRequest3 = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest3);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            extras.putString("title", "LIVE");
                            extras.putBoolean("secure_uri", true);
                            extras.putInt("position", 0);
                            extras.putInt("video_zoom", 0);
                            extras.putBoolean("sticky", false);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("com.mxtech.videoplayer.ad");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdLeftApplication() {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            extras.putString("title", "LIVE");
                            extras.putBoolean("secure_uri", true);
                            extras.putInt("position", 0);
                            extras.putInt("video_zoom", 0);
                            extras.putBoolean("sticky", false);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("com.mxtech.videoplayer.ad");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdClosed() {
                            Intent intent = null;
                            Bundle extras = null;
                            extras = new Bundle();
                            extras.putString("title", "LIVE");
                            extras.putBoolean("secure_uri", true);
                            extras.putInt("position", 0);
                            extras.putInt("video_zoom", 0);
                            extras.putBoolean("sticky", false);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtras(extras);
                            intent.setDataAndType(Uri.parse(uri), "video/*");
                            intent.setPackage("com.mxtech.videoplayer.ad");
                            startActivity(intent);
                            finish();
                        }

                    });
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("MX Player")
                            .setMessage("MX Player is not installed. Click Install to install or choose some other player")
                            .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.app.goo.gl/?link=https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                                    finish();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);


        }
    }

    // get list of packages names for installed applications
    protected List<String> getInstalledAppsPackageNameList() {

        // get package manager
        PackageManager pm = getPackageManager();

        // Lists only apps that have a launcher activity. An app with several launcher activities
        // appears several times, which does not affect the contains checks.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        List<ResolveInfo> resInfos = pm.queryIntentActivities(mainIntent, 0);

        List<String> appList = new ArrayList<String>();

        for (ResolveInfo resInfo : resInfos) {
            // get package name
            String packageName = resInfo.activityInfo.applicationInfo.packageName;

            appList.add(packageName);
        }

        return appList;

    }

    public String doGet(String address) {
        return doGet(address, getIntent().getExtras().getString("code"));
    }

    static String doGet(String address, String code) {
        // The Basic credentials come from the base64 code extra. They are decoded here and then
        // encoded again for the header.
        byte[] data2 = Base64.decode(code, Base64.DEFAULT);

        String text = new String(data2);

        URL url = null;
        try {
            url = new URL(address);
            HttpURLConnection con = null;
            String body = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                // NO_WRAP keeps the encoded credentials on one line. Base64.DEFAULT ends the
                // output with a newline, and a header value must not contain one.
                con.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
                InputStream in = new BufferedInputStream(con.getInputStream());
                body = readStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                con.disconnect();
            }
            // Null when the connection or the read fails with an IOException.
            return body;
        } catch (MalformedURLException e11) {
            e11.printStackTrace();
        }
        return null;
    }


    /**
     * Same credentials as doGet, sent with a POST body encoded in the platform default charset.
     */
    public String doPost(String url, String content) {
        byte[] data2 = Base64.decode(getIntent().getExtras().getString("code"), Base64.DEFAULT);

        String text = new String(data2);

        URL url2 = null;
        try {
            url2 = new URL(url);
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url2.openConnection();
                con.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                os.write(content.getBytes());
                os.flush();
                os.close();
                // Only a 200 response returns a body; every other status code falls through to
                // null.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(con.getInputStream());
                    return readStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                con.disconnect();
            }
        } catch (MalformedURLException e11) {
            e11.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the body line by line. Each line gets "\n" appended, so "\r\n" endings come out as
     * "\n" and the text always ends with "\n" unless the body is empty. Bytes are decoded with the
     * platform default charset.
     */
    public static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line + "\n");
        }
        System.out.println(out.toString());
        reader.close();
        return out.toString();
    }

    /**
     * Checks the XML feed at update and shows a non-cancelable dialog only when an update exists;
     * showAppUpdated(false) suppresses the up-to-date notice.
     */
    private void checkForUpdate() {
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater
                .setUpdateFrom(UpdateFrom.XML)
                .setUpdateXML(update)
                .setDisplay(Display.DIALOG)
                .showAppUpdated(false)
                .setCancelable(false)
                .setTitleOnUpdateAvailable("Update available| آپدیت جدید")
                .setButtonUpdate("Update |  آپدیت")
                .setIcon(R.mipmap.ic_launcher) // Notification icon
                .setButtonDoNotShowAgain("")
                .setButtonDismiss("")
                .start();
    }

    @Override
    public void onBackPressed() {
        String getBack = getIntent().getExtras().getString("GetBack");
        // A "GetBack" of "noti" returns to MainActivity. Otherwise the screen just closes, back to
        // whatever launched it.
        if (getBack != null && getBack.equals("noti")) {
            Intent intent = new Intent(MainStream.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

}
