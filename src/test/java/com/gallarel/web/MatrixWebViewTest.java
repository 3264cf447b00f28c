package com.gallarel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.flextv.livestore.R;
import com.flextv.livestore.activities.MainActivity;
import com.flextv.livestore.activities.SearchActivity;
import com.gallarel.Config.MatrixApi;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixWebViewTest {
    /**
     * The decoded channel " Sport 1 " has outer spaces and the aliases "A, B,C" have a space after
     * a comma. assertStartedSearch expects "Sport 1" and "A|B|C", so both are trimmed on the way
     * to the intent.
     */
    private static final String LINK = "sport://play?channel=%20Sport%201%20&aliases=A,%20B,C&stream_id=101";

    private Activity activity;
    private MatrixWebView sport;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sport = activity.findViewById(R.id.sport_view);
    }

    private String loaded(int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void startingMainActivityLoadsEachPage() {
        // The five panel views each load a page under MatrixApi.mApiUrl, while the sport view
        // loads the bundled sport.html asset.
        assertEquals(MatrixApi.mApiUrl + "bg.php", loaded(R.id.back_view));
        assertEquals(MatrixApi.mApiUrl + "logo.php", loaded(R.id.log_view));
        assertEquals(MatrixApi.mApiUrl + "msg.php", loaded(R.id.msg_view));
        assertEquals(MatrixApi.mApiUrl + "qr.php", loaded(R.id.qr_view));
        assertEquals(MatrixApi.mApiUrl + "allads.php", loaded(R.id.ads_view));
        assertEquals("file:///android_asset/sport.html", loaded(R.id.sport_view));
    }

    @Test
    public void bridgeIsRegisteredAndFinishedPageGetsThePatch() {
        assertTrue(shadowOf(sport).getJavascriptInterface("Android") instanceof MatrixSportBridge);
        // Calls the client's finished hook directly; the patch it injects becomes the last loaded
        // URL, a javascript: URL that hands games to Android.openGame.
        shadowOf(sport).getWebViewClient().onPageFinished(sport, "file:///android_asset/sport.html");
        String patch = shadowOf(sport).getLastLoadedUrl();
        assertTrue(patch.startsWith("javascript:"));
        assertTrue(patch.contains("Android.openGame(JSON.stringify("));
    }

    @Test
    public void bundledSportPageDefinesWhatThePatchCalls() throws Exception {
        String page;
        try (InputStream in = activity.getAssets().open("sport.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The patch relies on these names existing in sport.html, so renaming any of them in the
        // asset makes this test fail.
        for (String name : new String[] {"playGameObj(g)", "playChannel(ci)", "visibleGames()",
                "buildAndroidGame(g, channel)", "closeChannels()"}) {
            assertTrue(name, page.contains("function " + name));
        }
        assertTrue(page.contains("modalGameIndex"));
        assertTrue(page.contains("canais"));
        assertTrue(page.contains("'sport://play?channel='"));
    }

    /** Channel "Sport 1", aliases "A, B,C" and stream 101, chosen in the given activity. */
    static Intent assertStartedSearch(Activity activity) {
        // Checks the full search intent for LINK's channel, and that choosing a channel finishes
        // the launching activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Sport 1", started.getStringExtra("search_key"));
        assertTrue(started.getBooleanExtra("open_live_direct", false));
        assertEquals("A|B|C", started.getStringExtra("channel_aliases"));
        assertEquals("101", started.getStringExtra("stream_id"));
        assertTrue(activity.isFinishing());
        return started;
    }

    private void assertOpensSearch(boolean handled) {
        assertTrue(handled);
        Intent started = assertStartedSearch(activity);
        // Builds SearchActivity from that intent to check it shows the key and lists the aliases
        // one per line.
        Activity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        assertEquals("Sport 1", ((TextView) search.findViewById(R.id.search_text)).getText().toString());
        assertEquals("A\nB\nC", ((TextView) search.findViewById(R.id.aliases_text)).getText().toString());
    }

    @Test
    public void sportLinkOpensSearchActivity() {
        WebViewClient client = shadowOf(sport).getWebViewClient();
        assertOpensSearch(client.shouldOverrideUrlLoading(sport, LINK));

        Uri uri = Uri.parse(LINK);
        // Every call on the proxy returns the parsed Uri, which is what getUrl needs, so the
        // request-based overload is tested with the same link.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> uri);
        assertOpensSearch(client.shouldOverrideUrlLoading(sport, request));
    }

    @Test
    public void otherLinksAndBlankChannelsAreNotHandled() {
        WebViewClient client = shadowOf(sport).getWebViewClient();
        // Only the sport scheme with host play and a non-blank channel is handled. An https link,
        // host stop, a missing channel and a channel of only spaces all return false and start
        // nothing.
        assertFalse(client.shouldOverrideUrlLoading(sport, "https://panel.example/play?channel=A"));
        assertFalse(client.shouldOverrideUrlLoading(sport, "sport://stop?channel=A"));
        assertFalse(client.shouldOverrideUrlLoading(sport, "sport://play?aliases=A"));
        assertFalse(client.shouldOverrideUrlLoading(sport, "sport://play?channel=%20%20"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** Content 30 px tall and a view 0 px tall: the bottoms meet at scroll position 30. */
    private MatrixWebView attachedScroller() {
        // Fixes the content at 30 px and the scale at 1 so the scroll target is known;
        // setContentView attaches the view, since detaching ends a scroll.
        MatrixWebView view = new MatrixWebView(activity) {
            @Override
            public int getContentHeight() {
                return 30;
            }

            @Override
            public float getScale() {
                return 1f;
            }
        };
        activity.setContentView(view);
        return view;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks posted for that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void scrollToBottomStepsDownUntilTheBottomsMeet() {
        MatrixWebView view = attachedScroller();
        view.scrollToBottom();
        idle(250);
        int early = view.getScrollY();
        // After 250 ms the view has moved but not yet reached 30, so scrolling happens in steps
        // over time rather than at once.
        assertTrue(early > 0 && early < 30);
        // Calling scrollToBottom again mid-scroll still ends exactly at 30 once enough time
        // passes.
        view.scrollToBottom();
        idle(60_000);
        assertEquals(30, view.getScrollY());
    }

    @Test
    public void stopScrollingAndDetachingEndAScroll() {
        MatrixWebView view = attachedScroller();
        view.scrollToBottom();
        idle(250);
        // After stopScrolling the position must not change, however long the looper runs.
        view.stopScrolling();
        int stopped = view.getScrollY();
        idle(60_000);
        assertEquals(stopped, view.getScrollY());

        view.scrollToBottom();
        idle(250);
        // Replacing the content view detaches the scroller, which must freeze it short of the
        // bottom at 30.
        activity.setContentView(new View(activity));
        int detached = view.getScrollY();
        idle(60_000);
        assertEquals(detached, view.getScrollY());
        assertTrue(detached < 30);
    }
}
