/*
 * Runs the bridge by hand. main starts JUnit on this class so that the Robolectric runner supplies
 * an Android host. run then builds GameActivity, prints each event and the game config, and
 * answers every line from standard input with doCommand's reply until input ends. GameActivity
 * hands itself to JNI on create and forwards activity results, which the camera command needs.
 */
package com.telmenia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telmenia.bridge.GameToJava;
import com.telmenia.bridge.JavaToGame;
import com.telmenia.utils.JNI;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Does the game's part with Robolectric as the Android host: its Activity hands itself to JNI, a
 * receiver prints the events, and each JSON line read from standard input goes to doCommand.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    /** The game's Activity. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            JNI.getInstance().init(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwards every result; JNI ignores request codes other than its own.
            JNI.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void main(String[] args) {
        // Set before runClasses so the Robolectric runner sees it when it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(GameConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exits with 1 when the run failed, after printing each failure's trace.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        JavaToGame.setJavaToGame(msg -> System.out.println("event: " + msg));
        System.out.println("config: " + GameToJava.getGameConfig());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // Reads until input ends. Each reply prints on its own line, after any events its command
        // sent.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println(GameToJava.doCommand(line));
        }
    }
}
