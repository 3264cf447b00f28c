package com.gallarel.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flextv.livestore.activities.SearchActivity;

public class MatrixWebView extends WebView {

    /**
     * Loaded from app assets, unlike the sibling views that fetch from the backend.
     */
    private static final String DEFAULT_URL = "file:///android_asset/sport.html";
    private static final int SCROLL_DELAY = 100;

    /**
     * True while a scroll step is pending; keeps scrollToBottom from starting a second loop.
     */
    private boolean isScrolling = false;
    private Handler handler;

    public MatrixWebView(Context context) {
        super(context);
        init();
    }

    public MatrixWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MatrixWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // The no-argument Handler binds to the constructing thread's looper, so scroll steps run
        // there.
        handler = new Handler();

        setWebViewClient(new WebViewClient() {
            // Runs after every load; the injected script sets a window flag so its wrappers
            // install once per document, and each wrapper falls back to the page's original
            // function if the bridge is missing or throws.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Redirect the page's play handlers to the native "Android" bridge
                view.loadUrl("javascript:(function(){if(window.__matrixSportNativePatch)return;window.__matrixSportNativePatch=true;var oldPlay=window.playGameObj;window.playGameObj=function(g){try{if(window.Android&&Android.openGame){Android.openGame(JSON.stringify(g||{}));return;}}catch(e){} if(typeof oldPlay==='function'){return oldPlay(g);}};var oldChannel=window.playChannel;window.playChannel=function(ci){try{var g=visibleGames()[state.modalGameIndex];var channels=Array.isArray(g&&g.canais)?g.canais:[];var selected=channels[Number(ci)];if(selected&&window.buildAndroidGame&&window.Android&&Android.openGame){var androidGame=buildAndroidGame(g,selected);closeChannels();Android.openGame(JSON.stringify(androidGame));return;}}catch(e){} if(typeof oldChannel==='function'){return oldChannel(ci);}};})();");
            }

            // Newer API path: unwraps the request URL and defers to the string overload so both
            // share one rule set.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                if (request != null) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        return shouldOverrideUrlLoading(view, uri.toString());
                    }
                }
                return false;
            }

            // Handles sport://play?channel=...&aliases=...&stream_id=... links
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (url == null) return false;

                Uri uri = Uri.parse(url);
                // Any other scheme or host returns false, so the WebView loads it normally.
                if (!"sport".equalsIgnoreCase(uri.getScheme()) || !"play".equalsIgnoreCase(uri.getHost())) {
                    return false;
                }

                String searchKey = uri.getQueryParameter("channel");
                // Trimmed before the check, so a channel of only spaces is rejected too.
                if (searchKey == null || (searchKey = searchKey.trim()).isEmpty()) {
                    return false;
                }

                Context context = view.getContext();
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("search_key", searchKey);
                intent.putExtra("open_live_direct", true);

                String aliases = uri.getQueryParameter("aliases");
                if (aliases != null && !(aliases = aliases.trim()).isEmpty()) {
                    // Alias separators become pipes, e.g. aliases=A, B,C yields A|B|C.
                    intent.putExtra("channel_aliases", aliases.replace(", ", "|").replace(",", "|"));
                }

                String streamId = uri.getQueryParameter("stream_id");
                if (streamId != null && !(streamId = streamId.trim()).isEmpty()) {
                    intent.putExtra("stream_id", streamId);
                }
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                // True stops the WebView from trying to load the custom-scheme URL itself.
                return true;
            }
        });

        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        // File-URL pages, including the bundled one, may not read other files or cross-origin
        // content from script.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Cached copies are used even when stale; the network is used only for missing entries.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Registered as Android, the name the injected script checks; added before loadUrl so the
        // first page sees it.
        addJavascriptInterface(new MatrixSportBridge(getContext()), "Android");
        loadUrl(DEFAULT_URL);
    }

    /**
     * Moves down one pixel per SCROLL_DELAY ms until the view's bottom meets the content's; calls
     * while running are ignored.
     */
    public void scrollToBottom() {
        if (!isScrolling) {
            isScrolling = true;
            Runnable scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    int scrollY = getScrollY();
                    int height = getHeight();
                    // Content height is in page units, so the zoom scale converts it to view
                    // pixels.
                    int contentHeight = (int) (getContentHeight() * getScale());

                    // E.g. scrollY 0, height 500, contentHeight 800 takes 300 steps, about 30
                    // seconds.
                    if (scrollY + height < contentHeight) {
                        scrollBy(0, 1);
                        handler.postDelayed(this, SCROLL_DELAY);
                    } else {
                        // Clearing the flag at the end lets a later call start a new scroll.
                        isScrolling = false;
                    }
                }
            };
            handler.postDelayed(scrollRunnable, SCROLL_DELAY);
        }
    }

    public void stopScrolling() {
        if (isScrolling) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            isScrolling = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping first keeps queued steps from running against a detached view.
        stopScrolling();
        super.onDetachedFromWindow();
    }
}
