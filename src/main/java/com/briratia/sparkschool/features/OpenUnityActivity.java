/*
 * Creates a Unity player bound to this activity, makes the player's view the whole content and
 * passes the activity's lifecycle on to it.
 */
package com.briratia.sparkschool.features;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player for one experiment scene (extra "scene_name"). The player reads the
 * scene from this activity's intent and leaves the time spent in its player prefs when paused.
 */
public class OpenUnityActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer.getView());
        // Focus lets the player's view receive input at once.
        mUnityPlayer.getView().requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause follow the activity, so the player stops running while the activity is
        // hidden.
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // The player is quit before the activity's own teardown runs.
        mUnityPlayer.quit();
        super.onDestroy();
    }
}
