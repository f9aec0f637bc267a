/*
 * Starts the app on the channel feed by adding AfghanFragment to the activity's content view. It
 * also holds the static back helper shared by the player and web screens.
 */
package com.cydato.safatv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: shows the channel feed of AfghanFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second feed.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AfghanFragment()).commit();
    }

    /**
     * Back on the screens added beside the channel screens: a screen opened with GetBack "noti"
     * goes to MainActivity; either way the screen closes.
     */
    static void getBack(Activity screen) {
        String noti = screen.getIntent().getStringExtra("GetBack");
        if (noti != null && noti.equals("noti"))
            screen.startActivity(new Intent(screen, MainActivity.class));
        screen.finish();
    }
}
