/*
 * Shows one channel page and resolves its playable stream address. onCreate fills the title, name
 * and image from intent extras, decodes "datam" into a base address and "token" into a lookup URL,
 * and fetches that URL with doGet on a background thread. If the reply has an "HlsStreamURL"
 * entry, the text after "playlist.m3u8" is appended to the base address, and the floating button
 * is armed to show an interstitial and then start PlayerD with that address. In parallel,
 * makeJsonArrayRequest loads the ad unit ids, adds a banner and sets the interstitial id that taps
 * read. Back starts MainActivity only when GetBack is "noti".
 */
package com.cydato.safatv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Giko extends AppCompatActivity {

    /**
     * Built and configured in onCreate; the banner listener in makeJsonArrayRequest and the config
     * request's error handler dismiss it.
     */
    ProgressDialog dialog ;

    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    /**
     * Replaced by a new InterstitialAd on each floating-button tap; onAdLoaded checks and shows
     * whichever ad this field holds at that moment.
     */
    private InterstitialAd mInterstitialAd;

    private static final String TAG = "player";
    TextView mTextView;
    private TextView show;

    private String ll;
    /**
     * Decoded from the "datam" extra in onCreate before the background task starts, so it is set
     * when onPostExecute appends the stream query to it.
     */
    private String baseAddress;
    private String token;
    private String code;
    private String action;

    private String shareBody;

    /**
     * Set from the ad config response; it stays null if that request fails, since no banner is
     * built then.
     */
    private String bannerUnitId;
    // Empty, as an ad config without units leaves it, until the ad config arrives.
    private String interstitialUnitId = "";

    CollapsingToolbarLayout mCollapsingToolbarLayout;

    Button mButton;

    /**
     * Built in onPostExecute from baseAddress and the stream query. The floating button gets its
     * listener in the same branch, so the ad callbacks that pass this to PlayerD always find it
     * set.
     */
    private String streamAddress;
    private String url;

    String body;
    String result;

    /**
     * Separator used by both encoded extras; set in onCreate before either split.
     */
    String splitMarker;
    String streamUrlKey;

    private AdView mAdView;

    /**
     * Source of a JSON array of objects, each with "Banner" and "Interstitial" ad unit ids, read
     * by makeJsonArrayRequest.
     */
    private String adConfigUrl = "https://drive.google.com/uc?authuser=0&id=1GZjZWr983GWzy_KNtjWCGSwIaujbAb2c&export=download";
    /**
     * XML feed that AppUpdater reads in checkForUpdate().
     */
    String update = "https://drive.google.com/uc?authuser=0&id=1hPFc3SeWqXBUpNvyuNfVfFaMjABra1m2&export=download";


    /**
     * StaticFieldLeak is suppressed for the anonymous AsyncTask below, which keeps a reference to
     * this activity until its request finishes.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_stream);

        dialog = new ProgressDialog(this);
        dialog.setTitle("لطفآ صبر کنید...");
        dialog.setMessage("Loading....");
        dialog.setCancelable(false);

        // Runs asynchronously and returns at once; the banner is added from its response callback,
        // not here.
        makeJsonArrayRequest();

        mButton = findViewById(R.id.button);

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        // getExtras() returns null when the starting intent carries no extras, and this line then
        // throws; every extra read in onCreate assumes the intent supplies them.
        String nameen = getIntent().getExtras().getString("nameen");
        mCollapsingToolbarLayout = findViewById(R.id.CollapsingToolbarLayout);
        mCollapsingToolbarLayout.setTitle(nameen);

        String namefa = getIntent().getExtras().getString("name");
        mTextView = findViewById(R.id.namefa);
        mTextView.setText(namefa);

        String showHide = getIntent().getExtras().getString("showHide");

        // "show" reveals the return button and starts the update check, "hide" removes the button
        // from the layout, and any other value, or none, leaves the button as the layout defines
        // it.
        if (showHide != null && showHide.equals("show")) {

            mButton.setVisibility(View.VISIBLE);

            // The update check runs while this screen stays, as on the live channel screen.
            checkForUpdate();
            mButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Returns to MainActivity and closes this screen.
                    Intent intent = new Intent(Giko.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                }
            });
        }

        else if (showHide != null && showHide.equals("hide")) {

            mButton.setVisibility(View.GONE);

        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String image = getIntent().getExtras().getString("image");

        // "datam" and "token" use the same encoding. Split on "gs9", join the first two pieces and
        // Base64-decode the result. Example: "abgs9cd" gives "ab" and "cd", and "abcd" is decoded.
        // Without a separator, or with nothing after it, datamParts[1] throws
        // ArrayIndexOutOfBoundsException. Any pieces after the second are dropped.
        splitMarker = "gs9";
        String datam = getIntent().getStringExtra("datam");
        String[] datamParts = datam.split(splitMarker);
        byte[] valueDecoded0= Base64.decode(datamParts[0] + datamParts[1], Base64.DEFAULT);
        /* Save the decoded value */
        baseAddress = new String(valueDecoded0);

        code = getIntent().getStringExtra("code");
        action = getIntent().getStringExtra("action");

        // Required: a missing "token" extra makes the split below throw NullPointerException.
        token = getIntent().getExtras().getString("token");

        String[] tokenParts = token.split(splitMarker);
        // Decoded the same way as "datam"; the result is the URL that the background task passes
        // to doGet.
        byte[] valueDecoded= Base64.decode(tokenParts[0] + tokenParts[1], Base64.DEFAULT);
        /* Save the decoded value */
        String tokenAddress = new String(valueDecoded);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        NetworkImageView profilePic = findViewById(R.id.profilePic);
        profilePic.setImageUrl(image, imageLoader);

        setSupportActionBar(toolbar);

        // The up arrow enabled here is handled by onSupportNavigateUp, which routes it through
        // onBackPressed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }

        // doGet blocks on network I/O, which Android does not allow on the main thread, so it runs
        // in doInBackground; onPostExecute runs back on the main thread, where it may read and
        // change views.
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // params[0] is the decoded token address passed to execute at the end of onCreate;
                // a null return from doGet reaches onPostExecute as body.
                return doGet(params[0]);
            }

            @Override
            protected void onPostExecute(String body) {
                super.onPostExecute(body);
                Giko.this.body = body;
                result = body;
                // Null means doGet failed. When the result is null or without "HlsStreamURL"
                // (an empty one has none), the floating button never gets a listener.
                if (result != null && result.contains("HlsStreamURL")) {
                    Log.e("1.8", "result::" + result);

                    StringBuilder filtered = new StringBuilder(result);
                    int index = result.length()-1;

                    int fromEnd=0;
                    while(index >= 0) {

                        if(fromEnd==10 || fromEnd==22 || fromEnd==34 || fromEnd==46 || fromEnd==58 ) {
                            filtered.deleteCharAt(index);

                        }
                        fromEnd++;

                        index--;
                    }

                    url = result;

                    streamUrlKey = "HlsStreamURL";

                    // The text after the first "HlsStreamURL", up to the next "</string>", is kept.
                    String hlsStreamUrl = result.split(streamUrlKey)[1].split("</string>")[0];

                    // Only what follows "playlist.m3u8" is kept. Example: ".../playlist.m3u8?k=1"
                    // gives "?k=1", so streamAddress becomes baseAddress + "?k=1". If nothing follows
                    // it, this line throws.
                    String query = hlsStreamUrl.split("playlist.m3u8")[1];

                    // Example: baseAddress "B" and query "?k=1" give "B?k=1"; no separator is
                    // inserted between the two.
                    streamAddress = baseAddress+query;

                    Log.e("1.8", "if:" + streamAddress);

                    FloatingActionButton mFloatingActionButton = findViewById(R.id.fab);

                    mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A new interstitial is built on every tap. Its unit id comes from the
                            // config response, and is still empty if that response has not
                            // arrived.
                            mInterstitialAd = new InterstitialAd(Giko.this);
                            mInterstitialAd.setAdUnitId(interstitialUnitId);

                            AdRequest adRequest = new AdRequest.Builder().build();
                            // loadAd returns at once; the listener set next receives the outcome
                            // and either shows the ad or goes straight to the player.
                            mInterstitialAd.loadAd(adRequest);

                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {

                                    // Shows the ad only once it reports loaded; PlayerD then
                                    // starts from onAdClosed or onAdLeftApplication.
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();

                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {

                                    // Without an ad the user still reaches the player. The same
                                    // intent is built in all three callbacks: "video" carries
                                    // streamAddress and "GetBack" is forwarded unchanged from this
                                    // screen's intent, so a change to either extra must be made in
                                    // each.
                                    String getback = getIntent().getExtras().getString("GetBack");
                                    Intent mIntent = new Intent(Giko.this, PlayerD.class);
                                    mIntent.putExtra("video", streamAddress.toString());
                                    mIntent.putExtra("GetBack", getback.toString());

                                    startActivity(mIntent);
                                }

                                @Override
                                public void onAdLeftApplication() {

                                    // Starts the player when the ad sends the user out of the app,
                                    // as onAdClosed does when the ad is closed.
                                    String getback = getIntent().getExtras().getString("GetBack");
                                    Intent mIntent = new Intent(Giko.this, PlayerD.class);

                                    mIntent.putExtra("video", streamAddress.toString());
                                    mIntent.putExtra("GetBack", getback.toString());

                                    startActivity(mIntent);
                                }

                                @Override
                                public void onAdClosed(){

                                    String getback = getIntent().getExtras().getString("GetBack");
                                    Intent mIntent = new Intent(Giko.this, PlayerD.class);

                                    mIntent.putExtra("video", streamAddress.toString());
                                    mIntent.putExtra("GetBack", getback.toString());

                                    startActivity(mIntent);
                                }

                            });
                        }
                    });

                }

            }
        }.execute(tokenAddress);
    }

    /**
     * Fetches the ad config from adConfigUrl through the app-wide Volley queue. On success it
     * stores the ad unit ids, builds a medium-rectangle banner, places it in the adView holder and
     * loads it.
     */
    private void makeJsonArrayRequest() {

        JsonArrayRequest req = new JsonArrayRequest(adConfigUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {

                            // Reset first, so an empty array leaves both ids empty rather than at
                            // earlier values.
                            bannerUnitId = "";
                            interstitialUnitId = "";

                            // Each element overwrites the ids, so only the last one counts.
                            // Example:
                            // [{"Banner":"a","Interstitial":"b"},{"Banner":"c","Interstitial":"d"}]
                            // ends with c and d.
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject adUnits = (JSONObject) response.get(i);

                                // getString throws JSONException when a key is missing; the catch
                                // below then shows a toast, and no banner is added.
                                String banner = adUnits.getString("Banner");
                                String interstitial = adUnits.getString("Interstitial");

                                bannerUnitId = banner;
                                interstitialUnitId = interstitial;
                            }

                            // Built here so that the unit id from the config can be set; an
                            // AdView's size and unit id must be set before it loads.
                            mAdView = new AdView(Giko.this);
                            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                            mAdView.setAdUnitId(bannerUnitId);

                            AdRequest adRequest = new AdRequest.Builder().build();
                            if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null)         {
                                mAdView.loadAd(adRequest);
                            }

                            RelativeLayout holder=findViewById(R.id.adView);
                            holder.addView(mAdView);

                            mAdView.loadAd(adRequest);
                            // Every banner outcome dismisses the progress dialog.
                            mAdView.setAdListener(new AdListener() {

                                @Override
                                public void onAdLoaded() {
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
                            e.printStackTrace();

                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            // On a network or HTTP error no ids are set: bannerUnitId stays null,
            // interstitialUnitId stays empty and no banner is added.
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Treats the toolbar up arrow as back, so the GetBack rule in onBackPressed applies to both;
     * returning true reports the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Blocking HTTP GET of the given URL with a fixed Basic Authorization header. Returns the body
     * read by readStream, or null when the URL is malformed or any I/O fails; it must run off the
     * main thread, as in the AsyncTask above.
     */
    public String doGet(String url) {
        URL link = null;

        try {
            link = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) link.openConnection();
            connection.setRequestProperty("Authorization", "Basic "+Base64.encodeToString("sa".getBytes(),Base64.NO_WRAP));
            // getInputStream throws IOException for an HTTP error status, so such replies also end
            // as null.
            InputStream in = new BufferedInputStream(connection.getInputStream());

            return readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return null;
    }

    /**
     * Blocking HTTP POST that writes urlParameters as the raw request body, with the same
     * Authorization header as doGet. Returns the reply body only for status 200; any other status,
     * a malformed URL or an I/O error gives null.
     */
    public String doPost(String urline, String urlParameters) {
        URL url = null;
        try {
            url = new URL(urline);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection connection = null;

        try {
            //Create connection
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", "Basic "+Base64.encodeToString("sa".getBytes(),Base64.NO_WRAP));
            connection.setRequestMethod("POST");
            // Enables the request body; the getOutputStream call below depends on it.
            connection.setDoOutput(true);

            //Send request
            OutputStream writer = connection.getOutputStream();

            // getBytes() uses the platform default charset and no content type is set, so the
            // caller must pass the parameters already encoded.
            writer.write(urlParameters.getBytes());
            writer.flush();
            writer.close();

            // Only 200 counts; even another 2xx status such as 201 returns null.
            if(connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                return readStream(in);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }

        return null;
    }

    /**
     * Reads the whole stream line by line with the default charset and ends every line with "\n",
     * so line breaks are normalised and non-empty input always ends with one. Example: "a\r\nb"
     * becomes "a\nb\n"; an empty stream gives "". Closing the reader also closes the stream.
     */
    public String readStream(InputStream in) throws IOException {
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
        StringBuilder responseStrBuilder = new StringBuilder();
        String inputStr;
        while ((inputStr = streamReader.readLine()) != null)
            responseStrBuilder.append(inputStr + "\n");
        // Prints the whole body to standard output, which Android sends to logcat.
        System.out.println(responseStrBuilder.toString());

        streamReader.close();

        return responseStrBuilder.toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * MyNotificationOpenedHandler sets GetBack to "noti"; in that case back starts MainActivity
     * before finishing, since the notification opened this screen directly. Any other value, or
     * none, only finishes, showing whatever lies below in the task.
     */
    @Override
    public void onBackPressed() {

        String getback = getIntent().getExtras().getString("GetBack");

        if(getback!=null && getback.equals("noti")) {

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();

        }

        else {

            finish();
        }

    }

    /**
     * Configures AppUpdater to read the XML feed at update and offer a new version in a dialog
     * that cannot be cancelled; showAppUpdated(false) keeps it silent when the app is current.
     */
    private void checkForUpdate(){

        AppUpdater updater = new AppUpdater(this)
                .setUpdateFrom(UpdateFrom.XML)
                .setUpdateXML(update)
                .setDisplay(Display.DIALOG)
                .showAppUpdated(false)
                .setCancelable(false)
                .setTitleOnUpdateAvailable("Update available| آپدیت جدید")
                .setButtonUpdate("Update |  آپدیت")

                .setIcon(R.mipmap.ic_launcher)
                .setButtonDoNotShowAgain("")
                .setButtonDismiss("");

        updater.start();
    }
}
