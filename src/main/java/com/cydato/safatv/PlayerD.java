/*
 * Builds an ExoPlayer for one address and binds it to the layout's player view. onCreate sets the
 * view before calling load, so a subclass's load can call play at once or later. The instance play
 * stores the player in the field that onDestroy releases. The static play is shared with
 * RadioPlayer, which has no player view and keeps the returned player itself.
 */
package com.cydato.safatv;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

/**
 * Built-in player: plays its "video" address in the player view and releases the player when the
 * screen goes. Back follows "GetBack" as on the channel screens.
 */
public class PlayerD extends AppCompatActivity {

    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        simpleExoPlayerView = findViewById(R.id.player_view);
        load();
    }

    /** Plays the "video" extra; PlayerC works its address out first. */
    void load() {
        play(getIntent().getExtras().getString("video"));
    }

    void play(String address) {
        // The field is what onDestroy releases, so the player is stored here as soon as it exists.
        player = play(this, address);
        simpleExoPlayerView.setPlayer(player);
    }

    /** A player that starts on the address at once; its holder releases it. */
    static SimpleExoPlayer play(Context context, String address) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        player.setMediaItem(MediaItem.fromUri(address));
        player.prepare();
        // Playback starts as soon as enough is buffered, with no user action.
        player.setPlayWhenReady(true);
        return player;
    }

    @Override
    protected void onDestroy() {
        // PlayerC has no player until its address is worked out.
        if (player != null)
            player.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        MainActivity.getBack(this);
    }
}
