/*
 * Reads the screen's extras once in onCreate to fill the toolbar title, the name text and the
 * network picture. It then rebuilds an address from the encoded extra and loads it in a web view
 * with JavaScript enabled. Subclasses change at most which extra holds the address, by overriding
 * addressKey, so every web screen shares one layout and one back path. Back from the system and up
 * from the toolbar both go through MainActivity.getBack, which reads this screen's GetBack extra.
 */
package com.cydato.safatv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cydato.safatv.app.AppController;

/**
 * Embed channel screen: shows the names and picture and opens the decoded "datam" address in the
 * web view. "showHide" and "GetBack" work as on the channel screens.
 */
public class EmbedPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_player);
        Bundle extras = getIntent().getExtras();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(extras.getString("nameen"));
        TextView nameFa = findViewById(R.id.namefa);
        nameFa.setText(extras.getString("name"));
        NetworkImageView profilePic = findViewById(R.id.profilePic);
        profilePic.setImageUrl(extras.getString("image"), AppController.getInstance().getImageLoader());
        String showHide = extras.getString("showHide");
        // "show" reveals the button back to MainActivity; anything else leaves it hidden.
        if (showHide != null && showHide.equals("show")) {
            Button button = findViewById(R.id.button);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(EmbedPlayer.this, MainActivity.class));
                    finish();
                }
            });
        }
        // The encoded value is split on "gs9" and only the first two pieces are joined, so there
        // must be text after the first marker, and anything after a second marker is dropped. For
        // example "abgs9cd" becomes "abcd" before Base64 decoding.
        String[] parts = extras.getString(addressKey()).split("gs9");
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this web view instead of handing
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        // The decoded bytes become a String in the platform default charset.
        webView.loadUrl(new String(Base64.decode(parts[0] + parts[1], Base64.DEFAULT)));
    }

    /** The extra that holds the encoded address. */
    String addressKey() {
        return "datam";
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up reuses the back path, so both honour GetBack the same way.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        MainActivity.getBack(this);
    }
}
