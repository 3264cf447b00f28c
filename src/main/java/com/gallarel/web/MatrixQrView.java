/*
 * Transparent, hardware-layered WebView that starts loading the backend's qr.php page from its own
 * constructor, so a layout only has to place it. All three constructors funnel into init.
 */
package com.gallarel.web;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallarel.Config.MatrixApi;

public class MatrixQrView extends WebView {
    /**
     * Built once when the class loads, so later changes to MatrixApi.mApiUrl are not picked up
     * here.
     */
    private static final String DEFAULT_URL = MatrixApi.mApiUrl + "qr.php";
    private static final int SCROLL_DELAY = 100;
    private boolean isScrolling = false;
    private Handler handler;

    public MatrixQrView(Context context) {
        super(context);
        init();
    }

    public MatrixQrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MatrixQrView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);

        setLayerType(LAYER_TYPE_HARDWARE, null);

        getSettings().setJavaScriptEnabled(true);

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(0);
        // Set before loadUrl so the first page's finish already reaches this client; the
        // zero-length fade then shows the view at full opacity at once.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.startAnimation(fadeIn);
            }
        });

        loadUrl(DEFAULT_URL);
    }
}
