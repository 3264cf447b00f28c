/*
 * Receives a game selection from page JavaScript as a JSON string and turns it into a launch of
 * SearchActivity for that channel, then closes the hosting activity when there is one. Any parse
 * or launch failure is swallowed, so the page gets no error back.
 */
package com.gallarel.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.flextv.livestore.activities.SearchActivity;

import org.json.JSONObject;

public class MatrixSportBridge {
    private final Context context;

    public MatrixSportBridge(Context context) {
        this.context = context;
    }

    /**
     * Callable from page scripts; WebView runs it on its own background thread, not the UI thread.
     */
    @JavascriptInterface
    public void openGame(String rawJson) {
        try {
            Log.e("MATRIX_SPORT", rawJson);
            JSONObject json = new JSONObject(rawJson);
            // The first key that yields non-empty text wins; each later key is tried only while
            // the name is still empty.
            String query = json.optString("channel_name");
            if (TextUtils.isEmpty(query)) query = json.optString("canal");
            if (TextUtils.isEmpty(query)) query = json.optString("nome_canal");
            if (TextUtils.isEmpty(query)) query = json.optString("selected_channel");
            if (TextUtils.isEmpty(query)) query = json.optString("search_query");
            if (TextUtils.isEmpty(query)) query = json.optString("exact_channel");
            // With no channel name under any key, nothing is launched.
            if (TextUtils.isEmpty(query)) return;

            String aliases = json.optString("channel_aliases");
            String streamId = json.optString("stream_id");
            if (TextUtils.isEmpty(aliases)) aliases = json.optString("aliases");

            // NEW_TASK lets startActivity work even when the context is not an Activity.
            Intent intent = new Intent(context, SearchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("search_key", query);
            intent.putExtra("open_live_direct", true);
            if (!TextUtils.isEmpty(aliases)) {
                // For example "A, B,C" becomes "A|B|C".
                intent.putExtra("channel_aliases", aliases.replace(", ", "|").replace(",", "|"));
            }
            if (!TextUtils.isEmpty(streamId)) {
                intent.putExtra("stream_id", streamId);
            }
            context.startActivity(intent);
            if (context instanceof Activity) ((Activity) context).finish();

        }  catch (Throwable ignored) { }
    }
}
