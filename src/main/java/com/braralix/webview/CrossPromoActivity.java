/*
 * Shows a web page in a WebView over a partly transparent black window, with a round "X" button in
 * the top-right corner that closes the activity. The launching intent supplies three extras: "url"
 * for the page, "fullScreen" to drop the inset around the WebView, and "twoRow", which is passed
 * on as a query flag. onCreate builds the whole layout in code and then hands the WebView to
 * InitWebView, which configures it and loads the page. Links whose scheme is not http, https, file
 * or javascript are handed to other apps instead of being loaded in place.
 */
package com.braralix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

public class CrossPromoActivity extends Activity {
    /**
     * Reassigned to a new WebView on every onCreate, so it always refers to the most recently
     * created page view.
     */
    public static WebView webView;
    public Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = this.getIntent();
        // Defaults to false, so an intent without this extra gets the inset, windowed look.
        boolean isFullscreen = i.getBooleanExtra("fullScreen", false);
        //close button
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);


        //WebView Layout
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Margins are raw pixels, not density-independent units.
        closeButtonLayoutParams.setMargins(25, 25, 25, 25);
        if(!isFullscreen) {
            // In windowed mode the WebView is inset 75 pixels on each side, so the translucent
            // window background shows around it.
            webViewLayoutParams.setMargins(75, 75, 75, 75);
        }

        //layout
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        //button
        GradientDrawable gd = new GradientDrawable();
        // A black filled oval with an 8-pixel white ring forms the round close button.
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Color.BLACK);
        gd.setStroke(8, Color.WHITE);

        // get screen dimensions
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int windowHeight = displaymetrics.heightPixels;
        String size = Float.toString(windowHeight);
        // The button side is 7% of the display height in pixels. For a display 1920 pixels tall,
        // 1920 * 0.07 = 134.4, which is truncated to 134.
        int buttonWidth = (int) (windowHeight * 0.07);
        Log.d("BraraLix CrossPromo", "fullWidth" + size + " ButtonWidth: " + buttonWidth);

        closeButton = new Button(this);
        closeButton.setText("X");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(18);
        closeButton.setBackground(gd);
        closeButton.setWidth(buttonWidth);
        // Equal width and height keep the oval drawable a circle.
        closeButton.setHeight(buttonWidth);

        //window
        webView = new WebView(this);
        layout.setLayoutParams(rootLayoutParams);
        layout.addView(webView, webViewLayoutParams);
        // The button is added after the WebView, so it is drawn on top of the page.
        layout.addView(closeButton, closeButtonLayoutParams);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);

        setContentView(layout);
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#9B000000"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        InitWebView(webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void InitWebView(WebView webView) {
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false lets the WebView load http, https, file and javascript URLs
                // itself. Any other scheme, such as market:, is sent out as a browsable VIEW
                // intent.
                if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://") && !url.startsWith("javascript:"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try
                    {
                        view.getContext().startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // If no app handles the scheme, the click is only logged. The method still
                        // returns true, so the WebView does not try to load the link.
                        Log.d("BraraLix CrossPromo", "No app opens url: " + url);
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });


        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Pages loaded from file URLs may not read other files or cross-origin content. These
            // setters exist only from API 16.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Database files are kept in a private app directory obtained from getDir("databases").
        webSettings.setDatabasePath(webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());


        Intent i = this.getIntent();
        String url = i.getStringExtra("url");
        boolean twoRow = i.getBooleanExtra("twoRow", false);
        // For a url U, package a.b and twoRow true, the loaded address is
        // U?platform=android&bundle=a.b&2row=Y.
        webView.loadUrl(url + "?platform=android" + "&bundle=" + getPackageName() + "&2row=" + (twoRow ? "Y" : "N"));
        Log.d("BraraLix CrossPromo", "Loading url: " + url);
    }
}
