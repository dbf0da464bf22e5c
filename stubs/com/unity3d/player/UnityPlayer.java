// Stand-in for the Unity game engine's player (com.unity3d.player.UnityPlayer). Not the engine:
// it "plays" the scene named by the host activity's "scene_name" extra as a plain view with a
// text field, takes soft-input text through UnityPlayerInputAction, and, like the scene scripts,
// leaves the seconds spent in the scene in the player prefs ("<scene>_timeSpent").
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UnityPlayer {
    private final Activity activity;
    private final String sceneName;
    private final LinearLayout view;
    private String inputString = "";
    private boolean softInputClosed = false;
    private boolean running = false;
    private long resumedAt;
    private long spentMillis = 0;

    /** A task run by the player; UnityPlayerInputAction is one. */
    abstract class d {
        d(byte unused) {
        }

        public abstract void a();
    }

    public UnityPlayer(Activity activity) {
        this.activity = activity;
        this.sceneName = activity.getIntent().getStringExtra("scene_name");

        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView sceneLabel = new TextView(activity);
        sceneLabel.setText("Scene: " + sceneName);
        view.addView(sceneLabel);

        // The scene's text field: typing and "done" reach the player as soft input.
        final EditText inputField = new EditText(activity);
        inputField.setSingleLine(true);
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is sent as mode 0. Through nativeSetInputString this also clears
                // softInputClosed, so typing after done reopens the input.
                softInput(s.toString(), false, 0);
            }
        });
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                softInput(v.getText().toString(), false, 1);
                return true;
            }
        });
        view.addView(inputField);
    }

    public View getView() {
        return view;
    }

    public String getSceneName() {
        return sceneName;
    }

    /**
     * Soft-input text for the scene: reset clears the text, otherwise text (if not null) replaces
     * it; mode 1 means the keyboard closed.
     */
    public void softInput(String text, boolean reset, int mode) {
        // The action runs at once on the calling thread. For the text field's listeners that is
        // the UI thread.
        new UnityPlayerInputAction(this, reset, text, mode).a();
    }

    /** The text the scene holds from soft input. */
    public String getInputString() {
        return inputString;
    }

    public boolean isSoftInputClosed() {
        return softInputClosed;
    }

    void nativeSetInputString(String text) {
        inputString = text;
        softInputClosed = false;
    }

    void nativeSoftInputClosed() {
        softInputClosed = true;
    }

    static void access$6400(UnityPlayer player) {
        player.inputString = "";
    }

    public void resume() {
        if (!running) {
            running = true;
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    /** Stops the scene clock and saves the seconds spent in this visit under "<scene>_timeSpent". */
    public void pause() {
        if (!running) {
            return;
        }
        running = false;
        // spentMillis is never reset, so the value saved is the total for this player across every
        // resume and pause pair, not one visit. For example, 30 s and then 20 s saves 50. The int
        // division drops part-seconds, so 1999 ms saves 1.
        spentMillis += SystemClock.elapsedRealtime() - resumedAt;
        if (sceneName != null) {
            SharedPreferences playerPrefs = activity.getSharedPreferences(
                    activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
            playerPrefs.edit().putInt(sceneName + "_timeSpent", (int) (spentMillis / 1000)).apply();
        }
    }

    public void quit() {
        // Unlike Unity's quit, which shuts the player down, this only stops the clock and saves
        // the time.
        pause();
    }
}
