/*
 * Fills a collapsing-toolbar layout with the station's names and picture, hides its floating
 * button, and starts sound from the decoded datam address through PlayerD's static play. The
 * returned player is attached to no view; it lives only in this screen's field, which onDestroy
 * releases. Up just finishes and back keeps the default, so this screen reads no GetBack extra.
 */
package com.cydato.safatv;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cydato.safatv.app.AppController;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Radio screen: shows the station's names and picture and plays its decoded "datam" address until
 * the screen goes.
 */
public class RadioPlayer extends AppCompatActivity {

    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_stream);
        Bundle extras = getIntent().getExtras();
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.CollapsingToolbarLayout);
        collapsingToolbarLayout.setTitle(extras.getString("nameen"));
        TextView nameFa = findViewById(R.id.namefa);
        nameFa.setText(extras.getString("name"));
        NetworkImageView profilePic = findViewById(R.id.profilePic);
        profilePic.setImageUrl(extras.getString("image"), AppController.getInstance().getImageLoader());
        // The sound plays from the start: the play button has nothing to do here.
        findViewById(R.id.fab).setVisibility(View.GONE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Decoded like the web screens: the pieces around the first "gs9" are joined and then
        // Base64-decoded, so "abgs9cd" decodes as "abcd".
        String[] parts = extras.getString("datam").split("gs9");
        player = PlayerD.play(this, new String(Base64.decode(parts[0] + parts[1], Base64.DEFAULT)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // player is assigned in onCreate, so it is set whenever onDestroy follows a completed
        // onCreate.
        player.release();
        super.onDestroy();
    }
}
