/*
 * Keeps PlayerTwo's screen and its ad-on-back, but overrides load so nothing plays at creation. An
 * AsyncTask GETs the decoded token address with the code extra, and MainStream.streamUrls turns
 * that body, the joined datam text and the action flag into addresses. play then starts the first
 * address on the main thread.
 */
package com.cydato.safatv;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;

/**
 * Built-in player of the stream channels: PlayerTwo that gets code, token, datam and action as
 * MainStream forwards them and works the address out as MainStream does before playing it.
 */
public class PlayerC extends PlayerTwo {

    @SuppressLint("StaticFieldLeak")
    @Override
    void load() {
        final Bundle extras = getIntent().getExtras();
        String[] parts = extras.getString("datam").split("gs9");
        final String streamurl = parts[0] + parts[1];
        // The auth sign is fetched off the main thread from the decoded token address.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return MainStream.doGet(params[0], extras.getString("code"));
            }

            @Override
            protected void onPostExecute(String body) {
                // No address without a sign: the player view stays empty.
                String[] urls = MainStream.streamUrls(body, streamurl, extras.getString("action"));
                // isDestroyed stops a player being built after the screen has closed, because
                // onDestroy has already run by then and would not release it.
                if (!isDestroyed() && urls != null)
                    play(urls[0]);
            }
        }.execute(new String(Base64.decode(extras.getString("token"), Base64.DEFAULT)));
    }
}
