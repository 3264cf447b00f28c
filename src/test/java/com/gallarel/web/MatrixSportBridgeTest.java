/*
 * Robolectric tests that start MainActivity and take the object the sport view registers under the
 * JavaScript name "Android". They feed its openGame method JSON text and read back, through the
 * shadow activity, the SearchActivity intent it started, if any. Valid input opens a channel
 * search; blank names or bad input start nothing.
 */
package com.gallarel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.flextv.livestore.R;
import com.flextv.livestore.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixSportBridgeTest {
    private Activity activity;
    private MatrixSportBridge bridge;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MatrixWebView sport = activity.findViewById(R.id.sport_view);
        // The cast holds only if the sport view registers a MatrixSportBridge as "Android", which
        // MatrixWebViewTest also asserts.
        bridge = (MatrixSportBridge) shadowOf(sport).getJavascriptInterface("Android");
    }

    private Intent started() {
        // Takes the next started intent off the shadow's queue, so each call yields a new intent,
        // or null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openGameStartsSearchActivityForTheChannel() {
        bridge.openGame("{\"channel_name\":\"Sport 1\",\"channel_aliases\":\"A, B,C\",\"stream_id\":\"101\"}");
        MatrixWebViewTest.assertStartedSearch(activity);
    }

    @Test
    public void firstNonEmptyNameKeyWins() {
        String[] keys = {"channel_name", "canal", "nome_canal", "selected_channel", "search_query", "exact_channel"};
        // Each round gives key i an empty value and every later key its own name as value; for i =
        // 0 the search key must be "canal". The "aliases" field "X,Y" arrives as "X|Y", and no
        // stream_id extra is set. On the last round only an empty exact_channel remains, so
        // nothing starts.
        for (int i = 0; i < keys.length; i++) {
            StringBuilder json = new StringBuilder("{\"").append(keys[i]).append("\":\"\"");
            for (int j = i + 1; j < keys.length; j++) {
                json.append(",\"").append(keys[j]).append("\":\"").append(keys[j]).append("\"");
            }
            bridge.openGame(json.append(",\"aliases\":\"X,Y\"}").toString());
            Intent intent = started();
            if (i + 1 < keys.length) {
                assertEquals(keys[i + 1], intent.getStringExtra("search_key"));
                assertEquals("X|Y", intent.getStringExtra("channel_aliases"));
                assertFalse(intent.hasExtra("stream_id"));
            } else {
                assertNull(intent);
            }
        }
    }

    @Test
    public void badJsonStartsNothing() {
        // Malformed JSON and null are both swallowed: no intent is started and MainActivity keeps
        // running.
        bridge.openGame("{not json");
        bridge.openGame(null);
        assertNull(started());
        assertFalse(activity.isFinishing());
    }
}
