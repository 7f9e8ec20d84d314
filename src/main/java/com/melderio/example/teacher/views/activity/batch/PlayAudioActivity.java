/*
 * Reads the audio link and report id from the launching intent, then fills the title and points
 * the player at the server's base URL joined with that link. The start time is saved in `init`,
 * and `onDestroy` sends the seconds between then and the close under report code 2, but only when
 * the device is online.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.config.Config;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.rygelouv.audiosensei.player.AudioSenseiPlayerView;

/**
 * Plays one audio material from the server ("audioId" is its link relative to the server, "name"
 * its title) and reports the time spent on the screen for "id" when it closes, like the other
 * material viewers.
 */
public class PlayAudioActivity extends BaseActivity {

    /**
     * Start time in milliseconds, set in init; until then it is 0, so a report sent before init
     * ran would count from the epoch.
     */
    private long now = 0;
    private String audioId = "";
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio);
        // A missing extra falls back to "" so the URL and the report never see null; an empty link
        // leaves the player aimed at the base URL alone.
        audioId = getIntent().hasExtra("audioId") ? getIntent().getStringExtra("audioId") : "";
        id = getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : "";
        // onCreate runs on the main thread, where runOnUiThread runs the Runnable at once, so init
        // finishes before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            now = System.currentTimeMillis();
            ImageView ic_back = (ImageView) findViewById(R.id.ic_back);
            ic_back.setOnClickListener(this);
            TextView txtName = (TextView) findViewById(R.id.txtName);
            txtName.setText(getIntent().getStringExtra("name"));
            AudioSenseiPlayerView audio_player = (AudioSenseiPlayerView) findViewById(R.id.audio_player);
            // Plain concatenation with no separator added, so audioId must already fit onto the
            // end of the base URL.
            audio_player.setAudioTarget(APIClient.getBaseUrl() + audioId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_back) {
            finish();
            Util.endAct(Env.currentActivity);
        }
    }

    @Override
    protected void onDestroy() {
        if (Util.hasInternet(this.getApplicationContext())) {
            // Integer division drops the remainder: 95,400 ms elapsed reports 95 seconds.
            long duration = (System.currentTimeMillis() - now) / 1000;
            Util.updateReport(Config.getUserType(), 2, duration, id);
        }
        super.onDestroy();
    }
}
