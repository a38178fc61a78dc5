/*
 * Checks that FaqActivity loads its page from the server named in "pref_faq_server_url". When that
 * server cannot be reached, the activity falls back to a bundled error page. Robolectric's WebView
 * only records URLs, so the test fetches them itself. It then feeds failures and page-finished
 * events to the activity's WebViewClient by hand, and calls the "Android" bridge directly. Scripts
 * are expected to run only on the bundled error page, never on the network page.
 */
package com.bralerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralerix.server.FaqServer;
import com.nordara.keyboard.theme.realmadridcf.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    /**
     * The bundled asset the client loads when the FAQ page fails.
     */
    private static final String ERROR_PAGE = "file:///android_asset/network_error.html";
    private final Application app = RuntimeEnvironment.getApplication();

    private WebView openFaq(String serverUrl) {
        // apply updates the in-memory preferences at once, so the activity built on the next line
        // already sees the URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_faq_server_url", serverUrl).apply();
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        return (WebView) faq.findViewById(R.id.web_view);
    }

    /** What the WebView does with a URL: fetches it. */
    private static String fetch(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Two-second limits make a request to a closed port fail quickly instead of hanging the
        // test.
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(2000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void faqPageComesFromTheFaqServer() throws Exception {
        // Relative to the test's working directory; the server and the expected page are read from
        // the same folder.
        File files = new File("stubs/com/bralerix/server/files");
        FaqServer server = new FaqServer(files);
        server.start(0);
        try {
            WebView web = openFaq(server.getBaseUrl());
            String url = shadowOf(web).getLastLoadedUrl();
            // The activity asks the server's asset endpoint with a packageName query rather than
            // loading a fixed page path.
            assertTrue(url, url.startsWith(server.getBaseUrl() + "/assets/getAssets?packageName="));
            assertEquals(new String(Files.readAllBytes(new File(files, "faq/index.html").toPath()),
                    StandardCharsets.UTF_8), fetch(url));
            // A page from the network runs no script, so it can't reach the app's bridge.
            assertFalse(web.getSettings().getJavaScriptEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerShowsTheErrorPageWhoseRetryReloads() throws Exception {
        // A socket on any free port is opened and closed at once, leaving a port number where this
        // test has nothing listening.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        WebView web = openFaq("http://127.0.0.1:" + closedPort);
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        try {
            fetch(url);
            fail("nothing listens at " + url);
        } catch (IOException e) {
            // The connect failure the WebView would report is handed to the activity's client by
            // hand.
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.getMessage(), url);
        }
        assertEquals(ERROR_PAGE, shadowOf(web).getLastLoadedUrl());
        // The error page runs script so its showMessage function and retry button can work.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        String errorPage = new String(app.getAssets().open("network_error.html").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(errorPage.contains("function showMessage(title, message, retryLabel)"));
        assertTrue(errorPage.contains("Android.refresh()"));

        // Finishing the error page makes the client inject a call to showMessage with the
        // localized title, message and retry label, quoted in single quotes.
        client.onPageFinished(web, ERROR_PAGE);
        assertEquals("javascript:showMessage('" + app.getString(R.string.faq_error_title) + "','"
                + app.getString(R.string.faq_error_message) + "','" + app.getString(R.string.online_retry_btn)
                + "')", shadowOf(web).getLastLoadedUrl());
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "again", ERROR_PAGE); // no loop
        // A second error on the error page itself must not load it again; the injected script
        // stays the last URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));

        ((FaqActivity.FaqJsBridge) shadowOf(web).getJavascriptInterface("Android")).refresh();
        ShadowLooper.idleMainLooper();
        // Retry reloads the original server URL and turns script off again for that network page.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
    }
}
