/*
 * Shows a YouTube search inside the app. The title bar shows the search text and its back arrow
 * closes the screen. A WebView loads the results page for the "key" extra.
 */
package com.belnolia.cookaraclient.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.view.RippleList;
import com.belnolia.utils.PopupStyle;

/**
 * YouTube's search results for the extra "key".
 */
public class YoutubeSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PopupStyle.setStatus(this);
        setContentView(R.layout.activity_youtube_search);
        RippleList.setLinearLayout(this, findViewById(R.id.layoutTitle), ContextCompat.getColor(this, R.color.colorAccent));
        findViewById(R.id.imageView_back).setOnClickListener(v -> finish());
        // A missing extra leaves key null; TextView shows null as empty text.
        String key = getIntent().getStringExtra("key");
        ((TextView) findViewById(R.id.textView_title)).setText(key);
        WebView webView = findViewById(R.id.webView_youtube);
        // Scripts are enabled so the scripted results page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // links open here, not in another app
        webView.setWebViewClient(new WebViewClient());
        // Uri.encode percent-escapes the query, so "red rose" is sent as "red%20rose". A null key
        // becomes an empty query rather than the text "null".
        webView.loadUrl("https://www.youtube.com/results?search_query=" + Uri.encode(key == null ? "" : key));
    }
}
