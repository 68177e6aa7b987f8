/*
 * Starts YoutubeSearchActivity with a "key" extra and checks the exact URL its web view last
 * loaded. The query must be percent-encoded: the space becomes %20 and the ampersand %26, so "&co"
 * stays part of search_query instead of starting a new parameter.
 */
package com.belnolia.cookaraclient.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.belnolia.cookaraclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YoutubeSearchTest {
    // J17: the web view loads YouTube's results for the "key" extra.
    @Test
    public void loadsResultsForKey() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeSearchActivity.class).putExtra("key", "My Way&co");
        YoutubeSearchActivity youtube = Robolectric.buildActivity(YoutubeSearchActivity.class, intent).setup().get();
        WebView web = youtube.findViewById(R.id.webView_youtube);
        assertEquals("https://www.youtube.com/results?search_query=My%20Way%26co", shadowOf(web).getLastLoadedUrl());
    }
}
